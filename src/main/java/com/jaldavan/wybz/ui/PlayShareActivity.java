/*
 * Shows a share screen for one music item passed in the launching intent, and lets the user
 * preview its audio or send a link to it through WeChat, QQ, Weibo or a mail chooser. When the
 * cover image finishes loading, it is shown and handed to the handler, which shrinks it and writes
 * it to a temp share file. Each share path later reads the cover back from that file, falling back
 * to the launcher icon. Weibo sharing needs a stored access token, or else it runs SSO
 * authorization first, whose result comes back through onActivityResult. Playback is stopped on
 * resume, on finish and on the home action.
 */
package com.jaldavan.wybz.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.bean.MusicDetailBean;
import com.jaldavan.wybz.common.MediaInstance;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.common.MyImageLoader;
import com.jaldavan.wybz.utils.FileUtils;
import com.jaldavan.wybz.utils.ParseUtils;
import com.jaldavan.wybz.utils.PreferencesUtils;
import com.jaldavan.wybz.utils.ToastUtils;

public class PlayShareActivity extends BaseActivity implements
		View.OnClickListener, IWeiboHandler.Response {

	/**
	 * Only homeTv, gcTv, the share entries, backIv and playIv get this activity as their click
	 * listener; authorTv and titleTv just show text, and gcTv has no case in onClick.
	 */
	private TextView homeTv, authorTv, titleTv, gcTv, wechatTv, wechatfsTv,
			qzoneTv, sinaTv, emailTv;
	private ImageView backIv, playIv, imgIv;
	private MusicDetailBean currMdb;

	/**
	 * Holds the last loaded cover; message 0 replaces it with its 150x150 scaled copy.
	 */
	private Bitmap logoBmp;

	private IWXAPI api;

	private IWeiboShareAPI mWeiboShareAPI = null;
	/**
	 * Built in shareSina and kept as fields because sendSinaRequest may run later, from the SSO
	 * callback, and reads both of them.
	 */
	private SendMultiMessageToWeiboRequest request;
	private AuthInfo authInfo;
	private SsoHandler mSsoHandler;

	private Context context = this;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so these
	 * cases run on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					// Scaling is done before saving so the file stays small; getLogoBmp and
					// shareQzone read this file, so a share made before the cover loads finds no
					// file there.
					logoBmp = Bitmap.createScaledBitmap(logoBmp, 150, 150, true);
					FileUtils.saveBmp(FileUtils.getTempImgSharePath(), logoBmp,
							true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				// A null obj leaves the current bean unchanged.
				if (null != msg.obj) {
					currMdb = ParseUtils.parseMusicDetailBean(msg.obj
							.toString());
				}
				break;
			case -2:
				ToastUtils.toast(PlayShareActivity.this, "加载失败");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share2);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		PushAgent.getInstance(context).onAppStart();
		setActivityTitle("分享");
		// A missing or non-MusicDetailBean extra makes the screen close at once; the return keeps
		// the view setup below from using a null bean.
		currMdb = (MusicDetailBean) getIntent().getSerializableExtra("bean");
		if (currMdb == null) {
			ToastUtils.toast(this, "数据异常");
			finish();
			return;
		}
		homeTv = (TextView) findViewById(R.id.share_tv_home);
		authorTv = (TextView) findViewById(R.id.share_tv_author);
		titleTv = (TextView) findViewById(R.id.share_tv_title);
		gcTv = (TextView) findViewById(R.id.share_tv_gc);
		wechatfsTv = (TextView) findViewById(R.id.share_tv_wechat_fs);
		wechatTv = (TextView) findViewById(R.id.share_tv_wechat);
		qzoneTv = (TextView) findViewById(R.id.share_tv_qzone);
		sinaTv = (TextView) findViewById(R.id.share_tv_sina);
		emailTv = (TextView) findViewById(R.id.share_tv_email);
		backIv = (ImageView) findViewById(R.id.share_iv_back);
		playIv = (ImageView) findViewById(R.id.share_iv_play);
		imgIv = (ImageView) findViewById(R.id.share_iv_img);

		// Both WeChat entries are hidden when the WeChat app is absent, so their share methods are
		// only reachable with it installed.
		wechatTv.setVisibility(api.isWXAppInstalled() ? View.VISIBLE
				: View.GONE);
		wechatfsTv.setVisibility(api.isWXAppInstalled() ? View.VISIBLE:View.GONE);
		homeTv.setOnClickListener(this);
		gcTv.setOnClickListener(this);
		wechatfsTv.setOnClickListener(this);
		wechatTv.setOnClickListener(this);
		qzoneTv.setOnClickListener(this);
		sinaTv.setOnClickListener(this);
		emailTv.setOnClickListener(this);
		backIv.setOnClickListener(this);
		playIv.setOnClickListener(this);

		authorTv.setText(currMdb.getAuthor());
		titleTv.setText(currMdb.getName());
		// Weibo is registered before any click can reach shareSina, which uses mWeiboShareAPI.
		initSina(savedInstanceState);
		MyImageLoader.getInstance(this).loadImage(currMdb.getPic(),
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap bitmap) {
						if (bitmap != null) {
							imgIv.setImageBitmap(bitmap);
							// The view shows the full-size bitmap, while the field is later
							// replaced by the scaled copy when message 0 is handled.
							logoBmp = bitmap;
							mHandler.sendEmptyMessage(0);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
	}

	private void initSina(Bundle savedInstanceState) {
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this,
				"YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();

		// Only a recreated activity looks for a Weibo result in its original intent; a fresh start
		// has none.
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The Weibo client returns share results through a new intent to this activity; they reach
		// onResponse, which does nothing with them.
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_iv_back:
			finish();
			break;
		case R.id.share_tv_home:
			// Playback is stopped and the button deselected before the broadcast, and the activity
			// then closes.
			playIv.setSelected(false);
			MediaInstance.getInstance().stopMediaPlay();
			sendBroadcast(new Intent("action_home"));
			finish();
			break;
		case R.id.share_iv_play:
			toPlay();
			break;
		case R.id.share_tv_wechat_fs:
			shareWechatFs();
			break;
		case R.id.share_tv_wechat:
			shareWechat();
			break;
		case R.id.share_tv_qzone:
			shareQzone();
			break;
		case R.id.share_tv_sina:
			shareSina();
			break;
		case R.id.share_tv_email:
			shareEmail();
			break;
		}
	}

	/**
	 * Returns the cover saved by handler message 0, or the launcher icon when there is none.
	 */
	private Bitmap getLogoBmp() {
		Bitmap bmp = null;
		try {
			// decodeFile returns null rather than throwing when the file is missing, so the null
			// check on return is what usually selects the icon.
			bmp = BitmapFactory.decodeFile(FileUtils.getTempImgSharePath());
		} catch (Exception e) {
			e.printStackTrace();
			bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_launcher);
		}
		return bmp != null ? bmp : BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
	}

	private void shareEmail() {
		if (currMdb != null) {
			// Text carries name, author and share link; the generic binary type widens the chooser
			// to any sending app.
			Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
			intent.putExtra("android.intent.extra.TEXT", currMdb.getName() + " "
					+ currMdb.getAuthor() + " "
					+ MyHttpClient.getSharePlayUrl(currMdb.getItemid()));
			intent.putExtra("android.intent.extra.SUBJECT", currMdb.getName());
			intent.setType("application/octet-stream");
			startActivity(Intent.createChooser(intent, "邮件分享"));
		}
	}

	private void shareWechat() {
		if (currMdb != null) {

			WXWebpageObject music = new WXWebpageObject();
			music.webpageUrl = MyHttpClient
					.getSharePlayUrl(currMdb.getItemid());

			WXMediaMessage msg = new WXMediaMessage(music);
			msg.title = currMdb.getName();
			msg.description = currMdb.getLyrics();

			msg.thumbData = Util.bmpToByteArray(getLogoBmp(), true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The timestamp keeps each transaction id distinct between requests.
			req.transaction = "music" + System.currentTimeMillis();
			req.message = msg;
			// Session sends to a chat; shareWechatFs is the same request with the timeline scene.
			req.scene = SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
		}
	}

	private void shareWechatFs() {
		if (currMdb != null) {

			WXWebpageObject music = new WXWebpageObject();
			music.webpageUrl = MyHttpClient
					.getSharePlayUrl(currMdb.getItemid());

			WXMediaMessage msg = new WXMediaMessage(music);
			msg.title = currMdb.getName();
			msg.description = currMdb.getLyrics();

			msg.thumbData = Util.bmpToByteArray(getLogoBmp(), true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = "music" + System.currentTimeMillis();
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			api.sendReq(req);
		}
	}

	private void shareSina() {
		if (currMdb != null) {
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

			weiboMessage.mediaObject = getMusicObj();

			request = new SendMultiMessageToWeiboRequest();
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;

			authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
					"http://www.share-app.example/api/weiboin.php",
					"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

			Oauth2AccessToken accessToken = PreferencesUtils
					.getSinaAccessToken(this);

			// A saved token with an empty string counts as absent and triggers authorization.
			if (accessToken != null
					&& !accessToken.getToken().equals("")) {
				sendSinaRequest(accessToken);
			} else {
				authorizeSinaRequest();
			}
		}
	}

	private void authorizeSinaRequest() {
		// The handler is kept in a field because onActivityResult must pass the SSO result to it
		// for the listener below to fire.
		mSsoHandler = new SsoHandler(this, authInfo);
		mSsoHandler.authorize(new WeiboAuthListener() {
			@Override
			public void onComplete(Bundle bundle) {
				Oauth2AccessToken mAccessToken = Oauth2AccessToken
						.parseAccessToken(bundle);
				// On success the token is saved, so later shares skip authorization.
				if (mAccessToken.isSessionValid()) {
					PreferencesUtils.saveSinaAccessToken(
							PlayShareActivity.this, mAccessToken);
					sendSinaRequest(mAccessToken);
				} else {
					bundle.getString("code", "");
				}
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onWeiboException(WeiboException e) {
			}
		});
	}

	private void sendSinaRequest(Oauth2AccessToken oauth2AccessToken) {
		// An invalid session sends nothing and shows no message.
		if (oauth2AccessToken.isSessionValid()) {
			mWeiboShareAPI.sendRequest(this, request, authInfo,
					oauth2AccessToken.getToken(), new WeiboAuthListener() {

						@Override
						public void onWeiboException(WeiboException e) {
							ToastUtils.toast(PlayShareActivity.this, "分享失败"
									+ e.getMessage());
						}

						@Override
						public void onComplete(Bundle bundle) {
							ToastUtils.toast(PlayShareActivity.this, "分享成功");
						}

						@Override
						public void onCancel() {
							ToastUtils.toast(PlayShareActivity.this, "分享取消");
						}
					});
		}
	}

	private MusicObject getMusicObj() {
		// 创建多媒体对象
		MusicObject musicObject = new MusicObject();
		// A fresh GUID each call, so every Weibo share is a new media object.
		musicObject.identify = Utility.generateGUID();
		musicObject.title = currMdb.getName();
		musicObject.description = currMdb.getAuthor();

		// 设置音乐图片
		musicObject.setThumbImage(getLogoBmp());
		// Action, data and HD data URLs all point to the same share page, built from the item id.
		musicObject.actionUrl = MyHttpClient
				.getSharePlayUrl(currMdb.getItemid());

		// 设置音乐地址
		musicObject.dataUrl = MyHttpClient
				.getSharePlayUrl(currMdb.getItemid());
		// 设置播放高质量音乐的地址
		musicObject.dataHdUrl = MyHttpClient
				.getSharePlayUrl(currMdb.getItemid());

		// 设置音乐时长
		musicObject.duration = 10;
		// 设置默认文本
		musicObject.defaultText = currMdb.getName() + " "
				+ currMdb.getAuthor();
		return musicObject;
	}

	private void shareQzone() {
		if (currMdb != null) {
			Bundle bundle = new Bundle();

			// Passes the QQ share type and its fields by string keys; imageLocalUrl points at the
			// cover file written by handler message 0.
			bundle.putInt("req_type", 1);
			bundle.putString("title", currMdb.getName());

			bundle.putString("summary",
					currMdb.getAuthor());

			bundle.putString("targetUrl",
					MyHttpClient.getSharePlayUrl(currMdb.getItemid()));

			bundle.putString("imageLocalUrl",
					FileUtils.getTempImgSharePath());

			Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID",
					getApplicationContext());
			tencent.shareToQQ(this, bundle, new IUiListener() {
				@Override
				public void onComplete(Object response) {
					// The activity is closed on a successful share, and finish also stops
					// playback.
					finish();
					ToastUtils.toast(PlayShareActivity.this, "分享成功");
				}

				@Override
				public void onError(UiError uiError) {

					ToastUtils.toast(PlayShareActivity.this, "分享失败"
							+ uiError.errorMessage);
				}

				@Override
				public void onCancel() {
					ToastUtils.toast(PlayShareActivity.this, "分享取消");
				}
			});

		}
	}

	private void toPlay() {
		// Toggles the preview: if playing it stops, otherwise it broadcasts a pause to the other
		// player and then starts this item's play URL.
		if (MediaInstance.getInstance().isPlay()) {
			playIv.setSelected(false);
			MediaInstance.getInstance().stopMediaPlay();
		} else {
			playIv.setSelected(true);
			sendBroadcast(new Intent("com.musicplay.action.PAUSE"));
			MediaInstance.getInstance().startMediaPlay(
					currMdb.getPlayurl());
		}
	}

	@Override
	protected void onResume() {
		// Playback is stopped whenever the screen resumes, such as after returning from a share
		// app, so the button may still look selected.
		MediaInstance.getInstance().stopMediaPlay();
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void finish() {
		super.finish();
		// Stopping here covers back, home and QQ success, since each of them calls finish.
		MediaInstance.getInstance().stopMediaPlay();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only set once Weibo authorization has started; other activity results pass straight to
		// the superclass.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResponse(BaseResponse baseResponse) {

	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the analytics onResume call so the page session is closed.
		MobclickAgent.onPause(this);
	}
}
