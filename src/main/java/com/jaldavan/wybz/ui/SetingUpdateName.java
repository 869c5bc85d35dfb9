/*
 * Lets a signed-in user edit their nickname and send it to the server. The screen opens with the
 * current name from the "name" extra and the cursor at its end. Tapping the save view reads and
 * trims the text, and sendUpdateName then disables that view and issues a GET. The HTTP callbacks
 * only post messages to mHandler, which re-enables the view. On a success code mHandler writes the
 * name into the stored UserBean, broadcasts "action_update_user", and returns RESULT_OK with
 * success=true before finishing.
 */
package com.jaldavan.wybz.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.bean.UserBean;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.utils.ParseUtils;
import com.jaldavan.wybz.utils.PreferencesUtils;
import com.jaldavan.wybz.utils.ToastUtils;

import org.apache.http.Header;

public class SetingUpdateName extends Activity implements
        View.OnClickListener {

    private Context context = this;
    private TextView back, pass;
    private EditText update;
    private String userid, nameTv;
    /**
     * Loaded from preferences in onCreate; the handler sets the new name on this same object and
     * saves it back.
     */
    private UserBean userBean;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 fills the field from the returned "nameTv" extra; any other code is
        // ignored.
        switch (requestCode) {
            case 100:
                update.setText(data.getStringExtra("nameTv"));

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_updatename);
        // Must be loaded before any click, because sendUpdateName reads the user id from it to
        // build the request URL.
        userBean = PreferencesUtils.getUserInfo(this);
        PushAgent mPushAgent = PushAgent.getInstance(context);
        mPushAgent.onAppStart();
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        back = (TextView) this.findViewById(R.id.seting_back);
        update = (EditText) this.findViewById(R.id.seting_update);
        update.setText(getIntent().getStringExtra("name"));
        Editable etext = update.getText();
        // Setting the selection to the text length puts the cursor after the last character, so
        // typing appends; for "Tom" it lands at position 3.
        Selection.setSelection(etext, etext.length());
        pass = (TextView) this.findViewById(R.id.seting_pass);
        back.setOnClickListener(this);
        pass.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.seting_back:
                this.finish();
                break;
            case R.id.seting_pass:
                userid = getIntent().getStringExtra("userId");
                // This trimmed value, not the raw field text, goes into the request and later into
                // the saved profile.
                nameTv = update.getText().toString().trim();
                sendUpdateName();
                Log.d("nameTv", nameTv);
                break;
        }
    }

    /**
     * Created as a field on the main thread, so handleMessage runs there and may touch views; -3
     * marks a failed request and 3 carries the response body.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Re-enabled on every outcome, so the user can try again after a failure.
            pass.setEnabled(true);
            switch (msg.what) {
                case -3:
                    ToastUtils.toast(SetingUpdateName.this, "更新昵称失败");
                    break;

                case 3:
                    if (msg.obj != null) {

                        // checkCode judges from the body whether the server accepted the change;
                        // only then is the local profile updated, so a rejected name never reaches
                        // preferences.
                        if (ParseUtils.checkCode(msg.obj.toString())) {
                            userBean.setName(nameTv);
                            PreferencesUtils.saveUserInfo(context, userBean);

                            ToastUtils.toast(SetingUpdateName.this, "更新昵称成功");
                            sendBroadcast(new Intent("action_update_user"));
                            // The "success" extra is what SettingActivity checks before it reloads
                            // the name and avatar.
                            Intent intent = new Intent();
                            intent.putExtra("success", true);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            ToastUtils.toast(SetingUpdateName.this, "更新昵称失败");
                        }
                    } else {
                        ToastUtils.toast(SetingUpdateName.this, "网络异常");
                    }
                    break;
            }
        }
    };

    private void sendUpdateName() {
        // Disabled first, so repeated taps cannot send duplicate requests while one is in flight.
        pass.setEnabled(false);
        String name = update.getText().toString();
        // An all-whitespace name such as "   " trims to empty, so no request is sent and the
        // button is re-enabled at once.
        if (name.trim().equals("")) {
            ToastUtils.toast(this, "昵称");
            pass.setEnabled(true);
            return;
        }

        // The URL carries the trimmed nickname and the user id from the stored profile; neither
        // callback touches views, they only forward to mHandler.
        MyHttpClient.get(MyHttpClient.getSetUserNameUrl(nameTv, userBean.getUserid()), null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                mHandler.sendEmptyMessage(-3);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                mHandler.sendMessage(mHandler.obtainMessage(3, responseString));
            }
        });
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
