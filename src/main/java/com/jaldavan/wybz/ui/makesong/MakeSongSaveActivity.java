/*
 * Publishes a locally recorded song to the server and then lets the user share it. onCreate loads
 * the draft CzMusicBean named by the "czId" extra, and onActivityResult saves a picked cover image
 * and sets hasPic. The right title button calls toUpload, which posts the song fields and the
 * cover as a form; the HTTP callbacks pass the result to mHandler, which parses the new music id
 * into mid. The share buttons go through getNopload, which refuses to share until mid is set, so
 * the order is cover, then publish, then share, then home.
 */
package com.jaldavan.wybz.ui.makesong;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.bean.CzMusicBean;
import com.jaldavan.wybz.bean.MsgBean;
import com.jaldavan.wybz.bean.ShareBean;
import com.jaldavan.wybz.bean.UserBean;
import com.jaldavan.wybz.common.DoubleMediaInstance;
import com.jaldavan.wybz.common.Event;
import com.jaldavan.wybz.common.MediaInstance;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.common.IMediaPlayerListener;
import com.jaldavan.wybz.manager.DBManager;
import com.jaldavan.wybz.ui.BaseActivity;
import com.jaldavan.wybz.ui.MainActivity;
import com.jaldavan.wybz.ui.widget.dialog.TakePhotoDialog;
import com.jaldavan.wybz.utils.BitmapUtils;
import com.jaldavan.wybz.utils.DensityUtil;
import com.jaldavan.wybz.utils.FileUtils;
import com.jaldavan.wybz.utils.ParseUtils;
import com.jaldavan.wybz.utils.PreferencesUtils;
import com.jaldavan.wybz.utils.ToastUtils;
import com.jaldavan.wybz.utils.UmengShareUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;

