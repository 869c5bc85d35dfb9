/*
 * Holds the one shared AsyncHttpClient, resolves relative paths against BASE_URL, and builds each
 * endpoint URL from a name and alternating key/value arguments. get and post send through the
 * shared client after resolving the url; getUrl goes straight to get.
 */
package com.jaldavan.wybz.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * loopj client on the one base URL, and the URL builders of the server's endpoints
 * (each endpoint is BASE_URL/<name>.php with the builder's arguments as query parameters).
 */
public class MyHttpClient {
	/** Set from R.string.base_url in MyApplication.onCreate; read by every builder at call time. */
	public static String BASE_URL = "http://127.0.0.1:8088";
	/**
	 * A single client serves every get and post call in the process.
	 */
	private static final AsyncHttpClient client = new AsyncHttpClient();

	/** A url not starting with "http" is a path relative to BASE_URL. */
	public static String getAbsoluteUrl(String url) {
		return url.startsWith("http") ? url : BASE_URL + url;
	}

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(getAbsoluteUrl(url), params, handler);
	}

	public static void getUrl(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		get(url, params, handler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(getAbsoluteUrl(url), params, handler);
	}

	/** BASE_URL/name.php?k1=v1&k2=v2..., values URL-encoded. */
	static String url(String name, Object... kv) {
		// kv must hold key, value pairs: an odd count reads past the end on the last key and
		// throws.
		StringBuilder sb = new StringBuilder(BASE_URL).append('/').append(name).append(".php");
		// Example: url("play", "itemid", "a b", "mac", null) gives
		// BASE_URL/play.php?itemid=a+b&mac= .
		for (int i = 0; i < kv.length; i += 2) {
			try {
				// The first pair gets '?' and later ones '&'; keys are written as given, while
				// values go through String.valueOf and URLEncoder, with null becoming an empty
				// value.
				sb.append(i == 0 ? '?' : '&').append(kv[i]).append('=')
						.append(kv[i + 1] == null ? "" : URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// Java guarantees UTF-8 support, so this is not expected; it is rethrown unchecked
				// so builders need no throws clause.
				throw new IllegalStateException(e);
			}
		}
		return sb.toString();
	}

	public static String getHomeUrl() { return url("gethome"); }
	public static String getHomeHotUrl() { return url("gethomehot"); }
	public static String getHomeMoreUrl(String neweststart) { return url("gethomemore", "neweststart", neweststart); }
	public static String getEventUrl() { return url("getevent"); }
	/**
	 * The int page is written as decimal text, so page 2 gives &page=2.
	 */
	public static String getindexworklist(String type, int page) { return url("getindexworklist", "type", type, "page", page); }
	public static String getindexworklistmore(String type, int page) { return url("getindexworklistmore", "type", type, "page", page); }
	public static String getRecommendListUrl(String itemid) { return url("getrecommendlist", "itemid", itemid); }
	public static String getSearchword() { return url("getsearchword"); }
	/**
	 * Any null argument still appears as its key with an empty value, for example uid= .
	 */
	public static String getSearchlist(String kw, String type, String uid, int page) { return url("getsearchlist", "kw", kw, "type", type, "uid", uid, "page", page); }
	public static String getSearchMorelist(String kw, String type, String uid, int page) { return url("getsearchmorelist", "kw", kw, "type", type, "uid", uid, "page", page); }

	public static String getPlayDetailUrl(String id, String userid, String from) { return url("getplaydetail", "id", id, "userid", userid, "from", from); }
	public static String getPlayUrl(String itemid, String mac) { return url("play", "itemid", itemid, "mac", mac); }
	public static String getAddFavUrl(String itemid, String userid) { return url("addfav", "itemid", itemid, "userid", userid); }
	public static String getRemoveFavUrl(String itemid, String userid) { return url("removefav", "itemid", itemid, "userid", userid); }
	/** Answers the new comment at data.info.commentlist.items, the work's whole list at data.info.allcommentlist.items. */
	public static String getAddCommentUrl(String itemid, String userid, String content) { return url("addcomment", "itemid", itemid, "userid", userid, "content", content); }
	/** The same, posted with id (a work, or a comment to reply to), userid and comment. */
	public static String getAddCommentUrl() { return url("addcomment"); }
	/**
	 * Builders with no arguments give the bare endpoint; callers add the parameters to the
	 * request.
	 */
	public static String setreplycomment() { return url("setreplycomment"); }
	/** Likes or unlikes (toggles) the work or lyric sheet posted as id. */
	public static String getUpvoteUrl() { return url("upvote"); }
	public static String getHotDetailUrl(String hotid) { return url("gethotdetail", "hotid", hotid); }
	public static String getSharePlayUrl(String id) { return url("share", "id", id); }

	public static String getMineUrl(String userid) { return url("getmine", "userid", userid); }
	public static String getguanzhustatus() { return url("getguanzhustatus"); }
	public static String getfocusfansnum(String userid) { return url("getfocusfansnum", "userid", userid); }
	public static String getSetUserNameUrl(String name, String userid) { return url("setusername", "name", name, "userid", userid); }
	public static String getLoginWechatUrl(String code) { return url("loginwechat", "code", code); }
	public static String getFeedbackUrl() { return url("feedback"); }
	public static String getDelWorkUrl(String itemid, String userid) { return url("delwork", "itemid", itemid, "userid", userid); }

	public static String getmessagestatus() { return url("getmessagestatus"); }
	public static String getInformation(String userid, int page) { return url("getinformation", "userid", userid, "page", page); }
	public static String getZanList(String userid, int page) { return url("getzanlist", "userid", userid, "page", page); }
	/**
	 * Overload with no arguments gives the bare getzanlist endpoint, unlike the paged form above.
	 */
	public static String getZanList() { return url("getzanlist"); }
	public static String getFovList() { return url("getfovlist"); }
	public static String getSystemt() { return url("getsystem"); }

	public static String getLyricsdisplay() { return url("getlyricsdisplay"); }
	public static String getLyricsUrl(String kw) { return url("getlyrics", "kw", kw); }
	public static String getmylyrics(String userid, int page) { return url("getmylyrics", "userid", userid, "page", page); }
	public static String getyunjiao() { return url("getyunjiao"); }
	public static String getSaveLyricsUrl() { return url("savelyrics"); }
	public static String getDelLyricsUrl(String itemid, String userid) { return url("dellyrics", "itemid", itemid, "userid", userid); }

	public static String getHotTemplateUrl() { return url("gethottemplate"); }
	public static String getDiyTemplateUrl() { return url("getdiytemplate"); }
	public static String upload() { return url("upload"); }
	public static String getTuningMusicUrl() { return url("tuningmusic"); }
	public static String getSaveWorkUrl() { return url("savework"); }
	public static String getshareurl() { return url("getshareurl"); }
}
