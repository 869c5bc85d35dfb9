/*
 * Public references to a row's image view and title text view.
 */
package com.jaldavan.wybz.bean;

import android.widget.ImageView;
import android.widget.TextView;

public class MyHolder {

	public ImageView picIv;
	public TextView titleTv;
}
