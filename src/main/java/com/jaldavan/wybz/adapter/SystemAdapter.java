/*
 * Binds a list of SystemBean entries into item_system rows, reusing each inflated row through a
 * ViewHolder kept as the view's tag. Every row shows the sender name, send time, head image and
 * text content. When issetpic is 1 it also shows a picture and a look button, and tapping the
 * button starts BrowserActivity with the item's detail URL. getCount, getItem and getView all read
 * the list handed to the constructor, which is stored as given.
 */
package com.jaldavan.wybz.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.bean.SystemBean;
import com.jaldavan.wybz.ui.BrowserActivity;

import java.util.ArrayList;
import java.util.List;

public class SystemAdapter extends BaseAdapter {

	/**
	 * Reassigned on every look-button click to the Intent that was just started.
	 */
	public Intent intent;
	private Context context;
	/**
	 * Starts as an empty list, so an adapter built with the no-argument constructor reports a
	 * count of 0.
	 */
	private List<SystemBean> systemList = new ArrayList<SystemBean>();

	public SystemAdapter(Context context, List<SystemBean> systemList){
		this.context = context;
		this.systemList = systemList;
	}

	public SystemAdapter() {

	}

	@Override
	public int getCount() {
			return systemList.size();
	}

	@Override
	public Object getItem(int position) {
		return systemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever items are inserted or removed ahead
		// of a row.
		return position;
	}



	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// Child views are looked up only when a row is first inflated; recycled rows take them
		// from the tag instead.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_system, null);
			viewHolder.sys_you_top = (ImageView)convertView.findViewById(R.id.sys_you_top);
			viewHolder.sys_you_username = (TextView)convertView.findViewById(R.id.sys_you_username);
			viewHolder.sys_you_time = (TextView)convertView.findViewById(R.id.sys_you_time);
			viewHolder.sys_you_look = (ImageView)convertView.findViewById(R.id.sys_you_look);
			viewHolder.sys_you_image = (ImageView)convertView.findViewById(R.id.sys_you_image);
			viewHolder.sys_you_context = (TextView)convertView.findViewById(R.id.sys_you_context);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.sys_you_username.setText(systemList.get(position).getSysname());
		viewHolder.sys_you_time.setText(systemList.get(position).getSendtime());
		// A failed head-image load shows ic_default_img, so a recycled row never keeps the
		// previous sender's picture.
		Glide.with(context).load(systemList.get(position).getSysheadurl()).diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.ic_default_img).into(viewHolder.sys_you_top);
		
		viewHolder.sys_you_context.setText(systemList.get(position).getContent());
		Glide.with(context).load(systemList.get(position).getPicurl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.sys_you_image);
		// Both branches set visibility because a recycled row may still carry the last item's
		// state; GONE also frees the space in the layout.
		if (systemList.get(position).getIssetpic()==1){
			viewHolder.sys_you_look.setVisibility(View.VISIBLE);
			// The listener is replaced on each bind, so the captured position always belongs to
			// the item now shown in this row.
			viewHolder.sys_you_look.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					intent = new Intent(context, BrowserActivity.class);
					intent.putExtra("url", systemList.get(position).getDetailurl());
					intent.putExtra("type", 1);
					context.startActivity(intent);
				}
			});
			viewHolder.sys_you_image.setVisibility(View.VISIBLE);

			Glide.with(context).load(systemList.get(position).getPicurl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.sys_you_image);
		}else{
			viewHolder.sys_you_look.setVisibility(View.GONE);
			viewHolder.sys_you_image.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView sys_you_top;
		TextView sys_you_username;
		TextView sys_you_time;
		ImageView sys_you_look;
		ImageView sys_you_image;
		TextView sys_you_context;
	}







}
