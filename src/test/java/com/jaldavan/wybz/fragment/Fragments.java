/*
 * Test helpers for the fragment tests: host attaches a fragment to a newly set-up activity and
 * returns it with its view built, and seed swaps one snippet of the stub server's seed data,
 * writes the result to a temp file and resets the server from it.
 */
package com.jaldavan.wybz.fragment;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.robolectric.Robolectric;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import stubserver.StubServer;

/** Hosts a home fragment as its pager would, and gives the server seed data with one change. */
public class Fragments {
	/**
	 * The blank FragmentActivity runs its full start-up first, then commitNow adds the fragment
	 * synchronously, so the caller can use getView() at once.
	 */
	public static <F extends Fragment> F host(F fragment) {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return fragment;
	}

	public static void seed(String from, String to) throws IOException {
		String s = new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8);
		// Fails the test if the snippet is not in the seed, since replace would otherwise change
		// nothing and the test would run on the old data.
		assertTrue(s.contains(from));
		Path p = Files.createTempFile("seed", ".json");
		Files.write(p, s.replace(from, to).getBytes(StandardCharsets.UTF_8));
		System.setProperty("seed", p.toString());
		// The property is cleared in finally, so it is set only for this one reset, even if the
		// reset throws.
		try {
			StubServer.reset();
		} finally {
			System.clearProperty("seed");
		}
	}
}
