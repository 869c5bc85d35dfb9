/*
 * Lists child comments under one parent comment. Each row shows the comment author's name and text
 * next to the same name given to the constructor.
 */
package com.jaldavan.wybz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.bean.CommentBean;

import java.util.List;

public class ChildrenCommentAdapter extends WyBaseAdapter<CommentBean> {

    public ChildrenCommentAdapter(Context context, List<CommentBean> list, String name) {
        super(context, list, name);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.childcomment_list_item, null);
        }
        CommentBean commentBean = mList.get(position);
        TextView tv_childname = BaseViewHolder.get(convertView, R.id.tv_child_name);
        tv_childname.setText(commentBean.getName());
        TextView tv_name = BaseViewHolder.get(convertView, R.id.tv_name);
        // Every row repeats the single name passed to the constructor, not a value taken from the
        // row's bean.
        tv_name.setText(name);
        TextView tv_comment = BaseViewHolder.get(convertView, R.id.tv_content);
        tv_comment.setText(commentBean.getComment());
        return convertView;
    }
}
