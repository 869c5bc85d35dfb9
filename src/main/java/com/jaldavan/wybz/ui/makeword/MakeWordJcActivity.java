/*
 * Adds a tap handler to the lyric import list. A tapped lyric is turned into a twelve-line
 * template draft, stored as JSON in preferences, and the page then closes. Lyrics whose sampleid
 * is 1 are already a JSON array of lines; any other lyric is plain text split on newlines.
 */
package com.jaldavan.wybz.ui.makeword;

import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.annotation.ContentView;
import com.jaldavan.wybz.bean.LyricBean;
import com.jaldavan.wybz.bean.LyricsdisplayBean;
import com.jaldavan.wybz.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 模板导入：我的歌词中点选一首，逐句填入模板草稿 "local_lyrics1"（12句）后回到模板
 */
@ContentView(R.layout.activity_listview_default)
public class MakeWordJcActivity extends ImportWordActivity {

    @Override
    void initEvent() {
        super.initEvent();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LyricBean lyricBean = lyricBeans.get(position);
                // For example, the plain text "a\nb" becomes [a, b], which the loop below pads to
                // 12 entries.
                List<String> lines = lyricBean.getSampleid() == 1
                        ? new Gson().<List<String>>fromJson(lyricBean.getLyrics(), new TypeToken<List<String>>() {
                        }.getType())
                        : Arrays.asList(lyricBean.getLyrics().split("\n"));
                List<String> mList = new ArrayList<>();
                // Exactly 12 lines are kept: lines past the twelfth are dropped, and missing ones
                // become empty strings.
                for (int i = 0; i < 12; i++) {
                    mList.add(i < lines.size() ? lines.get(i) : "");
                }
                LyricsdisplayBean bean = new LyricsdisplayBean();
                bean.setName(lyricBean.getTitle());
                bean.setLyrics(new Gson().toJson(mList));
                // The draft is marked sampleid 1 whatever the source's sampleid was, because its
                // lyrics are now a JSON array.
                bean.setSampleid(1);
                PreferencesUtils.putString("local_lyrics1", new Gson().toJson(bean), context);
                finish();
            }
        });
    }
}
