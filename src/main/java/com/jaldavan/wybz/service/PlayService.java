package com.jaldavan.wybz.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.message.PushAgent;
import com.jaldavan.wybz.bean.MusicDetailBean;
import com.jaldavan.wybz.bean.UserBean;
import com.jaldavan.wybz.common.Event;
import com.jaldavan.wybz.common.IMediaPlayerListener;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.common.MyThreadPool;
import com.jaldavan.wybz.common.PlayMediaInstance;
import com.jaldavan.wybz.ui.MyApplication;
import com.jaldavan.wybz.utils.FileUtils;
import com.jaldavan.wybz.utils.HttpUtils;
import com.jaldavan.wybz.utils.ParseUtils;
import com.jaldavan.wybz.utils.PreferencesUtils;
import com.jaldavan.wybz.utils.ToastUtils;

import org.apache.http.Header;

import de.greenrobot.event.EventBus;

public class PlayService extends Service {

	private MusicBinder mBinder = new MusicBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public class MusicBinder extends Binder {

		/**
		 * 返回当前的MusicDetailBean.
		 * 
		 * @return 返回MusicDetailBean.
		 */
		public MusicDetailBean getMusicDetailBean() {
			return currMdb;
		}

		/**
		 * 获取音乐播放进度.
		 */
		public int getProgress(int allTimes) {
			return PlayMediaInstance.getInstance().getProgress(allTimes);
		}

		/**
		 * 获取进度.
		 * 
		 * @return 返回当前播放的进度.
		 */
		public int getCurrentPosition() {
			return PlayMediaInstance.getInstance().getCurrentPosition();
		}

		/**
		 * 获取总进度.
		 * 
		 * @return 返回总时长.
		 */
		public int getDuration() {
			return PlayMediaInstance.getInstance().getDuration();
		}

		/**
		 * 音乐暂停或播放切换时调用.
		 * 
		 * @return 返回当前状态.
		 */
		public boolean toPPMusic() {
			// Returns the state after toggling: true means playback was resumed.
			boolean isPlay;
			if (PlayMediaInstance.getInstance().isPlay()) {
				PlayMediaInstance.getInstance().pauseMediaPlay();
				isPlay = false;
			} else {
				PlayMediaInstance.getInstance().resumeMediaPlay();
				isPlay = true;
			}
			return isPlay;
		}

		/**
		 * 音乐状态.
		 * 
		 * @return 返回当前状态.
		 */
		public boolean getIsPlaying() {
			return PlayMediaInstance.getInstance().isPlay();
		}

		/**
		 * 音乐切换前一首.
		 */
		public void toPreMusic() {
			initPreData();
		}

		/**
		 * 音乐切换下一首.
		 */
		public void toNextMusic() {
			initNextData();
		}

		/**
		 * 跳到 msec 毫秒处.
		 */
		public void setCurrentPosition(int msec) {
			PlayMediaInstance.getInstance().seekTo(msec);
		}

		/**
		 * 音乐停止播放.
		 */
		public void stopMusic() {
			PlayMediaInstance.getInstance().stopMediaPlay();
		}
	}

	private String userId;
	private String from = "";
	private int position;
	// true when the starting screen set MyApplication.ids and a position in it
	private boolean inList;
	private MusicDetailBean currMdb;
	private Context context = this;

	@Override
	public void onCreate() {
		super.onCreate();
		PushAgent.getInstance(context).onAppStart();
		initPlayListener();
		initCallListener();
	}

