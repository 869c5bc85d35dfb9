/*
 * Connects the home screen's IHomeView to stored preferences, the push service and a message-count
 * request. openPush turns on the PushAgent when the saved "isPushOpen" flag is set. toPlayView
 * reopens the player from the saved play id, source and position. getMsgNum posts the user id,
 * parses the response and hands the count to the view. No call depends on another having run
 * first.
 */
package com.jaldavan.wybz.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.umeng.message.PushAgent;
import com.jaldavan.wybz.bean.MsgNumBean;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.common.interfaces.HttpLinstener;
import com.jaldavan.wybz.ui.iView.IHomeView;
import com.jaldavan.wybz.ui.play.PlayAudioActivity;
import com.jaldavan.wybz.utils.ParseUtils;
import com.jaldavan.wybz.utils.PreferencesUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomePresenter extends BasePresenter<IHomeView> {

    public HomePresenter(Context context, IHomeView iView) {
        super(context, iView);
    }

    public void openPush(Context mContext) {
        // This only ever enables push. A false flag does not disable an agent that is already
        // running.
        if (PreferencesUtils.getBoolean("isPushOpen", mContext)) {
            if (!PushAgent.getInstance(mContext).isEnabled()) {
                PushAgent.getInstance(mContext).enable();
            }
        }
    }

    public void toPlayView(Context mContext) {
        // The keys are matched exactly as spelled here, including "playdPos" for the position.
        PlayAudioActivity.toPlayAudioActivity(mContext,
                PreferencesUtils.getString("playId",mContext),
                PreferencesUtils.getString("playFrom",mContext),
                PreferencesUtils.getInt("playdPos",mContext));
    }

    public void getMsgNum(Context mContext, String id) {
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("userid", id);
        postData(mContext, MyHttpClient.getmessagestatus(), requestParams, new HttpLinstener() {
            @Override
            public void OnSuccess(String responseString) {
                // The view is updated only when checkCode accepts the response and "data" parses.
                // A parse failure is printed, and OnFail does nothing, so the view keeps whatever
                // count it showed before.
                if (ParseUtils.checkCode(responseString)) {
                    try {
                        String dataJson = new JSONObject(responseString).getString("data");
                        Gson gson = new Gson();
                        MsgNumBean msgNumBean = gson.fromJson(dataJson, MsgNumBean.class);
                        iView.showMsgNum(msgNumBean);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void OnStart() {

            }

            @Override
            public void OnFinish() {

            }

            @Override
            public void OnFail(String responseString) {

            }
        });
    }
}
