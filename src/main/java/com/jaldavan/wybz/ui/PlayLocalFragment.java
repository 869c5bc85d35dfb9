/*
 * Shows the track being played by a local playback service and sends the user's controls to it.
 * setItemid binds PlayLocalService once, passes the chosen id through a started-service intent and
 * starts a polling timer; once connected, musicBinder is the only route to the service. The timer
 * thread posts message 0 to mHandler, which reads progress, position and duration from the binder
 * and updates the seek bar and time labels. Hiding the fragment stops the timer and showing it
 * restarts it. updateData and updatePPStatus refresh the track details and play/pause icon from
 * the shared MyApplication fields.
 */
package com.jaldavan.wybz.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.bean.CzMusicBean;
import com.jaldavan.wybz.bean.UserBean;
import com.jaldavan.wybz.common.MyImageLoader;
import com.jaldavan.wybz.utils.PreferencesUtils;
import com.jaldavan.wybz.utils.SystemUtils;

import java.util.Timer;
import java.util.TimerTask;

public class PlayLocalFragment extends BasePlayFragment implements View.OnClickListener {
    private Intent serviceIntent;
    private PlayLocalService.MusicBinder musicBinder;
    private Timer timer;

    private SeekBar progressSb;
    private TextView authorTv;
    private TextView titleTv;
    private TextView lyricsTv;
    private ImageView ppIv;
    private ImageView picIv;
    private ImageView preIv;
    private ImageView nextIv;
    private ImageView backIv;
    private TextView starttimeTv;
    private TextView endtimeTv;
    private TextView timeTv;
    private TextView uploadTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PushAgent.getInstance(getActivity()).onAppStart();
        View rootView = inflater.inflate(R.layout.fragment_play_local, null);
        authorTv = (TextView) rootView.findViewById(R.id.play_tv_author);
        titleTv = (TextView) rootView.findViewById(R.id.play_tv_title);
        ppIv = (ImageView) rootView.findViewById(R.id.play_iv_pp);
        picIv = (ImageView) rootView.findViewById(R.id.play_iv_pic);
        preIv = (ImageView) rootView.findViewById(R.id.play_iv_pre);
        nextIv = (ImageView) rootView.findViewById(R.id.play_iv_next);
        backIv = (ImageView) rootView.findViewById(R.id.play_iv_back);
        lyricsTv = (TextView) rootView.findViewById(R.id.play_tv_lyrics);
        progressSb = (SeekBar) rootView.findViewById(R.id.play_sb_progress);
        starttimeTv = (TextView) rootView.findViewById(R.id.play_tv_starttime);
        endtimeTv = (TextView) rootView.findViewById(R.id.play_tv_endtime);
        timeTv = (TextView) rootView.findViewById(R.id.play_tv_time);
        uploadTv = (TextView) rootView.findViewById(R.id.play_tv_upload);

