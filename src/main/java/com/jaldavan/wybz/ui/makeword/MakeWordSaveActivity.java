/*
 * Reads the draft once in onCreate into lyricsdisplayBean, and save() takes every request field
 * from that bean. The right-hand button saves only when the user is logged in. An errorcode of "0"
 * blanks the draft, posts SaveLyricsSuccessEvent(3) on the EventBus and closes the page. Any other
 * code shows the server's message. An answer that cannot be parsed, or a failed request, shows the
 * no-server message.
 */
package com.jaldavan.wybz.ui.makeword;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.annotation.ContentView;
import com.jaldavan.wybz.annotation.OnClick;
import com.jaldavan.wybz.annotation.ViewInject;
import com.jaldavan.wybz.bean.LyricsdisplayBean;
import com.jaldavan.wybz.bean.MsgBean;
import com.jaldavan.wybz.common.Event;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.ui.BaseActivity;
import com.jaldavan.wybz.utils.ParseUtils;
import com.jaldavan.wybz.utils.PreferencesUtils;
import com.jaldavan.wybz.utils.SystemUtils;

import org.apache.http.Header;

import de.greenrobot.event.EventBus;

/**
 * 保存歌词：显示草稿 "local_lyrics"+sampleid，保存到服务器后清空草稿并通知作词页面关闭
 */
@ContentView(R.layout.activity_makeword_save)
public class MakeWordSaveActivity extends BaseActivity {
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.tv_lyrics)
    TextView tv_lyrics;

    int sampleid;
    LyricsdisplayBean lyricsdisplayBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle("保存歌词");
        setActivityTvright("保存");
        // If the extra is missing the value is 0, which makes the draft key "local_lyrics0".
        sampleid = getIntent().getIntExtra("sampleid", 0);
        // A saved draft is expected under this key, because the lines below read the bean's fields
        // directly.
        lyricsdisplayBean = new Gson().fromJson(PreferencesUtils.getString("local_lyrics" + sampleid, context), LyricsdisplayBean.class);
        tv_title.setText(lyricsdisplayBean.getName());
        // ParseUtils.sheetText gets the sampleid so it can lay out the lyrics string according to
        // that template.
        tv_lyrics.setText(ParseUtils.sheetText(lyricsdisplayBean.getLyrics(), sampleid));
    }

    @OnClick({R.id.rl_right})
    public void onClick(View v) {
        if (SystemUtils.isLogin(this)) {
            save();
        }
    }

    void save() {
        RequestParams rp = new RequestParams();
        // id is added only when the draft carries a non-empty itemid, so a draft that never had
        // one is sent without an id.
        if (!TextUtils.isEmpty(lyricsdisplayBean.getItemid())) {
            rp.add("id", lyricsdisplayBean.getItemid());
        }
        rp.add("userid", PreferencesUtils.getUserInfo(this).getUserid());
        rp.add("title", lyricsdisplayBean.getName());
        rp.add("context", lyricsdisplayBean.getLyrics());
        // sampleid is sent as text, built by string concatenation.
        rp.add("sampleid", "" + sampleid);
        MyHttpClient.post(MyHttpClient.getSaveLyricsUrl(), rp, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                MsgBean msgBean = ParseUtils.parseMsgBean(responseString);
                if (msgBean == null) {
                    showNoServerMsg();
                } else if (msgBean.getErrorcode().equals("0")) {
                    // The draft is overwritten with an empty string rather than removed, so its
                    // key stays in preferences.
                    PreferencesUtils.putString("local_lyrics" + sampleid, "", context);
                    showMsg("保存成功");
                    // Posting the event before finish() lets the lyric-making page hear of the
                    // save while this page is still closing.
                    EventBus.getDefault().post(new Event.SaveLyricsSuccessEvent(3));
                    finish();
                } else {
                    showMsg(msgBean.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showNoServerMsg();
            }
        });
    }
}
