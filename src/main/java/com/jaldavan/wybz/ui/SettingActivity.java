/*
 * Shows the settings menu with the stored user's name and avatar, and sends each row to its own
 * screen or action. initData fills the header from the profile saved in preferences. The avatar
 * and nickname rows start their editors for request code 4, but only when SystemUtils.isLogin
 * passes, and onActivityResult reloads the header when one of them reports success. Logging out
 * clears the saved profile, resets the global login flag, signs off analytics and posts a
 * LoginOutEvent through EventBus before closing.
 */
package com.jaldavan.wybz.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.bean.UserBean;
import com.jaldavan.wybz.common.Event;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.utils.PreferencesUtils;
import com.jaldavan.wybz.utils.SystemUtils;

import de.greenrobot.event.EventBus;

public class SettingActivity extends BaseActivity implements
        View.OnClickListener {

    private Context context = this;
    private LinearLayout seting_about, seting_exit, seting_fankui, seting_us,
            seting_pingfen, seting_help;

    private UserBean userBean;
    private Intent intent;
    /**
     * Taken from the launching intent and passed on to the feedback screen; it is null if the
     * caller sent no "userId" extra.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_seting);
        PushAgent mPushAgent = PushAgent.getInstance(context);
        mPushAgent.onAppStart();
        userId = getIntent().getStringExtra("userId");
        initView();

    }

    /**
     * 初始化控件
     */
    private void initView() {
        setActivityTitle("设置");
        seting_about = (LinearLayout) this.findViewById(R.id.seting_about);
        seting_fankui = (LinearLayout) this.findViewById(R.id.seting_fankui);
        seting_us = (LinearLayout) this.findViewById(R.id.seting_us);
        seting_exit = (LinearLayout) this.findViewById(R.id.seting_exit);
        seting_pingfen = (LinearLayout) this.findViewById(R.id.seting_pingfen);
        seting_help = (LinearLayout) this.findViewById(R.id.seting_help);
        seting_help.setOnClickListener(this);
        seting_about.setOnClickListener(this);
        seting_fankui.setOnClickListener(this);
        seting_us.setOnClickListener(this);
        seting_exit.setOnClickListener(this);
        seting_pingfen.setOnClickListener(this);
        findViewById(R.id.setting_civ_photo).setOnClickListener(this);
        findViewById(R.id.seting_name).setOnClickListener(this);
        initData();

    }

    private void initData() {
        // If no profile is saved, the header keeps what the layout shows. A saved profile supplies
        // the name text and the avatar URL, which is passed along with the ic_default_head_80
        // drawable.
        userBean = PreferencesUtils.getUserInfo(this);
        if (userBean != null) {
            ((TextView) findViewById(R.id.seting_name1)).setText(userBean.getName());
            loadHeadImage(userBean.getHeadurl(), (ImageView) findViewById(R.id.seting_top), R.drawable.ic_default_head_80);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_civ_photo: // 头像
                // Both editors use request code 4, so onActivityResult cannot tell them apart and
                // reloads the whole header either way.
                if (SystemUtils.isLogin(this)) {
                    startActivityForResult(new Intent(this, CropperActivity.class), 4);
                }
                break;
            case R.id.seting_name: // 修改昵称
                if (SystemUtils.isLogin(this)) {
                    TextView name = (TextView) findViewById(R.id.seting_name1);
                    // The current text of the name view is sent as "name", so the editor opens
                    // prefilled with it.
                    startActivityForResult(new Intent(this, SetingUpdateName.class).putExtra("name", name.getText().toString()), 4);
                }
                break;
            case R.id.seting_fankui:
                intent = new Intent(this, SetingFeedActivity.class);
                intent.putExtra("userId", userId);
                startActivity(intent);
                break;
            case R.id.seting_pingfen:

                // The market: scheme asks any installed app store to open the page for this
                // package.
                Uri uri = Uri.parse("market://details?id=com.jaldavan.wybz");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(it);
                } catch (ActivityNotFoundException e) {
                    // No app store on the device handles the market: scheme.
                    showMsg("未找到应用市场");
                }
                break;
            case R.id.seting_about:
                // BrowserActivity receives type 0 and the agreement page under
                // MyHttpClient.BASE_URL as extras.
                intent = new Intent(this, BrowserActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("url", MyHttpClient.BASE_URL + "/html/xieyi.html");
                startActivity(intent);
                break;
            case R.id.seting_us:
                startActivity(SetingUs.class);
                break;
            case R.id.seting_help:
                startActivity(CourseActivity.class);
                break;
            case R.id.seting_exit:
                // The saved profile is cleared and MyApplication.isLogin is set false before the
                // event is posted, so anything reacting to it already finds no saved user.
                PreferencesUtils.saveUserInfo(this, null);
                MyApplication.isLogin = false;
                MobclickAgent.onProfileSignOff();
                EventBus.getDefault().post(new Event.LoginOutEvent());
                finish();
                break;
        }
    }

    /** The avatar and name screens answer "success" once the server holds the change. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The back button in the name editor finishes without a result, so data is null and the
        // header is left alone.
        if (requestCode == 4 && data != null && data.getBooleanExtra("success", false)) {
            initData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the call in onPause so Umeng analytics records the time spent on this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
