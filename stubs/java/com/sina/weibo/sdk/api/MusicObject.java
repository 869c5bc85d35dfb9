// Stand-in for the Weibo SDK's MusicObject (a music card in a share).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class MusicObject {

	public String identify;
	public String title;
	public String description;
	public byte[] thumbData;
	public String actionUrl;
	public String dataUrl;
	public String dataHdUrl;
	public int duration;
	public String defaultText;

	public void setThumbImage(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		thumbData = out.toByteArray();
	}
}
