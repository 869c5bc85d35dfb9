/*
 * Public references to three row TextViews: name, creation day and author.
 */
package com.jaldavan.wybz.bean;

import android.widget.TextView;

public class LyricHolder {

	public TextView nameTv;
	public TextView createdayTv;
	public TextView authorTv;
}
