/*
 * Lists lyric search results, each with a title, an author and a lyric body that expands, with the
 * current search keyword shown in red. Tapping a row's top area opens LyricsdisplayActivity for
 * that lyric. One SparseBooleanArray is passed with each row's position to ExpandableTextView, and
 * it lives as long as the adapter.
 */
package com.jaldavan.wybz.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.bean.LyricBean;
import com.jaldavan.wybz.ui.LyricsdisplayActivity;
import com.jaldavan.wybz.ui.SearchActivity;
import com.jaldavan.wybz.utils.KeywordUtil;
import com.jaldavan.wybz.utils.ParseUtils;
import com.jaldavan.wybz.view.ExpandableTextView;

import java.util.List;

/**
 * 歌词适配器
 */
public class LyricsAdapter extends WyBaseAdapter<LyricBean> {
	/**
	 * Keyed by row position and shared by all rows; it is handed to the text view together with
	 * the position.
	 */
	private final SparseBooleanArray mCollapsedStatus;

	public LyricsAdapter(Context context, List<LyricBean> list) {
		super(context, list);
		mCollapsedStatus = new SparseBooleanArray();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.lyrics_list_item, null);
		}
		// Final so the click listener below can hold the row's bean.
		final LyricBean lyricBean = mList.get(position);
		LinearLayout ll_top=BaseViewHolder.get(convertView, R.id.ll_top);
		TextView tv_name = BaseViewHolder.get(convertView, R.id.tv_name);
		ll_top.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, LyricsdisplayActivity.class);
				intent.putExtra("id", lyricBean.getItemid());
				intent.putExtra("title", lyricBean.getTitle());
				context.startActivity(intent);
			}
		});
		View view=BaseViewHolder.get(convertView, R.id.view);
		// Hides the divider above the first row only.
		view.setVisibility(position==0?View.GONE:View.VISIBLE);
		tv_name.setText(lyricBean.getTitle());
		TextView tv_author = BaseViewHolder.get(convertView, R.id.tv_author);
		tv_author.setText(lyricBean.getAuthor());
		ExpandableTextView tv_content= BaseViewHolder.get(convertView, R.id.expand_text_view);
		// Builds the shown text from the lyrics and sampleid, and the loop below strips every
		// trailing newline, e.g. "a\n\n" becomes "a".
		String content=ParseUtils.sheetText(lyricBean.getLyrics(), lyricBean.getSampleid());
		while (content.endsWith("\n")){
			content=content.substring(0,content.length()-1);
		}
		// Marks SearchActivity.keyWord in red inside the trimmed text before it is handed to the
		// text view.
		tv_content.setText(KeywordUtil.matcherSearchTitle(Color.RED, content, SearchActivity.keyWord), mCollapsedStatus, position);
		return convertView;
	}
}
