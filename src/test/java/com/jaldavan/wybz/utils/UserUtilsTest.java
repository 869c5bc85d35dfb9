/*
 * Checks that sign-in state follows what PreferencesUtils.saveUserInfo stores, and that the
 * first-run flag stays cleared once it is marked.
 */
package com.jaldavan.wybz.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jaldavan.wybz.bean.UserBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The signed-in user is the one PreferencesUtils keeps; signing out forgets it. */
@RunWith(RobolectricTestRunner.class)
public class UserUtilsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void theSavedUserIsTheSignedInOne() {
		// Robolectric gives each test a fresh application and preferences, so nobody is signed in
		// at the start.
		assertFalse(SystemUtils.isLogin(context));
		// Signed out, getUser still returns a bean, just with a null id.
		assertNull(UserUtils.getUser(context).getUserid());
		UserBean user = new UserBean();
		user.setUserid("1");
		user.setName("小明");
		user.setHeadurl("http://127.0.0.1/file/h1.png");
		PreferencesUtils.saveUserInfo(context, user);
		assertTrue(SystemUtils.isLogin(context));
		assertEquals("1", UserUtils.getUser(context).getUserid());
		assertEquals("小明", UserUtils.getUser(context).getName());
		assertEquals("http://127.0.0.1/file/h1.png", UserUtils.getUser(context).getHeadurl());
		// Saving null is the sign-out; afterwards getUser again gives an empty bean.
		PreferencesUtils.saveUserInfo(context, null);
		assertFalse(SystemUtils.isLogin(context));
		assertNull(UserUtils.getUser(context).getUserid());
	}

	@Test
	public void theFirstRunIsMarkedOnce() {
		// True on fresh preferences; after markFirstRun, later calls keep giving false.
		assertTrue(UserUtils.isFirstRun(context));
		UserUtils.markFirstRun(context);
		assertFalse(UserUtils.isFirstRun(context));
	}
}
