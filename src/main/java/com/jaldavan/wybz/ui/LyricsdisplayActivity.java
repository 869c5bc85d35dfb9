/*
 * Shows one lyrics entry: the id and title from the launching intent drive a GET request whose
 * JSON "data.info" object is parsed into a LyricsdisplayBean and spread over the text views, head
 * image and like icon. The loaded bean and the is_zan flag are shared state that the click
 * handlers read later, so opening the author profile does nothing until the load succeeds. The
 * like button needs a stored user id, posts an upvote for the same id, and flips is_zan and its
 * icon only when the server answers errorcode "0".
 */
package com.jaldavan.wybz.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.annotation.ContentView;
import com.jaldavan.wybz.annotation.ViewInject;
import com.jaldavan.wybz.bean.LyricsdisplayBean;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.utils.ParseUtils;
import com.jaldavan.wybz.utils.PreferencesUtils;
import com.jaldavan.wybz.utils.ToastUtils;
import com.jaldavan.wybz.view.CircleImageView;

import org.apache.http.Header;
import org.json.JSONObject;

@ContentView(R.layout.activity_lyricsdisplay)
public class LyricsdisplayActivity extends BaseActivity {

    private Context context;
    private String id;
    private String title;
    /**
     * Like flag from the server; 0 selects ic_main_zambia and any other value selects
     * ic_main_norzambia, both after loading and after each successful upvote.
     */
    private int is_zan;
    private LyricsdisplayBean lyricsdisplayBean;
    /**
     * Shared by loadData and isZam; each request builds a fresh instance and overwrites this
     * reference.
     */
    private RequestParams params;

    @ViewInject(R.id.rl_head)
    private RelativeLayout rl_head;
    @ViewInject(R.id.ly_zam)
    private ImageView ly_zam;
    @ViewInject(R.id.ly_content)
    private TextView ly_content;
    @ViewInject(R.id.ly_createday)
    private TextView ly_createday;
    @ViewInject(R.id.iv_head)
    private CircleImageView iv_head;
    @ViewInject(R.id.ly_user)
    private TextView ly_user;
    @ViewInject(R.id.iv_warning)
    private ImageView iv_warning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Fallback title, used when the intent carries no extras.
        title = getResources().getString(R.string.app_name);
        initView();
        initEvent();
        initData();
    }

    private void initView() {

    }

    private void initEvent() {

        ly_zam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or missing stored user id counts as logged out: a toast asks the user
                // to log in and no request is sent.
                if (TextUtils.isEmpty(PreferencesUtils.getUserId(context))) {
                    ToastUtils.toast(context, "请先登录后再进行操作！");
                    return;
                } else {
                    // Stays disabled until the upvote request answers, so repeated taps cannot
                    // send overlapping requests; both isZam callbacks turn it back on.
                    ly_zam.setClickable(false);
                    isZam();
                }

            }
        });
        rl_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Details not loaded yet
                if (lyricsdisplayBean == null) {
                    return;
                }
                Intent intent = new Intent(LyricsdisplayActivity.this, UserInfoActivity.class);
                intent.putExtra("authorid", lyricsdisplayBean.getAuthorid());
                intent.putExtra("author", lyricsdisplayBean.getAuthor());
                intent.putExtra("headurl", lyricsdisplayBean.getHeadurl());
                startActivity(intent);
            }
        });
        iv_warning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the feedback screen with type 1; unlike the head click, this does not
                // depend on the details having loaded.
                Intent intent = new Intent(context, SetingFeedActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString("title");
            id = bundle.getString("id");
        }
        // The intent title shows at once; a successful loadData later replaces it with the entry's
        // name from the server.
        setActivityTitle(title);
        loadData();
    }

    private void loadData() {

        params = new RequestParams();
        params.put("id", id);
        // The user id comes from preferences and may be empty when logged out; the request is sent
        // either way.
        params.put("userid", PreferencesUtils.getUserId(context));
        MyHttpClient.get(MyHttpClient.getLyricsdisplay(), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.toast(context, "数据加载失败！");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    String code = jsonObject.getString("errorcode");
                    Log.d("------22", code);
                    // Only errorcode "0" fills the screen; any other code leaves the views and
                    // lyricsdisplayBean unchanged without a message, and a malformed body or
                    // missing key falls to the catch below.
                    if (code.equals("0")) {
                        String infoJson = jsonObject.getJSONObject("data").getString("info");
                        lyricsdisplayBean = new Gson().fromJson(infoJson, LyricsdisplayBean.class);
                        is_zan = lyricsdisplayBean.getIs_zan();

                        setActivityTitle(lyricsdisplayBean.getName());

                        if (is_zan == 0) {

                            ly_zam.setImageResource(R.drawable.ic_main_zambia);

                        } else {

                            ly_zam.setImageResource(R.drawable.ic_main_norzambia);

                        }
                        // Lyrics text is passed through ParseUtils.sheetText together with the
                        // sample id before display.
                        ly_content.setText(ParseUtils.sheetText(lyricsdisplayBean.getLyrics(), lyricsdisplayBean.getSampleid()));
                        loadHeadImage(lyricsdisplayBean.getHeadurl(), iv_head, R.drawable.ic_default_head_80);
                        ly_user.setText(lyricsdisplayBean.getAuthor());
                        ly_createday.setText(lyricsdisplayBean.getCreateday());

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * Sends the upvote for the current entry and, on errorcode "0", flips the local flag, plays
     * dianzan_anim and swaps the icon; the click handler must disable ly_zam first, since both
     * callbacks re-enable it.
     */
    private void isZam() {

        params = new RequestParams();
        params.put("id", id);
        params.put("userid", PreferencesUtils.getUserId(context));
        params.put("status", 1);
        MyHttpClient.post(MyHttpClient.getUpvoteUrl(), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Re-enabled so the user can retry after a network failure; no message is shown.
                ly_zam.setClickable(true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                ly_zam.setClickable(true);
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    String status = jsonObject.getString("errorcode");
                    if (status.equals("0")) {
                        // Toggles between the two states without re-reading the server value, e.g.
                        // 0 becomes 1 and 1 becomes 0.
                        is_zan = 1 - is_zan;
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.dianzan_anim);
                        ly_zam.startAnimation(animation);

                        if (is_zan == 0) {
                            ly_zam.setImageResource(R.drawable.ic_main_zambia);
                        } else {
                            ly_zam.setImageResource(R.drawable.ic_main_norzambia);
                        }
                    }
                    Log.d("------upvo", "进来了");
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("------upvo", "失败了");
                }
            }
        });
    }

}
