/*
 * Feeds a ViewPager with banner images that appear to loop without end, by reporting a huge page
 * count and mapping each page position back into the banner list with a modulo. Tapping a banner
 * puts every banner's item id, in list order, into the shared MyApplication.ids list, then opens
 * PlayAudioActivity with the tapped item's id and its index within that list.
 */
package com.jaldavan.wybz.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.bean.BannerListBean;
import com.jaldavan.wybz.ui.MyApplication;
import com.jaldavan.wybz.ui.play.PlayAudioActivity;

import java.util.List;

/**
 * 文件描述：轮播图适配器
 */

public class BannerListAdapter extends PagerAdapter {
    public Context mContext;
    public List<BannerListBean> mList;

    public BannerListAdapter(Context context, List<BannerListBean> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        // The huge count makes the pager seem endless; instantiateItem folds each position back
        // into the list.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so a page matches its key only by
        // identity.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.banner_image, null);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        // The modulo maps pager positions onto real items, e.g. with 3 banners position 7 shows
        // item 1; mList must be non-empty or this divides by zero.
        Glide.with(mContext).load(mList.get(position % mList.size()).getPic())
                .diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.ic_default_img)
                .into(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rebuilds the shared id list from all banners so the player receives the whole
                // set, not just the tapped one.
                MyApplication.ids.clear();
                for (BannerListBean bannerListBean:mList) {
                    MyApplication.ids.add(bannerListBean.getItemid());
                }
                Intent intent= new Intent(mContext, PlayAudioActivity.class);
                intent.putExtra("id", mList.get(position % mList.size()).getItemid());
                // Sends the index within mList, not the raw pager position, so it lines up with
                // MyApplication.ids.
                intent.putExtra("position", position % mList.size());
                intent.putExtra("from", "bannerlist");
                mContext.startActivity(intent);
            }
        });
        container.addView(view, 0);
        return view;
    }
}