        backIv.setOnClickListener(this);
        ppIv.setOnClickListener(this);
        preIv.setOnClickListener(this);
        nextIv.setOnClickListener(this);
        uploadTv.setOnClickListener(this);
        // Returning true consumes every touch that reaches the root view, so taps on empty areas
        // do not pass through to views behind the fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return rootView;
    }

    /**
     * Resets the track views to an empty state, with both times at 00:00, before updateData fills
     * them again.
     */
    private void clearData() {
        picIv.setImageBitmap(null);
        titleTv.setText("");
        authorTv.setText("");
        lyricsTv.setText("");
        starttimeTv.setText("00:00");
        endtimeTv.setText("00:00");
        progressSb.setProgress(0);
    }

    /**
     * A null bean does nothing, leaving the views cleared. The work is posted with runOnUiThread
     * so callers on any thread can use it. The picture and author name come from the user profile
     * stored in preferences, not from the track; only the title, lyrics and creation time come
     * from the bean.
     */
    private void setData(final CzMusicBean currMdb) {
        if (currMdb != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UserBean ub = PreferencesUtils.getUserInfo(getActivity());
                    MyImageLoader.getInstance(getActivity()).loadImage(picIv, ub.getHeadurl());
                    ppIv.setSelected(true);
                    progressSb.setProgress(0);
                    titleTv.setText(currMdb.getTitle());
                    authorTv.setText(ub.getName());
                    lyricsTv.setText(currMdb.getLyrics());
                    timeTv.setText(SystemUtils.getLongDataFormat(currMdb.getCreatetime()));
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_iv_back:
                // Hides rather than removes the fragment, which triggers onHiddenChanged(true) and
                // stops the timer; the service is not told to stop.
                getFragmentManager().beginTransaction().hide(this).commit();
                break;
            case R.id.play_iv_pre:
                if (musicBinder != null) {
                    musicBinder.toPreMusic();
                }
                break;
            case R.id.play_iv_pp:
                if (musicBinder != null) {
                    musicBinder.toPPMusic();
                }
                break;
            case R.id.play_iv_next:
                if (musicBinder != null) {
                    musicBinder.toNextMusic();
                }
                break;
            case R.id.play_tv_upload:
                // This needs both a connection and a current track; the track's id is handed to
                // TuningActivity under the "id" key.
                if (musicBinder != null && musicBinder.getBean() != null) {
                    Intent intent = new Intent(getActivity(), TuningActivity.class);
                    intent.putExtra("id", musicBinder.getBean().getId());
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    // ==================================Service====================================

    @Override
    public void setItemid(Context mContext, String id, String from) {
        // Only the first call binds, since serviceIntent is null just once. Later calls reuse the
        // same intent, overwrite music_id and call startService again, so the service is sent the
        // new id. startTimer does nothing if a timer is already running.
        MyApplication.playTag = 1;
        if (serviceIntent == null) {
            serviceIntent = new Intent(mContext, PlayLocalService.class);
            mContext.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        serviceIntent.putExtra("music_id", id);
        mContext.startService(serviceIntent);
        startTimer();
    }

    @Override
    public void stopMusic() {
        // No-op until onServiceConnected has set the binder.
        if(musicBinder != null){
            musicBinder.stopMusic();
        }
    }

    public void updateData() {
        clearData();
        // musicBinder is used without a null check, so this must only be called once the service
        // is connected. The bean is also published to MyApplication.currentMusic for other code.
        MyApplication.currentMusic = musicBinder.getBean();
        setData(musicBinder.getBean());
    }

    public void updatePPStatus() {
        if (MyApplication.isPlay) {
            // ppIv is null before onCreateView runs, hence the checks; the icon's selected state
            // mirrors MyApplication.isPlay.
            if(ppIv != null){
                ppIv.setSelected(true);
            }
        } else {
            if(ppIv != null){
                ppIv.setSelected(false);
            }
        }
    }

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Until this runs, musicBinder is null, which the click handlers, stopMusic and the
            // timer task check for.
            musicBinder = (PlayLocalService.MusicBinder) service;
        }
    };

    /**
     * Created with the no-argument constructor, so it handles messages on the looper of the thread
     * that constructs the fragment, not on the timer thread. Exceptions from the binder or views
     * are caught so a failed tick does not end the updates.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        progressSb.setProgress(musicBinder.getProgress());
                        starttimeTv.setText(SystemUtils.getTimeFormat(musicBinder.getCurrPosition()));
                        endtimeTv.setText(SystemUtils.getTimeFormat(musicBinder.getDuration()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Polling runs only while the fragment is visible.
        if (hidden) {
            closeTimer();
        } else {
            startTimer();
        }
    }

    private void closeTimer() {
        if (timer != null) {
            // A cancelled Timer cannot be scheduled again, so the field is cleared to let
            // startTimer make a new one.
            timer.cancel();
            timer = null;
        }
    }

    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
            // The first tick comes 2000 ms after scheduling, then one every 1000 ms. A message is
            // sent only once the binder exists, so early ticks do nothing.
            timer.schedule(new TimerTask() {
                public void run() {
                    try {
                        if (musicBinder != null) {
                            mHandler.sendEmptyMessage(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }, 2000, 1000);
        }
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(getActivity());
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the timer thread so it stops posting updates for this fragment.
        closeTimer();
    }

}