	private void initPlayListener() {
		// 监听退出音乐播放的广播 (also action_stop_music from the make menu); PAUSE comes from the recording and share screens
		IntentFilter filter = new IntentFilter("com.musicplay.action.STOP");
		filter.addAction("com.musicplay.action.PAUSE");
		filter.addAction("action_stop_music");
		registerReceiver(receiver, filter);

		// 音乐播放状态监听
		PlayMediaInstance.getInstance().setIMediaPlayerListener(new IMediaPlayerListener() {

			@Override
			public void onStart() {
				sendStatus(1, "com.musicplay.action.START");
			}

			@Override
			public void onStop() {
				sendStatus(5, "com.musicplay.action.ISPAUSE");
			}

			@Override
			public void onPause() {
				sendStatus(2, "com.musicplay.action.ISPAUSE");
			}

			@Override
			public void onOver() {
				// 播放完成
				sendStatus(8, "com.musicplay.action.ISPAUSE");
				// Play mode 1 (单曲循环) plays the cached track again; otherwise finishing a track
				// moves to the next one, and at the end of the list only "no next" is posted.
				if (PreferencesUtils.getInt("playMode", context) == 1) {
					PlayMediaInstance.getInstance().setData("main_", currMdb.getItemid());
				} else {
					initNextData();
				}
			}

			@Override
			public void onError() {
				sendStatus(7, "com.musicplay.action.ISPAUSE");
			}
		});
	}

	/**
	 * 播放状态: action_music_pp for the oldest player, PlayAudioService's status and broadcasts for
	 * the home and recording screens, PPStatusEvent for PlayAudioActivity.
	 */
	private void sendStatus(int status, String action) {
		sendBroadcast(new Intent("action_music_pp"));
		PlayAudioService.status = PlayMediaInstance.getInstance().status;
		sendBroadcast(new Intent(action));
		EventBus.getDefault().post(new Event.PPStatusEvent(status));
	}

	private TelephonyManager tmgr;

