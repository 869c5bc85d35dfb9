/*
 * Side menu that shows the stored user's head image and name, opens a screen for each entry and
 * then asks for the menu to close. initData also asks the server for message counts and puts a
 * badge on the message icon when any count is above zero. A broadcast receiver, registered in
 * initView and released in onDestroyView, hides that badge when a "HideMsg" action arrives.
 * Closing is done by posting a ChangeLeftEvent on the default EventBus half a second after a
 * click, so whichever subscriber handles that event does the hiding.
 */
package com.jaldavan.wybz.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.bean.UserBean;
import com.jaldavan.wybz.common.Event;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.ui.CourseActivity;
import com.jaldavan.wybz.ui.InformationActivity;
import com.jaldavan.wybz.ui.LoginActivity;
import com.jaldavan.wybz.ui.MineActivity;
import com.jaldavan.wybz.ui.SettingActivity;
import com.jaldavan.wybz.utils.DensityUtil;
import com.jaldavan.wybz.utils.PhoneDeviceUtil;
import com.jaldavan.wybz.utils.PreferencesUtils;
import com.jaldavan.wybz.view.BadgeView;
import com.jaldavan.wybz.view.CircleImageView;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONObject;

public class MenuFragment extends BaseFragment {

    CircleImageView iv_headView;
    TextView tv_userName;
    LinearLayout ll_leftMine, ll_leftMsg, ll_leftSetting, ll_leftCourse, ll_login;
    BadgeView badge;
    ImageView ll_leftMsg1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentView(R.layout.fragment_left);
        return rootView;
    }

    @Override
    public void initView() {
        iv_headView = (CircleImageView) findViewById(R.id.iv_headView);
        tv_userName = (TextView) findViewById(R.id.tv_userName);
        ll_leftMine = (LinearLayout) findViewById(R.id.ll_left_mine);
        ll_leftMsg = (LinearLayout) findViewById(R.id.ll_left_msg);
        ll_leftSetting = (LinearLayout) findViewById(R.id.ll_left_setting);
        ll_login = (LinearLayout) findViewById(R.id.ll_login);
        // On devices with a navigation bar, the login row gets a bottom margin equal to the bar's
        // height so it sits above the bar.
        if (PhoneDeviceUtil.checkDeviceHasNavigationBar(mContext)) {
            setMargins(ll_login, 0, 0, 0, DensityUtil.getNavigationBarHeight(mContext));
        }
        ll_leftCourse = (LinearLayout) findViewById(R.id.ll_left_course);
        ll_leftMsg1 = (ImageView) findViewById(R.id.ll_left_msg1);

        //设置需要的处理的监听
        IntentFilter filter = new IntentFilter();
        filter.addAction("HideMsg");
        // The receiver is registered on mContext here and unregistered in onDestroyView, so these
        // two calls must stay paired one to one.
        mContext.registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mContext.unregisterReceiver(receiver);
    }

    @Override
    public void initEvent() {
        ll_leftMine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each entry starts its screen first. hideLeft then posts the close event 500 ms
                // later rather than at once.
                startActivity(MineActivity.class);
                hideLeft();
            }
        });
        ll_leftMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(InformationActivity.class);
                hideLeft();
            }
        });
        ll_leftSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SettingActivity.class);
                hideLeft();
            }
        });
        ll_leftCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(CourseActivity.class);
                hideLeft();
            }
        });

        ll_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(LoginActivity.class);
                hideLeft();
            }
        });
    }


    private void hideLeft() {
        // The handler is created inside a click callback on the main thread, so the delayed post
        // also runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new Event.ChangeLeftEvent());
            }
        }, 500);
    }

    /**
     * 更到用户信息
     */
    public void undateUserInfo() {
        UserBean userBean = PreferencesUtils.getUserInfo(mContext);
        String headUrl = userBean.getHeadurl();
        String userName = userBean.getName();
        // Signed out, both fall back to the defaults (an empty url shows the default head).
        loadHeadImage(headUrl, iv_headView, R.drawable.ic_default_head_252);
        tv_userName.setText(TextUtils.isEmpty(userName) ? "未登录" : userName);
    }

    @Override
    public void initData() {
        undateUserInfo();

        RequestParams params = new RequestParams();
        // The message-status request is keyed by the stored user id.
        params.put("userid", PreferencesUtils.getUserId(mContext));

        MyHttpClient.post(MyHttpClient.getmessagestatus(), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("responseString",responseString);
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    String code = jsonObject.getString("errorcode");
                    Log.d("------333", code);
                    // Only an errorcode of "0" is read. Any other code, a missing field or bad
                    // JSON leaves the badge as it is, and a failed request is ignored.
                    if (code.equals("0")) {
                        JSONObject dataJson = jsonObject.getJSONObject("data");
                        int commentnum = dataJson.getInt("commentnum");
                        int zannum = dataJson.getInt("zannum");
                        int fovnum = dataJson.getInt("fovnum");

                        // The badge shows when the three counts sum above zero. With commentnum 0,
                        // zannum 2 and fovnum 0 the sum is 2, so it appears.
                        if (commentnum + zannum + fovnum > 0) {
                            showMsgNum();

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }




    public  void showMsgNum() {
        // Each call builds a new BadgeView on the icon, and the field keeps only the latest one,
        // which is the one the receiver hides.
        badge = new BadgeView(getContext(), ll_leftMsg1);
        badge.setText("");
        badge.setBadgePosition(2);
        badge.setTextSize(5);
        badge.toggle();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "HideMsg" action is handled. Before any badge exists the broadcast does
            // nothing.
            if (intent.getAction().equals("HideMsg")) {
                if (badge != null) {
                    badge.hide();
                }
            }
        }
    };

}
