/*
 * Lists comments, each with the author's name and avatar, the comment text and a floor number
 * before a formatted time. It keeps its own list instead of the storage ArrayAdapter provides:
 * setData swaps the list and redraws, cleanData drops it, and getCount and getItem read only that
 * list.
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
import com.jaldavan.wybz.bean.CommentBean;
import com.jaldavan.wybz.bean.CommentHolder;
import com.jaldavan.wybz.common.MyImageLoader;
import com.jaldavan.wybz.utils.SystemUtils;

import java.util.List;

/**
 * 评论适配器
 */
public class CommentAdapter extends ArrayAdapter<CommentBean> {
	/**
	 * Null means no data; getCount then returns 0, so getItem is never reached with a null list.
	 */
	private List<CommentBean> dataList;
	private int itemId;
	private LayoutInflater layoutInflater;
	private Context mContext;

	public CommentAdapter(Context context, int textViewResourceId) {
		// The resource id goes to ArrayAdapter but is also kept in itemId, because getView
		// inflates it itself.
		super(context, textViewResourceId);
		layoutInflater = LayoutInflater.from(context);
		itemId = textViewResourceId;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public CommentBean getItem(int position) {
		return dataList.get(position);
	}

	public void setData(List<CommentBean> addList) {
		// Keeps the caller's list reference, so the caller's later edits appear at the next
		// redraw.
		dataList = addList;
		notifyDataSetChanged();
	}

	public void cleanData() {
		dataList = null;
		notifyDataSetChanged();
	}

	public List<CommentBean> getData() {
		return dataList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 实现数据的缓存
		CommentHolder holder;
		// Views are looked up only when a row is first inflated; reused rows take them from the
		// tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(itemId, null);
			holder = new CommentHolder();
			holder.nameTv = (TextView) convertView
					.findViewById(R.id.item_tv_title);
			holder.createdayTv = (TextView) convertView
					.findViewById(R.id.item_tv_time);
			holder.commentTv = (TextView) convertView
					.findViewById(R.id.item_tv_content);
			holder.picIv = (ImageView) convertView.findViewById(R.id.item_iv_pic);

			convertView.setTag(holder);
		} else {
			holder = (CommentHolder) convertView.getTag();
		}

		// 找到格子对应的对象
		CommentBean bean = getItem(position);

		// 给界面中控件设置属性
		holder.nameTv.setText(bean.getName());
		holder.createdayTv.setText(bean.getCreateday());
		holder.commentTv.setText(bean.getComment());
		// Replaces the raw date set two lines above with a floor label; position 0 gives "1楼 " and
		// position 2 gives "3楼 ", each followed by the formatted date.
		holder.createdayTv.setText((position + 1) + "楼 "
				+ SystemUtils.getDataFormat(bean.getCreateday()));
		// 加载图片，并给imageView添加图片
		MyImageLoader.getInstance(mContext).loadImage(holder.picIv,
				bean.getHeadurl());

		return convertView;
	}

}
