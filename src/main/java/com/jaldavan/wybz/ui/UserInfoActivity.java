/*
 * Shows another user's profile from the "authorid", "author" and "headurl" intent extras, loading
 * that author's works, favourites and lyrics from the server into three stacked tab views of which
 * one is visible at a time. Follow state is first read from preferences under "iscancel" plus the
 * author id, then refreshed from the server only when a local user id exists; tapping follow
 * toggles it by request and mirrors the result into the fans counter and preferences. Follow and
 * fan counts are refetched on every onResume. Playback requests from the list views return through
 * IMusicListener and open PlayAudioActivity.
 */
package com.jaldavan.wybz.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.message.PushAgent;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.adapter.MusicAdapter;
import com.jaldavan.wybz.bean.MineBean;
import com.jaldavan.wybz.bean.MusicBean;
import com.jaldavan.wybz.bean.UserMusicBean;
import com.jaldavan.wybz.common.Event;
import com.jaldavan.wybz.common.IMusicListener;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.common.ZnImageLoader;
import com.jaldavan.wybz.ui.play.PlayAudioActivity;
import com.jaldavan.wybz.manager.DBManager;
import com.jaldavan.wybz.utils.ParseUtils;
import com.jaldavan.wybz.utils.PreferencesUtils;
import com.jaldavan.wybz.utils.ToastUtils;
import com.jaldavan.wybz.view.CircleImageView;
import com.jaldavan.wybz.view.UserGCView;
import com.jaldavan.wybz.view.UserSCView;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 */
public class UserInfoActivity extends Activity implements View.OnClickListener, IMusicListener {

    private Context context = this;
    /**
     * Logged-in user's id from preferences; empty means not logged in, which skips the
     * follow-state request and sends follow taps to the login screen.
     */
    private String userid;
    /**
     * Owner of the profile, taken from the intent; used in every request and in the preference key
     * for the follow flag.
     */
    private String authorid;
    private TextView czTv, scTv, gcTv, nameTv, infoTv;
    private TextView tv_follow_state, user_follownum, user_fansnum;
    private FrameLayout contentLayout;
    private ImageView backIv;
    /**
     * Both are the same view class, built with "mywork" and "myfov"; toNetPlay treats a from value
     * of "mywork" as the works list and anything else as favourites.
     */
    private UserSCView czView, scView;
    private UserGCView gcView;
    private CircleImageView photoCiv;
    private DBManager dbManager;
    /**
     * Tab view now visible; null until the first showCZView, so that first call always switches.
     */
    private View currView, hideView;
    private View barView, makeView;
    private ImageView zuoquIv, zuociIv;
    /**
     * Parsed profile, null until the profile request succeeds; toNetPlay reads its lists.
     */
    private MineBean currMb;
    private LinearLayout ll_follow, ll_myfollow, ll_myfans;
    /**
     * True means the author is followed, shown as the followed label; it also feeds the request in
     * follow() and decides the event in onDestroy.
     */
    private boolean iscancel = false;
    private int focusnum, fansnum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        PushAgent.getInstance(context).onAppStart();
        userid = PreferencesUtils.getUserId(context);
        dbManager = new DBManager(this);
        contentLayout = (FrameLayout) findViewById(R.id.user_layout_content);
        ll_follow = (LinearLayout) findViewById(R.id.ll_follow);
        ll_myfollow = (LinearLayout) findViewById(R.id.ll_myfollow);
        ll_myfans = (LinearLayout) findViewById(R.id.ll_myfans);
        nameTv = (TextView) findViewById(R.id.user_tv_name);
        infoTv = (TextView) findViewById(R.id.user_tv_info);
        user_follownum = (TextView) findViewById(R.id.user_follownum);
        user_fansnum = (TextView) findViewById(R.id.user_fansnum);
        tv_follow_state = (TextView) findViewById(R.id.tv_follow_state);
        czTv = (TextView) findViewById(R.id.user_tv_cz);
        scTv = (TextView) findViewById(R.id.user_tv_sc);
        gcTv = (TextView) findViewById(R.id.user_tv_gc);
        gcTv = (TextView) findViewById(R.id.user_tv_gc);
        photoCiv = (CircleImageView) findViewById(R.id.user_civ_photo);
        backIv = (ImageView) findViewById(R.id.user_iv_back);

        // The three views are added to one FrameLayout and overlap; setCurrView keeps only one
        // visible.
        czView = new UserSCView(this, "mywork");
        scView = new UserSCView(this, "myfov");
        gcView = new UserGCView(this, false);

