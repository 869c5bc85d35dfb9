package com.jaldavan.wybz;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jaldavan.wybz.bean.CzMusicBean;
import com.jaldavan.wybz.bean.UserBean;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.manager.DBManager;
import com.jaldavan.wybz.ui.MyApplication;
import com.jaldavan.wybz.utils.FileUtils;
import com.jaldavan.wybz.utils.HttpUtils;
import com.jaldavan.wybz.utils.PreferencesUtils;

import stubserver.StubServer;

/**
 * Tests run against stubs/server: started once per JVM on a free port, back to its seed data for
 * each test. Seeded users "1".."6" ("1" has works, lyric sheets, follows, fans and unread messages).
 */
public class TestSupport {
	private static String base;

	/** Call in @Before: the app's onCreate has set BASE_URL from the resources by then. */
	public static String startServer() throws IOException {
		if (base == null) base = "http://127.0.0.1:" + StubServer.start(0);
		StubServer.reset();
		MyHttpClient.BASE_URL = base;
		return base;
	}

	/** Idles the main looper (where loopj and Volley answer) until the condition holds, for 10 s at most. */
	public static void waitFor(BooleanSupplier condition) {
		for (long end = System.currentTimeMillis() + 10000; ; ) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("condition not met within 10 s");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Signs a seeded user in as the sign-in screen does. */
	public static UserBean signIn(String userid) {
		UserBean user = new Gson().fromJson(StubServer.user(userid), UserBean.class);
		PreferencesUtils.saveUserInfo(RuntimeEnvironment.getApplication(), user);
		MyApplication.isLogin = true;
		return user;
	}

	/** Asks the stub server directly (what other users do meanwhile): a path, or a whole URL. */
	public static String call(String path) throws IOException {
		try (Scanner s = new Scanner(new URL(path.startsWith("/") ? MyHttpClient.BASE_URL + path : path).openStream(), "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}

	/** A local work as the recorder saves it (over template 301), its take a 3 s tone the server made. */
	public static void draft(String czId, String useheadset) {
		CzMusicBean draft = new CzMusicBean();
		draft.setId(czId);
		draft.setTitle("晚风里");
		draft.setLyrics("风吹过我的窗");
		draft.setCreatetype("HOT");
		draft.setHotid("301");
		draft.setSpeed("1");
		draft.setUseheadset(useheadset);
		new DBManager(RuntimeEnvironment.getApplication()).insertCzMusicBean(draft);
		FileUtils.saveFile(FileUtils.getLocalplayurl(czId), HttpUtils.getInputStreamFormUrl(MyHttpClient.BASE_URL + "/file/tone440_3.wav"));
	}

	/** Media last 10 s; the microphone (the host's part) gives a quiet tone. */
	public static void microphone() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
				for (int i = 0; i < size; i++) data[offset + i] = (short) (3000 * Math.sin(i / 8.0));
				return size;
			}
		});
	}

	/** What the camera answers: a picture to use as the cover. */
	public static Intent cover() {
		return new Intent().putExtra("data", Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
	}
}
