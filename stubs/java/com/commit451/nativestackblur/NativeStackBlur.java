// Stand-in for the NativeStackBlur library: a Java blur (two box passes each way) in place of the native stack blur.
package com.commit451.nativestackblur;

import android.graphics.Bitmap;

public class NativeStackBlur {

	public static Bitmap process(Bitmap original, int radius) {
		int w = original.getWidth(), h = original.getHeight();
		int[] pix = new int[w * h], tmp = new int[w * h];
		original.getPixels(pix, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < 2; pass++) {
			blur(pix, tmp, w, h, 1, w, radius);
			blur(tmp, pix, h, w, w, 1, radius);
		}
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(pix, 0, w, 0, 0, w, h);
		return out;
	}

	// Averages each line of len pixels (step apart; lines lineStep apart) over a window of 2r+1, edges clamped.
	private static void blur(int[] in, int[] out, int len, int lines, int step, int lineStep, int r) {
		int n = 2 * r + 1;
		for (int l = 0; l < lines; l++) {
			int base = l * lineStep;
			long a = 0, red = 0, g = 0, b = 0;
			for (int i = -r; i <= r; i++) {
				int c = in[base + clamp(i, len) * step];
				a += c >>> 24; red += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
			}
			for (int i = 0; i < len; i++) {
				out[base + i * step] = (int) (a / n) << 24 | (int) (red / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
				int add = in[base + clamp(i + r + 1, len) * step], sub = in[base + clamp(i - r, len) * step];
				a += (add >>> 24) - (sub >>> 24);
				red += ((add >> 16) & 0xff) - ((sub >> 16) & 0xff);
				g += ((add >> 8) & 0xff) - ((sub >> 8) & 0xff);
				b += (add & 0xff) - (sub & 0xff);
			}
		}
	}

	private static int clamp(int i, int len) {
		return i < 0 ? 0 : i >= len ? len - 1 : i;
	}
}
