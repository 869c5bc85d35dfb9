/*
 * Singleton around one MediaPlayer for playing a work: startMediaPlay releases any earlier player,
 * prepares asynchronously and starts playback in onPrepared. status moves between stopped (1),
 * paused (2) and playing (3); pause and resume act only from the matching state, and release after
 * stop, completion or error resets it to 1. The listener is optional, and each callback is skipped
 * while it is null.
 */
package com.jaldavan.wybz.common;

import android.media.MediaPlayer;

import com.jaldavan.wybz.utils.FileUtils;

/**
 * 作品播放（可暂停、继续、跳转）
 * status: 1 停止, 2 暂停, 3 播放中
 */
public class PlayMediaInstance implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private static PlayMediaInstance instance;
	private MediaPlayer mediaPlayer;
	private IMediaPlayerListener iMediaPlayerListener;
	/**
	 * Between startMediaPlay and onPrepared a player exists but status is still 1, so position,
	 * duration and seek treat it as stopped.
	 */
	public int status = 1;

	public static synchronized PlayMediaInstance getInstance() {
		if (instance == null) {
			instance = new PlayMediaInstance();
		}
		return instance;
	}

	public void setIMediaPlayerListener(IMediaPlayerListener iMediaPlayerListener) {
		this.iMediaPlayerListener = iMediaPlayerListener;
	}

	public IMediaPlayerListener getIMediaPlayerListener() {
		return iMediaPlayerListener;
	}

	/**
	 * 播放缓存文件 FileUtils.getMusicCachePath(prefix + id).
	 */
	public void setData(String prefix, String id) {
		startMediaPlay(FileUtils.getMusicCachePath(prefix + id));
	}

	protected void startMediaPlay(String path) {
		release();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			// A bad path or setDataSource failure goes through onError, releasing the player and
			// reporting to the listener.
			onError(mediaPlayer, 0, 0);
		}
	}

	public void pauseMediaPlay() {
		if (status == 3) {
			mediaPlayer.pause();
			status = 2;
			if (iMediaPlayerListener != null) iMediaPlayerListener.onPause();
		}
	}

	public void resumeMediaPlay() {
		if (status == 2) {
			mediaPlayer.start();
			status = 3;
			if (iMediaPlayerListener != null) iMediaPlayerListener.onStart();
		}
	}

	public void stopMediaPlay() {
		if (mediaPlayer != null) {
			release();
			if (iMediaPlayerListener != null) iMediaPlayerListener.onStop();
		}
	}

	public boolean isPlay() {
		return status == 3;
	}

	public int getCurrentPosition() {
		// The status check keeps the null player after release from being read.
		return status == 1 ? 0 : mediaPlayer.getCurrentPosition();
	}

	public int getDuration() {
		return status == 1 ? 0 : mediaPlayer.getDuration();
	}

	/**
	 * 播放进度（百分比），allTimes 为总时长（秒）.
	 */
	public int getProgress(int allTimes) {
		// allTimes is in seconds, so dividing by allTimes * 10 equals ms * 100 / (seconds * 1000);
		// 45000 ms of a 180 s work gives 45000 / 1800 = 25.
		return allTimes > 0 ? getCurrentPosition() / (allTimes * 10) : 0;
	}

	public void seekTo(int msec) {
		if (status != 1) {
			mediaPlayer.seekTo(msec);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		status = 3;
		if (iMediaPlayerListener != null) iMediaPlayerListener.onStart();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		release();
		if (iMediaPlayerListener != null) iMediaPlayerListener.onOver();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		release();
		if (iMediaPlayerListener != null) iMediaPlayerListener.onError();
		// True marks the error as handled, so MediaPlayer does not also call onCompletion.
		return true;
	}

	private void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		status = 1;
	}
}
