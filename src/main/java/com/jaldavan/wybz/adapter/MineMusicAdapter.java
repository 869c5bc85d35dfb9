/*
 * Binds a list of the user's works in which each row is either a server-backed item (type "over")
 * or a local item, and routes row actions to an IMusicListener. Rows are counted and read from
 * dataList, not from ArrayAdapter's own storage, so setData, addData and cleanData drive what the
 * list shows. getView fills a recycled row and attaches fresh click handlers for cover tap,
 * delete-bar open and close, and delete. Playback taps first stop PlayService and then hand the
 * item to the listener, recording the row in the static mPos.
 */
package com.jaldavan.wybz.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.bean.MineMusicHolder;
import com.jaldavan.wybz.bean.UserMusicBean;
import com.jaldavan.wybz.common.IMusicListener;
import com.jaldavan.wybz.common.MyImageLoader;
import com.jaldavan.wybz.service.PlayService;
import com.jaldavan.wybz.utils.FileUtils;
import com.jaldavan.wybz.utils.SystemUtils;

import java.io.File;
import java.util.List;

/**
 * 作品列表adapter(包含未上传和已上传)
 * 
 */
public class MineMusicAdapter extends ArrayAdapter<UserMusicBean> {

	/**
	 * Holds the rows; getCount and getItem read only this list, so it alone decides the row count,
	 * and null means zero rows.
	 */
	private List<UserMusicBean> dataList;
	/**
	 * Receives play and delete requests; every click path checks it for null, so rows still bind
	 * before it is set.
	 */
	private IMusicListener iml;
	private LayoutInflater layoutInflater;
	private int itemId;
	private Context mContext;
	/**
	 * Static, so one value is shared by all instances; it is set to the tapped row position just
	 * before a network play request.
	 */
	public static int mPos;

	public MineMusicAdapter(Context context, int textViewResourceId) {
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
	public UserMusicBean getItem(int position) {
		return dataList.get(position);
	}

	/**
	 * The list is kept by reference, so later changes the caller makes to it show up at the next
	 * redraw.
	 */
	public void setData(List<UserMusicBean> addList) {
		dataList = addList;
		notifyDataSetChanged();
	}

	/**
	 * Appends only when a list was set earlier; with dataList null the new items are dropped and
	 * the redraw still shows zero rows.
	 */
	public void addData(List<UserMusicBean> addList) {
		if (dataList != null) {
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
	public List<UserMusicBean> getData() {
		return dataList;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		MineMusicHolder holder;

		if (convertView == null) {

			convertView = layoutInflater.inflate(itemId, null);

			holder = new MineMusicHolder();

			holder.nameTv = (TextView) convertView.findViewById(R.id.item_tv_title);
			holder.picIv = (ImageView) convertView.findViewById(R.id.item_siv_pic);
			holder.statusIv = (ImageView) convertView.findViewById(R.id.item_iv_status);
            holder.closeIv = (ImageView) convertView.findViewById(R.id.item_iv_close);
			holder.editIv = (ImageView) convertView.findViewById(R.id.item_iv_edit);

			holder.createdayTv = (TextView) convertView.findViewById(R.id.item_tv_time);

			holder.looknumTv = (TextView) convertView.findViewById(R.id.item_tv_looknum);
			holder.fovnumTv = (TextView) convertView.findViewById(R.id.item_tv_fovnum);
			holder.upnumTv = (TextView) convertView.findViewById(R.id.item_tv_upnum);
			holder.delTv = (TextView) convertView.findViewById(R.id.item_tv_del);

			holder.numView = convertView.findViewById(R.id.item_layout_num);
			holder.bottomView = convertView.findViewById(R.id.item_layout_bottom);

			convertView.setTag(holder);
		}else {

			holder = (MineMusicHolder) convertView.getTag();
			// A recycled row may still show the delete bar opened on its previous item.
			holder.bottomView.setVisibility(View.GONE);
		}

		final UserMusicBean bean = getItem(position);
		// "over" rows read their fields from getMusicBean and load the cover by URL; every other
		// row reads getCzMusicBean and shows counts and status hidden.
		if(bean.getType().equals("over")) {

			holder.numView.setVisibility(View.VISIBLE);
			holder.statusIv.setVisibility(View.VISIBLE);

			holder.nameTv.setText(bean.getMusicBean().getName());
			holder.createdayTv.setText(SystemUtils.getDataFormat(bean.getMusicBean().getCreateday()));
			holder.looknumTv.setText(bean.getMusicBean().getLooknum());
			holder.fovnumTv.setText(bean.getMusicBean().getFovnum());
			holder.upnumTv.setText(bean.getMusicBean().getUpnum());

			MyImageLoader.getInstance(mContext).loadImage(holder.picIv, bean.getMusicBean().getPic());

		}else {

			holder.numView.setVisibility(View.GONE);
			holder.statusIv.setVisibility(View.GONE);

			holder.nameTv.setText(bean.getCzMusicBean().getTitle());
			// The local item's id is what gets formatted as the displayed time.
			holder.createdayTv.setText(SystemUtils.getLongDataFormat(bean.getCzMusicBean().getId()));

			// The cover is decoded from a local file found by the item id; if no file exists, the
			// default image is used.
			File file = new File(FileUtils.getLocalImgPath(bean.getCzMusicBean().getId()));
			if(file.exists()){
				holder.picIv.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
			} else{
				holder.picIv.setImageResource(R.drawable.ic_default_img);
			}
		}

        // Handlers are set again on every bind because a recycled row would otherwise keep
        // listeners that captured the previous row's bean and position.
        holder.picIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	mContext.stopService(new Intent(mContext, PlayService.class));
                if (bean.getType().equals("over")) {
                    if (iml != null) {
                    	mPos = position;
                    	iml.toNetPlay(bean.getMusicBean().getItemid(), "mywork");
                    }
                } else {
                    if (iml != null) {
                        iml.toLocalPlay(bean.getCzMusicBean().getId(), "mywork");
                    }
                }
            }
        });

		// A final copy of the holder so the anonymous listeners below can reach this row's delete
		// bar.
		final MineMusicHolder clickHolder = holder;
		holder.closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickHolder.bottomView.getVisibility() != View.GONE) {
                    clickHolder.bottomView.setVisibility(View.GONE);
                }
            }
        });

        holder.editIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickHolder.bottomView.getVisibility() != View.VISIBLE) {
                    clickHolder.bottomView.setVisibility(View.VISIBLE);
                }
            }
        });

        holder.delTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickHolder.bottomView.setVisibility(View.GONE);

                // Removing from dataList is what actually drops the row, since the count reads
                // that list; ArrayAdapter.remove then triggers the redraw.
                dataList.remove(bean);
                remove(bean);

                if (iml != null) {
                    // The listener gets the removed bean after the row is gone, so any server or
                    // file cleanup is left to it.
                    iml.onDel(bean);
                }
            }
        });

		return convertView;
	}

	public void setIMusicListener(IMusicListener iml) {
		this.iml = iml;
	}
	
}
