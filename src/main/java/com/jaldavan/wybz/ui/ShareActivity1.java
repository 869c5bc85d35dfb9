/*
 * Lets the user publish a locally recorded work and then share it. onCreate loads the work's local
 * record from DBManager using the "czId" extra and takes the audio address from the "url" extra.
 * The user picks a cover through a photo dialog; onActivityResult scales the picture and saves it,
 * which unlocks publishWork's multipart upload. Each share button (WeChat chat or Moments, QQ,
 * Weibo, email) needs songBean, the server's detail for the work; while it is null the button
 * calls submitWork instead, which either asks the user to publish first or requests the detail by
 * workId. Playback uses the shared MediaInstance player, which is stopped on resume and on finish.
 */
package com.jaldavan.wybz.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.bean.CzMusicBean;
import com.jaldavan.wybz.bean.MusicDetailBean;
import com.jaldavan.wybz.bean.UserBean;
import com.jaldavan.wybz.common.ApiClient;
import com.jaldavan.wybz.common.DoubleMediaInstance;
import com.jaldavan.wybz.common.MediaInstance;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.common.MyImageLoader;
import com.jaldavan.wybz.common.ScreenUtils;
import com.jaldavan.wybz.manager.DBManager;
import com.jaldavan.wybz.utils.BitmapUtils;
import com.jaldavan.wybz.utils.FileUtils;
import com.jaldavan.wybz.utils.PreferencesUtils;
import com.jaldavan.wybz.utils.ToastUtils;
import com.jaldavan.wybz.utils.UserUtils;
import com.jaldavan.wybz.view.RightSlideLayout;
import com.jaldavan.wybz.view.TakePhotoDialog;

import java.io.File;
import java.io.FileNotFoundException;

public class ShareActivity1 extends Activity implements View.OnClickListener, IWeiboHandler.Response {

	private String czId;
	/**
	 * Id of the uploaded work, set by none of the methods here; while it is null submitWork only
	 * shows a toast, and once it is set publishWork refuses a second upload.
	 */
	String workId;
	String musicUrl;

	private UserBean userBean;

	/**
	 * Server detail of the work; it is read here but assigned by none of these methods, and every
	 * share path checks it first.
	 */
	MusicDetailBean songBean;

	/**
	 * Local record of the work from DBManager; publishWork takes its fields from it, and its id
	 * keys the local play and cover file paths.
	 */
	CzMusicBean musicBean;
	/**
	 * Decoded from the launcher icon the first time a share finds it null, then kept, so later
	 * WeChat and Weibo shares reuse the same bitmap.
	 */
	Bitmap thumbBitmap;
	private String musicId;

	private ImageView backView, coverView;
	TextView saveView, homeView;
	private TextView authorView, titleView, gcView,
			wechatMomentsView, wechatView, qzoneView, sinaView, emailView;
	ImageView playView;
	private RightSlideLayout slideLayout;

	View progressLayout;
	ProgressBar progressBar;
	TextView progressText;

	private DBManager dbManager;
	/**
	 * Becomes true only after a picked cover has been saved to the local image path; publishWork
	 * will not upload until then.
	 */
	private boolean imageSet = false;

	// 微信
	private IWXAPI wxApi;
	// 新浪微博分享接口实例
	private IWeiboShareAPI weiboApi = null;

	/**
	 * Built in shareToWeibo before either authorizeWeibo or sendWeiboShare runs; both of those
	 * depend on it already being set.
	 */
	private AuthInfo authInfo;
	// 授权认证所需的helper类
	private SsoHandler ssoHandler;
	// 多媒体消息请求对象
	private SendMultiMessageToWeiboRequest weiboRequest;

	private Context context = this;

	private TakePhotoDialog photoDialog;

