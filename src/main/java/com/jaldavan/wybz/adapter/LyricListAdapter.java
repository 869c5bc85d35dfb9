/*
 * Lists lyric categories from its own dataList rather than ArrayAdapter's internal storage;
 * getCount and getItem read that list, and setData replaces it. Each row shows a title, in the
 * theme color when it is the current one. setData clears the current title, so the first row stays
 * highlighted until setCurrTitle names another. setCurrTitle does not refresh the list by itself,
 * so the caller must also call notifyDataSetChanged.
 */
package com.jaldavan.wybz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.bean.LyricsListBean;
import com.jaldavan.wybz.bean.MyHolder;

import java.util.List;

/**
 * 歌词分类适配器，当前分类（未选时为第一个）高亮
 */
public class LyricListAdapter extends ArrayAdapter<LyricsListBean> {
	private List<LyricsListBean> dataList;
	private String currTitle;
	/**
	 * The row layout passed to the constructor as textViewResourceId; it must contain
	 * item_tv_title.
	 */
	private int itemId;
	private LayoutInflater layoutInflater;

	public LyricListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		layoutInflater = LayoutInflater.from(context);
		itemId = textViewResourceId;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public LyricsListBean getItem(int position) {
		return dataList.get(position);
	}

	public void setData(List<LyricsListBean> addList) {
		dataList = addList;
		currTitle = null;
		notifyDataSetChanged();
	}

	public void setCurrTitle(String currTitle) {
		this.currTitle = currTitle;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(itemId, null);
			holder = new MyHolder();
			holder.titleTv = (TextView) convertView.findViewById(R.id.item_tv_title);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}
		String title = getItem(position).getItemtitle();
		// With currTitle null, only position 0 is highlighted. With currTitle "A", every row whose
		// title equals "A" is highlighted, so duplicate titles all light up and a title absent
		// from the list lights none.
		boolean curr = currTitle == null ? position == 0 : currTitle.equals(title);
		holder.titleTv.setText(title);
		holder.titleTv.setTextColor(getContext().getResources().getColor(
				curr ? R.color.main_theme_color : R.color.main_text_color));
		return convertView;
	}
}
