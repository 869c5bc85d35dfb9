/*
 * Gives each presenter its context and view, and turns an HttpLinstener into the
 * TextHttpResponseHandler that MyHttpClient expects. getData and postData differ only in HTTP
 * method and body. Both pass their listener through handler, whose callbacks the library runs in
 * the order start, success or failure, then finish.
 */
package com.jaldavan.wybz.presenter;

import java.util.Map;

import org.apache.http.Header;

import android.content.Context;

import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.common.interfaces.HttpLinstener;
import com.jaldavan.wybz.ui.iView.IBaseView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

/**
 * A presenter holds its view and makes its requests through MyHttpClient.
 */
public class BasePresenter<V extends IBaseView> {
	protected Context context;
	protected V iView;

	public BasePresenter(Context context, V iView) {
		this.context = context;
		this.iView = iView;
	}

	public void init() {
		iView.initView();
	}

	protected void getData(Context context, String url, HttpLinstener listener) {
		MyHttpClient.get(url, null, handler(listener));
	}

	protected void postData(Context context, String url, Map<String, String> params, HttpLinstener listener) {
		MyHttpClient.post(url, new RequestParams(params), handler(listener));
	}

	/** A request whose start and finish change nothing on the screen. */
	protected abstract class ResultLinstener implements HttpLinstener {
		@Override
		public void OnStart() {
		}

		@Override
		public void OnFinish() {
		}
	}

	/**
	 * The method is static, so the returned handler holds only the listener and not the presenter.
	 */
	private static TextHttpResponseHandler handler(final HttpLinstener listener) {
		return new TextHttpResponseHandler() {
			@Override
			public void onStart() {
				listener.OnStart();
			}

			@Override
			public void onFinish() {
				listener.OnFinish();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				listener.OnSuccess(responseString);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// When a failure has no body, the listener gets the throwable's text instead, for
				// example a timeout exception's string. If both are null, it receives "null".
				listener.OnFail(responseString != null ? responseString : String.valueOf(throwable));
			}
		};
	}
}
