/*
 * Records a user's vocal over a downloaded accompaniment track, lets them play it back, attach a
 * title and lyrics, and save the result as a new DIY entry. onCreate reads the intent extras and
 * binds the views, initData downloads the accompaniment on a pool thread, and initListener wires
 * the shared recorder and player singletons back to this screen. Timers and player callbacks never
 * touch views directly: they post numbered messages to mHandler, which updates the progress bars
 * on the main thread. Saving copies the temporary recording and accompaniment under a new
 * timestamp id, inserts a database row and hands off to TuningActivity.
 */
package com.jaldavan.wybz.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.bean.CzMusicBean;
import com.jaldavan.wybz.common.DoubleMediaInstance;
import com.jaldavan.wybz.common.IMediaPlayerListener;
import com.jaldavan.wybz.common.MediaInstance;
import com.jaldavan.wybz.common.MyCommon;
import com.jaldavan.wybz.common.MyThreadPool;
import com.jaldavan.wybz.common.RecordInstance;
import com.jaldavan.wybz.manager.DBManager;
import com.jaldavan.wybz.utils.FileUtils;
import com.jaldavan.wybz.utils.HttpUtils;
import com.jaldavan.wybz.utils.SystemUtils;
import com.jaldavan.wybz.utils.ToastUtils;
import com.jaldavan.wybz.ui.widget.dialog.MyLyricsDialog;
import com.jaldavan.wybz.ui.widget.dialog.NewLyricsDialog;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class MakeDiyActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backIv, againIv, recordIv, playIv;
    private TextView saveTv, titleTv, lyricsTv, timeTv;
    private SeekBar recordSb, playSb;
    private ProgressBar recordPb;
    private SurfaceView waveSv;
    private View topView, nlView;

    private TextView newLrcTv, myLrcTv;

    /**
     * RECORD_TAG stays null until the first record press, which sets it to the headset-in or
     * headset-out tag; toPlay and toSave both read it.
     */
    private String id, playUrl, tag, RECORD_TAG, times, ids, speed;
    private String czId;

    private Timer recordTimer, playTimer;

    private DBManager dbManager;

    private int preProgress = 0;
    /**
     * Maximum recording length in milliseconds, taken from the "times" extra in seconds; every
     * progress percentage below is computed against it.
     */
    private long allTime;

    /**
     * Elapsed whole seconds counted by the record and play timers, one per tick.
     */
    private int recordIndex, playIndex;

    /**
     * Set on the first record press, before the recorder has actually started; toSave refuses to
     * run until it is true.
     */
    private boolean isRecorded;

    private Context context = this;
    private MyLyricsDialog myLyricsDialog;
    private NewLyricsDialog newLyricsDialog;

    /**
     * Message codes: 0 record tick, 1 play tick, 2 playback finished, 3 playback stopped or
     * paused, 4 accompaniment downloaded, 5 download failed.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    recordIndex++;
                    // Elapsed seconds as a percentage of allTime, for example with times "30"
                    // allTime is 30000 and after 6 ticks the value is 6 * 100000 / 30000 = 20.
                    recordSb.setProgress((int) (recordIndex * 100000.0 / allTime));
                    recordPb.setProgress(recordSb.getProgress());
                    timeTv.setText(SystemUtils.getTimeFormat(recordIndex * 1000));
                    break;
                case 1:
                    playIndex++;
                    int p = (int) (playIndex * 100000.0 / allTime);
                    // Playback progress may not pass the recorded length; once it would, the play
                    // timer is stopped, which also resets playIndex to zero.
                    if (p <= recordSb.getProgress()) {
                        playSb.setProgress(p);
                    } else {
                        stopPlayTimer();
                    }
                    break;
                case 2:
                    // On natural end of playback the play bar jumps to the full recorded length.
                    playSb.setProgress(recordPb.getProgress());
                    break;
                case 3:
                    // On stop or pause the play bar is also set to the recorded length, and that
                    // value is kept in preProgress.
                    preProgress = recordPb.getProgress();
                    playSb.setProgress(preProgress);
                    break;
                case 4:
                    cancelPd();
                    break;
                case 5:
                    ToastUtils.toast(MakeDiyActivity.this, "数据加载异常");
                    // This goes through the overridden finish, so cleanData runs before the screen
                    // closes.
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_hot);
        PushAgent.getInstance(context).onAppStart();

        id = getIntent().getStringExtra("id");
        playUrl = getIntent().getStringExtra("url");
        times = getIntent().getStringExtra("times");
        ids = getIntent().getStringExtra("ids");
        speed = getIntent().getStringExtra("speed");

        // A missing id or duration leaves nothing to record against; super.finish is used so the
        // overridden finish, whose cleanData touches views not yet bound here, is skipped.
        if (id == null || times == null) {
            super.finish();
            return;
        }

        // The timestamp makes the tag unique per session; it names the raw recording folder that
        // cleanData deletes.
        tag = "diytype__" + id + "_" + System.currentTimeMillis();
        // Timestamp id reused as the database key and in the names of both saved files.
        czId = "" + System.currentTimeMillis();

        dbManager = new DBManager(this);

        backIv = (ImageView) findViewById(R.id.make_iv_back);
        againIv = (ImageView) findViewById(R.id.make_iv_again);
        recordIv = (ImageView) findViewById(R.id.make_iv_record);
        playIv = (ImageView) findViewById(R.id.make_iv_play);
        saveTv = (TextView) findViewById(R.id.make_tv_save);
        saveTv.setVisibility(View.VISIBLE);
        titleTv = (TextView) findViewById(R.id.make_tv_title);
        lyricsTv = (TextView) findViewById(R.id.make_tv_lyrics);
        timeTv = (TextView) findViewById(R.id.make_tv_time);
        newLrcTv = (TextView) findViewById(R.id.make_tv_newlrc);
        myLrcTv = (TextView) findViewById(R.id.make_tv_mylrc);
        topView = findViewById(R.id.make_layout_top);
        nlView = findViewById(R.id.make_layout_nl);
        recordPb = (ProgressBar) findViewById(R.id.make_pb_record);
        playSb = (SeekBar) findViewById(R.id.make_sb_play);
        recordSb = (SeekBar) findViewById(R.id.make_sb_record);
        waveSv = (SurfaceView) findViewById(R.id.make_sv_wave);
        RecordInstance.getInstance().setSurfaceView(waveSv);

        backIv.setOnClickListener(this);
        titleTv.setOnClickListener(this);
        lyricsTv.setOnClickListener(this);
        recordIv.setOnClickListener(this);
        playIv.setOnClickListener(this);
        againIv.setOnClickListener(this);
        newLrcTv.setOnClickListener(this);
        myLrcTv.setOnClickListener(this);
        saveTv.setOnClickListener(this);

        playSb.setEnabled(false);
        recordSb.setEnabled(false);

        // Seconds to milliseconds; parseInt throws NumberFormatException if the extra is not a
        // plain integer.
        allTime = Integer.parseInt(times) * 1000;
        initData();

        initListener();

        // The new-lyrics panel stays visible only while both title and lyrics are blank.
        if (!titleTv.getText().toString().trim().equals("") || !lyricsTv.getText().toString().trim().equals("")) {
            nlView.setVisibility(View.INVISIBLE);
        } else {
            nlView.setVisibility(View.VISIBLE);
        }

        // Removes any temporary recording left from an earlier session so playback and save cannot
        // pick up stale audio.
        FileUtils.delFile(new File(FileUtils.getTempRecordPath()));
    }

    private void initData() {
        // The download runs off the main thread, and the result is posted to mHandler because only
        // the main thread may touch views or finish the activity.
        MyThreadPool.getInstance().doTask(new Runnable() {
            public void run() {
                // The accompaniment is cached under "diytype_" plus the id; toRecord, toPlay and
                // toSave all read it from this same path.
                if (FileUtils.saveFile(FileUtils.getMusicCachePath("diytype_" + id),
                        HttpUtils.getInputStreamFormUrl(playUrl))) {
                    mHandler.sendEmptyMessage(4);
                } else {
                    mHandler.sendEmptyMessage(5);
                }
            }
        });
    }

    private void initListener() {
        // Recorder callbacks: start drives the record timer, and any stop, pause or end reveals
        // the play button, which stays hidden until something has been recorded.
        RecordInstance.getInstance().setIMediaPlayerListener(new IMediaPlayerListener() {
            @Override
            public void onStart() {
                recordIv.setSelected(true);
                startRecordTimer();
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
                ToastUtils.toast(MakeDiyActivity.this, "播放出错");
            }
        });

        // Single-player callbacks, used when the recording was made without a headset.
        MediaInstance.getInstance().setIMediaPlayerListener(new IMediaPlayerListener() {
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
                ToastUtils.toast(MakeDiyActivity.this, "播放出错");
            }
        });

        // Dual-player callbacks, used when the recording was made with a headset; pause is left
        // without any handling here.
        DoubleMediaInstance.getInstance().setIMediaPlayerListener(new IMediaPlayerListener() {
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
                ToastUtils.toast(MakeDiyActivity.this, "播放出错");
            }
        });
    }

    // 录制计时器
    private void startRecordTimer() {
        // The null check keeps repeated starts from scheduling a second timer; the first tick
        // comes one second after start and then once per second.
        if (recordTimer == null) {

            recordTimer = new Timer();
            recordTimer.schedule(new TimerTask() {
                public void run() {
                    // The Timer thread only posts a message; the handler does the counting and
                    // view updates on the main thread.
                    mHandler.sendEmptyMessage(0);
                }
            }, 1000, 1000);
        }
    }

    /**
     * recordIndex is not reset here, so after a pause the next start continues counting from the
     * same second.
     */
    private void stopRecordTimer() {
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
    }

    // 播放计时器
    private void startPlayTimer() {
        if (playTimer == null) {
            playTimer = new Timer();
            playTimer.schedule(new TimerTask() {
                public void run() {
                    mHandler.sendEmptyMessage(1);
                }
            }, 1000, 1000);
        }
    }

    private void stopPlayTimer() {
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
            // Unlike the record index, the play index restarts at zero so each playback counts
            // from the beginning.
            playIndex = 0;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.make_iv_back:
                finish();

                break;

            case R.id.make_tv_save:
                toSave();
                break;

            case R.id.make_tv_title:
            case R.id.make_tv_lyrics:
                showNewLyricsDialog();
                break;

            case R.id.make_tv_newlrc:
                showNewLyricsDialog();
                break;

            case R.id.make_tv_mylrc:
                showMyLyricsDialog();
                break;

            case R.id.make_iv_again:
                // The "again" button throws away the whole take and resets the screen to its
                // starting state.
                cleanData();
                break;

            case R.id.make_iv_record:
                toRecord();
                break;

            case R.id.make_iv_play:
                toPlay();
                break;

            default:
                break;
        }
    }

    /**
     * Stops the recorder and both players, clears the waveform, counters, progress bars and text
     * fields, and deletes this session's raw and temporary recording files; finish calls it, so it
     * also runs on back and after a save.
     */
    private void cleanData() {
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
    }

    private void toSave() {
        // Saving is ignored until something was recorded and while the recorder is still running.
        if (isRecorded && !RecordInstance.getInstance().isStart()) {
            String title = titleTv.getText().toString();
            if (title == null || title.trim().equals("")) {
                title = "未命名";
            }
            // 1.把临时录音文件拷贝到本地播放路径，改名
            // 2.把伴奏缓存文件拷贝一份，改名
            if (FileUtils.copyFile(FileUtils.getTempRecordPath(), FileUtils.getLocalplayurl(czId))
                    && FileUtils.copyFile(FileUtils.getMusicCachePath("diytype_" + id),
                    FileUtils.getMusicCachePath("make_" + czId))) {
                // 3. 数据库插入 需要录音时长
                CzMusicBean cb = new CzMusicBean();
                cb.setId(czId);
                cb.setTitle(title);
                cb.setLyrics(lyricsTv.getText().toString());
                cb.setCreatetype("DIY");
                cb.setDiyids(ids);
                cb.setSpeed(speed);// 直接取值
                cb.setUseheadset(RECORD_TAG);
                cb.setJson("");
                // The stored size is the recorded-length percentage from the progress bar, not a
                // byte count.
                cb.setRecordSize("" + recordPb.getProgress());
                cb.setCreatetime("" + System.currentTimeMillis());

                if (dbManager.insertCzMusicBean(cb)) {
                    // The broadcast goes out only after the row is inserted; finish then runs
                    // cleanData, which deletes the temporary recording, but the copies made above
                    // are kept.
                    sendBroadcast(new Intent("action_update_user"));
                    // 4.跳转到调音界面
                    Intent intent = new Intent(this, TuningActivity.class);
                    intent.putExtra("id", czId);
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtils.toast(this, "保存失败");
                }
            } else {
                ToastUtils.toast(this, "保存失败");
            }
        }
    }

    private void toRecord() {
        // Recording needs a logged-in user and is ignored while playback is selected.
        if (SystemUtils.isLogin(this)) {
            if (!playIv.isSelected()) {
                if (!isRecorded) {
                    // The headset state is read only on the first press of a take, so plugging or
                    // unplugging later does not change the tag or how playback works.
                    if (SystemUtils.isWiredHeadsetOn(this)) {
                        RECORD_TAG = "tag_record_in";
                    } else {
                        RECORD_TAG = "tag_record_out";
                    }
                    isRecorded = true;
                    // The recorder is handed the accompaniment path and the session tag once per
                    // take; later presses only toggle between start and pause.
                    RecordInstance.getInstance().setData(FileUtils.getMusicCachePath("diytype_" + id), tag);
                }
                if (RecordInstance.getInstance().isStart()) {
                    recordIv.setSelected(false);
                    RecordInstance.getInstance().toPause();
                } else {
                    recordIv.setSelected(true);
                    RecordInstance.getInstance().toStart();
                }

            }
        }
    }

    private void toPlay() {
        // Playback is ignored while the recorder is running.
        if (!RecordInstance.getInstance().isStart()) {

            // With a headset the temporary recording and the accompaniment are played together
            // through the dual player; otherwise only the recording is played.
            if (RECORD_TAG.equals("tag_record_in")) {
                if (DoubleMediaInstance.getInstance().isPlay()) {
                    playIv.setSelected(false);
                    DoubleMediaInstance.getInstance().stopMediaPlay();
                } else {
                    playIv.setSelected(true);
                    DoubleMediaInstance.getInstance().startMediaPlay(FileUtils.getTempRecordPath(),
                            FileUtils.getMusicCachePath("diytype_" + id));
                }
            } else {
                if (MediaInstance.getInstance().isPlay()) {
                    playIv.setSelected(false);
                    MediaInstance.getInstance().stopMediaPlay();
                } else {
                    playIv.setSelected(true);
                    MediaInstance.getInstance().startMediaPlay(FileUtils.getTempRecordPath());
                }
            }
        }
    }

    private void showNewLyricsDialog() {
        // The dialog is built once and reused; its dismiss listener copies text back only when the
        // title or lyrics is non-blank, so cancelling an empty dialog leaves the fields and panel
        // unchanged.
        if (newLyricsDialog == null) {
            newLyricsDialog = new NewLyricsDialog(this);
            newLyricsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    String title = newLyricsDialog.getTitleText();
                    String lrc = newLyricsDialog.getLyricsText();
                    if (!title.trim().equals("") || !lrc.trim().equals("")) {
                        nlView.setVisibility(View.INVISIBLE);
                        titleTv.setText(title);
                        lyricsTv.setText(lrc);
                    }
                }
            });
        }
        if (!newLyricsDialog.isShowing()) {
            // show comes before setData and the window changes, and the current field values are
            // loaded so the user edits the existing text.
            newLyricsDialog.show();
            newLyricsDialog.setData(titleTv.getText().toString(), lyricsTv.getText().toString());

            WindowManager.LayoutParams params = newLyricsDialog.getWindow().getAttributes();
            params.width = MyCommon.getScreenWidth(this);
            params.x = 0;
            // The dialog is stretched to screen width, moved down by the top bar's height and
            // given the panel's height, so it sits over the lyrics panel.
            params.y = topView.getHeight();
            params.height = nlView.getHeight();
            newLyricsDialog.getWindow().setAttributes(params);
        }
    }

    private void showMyLyricsDialog() {
        if (myLyricsDialog == null) {
            myLyricsDialog = new MyLyricsDialog(this);
            // The chosen saved lyrics replace the title and lyrics fields and hide the empty-state
            // panel.
            myLyricsDialog.setIMyLyricsDialogListener(new MyLyricsDialog.IMyLyricsDialogListener() {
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
            WindowManager.LayoutParams params = myLyricsDialog.getWindow().getAttributes();
            // Unlike the new-lyrics dialog, this one is sized to the full screen.
            params.width = MyCommon.getScreenWidth(this);
            params.height = MyCommon.getScreenHeight(this);
            myLyricsDialog.getWindow().setAttributes(params);
        }
    }

    @Override
    protected void onResume() {
        // Each time the screen comes back to the foreground, an active recording is paused and
        // both players are stopped, so nothing keeps running after the user leaves and returns.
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
    public void finish() {
        // Every close path, including back, a failed download and a successful save, clears the
        // session state and temporary files first.
        cleanData();
        super.finish();
    }

    /**
     * Only reports the pause to the analytics agent; recording is stopped when the screen resumes,
     * not here.
     */
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
