/*
 * Sends GET or POST string requests through Volley on MyApplication's queue after resolving the
 * url with MyHttpClient.getAbsoluteUrl. The RequestInterface hears onLoadingStart, then
 * onMySuccess or onMyError, then onLoadingFinish.
 */
package com.jaldavan.wybz.http;

import java.util.Map;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.ui.MyApplication;

/**
 * Volley requests on MyApplication's queue. Each is tagged with its endpoint's name
 * (".../getmylyrics.php?..." is "getmylyrics"), so getHttpQueues().cancelAll(name) drops it.
 */
public class MyRequest {

	public static void RequestGet(Context context, String url, RequestInterface ri) {
		add(Request.Method.GET, url, null, ri);
	}

	public static void RequestPost(Context context, String url, Map<String, String> params, RequestInterface ri) {
		add(Request.Method.POST, url, params, ri);
	}

	private static void add(int method, String url, final Map<String, String> params, final RequestInterface ri) {
		StringRequest request = new StringRequest(method, MyHttpClient.getAbsoluteUrl(url),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						ri.onMySuccess(response);
						ri.onLoadingFinish();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// String.valueOf gives the error's toString text, or "null" for a null
						// error.
						ri.onMyError(String.valueOf(error));
						ri.onLoadingFinish();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// GET passes a null map here, which gives the request no body.
				return params;
			}
		};
		// Drops the query, then keeps the last path segment without ".php"; a url with no '/'
		// keeps its whole path.
		String path = url.split("\\?")[0];
		// interned: the queue's cancelAll(tag) compares tags with ==
		request.setTag(path.substring(path.lastIndexOf('/') + 1).replace(".php", "").intern());
		// Called before the request is queued, so start always comes before the response
		// callbacks.
		ri.onLoadingStart();
		MyApplication.getHttpQueues().add(request);
	}
}
