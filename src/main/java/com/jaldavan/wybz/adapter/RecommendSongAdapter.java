/*
 * Binds hot-song tiles that show only a cover image. When a row is first inflated, it is sized to
 * half the screen width, less 40 dp, at a 32:21 width-to-height ratio. Recycled rows keep that
 * size, and each bind only loads the row's picture through the base adapter's loadImage.
 */
package com.jaldavan.wybz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.bean.RecommendSongBean;
import com.jaldavan.wybz.utils.DensityUtil;

import java.util.List;

/**
 * 热门歌曲的Adapter
 *
 */
public class RecommendSongAdapter extends WyBaseAdapter<RecommendSongBean> {


    public RecommendSongAdapter(Context context, List<RecommendSongBean> list) {
        super(context, list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.recommendsong_list_item, null);
            RelativeLayout rl_main = BaseViewHolder.get(convertView, R.id.rl_main);
            // Example: with a screen width of 1080 and dip2px returning 120, the width is (1080 -
            // 120) / 2 = 480.
            int itemWidth = (DensityUtil.getScreenW(context) - DensityUtil.dip2px(context, 40)) / 2;
            // Multiplying before dividing keeps integer precision: 480 * 21 / 32 gives 315, while
            // dividing first would lose the fraction of 480 / 32.
            int itemHeight = itemWidth * 21 / 32;

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth,
                    itemHeight);
            rl_main.setLayoutParams(params);
        }

        final RecommendSongBean recommendSongBean = mList.get(position);
        ImageView iv_cover = BaseViewHolder.get(convertView, R.id.iv_cover);
        loadImage(recommendSongBean.getPic(), iv_cover);

        return convertView;
    }
}
