/*
 * A feedback or report form. onCreate reads the mode and the user, falling back to the stored
 * user. A submit tap checks the text, stores a FendBean, shows a progress dialog and posts userid,
 * type, content and phone. mHandler closes the dialog and either finishes on a success code or
 * reports failure.
 */
package com.jaldavan.wybz.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.bean.FendBean;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.utils.ParseUtils;
import com.jaldavan.wybz.utils.PreferencesUtils;
import com.jaldavan.wybz.utils.ToastUtils;

/**
 * Feedback, or a report (extra "type" 1) from the player or a lyric sheet. It is kept by
 * PreferencesUtils.fendInfo and posted to the server; the right-hand title text, "提交", sends it.
 */
public class SetingFeedActivity extends BaseActivity implements View.OnClickListener {
    private EditText seting_feed_title, seting_feed_phone;
    private int type;
    private String userId;
    /**
     * cancelPd runs on every answer. Only what 1 with a success code counts as done; a failed
     * request or a refusal both toast 提交失败 and keep the screen open.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            cancelPd();
            if (msg.what == 1 && ParseUtils.checkCode(msg.obj.toString())) {
                ToastUtils.toast(SetingFeedActivity.this, "提交成功");
                finish();
            } else {
                ToastUtils.toast(SetingFeedActivity.this, "提交失败");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seting_feed);
        // With no extra, type is 0, which is feedback. Only 1 gets the report title, and any other
        // value is still sent as it stands.
        type = getIntent().getIntExtra("type", 0);
        userId = getIntent().getStringExtra("userId");
        // Reports and the menu's settings send no user: it is the signed-in one (fendInfo keeps it).
        if (userId == null) {
            userId = PreferencesUtils.getUserInfo(this).getUserid();
        }
        setActivityTitle(type == 1 ? "举报" : "意见反馈");
        setActivityTvright("提交");
        seting_feed_title = (EditText) findViewById(R.id.seting_feed_title);
        seting_feed_phone = (EditText) findViewById(R.id.seting_feed_phone);
        tv_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Trimming means whitespace-only text is rejected before anything is stored or sent.
        String content = seting_feed_title.getText().toString().trim();
        if (content.equals("")) {
            ToastUtils.toast(this, "内容不能为空");
            return;
        }
        FendBean fb = new FendBean();
        fb.setUserId(userId);
        fb.setContent(content);
        // The phone number is optional; an empty string is sent when the field is blank.
        fb.setPhone(seting_feed_phone.getText().toString().trim());
        PreferencesUtils.fendInfo(this, fb);
        RequestParams params = new RequestParams();
        params.put("userid", userId);
        params.put("type", String.valueOf(type));
        params.put("content", content);
        params.put("phone", fb.getPhone());
        showPd();
        // what 1 marks the server's answer for mHandler.
        MyHttpClient.post(MyHttpClient.getFeedbackUrl(), params, new HandlerCallback(mHandler, 1));
    }
}
