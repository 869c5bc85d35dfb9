package com.jaldavan.wybz.ui;

/**
 * The avatar upload: its progress in the progress dialog, the server's answer for CropHandler.
 */
final class UploadCallback extends HandlerCallback {

	private final CropperActivity activity;

	UploadCallback(CropperActivity activity) {
		super(activity.cropHandler, 1);
		this.activity = activity;
	}

	@Override
	public void onProgress(long bytesWritten, long totalSize) {
		if (totalSize > 0) {
			activity.progressDialog.setProgress((int) (bytesWritten * 100 / totalSize));
		}
	}
}
