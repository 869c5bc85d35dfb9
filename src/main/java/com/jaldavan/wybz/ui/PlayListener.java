package com.jaldavan.wybz.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.common.PlayBroadcastReceiver;
import com.jaldavan.wybz.common.PlayLocalMediaInstance;
import com.jaldavan.wybz.common.PlayMediaInstance;

/**
 * The tab-bar home's broadcasts: the panel of the player in use (MyApplication.playTag 0 online,
 * 1 local) follows its track and play state, the feed's menu its playback and the user tab its
 * user; action_home and action_user tap the tab.
 */
final class PlayListener implements PlayBroadcastReceiver.IMusicPlayListener {

	private final FragmentActivity activity;

	PlayListener(FragmentActivity activity) {
		this.activity = activity;
	}

	/** The home's fragment of that class, null until it has been shown. */
	private <T> T find(Class<? extends T> type) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return type.cast(fragment);
			}
		}
		return null;
	}

	private BasePlayFragment panel() {
		return find(MyApplication.playTag == 0 ? PlayFragment.class : PlayLocalFragment.class);
	}

	@Override
	public void onMusicInit() {
		if (panel() != null) {
			panel().updateData();
		}
	}

	@Override
	public void onMusicPP() {
		MyApplication.isPlay = MyApplication.playTag == 0 ? PlayMediaInstance.getInstance().isPlay()
				: PlayLocalMediaInstance.getInstance().isPlay();
		if (panel() != null) {
			panel().updatePPStatus();
		}
		find(MainFragment.class).updateMenuAnimation();
	}

	@Override
	public void updateUser() {
		if (find(UserFragment.class) != null) {
			find(UserFragment.class).updateUser();
		}
	}

	@Override
	public void updateUserPhoto() {
		if (find(UserFragment.class) != null) {
			find(UserFragment.class).updateUserPhoto();
		}
	}

	@Override
	public void updateHome() {
		find(MainFragment.class).refresh();
	}

	@Override
	public void showHome() {
		activity.findViewById(R.id.index_iv_main).performClick();
	}

	@Override
	public void showUser() {
		activity.findViewById(R.id.index_iv_user).performClick();
	}
}
