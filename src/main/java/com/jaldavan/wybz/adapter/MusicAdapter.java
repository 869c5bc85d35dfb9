/*
 * Binds a list of server-side music entries, with name, author, counts, cover image and an
 * optional selection check mark. Rows come from dataList, which can be shared with the caller
 * through the second constructor, or replaced, extended or cleared with setData, addData and
 * cleanData. When an IMusicListener is set, tapping a row records its position in the static mPos
 * and asks the listener for network playback, tagged with the from value given at construction.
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
import com.jaldavan.wybz.bean.MusicBean;
import com.jaldavan.wybz.bean.MusicHolder;
import com.jaldavan.wybz.common.IMusicListener;
import com.jaldavan.wybz.common.ZnImageLoader;

import java.util.List;

/**
 * 音乐列表adapter
 *
 */
public class MusicAdapter extends ArrayAdapter<MusicBean> {
	
	private List<MusicBean> dataList;
	private IMusicListener iml;
	private LayoutInflater layoutInflater;
	private int itemId;
	/**
	 * Passed unchanged to toNetPlay as the source tag; it is null when the list constructor is
	 * used.
	 */
	private String from;
	private Context context;
	/**
	 * Static and shared by every instance; it holds the position of the last row tapped for
	 * playback.
	 */
	public static int mPos;

	public MusicAdapter(Context context, int textViewResourceId, String from) {
		super(context, textViewResourceId);
		layoutInflater = LayoutInflater.from(context);

		itemId = textViewResourceId;
		this.from = from;
		this.context = context;
	}

	/**
	 * List rows of the profile tabs, sharing the caller's list; taps go to the list's item listener.
	 */
	public MusicAdapter(Context context, List<MusicBean> list) {
		this(context, R.layout.item_music_grid, null);
		dataList = list;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public MusicBean getItem(int position) {
		return dataList.get(position);
	}
	
	public void setData(List<MusicBean> addList) {
		dataList = addList;
		notifyDataSetChanged();
	}

	/**
	 * Items are appended only to an existing list; while dataList is null they are dropped.
	 */
	public void addData(List<MusicBean> addList) {
		if(dataList != null) {
			dataList.addAll(addList);
		}

		notifyDataSetChanged();
	}

	public void cleanData() {
		dataList = null;
		notifyDataSetChanged();
	}
	
	/**
	 * 作品列表
	 */
	public List<MusicBean> getData() {
		return dataList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		MusicHolder holder;

		if (convertView == null) {

			convertView = layoutInflater.inflate(itemId, null);

			holder = new MusicHolder();

			holder.nameTv = (TextView) convertView.findViewById(R.id.item_tv_title);
			holder.picIv = (ImageView) convertView.findViewById(R.id.item_siv_pic);

			holder.createdayTv = (TextView) convertView.findViewById(R.id.item_tv_time);

			holder.looknumTv = (TextView) convertView.findViewById(R.id.item_tv_looknum);
			holder.fovnumTv = (TextView) convertView.findViewById(R.id.item_tv_fovnum);
			holder.upnumTv = (TextView) convertView.findViewById(R.id.item_tv_upnum);

			convertView.setTag(holder);
		}else {

			holder = (MusicHolder) convertView.getTag();
		}

		final MusicBean bean = getItem(position);
		holder.nameTv.setText(bean.getName());
		holder.createdayTv.setText("by " + bean.getAuthor());
		holder.looknumTv.setText(bean.getLooknum());
		holder.fovnumTv.setText(bean.getFovnum());
		holder.upnumTv.setText(bean.getUpnum());

		ZnImageLoader.getInstance().displayImage(bean.getPic(), holder.picIv);
		// Found on each bind instead of being cached in the holder; the bean's own flags decide
		// both whether the mark shows and which icon it uses.
		ImageView iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
		iv_select.setVisibility(bean.isvisibleselect() ? View.VISIBLE : View.GONE);
		iv_select.setImageResource(bean.ischecked() ? R.drawable.ic_check_on_mine : R.drawable.ic_check_off_mine);

		// With no listener set, no click handler is attached and taps are left to the list's own
		// item handling; the inner null check covers a handler left on a recycled view from an
		// earlier bind.
		if (iml != null) convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (iml != null) {
					mPos = position;
					iml.toNetPlay(bean.getItemid(), from);
				}
			}
		});

		return convertView;
	}

	public void setIMusicListener(IMusicListener iml) {
		this.iml = iml;
	}
}
