/*
 * Builds share requests for one ShareBean from the given activity and hands them to the WeChat, QQ
 * and Weibo SDKs. The two WeChat and two QQ entry points only choose a target and delegate to
 * shareWeChat or shareQQ, while toShareSina builds its own music message. Every request uses the
 * bean's title, content and link, and the thumbnails come from getLogoBmp. QQ results are shown as
 * toasts from an anonymous listener and Weibo results go to ShareWeiboCallback; this class gets no
 * result for WeChat requests.
 */
package com.jaldavan.wybz.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.bean.ShareBean;
import com.jaldavan.wybz.ui.ShareWeiboCallback;

/**
 * 分享到微信好友、朋友圈、QQ、QQ空间、新浪微博. The WeChat answer comes back in WXEntryActivity;
 * QQ and Weibo answer through their listeners here.
 */
public class UmengShareUtil {
	/**
	 * The activity serves as the SDK context, as the source of the logo resource and as the target
	 * for the QQ result toasts.
	 */
	private Activity activity;
	private ShareBean shareBean;

	public UmengShareUtil(Activity activity, ShareBean shareBean) {
		this.activity = activity;
		this.shareBean = shareBean;
	}

	public void toShareWeChat() {
		// WXSceneSession sends to a single chat; WXSceneTimeline, below, posts to the timeline.
		shareWeChat(SendMessageToWX.Req.WXSceneSession);
	}

	public void toShareWeChatCircle() {
		shareWeChat(SendMessageToWX.Req.WXSceneTimeline);
	}

	public void toShareQQ() {
		shareQQ(0);
	}

	public void toShareQzone() {
		shareQQ(1);
	}

	public void toShareSina() {
		IWeiboShareAPI weiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, "YOUR_WEIBO_APP_KEY");
		// The app is registered with Weibo before any request is built.
		weiboShareAPI.registerApp();
		MusicObject musicObject = new MusicObject();
		// Each shared object gets a new GUID as its identity.
		musicObject.identify = Utility.generateGUID();
		musicObject.title = shareBean.getTitle();
		musicObject.description = shareBean.getAuthor();
		musicObject.setThumbImage(getLogoBmp());
		// The one link serves as the action URL, the data URL and the HD data URL.
		musicObject.actionUrl = shareBean.getLink();
		musicObject.dataUrl = shareBean.getLink();
		musicObject.dataHdUrl = shareBean.getLink();
		musicObject.defaultText = shareBean.getContent();
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The current time in milliseconds gives each request its own transaction id.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = new WeiboMultiMessage();
		request.multiMessage.mediaObject = musicObject;
		AuthInfo authInfo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY",
				"http://www.share-app.example/api/weiboin.php", "email,direct_messages_read,direct_messages_write");
		// getSinaAccessToken must return a token object here, because getToken is called on it
		// directly.
		weiboShareAPI.sendRequest(activity, request, authInfo,
				PreferencesUtils.getSinaAccessToken(activity).getToken(), new ShareWeiboCallback(activity));
	}

	private void shareWeChat(int scene) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareBean.getLink();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = shareBean.getTitle();
		msg.description = shareBean.getContent();
		// With true, bmpToByteArray recycles the scaled bitmap after compressing it, so the bitmap
		// is not used afterwards.
		msg.thumbData = Util.bmpToByteArray(getLogoBmp(), true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The "music" prefix plus the current time makes each WeChat transaction id distinct.
		req.transaction = "music" + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID").sendReq(req);
	}

	/**
	 * cflag 1 shares to QQ空间, 0 to a QQ chat.
	 */
	private void shareQQ(int cflag) {
		Bundle bundle = new Bundle();
		// req_type 1 is the QQ SDK's default image-and-text share.
		bundle.putInt("req_type", 1);
		bundle.putInt("cflag", cflag);
		bundle.putString("title", shareBean.getTitle());
		bundle.putString("summary", shareBean.getContent());
		bundle.putString("targetUrl", shareBean.getLink());
		String pic = shareBean.getPic();
		// A pic that starts with http goes as imageUrl, and anything else, null included, as
		// imageLocalUrl; for example "/sdcard/a.png" is sent as a local file.
		bundle.putString(pic != null && pic.startsWith("http") ? "imageUrl" : "imageLocalUrl", pic);
		// A new Tencent instance is created for each share, and its listener shows the outcome as
		// a toast on the activity.
		Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext()).shareToQQ(activity, bundle,
				new IUiListener() {
					@Override
					public void onComplete(Object response) {
						ToastUtils.toast(activity, "分享成功");
					}

					@Override
					public void onError(UiError uiError) {
						ToastUtils.toast(activity, "分享失败" + uiError.errorMessage);
					}

					@Override
					public void onCancel() {
						ToastUtils.toast(activity, "分享取消");
					}
				});
	}

	private Bitmap getLogoBmp() {
		// Decodes the launcher icon and scales it, with filtering, to 150 by 150 pixels for every
		// thumbnail.
		return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher), 150, 150, true);
	}
}
