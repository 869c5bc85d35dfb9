/*
 * Shows the signed-in user's settings screen, where one click handler sends each row to a
 * sub-screen, to sign-out or to finish. The avatar and name editors are both opened for a result
 * with the same request code. When either returns a "success" extra set to true, refreshUserInfo
 * rereads the stored user, updates the name and avatar, and sets RESULT_OK with that same extra,
 * so the screen that opened settings can refresh as well. Umeng analytics is told of each resume
 * and pause, and the push agent is told of the app start on each create.
 */
package com.jaldavan.wybz.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.bean.ConfigBean;
import com.jaldavan.wybz.bean.UserBean;
import com.jaldavan.wybz.common.ApiClient;
import com.jaldavan.wybz.common.MyImageLoader;
import com.jaldavan.wybz.utils.ActivityUtils;
import com.jaldavan.wybz.utils.PreferencesUtils;
import com.jaldavan.wybz.utils.UserUtils;
import com.jaldavan.wybz.view.CircleImageView;

public class SetingActivity extends Activity implements View.OnClickListener {

    private ImageView backView;
    private LinearLayout photoLayout;
    private LinearLayout helpLayout;
    private LinearLayout aboutLayout;
    private LinearLayout feedbackLayout;
    private LinearLayout usLayout;
    private LinearLayout exitLayout;
    // 修改昵称
    private LinearLayout nameLayout;
    /**
     * Set only by refreshUserInfo; the name click passes its current text to the editor as the
     * "name" extra.
     */
    TextView nameText;
    /**
     * Cached copy of the stored user from UserUtils, reread by refreshUserInfo, so the feedback
     * row sends the latest id.
     */
    UserBean userBean;
    private String userId;
    CircleImageView avatarView;
    private Intent feedIntent;
    ConfigBean configBean;

    Handler handler = new SetingHandler(this);

    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seting);

        PushAgent.getInstance(context).onAppStart();

        // initViews ends by loading user data into avatarView, so the views must be looked up
        // first.
        initViews();
    }

    private void initViews() {
        backView = (ImageView) findViewById(R.id.seting_back);
        photoLayout = (LinearLayout) findViewById(R.id.setting_civ_photo);
        avatarView = (CircleImageView) findViewById(R.id.seting_top);
        helpLayout = (LinearLayout) findViewById(R.id.seting_help);
        aboutLayout = (LinearLayout) findViewById(R.id.seting_about);
        feedbackLayout = (LinearLayout) findViewById(R.id.seting_fankui);
        usLayout = (LinearLayout) findViewById(R.id.seting_us);
        exitLayout = (LinearLayout) findViewById(R.id.seting_exit);
        nameLayout = (LinearLayout) findViewById(R.id.seting_name);
        nameText = (TextView) findViewById(R.id.seting_name1);

        backView.setOnClickListener(this);
        photoLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        usLayout.setOnClickListener(this);
        exitLayout.setOnClickListener(this);

        loadUserInfo();
    }

    private void loadUserInfo() {
        userBean = UserUtils.getUser(this);
        // The avatar comes from the locally stored user at once, and the server request for the
        // user's data is handled by SetingUserCallback; the name text is not filled here.
        MyImageLoader.getInstance(this).loadImage(avatarView, userBean.getHeadurl());
        ApiClient.get(ApiClient.userMusicUrl(userBean.getUserid()), null, new SetingUserCallback(this));
    }

    private void refreshUserInfo() {
        userBean = UserUtils.getUser(this);
        nameText.setText(userBean.getName());
        MyImageLoader.getInstance(this).loadImage(avatarView, userBean.getHeadurl());
        Intent i = new Intent();
        i.putExtra("success", true);
        // setResult only records the result; the caller receives it when this screen finishes, so
        // one successful edit is enough for the caller to see success.
        this.setResult(Activity.RESULT_OK, i);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.seting_back: // 返回
                finish();
                break;
            case R.id.setting_civ_photo: // 头像
                // The avatar and name editors share one request code, so onActivityResult cannot
                // tell them apart and refreshes in either case.
                this.startActivityForResult(new Intent(this, CropperActivity.class), requestCode);
                break;
            case R.id.seting_name: // 修改昵称
                Intent nameIntent = new Intent(this, SetingUpdateName.class);
                nameIntent.putExtra("name", nameText.getText().toString());

                this.startActivityForResult(nameIntent, requestCode);
                break;
            case R.id.seting_help: // 帮助
                ActivityUtils.startActivity(this, CourseActivity.class);
                break;
            case R.id.seting_about: // 关于我们
                ActivityUtils.startActivity(this, SetingAboutActivity.class);
                break;
            case R.id.seting_fankui: // 意见反馈
                feedIntent = new Intent(this, SetingFeedActivity.class);
                // 获取ID

                userId = userBean.getUserid();
                feedIntent.putExtra("userId", userId);
                this.startActivity(feedIntent);
                break;
            case R.id.seting_us: // 联系我们
                ActivityUtils.startActivity(this, SetingUs.class);
                break;
            case R.id.seting_exit: // 退出登录
                // Clears the saved user by saving null, opens login and signs off the analytics
                // profile, then finishes so Back from login does not return to this screen.
                PreferencesUtils.saveUserInfo(this, null);
                this.startActivity(new Intent(this, LoginActivity.class));

                MobclickAgent.onProfileSignOff();

                this.finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored, and so is a null intent or a missing or
        // false "success" extra, for example a cancelled editor, which leaves the screen
        // unchanged.
        if (requestCode == this.requestCode) {
            if (data != null) {
                boolean success = data.getBooleanExtra("success", false);
                if (success) {
                    refreshUserInfo();
                }
            }
        }
    }

    /**
     * Field initializers run at construction, so this is already 4 before any click or result,
     * though it is declared after the methods that use it.
     */
    int requestCode = 4;

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
