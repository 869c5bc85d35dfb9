/*
 * Its own PlayMediaInstance singleton for locally stored works: setData maps a work's id to its
 * local file and starts asynchronous playback.
 */
package com.jaldavan.wybz.common;

import com.jaldavan.wybz.bean.CzMusicBean;
import com.jaldavan.wybz.utils.FileUtils;

/**
 * 本地作品播放：PlayMediaInstance 的第二个实例，播放 FileUtils.getLocalplayurl(id)
 */
public class PlayLocalMediaInstance extends PlayMediaInstance {
	private static PlayLocalMediaInstance instance;

	public static synchronized PlayLocalMediaInstance getInstance() {
		if (instance == null) {
			instance = new PlayLocalMediaInstance();
		}
		return instance;
	}

	public void setData(CzMusicBean czMusicBean) {
		startMediaPlay(FileUtils.getLocalplayurl(czMusicBean.getId()));
	}

	public boolean isInit() {
		// Status 1 is the stopped state, also seen before any play and after release.
		return status == 1;
	}

	public int getCurrPosition() {
		return getCurrentPosition();
	}

	/**
	 * 播放进度（百分比）.
	 */
	public int getProgress() {
		// Example: 30000 ms into a 120000 ms track gives 30000 * 100 / 120000 = 25; while stopped
		// the duration is 0, so it answers 0.
		return getDuration() > 0 ? getCurrentPosition() * 100 / getDuration() : 0;
	}
}