        contentLayout.addView(czView);
        contentLayout.addView(scView);
        contentLayout.addView(gcView);
        // The works tab is the default one.
        showCZView();
        czTv.setOnClickListener(this);
        scTv.setOnClickListener(this);
        gcTv.setOnClickListener(this);
        backIv.setOnClickListener(this);
        ll_follow.setOnClickListener(this);
        ll_myfollow.setOnClickListener(this);
        ll_myfans.setOnClickListener(this);
        scView.setIMusicListener(this);
        czView.setIMusicListener(this);
        // Keeps the lyrics tab label in step when the lyrics view reports a new count, e.g. 3
        // gives "3" then a newline then the caption.
        gcView.setIChangeListener(new UserGCView.IChangeListener() {

            @Override
            public void onChangeNum(int num) {
                gcTv.setText(num + "\n我的歌词");
            }
        });

        // Runs last because its callbacks write into the views found above.
        initData();
    }

    private void initData() {
        String author = getIntent().getStringExtra("author");
        authorid = getIntent().getStringExtra("authorid");
        // The cached state is shown at once, before any server answer arrives.
        iscancel = PreferencesUtils.getBoolean("iscancel" + authorid, context);
        tv_follow_state.setText(iscancel ? "已关注" : "+ 关注");
        String headurl = getIntent().getStringExtra("headurl");
        nameTv.setText(author);
        ZnImageLoader.getInstance().displayHeadImage(headurl, photoCiv, R.drawable.ic_default_head_160);
        // Only a logged-in user has a relation to ask the server about.
        if (!TextUtils.isEmpty(userid)) {
            getFollowState();
        }

        // On success the server name replaces the intent's author name, and the three lists go to
        // their views while their sizes go to the tab labels.
        MyHttpClient.get(MyHttpClient.getMineUrl(authorid), null, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.toast(UserInfoActivity.this, "加载失败");
            }

            @Override
            public void onSuccess(int status, Header[] header, String res) {
                if (!TextUtils.isEmpty(res)) {
                    currMb = ParseUtils.parseMineBean(res);
                    if (currMb != null) {
                        nameTv.setText(currMb.getName());
                        // A null or empty info keeps whatever text the layout already shows.
                        if (currMb.getInfo() != null && !currMb.getInfo().equals("")) {
                            infoTv.setText(currMb.getInfo());
                        }
                        czView.setData(currMb.getWorkList());
                        scView.setData(currMb.getFovList());
                        gcView.setData(currMb.getLyricList());
                        // Each label is the count, a newline and the caption, e.g. 5 works gives
                        // "5" over the works caption.
                        czTv.setText(currMb.getWorkList().size() + "\n我的创作");
                        scTv.setText(currMb.getFovList().size() + "\n我的收藏");
                        gcTv.setText(currMb.getLyricList().size() + "\n我的歌词");
                    }
                }
            }
        });

    }

    //是否关注
    private void getFollowState() {
        // userid is the follower and otherusrid the author being followed.
        RequestParams params = new RequestParams();
        params.put("userid", userid);//关注的
        params.put("otherusrid", authorid);//被关注的
        // Failures are ignored, so the cached state from preferences stays on screen.
        MyHttpClient.get(MyHttpClient.getguanzhustatus(), params,
                new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString) {
                        if (ParseUtils.checkCode(responseString)) {
                            Log.e("getguanzhustatus", responseString);

                            try {
                                // Status 1 means followed and any other value not followed;
                                // preferences are not updated here, only in follow().
                                int status = new JSONObject(responseString).getInt("status");
                                iscancel = status == 1 ? true : false;
                                tv_follow_state.setText(iscancel ? "已关注" : "+ 关注");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_iv_back:
                finish();
                break;
            // Fans and followings open the same activity for the author, told apart by type 1 for
            // fans and 0 for followings.
            case R.id.ll_myfans:
                Intent intent_fans = new Intent(this, MyFollowActivity.class);
                intent_fans.putExtra("type", 1);//1=粉丝
                intent_fans.putExtra("userid", authorid);
                startActivity(intent_fans);
                break;
            case R.id.ll_myfollow:
                Intent intent_follow = new Intent(this, MyFollowActivity.class);
                intent_follow.putExtra("type", 0);//0=关注
                intent_follow.putExtra("userid", authorid);
                startActivity(intent_follow);
                break;
            case R.id.user_tv_cz:
                showCZView();
                break;
            case R.id.user_tv_sc:
                showSCView();
                break;
            case R.id.user_tv_gc:
                showGCView();
                break;
            case R.id.ll_follow:

                // Following needs a login, so an anonymous tap shows a toast and opens the login
                // screen instead.
                if (TextUtils.isEmpty(userid)) {
                    ToastUtils.toast(context, "请先登录！");
                    startActivity(new Intent(context, LoginActivity.class));
                } else
                    follow();
                break;
            default:
                break;
        }
    }

    private void follow() {

        // The URL puts the author in userid and the current user in focususerid, and sends the
        // negation of the current flag, e.g. iscancel false sends iscancel=true.
        String url = "/setfocus.php?userid=" + authorid + "&focususerid=" + PreferencesUtils.getUserId(context) + "&iscancel=" + !iscancel;

        MyHttpClient.get(url, null, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                ToastUtils.toast(context, "关注失败！");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // Only errorcode 0 changes state; any other code, like a malformed body,
                    // leaves everything as it was without a message.
                    int errorcode = new JSONObject(responseString).getInt("errorcode");
                    if (errorcode == 0) {
                        int count = 0;
                        // The fan count is read back from the label; non-numeric text leaves count
                        // at 0.
                        try {
                            count = Integer.valueOf(user_fansnum.getText().toString());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        // The flag is flipped first so the branch below reflects the new state:
                        // following adds one, unfollowing subtracts one only when above zero, so
                        // "0" stays "0".
                        iscancel = !iscancel;
                        if (iscancel) {

                            if (count >= 0)
                                user_fansnum.setText(count + 1 + "");
                        } else {
                            if (count > 0)
                                user_fansnum.setText(count - 1 + "");
                        }
                        tv_follow_state.setText(iscancel ? "已关注" : "+ 关注");
                        // Persisted so the next opening of this author shows the new state before
                        // the server answers.
                        PreferencesUtils.putBoolean("iscancel" + authorid, iscancel, context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posts DelFocusEvent on the default EventBus whenever the author is not followed at close
        // time.
        if (!iscancel) {
            EventBus.getDefault().post(new Event.DelFocusEvent());
        }
    }

    private void showCZView() {
        // Does nothing when the works view is already shown; the other two show methods follow the
        // same pattern.
        if (currView != czView) {
            setCurrTab(czTv);
            setCurrView(czView);
        }
    }

    private void showSCView() {
        if (currView != scView) {
            setCurrTab(scTv);
            setCurrView(scView);
        }
    }

    private void showGCView() {
        if (currView != gcView) {
            setCurrTab(gcTv);
            setCurrView(gcView);
        }
    }

    public void setCurrView(View selectView) {
        // Records the choice, hides all three views, then shows the selected one, so exactly one
        // stays visible.
        currView = selectView;
        czView.setVisibility(View.GONE);
        scView.setVisibility(View.GONE);
        gcView.setVisibility(View.GONE);
        selectView.setVisibility(View.VISIBLE);
    }

    public void setCurrTab(View selectView) {
        // Clears the selected state on all three labels before marking the chosen one, mirroring
        // setCurrView.
        czTv.setSelected(false);
        scTv.setSelected(false);
        gcTv.setSelected(false);
        selectView.setSelected(true);
    }

    @Override
    public void onDel(UserMusicBean data) {

    }

    @Override
    public void toLocalPlay(String id, String from) {
        // Passes the item id and source through unchanged, plus the author id for the player.
        Intent intent = new Intent(this, PlayAudioActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("from", from);
        intent.putExtra("authorid", authorid);
        startActivity(intent);
    }

    @Override
    public void toNetPlay(String id, String from) {
        // The shared queue is cleared and refilled with every item id of the chosen list, in list
        // order.
        MyApplication.ids.clear();

        String itemId = "";
        if (from.equals("mywork")) {
            // MusicAdapter.mPos serves as the tapped index, e.g. mPos 2 in a five-item works list
            // puts five ids in the queue and opens the third item's id at position 2.
            itemId = currMb.getWorkList().get(MusicAdapter.mPos).getItemid();
            for (MusicBean musicBean : currMb.getWorkList()) {
                MyApplication.ids.add(musicBean.getItemid());
            }
        } else {
            itemId = currMb.getFovList().get(MusicAdapter.mPos).getItemid();
            for (MusicBean musicBean : currMb.getFovList()) {
                MyApplication.ids.add(musicBean.getItemid());
            }
        }

        Intent intent = new Intent(this, PlayAudioActivity.class);
        intent.putExtra("id", itemId);
        intent.putExtra("position", MusicAdapter.mPos);
        // The source sent to the player is "myworklist" for both lists.
        intent.putExtra("from", "myworklist");
        startActivity(intent);
    }

    @Override
    public void toPlay() {

    }


    private void showMakeView() {
        if (makeView.getVisibility() == View.VISIBLE) {
            makeView.setVisibility(View.GONE);
        } else {
            makeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume picks up changes made elsewhere, such as in the follow lists.
        updateFocusFansCount();
    }

    private void updateFocusFansCount() {
        MyHttpClient.get(MyHttpClient.getfocusfansnum(authorid), null, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Both counts are parsed from the same body only after checkCode accepts it;
                // failures keep the old numbers.
                if (ParseUtils.checkCode(responseString)) {
                    try {
                        focusnum = new JSONObject(responseString).getInt("focusnum");
                        fansnum = new JSONObject(responseString).getInt("fansnum");
                        user_follownum.setText(focusnum + "");
                        user_fansnum.setText(fansnum + "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

}
