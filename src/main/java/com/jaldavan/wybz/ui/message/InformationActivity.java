package com.jaldavan.wybz.ui.message;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.common.Event;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.ui.BaseActivity;
import com.jaldavan.wybz.view.BadgeView;
import com.jaldavan.wybz.annotation.ContentView;
import com.jaldavan.wybz.utils.ParseUtils;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONObject;

@ContentView(R.layout.activity_information)
public class InformationActivity extends BaseActivity implements View.OnClickListener {
    LinearLayout comment, zambia, collection, message;
    TextView tv_zambia, tv_fov, tv_comment;
    BadgeView badge1, badge2, badge3;
    Context context = this;
    int commentnum, zannum, fovnum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    public void onEventMainThread(Event.HideMsgEvent event) {
        if (event.getType() == 1) {
            if (badge1 != null) {
                badge1.hide();
                commentnum = 0;
            }
        } else if (event.getType() == 2) {
            if (badge2 != null) {
                badge2.hide();
                zannum = 0;
            }
        } else if (event.getType() == 3) {
            if (badge3 != null) {
                badge3.hide();
                fovnum = 0;
            }
        }
        isHideMsg();
    }

    void isHideMsg() {
        if (commentnum + zannum + fovnum == 0) {
            EventBus.getDefault().post(new Event.HideMsgNumEvent());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    void initView() {
        tv_center.setText("消息");
        comment = (LinearLayout) findViewById(R.id.in_comment);
        zambia = (LinearLayout) findViewById(R.id.in_zambia);
        collection = (LinearLayout) findViewById(R.id.in_collection);
        message = (LinearLayout) findViewById(R.id.in_message);
        tv_zambia = (TextView) findViewById(R.id.tv_zambia);
        tv_fov = (TextView) findViewById(R.id.tv_fov);
        tv_comment = (TextView) findViewById(R.id.tv_comment);
        zambia.setOnClickListener(this);
        comment.setOnClickListener(this);
        collection.setOnClickListener(this);
        message.setOnClickListener(this);
    }

    public void showMsgNum1() {
        badge1 = new BadgeView(context, tv_comment);
        badge1.setText(commentnum + "");
        badge1.setBadgeMargin(0);
        badge1.setBadgePosition(5);
        badge1.setTextSize(8);
        badge1.toggle();
    }

    public void showMsgNum2() {
        badge2 = new BadgeView(context, tv_zambia);
        badge2.setText(zannum + "");
        badge2.setBadgeMargin(0);
        badge2.setBadgePosition(5);
        badge2.setTextSize(8);
        badge2.toggle();
    }

    public void showMsgNum3() {
        badge3 = new BadgeView(context, tv_fov);
        badge3.setText(fovnum + "");
        badge3.setBadgeMargin(0);
        badge3.setBadgePosition(5);
        badge3.setTextSize(8);
        badge3.toggle();
    }

    public void initData() {
        RequestParams params = new RequestParams();
        params.put("userid", userId);
        MyHttpClient.post(MyHttpClient.getmessagestatus(), params,
                new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString) {
                        Log.e("responseString", responseString);
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            if (ParseUtils.checkCode(responseString)) {
                                JSONObject dataJson = jsonObject.getJSONObject("data");
                                commentnum = dataJson.getInt("commentnum");
                                zannum = dataJson.getInt("zannum");
                                fovnum = dataJson.getInt("fovnum");
                                if (commentnum > 0) {
                                    showMsgNum1();
                                }
                                if (zannum > 0) {
                                    showMsgNum2();
                                }
                                if (fovnum > 0) {
                                    showMsgNum3();
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.in_comment:
                startActivity(InforCommentActivity.class);
                break;
            case R.id.in_zambia:
                startActivity(ZambiaActivity.class);
                break;
            case R.id.in_collection:
                startActivity(CollectionActivity.class);
                break;
            case R.id.in_message:
                startActivity(SystemActivity.class);
                break;
        }
    }
}
