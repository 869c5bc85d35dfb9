/*
 * Public references to a row's image, title and progress bar views.
 */
package com.jaldavan.wybz.bean;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class PlayHolder {

	public ImageView picIv;
	public TextView titleTv;
	public ProgressBar progressPb;
}
