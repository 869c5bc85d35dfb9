/*
 * Adds nothing to KeywordAdapter; it only passes the context and row layout id through.
 */
package com.jaldavan.wybz.adapter;

import android.content.Context;

/**
 * 歌词行适配器
 */
public class StringAdapter extends KeywordAdapter {

	public StringAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}
}
