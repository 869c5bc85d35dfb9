/*
 * Tunes a recorded song before it is saved: the screen plays the recording, lets the user set
 * vocal and background volume and an optimization switch, and uploads these settings to a tuning
 * endpoint. Intent extras fill the ids, audio URLs, duration and record tag. Playback goes through
 * the shared MediaInstance: a pool thread downloads the file to cache, the play handler starts it
 * on the main thread, and the listener callbacks switch the button icon and a one-second timer
 * whose ticks reach mHandler and move the seek bar. EventBus registration in onCreate is undone in
 * onDestroy, and a publish success event closes the screen.
 */
package com.jaldavan.wybz.ui.makesong;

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

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.common.Event;
import com.jaldavan.wybz.common.MediaInstance;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.common.MyThreadPool;
import com.jaldavan.wybz.common.IMediaPlayerListener;
import com.jaldavan.wybz.ui.BaseActivity;
import com.jaldavan.wybz.ui.SlideButton;
import com.jaldavan.wybz.utils.FileUtils;
import com.jaldavan.wybz.utils.HttpUtils;
import com.jaldavan.wybz.utils.SystemUtils;
import com.jaldavan.wybz.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class TuningActivity extends BaseActivity {
    Context context = this;
    ImageView make_iv_record;
    SeekBar playSb;
    TextView timeTv;
    /**
     * Duration used as milliseconds by the progress formula; it stays 0 when the extra is missing.
     */
    long allTime;
    String url = null;
    String url_file = null;
    String czId, id;
    /**
     * 1 while the slide button is on, 0 otherwise; sent as is_optimization.
     */
    protected int flag;
    /**
     * When it equals "tag_record_in" the upload sends useheadset 1, otherwise 0.
     */
    String RECORD_TAG;

    View mlogin_login;

    Timer playTimer;
    IMediaPlayerListener playerListener;
    /**
     * Seconds played so far, counted one per timer tick and reset to 0 by stopPlayTimer.
     */
    int playIndex;
    /**
     * Raw progress of the vocal and background volume bars, read only when a drag ends; they stay
     * 0 until the user moves a bar.
     */
    int voiceV, voiceBgv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tuning_layout);
        EventBus.getDefault().register(this);
        initData();
        initView();
        initMediaPlayerListener();

        // Runs after initView because it needs make_iv_record; it also sets the tag to false so
        // the first tap downloads and plays.
        isPlay(false);
    }

    void initData() {
        setActivityTitle("调音");
        setActivityTvright("完成");
        url = getIntent().getStringExtra("url");
        url_file = getIntent().getStringExtra("url_file");
        czId = getIntent().getStringExtra("czId");
        id = getIntent().getStringExtra("id");
        allTime = getIntent().getLongExtra("allTime", allTime);

        RECORD_TAG = getIntent().getStringExtra("RECORD_TAG");
    }

    void initView() {
        playSb = (SeekBar) findViewById(R.id.make_sb_play);
        timeTv = (TextView) findViewById(R.id.make_tv_time);

        // The save screen gets the current url, which is the server's tuned audio once an upload
        // has succeeded.
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,
                        MakeSongSaveActivity.class);
                intent.putExtra("czId", czId);
                intent.putExtra("id", id);
                intent.putExtra("url", url);
                intent.putExtra("allTime", allTime);
                startActivity(intent);
            }
        });

        mlogin_login = findViewById(R.id.mlogin_login);
        mlogin_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.toast(context, "亲，上传后能听到美化后的音效！");
                // The hint toast is shown before the request starts, whatever its outcome.
                uploadTuning();
            }
        });

        make_iv_record = (ImageView) findViewById(R.id.make_iv_record);
        make_iv_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downMusicPlay(url);
                System.out.println("url:" + url);
            }
        });

        SlideButton slideButton = (SlideButton) findViewById(R.id.slideBtn_id);
        slideButton.SetOnChangedListener(new SlideButton.OnChangedListener() {

            @Override
            public void onChanged(boolean checkState) {
                // Either switch position shows and enables the upload button.
                flag = checkState ? 1 : 0;
                if (flag > 0) {

                }
                isUpload(true);
            }
        });

        SeekBar seekBarV = (SeekBar) findViewById(R.id.play_tu_voice);
        SeekBar seekBarBgv = (SeekBar) findViewById(R.id.play_tu_bgvoice);
        seekBarV.setOnSeekBarChangeListener(OnSeekBarChangeListener);
        seekBarBgv.setOnSeekBarChangeListener(OnSeekBarChangeListener);

    }

    SeekBar.OnSeekBarChangeListener OnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Values are taken only when a drag ends; a bar released at 0 stores 0 but does not
            // enable the button.
            switch (seekBar.getId()) {
                case R.id.play_tu_bgvoice:
                    voiceBgv = seekBar.getProgress();
                    if (voiceBgv > 0) {
                        isUpload(true);
                    }
                    break;
                case R.id.play_tu_voice:
                    voiceV = seekBar.getProgress();
                    if (voiceV > 0) {
                        isUpload(true);
                    }
                    break;
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    };

    /**
     * 下载并且播放音乐
     *
     * @param url
     */
    void downMusicPlay(final String url) {
        if (url == null) {
            showMsg("播放异常 url:" + url);
            return;
        }
        // The tag holds the Boolean written by isPlay, so true means playback is running and this
        // tap stops it.
        if (make_iv_record.getTag() instanceof Boolean && ((Boolean) make_iv_record.getTag()) == true) {// 如果在播放,停止播放
            MediaInstance.getInstance().stopMediaPlay();
            isPlay(false);
        } else {
            MyThreadPool.getInstance().doTask(new Runnable() {
                @Override
                public void run() {
                    // The timestamp gives each download its own cache file.
                    String newPath = FileUtils.getMusicCachePath("template1_" + System.currentTimeMillis());
                    System.err.println("保存路径 为newPath：" + newPath);
                    // Network and disk work stay on the pool thread; only the saved path is handed
                    // to the main-thread handler. On failure nothing is played and the button
                    // keeps its idle icon.
                    if (FileUtils.saveFile(newPath, HttpUtils.getInputStreamFormUrl(url)))// 保存文件成功
                    {
                        play.sendMessage(play.obtainMessage(1, newPath));
                        Log.d("TAG_http_error", "下载成功");
                    } else {
                        Log.d("TAG_http_error", "下载失败");
                    }
                }
            });
        }
    }

    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    playIndex++;
                    // Seconds scaled to a share of allTime: with allTime 60000 and playIndex 15, p
                    // = 15 * 100000 / 60000 = 25. With allTime 0 the quotient is infinite, the
                    // cast gives Integer.MAX_VALUE and the first tick stops the timer.
                    int p = (int) (playIndex * 100000.0 / allTime);
                    if (p <= playSb.getMax()) {
                        playSb.setProgress(p);
                        timeTv.setText(SystemUtils.getTimeFormat(playIndex * 1000));
                    } else {
                        // Past the bar's maximum the timer is stopped, which also resets
                        // playIndex.
                        stopPlayTimer();
                    }
                    break;
                case 4:// 取消进度对话框
                    TuningActivity.this.cancelPd();
                    break;
                case 5:// 数据异常
                    showMsg("数据加载异常");
                    finish();
                    break;
            }

        }

    };
    Handler play = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any running track is stopped before the newly downloaded one starts.
            if (MediaInstance.getInstance().isPlay())//如果正在播放音乐
            {
                MediaInstance.getInstance().stopMediaPlay();
            }
            String path = msg.obj.toString();
            MediaInstance.getInstance().startMediaPlay(path);
            isPlay(true);
        }

    };

    void initMediaPlayerListener() {
        // The listener is kept in a field so onDestroy can check whether the shared player still
        // uses this screen's listener.
        MediaInstance.getInstance().setIMediaPlayerListener(playerListener = new IMediaPlayerListener() {

            @Override
            public void onStart() {
                isPlay(true);
                startPlayTimer();
            }

            @Override
            public void onStop() {
                isPlay(false);
                stopPlayTimer();
            }

            public void onPlay() {
                isPlay(true);
                startPlayTimer();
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
                showMsg("播放出错");
                isPlay(false);
            }
        });
    }

    void startPlayTimer() {
        // The null check keeps only one timer when both onStart and onPlay fire.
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

    void stopPlayTimer() {
        if (playTimer != null) {
            // A cancelled Timer cannot be reused, so it is dropped and startPlayTimer makes a new
            // one.
            playTimer.cancel();
            playTimer = null;
            playIndex = 0;
        }
    }

    /**
     * 设置播放的状态
     *
     * @param play
     */
    void isPlay(boolean play) {
        make_iv_record
                .setImageResource(play ? R.drawable.ic_tun_zan
                        : R.drawable.ic_tuin_record);
        // The tag is the play state that downMusicPlay reads on the next tap.
        make_iv_record.setTag(play);
    }

    /**
     * 显示提交调音按钮并设置是否可用
     *
     * @param up
     */
    void isUpload(boolean up) {
        // The button stays visible from here on and is hidden again only after a successful upload
        // response has been parsed.
        mlogin_login.setEnabled(up);
        mlogin_login.setVisibility(View.VISIBLE);
    }

    void uploadTuning() {
        // The dialog is closed in upLoadHandler for both success and failure.
        showPd();
        final Handler upLoadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                TuningActivity.this.cancelPd();
                // what is 1 from onSuccess and -1 from onFailure; on success obj holds the
                // response body text.
                if (msg.what > 0) {
                    try {
                        JSONObject json = new JSONObject(String.valueOf(msg.obj));
                        boolean isData = json.has("data");
                        if (!isData) {
                            ToastUtils.toast(context, "上传成功，解析失败 data 不存在");
                        } else {
                            JSONObject data = json.getJSONObject("data");

                            boolean isInfo = data.has("info");
                            if (!isInfo) {
                                ToastUtils.toast(context, "上传成功，解析失败 info 不存在");
                            } else {
                                // The returned info value replaces url, so later playback and the
                                // save screen use the tuned audio.
                                url = data.getString("info");
                                ToastUtils.toast(context, "上传成功!");
                                mlogin_login.setVisibility(View.INVISIBLE);
                            }
                        }

                    } catch (JSONException e) {
                        TuningActivity.this.showMsg("上传成功，解析失败");
                        e.printStackTrace();
                    }
                } else {
                    TuningActivity.this.showMsg("上传失败11");
                }
            }
        };

        RequestParams params = new RequestParams();
        params.put("createtype", "HOT");
        params.put("hotid", this.id);
        // Bar progress divided by 100, so a progress of 80 is sent as "0.8".
        params.put("recordingsize", String.valueOf(voiceV / 100.0));
        params.put("is_optimization", flag);
        params.put("bgmsize", String.valueOf(voiceBgv / 100.0));
        params.put("speed", "1");
        if ("tag_record_in".equals(RECORD_TAG)) {
            params.put("useheadset", "1");
        } else {
            params.put("useheadset", "0");
        }
        //参加合成的音频路径
        params.put("", url);
        params.put("musicurl", url_file);

        MyHttpClient.post(MyHttpClient.getTuningMusicUrl(), params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                // The body is decoded with the platform default charset before JSON parsing on the
                // main thread.
                upLoadHandler.sendMessage(upLoadHandler.obtainMessage(1, new String(responseBody)));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                upLoadHandler.sendMessage(upLoadHandler.obtainMessage(-1, String.valueOf(error)));
            }
        });
    }

    /**
     * EventBus calls onEventMainThread methods on the main thread, so finish can be called
     * directly.
     */
    public void onEventMainThread(Event.PublishSuccessEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The shared player outlives this screen: unless a later screen has taken it over, its
        // playback stops and it lets go of this screen's listener.
        if (MediaInstance.getInstance().getIMediaPlayerListener() == playerListener) {
            MediaInstance.getInstance().stopMediaPlay();
            MediaInstance.getInstance().setIMediaPlayerListener(null);
        }
        // The progress timer is stopped whether or not the player was taken over.
        stopPlayTimer();
    }

}