	Handler mainHandler = new ShareMainHandler(this);
	Handler updateHandler = new ShareUpdateHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);

		PushAgent.getInstance(context).onAppStart();

		userBean = UserUtils.getUser(this);

		Log.d("this is me-----", "userBean:" + userBean);
		if (userBean == null || userBean.getUserid() == null) {
			finish();
		}

		czId = this.getIntent().getStringExtra("czId");
		musicUrl = this.getIntent().getStringExtra("url");
		Log.d("this is me-----", "url:" + musicUrl);
		Log.d("this is me-----", "czId:" + czId);
		dbManager = new DBManager(this);
		musicBean = dbManager.selectCzMusicBeanById(czId);

		Log.d("this is me----", "czMusicBean:" + musicBean);
		if (musicBean == null) {
			finish();
		}

		musicId = this.getIntent().getStringExtra("id");
		Log.d("this is me----", "id:" + musicId);

		saveView = (TextView) findViewById(R.id.share_tv_save);
		homeView = (TextView) findViewById(R.id.share_tv_home);
		// the layout shows these two only where they are used
		saveView.setVisibility(View.VISIBLE);
		homeView.setVisibility(View.VISIBLE);
		authorView = (TextView) findViewById(R.id.share_tv_author);
		titleView = (TextView) findViewById(R.id.share_tv_title);

		gcView = (TextView) findViewById(R.id.share_tv_gc);

		wechatMomentsView = (TextView) findViewById(R.id.share_tv_wechat_fs);
		wechatView = (TextView) findViewById(R.id.share_tv_wechat);
		qzoneView = (TextView) findViewById(R.id.share_tv_qzone);
		sinaView = (TextView) findViewById(R.id.share_tv_sina);
		emailView = (TextView) findViewById(R.id.share_tv_email);

		backView = (ImageView) findViewById(R.id.share_iv_back);
		playView = (ImageView) findViewById(R.id.share_iv_play);
		coverView = (ImageView) findViewById(R.id.share_iv_img);

		progressBar = (ProgressBar) findViewById(R.id.share_pb_progress);
		progressLayout = findViewById(R.id.share_layout_progress);
		progressText = (TextView) findViewById(R.id.share_tv_progress);

		saveView.setOnClickListener(this);
		homeView.setOnClickListener(this);
		gcView.setOnClickListener(this);
		wechatMomentsView.setOnClickListener(this);
		wechatView.setOnClickListener(this);
		qzoneView.setOnClickListener(this);
		sinaView.setOnClickListener(this);
		emailView.setOnClickListener(this);

		backView.setOnClickListener(this);
		playView.setOnClickListener(this);
		coverView.setOnClickListener(this);

		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		// The WeChat chat and Moments buttons are hidden when the WeChat app is not installed, so
		// their share methods can only run when it is.
		wechatView.setVisibility(wxApi.isWXAppInstalled() ? View.VISIBLE : View.GONE);
		wechatMomentsView.setVisibility(wxApi.isWXAppInstalled() ? View.VISIBLE : View.GONE);

		// The right-slide layout is inflated without a parent and then attached to this activity.
		slideLayout = (RightSlideLayout) LayoutInflater.from(this).inflate(R.layout.activity_right_slide, null);
		slideLayout.attachToActivity(this);

		// Registers this screen's listener with the shared MediaInstance player, which togglePlay
		// and the lifecycle methods also drive.
		MediaInstance.getInstance().setIMediaPlayerListener(new ShareSessionCallback(this));

		initWeibo(savedInstanceState);
	}

	private void initWeibo(Bundle savedInstanceState) {

		weiboApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		weiboApi.registerApp();
		// A pending Weibo response is read from the launch intent only when the activity is
		// recreated from saved state.
		if (savedInstanceState != null) {
			weiboApi.handleWeiboResponse(getIntent(), ShareActivity1.this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// When Weibo returns to this already running activity, its result arrives as a new intent
		// and is passed to onResponse.
		weiboApi.handleWeiboResponse(intent, ShareActivity1.this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		authorView.setText(userBean.getName());
		// The title prefers the local record's title and uses songBean's name only when there is
		// no local record.
		if (musicBean != null) {
			titleView.setText(musicBean.getTitle());
		} else if (songBean != null) {
			titleView.setText(songBean.getName());
		}
	}

	void loadCover(String url) {
		// Reads songBean's picture, so songBean must be non-null here; the loaded image goes to
		// ShareCoverCallback.
		MyImageLoader.getInstance(this).loadImage(songBean.getPic(), new ShareCoverCallback(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_iv_back: // 返回
			finish();
			break;
		case R.id.share_tv_save: // 发布

			publishWork();
			break;
		case R.id.share_tv_home:// 首页

			// Tells the home screen to update before opening IndexActivity, then closes this
			// screen.
			sendBroadcast(new Intent("action_update_home"));
			startActivity(new Intent(this, IndexActivity.class));

			finish();
			Log.d("aaaaaa这是首页", "我进来了");

			break;
		case R.id.share_iv_img: // 选择封面

			pickPhoto();
			break;
		case R.id.share_iv_play: // 播放

			togglePlay();
			break;
		case R.id.share_tv_wechat_fs:// 微信朋友圈
			Log.d("aaaaaa这是朋友圈", "我进来了");
			shareToWechatMoments();

			break;
		case R.id.share_tv_wechat:// 微信
			Log.d("aaaaaa这是微信", "我进来了");
			shareToWechat();

			break;
		case R.id.share_tv_qzone: // QQ空间
			Log.d("aaaaaa这是空间", "我进来了");

			shareToQzone();
			break;
		case R.id.share_tv_sina: // 新浪微博
			Log.d("aaaaaa这是微博", "我进来了");

			shareToWeibo();
			break;
		case R.id.share_tv_email: // 邮箱
			shareByEmail();
			Log.d("aaaaaa这是邮件", "我进来了");
			break;
		}
	}

	private void shareByEmail() {
		if (songBean == null) {
			submitWork(workId);
		} else {
			// Sends the song name and author as text and the name as subject, through a chooser
			// the user picks a mail app from.
			Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			intent.putExtra(Intent.EXTRA_TEXT, songBean.getName() + " " + songBean.getAuthor());
			intent.putExtra(Intent.EXTRA_SUBJECT, songBean.getName());
			intent.setType("application/octet-stream");
			startActivity(Intent.createChooser(intent, "邮件分享"));
		}
	}

	private void shareToWechat() {
		if (songBean == null) {
			submitWork(workId);
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = MyHttpClient.getSharePlayUrl(songBean.getItemid());
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = songBean.getName();
			msg.description = songBean.getLyrics();

			if (thumbBitmap == null) {
				thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
			}
			// The WeChat message carries the thumbnail as bytes; a null thumbBitmap is replaced by
			// the launcher icon just above.
			msg.thumbData = Util.bmpToByteArray(thumbBitmap, false);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// A time-based transaction string tags each request, so two shares at different times
			// get different tags.
			req.transaction = "music" + System.currentTimeMillis();
			req.message = msg;
			// The chat scene; shareToWechatMoments builds the same message and differs only in
			// using the timeline scene.
			req.scene = SendMessageToWX.Req.WXSceneSession;
			// 调用api接口发送数据到微信
			wxApi.sendReq(req);
		}
	}

	private void shareToWechatMoments() {
		if (songBean == null) {
			submitWork(workId);
		} else {
			if (wxApi == null)
				wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = MyHttpClient.getSharePlayUrl(songBean.getItemid());
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = songBean.getName();
			msg.description = songBean.getLyrics();

			if (thumbBitmap == null) {
				thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
			}
			msg.thumbData = Util.bmpToByteArray(thumbBitmap, false);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = "music" + System.currentTimeMillis();
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			// 调用api接口发送数据到微信
			wxApi.sendReq(req);
		}
	}

	private void shareToWeibo() {

		if (songBean == null) {
			submitWork(workId);
		} else {
			// 初始化微博的分享消息

			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
			weiboMessage.mediaObject = buildMusicObject();

			weiboRequest = new SendMultiMessageToWeiboRequest();
			weiboRequest.transaction = String.valueOf(System.currentTimeMillis());
			weiboRequest.multiMessage = weiboMessage;

			authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.share.example/api/weiboin.php",
					"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

			Oauth2AccessToken token = PreferencesUtils.getSinaAccessToken(this);
			// A stored token with a non-empty string is used directly; with no stored token or an
			// empty one, authorization starts first and the send follows from its callback.
			if (token != null && !token.getToken().equals("")) {
				sendWeiboShare(token);
			} else {
				authorizeWeibo();
			}
		}
	}

	private void authorizeWeibo() {
		// Kept in a field because onActivityResult passes every result to it, which is how the SSO
		// login reports back.
		ssoHandler = new SsoHandler(this, authInfo);
		ssoHandler.authorize(new ShareSsoCallback(this));
	}

	/**
	 * 发送
	 */
	void sendWeiboShare(Oauth2AccessToken token) {
		// An expired token starts authorization again, which sends from its callback.
		if (token.isSessionValid()) {
			weiboApi.sendRequest(ShareActivity1.this, weiboRequest, authInfo, token.getToken(),
					new ShareWeiboCallback(this));
		} else {
			authorizeWeibo();
		}
	}

	/**
	 * 创建音乐分享消息对象。
	 *
	 * @return 媒体消息对象。
	 */
	private MusicObject buildMusicObject() {

		MusicObject musicObject = new MusicObject();
		// A fresh GUID identifies each music object, so repeated shares are distinct messages.
		musicObject.identify = Utility.generateGUID();
		musicObject.title = songBean.getName();
		musicObject.description = songBean.getAuthor();

		if (thumbBitmap == null)
			thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		musicObject.setThumbImage(thumbBitmap);

		// 设置 Music 的URL地址
		musicObject.actionUrl = songBean.getPlayurl();

		// 设置 Music 的 DataURL地址
		musicObject.dataUrl = songBean.getPlayurl();
		musicObject.dataHdUrl = songBean.getPlayurl();
		musicObject.duration = 10;
		musicObject.defaultText = songBean.getName();
		return musicObject;
	}

	private void shareToQzone() {
		if (songBean == null) {
			submitWork(workId);
		} else {
			Bundle params = new Bundle();
			params.putInt("req_type", 1);
			params.putString("title", songBean.getName());
			params.putString("summary", songBean.getAuthor());
			params.putString("targetUrl", songBean.getPlayurl());
			params.putString("imageLocalUrl", FileUtils.getTempImgSharePath());

			// A Tencent instance is created on each QQ share, and the outcome goes to
			// ShareQqCallback.
			Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
			mTencent.shareToQQ(this, params, new ShareQqCallback(this));
		}
	}

	// 作品未发布时提示，否则请求作品信息
	final void submitWork(String id) {
		// A null id means the work was never uploaded, so nothing is requested.
		if (id == null) {
			ToastUtils.toast(this, "请先发布");
		} else {
			String url = ApiClient.playDetailUrl(id, "", "");
			ApiClient.get(url, null, new ShareWorkCallback(this));
		}
	}

	private void publishWork() {
		Log.d("aaaaaa这是发布", "我进来了");
		// Checks run in order: no cover comes first, then already uploaded. For example, with
		// imageSet false and workId set, the toast asks for a picture.
		if (!imageSet) {
			ToastUtils.toast(this, "请上传图片");
		} else if (workId != null) {
			ToastUtils.toast(this, "作品已上传");
		} else {
			progressLayout.setVisibility(View.VISIBLE);
			// Hiding the save button while the progress view shows keeps it from being tapped
			// again during the upload.
			saveView.setVisibility(View.GONE);

			RequestParams params = new RequestParams();

			params.put("userid", userBean.getUserid());
			params.put("title", musicBean.getTitle());
			params.put("context", musicBean.getLyrics());
			params.put("createtype", musicBean.getCreatetype());
			params.put("hotid", musicBean.getHotid());
			params.put("diyids", musicBean.getDiyids());
			params.put("speed", musicBean.getSpeed());

			// The headset flag becomes "1" only for "tag_record_in" and "0" for any other value.
			if (musicBean.getUseheadset().equals("tag_record_in")) {
				params.put("useheadset", "1");
			} else {
				params.put("useheadset", "0");
			}

			try {
				File file = new File(FileUtils.getLocalplayurl(musicBean.getId()));
				// musicfile is added only when the local play file for this work's id exists.
				if (file.exists()) {
					params.put("musicfile", musicUrl);
				}
				// Adding a File throws FileNotFoundException when the cover file is missing; the
				// catch only logs it, and the upload still goes out without coverfile.
				params.put("coverfile", new File(FileUtils.getLocalImgPath(musicBean.getId())));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			params.put("is_issue", "1");

			Log.d("aaaaaa", "userid" + userBean.getUserid());
			Log.d("aaaaaa", "title" + musicBean.getTitle());
			Log.d("aaaaaa", "context" + musicBean.getLyrics());
			Log.d("aaaaaa", "createtype" + musicBean.getCreatetype());
			Log.d("aaaaaa", "hotid" + musicBean.getHotid());
			Log.d("aaaaaa", "diyids" + musicBean.getDiyids());
			Log.d("aaaaaa", "speed" + musicBean.getSpeed());

			Log.d("aaaaaa", "useheadset" + "tag_record_in");

			Log.d("aaaaaa", "musicfile" + musicUrl);
			Log.d("aaaaaa", "coverfile" + new File(FileUtils.getLocalImgPath(musicBean.getId())));
			Log.d("aaaaaa", "is_issue" + "1");

			// The upload's response is handled by ShareUploadCallback.
			ApiClient.post(MyHttpClient.getSaveWorkUrl(), params, new ShareUploadCallback(this));
		}
	}

	void onPlayError(String msg) {
		if (msg == null) {
			ToastUtils.toast(context, "播放出错:" + msg);
		} else {
			// The tag holds the last state set by setPlayState; only a Boolean true stops the
			// player and resets the icon.
			if (playView.getTag() instanceof Boolean && (Boolean) playView.getTag()) {
				MediaInstance.getInstance().stopMediaPlay();
				setPlayState(false);
			}
		}
	}

	void setPlayState(boolean isPlay) {
		// The tag stores the state alongside the icon, so onPlayError can check it without asking
		// the player.
		playView.setImageResource(isPlay ? R.drawable.ic_tun_zan : R.drawable.ic_tuin_ps);
		playView.setTag(isPlay);
	}

	private void togglePlay() {
		// Toggling asks the shared player whether it is playing, not the view's tag, and marks the
		// view selected only while playback is starting.
		if (MediaInstance.getInstance().isPlay()) {
			playView.setSelected(false);
			MediaInstance.getInstance().stopMediaPlay();
		} else {
			playView.setSelected(true);
			MediaInstance.getInstance().startMediaPlay(musicUrl);
		}
	}

	private void pickPhoto() {
		// The dialog is created once and reused; each time it is shown, its window width is set to
		// the screen width.
		if (photoDialog == null) {
			photoDialog = new TakePhotoDialog(this);
		}
		if (!photoDialog.isShowing()) {
			photoDialog.show();
			WindowManager.LayoutParams lp = photoDialog.getWindow().getAttributes();
			lp.width = ScreenUtils.getScreenWidth(this);
			photoDialog.getWindow().setAttributes(lp);
		}
	}

	@Override
	protected void onResume() {
		// Both shared players are stopped before super.onResume, so audio started elsewhere does
		// not carry over onto this screen.
		MediaInstance.getInstance().stopMediaPlay();
		DoubleMediaInstance.getInstance().stopMediaPlay();
		super.onResume();

		MobclickAgent.onResume(this);
	}

	@Override
	public void finish() {
		super.finish();
		// Both players are also stopped on finish, so playback does not go on after this screen
		// closes.
		MediaInstance.getInstance().stopMediaPlay();
		DoubleMediaInstance.getInstance().stopMediaPlay();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent) {
		// Only RESULT_OK is handled for the cover. A result with a data URI is read through
		// MediaStore; one without a URI falls back to the "data" bitmap extra. In both cases the
		// picture is scaled, shown and saved.
		switch (resultCode) {
		case RESULT_OK:
			if (imageReturnIntent != null) {
				Uri imageUri = imageReturnIntent.getData();
				if (imageUri != null) {
					try {
						Bitmap photo = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
						if (photo != null) {
							Bitmap scaledBitmap = BitmapUtils.zoomBitmap(photo, 300);
							coverView.setImageBitmap(scaledBitmap);

							if (!FileUtils.saveBmp(FileUtils.getLocalImgPath(musicBean.getId()),
									scaledBitmap, true)) {
								ToastUtils.toast(this, "图片保存失败");
							} else {
								// imageSet becomes true only when the save succeeds; a failed save
								// or an exception leaves it as it was.
								imageSet = true;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Bundle extras = imageReturnIntent.getExtras();
					if (extras != null) {
						Bitmap photo = (Bitmap) extras.getParcelable("data");
						if (photo != null) {
							Bitmap scaledBitmap = BitmapUtils.zoomBitmap(photo, 300);
							coverView.setImageBitmap(scaledBitmap);

							if (!FileUtils.saveBmp(FileUtils.getLocalImgPath(musicBean.getId()),
									scaledBitmap, true)) {
								ToastUtils.toast(this, "图片保存失败");
							} else {
								imageSet = true;
							}
						}
					}
				}
			}
			break;
		}

		// Every result, cover picks included, also goes to the SSO handler once Weibo
		// authorization has started.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, imageReturnIntent);
		}
		super.onActivityResult(requestCode, resultCode, imageReturnIntent);
	}

	@Override
	public void onResponse(BaseResponse baseResponse) {
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
