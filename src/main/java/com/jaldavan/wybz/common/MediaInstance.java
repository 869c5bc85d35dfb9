/*
 * Its own PlayMediaInstance singleton, so a single-file preview keeps player state apart from the
 * work player.
 */
package com.jaldavan.wybz.common;

/**
 * 单个音频的试听（本地路径或网络地址）：作品播放器的另一个实例
 */
public class MediaInstance extends PlayMediaInstance {
	private static MediaInstance instance;

	public static synchronized MediaInstance getInstance() {
		if (instance == null) {
			instance = new MediaInstance();
		}
		return instance;
	}

	/**
	 * Overridden to make the protected startMediaPlay public.
	 */
	@Override
	public void startMediaPlay(String path) {
		super.startMediaPlay(path);
	}
}
