/*
 * Robolectric tests of CropperActivity. With user 1 signed in, upload before a picture is chosen
 * gives 图片出错, a gallery pick is fed back through onActivityResult with a generated PNG served by
 * the shadow content resolver, and the upload then finishes the screen with an OK result and a
 * stored head URL. Other tests check that a picked picture survives two recreations and that
 * starting while signed out closes the screen.
 */
package com.jaldavan.wybz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.TestSupport;
import com.jaldavan.wybz.utils.PreferencesUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 头像: a picture from the gallery, cropped and uploaded as the signed-in user's avatar. */
@RunWith(RobolectricTestRunner.class)
public class CropperActivityTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	@Test
	public void uploadsAPictureFromTheGallery() throws Exception {
		TestSupport.signIn("1");
		CropperActivity a = Robolectric.buildActivity(CropperActivity.class).setup().get();
		a.findViewById(R.id.cropper_tv_upload).performClick();
		// With no picture yet, upload only shows the error toast; the chooser used next is the
		// latest dialog shown.
		assertEquals("图片出错", ShadowToast.getTextOfLatestToast());
		Dialog chooser = ShadowDialog.getLatestDialog();
		chooser.findViewById(R.id.takephoto_iv_photo).performClick();
		// The photo choice starts an ACTION_PICK for a result.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 400 by 300 PNG made in memory is served for the picture URI.
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", png);
		Uri picture = Uri.parse("content://media/external/images/media/1");
		shadowOf(a.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
		// Delivers the pick result directly, with request code 2 and the picture URI.
		a.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(picture));
		a.findViewById(R.id.cropper_tv_upload).performClick();
		// Waits until the upload reply finishes the screen.
		TestSupport.waitFor(a::isFinishing);
		assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("success", false));
		// The stored user's head URL now contains /file/up.
		assertTrue(PreferencesUtils.getUserInfo(a).getHeadurl().contains("/file/up"));
	}

	@Test
	public void aPickIsShownAcrossRecreation() throws Exception {
		TestSupport.signIn("1");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", png);
		Uri picture = Uri.parse("content://media/external/images/media/1");
		ActivityController<CropperActivity> c = Robolectric.buildActivity(CropperActivity.class).setup();
		// A supplier gives a fresh stream on each open, so the URI can be read more than once.
		shadowOf(c.get().getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(png.toByteArray()));
		ShadowDialog.getLatestDialog().findViewById(R.id.takephoto_iv_photo).performClick();
		c.recreate(); // turned while the gallery is open
		// The result goes to the new instance, as it would after a turn.
		c.get().onActivityResult(2, Activity.RESULT_OK, new Intent().setData(picture));
		assertNotNull(((ImageView) c.get().findViewById(R.id.cropper_civ_pic)).getDrawable());
		c.recreate(); // turned after the pick
		assertNotNull(((ImageView) c.get().findViewById(R.id.cropper_civ_pic)).getDrawable());
	}

	@Test
	public void closesWhenSignedOut() {
		CropperActivity a = Robolectric.buildActivity(CropperActivity.class).setup().get();
		// With no signed-in user the screen finishes at once and shows 用户数据异常.
		assertTrue(a.isFinishing());
		assertEquals("用户数据异常", ShadowToast.getTextOfLatestToast());
	}
}
