/*
 * Plays one audio source at a time, from a local file path or a network URL, and keeps a shared
 * play status (1 stopped, 2 paused, 3 playing) in a static field. A start intent or a JUMP
 * broadcast sets the source and calls playMusic, which resets the player and prepares it
 * asynchronously. The prepared callback starts playback, broadcasts the duration and starts a
 * once-a-second progress loop through the handler. Broadcast actions from other screens toggle,
 * pause, stop, seek or exit, while phone-state, headset and audio-focus callbacks pause or resume.
 * Receivers, wake lock and player are created in onCreate and torn down in onDestroy.
 */
package com.jaldavan.wybz.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.jaldavan.wybz.utils.NetWorkUtil;
import com.jaldavan.wybz.utils.PreferencesUtils;

import java.io.File;

/**
 * 播放service
 * status: 1 停止, 2 暂停, 3 播放中
 */
public class PlayAudioService extends Service {
    /**
     * One player is reused for every track; playMusic resets it before each new source, and only
     * onDestroy releases it.
     */
    private MediaPlayer mPlayer;

    private Context context;

    /**
     * Partial wake lock held from onCreate to onDestroy so the CPU keeps running playback with the
     * screen off.
     */
    private PowerManager.WakeLock mWakeLock;

    private MyReciever mReceiver;

    private PhoneStatRec phoneStatRec;

    private HeadsetPlugReceiver headsetPlugReceiver;

    /**
     * Message code for the progress loop; every place that stops or pauses playback removes
     * pending messages with this code to end the loop.
     */
    private static final int updateProgress = 1;

    /**
     * Static, so it outlives a service instance and other code can read it without binding (onBind
     * returns null); onDestroy resets it to 1.
     */
    public static int status = 1;

    /**
     * Source of the current track, set by onStartCommand or a JUMP broadcast; id also keys the
     * saved seek position read by the PROGRESS action.
     */
    private String id, playurl;

    /**
     * Cleared by abandonAudioFocus and fetched again by requestAudioFocus when needed.
     */
    private AudioManager am;

    private int pos;

    /**
     * 音频焦点变化监听
     */

    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = null;

