/*
 * A screen for editing the user's nickname: the field starts with the "name" extra, and the
 * confirm button sends the trimmed text as an HTTP GET together with the cached user's id. The
 * network callbacks do not touch views; they post to mHandler, which runs the result on the main
 * thread. On success the handler stores the new name in the cached UserBean, broadcasts
 * "action_update_user", returns RESULT_OK and closes. nameTv is written in onClick before the
 * request and read again when the reply arrives.
 */
package com.jaldavan.wybz.ui.setting;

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

public class SetingUpdateName extends Activity implements View.OnClickListener {

    TextView back;
    EditText update;
    TextView pass;
    String userid;
    Context context = SetingUpdateName.this;
    String nameTv;
    UserBean userBean;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                update.setText(data.getStringExtra("nameTv"));
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updatename);
        // Must run before any click, because sendUpdateName reads the user id from this cached
        // bean.
        userBean = PreferencesUtils.getUserInfo(this);
        PushAgent.getInstance(context).onAppStart();
        initView();
    }

    void initView() {
        back = (TextView) findViewById(R.id.seting_back);
        update = (EditText) findViewById(R.id.seting_update);
        update.setText(getIntent().getStringExtra("name"));
        Editable etext = update.getText();
        // Puts the cursor after the last character of the prefilled name so typing appends to it.
        Selection.setSelection(etext, etext.length());
        pass = (TextView) findViewById(R.id.seting_pass);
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
                // The trimmed value is what gets sent and saved, so "  Bob " is stored as "Bob".
                nameTv = update.getText().toString().trim();
                sendUpdateName();
                Log.d("nameTv", nameTv);
                break;
            default:
                break;
        }
    }


    void sendUpdateName() {
        // Disabling the button blocks a second request while one is pending; each exit path must
        // re-enable it: the empty-name branch here, or handleMessage.
        pass.setEnabled(false);
        String name = update.getText().toString();
        // A name of only spaces trims to "" and stops here without a request.
        if(name.trim().equals("")){
            ToastUtils.toast(this,"昵称");
            pass.setEnabled(true);
            return;
        }
        MyHttpClient.get(MyHttpClient.getSetUserNameUrl(nameTv,userBean.getUserid()), null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Code -3 marks a transport failure; 3 carries the response body for the handler
                // to check.
                mHandler.sendEmptyMessage(-3);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                mHandler.sendMessage(mHandler.obtainMessage(3, responseString));
            }
        });
    }

    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Runs for every message, so the button becomes usable again whatever the outcome.
            pass.setEnabled(true);
            switch (msg.what) {
                case 3:
                    if (msg.obj != null) {
                        // Only a body that ParseUtils.checkCode accepts counts as success; any
                        // other body shows the failure toast and keeps the screen open.
                        if (ParseUtils.checkCode(msg.obj.toString())) {
                            // update userbean in local cache and notify the ui.
                            userBean.setName(nameTv);
                            PreferencesUtils.saveUserInfo(context, userBean);
                            ToastUtils.toast(SetingUpdateName.this, "更新昵称成功");
                            sendBroadcast(new Intent("action_update_user"));
                            Intent intent = new Intent();
                            intent.putExtra("success", true);
                            // The caller receives RESULT_OK with success=true only on this path.
                            setResult(Activity.RESULT_OK, intent);
                            SetingUpdateName.this.finish();
                        } else {
                            ToastUtils.toast(SetingUpdateName.this, "更新昵称失败");
                        }

                    } else {
                        ToastUtils.toast(SetingUpdateName.this, "网络异常");
                    }
                    break;
                case -3:
                    ToastUtils.toast(SetingUpdateName.this, "更新昵称失败");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Opens the analytics session for this screen; onPause closes it, so the two calls stay
        // paired.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
