package com.jaldavan.wybz.ui;

import com.jaldavan.wybz.view.UserPhotoDialog;

/**
 * The avatar's source chosen in UserPhotoDialog: a new photo or one from the gallery.
 */
final class PhotoPickListener implements UserPhotoDialog.OnPhotoChooseListener {

	private final CropperActivity activity;

	PhotoPickListener(CropperActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCameraChosen() {
		activity.captureImage();
	}

	@Override
	public void onPhotoChosen() {
		activity.pickImage();
	}
}
