/*
 * Binds WeekListBean entries into week_list_item rows, using the context, list and loadImage from
 * WyBaseAdapter. Child views are found through BaseViewHolder.get on the row. Each row shows a
 * cover, name, author, view count, accompaniment name and a creation date formatted by
 * DateTimeUtil.
 */
package com.jaldavan.wybz.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.bean.WeekListBean;
import com.jaldavan.wybz.utils.DateTimeUtil;

import java.util.List;

public class WeekListAdapter extends WyBaseAdapter<WeekListBean> {

	public WeekListAdapter(Context context, List<WeekListBean> list) {
		super(context, list);
	}

	/**
	 * @param position 用来得到数据集合中的对象
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when no recycled view is given; otherwise the existing row is
		// filled again.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.week_list_item, null);

		//得到集合对象
		WeekListBean weekListBean = mList.get(position);

		//设置图片
		ImageView iv_cover = BaseViewHolder.get(convertView, R.id.iv_cover);
		loadImage(weekListBean.getPic(), iv_cover);

		//设置名称
		TextView tv_name = BaseViewHolder.get(convertView, R.id.tv_name);
		tv_name.setText(weekListBean.getName());

		//设置作者
		TextView tv_author = BaseViewHolder.get(convertView, R.id.tv_author);
		tv_author.setText(weekListBean.getAuthor());

		//设置人气值
		TextView tv_count = BaseViewHolder.get(convertView, R.id.tv_count);
		// Joining with "" turns the count into text, so setText does not treat a number as a
		// resource id.
		tv_count.setText(weekListBean.getLooknum()+"");

		//设置伴奏名，为空时隐藏
		TextView tv_hotName = BaseViewHolder.get(convertView, R.id.tv_hotname);
		// INVISIBLE keeps the view's space, so rows with and without an accompaniment name keep
		// the same layout; the else branch restores visibility on recycled rows.
		if (TextUtils.isEmpty(weekListBean.getHotname()))
			tv_hotName.setVisibility(View.INVISIBLE);
		else {
			tv_hotName.setVisibility(View.VISIBLE);
			tv_hotName.setText("使用伴奏-"+weekListBean.getHotname());
		}

		//设置创建时间
		TextView tv_creatDay = BaseViewHolder.get(convertView, R.id.tv_createday);
		tv_creatDay.setText(DateTimeUtil.timestamp2Date(weekListBean.getCreateday()));

		return convertView;
	}


}
