/*
 * Binds comment-notification rows: head image, name, comment text, date and work name. Rows are
 * reused, and child views are cached through BaseViewHolder. The reply button does not handle the
 * reply itself; it posts an event on the default EventBus, so whichever subscriber is registered
 * for Event.ReplyComment acts on it.
 */
package com.jaldavan.wybz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.bean.InforCommentBean;
import com.jaldavan.wybz.common.Event;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 评论消息Adapter: who commented on which work; 回复 posts Event.ReplyComment with the comment's id.
 */
public class InforCommentAdapter extends WyBaseAdapter<InforCommentBean> {

    public InforCommentAdapter(Context context, List<InforCommentBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_infor_comment, null);
        }
        // Declared final so the click listener created below can capture this row's bean.
        final InforCommentBean bean = mList.get(position);
        ImageView iv_head = BaseViewHolder.get(convertView, R.id.iv_head);
        // ic_default_head_80 is passed as the fallback drawable for the head image.
        loadHeadImage(bean.getHeadurl(), iv_head, R.drawable.ic_default_head_80);
        TextView tv_name = BaseViewHolder.get(convertView, R.id.tv_name);
        tv_name.setText(bean.getName());
        TextView tv_content = BaseViewHolder.get(convertView, R.id.tv_content);
        tv_content.setText(bean.getComment());
        TextView tv_date = BaseViewHolder.get(convertView, R.id.tv_date);
        tv_date.setText(bean.getAddtime());
        TextView tv_music = BaseViewHolder.get(convertView, R.id.tv_music);
        tv_music.setText(bean.getMusicName());
        // A new listener is attached on every bind and replaces the one from the row's previous
        // position, so a recycled row always replies to the comment it currently shows.
        BaseViewHolder.get(convertView, R.id.tv_reply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new Event.ReplyComment(bean.getId()));
            }
        });
        return convertView;
    }
}
