/*
 * Records a user's take over a downloaded backing track, lets them replay it, and saves and
 * uploads it. onCreate reads the template id, audio URL and duration from the intent. It downloads
 * the template into the music cache and wires three shared singletons: the recorder, the
 * single-file player and the two-file player. Their listener callbacks drive one-second Timers,
 * which post numbered messages to mHandler so that the progress bars update on the UI thread.
 * Saving copies the recording and the template under a new creation id, inserts a database row and
 * uploads the file. upLoadHandler turns the server's JSON reply into a launch of TuningActivity.
 */
package com.jaldavan.wybz.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.bean.CzMusicBean;
import com.jaldavan.wybz.common.DoubleMediaInstance;
import com.jaldavan.wybz.common.IMediaPlayerListener;
import com.jaldavan.wybz.common.MediaInstance;
import com.jaldavan.wybz.common.MyCommon;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.common.MyThreadPool;
import com.jaldavan.wybz.common.RecordInstance;
import com.jaldavan.wybz.manager.DBManager;
import com.jaldavan.wybz.service.PlayAudioService;
import com.jaldavan.wybz.utils.DensityUtil;
import com.jaldavan.wybz.utils.FileUtils;
import com.jaldavan.wybz.utils.HttpUtils;
import com.jaldavan.wybz.utils.PreferencesUtils;
import com.jaldavan.wybz.utils.SystemUtils;
import com.jaldavan.wybz.utils.ToastUtils;
import com.jaldavan.wybz.ui.widget.dialog.MyLyricsDialog;
import com.jaldavan.wybz.ui.widget.dialog.NewLyricsDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MakeHotActivity extends BaseActivity implements View.OnClickListener {
	private String id;// 热门id
	private String playUrl;
	private String times;// 热门时长
	private String tag;
	private String czId;// 创作id
	private String RECORD_TAG;// 录音标签
	/**
	 * Full template length in milliseconds, parsed from the times extra; for example, "45" gives
	 * 45000. Both timers divide by it to turn elapsed seconds into a 0–100 bar value.
	 */
	private long allTime;
	/**
	 * Elapsed whole seconds counted by the record and play timers; each tick message adds one.
	 */
	private int recordIndex, playIndex;
	private long startRecordTime, startPlayTime;
	private Timer recordTimer, playTimer;
	/**
	 * Play-bar position saved when playback stops or pauses, taken from the recorded progress.
	 */
	private int preProgress = 0;

	private DBManager dbManager;
	private ToastUtils toastUtils;

	private SurfaceView waveSv;
	private ImageView recordIv, playIv, againIv;
	private TextView titleTv, lyricsTv, timeTv;
	private TextView newLrcTv, myLrcTv;
	private ProgressBar recordPb;
	private SeekBar playSb, recordSb;

	private MyLyricsDialog myLyricsDialog;
	private NewLyricsDialog newLyricsDialog;

	private View nlView;
	private boolean isRecorded;
	private Context context = this;
	/**
	 * Created during activity construction, so it handles messages on the main thread. The
	 * background timer and download threads post here instead of touching views. Codes: 0 record
	 * tick, 1 play tick, 2 playback finished, 3 playback stopped or paused, 4 download done, 5
	 * download failed.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				recordIndex++;
				// Record tick: for example, with allTime 60000, the sixth tick gives
				// 6*1000*100.0/60000 = 10. The percentage is mirrored into the progress bar, whose
				// value later becomes the saved recordSize.
				recordSb.setProgress((int) (recordIndex * 1000 * 100.0 / allTime));
				recordPb.setProgress(recordSb.getProgress());
				timeTv.setText(SystemUtils.getTimeFormat(recordIndex * 1000));
				break;
			case 1:
				playIndex++;
				int p = (int) (playIndex * 1000 * 100.0 / allTime);
				// Playback cannot run past what was recorded. With recorded progress 10, tick 7
				// gives p = 11 (from 11.67), which exceeds 10, so the play timer is cancelled and
				// playIndex resets to 0.
				if (p <= recordSb.getProgress()) {
					playSb.setProgress(p);
				} else {
					stopPlayTimer();
				}
				break;
			case 2:
				// Playback reached its end, so the play bar jumps to the full recorded length.
				playSb.setProgress(recordPb.getProgress());
				break;
			case 3:
				preProgress = recordPb.getProgress();
				playSb.setProgress(preProgress);
				break;
			case 4:
				cancelPd();
				break;
			case 5:
				ToastUtils.toast(MakeHotActivity.this, "数据加载异常");
				finish();
				break;
			default:
				break;

			}
		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 暂停正在播放的音乐
		if (PlayAudioService.status == 3) {
			sendBroadcast(new Intent("com.musicplay.action.PAUSE"));
		}
		setContentView(R.layout.activity_make_hot);
		
		toastUtils = new ToastUtils(this);
		
		setActivityTitle("录歌");
		setActivityTvright("下一步");
		
		PushAgent.getInstance(context).onAppStart();
		
		id = getIntent().getStringExtra("id");
		Log.d("TAG_id", String.valueOf(id));
		playUrl = getIntent().getStringExtra("url");
		Log.d("TAG_url", playUrl);
		times = getIntent().getStringExtra("times");
		Log.d("TAG_times", String.valueOf(times));
		// Without an id or duration there is nothing to download or time, so the screen closes
		// before any view is bound.
		if (id == null || times == null) {
			finish();
			return;
		}
		// Key for this session's raw recording folder: "template__", then the id, then the current
		// millisecond time. cleanData deletes the folder under this key, and toRecord hands the
		// key to the recorder.
		tag ="template__" + id +"_" + System.currentTimeMillis();
		// The creation id is the current millisecond time as a string; it names the saved copies
		// and the database row.
		czId = "" + System.currentTimeMillis();
		
		dbManager = new DBManager(this);
		
		againIv = (ImageView) findViewById(R.id.make_iv_again);
		recordIv = (ImageView) findViewById(R.id.make_iv_record);
		playIv = (ImageView) findViewById(R.id.make_iv_play);
		titleTv = (TextView) findViewById(R.id.make_tv_title);
		lyricsTv = (TextView) findViewById(R.id.make_tv_lyrics);
		timeTv = (TextView) findViewById(R.id.make_tv_time);
		newLrcTv = (TextView) findViewById(R.id.make_tv_newlrc);
		myLrcTv = (TextView) findViewById(R.id.make_tv_mylrc);
		nlView = findViewById(R.id.make_layout_nl);
		recordPb = (ProgressBar) findViewById(R.id.make_pb_record);
		playSb = (SeekBar) findViewById(R.id.make_sb_play);
		recordSb = (SeekBar) findViewById(R.id.make_sb_record);
		waveSv = (SurfaceView) findViewById(R.id.make_sv_wave);

		RecordInstance.getInstance().setSurfaceView(waveSv);

		titleTv.setOnClickListener(this);
		lyricsTv.setOnClickListener(this);
		recordIv.setOnClickListener(this);
		playIv.setOnClickListener(this);
		againIv.setOnClickListener(this);
		newLrcTv.setOnClickListener(this);
		myLrcTv.setOnClickListener(this);
		tv_right.setOnClickListener(this);

		// Both bars are display-only; their positions come solely from the timer messages.
		playSb.setEnabled(false);
		recordSb.setEnabled(false);

		allTime = Integer.parseInt(times) * 1000;

		initData();
		
		initListener();
		
		// Removes any leftover temp recording before a new one starts, so an earlier session's
		// take is never replayed or saved here.
		FileUtils.delFile(new File(FileUtils.getTempRecordPath()));
		// The prompt to add lyrics shows only when both title and lyrics are blank.
		if (titleTv.getText().toString().trim().equals("")
				&& lyricsTv.getText().toString().trim().equals("")) {
			nlView.setVisibility(View.VISIBLE);
		} else {
			nlView.setVisibility(View.INVISIBLE);
		}

	}

	
	/**
	 * Downloads the template audio on the shared thread pool into the cache path "template_" + id.
	 * That same path is later given to the recorder, the two-file player and the save copy.
	 * Success posts 4, which dismisses the progress dialog via cancelPd; failure posts 5, which
	 * shows a toast and finishes.
	 */
	private void initData() {
		
		MyThreadPool.getInstance().doTask(new Runnable() {
			
			@Override
			public void run() {
				boolean isSave =FileUtils.saveFile(FileUtils.getMusicCachePath("template_" + id),
							HttpUtils.getInputStreamFormUrl(playUrl));
				if(isSave){
					mHandler.sendEmptyMessage(4);
				}else{
					mHandler.sendEmptyMessage(5);
				}
				
			}
		});
		
		
	}

	
	/**
	 * Registers callbacks on the three singleton players. These singletons hold one listener each,
	 * so this screen's views and timers become their current targets. Recorder callbacks drive the
	 * record timer and reveal the play button once recording halts. Both players drive the play
	 * timer and post 3 or 2 to realign the play bar.
	 */
	private void initListener() {
		
		RecordInstance.getInstance().setIMediaPlayerListener(
				new IMediaPlayerListener() {

					@Override
					public void onStart() {
						recordIv.setSelected(true);
						startRecordTimer();
						toastUtils
								.toast_short(MakeHotActivity.this, "开始录制了，带上耳机录制效果更好哦！");
					}

					@Override
					public void onStop() {
						recordIv.setSelected(false);
						stopRecordTimer();
						playIv.setVisibility(View.VISIBLE);
					}

					@Override
					public void onPause() {
						recordIv.setSelected(false);
						stopRecordTimer();
						playIv.setVisibility(View.VISIBLE);
					}

					@Override
					public void onOver() {
						recordIv.setSelected(false);
						stopRecordTimer();
						playIv.setVisibility(View.VISIBLE);
					}

					@Override
					public void onError() {
						recordIv.setSelected(false);
						playIv.setSelected(false);
						stopPlayTimer();
						stopRecordTimer();
						toastUtils.toast_short(MakeHotActivity.this, "播放出错");
					}

				});

		MediaInstance.getInstance().setIMediaPlayerListener(
				new IMediaPlayerListener() {

					@Override
					public void onStart() {
						playIv.setSelected(true);
						startPlayTimer();
					}

					@Override
					public void onStop() {
						playIv.setSelected(false);
						stopPlayTimer();
						mHandler.sendEmptyMessage(3);
					}

					@Override
					public void onPause() {
						playIv.setSelected(false);
						stopPlayTimer();
						mHandler.sendEmptyMessage(3);
					}

					@Override
					public void onOver() {
						playIv.setSelected(false);
						stopPlayTimer();
						mHandler.sendEmptyMessage(2);
					}

					@Override
					public void onError() {
						recordIv.setSelected(false);
						playIv.setSelected(false);
						toastUtils.toast_short(MakeHotActivity.this, "播放出错");
					}

				});

		// Same handling as the single-file player, except that pause does nothing here.
		DoubleMediaInstance.getInstance().setIMediaPlayerListener(
				new IMediaPlayerListener() {

					@Override
					public void onStart() {
						playIv.setSelected(true);
						startPlayTimer();
					}

					@Override
					public void onStop() {
						playIv.setSelected(false);
						stopPlayTimer();
						mHandler.sendEmptyMessage(3);
					}

					@Override
					public void onPause() {

					}

					@Override
					public void onOver() {
						playIv.setSelected(false);
						stopPlayTimer();
						mHandler.sendEmptyMessage(2);
					}

					@Override
					public void onError() {
						recordIv.setSelected(false);
						playIv.setSelected(false);
						toastUtils.toast_short(MakeHotActivity.this, "播放出错");
					}

				});

	}

	/**
	 * The null check keeps a repeated onStart from scheduling a second Timer, which would double
	 * the tick rate. The first tick comes one second after the call, then once per second.
	 */
	private void startRecordTimer() {
		startRecordTime = System.currentTimeMillis();
		if (recordTimer == null) {
			recordTimer = new Timer();
			recordTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					mHandler.sendEmptyMessage(0);
				}
			}, 1000, 1000);
		}
	}

	/**
	 * Cancelling and clearing the field lets startRecordTimer create a fresh Timer on the next
	 * start; recordIndex is kept so that resumed recording continues counting.
	 */
	private void stopRecordTimer() {
		if (recordTimer != null) {
			recordTimer.cancel();
			recordTimer = null;
		}

	}

	private void startPlayTimer() {
		startPlayTime = System.currentTimeMillis();
		if (playTimer == null) {
			playTimer = new Timer();
			playTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					mHandler.sendEmptyMessage(1);
				}
			}, 1000, 1000);
		}
	}

	/**
	 * Unlike the record timer, this resets playIndex, so every playback counts again from zero.
	 */
	private void stopPlayTimer() {
		if (playTimer != null) {
			playTimer.cancel();
			playTimer = null;
			playIndex = 0;

		}
	}

	/**
	 * Leaving through the home arrow is refused while recording is active. Otherwise, recorder,
	 * players and files are cleared before finishing.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			if (RecordInstance.getInstance().isStart()) {
				ToastUtils.toast(context, "正在录制中，请先暂停后再退出！");
			} else {
				cleanData();
				finish();
			}

			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (RecordInstance.getInstance().isStart()) {
				ToastUtils.toast(context, "正在录制中，请先暂停后再退出！");
			} else {
				cleanData();
				finish();
			}
		}
		return false;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.make_tv_title:
		// The title, lyrics and new-lyrics views all open the same editing dialog.
		case R.id.make_tv_lyrics:
		case R.id.make_tv_newlrc:
			showNewLyricsDialog();
			break;
		case R.id.make_tv_mylrc:
			showMyLyricsDialog();
			break;
		case R.id.make_iv_again:
			cleanData();
			break;
		case R.id.make_iv_record:
			toRecord();
			break;
		case R.id.make_iv_play:
			toPlay();
			break;
		case R.id.tv_right:
			// Next step needs at least one started recording, and the recorder must not be
			// running.
			if (isRecorded && !RecordInstance.getInstance().isStart()) {
				toSave();
			} else {
				ToastUtils.toast(this, "请录制完成");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Returns the screen to its pre-recording state. It stops recorder and both players, clears
	 * the waveform, zeroes bars and counters, and deletes this tag's raw folder and the temp
	 * recording file. Any exception is swallowed so that exit can still proceed. tag is kept, so a
	 * new take reuses the same folder key.
	 */
	private void cleanData() {
		try {
			RecordInstance.getInstance().toStop();
			RecordInstance.getInstance().cleanDraw();
			MediaInstance.getInstance().stopMediaPlay();
			DoubleMediaInstance.getInstance().stopMediaPlay();
			stopRecordTimer();
			playIv.setVisibility(View.INVISIBLE);
			playSb.setProgress(0);
			recordSb.setProgress(0);
			recordPb.setProgress(0);
			titleTv.setText("");
			lyricsTv.setText("");
			timeTv.setText("");
			isRecorded = false;
			preProgress = 0;
			recordIndex = 0;
			playIndex = 0;
			recordIv.setSelected(false);
			nlView.setVisibility(View.VISIBLE);
			
			FileUtils.delFile(new File(FileUtils.getRawRecordFoldPath(tag)));
			
			FileUtils.delFile(new File(FileUtils.getTempRecordPath()));
		} catch (Exception e) {
		}

	}

	/**
	 * Repeats the onClick guard, so the method does nothing unless a finished take exists.
	 */
	private void toSave() {
		if (isRecorded && !RecordInstance.getInstance().isStart()) {
			
			String title = titleTv.getText().toString();
			// A blank title is stored as the default untitled label.
			if (title == null || title.trim().equals("")) {
				title = "未命名";
			}
			Log.d("this is me", "title:" + title);
			
			Log.d("this is me", "tempFilePath:" + FileUtils.getTempRecordPath());
			Log.d("this is me", "NewFilePath:" + FileUtils.getLocalplayurl(czId));
			// Copies the temp recording to the local play path for this creation id. The template
			// is copied next to a "make_" cache entry, and the database row is written only if
			// both copies succeed.
			boolean toSaveTemp = FileUtils.copyFile(FileUtils.getTempRecordPath(),FileUtils.getLocalplayurl(czId));
			Log.d("this is me", "toSaveTemp:" + toSaveTemp);
			
			Log.d("this is me", "getMusicCachePath:" + FileUtils.getMusicCachePath("template_" + id));
			Log.d("this is me", "TYPE_MAKEPath:" + FileUtils.getMusicCachePath("make_" + czId));
			boolean czSaveTemp = FileUtils.copyFile(FileUtils.getMusicCachePath("template_" + id),FileUtils.getMusicCachePath("make_" + czId));
			Log.d("this is me", "czSaveTemp:" + czSaveTemp);

			if (toSaveTemp && czSaveTemp) {
				CzMusicBean cb = new CzMusicBean();
				cb.setId(czId);
				cb.setTitle(title);
				cb.setLyrics(lyricsTv.getText().toString());
				cb.setCreatetype("HOT");
				cb.setHotid(id);
				cb.setSpeed("1");
				// Stores the headset choice made when recording first started.
				cb.setUseheadset(RECORD_TAG);
				cb.setTimes(times);
				// recordSize holds the recorded percentage (0–100) from the progress bar, not a
				// byte count.
				cb.setRecordSize(recordPb.getProgress() + "");
				cb.setCreatetime(System.currentTimeMillis()+"");
				
				Log.d("this is me", "cb:"+cb);
				
				// Upload starts only after the row is inserted; a failed insert stops here with a
				// toast.
				if (dbManager.insertCzMusicBean(cb)) {
					uploadFileTOserver(new File(FileUtils.getLocalplayurl(czId)));
				} else {
					Log.d("this is me", "保存失败:");
					ToastUtils.toast(this, "保存失败");
				}
			} else {
				ToastUtils.toast(this, "保存失败");
			}

		}

	}
	  /**
	   * Upload progress dialog, created on the first upload and then reused.
	   */
	  ProgressDialog mypDialog =null;
	/**
	 * 上传文件至Server，musicFile：要上传的文件
	 */
	private void uploadFileTOserver(File musicFile) {
		// A horizontal, non-cancellable bar with max 100 matches the percentage sent in arg1.
		if(mypDialog==null){
			mypDialog = new ProgressDialog(this);
			mypDialog.setMax(100);
			mypDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mypDialog.setCancelable(false);
		}
		mypDialog.show();
		RequestParams params = new RequestParams();
			try {
				params.put("file", musicFile);
				params.put("userid", PreferencesUtils.getUserInfo(this).getUserid());
				params.put("RECORD_TAG", RECORD_TAG);
			} catch (FileNotFoundException e) {
				// A missing file posts what 1 with plain text, which the upload handler treats
				// like a server reply and then fails to parse. The POST is still sent after this.
				upLoadHandler.sendMessage(upLoadHandler.obtainMessage(1,"musicFile is no find"));
				e.printStackTrace();
			}
		MyHttpClient.post(MyHttpClient.upload(), params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onProgress(long bytesWritten, long totalSize) {
						super.onProgress(bytesWritten, totalSize);
						Message msg = upLoadHandler.obtainMessage();
						msg.what = 88;
						// Percentage of bytes sent: for example, 512 of 2048 gives 25.
						msg.arg1 = (int) ((bytesWritten * 1.0 / totalSize) * 100);

						// The log text shows -1 as the percentage when the total size is not
						// positive.
						msg.obj = String.format("Progress %d from %d (%2.0f%%)", bytesWritten, totalSize, (totalSize > 0) ? (bytesWritten * 1.0 / totalSize) * 100
								: -1);
						upLoadHandler.sendMessage(msg);

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Log.d("TAG_success", "success");
						Log.d("this is me", "responseBody:"+responseBody);
						// Success and failure both go through upLoadHandler: what 1 carries the
						// response body as a string, and what -1 carries the error text.
						upLoadHandler.sendMessage(upLoadHandler.obtainMessage(1,new String(responseBody)));

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Log.d("TAG_http_error", responseBody + "");
						Log.d("TAG_http_error", error + "");
						upLoadHandler.sendMessage(upLoadHandler.obtainMessage(-1,String.valueOf(error)));

					}
				});
	}

	/**
	 * Runs on the main thread and owns the dialog. Code 88 updates progress; any other code
	 * dismisses it. A positive code is parsed as JSON in the shape data.info.url. A negative code
	 * shows the upload-failed toast.
	 */
	Handler upLoadHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 88) {
				mypDialog.setProgress(msg.arg1);
				Log.d("this is me", "上传进度arg1:"+msg.arg1);
				Log.d("this is me", "上传进度:"+msg.obj);
			} else {
				mypDialog.dismiss();
				Log.d("this is me", "obj:"+msg.obj);
				Log.d("this is me", "what:"+msg.what);
					if (msg.what > 0) {
						try {
							JSONObject json = new JSONObject(String.valueOf(msg.obj));
							boolean isData = json.has("data");
							// Each missing level of the data, info and url path gets its own toast
							// naming the absent key.
							if (!isData) {
								ToastUtils.toast(MakeHotActivity.this, "上传成功，解析失败 data 不存在");
							} else {
								JSONObject data = json.getJSONObject("data");
								boolean isInfo = data.has("info");
								if (!isInfo) {
									ToastUtils.toast(MakeHotActivity.this, "上传成功，解析失败 info 不存在");
								} else {
	
									JSONObject info = data.getJSONObject("info");
									boolean isUrl = info.has("url");
									if (!isUrl) {
										ToastUtils.toast(MakeHotActivity.this, "上传成功，解析失败 url 不存在");
									} else {
										String url = info.getString("url");
										// getString throws JSONException when "file" is absent,
										// which lands in the generic parse-failure toast below.
										String url_file = info.getString("file");
										// On a full reply, a broadcast signals a user update, and
										// tuning opens with the creation id, template id, uploaded
										// url and file, duration and headset tag.
										sendBroadcast(new Intent("action_update_user"));
										ToastUtils.toast(MakeHotActivity.this, "保存成功");
										Intent intent = new Intent(MakeHotActivity.this, TuningActivity.class);
										intent.putExtra("czId", czId);
										intent.putExtra("id", id);
										intent.putExtra("url", url);
										intent.putExtra("url_file", url_file);
										intent.putExtra("times", times);
										intent.putExtra("allTime", allTime);
										intent.putExtra("RECORD_TAG", RECORD_TAG);
										Log.d("this is me", "czId:"+czId);
										Log.d("this is me", "id:"+id);
										Log.d("this is me", "url:"+url);
										Log.d("this is me", "times:"+times);
										Log.d("this is me", "allTime:"+allTime);
										Log.d("this is me", "RECORD_TAG:"+RECORD_TAG);
										startActivity(intent);
									}
								}
							}
						} catch (JSONException e) {
							ToastUtils.toast(MakeHotActivity.this, "上传成功，解析失败");
							e.printStackTrace();
						}
	
					} else {
						ToastUtils.toast(MakeHotActivity.this, "上传失败00");
	
					}
				
	
			}
	
		};
	};

	
	/**
	 * Recording needs a logged-in user and is ignored while playback is selected. The first press
	 * of a session picks the headset tag and gives the recorder the template path and session tag.
	 * Every press then toggles between pause and start, based on the recorder's own isStart state.
	 */
	private void toRecord() {
		if(SystemUtils.isLogin(this)){
			if (!playIv.isSelected()) {
	
				try {
					if (!isRecorded) {
						// The tag is chosen only once per session, so plugging in or removing
						// headphones mid-take does not change it.
						if (SystemUtils.isWiredHeadsetOn(this)) {
							RECORD_TAG = "tag_record_in";
						} else {
							RECORD_TAG = "tag_record_out";
						}
						// Set before the recorder starts, so the next-step button counts a take as
						// existing from the first press.
						isRecorded = true;
						RecordInstance.getInstance().setData(
								FileUtils.getMusicCachePath("template_" + id), tag);
					}
					if (RecordInstance.getInstance().isStart()) {
						recordIv.setSelected(false);
						RecordInstance.getInstance().toPause();
					} else {
						recordIv.setSelected(true);
						RecordInstance.getInstance().toStart();
					}
				} catch (Exception e) {
					Log.e("record Exception", e.toString());
				}
			}
		}
	}

	/**
	 * Ignored while recording. With the headset tag, the two-file player plays the recording
	 * together with the template. Otherwise the single-file player plays only the recording. A
	 * second press stops whichever player is running.
	 */
	private void toPlay() {
		if (!RecordInstance.getInstance().isStart()) {
			if (RECORD_TAG.equals("tag_record_in")) {
				if (DoubleMediaInstance.getInstance().isPlay()) {
					playIv.setSelected(false);
					DoubleMediaInstance.getInstance().stopMediaPlay();
				} else {
					playIv.setSelected(true);
					DoubleMediaInstance.getInstance().startMediaPlay(
							FileUtils.getTempRecordPath(),
							FileUtils.getMusicCachePath("template_" + id));
				}
			} else {
				if (MediaInstance.getInstance().isPlay()) {
					playIv.setSelected(false);
					MediaInstance.getInstance().stopMediaPlay();
				} else {
					playIv.setSelected(true);
					MediaInstance.getInstance().startMediaPlay(
							FileUtils.getTempRecordPath());
					Log.d("FileUtils", FileUtils.getTempRecordPath());
				}
			}
		}

	}

	
	/**
	 * The dialog is built once, and its dismiss listener copies title and lyrics back into this
	 * screen. That copy happens only when at least one of them is non-blank, so dismissing an
	 * empty dialog keeps the previous text.
	 */
	private void showNewLyricsDialog() {
		try {
			if (newLyricsDialog == null) {
				newLyricsDialog = new NewLyricsDialog(this);
				newLyricsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	
					@Override
					public void onDismiss(DialogInterface dialog) {
						String title = newLyricsDialog.getTitleText();
						String lrc = newLyricsDialog.getLyricsText();
						if (!title.trim().equals("")
								|| !lrc.trim().equals("")) {
							nlView.setVisibility(View.INVISIBLE);
							titleTv.setText(title);
							lyricsTv.setText(lrc);
						}
	
					}
				});
			}
			if (!newLyricsDialog.isShowing()) {
				newLyricsDialog.show();
				// setData runs after show, loading the current title and lyrics into the dialog
				// each time it opens.
				newLyricsDialog.setData(titleTv.getText().toString(), lyricsTv
						.getText().toString());
	
				WindowManager.LayoutParams params = newLyricsDialog.getWindow()
						.getAttributes(); // 获取对话框当前的参数值
				// The window spans the screen width, sits 50dp from the top, and takes the height
				// of the lyrics prompt view.
				params.width = MyCommon.getScreenWidth(this);
				params.x = 0;
				params.y = DensityUtil.dip2px(context, 50);
				params.height = nlView.getHeight();
				newLyricsDialog.getWindow().setAttributes(params);
	
			}
		} catch (Exception e1) {
			Log.e("newLyricsDialog", e1.toString());
		}
	}

	
	/**
	 * The chosen lyrics replace the title and text and hide the prompt; this dialog is sized to
	 * the full screen.
	 */
	private void showMyLyricsDialog() {
		if (myLyricsDialog == null) {
			myLyricsDialog = new MyLyricsDialog(this);
			myLyricsDialog
					.setIMyLyricsDialogListener(new MyLyricsDialog.IMyLyricsDialogListener() {
	
						@Override
						public void getLyrics(String title, String content) {
							nlView.setVisibility(View.INVISIBLE);
							titleTv.setText(title);
							lyricsTv.setText(content);
						}
					});
		}
		if (!myLyricsDialog.isShowing()) {
			myLyricsDialog.show();
	
			WindowManager.LayoutParams params = myLyricsDialog.getWindow()
					.getAttributes(); // 获取对话框当前的参数值
			params.width = MyCommon.getScreenWidth(this);
			params.height = MyCommon.getScreenHeight(this);
			myLyricsDialog.getWindow().setAttributes(params);
		}
	}

	@Override
	protected void onResume() {
		// Every resume, including the first after onCreate, pauses an active recording and stops
		// both players. That way, returning from another screen never leaves audio running
		// unnoticed.
		if (RecordInstance.getInstance().isStart()) {
			recordIv.setSelected(false);
			RecordInstance.getInstance().toPause();
		}
		MediaInstance.getInstance().stopMediaPlay();
		DoubleMediaInstance.getInstance().stopMediaPlay();
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