	private void initCallListener() {
		// 监听来电
		tmgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		tmgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	private void loadMusicData(final MusicDetailBean mdb) {
		MyThreadPool.getInstance().doTask(new Runnable() {
			public void run() {
				try {
					// Runs off the handler thread; an exception sends no message, so the handler
					// is never told.
					String playurl = FileUtils.getMusicCachePath("main_" + mdb.getItemid());
					if (FileUtils.saveFile(playurl, HttpUtils.getInputStreamFormUrl(mdb.getPlayurl()))) {
						// Waits here, on the pool thread, not on the main one, before the track is played.
						Thread.sleep(1000);
						mHandler.sendEmptyMessage(0);
					} else {
						mHandler.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 初始化要播放的数据.
	 */
	private void initData(String musicId) {
		if (musicId != null) {
			MyHttpClient.get(MyHttpClient.getPlayDetailUrl(musicId, userId, from), null,
					new TextHttpResponseHandler() {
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

	/**
	 * Plays the detail's prev or next id. A missing id, a blank id, or the literal text "null" all
	 * count as having none, which only shows the message.
	 */
	private void initDetailData(String musicId, String none) {
		if (musicId == null || musicId.trim().equals("") || musicId.equalsIgnoreCase("null")) {
			ToastUtils.toast(this, none);
			return;
		}
		PlayMediaInstance.getInstance().stopMediaPlay();
		initData(musicId);
	}

	/** 初始化前一首 播放内容 */
	private void initPreData() {
		// Without an id list (the tab-bar home's panel) the detail's prev id is played.
		if (!inList) {
			initDetailData(currMdb == null ? null : currMdb.getPrev(), "没有上一首");
			return;
		}
		// position is the work's place in MyApplication.ids, the list it was opened from.
		if (position < 1 || position > MyApplication.ids.size()) {
			EventBus.getDefault().post(new Event.PPStatusEvent(9));
			return;
		}
		// Current playback stops before the request, so it stays stopped if the request fails.
		PlayMediaInstance.getInstance().stopMediaPlay();
		initData(MyApplication.ids.get(--position));
	}

	/**
	 * 初始化下一首 播放内容.
	 */
	private void initNextData() {
		if (!inList) {
			initDetailData(currMdb == null ? null : currMdb.getNext(), "没有下一首");
			return;
		}
		if (position + 1 >= MyApplication.ids.size()) {
			EventBus.getDefault().post(new Event.PPStatusEvent(10));
			return;
		}
		PlayMediaInstance.getInstance().stopMediaPlay();
		initData(MyApplication.ids.get(++position));
	}

	// 接收音乐详情数据，并将数据保存本地
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				PlayMediaInstance.getInstance().stopMediaPlay();
				// The "main_" prefix must match the one loadMusicData uses for the cache path, or
				// the player looks for a different file than the one just saved.
				PlayMediaInstance.getInstance().setData("main_", currMdb.getItemid());
				break;
			case 1:
				currMdb = ParseUtils.parseMusicDetailBean(msg.obj.toString());
				if (currMdb != null) {
					// Kept for reopening the playing work: PlayAudioActivity and the home screen's
					// now-playing button.
					MyApplication.musicId = currMdb.getItemid();
					MyApplication.from = from;
					PreferencesUtils.putString("playId", currMdb.getItemid(), context);
					PreferencesUtils.putString("playFrom", from, context);
					PreferencesUtils.putInt("playdPos", position, context);
					PreferencesUtils.putString("playdata" + currMdb.getItemid(), new Gson().toJson(currMdb), context);
					// Playback is not started here; it starts at message 0, once the download has
					// been written to the cache.
					loadMusicData(currMdb);
					sendBroadcast(new Intent("action_music_init"));
					EventBus.getDefault().post(new Event.MusicDataEvent());
					break;
				}
				// errorcode not 0: as a failed request
			default:
				// -1: the detail request or the download failed
				EventBus.getDefault().post(new Event.PPStatusEvent(7));
				break;
			}
		}
	};

	// 停止音乐播放的广播
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!intent.getAction().equals("com.musicplay.action.PAUSE")) {
				PlayMediaInstance.getInstance().stopMediaPlay();
			} else {
				PlayMediaInstance.getInstance().pauseMediaPlay();
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String musicId = "";
		// Reset on every start so a "from" value from an earlier intent is not reused.
		from = "";
		try {
			musicId = intent.getStringExtra("id");
			from = intent.getStringExtra("from");
			position = intent.getIntExtra("position", 0);
			inList = intent.hasExtra("position");
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		// A missing or empty id leaves the current playback untouched.
		if (musicId != null && !musicId.equals("")) {
			PlayMediaInstance.getInstance().stopMediaPlay();
			UserBean ub = PreferencesUtils.getUserInfo(this);
			if (ub == null) {
				// With no saved user, detail requests are sent with an empty user id.
				userId = "";
			} else {
				userId = ub.getUserid();
			}
			initData(musicId);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Undoes the registrations made in onCreate.
		unregisterReceiver(receiver);
		tmgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	private boolean mResumeAfterCall = false;

	// 电话监听
	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if (state == TelephonyManager.CALL_STATE_RINGING) {// 电话来电
				AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				// 判断当前是否需要响铃
				int ringvolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
				// With the ringer volume at zero, music keeps playing while the phone rings.
				if (ringvolume > 0) {
					// OR keeps an earlier true: if ringing already paused playback, isPlay() is
					// false when the call is answered, and without the OR the pause from ringing
					// would not be resumed after hang-up.
					mResumeAfterCall = (PlayMediaInstance.getInstance().isPlay() || mResumeAfterCall);// 是否播放
					try {
						PlayMediaInstance.getInstance().pauseMediaPlay();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {// 电话接通
				mResumeAfterCall = (PlayMediaInstance.getInstance().isPlay() || mResumeAfterCall);
				try {
					PlayMediaInstance.getInstance().pauseMediaPlay();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} else if (state == TelephonyManager.CALL_STATE_IDLE) {// 挂断电话

				// Resumes only what this listener paused, then clears the flag so the next idle
				// state does nothing.
				if (mResumeAfterCall) {
					try {
						PlayMediaInstance.getInstance().resumeMediaPlay();
					} catch (Exception e) {
						e.printStackTrace();
					}
					mResumeAfterCall = false;
				}
			}
		}
	};

}
