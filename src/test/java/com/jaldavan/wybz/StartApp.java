/*
 * Starts the main activity against the stub server in Robolectric and records its first screen.
 * The server starts before the activity is built, so requests made during setup reach it. The test
 * then polls the view tree until enough texts show, lays out and draws the decor view into a
 * bitmap, and writes it as a PNG.
 */
package com.jaldavan.wybz;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldavan.wybz.ui.MainActivity;

/**
 * Starts the app here (README): stubs/server on a free port, then ui.MainActivity in Robolectric;
 * prints the texts its first screen shows and saves a picture of it as target/app-start.png.
 * Run alone: it is left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
	@Test
	public void start() throws Exception {
		TestSupport.startServer();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		View root = activity.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		// The list is cleared on each poll so it reflects only the current tree; waitFor idles the
		// main looper between checks and fails after 10 s.
		TestSupport.waitFor(() -> {
			texts.clear();
			collect(root, texts);
			return texts.size() > 8;
		});
		// 720×1280 pixels match the configured 360×640 dp screen at xhdpi's factor of 2.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/app-start.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("First screen shows: " + texts);
		System.out.println("Picture: " + png.getAbsolutePath());
		// Checks only that a non-empty picture was written.
		assertTrue(png.length() > 0);
	}

	private static void collect(View view, List<String> texts) {
		// Invisible or gone views and everything under them are skipped, so hidden texts are not
		// counted.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			// Depth-first, in child order, so texts appear roughly top to bottom as laid out.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
		}
	}
}
