package com.jaldavan.wybz.common;

import android.media.MediaPlayer;

/**
 * 单个音频的试听：本地路径或网络地址
 */
public class MediaInstance implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private static MediaInstance instance;
	private MediaPlayer mediaPlayer;
	private IMediaPlayerListener iMediaPlayerListener;

	public static synchronized MediaInstance getInstance() {
		if (instance == null) {
			instance = new MediaInstance();
		}
		return instance;
	}

	public void setIMediaPlayerListener(IMediaPlayerListener iMediaPlayerListener) {
		this.iMediaPlayerListener = iMediaPlayerListener;
	}

	public boolean isPlay() {
		return mediaPlayer != null;
	}

	public void startMediaPlay(String path) {
		release();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			onError(mediaPlayer, 0, 0);
		}
	}

	public void stopMediaPlay() {
		if (mediaPlayer != null) {
			release();
			iMediaPlayerListener.onStop();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		iMediaPlayerListener.onStart();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		release();
		iMediaPlayerListener.onOver();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		release();
		iMediaPlayerListener.onError();
		return true;
	}

	private void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
