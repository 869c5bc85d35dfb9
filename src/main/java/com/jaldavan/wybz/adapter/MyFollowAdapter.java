/*
 * Binds a list of users with a follow button whose icon, label and colour depend on the list type
 * (0, 1 or 2) and on each user's status code. Tapping the button, when a user id is stored, sends
 * a setfocus request with an iscancel flag worked out from type and status. On a successful
 * response the row's status is updated in place and the whole list is redrawn. For type 0, it also
 * posts a ChangeFocusNumEvent on EventBus.
 */
package com.jaldavan.wybz.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.bean.UserBean;
import com.jaldavan.wybz.common.Event;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.utils.ParseUtils;
import com.jaldavan.wybz.utils.PreferencesUtils;
import com.jaldavan.wybz.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的关注用户列表adapter
 *
 */
public class MyFollowAdapter extends WyBaseAdapter<UserBean> {

    public MyFollowAdapter(Context context, List<UserBean> list, int type) {
        super(context, list, type);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_myfollow_item, null);
        }
        ImageView head = BaseViewHolder.get(convertView, R.id.user_head);
        ImageView iv_followState = BaseViewHolder.get(convertView, R.id.iv_follow_state);
        TextView tv_followState = BaseViewHolder.get(convertView, R.id.tv_follow_state);
        LinearLayout ll_follow = BaseViewHolder.get(convertView, R.id.ll_follow);
        TextView name = BaseViewHolder.get(convertView, R.id.user_name);
        TextView sign = BaseViewHolder.get(convertView, R.id.user_sign);

        final UserBean userBean = mList.get(position);
        name.setText(userBean.getNickname());
        // An empty signature hides the line, so the row takes no space for it.
        if(TextUtils.isEmpty(userBean.getState())){
            sign.setVisibility(View.GONE);
        }else {
            sign.setVisibility(View.VISIBLE);
            sign.setText(userBean.getState());
        }

        int status = userBean.getStatus();
        Log.e("status", "" + status);
        int yellow = context.getResources().getColor(R.color.yellow);
        int grey = context.getResources().getColor(R.color.main_text_color3);
        int blue = context.getResources().getColor(R.color.lightblue);

        // Type 0 has three visual states: status 2 gives the mutual icon in blue, status 1 the
        // followed icon in grey, and any other value the follow icon in yellow.
        if(type == 0){
            //我关注的用户
            iv_followState.setImageResource(status == 2 ? R.drawable.ic_follow_3 :
                    (status == 1 ? R.drawable.ic_follow_2 : R.drawable.ic_follow_1));
            tv_followState.setText(status == 2 ? "互相关注" : (status == 1 ? "已关注" : "关注"));
            tv_followState.setTextColor(status == 2 ? blue : (status == 1 ? grey : yellow));
        }else if(type == 1){
            //关注我的用户
            iv_followState.setImageResource(status == 2 ? R.drawable.ic_follow_3 : R.drawable.ic_follow_1);
            tv_followState.setText(status == 2 ? "互相关注" : "关注");
            tv_followState.setTextColor(status != 2 ? yellow : blue);
        }else if(type == 2){
            //互相关注
            iv_followState.setImageResource(status == 0 ? R.drawable.ic_follow_1 : R.drawable.ic_follow_2);
            tv_followState.setText(status == 0 ? "加关注" : "已关注");
            tv_followState.setTextColor(status == 0 ? yellow : grey);
        }

        loadHeadImage(userBean.getHeadurl(), head, R.drawable.ic_default_head_100);

        ll_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a stored user id, the tap shows a toast and sends no request.
                if(TextUtils.isEmpty(PreferencesUtils.getUserId(context))){
                    ToastUtils.toast(context, "请先登录后再进行操作！");
                    return;
                }
                // Example: type 1 with status 0 or 1 gives true and status 2 gives false; type 2
                // with status 1 gives false and anything else true; type 0 gives true only for
                // status 0.
                boolean iscancel = false;
                switch (type) {
                    case 0:
                        iscancel = userBean.getStatus() == 0;
                        break;
                    case 1:
                        iscancel = userBean.getStatus() == 0 || userBean.getStatus() == 1;
                        if(userBean.getStatus() == 2){
                            iscancel = false;
                        }
                        break;
                    case 2:
                        iscancel = userBean.getStatus() != 1;
                        break;
                }
                // The boolean is concatenated as the text "true" or "false", and the stored
                // current user is sent as focususerid.
                String url = "/setfocus.php?userid=" + userBean.getUserid() + "&focususerid="
                        + PreferencesUtils.getUserId(context) + "&iscancel=" + iscancel;
                        MyHttpClient.get(url, null, new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                if(ParseUtils.checkCode(responseString)){
                                    // Stays 0 if the response lacks data.info.status, which for
                                    // type 0 then counts as the not-followed result.
                                    int newstatus = 0;
                                    try {
                                        JSONObject jsonObject = new JSONObject(responseString);
                                        newstatus = jsonObject.getJSONObject("data").getJSONObject("info").getInt("status");//被关注者的新状态
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // The local status is updated from the response here instead
                                    // of reloading the list: type 0 takes the server's value, type
                                    // 1 swaps 1 and 2 (so 1 becomes 2 and any other value becomes
                                    // 1), and type 2 turns 0 into 1 and 1 into 0.
                                    switch (type) {
                                        case 0:
                                            if(newstatus == 0) {
                                                // The event's value is 0 when the new status is 0
                                                // and 1 for any other status, so listeners elsewhere
                                                // can adjust a follow count.
                                                EventBus.getDefault().post(new Event.ChangeFocusNumEvent(0));
                                            }else {
                                                EventBus.getDefault().post(new Event.ChangeFocusNumEvent(1));
                                            }
                                           userBean.setStatus(newstatus);
                                            break;
                                        case 1:
                                            userBean.setStatus(userBean.getStatus() == 1 ? 2 : 1);
                                            break;
                                        case 2:
                                            userBean.setStatus(1 - userBean.getStatus());
                                            break;
                                    }
                                    // A full redraw makes the icon, label and colour follow the
                                    // changed status on the next bind.
                                    MyFollowAdapter.this.notifyDataSetChanged();
                                }
                            }
                        });
            }
        });

        return convertView;
    }
}
