/*
 * Fills each list row with one LyricBean's title and time. The row layout is inflated only when
 * the list has no view to reuse. Rows come from mList, which WyBaseAdapter holds, and views inside
 * a row are found through BaseViewHolder.
 */
package com.jaldavan.wybz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.bean.LyricBean;

import java.util.List;

public class ImportLyricAdapter extends WyBaseAdapter<LyricBean> {

    public ImportLyricAdapter(Context context, List<LyricBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView already has the row layout, and both texts are always set again
        // below, so a reused row never shows an old lyric.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ll_mine_lyrics_list_item, null);
        }

        LyricBean lyricBean = mList.get(position);
        TextView tv_name = BaseViewHolder.get(convertView, R.id.tv_name);
        TextView tv_date = BaseViewHolder.get(convertView, R.id.tv_date);
        tv_name.setText(lyricBean.getTitle());
        tv_date.setText(lyricBean.getTime());

        return convertView;
    }
}
