/*
 * Pages through DIY templates, building each page from the item_diy_type layout and filling it
 * with the template's name and its picture loaded through MyImageLoader. setData stores the
 * context and the list together and refreshes the pager. It must run before any page is built,
 * because mContext is set only there.
 */
package com.jaldavan.wybz.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.bean.TemplateBean;
import com.jaldavan.wybz.common.MyImageLoader;

import java.util.List;

/**
 * DIY模板翻页适配器：每页一张模板图片和名称
 */
public class DiyAdapter extends PagerAdapter {
	private Context mContext;
	private List<TemplateBean> dataList;

	public void setData(Context context, List<TemplateBean> list) {
		mContext = context;
		dataList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Until setData runs, the list is null and the pager shows no pages.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflating with the container as parent but without attaching gives the page the
		// container's layout params; addView below does the attaching.
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_diy_type, container, false);
		TemplateBean bean = dataList.get(position);
		((TextView) view.findViewById(R.id.item_tv_title)).setText(bean.getName());
		MyImageLoader.getInstance(mContext).loadImage((ImageView) view.findViewById(R.id.item_iv_pic), bean.getPic());
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
