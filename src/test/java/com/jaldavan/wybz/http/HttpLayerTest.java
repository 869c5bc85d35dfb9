/*
 * Robolectric tests of MyRequest and the app's request queue against the stub server: a relative
 * path is asked of the server, and cancelling the queue by the tag getyunjiao drops the answer
 * before it reaches the callbacks. The recorder writes each callback step into log, so the order
 * of calls can be checked as one string.
 */
package com.jaldavan.wybz.http;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.Looper;

import com.jaldavan.wybz.TestSupport;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.ui.MyApplication;

/** The rules the screens rest on: relative paths go to BASE_URL; a request's tag is its endpoint's name. */
@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {
	private final StringBuilder log = new StringBuilder();

	/**
	 * A full success reads as start, the body, then finish, with the spaces the markers carry.
	 */
	private RequestInterface recorder() {
		return new RequestInterface() {
			public void onLoadingStart() { log.append("start "); }
			public void onMySuccess(String result) { log.append(result); }
			public void onMyError(String error) { log.append("error "); }
			public void onLoadingFinish() { log.append(" finish"); }
		};
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	@Test
	public void relativePathIsAskedOfTheServer() throws Exception {
		MyRequest.RequestGet(RuntimeEnvironment.getApplication(), "/getfocusfans.php?userid=1&flag=myfans", recorder());
		TestSupport.waitFor(() -> log.toString().endsWith("finish"));
		// Strips the two markers to leave the bare response body.
		String body = log.substring("start ".length(), log.length() - " finish".length());
		// The fans list of user 1 must hold three items under data.info.resultlist.items.
		assertEquals(3, new JSONObject(body).getJSONObject("data").getJSONObject("info").getJSONObject("resultlist").getJSONArray("items").length());
	}

	@Test
	public void cancelAllByEndpointNameDropsTheAnswer() throws Exception {
		MyRequest.RequestGet(RuntimeEnvironment.getApplication(), MyHttpClient.getyunjiao(), recorder());
		// Cancels by the endpoint's name as tag right after the request is queued.
		MyApplication.getHttpQueues().cancelAll("getyunjiao");
		// Gives a reply real time and runs the looper, so a delivered answer would have been
		// logged; only the start marker may be there.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("start ", log.toString());
	}
}
