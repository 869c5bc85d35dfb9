package com.jaldavan.wybz.ui;

/**
 * The publish upload: its progress under the cover, the server's answer for ShareMainHandler.
 */
final class ShareUploadCallback extends HandlerCallback {

	private final ShareActivity1 activity;

	ShareUploadCallback(ShareActivity1 activity) {
		super(activity.mainHandler, 1);
		this.activity = activity;
	}

	@Override
	public void onProgress(long bytesWritten, long totalSize) {
		if (totalSize > 0) {
			int count = (int) (bytesWritten * 100 / totalSize);
			activity.progressBar.setProgress(count);
			activity.progressText.setText(count + "%");
		}
	}
}
