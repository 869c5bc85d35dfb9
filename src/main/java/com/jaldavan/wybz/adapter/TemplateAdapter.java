/*
 * Shows templates in an ArrayAdapter but keeps its own list: getCount and getItem read dataList,
 * which setData, addData and cleanData manage. Each row shows a name, a picture and a badge chosen
 * by type. The play toggle keeps its state in the static MyApplication.musicId, so only rows whose
 * item id matches it appear selected. Each toggle updates that id, tells the optional
 * ITemplateMusicListener, then refreshes every row. Tapping a row opens MakeHotActivity with the
 * template's id, name, play URL and times.
 */
package com.jaldavan.wybz.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.bean.MusicHolder;
import com.jaldavan.wybz.bean.TemplateBean;
import com.jaldavan.wybz.common.ITemplateMusicListener;
import com.jaldavan.wybz.common.MyImageLoader;
import com.jaldavan.wybz.ui.MakeHotActivity;
import com.jaldavan.wybz.ui.MyApplication;

import java.util.List;

/**
 * 热门模板适配器
 */
public class TemplateAdapter extends ArrayAdapter<TemplateBean> {

	/**
	 * A null list counts as empty, so getItem is never reached while it is null.
	 */
	private List<TemplateBean> dataList;
	/** 布局文件ID **/
	private int itemId;
	private Context mContext;
	private LayoutInflater layoutInflater;
	/**
	 * The last play button that was clicked, kept so initView can clear it.
	 */
	private ImageView currIv;
	/**
	 * Optional; while null, clicks only change the selection state.
	 */
	private ITemplateMusicListener iml;

	/**
	 * textViewResourceId is used as the layout inflated for every row, not as a TextView id.
	 */
	public TemplateAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		layoutInflater = LayoutInflater.from(context);
		itemId = textViewResourceId;
		mContext = context;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public TemplateBean getItem(int position) {
		return dataList.get(position);
	}

	/**
	 * The caller's list is kept by reference, so addData later appends into that same list.
	 */
	public void setData(List<TemplateBean> addList) {
		dataList = addList;
		notifyDataSetChanged();
	}

	public void addData(List<TemplateBean> addList) {
		// With no list set, for example after cleanData, the added items are dropped, yet
		// observers are still notified.
		if (dataList != null) {
			dataList.addAll(addList);
		}
		notifyDataSetChanged();
	}

	public void cleanData() {
		dataList = null;
		notifyDataSetChanged();
	}

	public List<TemplateBean> getData() {
		return dataList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MusicHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(itemId, null);
			holder = new MusicHolder();
			holder.nameTv = (TextView) convertView.findViewById(R.id.item_tv_title);
			holder.makeIv = (ImageView) convertView.findViewById(R.id.item_iv_make);
			holder.playIv = (ImageView) convertView.findViewById(R.id.item_iv_play);
			holder.picIv = (ImageView) convertView.findViewById(R.id.item_riv_pic);
			holder.rivB = (ImageView) convertView.findViewById(R.id.item_riv_b);
			convertView.setTag(holder);
		} else {
			holder = (MusicHolder) convertView.getTag();
		}
		// Final so the click listeners below can capture the bean of this binding.
		final TemplateBean bean = getItem(position);
		holder.nameTv.setText(bean.getName());
		MyImageLoader.getInstance(mContext).loadImage(holder.picIv, bean.getPic());
		//模板标签：1 显示热门，2 显示最新，其余不显示
		if (bean.getType()==0){
			Log.d("bean.getType()", String.valueOf(bean.getType()));
			holder.rivB.setVisibility(View.GONE);
		}else if (bean.getType()==1){
			holder.rivB.setVisibility(View.VISIBLE);
			holder.rivB.setImageResource(R.drawable.ic_hot_b);
		}else  if (bean.getType()==2){
			holder.rivB.setVisibility(View.VISIBLE);
			holder.rivB.setImageResource(R.drawable.ic_new_b);
		}else{
			holder.rivB.setVisibility(View.GONE);
		}

		// A recycled row may still show another template's state: only the playing one is selected.
		holder.playIv.setSelected(!TextUtils.isEmpty(MyApplication.musicId) && MyApplication.musicId.equals(bean.getItemid()));
		// A final copy of the holder so the anonymous listener can use it.
		final MusicHolder clickHolder = holder;
		holder.playIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currIv = clickHolder.playIv;
				// Tapping the playing template clears musicId and stops it. Tapping any other
				// template replaces musicId, so starting B while A plays makes B the only match.
				if (!TextUtils.isEmpty(MyApplication.musicId) && MyApplication.musicId.equals(bean.getItemid())) {
					clickHolder.playIv.setSelected(false);
					MyApplication.musicId = null;
					if (iml != null) {
						iml.onStopMusic();
					}
				} else {
					clickHolder.playIv.setSelected(true);
					MyApplication.musicId = bean.getItemid();
					if (iml != null) {
						iml.onPlayMusic(bean);
					}
				}
				// Rebinding redraws every row. In the A-to-B case, A's row now fails the musicId
				// match and shows as unselected.
				notifyDataSetChanged();
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MakeHotActivity.class);
				intent.putExtra("id", bean.getItemid());
				intent.putExtra("name", bean.getName());
				intent.putExtra("url", bean.getPlayurl());
				intent.putExtra("times", bean.getTimes());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	public void setITemplateMusicListener(ITemplateMusicListener iml) {
		this.iml = iml;
	}

	/**
	 * Only the last clicked button is unselected; MyApplication.musicId is left unchanged, so a
	 * later rebind selects that row again if the id still matches.
	 */
	public void initView() {
		if (currIv != null && currIv.isSelected()) {
			currIv.setSelected(false);
		}
	}

}