    /**
     * Handler created on the service's main thread, so progress ticks and their broadcasts run
     * there.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case updateProgress:
                    // Each run sends one progress broadcast and schedules the next, so the loop
                    // repeats about once a second until status leaves 3 or the message is removed.
                    toUpdateProgress();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public
    @Nullable
    IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // playurl is a file path or URL, id identifies the track, and pos defaults to -1 when
        // absent.
        playurl = intent.getStringExtra("playurl");
        Log.e("playurl", playurl);
        id = intent.getStringExtra("id");
        pos = intent.getIntExtra("pos", -1);
        playMusic();
        // If the system kills the service, it is not recreated until a new start command arrives.
        return START_NOT_STICKY;// 非粘性的
    }


    private void toUpdateProgress() {
        // When playback is not running no further message is scheduled, so the loop ends here.
        if (mPlayer != null && status == 3) {
            // Whole seconds: 83500 ms becomes 83, the unit sent in the UPDATEPROGRESS extra.
            int currentPosition = mPlayer.getCurrentPosition() / 1000;
            if (currentPosition <= mPlayer.getDuration()) {
                Intent progress_intent = new Intent("com.musicplay.action.UPDATEPROGRESS");
                progress_intent.putExtra("currentPosition", currentPosition);
                sendBroadcast(progress_intent);
                handler.sendEmptyMessageDelayed(updateProgress, 1000);
            }

        }
    }


    private void playMusic() {
        // Focus is requested before each track so the focus listener can pause and resume it.
        requestAudioFocus();
        try {
            // reset returns the player to the idle state that setDataSource requires, whether the
            // last track played, stopped, completed or failed.
            mPlayer.reset();
            File musicFile = new File(playurl);
            // A path that exists on disk is played with no network check; anything else is treated
            // as a network source.
            if (musicFile.exists()) {
                mPlayer.setDataSource(playurl);
                status = 3;
            } else {
                // With no network the track is not loaded: a toast is shown, the progress loop is
                // cleared and status becomes stopped.
                if (!NetWorkUtil.isNetworkAvailable(context)) {
                    Toast.makeText(PlayAudioService.this, "请检查网络设置！", Toast.LENGTH_SHORT)
                            .show();
                    handler.removeMessages(updateProgress);
                    status = 1;
                    return;
                }
                //播放网络音频的方式
                mPlayer.setDataSource(playurl);
            }
            // Returns at once; onPrepared starts playback, and onError handles a failed load.
            mPlayer.prepareAsync(); // prepare 自动播放
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        acquireWakeLock();//获取电源管理器对象
        context = this;

        // 获取AudioManager引用
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        mReceiver = new MyReciever();

        phoneStatRec = new PhoneStatRec();

        headsetPlugReceiver = new HeadsetPlugReceiver();

        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // playurl is unchanged here, so the same track is prepared and played again from
                // the start.
                playMusic();
            }
        });

        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // A failed track stops: no more progress updates, and the screens show it paused.
                status = 1;
                handler.removeMessages(updateProgress);
                sendBroadcast(new Intent("com.musicplay.action.ISPAUSE"));
                // Returning true marks the error handled, so the completion listener is not called
                // and the track is not replayed.
                return true;
            }
        });
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                status = 3;
                // Seconds, e.g. 245000 ms is sent as 245.
                int duration = (mp.getDuration()) / 1000;
                // Clearing any pending tick first keeps a single progress loop; two loops would
                // send updates twice a second.
                if (handler.hasMessages(updateProgress)) {
                    handler.removeMessages(updateProgress);
                }
                handler.sendEmptyMessage(updateProgress);
                Intent intent = new Intent("com.musicplay.action.START");
                intent.putExtra("duration", duration);
                sendBroadcast(intent);
            }
        });
        // Audio focus exists from API level 8, so earlier versions get no listener and make no
        // focus requests.
        if (Build.VERSION.SDK_INT > 7) {
            mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
                public void onAudioFocusChange(int focusChange) {
                    // Only a permanent loss pauses and only a gain resumes, and other changes are
                    // ignored; status stays 3 through the pause, which lets a later gain restart
                    // playback.
                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                        if (mPlayer != null && status == 3) {
                            mPlayer.pause();
                        }
                    } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                        if (mPlayer != null && status == 3) {
                            mPlayer.start();
                        }
                    }
                }
            };
        }

        // MyReciever handles PLAY, PAUSE, STOP, JUMP, EXIT and PROGRESS; the other registered
        // actions reach it but match no branch.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.musicplay.action.LISTCHANGED");
        filter.addAction("com.musicplay.action.PLAY");
        filter.addAction("com.musicplay.action.PROGRESS");
        filter.addAction("com.musicplay.action.PAUSE");
        filter.addAction("com.musicplay.action.PREVIOUS");
        filter.addAction("com.musicplay.action.NEXT");
        filter.addAction("com.musicplay.action.EXIT");
        filter.addAction("com.musicplay.action.STOP");
        filter.addAction("com.musicplay.action.JUMP");
        filter.addAction("com.musicplay.action.JUMP_OTHER");
        filter.addAction("com.musicplay.action.UPDATE_ALL");
        filter.addAction("com.musicplay.action.FIND");
        filter.addAction("com.musicplay.action.NET_PLAY");
        filter.addAction("com.musicplay.action.PALY_MODE");
        filter.addAction("com.musicplay.action.STAR_THREA");
        filter.addAction("com.musicplay.action.UPDATE_LIST");
        registerReceiver(mReceiver, filter);

        // 电话监听
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("android.intent.action.PHONE_STATE");
        registerReceiver(phoneStatRec, mIntentFilter);

        // 拔插耳机广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.HEADSET_PLUG");
        // HEADSET_PLUG is a sticky broadcast, so the receiver also gets the current plug state
        // right after registration.
        registerReceiver(headsetPlugReceiver, intentFilter);
    }


    public class PhoneStatRec extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            TelephonyManager mTelManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Reads the current call state from TelephonyManager rather than from the intent
            // extras.
            switch (mTelManager.getCallState()) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // Resumes only while status is 3, which still holds after a ringing pause
                    // because that pause leaves status alone; off-hook matches no case.
                    if (mPlayer != null && status == 3) {
                        mPlayer.start(); // 开始播放
                    }
                    break;

                case TelephonyManager.CALL_STATE_RINGING:
                    if (mPlayer != null && status == 3) {
                        mPlayer.pause(); // 如果正在播放我们就暂停
                    }
                    break;
            }
        }
    }

    private class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("state")) {
                // State 0 means unplugged; only playback in progress is paused.
                if (intent.getIntExtra("state", 0) == 0) {
                    if (status == 3) {
                        mPlayer.pause(); // 暂停
                        // PAUSE is also one of this service's own actions, and it is delivered
                        // after status becomes 2, so MyReciever's PAUSE branch runs too and sends
                        // ISPAUSE.
                        sendBroadcast(new Intent("com.musicplay.action.PAUSE"));
                        status = 2;
                    }
                } else if (intent.getIntExtra("state", 0) == 1) {
                    // Headset connected
                }
            }
        }
    }

    private void requestAudioFocus() {
        if (Build.VERSION.SDK_INT > 7) {
            if (am == null) {
                am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            }
            if (am != null) {
                am.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
            }

        }
    }

    /**
     * 释放AudioManager引用
     */
    private void abandonAudioFocus() {
        if (Build.VERSION.SDK_INT > 7 && am != null) {
            am.abandonAudioFocus(mAudioFocusChangeListener);
            // Nulling am makes the next requestAudioFocus fetch the service again.
            am = null;
        }
    }

