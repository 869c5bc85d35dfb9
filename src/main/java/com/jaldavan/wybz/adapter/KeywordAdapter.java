/*
 * Lists keyword strings, one text view per row, from a list held apart from ArrayAdapter's own
 * storage. setData replaces that list and redraws, cleanData sets it to null so the list shows
 * empty, and getCount and getItem read only that list.
 */
package com.jaldavan.wybz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.bean.MyHolder;

import java.util.List;

/**
 * 关键词适配器
 */
public class KeywordAdapter extends ArrayAdapter<String> {
	private List<String> dataList;
	private int itemId;
	private LayoutInflater layoutInflater;

	public KeywordAdapter(Context context, int textViewResourceId) {
		// ArrayAdapter gets the layout id, but this class keeps itemId too because getView
		// inflates the row itself.
		super(context, textViewResourceId);
		layoutInflater = LayoutInflater.from(context);
		itemId = textViewResourceId;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, which keeps getItem from being called on null.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public String getItem(int position) {
		return dataList.get(position);
	}

	public void setData(List<String> addList) {
		// Stores the given list as-is and redraws; the adapter does not copy it.
		dataList = addList;
		notifyDataSetChanged();
	}

	public void cleanData() {
		dataList = null;
		notifyDataSetChanged();
	}

	public List<String> getData() {
		return dataList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 实现数据的缓存
		MyHolder holder;
		// The title view is looked up once per inflated row and kept in a holder on the view's
		// tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(itemId, null);
			holder = new MyHolder();
			holder.titleTv = (TextView) convertView
					.findViewById(R.id.item_tv_title);

			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}

		// 找到格子对应的对象
		String msg = getItem(position);

		// 给界面中控件设置属性
		holder.titleTv.setText(msg);

		return convertView;
	}

}
