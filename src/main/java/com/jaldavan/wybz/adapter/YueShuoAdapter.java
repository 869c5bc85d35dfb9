/*
 * Binds YueShuoBean rows with a cover image, name, author and view count. Rows are reused, and
 * child views are cached through BaseViewHolder.
 */
package com.jaldavan.wybz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.bean.YueShuoBean;

import java.util.List;

/**
 * 约说列表Adapter
 */
public class YueShuoAdapter extends WyBaseAdapter<YueShuoBean> {

    public YueShuoAdapter(Context context, List<YueShuoBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.week_list_item, null);
        YueShuoBean yueShuoBean = mList.get(position);
        ImageView iv_cover = BaseViewHolder.get(convertView, R.id.iv_cover);
        // The cover goes through WyBaseAdapter.loadImage (Glide with an error image), not
        // ZnImageLoader as in AllSongAdapter.
        loadImage(yueShuoBean.getPic(), iv_cover);
        TextView tv_name = BaseViewHolder.get(convertView, R.id.tv_name);
        tv_name.setText(yueShuoBean.getName());
        TextView tv_author = BaseViewHolder.get(convertView, R.id.tv_author);
        tv_author.setText(yueShuoBean.getAuthor());
        TextView tv_count = BaseViewHolder.get(convertView, R.id.tv_count);
        // Appending "" shows a null looknum as the text "null".
        tv_count.setText(yueShuoBean.getLooknum() + "");
        return convertView;
    }
}
