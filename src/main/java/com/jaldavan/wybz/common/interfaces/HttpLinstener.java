package com.jaldavan.wybz.common.interfaces;

/**
 * Callbacks of a presenter's request, on the main thread.
 */
public interface HttpLinstener {
	void OnSuccess(String result);

	void OnStart();

	void OnFinish();

	void OnFail(String msg);
}
