package com.jaldavan.wybz.ui;

/**
 * The published work's detail, for ShareUpdateHandler.
 */
final class ShareWorkCallback extends HandlerCallback {

	ShareWorkCallback(ShareActivity1 activity) {
		super(activity.updateHandler, 1);
	}
}
