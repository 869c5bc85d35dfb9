/*
 * Plays tracks from the local database through the shared PlayLocalMediaInstance player and gives
 * bound clients transport controls through MusicBinder. onStartCommand loads the whole list from
 * DBManager, finds the position of the requested music_id and passes that bean to initData.
 * initData stops the player, waits, loads the bean and broadcasts action_music_init. Player
 * callbacks are rebroadcast as action_music_pp, and a finished track moves on to the next one.
 * Stop broadcasts and phone call states, registered in onCreate, stop or pause the shared player;
 * onDestroy removes both registrations and relies on tmgr having been set in onCreate.
 */
package com.jaldavan.wybz.ui;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.umeng.message.PushAgent;
import com.jaldavan.wybz.bean.CzMusicBean;
import com.jaldavan.wybz.common.IMediaPlayerListener;
import com.jaldavan.wybz.common.PlayLocalMediaInstance;
import com.jaldavan.wybz.manager.DBManager;
import com.jaldavan.wybz.utils.ToastUtils;

import java.util.ArrayList;

public class PlayLocalService extends Service {

    private ArrayList<CzMusicBean> musicList;
    /**
     * Index into musicList of the current track; -1 means no track has been chosen yet, which
     * toPPMusic and getBean test before indexing.
     */
    private int musicPos = -1;

    private MusicBinder mBinder = new MusicBinder();

    private Context context = this;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        PushAgent.getInstance(context).onAppStart();

        initPlayListener();
        initCallListener();
    }

    /**
     * Stops the shared player when either of the two actions registered in initPlayListener
     * arrives; any other action is ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.musicplay.action.STOP") || intent.getAction().equals("action_stop_music")) {
                PlayLocalMediaInstance.getInstance().stopMediaPlay();
            }
        }

    };

    private void initPlayListener() {
        IntentFilter filter = new IntentFilter("com.musicplay.action.STOP");
        filter.addAction("action_stop_music");
        registerReceiver(receiver, filter);

        // Every player event becomes the same action_music_pp with no extras, so a receiver learns
        // the new state only by asking the player or binder.
        PlayLocalMediaInstance.getInstance().setIMediaPlayerListener(new IMediaPlayerListener() {

            @Override
            public void onStart() {
                sendBroadcast(new Intent("action_music_pp"));
            }

            @Override
            public void onStop() {
                sendBroadcast(new Intent("action_music_pp"));
            }

            @Override
            public void onPause() {
                sendBroadcast(new Intent("action_music_pp"));
            }

            @Override
            public void onOver() {
                sendBroadcast(new Intent("action_music_pp"));
                // On track end this advances through the binder; at the last track toNextMusic
                // only shows a toast, so playback ends there.
                mBinder.toNextMusic();
            }

            @Override
            public void onError() {
                sendBroadcast(new Intent("action_music_pp"));
            }

        });
    }

    private DBManager dbManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (dbManager == null) {
                dbManager = new DBManager(this);
            }
            // A null intent throws here and lands in the catch below, leaving the current track
            // and position untouched.
            String id = intent.getStringExtra("music_id");

            // The list is reloaded on every start command, so musicPos always indexes the latest
            // database contents.
            musicList = dbManager.selectCzMusicBean();

            int len = musicList.size();
            // Linear search for the first bean whose id equals the extra. If nothing matches,
            // musicPos keeps its earlier value, so the -1 test below fires only when no track was
            // ever chosen.
            for (int i = 0; i < len; i++) {
                if (musicList.get(i).getId().equals(id)) {
                    musicPos = i;
                    break;
                }
            }
            if (musicList.size() == 0 || musicPos == -1) {
                ToastUtils.toast(this, "数据库异常");
            } else {
                initData(musicList.get(musicPos));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Called from onStartCommand and from the binder's play and skip methods. It blocks the
     * calling thread for one second between stopping the old track and loading the new one, then
     * announces the change with action_music_init.
     */
    public void initData(CzMusicBean czMusicBean) {
        PlayLocalMediaInstance.getInstance().stopMediaPlay();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        PlayLocalMediaInstance.getInstance().setData(czMusicBean);

        sendBroadcast(new Intent("action_music_init"));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        // tmgr is assigned in onCreate; LISTEN_NONE ends call-state callbacks to this listener.
        tmgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);

        super.onDestroy();
    }

    public class MusicBinder extends Binder {

        public int getProgress() {
            return PlayLocalMediaInstance.getInstance().getProgress();
        }

        public int getCurrPosition() {
            return PlayLocalMediaInstance.getInstance().getCurrPosition();
        }

        public int getDuration() {
            return PlayLocalMediaInstance.getInstance().getDuration();
        }

        // Returns true when playback is (re)started, false when paused or when no track is chosen
        public boolean toPPMusic() {
            boolean result;
            if (PlayLocalMediaInstance.getInstance().isInit()) {
                // With no track chosen (musicPos -1) there is nothing to load.
                if (musicPos != -1) initData(musicList.get(musicPos));
                result = musicPos != -1;
            } else if (PlayLocalMediaInstance.getInstance().isPlay()) {
                PlayLocalMediaInstance.getInstance().pauseMediaPlay();
                result = false;
            } else {
                PlayLocalMediaInstance.getInstance().resumeMediaPlay();
                result = true;
            }
            return result;
        }

        public boolean isPlay() {
            return PlayLocalMediaInstance.getInstance().isPlay();
        }

        public void toPreMusic() {
            // musicPos 0 and -1 both give a negative index here, so both only show a toast.
            if (musicPos - 1 < 0) {
                ToastUtils.toast(getApplicationContext(), "没有上一首");
            } else {
                musicPos--;
                initData(musicList.get(musicPos));
            }
        }

        public void toNextMusic() {
            // Example: with three tracks and musicPos 2, 3 > 2 so only a toast appears; with
            // musicPos 1 it moves to 2 and loads that bean.
            if (musicPos + 1 > musicList.size() - 1) {
                ToastUtils.toast(getApplicationContext(), "没有下一首");
            } else {
                musicPos++;
                initData(musicList.get(musicPos));
            }
        }

        public void stopMusic() {
            PlayLocalMediaInstance.getInstance().stopMediaPlay();
        }

        public CzMusicBean getBean() {
            if (musicPos != -1) {
                return musicList.get(musicPos);
            } else {
                return null;
            }
        }

    }

    private TelephonyManager tmgr;
    /**
     * Set when a call interrupts playback. Cleared only after the call ends and playback has been
     * resumed.
     */
    private boolean mResumeAfterCall = false;

    private void initCallListener() {
        tmgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        tmgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Ringing pauses only when the ring stream volume is above zero, while going off-hook always
     * pauses. The flag is ORed so that ringing followed by off-hook keeps it: while playing,
     * ringing sets it true and pauses; off-hook then sees isPlay false but the flag stays true;
     * idle resumes and clears it.
     */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                int ringvolume = am.getStreamVolume(AudioManager.STREAM_RING);
                if (ringvolume > 0) {
                    mResumeAfterCall = PlayLocalMediaInstance.getInstance().isPlay() || mResumeAfterCall;
                    try {
                        PlayLocalMediaInstance.getInstance().pauseMediaPlay();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                mResumeAfterCall = PlayLocalMediaInstance.getInstance().isPlay() || mResumeAfterCall;
                try {
                    PlayLocalMediaInstance.getInstance().pauseMediaPlay();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                if (mResumeAfterCall) {
                    try {
                        PlayLocalMediaInstance.getInstance().resumeMediaPlay();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mResumeAfterCall = false;
                }
            }
        }

    };

}
