/*
 * Lets the user tune and publish a saved local work before sharing it. onCreate loads the
 * logged-in user and the work record named by the czId extra, binds the views and builds the music
 * and template file paths. A cover must be picked first through the photo dialog; onActivityResult
 * scales it, shows it, saves it and sets imageSaved. The seek bars store their progress when a
 * drag ends, and the save button reads the SlideButton state and calls publishWork, which posts
 * the work with an effect package chosen by that state. A successful reply stores the mid and
 * detail fields and opens ShareActivity through openShare.
 */
package com.jaldavan.wybz.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.utils.Utility;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.bean.CzMusicBean;
import com.jaldavan.wybz.bean.MusicDetail;
import com.jaldavan.wybz.bean.MusicDetailBean;
import com.jaldavan.wybz.bean.UserBean;
import com.jaldavan.wybz.common.ApiClient;
import com.jaldavan.wybz.common.DoubleMediaInstance;
import com.jaldavan.wybz.common.MediaInstance;
import com.jaldavan.wybz.common.MyImageLoader;
import com.jaldavan.wybz.common.ScreenUtils;
import com.jaldavan.wybz.image.util.TransformationBitmapLoadHandler;
import com.jaldavan.wybz.manager.DBManager;
import com.jaldavan.wybz.utils.BitmapUtils;
import com.jaldavan.wybz.utils.FileUtils;
import com.jaldavan.wybz.utils.ToastUtils;
import com.jaldavan.wybz.utils.UserUtils;
import com.jaldavan.wybz.view.TakePhotoDialog;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class TuningActivity1 extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private TextView saveTextView;
	private ImageView backImageView;
	private ImageView coverImageView;
	private SeekBar voiceSeekBar;
	private SeekBar bgVoiceSeekBar;
	private UserBean userInfo;

	private DBManager dbManager;
	private CzMusicBean workInfo;

	private TakePhotoDialog takePhotoDialog;
	MusicDetail musicDetail;
	Bitmap defaultThumb;
	private String czId;
	private String workId;
	private String pendingId;
	private MusicDetail unusedDetail;

	private String unusedText;

	/* 声音滑动距离 */
	private int voiceProgress;
	/* 背景声音滑动距离 */
	private int bgVoiceProgress;
	// 目标文件
	private File musicFile;
	private File bgFile;

	private SlideButton slideButton;
	/**
	 * Overwritten from the SlideButton on each save press, before publishWork reads it.
	 */
	private boolean chosen = true;

	/**
	 * Set only when a picked cover has been written to the work's image path; publishWork refuses
	 * to run until then.
	 */
	private boolean imageSaved = false;
	
	ToastUtils toastUtils = new ToastUtils(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tuning_layout1);
		userInfo = UserUtils.getUser(this);
		// Without a logged-in user id the screen closes, as it does below when no local work
		// matches czId.
		if (userInfo == null || userInfo.getUserid() == null) {
			finish();
		}

		// czId keys the local work lookup, the music path and the "czId" passed to ShareActivity.
		// The "id" extra (workId) names the background template file.
		czId = getIntent().getStringExtra("czId");
		dbManager = new DBManager(this);
		workInfo = dbManager.selectCzMusicBeanById(czId);

		if (workInfo == null) {
			finish();
		}
		bindViews();
		slideButton = (SlideButton) findViewById(R.id.slideBtn_id);
		workId = getIntent().getStringExtra("id");

		musicFile = new File(FileUtils.getLocalplayurl(czId));
		// The template cache name is "template_" followed by the id extra, e.g. id 12 gives
		// template_12.
		bgFile = new File(FileUtils.getMusicCachePath("template_" + workId));

		Log.d("TAG_filename", String.valueOf(musicFile));
		Log.d("TAG_bgfilename", String.valueOf(bgFile));
	}

	private void bindViews() {
		saveTextView = (TextView) findViewById(R.id.tuning_tv_save);
		backImageView = (ImageView) findViewById(R.id.tuning_iv_back);
		coverImageView = (ImageView) findViewById(R.id.tuning_iv_img);

		voiceSeekBar = (SeekBar) findViewById(R.id.play_tu_voice);
		bgVoiceSeekBar = (SeekBar) findViewById(R.id.play_tu_bgvoice);

		saveTextView.setOnClickListener(this);
		backImageView.setOnClickListener(this);
		coverImageView.setOnClickListener(this);
		bgVoiceSeekBar.setOnSeekBarChangeListener(this);
		voiceSeekBar.setOnSeekBarChangeListener(this);
	}

	/**
	 * Every exit, including the back icon and the early exits in onCreate, stops both players.
	 */
	@Override
	public void finish() {
		super.finish();
		MediaInstance.getInstance().stopMediaPlay();
		DoubleMediaInstance.getInstance().stopMediaPlay();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tuning_iv_back:
			finish();
			break;
		case R.id.tuning_tv_save:
			// The toggle is read at press time, so the effect choice is whatever the switch shows
			// when Save is tapped.
			chosen = slideButton.returnNowChoose();
			publishWork(chosen, musicFile, bgFile);
			break;
		case R.id.tuning_iv_img:
			showTakePhotoDialog();
			break;
		default:
			break;
		}

	}

	/**
	 * midValue stays null until a publish reply succeeds, and publishWork uses it to block a
	 * second upload. detailBean holds the raw detail JSON string from the same reply.
	 */
	String midValue;
	String detailBean;

	/**
	 * Needs detailBean from a successful publish reply. It is parsed with Gson only to read
	 * playurl, while the raw string is also passed on as DetailBean. The broadcast goes out before
	 * ShareActivity starts.
	 */
	public void openShare() {
		sendBroadcast(new Intent("action_update_user"));

		Intent intent = new Intent(this, ShareActivity.class);
		intent.putExtra("czId", czId);
		intent.putExtra("url", new Gson().fromJson(detailBean, MusicDetailBean.class).getPlayurl());
		intent.putExtra("DetailBean", detailBean);
		intent.putExtra("CzMusicID", workInfo.getId());
		intent.putExtra("Mid", midValue);
		startActivity(intent);
		Log.d("TAG_Share", "ShareActivity");
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Progress is stored only when a drag ends, so a bar the user never touches leaves its field
	 * at 0.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		switch (seekBar.getId()) {
		case R.id.play_tu_voice:
			voiceProgress = seekBar.getProgress();
			Log.d("TAG_seek", String.valueOf(seekBar.getProgress()));

			break;
		case R.id.play_tu_bgvoice:
			bgVoiceProgress = seekBar.getProgress();
			Log.d("TAG_seek", String.valueOf(seekBar.getProgress()));
			break;
		}
	}

	/**
	 * Two guards run first: a missing saved cover shows a prompt, and a non-null midValue means
	 * this work was already published. Both branches build the same request and differ only in the
	 * effect settings inside json_package.
	 */
	public void publishWork(boolean isEffect, File sourceFile, File targetFile) {
		if (!imageSaved) {
			toastUtils.toast_short(this, "请上传图片");
			return;
		}
		if (midValue != null) {
			toastUtils.toast_short(this, "作品已上传");
			return;
		}

		Log.d("TAG_choose", String.valueOf(isEffect));
		if (isEffect == true) {
			Log.d("TAG_isChoose", "yes");
			JSONObject jsonmain = new JSONObject();
			JSONObject jobhead = new JSONObject();
			JSONObject jobbody = new JSONObject();

			try {
				jobbody.put("filename", "");
				jobbody.put("bgfilename", "");
				// With the effect on, volumes are sent as fractions: progress 75 becomes "0.75"
				// and an untouched bar becomes "0.0".
				jobbody.put("v", String.valueOf(voiceProgress / 100.0));
				jobbody.put("bgv", String.valueOf(bgVoiceProgress / 100.0));
				jobbody.put("channel", "1");
				jobbody.put("channel_level", "1");
				jobbody.put("bass", "3");
				jobbody.put("bass_level", "1");
				jobbody.put("reverb", "30 30 90 100 50");

				jobbody.put("delay", "1500");
				jobbody.put("decay", "50");

				jsonmain.put("head", jobhead);
				jsonmain.put("body", jobbody);
				Log.d("TAG_http", String.valueOf(jsonmain));
				Log.d("TAG_http", "run2");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			RequestParams params = new RequestParams();
			params.put("userid", userInfo.getUserid());
			params.put("title", workInfo.getTitle());
			params.put("context", workInfo.getLyrics());
			params.put("createtype", workInfo.getCreatetype());
			params.put("hotid", workInfo.getHotid());
			params.put("diyids", workInfo.getDiyids());

			params.put("speed", workInfo.getSpeed());
			// The nested head/body JSON object travels as a single json_package form field.
			params.put("json_package", jsonmain);
			// useheadset is "1" only when the stored value equals "tag_record_in", otherwise "0".
			if (workInfo.getUseheadset().equals("tag_record_in")) {
				params.put("useheadset", "1");
			} else {
				params.put("useheadset", "0");
			}
			Log.d("TAG_parmas", String.valueOf(params));

			try {
				// The music file is attached only if it exists on disk. The cover is always
				// attached from the path that onActivityResult saved to.
				File file = new File(FileUtils.getLocalplayurl(workInfo.getId()));
				if (file.exists()) {
					params.put("musicfile", file);
				}
				params.put("coverfile", new File(FileUtils.getLocalImgPath(workInfo.getId())));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			// The loading dialog is shown in onStart and hidden in onFinish, so it covers the
			// whole request whatever the outcome.
			ApiClient.post(ApiClient.getPublishUrl(), params, new JsonHttpResponseHandler() {

				@Override
				public void onStart() {
					super.onStart();
					showLoading("", "正在上传");
				}

				@Override
				public void onFinish() {
					super.onFinish();
					hideLoading();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Log.d("TAG_musicfile", String.valueOf(response));
					if (response == null) {
						return;
					}

					try {
						// The reply's ret field is itself a JSON string; it is parsed again and
						// its inner ret is compared with ApiClient.RESULE_OK.
						String retJson = response.getString("ret");
						JSONObject jobret = new JSONObject(retJson);

						if (ApiClient.RESULE_OK.equals(jobret.getString("ret"))) {
							// mid and detail must be stored before openShare, which reads both
							// fields.
							midValue = response.getString("mid");
							detailBean = response.getString("detail");
							openShare();
							Log.d("TAG_musicfile", String.valueOf(response.getString("mid")));
							Log.d("TAG_musicfile", String.valueOf(response.getString("detail")));
						}
					} catch (Exception e) {
						// Any parse error shows the failure toast only if mid was not yet stored,
						// so an error after mid is set stays silent.
						if(midValue == null){
							toastUtils.toast_short(TuningActivity1.this, "发布失败");
						}
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String msg, Throwable t) {
					super.onFailure(statusCode, headers, msg, t);
				}

			});
		} else {
			Log.d("TAG_isChoose", "No");
			JSONObject jsonmain = new JSONObject();
			JSONObject jobhead = new JSONObject();
			JSONObject jobbody = new JSONObject();
			try {
				jobbody.put("filename", "");
				jobbody.put("bgfilename", "");
				// With the effect off, progress goes out unscaled: 75 is sent as "75", and bass
				// and reverb use "1".
				jobbody.put("v", String.valueOf(voiceProgress));
				jobbody.put("bgv", String.valueOf(bgVoiceProgress));
				jobbody.put("channel", "1");
				jobbody.put("channel_level", "1");
				jobbody.put("bass", "1");
				jobbody.put("bass_level", "1");
				jobbody.put("reverb", "1");
				jobbody.put("delay", "1500");
				jobbody.put("decay", "50");

				jsonmain.put("head", jobhead);
				jsonmain.put("body", jobbody);
				Log.d("TAG_http", String.valueOf(jsonmain));
				Log.d("TAG_http", "run2");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			RequestParams params = new RequestParams();
			params.put("userid", userInfo.getUserid());
			params.put("title", workInfo.getTitle());
			params.put("context", workInfo.getLyrics());
			params.put("createtype", workInfo.getCreatetype());
			params.put("hotid", workInfo.getHotid());
			params.put("diyids", workInfo.getDiyids());

			params.put("speed", workInfo.getSpeed());
			params.put("json_package", jsonmain);
			if (workInfo.getUseheadset().equals("tag_record_in")) {
				params.put("useheadset", "1");
			} else {
				params.put("useheadset", "0");
			}
			Log.d("TAG_parmas", String.valueOf(params));

			try {
				File file = new File(FileUtils.getLocalplayurl(workInfo.getId()));
				if (file.exists()) {
					params.put("musicfile", file);
				}
				params.put("coverfile", new File(FileUtils.getLocalImgPath(workInfo.getId())));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			ApiClient.post(ApiClient.getPublishUrl(), params, new JsonHttpResponseHandler() {

				@Override
				public void onStart() {
					super.onStart();
					showLoading("", "正在上传");
				}

				@Override
				public void onFinish() {
					super.onFinish();
					hideLoading();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Log.d("TAG_musicfile", String.valueOf(response));
					if (response == null) {
						return;
					}

					try {
						String retJson = response.getString("ret");
						JSONObject jobret = new JSONObject(retJson);

						if (ApiClient.RESULE_OK.equals(jobret.getString("ret"))) {
							midValue = response.getString("mid");
							detailBean = response.getString("detail");
							openShare();
							Log.d("TAG_musicfile", String.valueOf(response.getString("mid")));
							Log.d("TAG_musicfile", String.valueOf(response.getString("detail")));
						}
					} catch (Exception e) {
						if(midValue == null){
							toastUtils.toast_short(TuningActivity1.this, "发布失败");
						}
						
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String msg, Throwable t) {
					super.onFailure(statusCode, headers, msg, t);
				}

			});
		}
	}

	/**
	 * Needs a mid from an earlier publish; with none it only prompts. On success the fetched play
	 * detail is only logged.
	 */
	private void shareWork(String midValue) {
		if (midValue == null) {
			toastUtils.toast_short(this, "请先发布");
			return;
		}
		String url = ApiClient.playDetailUrl(midValue, "", "");
		ApiClient.get(url, null, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				hideLoading();

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.d("TAG_Share", "Uri");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String msg, Throwable t) {
				super.onFailure(statusCode, headers, msg, t);
			}
		});
	}

	/**
	 * One dialog is created lazily and reused. Each time it is shown, its window width is set to
	 * the screen width.
	 */
	private void showTakePhotoDialog() {
		if (takePhotoDialog == null) {
			takePhotoDialog = new TakePhotoDialog(this);
		}
		if (!takePhotoDialog.isShowing()) {
			takePhotoDialog.show();
			WindowManager.LayoutParams layoutParams = takePhotoDialog.getWindow().getAttributes();
			layoutParams.width = ScreenUtils.getScreenWidth(this);
			takePhotoDialog.getWindow().setAttributes(layoutParams);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A gallery pick arrives as a Uri; otherwise the bitmap is read from the "data" extra.
		switch (resultCode) {
		// Only resultCode is checked, so any successful result carrying an image replaces the
		// cover, whatever the request.
		case RESULT_OK: {
			if (data == null) {
				break;
			}
			Uri u = data.getData();
			if (u != null) {
				try {
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), u);
					if (bitmap != null) {
						bitmap = BitmapUtils.zoomBitmap(bitmap, 300);
						coverImageView.setImageBitmap(bitmap);
						// The scaled bitmap is saved to the same image path that publishWork
						// uploads as coverfile; only a successful save unlocks publishing.
						if (!FileUtils.saveBmp(FileUtils.getLocalImgPath(workInfo.getId()), bitmap, true)) {
							toastUtils.toast_short(this, "图片保存失败");
						} else {
							imageSaved = true;
						}
					}
				} catch (Exception e) {
					// A failed decode is only logged, leaving imageSaved as it was.
					e.printStackTrace();
				}

			} else {
				// Same scale, show and save steps as the Uri branch.
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					Bitmap bitmap = (Bitmap) bundle.getParcelable("data");
					if (bitmap != null) {
						bitmap = BitmapUtils.zoomBitmap(bitmap, 300);
						coverImageView.setImageBitmap(bitmap);
						if (!FileUtils.saveBmp(FileUtils.getLocalImgPath(workInfo.getId()), bitmap, true)) {
							toastUtils.toast_short(this, "图片保存失败");
						} else {
							imageSaved = true;
						}
					}
				}
			}
			break;
		}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Fills a Weibo SDK MusicObject from musicDetail with a fresh GUID. The action, data and HD
	 * data urls all take musicDetail's url, and duration is fixed at 10.
	 */
	private MusicObject buildMusicObject() {
		MusicObject music = new MusicObject();
		music.identify = Utility.generateGUID();
		music.title = musicDetail.getTitle();
		music.description = musicDetail.getDescription();

		// The launcher icon is used until fetchMusicDetail has supplied a cover thumbnail;
		// whichever bitmap is used stays cached in defaultThumb.
		if (defaultThumb == null) {
			defaultThumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		}
		music.setThumbImage(defaultThumb);
		music.actionUrl = musicDetail.getUrl();
		music.dataUrl = musicDetail.getUrl();
		music.dataHdUrl = musicDetail.getUrl();
		music.duration = 10;
		music.defaultText = musicDetail.getTitle();
		return music;
	}

	/**
	 * Created when the activity is constructed, so posted runnables run on that thread's looper;
	 * messages get only the default handling.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * Loads musicDetail's cover image, which transform scales to 100 x 100. The result is posted
	 * through the handler, so defaultThumb is set on the handler's thread, where buildMusicObject
	 * later reads it.
	 */
	final void fetchMusicDetail(final String musicId) {
		MyImageLoader.getInstance(this).loadImage(musicDetail.getCoverUrl(), new TransformationBitmapLoadHandler() {
			@Override
			public void onLoaded(Bitmap result, boolean isCache) {
				super.onLoaded(result, isCache);
				final Bitmap header = result;
				handler.post(new Runnable() {
					public void run() {
						// 更新分享缩略图
						defaultThumb = header;
					}
				});
			}

			@Override
			protected Bitmap transform(Bitmap bmp) {
				// The scaling ignores the aspect ratio and uses no filtering, since the last
				// argument is false.
				return Bitmap.createScaledBitmap(bmp, 100, 100, false);
			}

		});
	}

}
