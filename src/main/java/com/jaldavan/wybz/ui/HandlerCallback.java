package com.jaldavan.wybz.ui;

import android.os.Handler;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * Hands a server answer to a screen's handler: what, with the body in obj, or -1 when the request failed.
 */
class HandlerCallback extends TextHttpResponseHandler {

	private final Handler handler;
	private final int what;

	HandlerCallback(Handler handler, int what) {
		this.handler = handler;
		this.what = what;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		handler.sendMessage(handler.obtainMessage(what, responseString));
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		handler.sendEmptyMessage(-1);
	}
}
