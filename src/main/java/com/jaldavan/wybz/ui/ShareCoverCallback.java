package com.jaldavan.wybz.ui;

import android.graphics.Bitmap;
import android.view.View;

import com.jaldavan.wybz.utils.FileUtils;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * The published work's cover becomes the share thumbnail, also saved as the picture QQ sends.
 */
final class ShareCoverCallback extends SimpleImageLoadingListener {

	private final ShareActivity1 activity;

	ShareCoverCallback(ShareActivity1 activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage != null) {
			activity.thumbBitmap = Bitmap.createScaledBitmap(loadedImage, 150, 150, true);
			FileUtils.saveBmp(FileUtils.getTempImgSharePath(), activity.thumbBitmap, true);
		}
	}
}
