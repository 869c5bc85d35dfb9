package com.jaldavan.wybz.bean;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row view cache used by CommentAdapter.
 */
public class CommentHolder {

	public TextView nameTv;
	public TextView createdayTv;
	public TextView commentTv;
	public ImageView picIv;
}