    /**
     * 获取电源电量管理器对象
     */
    private void acquireWakeLock() {
        // The null check means repeated calls acquire only one lock.
        if (null == mWakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
                    | PowerManager.ON_AFTER_RELEASE, "MusicService");
            if (null != mWakeLock) {
                mWakeLock.acquire();
            }
        }
    }

    /**
     * 释放电源电量管理
     */
    private void releaseWakeLock() {
        if (null != mWakeLock) {
            mWakeLock.release();
            // Cleared so a second call does nothing.
            mWakeLock = null;
        }
    }


    private class MyReciever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.musicplay.action.PLAY".equals(intent.getAction())) {
                // PLAY toggles by status: stopped loads the track again, paused resumes, playing
                // pauses.
                switch (status) {
                    case 1:
                        playMusic();
                        break;
                    case 2:
                        // Seconds to milliseconds, e.g. PROGRESS 90 seeks to 90000; 0, also the
                        // default when the extra is missing, resumes where playback paused.
                        int progress = intent.getIntExtra("PROGRESS", 0) * 1000;
                        if (progress != 0) {
                            mPlayer.seekTo(progress);
                        }
                        mPlayer.start(); // 暂停更改为播放
                        // Restarts the progress loop that pausing removed.
                        handler.sendEmptyMessage(updateProgress);
                        sendBroadcast(new Intent("com.musicplay.action.ISPLAY"));
                        status = 3; // 更改为播放状态
                        break;
                    case 3:
                        // Pausing through PLAY also gives up focus, so no focus callbacks arrive
                        // until the next playMusic requests it again.
                        abandonAudioFocus();
                        mPlayer.pause(); // 播放更改为暂停
                        handler.removeMessages(updateProgress);
                        sendBroadcast(new Intent("com.musicplay.action.ISPAUSE"));
                        status = 2; // 更改为暂停状态
                        break;
                }
            } else if ("com.musicplay.action.PAUSE".equals(intent.getAction()) && status != 1) {
                mPlayer.pause();
                status = 2; // 更改为暂停状态
                handler.removeMessages(updateProgress);
                sendBroadcast(new Intent("com.musicplay.action.ISPAUSE"));
            } else if ("com.musicplay.action.STOP".equals(intent.getAction())) {
                // A stopped player needs reset and preparation before it can play, which playMusic
                // does on the next PLAY.
                mPlayer.stop(); // 停止, released in onDestroy
                status = 1;
                handler.removeMessages(updateProgress);
                abandonAudioFocus();
            } else if ("com.musicplay.action.JUMP".equals(intent.getAction())) {
                // playMusic resets the player, so the current track ends at once and the new one
                // is prepared.
                id = intent.getStringExtra("id");
                pos = intent.getIntExtra("pos", -1);
                playurl = intent.getStringExtra("playurl");
                playMusic();
            } else if ("com.musicplay.action.EXIT".equals(intent.getAction())) {
                sendBroadcast(new Intent("com.musicplay.action.STOP"));
                stopForeground(true);
                // Stopping the service leads to onDestroy, which releases the player and
                // receivers.
                stopSelf();
            } else if ("com.musicplay.action.PROGRESS".equals(intent.getAction()) && status != 1) {
                // The saved position is in seconds, stored in preferences under the current id,
                // e.g. 30 seeks to 30000 ms.
                mPlayer.seekTo(PreferencesUtils
                        .getInt(String.valueOf(id), context) * 1000);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Receivers go first so no broadcast reaches the player after it is released.
        unregisterReceiver(mReceiver);
        unregisterReceiver(phoneStatRec);
        unregisterReceiver(headsetPlugReceiver);
        status = 1;
        handler.removeMessages(updateProgress);
        if (mPlayer.isPlaying()) mPlayer.stop(); // a failed or never started player cannot stop
        // A released player cannot be reused; a new service instance creates a fresh one in
        // onCreate.
        mPlayer.release();
        abandonAudioFocus();
        releaseWakeLock();
        super.onDestroy();
    }
}
