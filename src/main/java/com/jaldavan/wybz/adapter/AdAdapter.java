/*
 * Shows one pager page per MusicBean: each page is a banner image loaded through ZnImageLoader,
 * and a tap sends the work's itemid with the source tag "bannerlist" to the PlayerCallback given
 * to setMusicListener. setData swaps in the caller's list by reference and refreshes the pager.
 * The listener is read only when a tap happens, so it may be set before or after the data.
 */
package com.jaldavan.wybz.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.bean.MusicBean;
import com.jaldavan.wybz.common.PlayerCallback;
import com.jaldavan.wybz.common.ZnImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页焦点图：一页一个作品，点击在播放面板中播放
 */
public class AdAdapter extends PagerAdapter {
	/**
	 * Starts as an empty list so getCount returns 0 before setData is called.
	 */
	private List<MusicBean> dataList = new ArrayList<MusicBean>();
	private PlayerCallback musicListener;

	public void setMusicListener(PlayerCallback listener) {
		musicListener = listener;
	}

	public void setData(List<MusicBean> list) {
		dataList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The inflated root is cast straight to ImageView, so the banner_image layout must have an
		// ImageView as its root.
		ImageView view = (ImageView) LayoutInflater.from(container.getContext()).inflate(R.layout.banner_image, null);
		final MusicBean bean = dataList.get(position);
		ZnImageLoader.getInstance().displayImage(bean.getPic(), view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, taps do nothing.
				if (musicListener != null) {
					musicListener.onSongSelected(bean.getItemid(), "bannerlist");
				}
			}
		});
		container.addView(view);
		// Returning the view itself as the page key makes the identity test in isViewFromObject
		// match it, and lets destroyItem remove it by casting the key back to a View.
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
