/*
 * Receives WeChat SDK callbacks delivered by intent, turns a successful auth response into a
 * server login request, and reports the outcome through toasts and broadcasts before closing
 * itself. onCreate and onNewIntent both pass the current intent to the IWXAPI, which then calls
 * onReq or onResp. onResp and the HTTP callbacks post a message code to mHandler: -1 for a failed
 * request, 0 to just finish, 1 with the response body. mHandler shows the toasts, sends the login
 * broadcasts and finishes the activity.
 */
package com.jaldavan.wybz.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.jaldavan.wybz.bean.UserBean;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.utils.ParseUtils;
import com.jaldavan.wybz.utils.LoginUtils;
import com.jaldavan.wybz.utils.ToastUtils;

import org.apache.http.Header;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    /**
     * Built during construction on the main thread, so every message is handled on that thread's
     * looper, whichever callback posted it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only the HTTP failure callback in toLogin posts code -1.
                case -1: {
                    ToastUtils.toast(WXEntryActivity.this, "请求失败");
                    sendBroadcast(new Intent("action_login_fail"));
                    WXEntryActivity.this.finish();
                    break;
                }
                case 0: {
                    WXEntryActivity.this.finish();
                    break;
                }
                // A null body and a body that ParseUtils cannot turn into a UserBean both count as
                // a failed login; every branch of this case ends by finishing the activity.
                case 1: {
                    if (msg.obj != null) {
                        UserBean ub = ParseUtils.parseUserBean(msg.obj.toString());
                        if (ub != null) {
                            ToastUtils.toast(WXEntryActivity.this, "登录成功");
                            LoginUtils.login(WXEntryActivity.this, ub);
                            sendBroadcast(new Intent("action_login_success"));
                        } else {
                            ToastUtils.toast(WXEntryActivity.this, "登录失败");
                            sendBroadcast(new Intent("action_login_fail"));
                        }
                    } else {
                        ToastUtils.toast(WXEntryActivity.this, "登录失败");
                        sendBroadcast(new Intent("action_login_fail"));
                    }
                    WXEntryActivity.this.finish();
                    break;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        // Handling the launch intent here dispatches the SDK result that started the activity
        // straight to onReq or onResp.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest delivery when the activity is reused rather than
        // recreated.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // No request type is handled, so requests are ignored and the activity stays open.
        switch (baseReq.getType()) {
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.getType()) {
            // auth response
            case 1:
                // Cancel, denial and any other error code all just finish the activity, with no
                // toast and no fail broadcast.
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_OK: {
                        String code = ((SendAuth.Resp) resp).token;
                        toLogin(code);
                        break;
                    }
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        mHandler.sendEmptyMessage(0);
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        mHandler.sendEmptyMessage(0);
                        break;
                    default:
                        mHandler.sendEmptyMessage(0);
                        break;
                }
                break;
            // share response
            case 2:
                // Each share outcome shows its own toast, then finishes through code 0.
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_OK: {
                        ToastUtils.toast(this, "分享成功");
                        mHandler.sendEmptyMessage(0);
                        break;
                    }
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        ToastUtils.toast(this, "分享取消");
                        mHandler.sendEmptyMessage(0);
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        ToastUtils.toast(this, "分享被拒绝");
                        mHandler.sendEmptyMessage(0);
                        break;
                    default:
                        ToastUtils.toast(this, "分享返回");
                        mHandler.sendEmptyMessage(0);
                        break;
                }
                break;
        }
    }

    /**
     * The response handler only forwards results to mHandler, so parsing and UI work happen in
     * handleMessage; for example, a successful response with body B posts code 1 carrying B, and
     * any failure posts -1.
     */
    private void toLogin(String code) {
        MyHttpClient.get(MyHttpClient.getLoginWechatUrl(code), null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                mHandler.sendEmptyMessage(-1);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                mHandler.sendMessage(mHandler.obtainMessage(1, responseString));
            }
        });
    }
}