public class MakeSongSaveActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Share target chosen by onClick and read by getNopload: 1 WeChat circle, 2 WeChat, 3 Qzone, 4
	 * Sina, 5 QQ.
	 */
	int sharePlate;
	/**
	 * Set only after the chosen cover is written to the draft's local image path; toUpload will
	 * not publish without it.
	 */
	boolean hasPic = false;
	//分享图标
	TextView wechatfsTv, wechatTv, qzoneTv, sinaTv, qqTv, gcTv;
	// 标题
	TextView titleTv, authorTv;
	ImageView share_iv_play,imgIv;

	/**
	 * Music id returned by the server; it stays empty until a publish succeeds, which is what
	 * gates both sharing and re-uploading.
	 */
	String mid;
	// 控件-进度条
	View progressView;
	TextView progressTv;
	ProgressBar progressPb;

	// 参数值
	String  imgUrl = "", shareTitle = "", shareContent = "", shareLink = "";// 分享内容
	String czId;
	long allTime;
	String url;
	// 录音的数据库
	DBManager dbManager;
	// 当前用户
	UserBean userBean;
	CzMusicBean czMusicBean;

	/**
	 * Switches the right title button from publishing to opening MainActivity.
	 */
	boolean isUploadSuccess;
	TakePhotoDialog takePhotoDialog;
	// 消息
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent by the upload's onFailure; the button keeps its publish role so the user can
			// try again.
			case -1:
				ToastUtils.toast(MakeSongSaveActivity.this, "上传失败，请重新发布");
				break;
			// msg.obj holds the response body as a String, sent by the upload's onSuccess.
			case 1:
				if (msg.obj != null) {
					mid = ParseUtils.parseMusicId(msg.obj.toString());
					if (mid != null) {
						isUploadSuccess = true;
						tv_right.setText("首页");
						showMsg("发布成功");
						EventBus.getDefault().post(new Event.PublishSuccessEvent());
						sendBroadcast(new Intent("action_update_user"));
						progressView.setVisibility(View.GONE);
						try {
							// Removes the published draft row and its local audio; any exception
							// is swallowed so a cleanup error cannot undo the success state shown
							// above.
							new DBManager(MakeSongSaveActivity.this).delCzMusicBean(czMusicBean.getId());
							new File(FileUtils.getLocalplayurl(czMusicBean.getId())).deleteOnExit();
						} catch (Exception e) {
						}
					} else {
						// No music id in the response, so it is read as a message bean and its
						// text is shown instead.
						MsgBean mb = ParseUtils.parseMsgBean(msg.obj
								.toString());
						showMsg(mb.getMessage());
					}
				} else {
					ToastUtils.toast(MakeSongSaveActivity.this, "网络异常");
				}
				break;
			default:
				break;
			}
		}
	};
	UmengShareUtil shareUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		// Leaves before userBean is read, since every later step uses the logged-in user's data.
		if (!isLogin) {
			finish();
			return;
		}
		userBean = PreferencesUtils.getUserInfo(this);

		setActivityTitle("保存分享");
		czId = getIntent().getStringExtra("czId");
		url = getIntent().getStringExtra("url");
		// Falls back to the field's current value, which is 0 on a new instance.
		allTime = getIntent().getLongExtra("allTime", allTime);
		// 得到录音的bean
		dbManager = new DBManager(this);
		czMusicBean = dbManager.selectCzMusicBeanById(czId);
		// Every later step reads czMusicBean, so a missing draft row ends the screen here.
		if (czMusicBean == null) {
			finish();
			return;
		}

		authorTv = (TextView) findViewById(R.id.share_tv_author);
		titleTv = (TextView) findViewById(R.id.share_tv_title);

		gcTv = (TextView) findViewById(R.id.share_tv_gc);
		wechatfsTv = (TextView) findViewById(R.id.share_tv_wechat_fs);
		wechatTv = (TextView) findViewById(R.id.share_tv_wechat);
		qzoneTv = (TextView) findViewById(R.id.share_tv_qzone);
		sinaTv = (TextView) findViewById(R.id.share_tv_sina);
		qqTv = (TextView) findViewById(R.id.share_tv_qq);
		// the layout shows QQ only where it is used; this screen has no mail share
		qqTv.setVisibility(View.VISIBLE);
		findViewById(R.id.share_tv_email).setVisibility(View.GONE);

		share_iv_play = (ImageView) findViewById(R.id.share_iv_play);
		imgIv = (ImageView) findViewById(R.id.share_iv_img);

		progressPb = (ProgressBar) findViewById(R.id.share_pb_progress);
		progressView = findViewById(R.id.share_layout_progress);
		progressTv = (TextView) findViewById(R.id.share_tv_progress);

		tv_right.setText("发布");

		gcTv.setOnClickListener(this);
		wechatfsTv.setOnClickListener(this);
		wechatTv.setOnClickListener(this);
		qzoneTv.setOnClickListener(this);
		sinaTv.setOnClickListener(this);
		qqTv.setOnClickListener(this);
		share_iv_play.setOnClickListener(this);
		imgIv.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		authorTv.setText(userBean.getName());
		titleTv.setText(czMusicBean.getTitle());
		// Keeps the play button's selected state in step with the shared player, including stops
		// that do not come from toPlay.
		MediaInstance.getInstance().setIMediaPlayerListener(
				new IMediaPlayerListener() {
					@Override
					public void onStart() {
						share_iv_play.setSelected(true);
					}

					@Override
					public void onStop() {
						share_iv_play.setSelected(false);
					}

					public void onPlay() {
						share_iv_play.setSelected(true);
					}

					@Override
					public void onPause() {
						share_iv_play.setSelected(false);
					}

					@Override
					public void onOver() {
						share_iv_play.setSelected(false);
					}

					@Override
					public void onError() {
						share_iv_play.setSelected(false);
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The same button publishes first and, once isUploadSuccess is set, goes to MainActivity
		// and closes this screen.
		case R.id.tv_right:
			if (isUploadSuccess) {
				Intent intent = new Intent(MakeSongSaveActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			} else {
				toUpload();
			}
			break;
		case R.id.share_iv_back:
			finish();
			break;
		case R.id.share_iv_img:
			showPhotoDialog();
			break;
		case R.id.share_iv_play:
			toPlay();
			break;
		case R.id.share_tv_sina:
			sharePlate=4;
			getNopload();
			break;
		case R.id.share_tv_wechat:
			sharePlate = 2;
			getNopload();
			break;
		case R.id.share_tv_wechat_fs:
			sharePlate = 1;
			getNopload();
			break;
		case R.id.share_tv_qq:
			sharePlate = 5;
			getNopload();
			break;
		case R.id.share_tv_qzone:
			sharePlate = 3;
			getNopload();
			break;
		}
	}

	void getNopload() {
		// Sharing needs the server id, because the share link is built from mid.
		if(TextUtils.isEmpty(mid)){
			showMsg("发布成功后才能分享");
		}else{
			shareTitle = czMusicBean.getTitle();
			shareLink = MyHttpClient.getSharePlayUrl(mid);
			shareContent = "我用音巢APP创作了一首歌，你也来试试吧，动动手指立马就能成为小伙伴眼中的原创大神~ 《"+shareTitle+"》 ▷"+shareLink+" (@音巢音乐)";
			// The cover is used only if the draft's local image file exists; otherwise imgUrl
			// keeps its earlier value.
			if(!TextUtils.isEmpty(FileUtils.getLocalImgPath(czMusicBean.getId())) && new File(FileUtils.getLocalImgPath(czMusicBean.getId())).exists()){
				imgUrl = FileUtils.getLocalImgPath(czMusicBean.getId());
			}
			// The ShareBean is built once, from the values of the first successful share, and
			// later targets reuse it.
			if(shareUtil == null){
				shareUtil = new UmengShareUtil(MakeSongSaveActivity.this, new ShareBean(shareTitle, userBean.getName(), shareContent, shareLink, imgUrl, ""));
			}
			switch (sharePlate) {
			case 1:
				shareUtil.toShareWeChatCircle();
				break;
			case 2:
				shareUtil.toShareWeChat();
				break;
			case 3:
				shareUtil.toShareQzone();
				break;
			case 4:
				shareUtil.toShareSina();
				break;
			case 5:
				shareUtil.toShareQQ();
				break;
			default:
				break;
			}
		}
		
	}

	void toUpload() {
		// Checks run in order: a cover is required first, then a second upload is refused once mid
		// is set.
		if (!hasPic) {
			ToastUtils.toast(this, "请上传图片");
		}else if(!TextUtils.isEmpty(mid)){
			ToastUtils.toast(this, "作品已上传");
		}else{
			// The progress panel stays visible until a successful response hides it in mHandler.
			progressView.setVisibility(View.VISIBLE);
			
			RequestParams params = new RequestParams();
			params.put("userid", userBean.getUserid());
			params.put("title", czMusicBean.getTitle());
			params.put("context", czMusicBean.getLyrics());
			params.put("createtype", czMusicBean.getCreatetype());
			params.put("hotid",czMusicBean.getHotid());
			Log.e("czMusicBean hotid",czMusicBean.getHotid());
			params.put("diyids", czMusicBean.getDiyids());
		
			params.put("speed",czMusicBean.getSpeed());
			// The draft's headset tag is sent as a flag: "tag_record_in" becomes "1", anything
			// else "0".
			if (czMusicBean.getUseheadset().equals("tag_record_in")) {
				params.put("useheadset", "1");
			}else {
				params.put("useheadset", "0");
			}
			
			try {
				File musicFile = new File(FileUtils.getLocalplayurl(czMusicBean.getId()));
				if (musicFile.exists()) {
					params.put("musicfile", url);
				}
				// Sends the cover saved by onActivityResult; a missing file throws
				// FileNotFoundException, which is only logged, and the request still goes out
				// without it.
				params.put("coverfile", new File(FileUtils.getLocalImgPath(czMusicBean.getId())));
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			params.put("is_issue", "1");
			Log.e("params", params.toString());
			
			MyHttpClient.post(MyHttpClient.getSaveWorkUrl(), params, new AsyncHttpResponseHandler() {
				@Override
				public void onProgress(long bytesWritten, long totalSize) {
					super.onProgress(bytesWritten, totalSize);
					// Percent of bytes sent so far, for example 512 of 2048 bytes gives (512 /
					// 2048) × 100 = 25.
					int count = (int) ((bytesWritten * 1.0 / totalSize) * 100);
					progressPb.setProgress(count);
					// Only the label is limited to 100; the bar still gets the raw count.
					if(count <= 100){
						progressTv.setText(count + "%");
					}
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// The response is passed to mHandler as a String so that parsing and view
					// changes happen in handleMessage.
					mHandler.sendMessage(mHandler.obtainMessage(1, new String(responseBody)));
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					mHandler.sendEmptyMessage(-1);
				}
			});
		}
	}

	/**
	 * 播放成品
	 */
	void toPlay() {
		// Toggles on the shared player's own state and updates the button at once, before the
		// listener reports back.
		if (MediaInstance.getInstance().isPlay()) {
			share_iv_play.setSelected(false);
			MediaInstance.getInstance().stopMediaPlay();
		} else {
			share_iv_play.setSelected(true);
			MediaInstance.getInstance().startMediaPlay(url);
		}
	}

	/**
	 * 显示选择图片dialog
	 */
	void showPhotoDialog() {
		if (takePhotoDialog == null) {
			takePhotoDialog = new TakePhotoDialog(this);
		}
		if (!takePhotoDialog.isShowing()) {
			takePhotoDialog.show();
			WindowManager.LayoutParams params = takePhotoDialog.getWindow().getAttributes();
			params.width = DensityUtil.getScreenW(this);
			takePhotoDialog.getWindow().setAttributes(params);
		}
	}

	@Override
	protected void onResume() {
		// Both shared players are stopped whenever the screen comes to the front, so audio from
		// other screens does not keep playing over this one.
		MediaInstance.getInstance().stopMediaPlay();
		DoubleMediaInstance.getInstance().stopMediaPlay();
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void finish() {
		super.finish();
		// Players are stopped after super.finish(), so playback ends on every path that closes
		// this screen.
		MediaInstance.getInstance().stopMediaPlay();
		DoubleMediaInstance.getInstance().stopMediaPlay();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled here; other codes still reach the share API below.
		switch (resultCode) {
		case RESULT_OK:
			if (data != null) {
				Uri mImageCaptureUri;
				Bundle extras;
				Bitmap image = null;
				mImageCaptureUri = data.getData();
				// A gallery pick arrives as a content Uri; otherwise the camera's small bitmap is
				// read from the "data" extra.
				if (mImageCaptureUri != null) {
					try {
					    image = MediaStore.Images.Media.getBitmap(getContentResolver(), mImageCaptureUri);
						if (image != null) {
							// Scaled with zoomBitmap at 300 before it is shown and saved, the same
							// as in the camera branch.
							image = BitmapUtils.zoomBitmap(image, 300);
							imgIv.setImageBitmap(image);
							// hasPic changes only if the file was written, because toUpload sends
							// this exact path as the cover.
							if (FileUtils.saveBmp(FileUtils.getLocalImgPath(czMusicBean.getId()), image, true)) {
								hasPic = true;
							}else {
								ToastUtils.toast(MakeSongSaveActivity.this, "图片保存失败");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					extras = data.getExtras();
					if (extras != null) {
						image = (Bitmap) extras.getParcelable("data");
						if (image != null) {
							image = BitmapUtils.zoomBitmap(image, 300);
							imgIv.setImageBitmap(image);
							if (FileUtils.saveBmp(FileUtils.getLocalImgPath(czMusicBean.getId()), image, true)) {
								hasPic = true;
							}else {
								ToastUtils.toast(MakeSongSaveActivity.this, "图片保存失败");
							}
						}
					}
				}

			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every result to the share SDK so that share callbacks from the targets in
		// getNopload reach it.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

}
