/*
 * Shows another user's profile page: name, intro, avatar, follow and fan counts, and three tabbed
 * lists of their works, lyrics and favorites. The author id comes from the launch extras.
 * UserPresenter fetches the profile and counts, then calls back into the IUserView methods here,
 * which parse the JSON and fill the views. Tab taps swap which of three stacked panels in
 * contentLayout is visible, and the which field records the tab for the top select bar. Follow
 * state is read from the server at start when signed in, toggled through a direct HTTP call, saved
 * to preferences, and checked on exit; EventBus carries play and follow-count events between
 * registration in onCreate and unregistration in onDestroy.
 */
package com.jaldavan.wybz.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.bean.MineBean;
import com.jaldavan.wybz.bean.MusicBean;
import com.jaldavan.wybz.common.Event;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.common.ZnImageLoader;
import com.jaldavan.wybz.presenter.UserPresenter;
import com.jaldavan.wybz.ui.AppActivity;
import com.jaldavan.wybz.ui.MyApplication;
import com.jaldavan.wybz.ui.iView.IUserView;
import com.jaldavan.wybz.ui.play.PlayAudioActivity;
import com.jaldavan.wybz.view.CircleImageView;
import com.jaldavan.wybz.view.TopFloatScrollView;
import com.jaldavan.wybz.ui.widget.UserCZView;
import com.jaldavan.wybz.ui.widget.UserGCView;
import com.jaldavan.wybz.ui.widget.UserSCView;
import com.jaldavan.wybz.annotation.ContentView;
import com.jaldavan.wybz.annotation.OnClick;
import com.jaldavan.wybz.annotation.ViewInject;
import com.jaldavan.wybz.utils.DensityUtil;
import com.jaldavan.wybz.utils.ParseUtils;
import com.jaldavan.wybz.utils.PreferencesUtils;
import com.jaldavan.wybz.utils.SystemUtils;
import com.jaldavan.wybz.utils.ToastUtils;

import java.util.List;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_user)
public class UserInfoActivity extends AppActivity implements IUserView {

    @ViewInject(R.id.ll_mine_select)
    protected LinearLayout ll_mine_select;
    @ViewInject(R.id.ll_mysong)
    LinearLayout ll_mysong;
    @ViewInject(R.id.ll_mylyrics)
    LinearLayout ll_mylyrics;
    @ViewInject(R.id.ll_myfav)
    LinearLayout ll_myfav;
    @ViewInject(R.id.ll_play_all)
    LinearLayout ll_play_all;
    @ViewInject(R.id.iv_select_all)
    protected ImageView iv_select_all;
    @ViewInject(R.id.myScrollView)
    TopFloatScrollView myScrollView;

    @ViewInject(R.id.rl_topbar)
    private RelativeLayout rl_topbar;
    @ViewInject(R.id.user_tv_cz)
    private TextView czTv;

    @ViewInject(R.id.user_tv_name)
    private TextView nameTv;
    @ViewInject(R.id.iv_left_top)
    private ImageView iv_left_top;

