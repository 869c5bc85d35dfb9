/*
 * Shows each RhymeBean as a row with its yunjiao value as the heading and its text in an
 * ExpandableTextView. Trailing newlines are stripped from the text before it is set. Recycled row
 * views are reused and filled again.
 */
package com.jaldavan.wybz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.bean.RhymeBean;
import com.jaldavan.wybz.view.ExpandableTextView;

import java.util.List;

public class RhymeAdapter extends WyBaseAdapter<RhymeBean> {

    public RhymeAdapter(Context context, List<RhymeBean> list) {
        super(context, list);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.rhyme_list_item, null);
        }
        RhymeBean rhymeBean = mList.get(position);
        LinearLayout ll_top = BaseViewHolder.get(convertView, R.id.ll_top);
        final TextView tv_name = BaseViewHolder.get(convertView, R.id.tv_name);
        ll_top.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        View view = BaseViewHolder.get(convertView, R.id.view);
        // The divider is hidden on the first row only. It is set on every call, so a recycled view
        // that was row 0 gets its divider back.
        view.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        tv_name.setText(rhymeBean.getYunjiao());
        ExpandableTextView tv_content = BaseViewHolder.get(convertView, R.id.expand_text_view);
        String str = rhymeBean.getText();
        // Drops trailing "\n" one at a time, so "a\nb\n\n" becomes "a\nb" and a text of only
        // newlines becomes empty. getText must not be null here.
        while (str.endsWith("\n")) {
            str = str.substring(0, str.length() - 1);
        }
        tv_content.setText(str);
        return convertView;
    }
}
