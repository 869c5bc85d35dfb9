/*
 * Shows the signed-in user's name and avatar from the stored user info, with a list of works that
 * updateUser fills in two steps. The local database's works are set at once, and the server's
 * uploaded works are appended when mHandler receives the answer. The adapter calls back through
 * IMusicListener, and taps to play are passed on to the PlayerCallback given to setMusicListener.
 * Deleting a local work removes its database row. Deleting an uploaded work asks the server, and
 * only a refused deletion reloads the whole list.
 */
package com.jaldavan.wybz.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.adapter.MineMusicAdapter;
import com.jaldavan.wybz.bean.CzMusicBean;
import com.jaldavan.wybz.bean.MineBean;
import com.jaldavan.wybz.bean.MusicBean;
import com.jaldavan.wybz.bean.UserBean;
import com.jaldavan.wybz.bean.UserMusicBean;
import com.jaldavan.wybz.common.ApiClient;
import com.jaldavan.wybz.common.IMusicListener;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.common.MyImageLoader;
import com.jaldavan.wybz.common.PlayerCallback;
import com.jaldavan.wybz.manager.DBManager;
import com.jaldavan.wybz.utils.ParseUtils;
import com.jaldavan.wybz.utils.PreferencesUtils;
import com.jaldavan.wybz.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的: the signed-in user with their works, the local ones (not uploaded yet) first. A tap plays
 * a work in its panel; a deleted work goes from the local database or from the server.
 */
@SuppressLint("HandlerLeak")
public class UserFragment extends Fragment implements IMusicListener {
	private ImageView headIv;
	private TextView nameTv;
	private MineMusicAdapter musicAdapter;
	private DBManager dbManager;

	private PlayerCallback musicListener;	// 播放监听

	/** 1 the user's uploaded works, 2 a deletion on the server; -1 a failed request. */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only a what of 1 is parsed. For 2 or -1, mb stays null and the branches below decide
			// what happens.
			MineBean mb = msg.what == 1 ? ParseUtils.parseMineBean((String) msg.obj) : null;
			if (mb != null) {
				List<UserMusicBean> list = new ArrayList<UserMusicBean>();
				for (MusicBean music : mb.getWorkList()) {
					// The "over" tag is what onDel later checks to delete this work on the server
					// rather than from the database.
					list.add(new UserMusicBean("over", music, null));
				}
				musicAdapter.addData(list);
			} else if (msg.what == 2 && !ParseUtils.checkCode((String) msg.obj)) {
				// a refused deletion: the list is read again
				ToastUtils.toast(getActivity(), "删除失败");
				updateUser();
			} else if (msg.what != 2) {
				// Reached for -1 and for a 1 whose body did not parse. An accepted deletion (2
				// with a good code) shows nothing.
				ToastUtils.toast(getActivity(), "加载失败");
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user, null);
		headIv = (ImageView) view.findViewById(R.id.user_iv_head);
		nameTv = (TextView) view.findViewById(R.id.user_tv_name);
		dbManager = new DBManager(getActivity());
		musicAdapter = new MineMusicAdapter(getActivity(), R.layout.item_music_mine);
		musicAdapter.setIMusicListener(this);
		((ListView) view.findViewById(R.id.user_lv_music)).setAdapter(musicAdapter);
		updateUser();
		return view;
	}

	public void setMusicListener(PlayerCallback listener) {
		musicListener = listener;
	}

	/** 用户名、头像与作品：本地作品在前，已上传的随服务器的回答加在后面 */
	public void updateUser() {
		UserBean user = PreferencesUtils.getUserInfo(getActivity());
		nameTv.setText(user.getName());
		updateUserPhoto();
		List<UserMusicBean> list = new ArrayList<UserMusicBean>();
		for (CzMusicBean cz : dbManager.selectCzMusicBean()) {
			list.add(new UserMusicBean("local", null, cz));
		}
		// The local works are put in before the request goes out, so the server's works, added
		// later by mHandler, come after them.
		musicAdapter.setData(list);
		ApiClient.get(ApiClient.userMusicUrl(user.getUserid()), null, new HandlerCallback(mHandler, 1));
	}

	public void updateUserPhoto() {
		MyImageLoader.getInstance(getActivity()).loadImage(headIv, PreferencesUtils.getUserInfo(getActivity()).getHeadurl());
	}

	@Override
	public void toNetPlay(String id, String from) {
		// setMusicListener must have been called before any tap, because musicListener is used
		// here without a null check.
		musicListener.onSongSelected(id, from);
	}

	@Override
	public void toLocalPlay(String id, String from) {
		musicListener.onLocalSongSelected(id);
	}

	@Override
	public void onDel(UserMusicBean music) {
		if (music.getType().equals("over")) {
			// The server's answer returns to mHandler as what 2.
			ApiClient.get(MyHttpClient.getDelWorkUrl(music.getMusicBean().getItemid(),
					PreferencesUtils.getUserInfo(getActivity()).getUserid()), null, new HandlerCallback(mHandler, 2));
		} else {
			dbManager.delCzMusicBean(music.getCzMusicBean().getId());
		}
	}

	@Override
	public void toPlay() {
	}
}