    @ViewInject(R.id.user_tv_info)
    private TextView infoTv;
    @ViewInject(R.id.user_tv_sc)
    private TextView scTv;
    @ViewInject(R.id.user_tv_gc)
    private TextView gcTv;
    @ViewInject(R.id.user_layout_content)
    private FrameLayout contentLayout;
    @ViewInject(R.id.iv_head)
    private CircleImageView iv_head;
    @ViewInject(R.id.tv_follow_state)
    TextView tv_follow_state;
    @ViewInject(R.id.user_fansnum)
    private TextView user_fansnum;
    @ViewInject(R.id.user_follownum)
    private TextView user_follownum;
    protected UserCZView czView;
    protected UserSCView scView;
    protected UserGCView gcView;
    protected UserPresenter mUserPresenter;
    /**
     * Parsed profile. It stays null until loadUserInfoSuccess gets a parsable result, and the play
     * handler and initTopSelect read its lists.
     */
    protected MineBean currMb;
    private View currView;
    private Intent intent;
    protected String authorid;
    /**
     * Bottom margin in pixels for non-empty panels, 48dp converted; for example, 144 px at density
     * 3.
     */
    int bottom;
    protected String author;
    protected String headurl;
    /**
     * True while the signed-in user follows this profile. getFollowState sets it from status 1,
     * each successful follow request flips it, and it starts false.
     */
    boolean iscancel;
    /**
     * Follow count from the last count load, used as the base when ChangeFocusNumEvent adds or
     * subtracts one.
     */
    private int focusnum;
    private int fansnum;
    /**
     * Tab index read by initTopSelect: 0 works, 1 lyrics, 2 favorites.
     */
    protected int which;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy; the onEventMainThread handlers receive
        // events on the main thread.
        EventBus.getDefault().register(this);
        mUserPresenter = new UserPresenter(this, this);
        mUserPresenter.init();
        // Runs after the presenter exists because it calls getUserInfo on it.
        initData();
    }

    @Override
    public void initView() {
        ll_mine_select.setVisibility(View.GONE);
        iv_select_all.setVisibility(View.GONE);
        myScrollView.initView(rl_topbar, iv_left_top);
        czView = new UserCZView(context);
        bottom = DensityUtil.dip2px(context, 48);
        scView = new UserSCView(context);
        gcView = new UserGCView(context);
        // Keeps the panel area at least one screen tall, minus the status bar and 96dp. For
        // example, 1920 px minus a 72 px bar minus 288 px at density 3 gives 1560 px.
        contentLayout.setMinimumHeight(DensityUtil.getScreenH(context) - DensityUtil.getStatusBarHeight(context) - DensityUtil.dip2px(context, 96));
        contentLayout.addView(czView);
        contentLayout.addView(scView);
        contentLayout.addView(gcView);
        // currView is still null here, so showCZView always selects and shows the works tab.
        showCZView();
    }

    private void initData() {
        Bundle bundle = this.getIntent().getExtras();
        // Without extras, no profile or follow state is requested.
        if (bundle != null) {
            authorid = bundle.getString("authorid");
            mUserPresenter.getUserInfo(context,authorid);
            // isLogin belongs to the base activity. Signed-out users skip the follow-state
            // request, and the label keeps its layout text.
            if (this.isLogin) {
                getFollowState();
            }
        }
    }
    /**
     * 更新关注数
     *
     */
    public void onEventMainThread(Event.ChangeFocusNumEvent event) {
        // Type 0 shows one fewer follow and any other type one more. The result comes from
        // focusnum, which this handler leaves unchanged, so with focusnum 5, two type-1 events
        // both show 6.
        if (event.getType()==0) {
            user_follownum.setText("" + (focusnum - 1));
        } else {
            user_follownum.setText("" + (focusnum + 1));
        }
    }
    public void onEventMainThread(Event.PlayMusicEvent event){
        int pos = event.getPos();
        String from = event.getFrom();
        // The global id list is replaced by the chosen list's item ids, kept in list order.
        MyApplication.ids.clear();
        // "mywork" selects the works list. Any other value selects favorites, including the empty
        // string that play-all sends from other tabs.
        List<MusicBean> list = from.equals("mywork") ? currMb.getWorkList() : currMb.getFovList();
        for (MusicBean mb : list) {
            MyApplication.ids.add(mb.getItemid());
        }
        // pos indexes that same list; play-all sends 0, the first item.
        String musicId = from.equals("mywork")?currMb.getWorkList().get(pos).getItemid():currMb.getFovList().get(pos).getItemid();
        Intent intent = new Intent(UserInfoActivity.this,PlayAudioActivity.class);
        intent.putExtra("id",musicId);
        intent.putExtra("position",pos);
        intent.putExtra("from",from);
        UserInfoActivity.this.startActivity(intent);
        UserInfoActivity.this.overridePendingTransition(R.anim.activity_open, 0);
    }
    @OnClick({2131493144, 2131493150, 2131493152, 2131493136, 2131493138, 2131493140, 2131493123, 2131493128,
            2131493131, 2131493411, 2131493412})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_myfollow:
                // Follows (type 0) and fans (type 1) of this profile open the same screen.
                intent = new Intent(context,MyFollowActivity.class);
                intent.putExtra("type",0);
                intent.putExtra("userid",authorid);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in_anim,R.anim.left_out_anim);
                break;
            case R.id.ll_myfans:
                intent = new Intent(context,MyFollowActivity.class);
                intent.putExtra("type",1);
                intent.putExtra("userid",authorid);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in_anim,R.anim.left_out_anim);
                break;
            case R.id.ll_mysong:
                showCZView();
                break;
            case R.id.ll_mylyrics:
                showGCView();
                break;
            case R.id.ll_myfav:
                showSCView();
                break;
            // Either back control closes the page.
            case R.id.rl_left:
                finish();
                break;
            case R.id.rl_left_top:
                finish();
                break;
            case R.id.ll_bottom:
                // Signed out, a follow tap leads to sign-in.
                if (SystemUtils.isLogin(context)) {
                    followThis();
                }
                break;
            case R.id.ll_play_all:
                // Only the works and favorites panels map to a source. Play-all is hidden on the
                // lyrics panel, where from would stay empty.
                String from="";
                if (currView == czView) {
                    from="mywork";
                } else if (currView == scView) {
                    from="myfav";
                }
                // This activity's own PlayMusicEvent handler picks this up and starts playback at
                // position 0.
                EventBus.getDefault().post(new Event.PlayMusicEvent(0, from));
                break;
            default:
                break;
        }
    }

    private void followThis() {

        // The iscancel query value is the opposite of the current state: true asks to unfollow a
        // followed user, and false asks to follow.
        String url = "/setfocus.php?userid=" + authorid + "&focususerid="
                + PreferencesUtils.getUserId(context) + "&iscancel=" + !iscancel;
        MyHttpClient.get(url, null, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    int errorcode = object.getInt("errorcode");
                    // Only errorcode 0 changes anything; any other code leaves state and labels as
                    // they were.
                    if (errorcode == 0) {
                        int count = 0;
                        try {
                            // The new fan count comes from the shown text. If that text does not
                            // parse, count stays 0.
                            count = Integer.valueOf(user_fansnum.getText().toString());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        iscancel = !iscancel;
                        // Following adds one. Unfollowing subtracts one only above zero, so the
                        // label never goes negative: "3" becomes "4" on follow, and "0" stays "0"
                        // on unfollow.
                        if (iscancel) {
                            if (count >= 0) {
                                user_fansnum.setText(""+(count + 1));
                            }
                        } else {
                            if (count > 0) {
                                user_fansnum.setText(""+(count - 1));
                            }
                        }
                        tv_follow_state.setText(iscancel ? "已关注"
                                : "+ 关注");
                        // Saved per author under "iscancel" followed by the author id.
                        PreferencesUtils.putBoolean("iscancel" + authorid, iscancel, context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {

                // A network failure changes no state; only this toast appears.
                ToastUtils.toast(context, "关注失败！");
            }
        });
    }

    private void getFollowState() {

        RequestParams params = new RequestParams();
        // userId is not declared in this class, so it comes from AppActivity.
        params.put("userid", userId);
        params.put("otherusrid", authorid);
        MyHttpClient.get(MyHttpClient.getguanzhustatus(), params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                // checkCode gates parsing. Status 1 means followed, and any other status means not
                // followed.
                boolean check = ParseUtils.checkCode(responseString);
                try {
                    if (check) {
                        int status = new JSONObject(responseString).getInt("status");
                        iscancel = status == 1 ? true : false;
                        tv_follow_state.setText(iscancel ? "已关注"
                                : "+ 关注");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

        });
    }

    private void initTopSelect() {
        // Does nothing until a profile with a works list has loaded.
        if (currMb != null && currMb.getWorkList() != null) {

            // The select bar is always hidden on the lyrics tab, hidden on works or favorites when
            // that list is empty, and shown otherwise.
            if (which == 0 && currMb.getWorkList().size() == 0) {
                ll_mine_select.setVisibility(View.GONE);
            }else if(which == 1){
                ll_mine_select.setVisibility(View.GONE);
            }else
            if (which == 2 && currMb.getFovList().size() == 0) {
                ll_mine_select.setVisibility(View.GONE);
            }else{
                ll_mine_select.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showCZView() {
        // which is set even when the tab is already current, and before setCurrView runs, so
        // initTopSelect sees the new tab.
        which = 0;
        if (currView != czView) {
            setCurrTab(ll_mysong);
            setCurrView(czView);
        }
    }

    private void showSCView() {
        which = 2;
        if (currView != scView) {
            setCurrTab(ll_myfav);
            setCurrView(scView);
        }
    }

    private void showGCView() {
        which = 1;

        if (currView != gcView) {
            setCurrTab(ll_mylyrics);
            setCurrView(gcView);
        }
    }

    public void setCurrView(View selectView) {
        // Reads which, already set by the calling show method, rather than the panel being shown.
        initTopSelect();
        currView = selectView;
        czView.setVisibility(View.GONE);
        scView.setVisibility(View.GONE);
        gcView.setVisibility(View.GONE);

        // INVISIBLE rather than GONE keeps the button's space on the lyrics panel.
        if (selectView==gcView) {
            ll_play_all.setVisibility(View.INVISIBLE);
        }else{
            ll_play_all.setVisibility(View.VISIBLE);
        }
        selectView.setVisibility(View.VISIBLE);
    }



    public void setCurrTab(View selectView) {
        // Clears all three tabs first so exactly one ends up selected.
        ll_mylyrics.setSelected(false);
        ll_myfav.setSelected(false);
        ll_mysong.setSelected(false);
        selectView.setSelected(true);
    }




    private void updateFocusFansCount() {
        // The result arrives in loadFocusFansCountSuccess or loadFocusFansCountFail.
        mUserPresenter.getFocusFansCount(context, authorid);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also on return from the follow lists, so the counts show the server's.
        updateFocusFansCount();
    }

    @Override
    public void setUserInfo() {
        // An empty name or intro leaves the layout's text in place. The avatar load is given the
        // default head drawable.
        if (!TextUtils.isEmpty(currMb.getName())) {
            nameTv.setText(currMb.getName());
        }
        if (!TextUtils.isEmpty(currMb.getInfo())) {
            infoTv.setText(currMb.getInfo());
        }
        String headUrl = currMb.getHeadurl();
        ZnImageLoader.getInstance().displayHeadImage(headUrl,iv_head,R.drawable.ic_default_head_160);
    }

    @Override
    public void loadUserInfoFail(String msg) {
        // Shows the base activity's network-error state.
        showNetError();
    }

    @Override
    public void loadFocusFansCountFail(String msg) {

    }

    @Override
    public void loadUserInfoSuccess(String result) {
        // A null parse result leaves every view as it was.
        currMb = ParseUtils.parseMineBean(result);
        if (currMb != null) {
            setUserInfo();
            // The select bar is shown whenever works exist, whatever tab is current.
            if (currMb.getWorkList().size() > 0) {
                ll_mine_select.setVisibility(View.VISIBLE);
            }
            czView.setData(currMb.getWorkList());
            scView.setData(currMb.getFovList());
            gcView.setData(currMb.getLyricList());
            // Only panels with items get the bottom margin of bottom pixels.
            if (currMb.getWorkList().size()>0)
                czView.setMargins(czView,0,0,0,bottom);
            if (currMb.getLyricList().size()>0)
                gcView.setMargins(czView,0,0,0,bottom);
            if (currMb.getFovList().size()>0)
                scView.setMargins(czView,0,0,0,bottom);
            // Tab counters show list sizes over their names. For example, an empty list shows "0\n创作".
            czTv.setText(currMb.getWorkList().size()+"\n创作");
            scTv.setText(currMb.getFovList().size()+"\n收藏");
            gcTv.setText(currMb.getLyricList().size()+"\n歌词");
        }
    }

    @Override
    public void loadFocusFansCountSuccess(String result) {
        if (ParseUtils.checkCode(result)) {
            try {
                // Both fields update here, so ChangeFocusNumEvent works from the latest server
                // count. A missing key throws JSONException before either label is set.
                focusnum = new JSONObject(result).getInt("focusnum");
                fansnum = new JSONObject(result).getInt("fansnum");
                user_follownum.setText(""+focusnum);
                user_fansnum.setText(""+fansnum);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void delFail(String msg) {
        // Delete failures use the same network-error state as profile load failures.
        showNetError();
    }

    @Override
    public void delSuccess(String result) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering first stops the event handlers from running on a destroyed activity.
        EventBus.getDefault().unregister(this);
        // Not followed at exit: MyFollowActivity drops the row that opened this profile.
        if (!iscancel) {
            EventBus.getDefault().post(new Event.DelFocusEvent());
        }
    }
}
