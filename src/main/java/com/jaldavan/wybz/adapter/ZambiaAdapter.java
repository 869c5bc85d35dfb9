/*
 * Binds like-notification rows with the liker's head image and name, the date and the work name.
 * Rows are reused, and child views are cached through BaseViewHolder.
 */
package com.jaldavan.wybz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.bean.ZambiaBean;

import java.util.List;

/**
 * 赞消息Adapter: who liked which work, and when.
 */
public class ZambiaAdapter extends WyBaseAdapter<ZambiaBean> {

    public ZambiaAdapter(Context context, List<ZambiaBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_zambia, null);
        }
        ZambiaBean bean = mList.get(position);
        ImageView iv_head = BaseViewHolder.get(convertView, R.id.iv_head);
        // A missing or failed head image falls back to ic_default_head_80.
        loadHeadImage(bean.getHeadurl(), iv_head, R.drawable.ic_default_head_80);
        TextView tv_name = BaseViewHolder.get(convertView, R.id.tv_name);
        tv_name.setText(bean.getName());
        TextView tv_date = BaseViewHolder.get(convertView, R.id.tv_date);
        tv_date.setText(bean.getAddtime());
        TextView tv_music = BaseViewHolder.get(convertView, R.id.tv_music);
        tv_music.setText(bean.getMusicName());
        return convertView;
    }
}
