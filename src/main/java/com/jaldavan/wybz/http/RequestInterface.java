package com.jaldavan.wybz.http;

/**
 * Callbacks of one MyRequest, on the main thread: start, the answer or the error, then finish.
 */
public interface RequestInterface {
	void onLoadingStart();

	void onMySuccess(String result);

	void onMyError(String error);

	void onLoadingFinish();
}
