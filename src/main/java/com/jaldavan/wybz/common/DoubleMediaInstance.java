/*
 * Singleton that plays a voice file and a music file together on two MediaPlayers and reports
 * start, stop, end and failure to its listener. Only the voice player has a completion listener,
 * so the end of the voice releases both players even if the music is longer. A listener must be
 * set before starting, since every callback is called without a null check.
 */
package com.jaldavan.wybz.common;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 人声与伴奏一起试听（两个本地文件同时播放，人声播完即结束）
 */
public class DoubleMediaInstance implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {
	private static DoubleMediaInstance instance;
	private MediaPlayer voicePlayer, musicPlayer;
	private IMediaPlayerListener iMediaPlayerListener;

	public static synchronized DoubleMediaInstance getInstance() {
		if (instance == null) {
			instance = new DoubleMediaInstance();
		}
		return instance;
	}

	public void setIMediaPlayerListener(IMediaPlayerListener iMediaPlayerListener) {
		this.iMediaPlayerListener = iMediaPlayerListener;
	}

	/**
	 * Both players are created and released together, so the voice player alone tells whether
	 * anything plays.
	 */
	public boolean isPlay() {
		return voicePlayer != null;
	}

	public void startMediaPlay(String voicePath, String musicPath) {
		release();
		try {
			voicePlayer = prepare(voicePath);
			voicePlayer.setOnCompletionListener(this);
			musicPlayer = prepare(musicPath);
			voicePlayer.start();
			musicPlayer.start();
			iMediaPlayerListener.onStart();
		} catch (Exception e) {
			// A failure in either prepare or start releases whatever was built and reports
			// onError.
			onError(voicePlayer, 0, 0);
		}
	}

	private MediaPlayer prepare(String path) throws IOException {
		MediaPlayer mp = new MediaPlayer();
		mp.setOnErrorListener(this);
		mp.setDataSource(path);
		mp.prepare();
		return mp;
	}

	public void stopMediaPlay() {
		if (voicePlayer != null) {
			release();
			iMediaPlayerListener.onStop();
		}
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
		// Returning true marks the error as handled, so MediaPlayer does not follow it with
		// onCompletion.
		return true;
	}

	private void release() {
		if (voicePlayer != null) {
			voicePlayer.release();
			voicePlayer = null;
		}
		if (musicPlayer != null) {
			musicPlayer.release();
			musicPlayer = null;
		}
	}
}
