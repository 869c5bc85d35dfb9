/*
 * Lets the user set a recorded song's voice and background volumes and a one-key beautify switch,
 * upload those settings to a tuning service, preview the result and move on to sharing. initData
 * reads the audio urls, ids, song length and record tag from the launching intent. The seek bars
 * and the switch only store settings and reveal the upload button. uploadTuning sends the settings
 * and, on success, replaces url with the processed audio. To preview, the file at url is
 * downloaded on a worker thread and its path is handed to the play handler on the UI thread. The
 * shared MediaInstance then reports start and stop through playerListener, which runs a one-second
 * timer that moves the progress bar and clock.
 */
package com.jaldavan.wybz.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.common.IMediaPlayerListener;
import com.jaldavan.wybz.common.MediaInstance;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.common.MyThreadPool;
import com.jaldavan.wybz.utils.FileUtils;
import com.jaldavan.wybz.utils.HttpUtils;
import com.jaldavan.wybz.utils.SystemUtils;
import com.jaldavan.wybz.utils.ToastUtils;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class TuningActivity extends BaseActivity {
	private View mlogin_login;
	private Context context = this;
	private ToastUtils toastUtils = new ToastUtils(this);
	private ImageView make_iv_record, tuning_iv_back;
	private SeekBar playSb;
	private TextView timeTv;
	/**
	 * Song length from the intent and the divisor of the progress math, which scales it against
	 * tick seconds times 1000.
	 */
	private long allTime;
	private Timer playTimer;
	private IMediaPlayerListener playerListener;
	/**
	 * Seconds elapsed, counted by timer ticks rather than read from the player; reset only when a
	 * running timer is stopped.
	 */
	private int playIndex;
	private String czId;
	private String id;
	private String url = null, url_file = null;
	private long startPlayTime;
	private int voiceBgv;
	private int voiceV;// 人声
	protected int flag;// 一键点击 0关1开
	private String RECORD_TAG;
	SeekBar.OnSeekBarChangeListener OnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		//拖动结束后触发的事件
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Storing the progress here means the upload sends the last dragged value; dragging to
			// zero leaves the upload button as it was instead of hiding it.
			switch (seekBar.getId()) {
			case R.id.play_tu_voice:
				voiceV = seekBar.getProgress();
				if (voiceV > 0) {
					isUpload(true);
				}
				Log.d("TAG_seek", String.valueOf(seekBar.getProgress()));
				break;
			case R.id.play_tu_bgvoice:
				voiceBgv = seekBar.getProgress();
				if (voiceBgv > 0) {
					isUpload(true);
				}
				Log.d("TAG_seek", String.valueOf(seekBar.getProgress()));
				break;
			}
		}
		//开始拖动时触发的事件
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}
		//进度改变时触发的事件
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tuning_layout);
		// 推送统计应用启动
		PushAgent.getInstance(context).onAppStart();
		initData();
		initView();
		// 初始化监听器
		initMediaPlayerListener();
		// 初始化
		isPlay(false);
	}

	private void initData() {
		setActivityTitle("调音");
		setActivityTvright("完成");
		url = getIntent().getStringExtra("url");
		url_file = getIntent().getStringExtra("url_file");
		czId = getIntent().getStringExtra("czId");
		id = getIntent().getStringExtra("id");
		// 接收歌曲的长度
		allTime = getIntent().getLongExtra("allTime", allTime);
		Log.d("=========makehot", String.valueOf(allTime));
		RECORD_TAG = getIntent().getStringExtra("RECORD_TAG");
	}

	private void initView() {

		// 获取进度条和时间
		playSb = (SeekBar) findViewById(R.id.make_sb_play);
		timeTv = (TextView) findViewById(R.id.make_tv_time);
		// 完成，跳转到分享页面
		tv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes url, which a successful upload replaces with the processed audio, so
				// sharing uses the tuned version when one exists.
				Intent intent = new Intent(context, ShareActivity.class);
				intent.putExtra("czId", czId);
				intent.putExtra("id", id);
				intent.putExtra("url", url);
				intent.putExtra("allTime", allTime); // 歌曲时间长度
				Log.d("this is me==", "czId:" + czId);
				Log.d("this is me==", "id:" + id);
				Log.d("this is me==", "url:" + url);
				Log.d("this is me==", "allTime:" + allTime);

				startActivity(intent);
				Log.d("TAG_Share", "ShareActivity");
			}
		});

		// 上传
		mlogin_login = findViewById(R.id.mlogin_login);
		mlogin_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToastUtils.toast(context, "亲，上传后能听到美化后的音效！");
				uploadTuning();
			}
		});
		make_iv_record = (ImageView) findViewById(R.id.make_iv_record);
		make_iv_record.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 下载并播放
				downMusicPlay(url);
				System.out.println("url:" + url);
			
			}
		});
		// 开启开关
		SlideButton slideButton = (SlideButton) findViewById(R.id.slideBtn_id);
		// 添加监听事件，获取开关状态值
		slideButton.SetOnChangedListener(new SlideButton.OnChangedListener() {
			public void onChanged(boolean CheckState) {
				// 获取开关状态值
				if (CheckState) {
					flag = 1;
				} else {
					flag = 0;

				}
				if (flag > 0) {

				}
				// Every toggle, on or off, enables the upload button, since flag is one of the
				// uploaded settings.
				isUpload(true);
				Log.d("flag", "一键美化：" + flag);
			}
		});
		
		// 获取seekbar控件
		SeekBar seekBarV = (SeekBar) findViewById(R.id.play_tu_voice);
		SeekBar seekBarBgv = (SeekBar) findViewById(R.id.play_tu_bgvoice);
		// 添加监听事件,控制音量大小
		seekBarV.setOnSeekBarChangeListener(OnSeekBarChangeListener);
		seekBarBgv.setOnSeekBarChangeListener(OnSeekBarChangeListener);
	}

	/**
	 * 下载并播放
	 */
	private void downMusicPlay(final String url) {
		if (url == null) {
			Toast.makeText(context, "播放异常 url:" + url, Toast.LENGTH_SHORT).show();
		} else if (make_iv_record.getTag() instanceof Boolean
				&& (Boolean) make_iv_record.getTag()) {
			// The image's tag, set by isPlay, doubles as the play state: a true tag makes this
			// click stop playback instead of starting another download.
			MediaInstance.getInstance().stopMediaPlay();
			isPlay(false);
		} else {
			// Network and file work run on the pool so the UI thread is not blocked; the result
			// comes back through the play handler because views may only be touched on the UI
			// thread.
			MyThreadPool.getInstance().doTask(new Runnable() {

				@Override
				public void run() {
					// 保存到本地
					String newPath = FileUtils.getMusicCachePath("template1_"
							+ System.currentTimeMillis());
					System.err.println("保存路径 为newPath：" + newPath);
					// 获取网络资源，
					InputStream is = HttpUtils.getInputStreamFormUrl(url);
					// 保存播放
					if (FileUtils.saveFile(newPath, is)) {
						// Each download gets a new timestamped file name; if saving fails nothing
						// is played and the button keeps its current image.
						play.sendMessage(play.obtainMessage(1, newPath));
						Log.d("TAG_http_error", "下载成功");
					} else {
						Log.d("TAG_http_error", "下载失败");
					}
				}
			});
		}
	}

	/** 播放下载的资源 */
	Handler play = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Any current playback is stopped before the newly downloaded file starts, so only one
			// track plays.
			if (MediaInstance.getInstance().isPlay()) {
				MediaInstance.getInstance().stopMediaPlay();
			}
			String path = msg.obj.toString();
			System.err.println("播放路径：path" + path);
			// 开始播放
			MediaInstance.getInstance().startMediaPlay(path);
			isPlay(true);
		};
	};

	/**
	 * 初始化播放器监听事件
	 */
	private void initMediaPlayerListener() {
		MediaInstance.getInstance().setIMediaPlayerListener(
				playerListener = new IMediaPlayerListener() {

					@Override
					public void onStart() {
						// 更新UI状态
						isPlay(true);
						// 开始计时
						startPlayTimer();
					}

					@Override
					public void onStop() {
						isPlay(false);
						stopPlayTimer();
					}

					@Override
					public void onPause() {
						isPlay(false);
					}

					@Override
					public void onOver() {
						isPlay(false);
						stopPlayTimer();
					}

					@Override
					public void onError() {
						toastUtils.toast_short(context, "播放出错");
						isPlay(false);
					}
				});
	}

	/**
	 * 开始播放计时器
	 */
	private void startPlayTimer() {
		startPlayTime = System.currentTimeMillis();
		// The null check keeps a repeated onStart from stacking a second timer; ticks count
		// through playIndex, not startPlayTime.
		if (playTimer == null) {
			playTimer = new Timer();
			playTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					// TimerTask runs on the timer's own thread, so it only posts what 1 to
					// mHandler.
					mHandler.sendEmptyMessage(1);
				}
			}, 1000, 1000);
		}
	}

	/**
	 * 停止播放计时器
	 */
	private void stopPlayTimer() {
		if (playTimer != null) {
			playTimer.cancel();
			playTimer = null;
			// playIndex is reset only when a timer existed, so a second call does nothing.
			playIndex = 0;
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:// 计时
				playIndex++;
				// With allTime in milliseconds this is the elapsed share times 100: 30 ticks of a
				// 120000 ms song give 30*100000/120000 = 25. An allTime of 0 gives Infinity, which
				// the cast turns into Integer.MAX_VALUE, so the else branch stops the timer on the
				// first tick.
				int p = (int) (playIndex * 100000d / allTime);
				if (p <= playSb.getMax()) {
					playSb.setProgress(p);
					timeTv.setText(SystemUtils.getTimeFormat(playIndex * 1000));
				} else {
					stopPlayTimer();
				}
				break;
			case 4:// 取消对话框
				cancelPd();
				break;
			case 5: // 数据加载异常
				ToastUtils.toast(context, "数据加载异常");
				finish();
				break;
			}
		};
	};

	/**
	 * 设置是否正在播放UI
	 * 
	 * @param play
	 */
	private void isPlay(boolean play) {
		make_iv_record.setImageResource(play ? R.drawable.ic_tun_zan
				: R.drawable.ic_tuin_record);
		// downMusicPlay reads this tag to decide between stopping playback and starting a
		// download.
		make_iv_record.setTag(play);
	}

	private void isUpload(boolean up) {
		// Setting visibility as well as enabled brings the button back after a successful upload
		// has hidden it.
		mlogin_login.setEnabled(up);
		mlogin_login.setVisibility(View.VISIBLE);
	}

	private void uploadTuning() {

		// The dialog is closed in upLoadHandler on both paths, because onSuccess and onFailure
		// each send exactly one message.
		showPd();
		// 上传调音
		final Handler upLoadHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				Log.d("this is me", "obj:" + msg.obj);
				Log.d("this is me", "what:" + msg.what);
				cancelPd();

				// what is 1 from onSuccess and -1 from onFailure; on failure obj holds the error
				// text, which is only logged.
				if (msg.what > 0) {// 上传成功
					try {
						JSONObject json = new JSONObject(String.valueOf(msg.obj));

						boolean isData = json.has("data");
						if (!isData) {
							ToastUtils.toast(context, "上传成功，解析失败 data 不存在");
							return;
						} else {
							JSONObject data = json.getJSONObject("data");
							Log.d("this is me", "data" + data);
							boolean isInfo = data.has("info");
							if (!isInfo) {
								ToastUtils.toast(context, "上传成功，解析失败 info 不存在");
								return;
							} else {
								String url_new = data.getString("info"); // 解析音频文件
								Log.d("this is me", "url_new" + url_new);
								// Replacing url means later previews and the share screen use the
								// processed audio.
								url = url_new;
								ToastUtils.toast(context, "上传成功!");
								// The button stays hidden until a seek bar or the switch changes a
								// setting again.
								mlogin_login.setVisibility(View.INVISIBLE);
								sendBroadcast(new Intent("action_update_user"));

							}
						}

					} catch (JSONException e) {
						ToastUtils.toast(context, "上传成功，解析失败");
						e.printStackTrace();
					}

				} else {
					ToastUtils.toast(context, "上传失败11");
				}
			};
		};
		RequestParams params = new RequestParams();
		params.put("createtype", "HOT");
		params.put("hotid", id);
		// 人声音量。播放时候 seekbar滑动音量百分比 double
		params.put("recordingsize", String.valueOf(voiceV / 100.00));
		params.put("is_optimization", flag); // 美化效果，1:启用 0:关闭 int
		// 背景音乐音量。播放时候 seekbar滑动音量百分比 double
		params.put("bgmsize", String.valueOf(voiceBgv / 100.00));
		params.put("speed", "1"); // 速度
		// Only the tag_record_in tag marks the recording as made with a headset; any other value,
		// null included, sends 0.
		if ("tag_record_in".equals(RECORD_TAG)) {
			params.put("useheadset", "1");
		} else {
			params.put("useheadset", "0");
		}
		params.put("musicurl", url);
		params.put("musicurl", url_file);

		MyHttpClient.post(MyHttpClient.getTuningMusicUrl(), params,

		new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Both callbacks hand their result to upLoadHandler, which owns the dialog and the
				// UI updates.
				upLoadHandler.sendMessage(upLoadHandler.obtainMessage(1,
						new String(responseBody)));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				upLoadHandler.sendMessage(upLoadHandler.obtainMessage(-1,
						String.valueOf(error)));
			}
		});

	}

	/** 开始统计 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/** 停止统计 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The shared player outlives this screen: unless a later screen has taken it over, its
		// playback stops and it lets go of this screen's listener.
		if (MediaInstance.getInstance().getIMediaPlayerListener() == playerListener) {
			MediaInstance.getInstance().stopMediaPlay();
			MediaInstance.getInstance().setIMediaPlayerListener(null);
		}
		// Stopping the timer ends the one-second ticks to mHandler once the screen is gone.
		stopPlayTimer();
	}
}
