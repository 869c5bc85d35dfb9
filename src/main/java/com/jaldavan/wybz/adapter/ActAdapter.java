/*
 * Shows event cards in a list, each with an image sized from the screen width and a heading that
 * appears only above the first row. The type given to the constructor picks the heading text and
 * the image's aspect ratio, and the row's picture comes from the bean's pic field.
 */
package com.jaldavan.wybz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.bean.ActBean;
import com.jaldavan.wybz.utils.DensityUtil;
import com.jaldavan.wybz.view.roundedimageview.RoundedImageView;

import java.util.List;

/**
 * 活动
 */
public class ActAdapter extends WyBaseAdapter<ActBean> {

    /**
     * type picks the section heading and the image height ratio: 1 new events, 2 past events.
     */
    public ActAdapter(Context context, List<ActBean> list, int type) {
        super(context, list, type);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.act_list_item, null);
        }
        TextView tv_title=BaseViewHolder.get(convertView, R.id.tv_title);
        // Only row 0 shows the heading, so recycled rows must hide it again here.
        tv_title.setVisibility(position==0?View.VISIBLE:View.GONE);
        // Type 2 gets the past-events heading; every other type gets the recent heading.
        tv_title.setText(type==2?"往期活动回顾":"近期活动精选");
        RoundedImageView imageView = BaseViewHolder.get(convertView, R.id.imageView);
        int itemWidth = screenWidth - DensityUtil.dip2px(context, 30);
        // Type 1 uses 173/330 and any other type uses 125/330; e.g. screenWidth 1080 and a 30dp
        // margin of 90px give itemWidth 990, so height 519 for type 1 and 375 otherwise.
        int itemHeight = type==1?(itemWidth * 173 / 330):(itemWidth * 125 / 330);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemHeight));
        loadImage(mList.get(position).getPic(),imageView);
        return convertView;
    }

}
