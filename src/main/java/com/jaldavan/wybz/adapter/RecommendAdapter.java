/*
 * Binds recommended items as square tiles showing cover, name, author, view count and a type icon.
 * The tile size is computed from screenWidth when a row is first inflated, so three tiles, less 50
 * dp taken off the width, fill a line. Recycled rows keep the size they were given and are only
 * refilled with new data.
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
import com.jaldavan.wybz.bean.RecommendBean;
import com.jaldavan.wybz.common.ZnImageLoader;
import com.jaldavan.wybz.utils.DensityUtil;

import java.util.List;

/**
 * 推荐列表Adapter
 *
 */
public class RecommendAdapter extends WyBaseAdapter<RecommendBean> {

    /**
     * Kept as a field but written on every inflation; its value depends only on screenWidth, so it
     * is the same for every tile.
     */
    int itemWidth;


    public RecommendAdapter(Context context, List<RecommendBean> list) {
        super(context, list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.recommend_list_item, null);

            RelativeLayout rl_main = BaseViewHolder.get(convertView, R.id.rl_main);
            // Example: if screenWidth is 1080 and dip2px returns 150, each tile is (1080 - 150) /
            // 3 = 310 pixels square.
            itemWidth = (screenWidth - DensityUtil.dip2px(context, 50)) / 3;
            // LinearLayout.LayoutParams are used, so rl_main's parent in the item layout is
            // expected to be a LinearLayout.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth,
                    itemWidth);
            rl_main.setLayoutParams(params);
        }

        final RecommendBean recommendBean = mList.get(position);
        ImageView iv_cover = BaseViewHolder.get(convertView, R.id.iv_cover);
        ZnImageLoader.getInstance().displayImage(recommendBean.getPic(), iv_cover);
        TextView tv_name = BaseViewHolder.get(convertView, R.id.tv_name);
        tv_name.setText(recommendBean.getName());
        TextView tv_author = BaseViewHolder.get(convertView, R.id.tv_author);
        tv_author.setText(recommendBean.getAuthor());
        TextView tv_count = BaseViewHolder.get(convertView, R.id.tv_count);
        // Joining with "" passes a string to setText, so a numeric count is shown as text and is
        // never looked up as a resource id.
        tv_count.setText(recommendBean.getLooknum() + "");
        ImageView iv_type = BaseViewHolder.get(convertView, R.id.iv_type);
        // Status 1 shows the song icon; any other status shows the lyric icon.
        iv_type.setImageResource(recommendBean.getStatus() == 1 ? R.drawable.ic_song_type : R.drawable.ic_lyric_type);

        return convertView;
    }
}
