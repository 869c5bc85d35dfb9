/*
 * Binds top-level comments on a piece of audio, showing each one's avatar, name, text and date,
 * and nests a list of its replies beneath it. Each bind builds a ChildrenCommentAdapter for that
 * comment's child list, labelled with the comment author's name. Tapping a comment's reply area
 * calls back into the hosting PlayAudioActivity to open the comment dialog for that comment and
 * row.
 */
package com.jaldavan.wybz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.bean.CommentBean;
import com.jaldavan.wybz.ui.play.PlayAudioActivity;
import com.jaldavan.wybz.utils.DateTimeUtil;
import com.jaldavan.wybz.view.CircleImageView;
import com.jaldavan.wybz.view.NoScrollListView;

import java.util.List;

/**
 * 音乐评论Adapter
 *
 */
public class MusicCommentAdapter extends WyBaseAdapter<CommentBean> {

    public MusicCommentAdapter(Context context, List<CommentBean> list) {
        super(context, list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.comment_list_item, null);
        }
        final CommentBean commentBean = mList.get(position);
        LinearLayout ll_reply = BaseViewHolder.get(convertView, R.id.ll_reply);
        // The context is cast to PlayAudioActivity, so this adapter must be created with that
        // activity as its context or the tap throws ClassCastException.
        ll_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PlayAudioActivity)context).showCommentDialog(commentBean.getId(), 1, position);
            }
        });

        CircleImageView iv_head = BaseViewHolder.get(convertView, R.id.iv_head);
        NoScrollListView listView = BaseViewHolder.get(convertView, R.id.listView);

        //回复的评论
        ChildrenCommentAdapter adapter = new ChildrenCommentAdapter(context, commentBean.getChildcommentlist(),
                commentBean.getName());
        listView.setAdapter(adapter);

        loadHeadImage(commentBean.getHeadurl(), iv_head, R.drawable.ic_default_head_80);

        TextView tv_comment = BaseViewHolder.get(convertView, R.id.tv_content);
        tv_comment.setText(commentBean.getComment());

        TextView tv_name = BaseViewHolder.get(convertView, R.id.tv_name);
        tv_name.setText(commentBean.getName());

        TextView tv_date = BaseViewHolder.get(convertView, R.id.tv_date);
        try {
            // createday is parsed as an integer timestamp; if it is not numeric, the exception is
            // logged and the date view keeps whatever text it had from an earlier bind.
            tv_date.setText(DateTimeUtil.timestamp2Date(Integer.valueOf(commentBean.getCreateday())));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return convertView;
    }

}
