// Stand-in for the WeChat SDK's WXAPIFactory: WeChat "answers" every request at once, as its app
// does, by starting <package>.wxapi.WXEntryActivity with the answer in the extras.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * isWXAppInstalled answers true in this stub whatever is installed, unlike the WeChat SDK, which
 * reports whether the WeChat app is on the device; checkSignature is ignored too.
 */
public class WXAPIFactory {

	private static final AtomicInteger codes = new AtomicInteger();

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, true);
	}

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
				intent.putExtra("_wxapi_command_type", req.getType());
				intent.putExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_OK);
				intent.putExtra("_wxapi_baseresp_transaction", req.transaction);
				if (req instanceof SendAuth.Req) {
					intent.putExtra("_wxapi_sendauth_resp_token", "wxcode-" + Integer.toHexString(context.getPackageName().hashCode()) + "-" + codes.incrementAndGet());
					intent.putExtra("_wxapi_sendauth_resp_state", ((SendAuth.Req) req).state);
				}
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				int type = intent.getIntExtra("_wxapi_command_type", 0);
				if (type == 0) {
					return false;
				}
				BaseResp resp;
				if (type == 1) {
					SendAuth.Resp auth = new SendAuth.Resp();
					auth.token = intent.getStringExtra("_wxapi_sendauth_resp_token");
					auth.state = intent.getStringExtra("_wxapi_sendauth_resp_state");
					resp = auth;
				} else {
					resp = new SendMessageToWX.Resp();
				}
				resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_OK);
				resp.transaction = intent.getStringExtra("_wxapi_baseresp_transaction");
				handler.onResp(resp);
				return true;
			}
		};
	}
}
