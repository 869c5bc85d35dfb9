/*
 * Fills a two-column grid of works from the list held by WyBaseAdapter, inflating each row once
 * and reusing it after that. Child views are looked up through BaseViewHolder, so later bindings
 * skip findViewById. The type parameter lets the same adapter take MusicBean or any of its
 * subclasses.
 */
package com.jaldavan.wybz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.bean.MusicBean;
import com.jaldavan.wybz.common.ZnImageLoader;
import com.jaldavan.wybz.utils.DensityUtil;

import java.util.List;

/**
 * 作品两列表格Adapter（最新、热门、搜索、歌单）
 */
public class AllSongAdapter<T extends MusicBean> extends WyBaseAdapter<T> {

    public AllSongAdapter(Context context, List<T> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The square size is set only when a new row is inflated; recycled rows keep the size they
        // were given then.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.recommend_list_item, null);
            // Two square cells share the width left after 45dp of spacing, as the hosts size the pictures.
            int itemWidth = (screenWidth - DensityUtil.dip2px(context, 45)) / 2;
            RelativeLayout rl_main = BaseViewHolder.get(convertView, R.id.rl_main);
            // Example: on a 1080 px wide screen at density 3, 45dp is 135 px, so each cell is
            // (1080 - 135) / 2 = 472 px square, with integer division dropping the half pixel.
            rl_main.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemWidth));
        }
        T bean = mList.get(position);
        ImageView iv_cover = BaseViewHolder.get(convertView, R.id.iv_cover);
        ZnImageLoader.getInstance().displayImage(bean.getPic(), iv_cover);
        TextView tv_name = BaseViewHolder.get(convertView, R.id.tv_name);
        tv_name.setText(bean.getName());
        TextView tv_author = BaseViewHolder.get(convertView, R.id.tv_author);
        tv_author.setText(bean.getAuthor());
        TextView tv_count = BaseViewHolder.get(convertView, R.id.tv_count);
        // Appending "" turns a null looknum into the text "null" instead of leaving the view
        // empty.
        tv_count.setText(bean.getLooknum() + "");
        ImageView iv_type = BaseViewHolder.get(convertView, R.id.iv_type);
        // Only status 1 selects the song icon; any other value, including 0 when the field was
        // never set, selects the lyric icon.
        iv_type.setImageResource(bean.getStatus() == 1 ? R.drawable.ic_song_type : R.drawable.ic_lyric_type);
        return convertView;
    }
}
