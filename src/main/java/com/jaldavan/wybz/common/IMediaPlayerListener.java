/*
 * Callbacks for a media player's onStart, onPause, onStop, onOver and onError events.
 */
package com.jaldavan.wybz.common;

public interface IMediaPlayerListener {
	public void onStart();

	public void onPause();

	public void onStop();

	public void onOver();
	
	public void onError();
}
