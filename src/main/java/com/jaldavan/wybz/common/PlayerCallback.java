package com.jaldavan.wybz.common;

import com.jaldavan.wybz.bean.UserMusicBean;
import com.jaldavan.wybz.bean.UserUpdateListener;

/**
 * The tab-bar home's answer to its fragments: open the online or the local player panel, or show
 * the panel of what plays again. A list tap (IMusicListener) opens the matching panel.
 */
public interface PlayerCallback extends IMusicListener {
	public void onUserInfoChanged(UserUpdateListener listener);

	public void onLocalSongSelected(String id);		// 本地作品 id

	public void onSongSelected(String songId, String from);	// 作品 id 与来源

	public void restorePlayFragment();

	@Override
	default void toNetPlay(String id, String from) {
		onSongSelected(id, from);
	}

	@Override
	default void toLocalPlay(String id, String from) {
		onLocalSongSelected(id);
	}

	@Override
	default void toPlay() {
	}

	@Override
	default void onDel(UserMusicBean music) {
	}
}
