/*
 * Lets the user write a reply to one comment and posts it to the server. The comment id comes in
 * as the "c_id" intent extra, and the right-hand title text acts as the submit button. The request
 * callback hands the raw response to mHandler, which reads errorcode: "0" shows a success toast
 * and closes the screen, and anything else shows a failure toast.
 */
package com.jaldavan.wybz.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.utils.PreferencesUtils;
import com.jaldavan.wybz.utils.ToastUtils;

import org.apache.http.Header;
import org.json.JSONObject;

public class InforContentActivity extends BaseActivity implements
        View.OnClickListener {
    private RelativeLayout seting_back;
    private EditText seting_feed_title;
    private TextView seting_pass;
    private Context context = this;
    private String c_id;
    /**
     * Code -1 means the request failed. Code 1 carries the response body, which is parsed as JSON.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    ToastUtils.toast(InforContentActivity.this, "加载失败");
                    break;
                case 1:
                    cancelPd();
                    try {
                        JSONObject js = new JSONObject(msg.obj.toString());
                        // Any parse error also lands in the catch below and shows the failure
                        // toast: bad JSON, a missing "errorcode" or a null body.
                        if (js.getString("errorcode").equals("0")) {
                            ToastUtils.toast(InforContentActivity.this, "回复成功");
                            // The activity closes only when errorcode is "0", so the typed text is
                            // kept for a retry.
                            finish();
                        } else {
                            ToastUtils.toast(InforContentActivity.this, "回复失败");
                        }
                    } catch (Exception e) {
                        ToastUtils.toast(InforContentActivity.this, "回复失败");
                    }
                    break;

            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inforcontent);
        setActivityTitle("回复评论");
        setActivityTvright("提交");
        tv_right.setTextColor(getResources().getColor(R.color.top_title));
        PushAgent.getInstance(context).onAppStart();
        initView();
    }

    private void initView() {
        seting_feed_title = (EditText) findViewById(R.id.seting_feed_title);
        tv_right.setOnClickListener(this);
        tv_right.setTextSize(16);
        // The id of the comment being answered, sent as "id" in the request.
        c_id = getIntent().getStringExtra("c_id");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                toPass();
                break;

        }
    }

    private void toPass() {
        String content;
        content = seting_feed_title.getText().toString();
        // Text made only of whitespace is rejected before any request. It is still sent untrimmed
        // when it is accepted.
        if (content != null && !content.trim().equals("")) {
            RequestParams params = new RequestParams();
            params.put("content", content);
            params.put("id", c_id);
            // The reply is tied to the user id stored in preferences.
            params.put("userid", PreferencesUtils.getUserId(context));
            MyHttpClient.post(MyHttpClient.setreplycomment(), params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {
                            mHandler.sendMessage(mHandler.obtainMessage(
                                    1, new String(
                                            responseBody)));
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            mHandler.sendEmptyMessage(-1);
                        }
                    });
        } else {
            ToastUtils.toast(this, "内容不能为空");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen's session to analytics on resume and on pause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
