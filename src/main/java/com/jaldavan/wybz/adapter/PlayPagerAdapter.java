/*
 * Pages through a list of views built by the caller: instantiateItem attaches the view at that
 * position and returns it as the page key, and destroyItem detaches the same view, so views are
 * reused rather than rebuilt. A view must have no other parent when its page is added, or addView
 * throws.
 */
package com.jaldavan.wybz.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 播放页的歌词页与评论页
 */
public class PlayPagerAdapter extends PagerAdapter {
    private List<View> viewList;

    public PlayPagerAdapter(List<View> viewList) {
        this.viewList = viewList;
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(viewList.get(position));
        return viewList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(viewList.get(position));
    }
}
