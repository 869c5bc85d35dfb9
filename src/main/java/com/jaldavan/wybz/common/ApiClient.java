package com.jaldavan.wybz.common;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * The oldest generation's client: the same transport and base URL as MyHttpClient. Its answers
 * carry "ret", a JSON string whose own "ret" is RESULE_OK on success.
 */
public class ApiClient {
	public static final String RESULE_OK = "0";

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		MyHttpClient.get(url, params, handler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		MyHttpClient.post(url, params, handler);
	}

	public static String homeUrl() { return MyHttpClient.getHomeUrl(); }
	public static String recommendUrl() { return MyHttpClient.getHomeHotUrl(); }
	public static String userMusicUrl(String userid) { return MyHttpClient.getMineUrl(userid); }
	public static String homeMoreUrl(String neweststart) { return MyHttpClient.getHomeMoreUrl(neweststart); }
	public static String playDetailUrl(String id, String userid, String from) { return MyHttpClient.getPlayDetailUrl(id, userid, from); }
	public static String sendCodeUrl(String phone) { return MyHttpClient.url("sendcode", "phone", phone); }
	public static String phoneLoginUrl(String phone, String code) { return MyHttpClient.url("phonelogin", "phone", phone, "code", code); }
	public static String loginUrl(String phone, String captcha) { return MyHttpClient.url("phonelogin", "phone", phone, "captcha", captcha); }
	/** The platform's openid (or code) goes with it as a query or form parameter "openid". */
	public static String thirdLoginUrl(String type) { return MyHttpClient.url("thirdlogin", "type", type); }
	/** Posted with userid and the picture as headfile. */
	public static String getAvatarUrl() { return MyHttpClient.url("avatar"); }
	/** Tune and publish in one: the vocal (musicfile) is mixed with the template at json_package's levels. */
	public static String getPublishUrl() { return MyHttpClient.url("publish"); }
}
