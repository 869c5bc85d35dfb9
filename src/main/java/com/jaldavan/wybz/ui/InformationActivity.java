/*
 * Shows the message centre: four entries (comments, "zambia", favorites, system messages), each
 * opening its own list screen. On creation it posts the user id to the message-status endpoint and
 * reads three unread counts. It puts a BadgeView on an entry's label for each count above zero.
 * When another screen posts an Event.HideMsgEvent through EventBus, the matching badge is hidden
 * and its count reset. Once all three counts reach zero, a "HideMsg" broadcast goes out.
 */
package com.jaldavan.wybz.ui;

import android.content.Context;
import android.content.Intent;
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
import com.jaldavan.wybz.ui.message.InforCommentActivity;
import com.jaldavan.wybz.utils.PreferencesUtils;
import com.jaldavan.wybz.utils.ToastUtils;
import com.jaldavan.wybz.view.BadgeView;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONObject;

public class InformationActivity extends BaseActivity implements View.OnClickListener {
    private Context context = this;
    private LinearLayout comment, zambia, collection, message;
    private Intent intent;
    private BadgeView badge1, badge2, badge3;
    private TextView tv_zambia, tv_fov, tv_comment;
    /**
     * Unread counts from the server. They stay 0 until initData succeeds, and HideMsgEvent sets
     * them back to 0.
     */
    private int commentnum, zannum, fovnum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
        // Registered here and unregistered in onDestroy, so events reach this screen only while it
        // exists.
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    /**
     * EventBus calls this method on the main thread because of its name. Types 1, 2 and 3 match
     * the comment, zambia and favorite badges.
     */
    public void onEventMainThread(Event.HideMsgEvent event) {
        if (event.getType() == 1) {
            if (badge1 != null) {
                badge1.hide();
                // The count is reset only when a badge exists. A count was shown only when it was
                // above zero.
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

    private void isHideMsg() {
        // The sum must be exactly zero. For example, after type 1 clears a comment count of 3
        // while zannum is still 2, no broadcast is sent.
        if ((commentnum + zannum + fovnum) == 0) {
            Intent intent = new Intent();
            intent.setAction("HideMsg");
            sendBroadcast(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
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
        // A new badge is attached to the label on each call and replaces the reference in badge1.
        // The other two methods do the same for the zambia and favorite labels.
        badge1 = new BadgeView(context, tv_comment);
        badge1.setText(commentnum + "");
        badge1.setBadgePosition(2);
        badge1.setTextSize(8);
        badge1.toggle();
    }

    public void showMsgNum2() {
        badge2 = new BadgeView(context, tv_zambia);
        badge2.setText(zannum + "");
        badge2.setBadgePosition(2);
        badge2.setTextSize(8);
        badge2.toggle();
    }

    public void showMsgNum3() {
        badge3 = new BadgeView(context, tv_fov);
        badge3.setText(fovnum + "");
        badge3.setBadgePosition(2);
        badge3.setTextSize(8);
        badge3.toggle();
    }

    public void initData() {
        RequestParams params = new RequestParams();
        params.put("userid", PreferencesUtils.getUserId(context));
        // The response is handled in the callback; the counts and badges are filled only when
        // errorcode is "0".
        MyHttpClient.post(MyHttpClient.getmessagestatus(), params,
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        ToastUtils.toast(context, "加载失败");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString) {
                        Log.e("responseString", responseString);
                        try {
                            JSONObject jsonObject = new JSONObject(
                                    responseString);
                            String code = jsonObject
                                    .getString("errorcode");
                            Log.d("------333", code);
                            if (code.equals("0")) {
                                JSONObject dataJson = jsonObject
                                        .getJSONObject("data");
                                // getInt throws if a key is missing. The catch below then swallows
                                // it, so no badge is shown for that count or any later one.
                                commentnum = dataJson.getInt("commentnum");
                                zannum = dataJson.getInt("zannum");
                                fovnum = dataJson.getInt("fovnum");
                                // A badge is created only for a positive count. A zero count
                                // leaves its badge null, which onEventMainThread checks for.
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

                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.in_comment:
                // The shared intent field is overwritten on each click; only the system-message
                // screen also gets the "userId" extra.
                intent = new Intent(this, InforCommentActivity.class);
                startActivity(intent);
                break;
            case R.id.in_zambia:
                intent = new Intent(this, ZambiaActivity.class);
                startActivity(intent);
                break;
            case R.id.in_collection:
                intent = new Intent(this, CollectionActivity.class);
                startActivity(intent);
                break;
            case R.id.in_message:
                intent = new Intent(this, SystemActivity.class);
                intent.putExtra("userId", userId);
                startActivity(intent);
                break;
            default:
                break;

        }
    }

}
