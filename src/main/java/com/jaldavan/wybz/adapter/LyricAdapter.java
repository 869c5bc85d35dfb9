/*
 * Lists lyric entries with a title, a creation day and an optional check mark for selection mode,
 * from its own list rather than ArrayAdapter's storage. Callers can replace, append to, clear or
 * remove from that list; every one of these redraws the list.
 */
package com.jaldavan.wybz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.bean.LyricBean;
import com.jaldavan.wybz.bean.LyricHolder;

import java.util.List;

/**
 * 歌词适配器
 */
public class LyricAdapter extends ArrayAdapter<LyricBean> {
	private List<LyricBean> dataList;
	private int itemId;
	private LayoutInflater layoutInflater;
	private Context mContext;

	public LyricAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		layoutInflater = LayoutInflater.from(context);
		itemId = textViewResourceId;
		this.mContext = context;
	}

	public LyricAdapter(Context context, List<LyricBean> list) {
		// Uses the item_gc row layout and takes the given list directly as the data.
		this(context, R.layout.item_gc);
		dataList = list;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public LyricBean getItem(int position) {
		return dataList.get(position);
	}

	public void setData(List<LyricBean> addList) {
		dataList = addList;
		notifyDataSetChanged();
	}

	public void addData(List<LyricBean> addList) {
		// Appending does nothing when no list is set, yet the list still redraws.
		if (dataList != null) {
			dataList.addAll(addList);
		}
		notifyDataSetChanged();
	}

	public void cleanData() {
		dataList = null;
		notifyDataSetChanged();
	}

	public List<LyricBean> getData() {
		return dataList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 实现数据的缓存
		LyricHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(itemId, null);
			holder = new LyricHolder();
			holder.nameTv = (TextView) convertView
					.findViewById(R.id.item_tv_title);
			holder.createdayTv = (TextView) convertView
					.findViewById(R.id.item_tv_time);
			convertView.setTag(holder);
		} else {
			holder = (LyricHolder) convertView.getTag();
		}

		// 找到格子对应的对象
		LyricBean bean = getItem(position);

		// 给界面中控件设置属性
		holder.nameTv.setText(bean.getTitle());
		holder.createdayTv.setText(bean.getCreateday());
		// The check icon is looked up on every bind because the holder does not keep it.
		ImageView iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
		// isvisibleselect controls whether the mark shows at all, and ischecked picks the on or
		// off icon.
		iv_select.setVisibility(bean.isvisibleselect() ? View.VISIBLE : View.GONE);
		iv_select.setImageResource(bean.ischecked() ? R.drawable.ic_check_on_mine : R.drawable.ic_check_off_mine);

		return convertView;
	}

	/**
	 * Removes from the adapter's own list, then calls ArrayAdapter.remove on the storage the
	 * constructors never fill; that call triggers the redraw. The list must be non-null here.
	 */
	public void removeData(LyricBean bean) {
		dataList.remove(bean);
		remove(bean);
	}
}
