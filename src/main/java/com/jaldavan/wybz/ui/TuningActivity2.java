/*
 * Screen where a recorded take is adjusted before publishing: two sliders set the voice and
 * backing volumes, a switch sets whether optimization is requested, and one button plays or stops
 * the take. onCreate reads the user, the take's ids and url from the Intent and the local
 * database, then initView wires the views and registers one playback listener with both the single
 * and the double player. Tapping upload posts the slider values, the switch value and the url to
 * the tuning endpoint. On success the returned url replaces musicUrl and startShare hands musicId,
 * recordId and that url to ShareActivity. finish stops both players so nothing keeps playing after
 * the screen closes.
 */
package com.jaldavan.wybz.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.bean.CzMusicBean;
import com.jaldavan.wybz.bean.MusicDetail;
import com.jaldavan.wybz.bean.UserBean;
import com.jaldavan.wybz.common.ApiClient;
import com.jaldavan.wybz.common.DoubleMediaInstance;
import com.jaldavan.wybz.common.IMediaPlayerListener;
import com.jaldavan.wybz.common.MediaInstance;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.manager.DBManager;
import com.jaldavan.wybz.utils.FileUtils;
import com.jaldavan.wybz.utils.ToastUtils;
import com.jaldavan.wybz.utils.UserUtils;
import com.jaldavan.wybz.view.TakePhotoDialog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class TuningActivity2 extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    TextView uploadView;
    private TextView saveView;
    private ImageView backView;
    private SeekBar voiceSeekBar;
    private SeekBar bgVoiceSeekBar;
    private SeekBar playSeekBar;
    ImageView recordView;
    private TextView timeView;
    /**
     * Intent extra RECORD_TAG; upload sends useheadset=1 when it equals "tag_record_in" and 0 for
     * any other value.
     */
    private String recordTag;
    private String sharePath;
    private SlideButton slideButton;
    private String extraText;
    /**
     * Slider position captured when the finger lifts; upload divides it by 100.0, so a position of
     * 50 is sent as "0.5".
     */
    private int voiceProgress;
    private int bgVoiceProgress;
    private ToastUtils toast = new ToastUtils(this);
    private Bitmap cover;
    private File cropFile;
    private File cameraFile;
    private DBManager dbManager;

    private CzMusicBean czMusicBean;
    private TakePhotoDialog takePhotoDialog;

    private UserBean userInfo;

    String recordPath;
    String recordId;
    /**
     * Last known switch state; onClick reads it again from the SlideButton right before each
     * upload.
     */
    private boolean chooseState = true;


    private MusicDetail templateBean;

    private String musicId;
    private String musicUrl;
    private MusicDetail workBean;
    /**
     * Url returned by the tuning endpoint; once it is set, upload only shows a toast and sends
     * nothing.
     */
    private String uploadResult;
    private boolean uploading = false;
    boolean recording = false;

    /**
     * Sent as is_optimization: 1 when the switch is on, 0 when it is off; it keeps the int default
     * 0 until the switch reports a change.
     */
    int isOptimization;

    /**
     * Built on the thread that creates the activity, so the once-a-second tick that re-posts
     * itself here updates the views on that thread.
     */
    Handler handler = new Handler() {
    };
    Handler uiHandler = new Handler() {
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tuning_layout);

        uploadView = (TextView) findViewById(R.id.mlogin_login);
        uploadView.setOnClickListener(this);
        userInfo = UserUtils.getUser(this);
        Log.d("this is me", "userBean:" + userInfo);
        // Closes the screen when no user is stored or the stored user has no id.
        if (userInfo == null || userInfo.getUserid() == null) {
            finish();
        }

        // czId keys the take in the local database; url is the audio that is played and sent until
        // a mix comes back.
        musicId = getIntent().getStringExtra("czId");
        musicUrl = getIntent().getStringExtra("url");
        Log.d("this is me", "czId:" + musicId);
        dbManager = new DBManager(this);
        czMusicBean = dbManager.selectCzMusicBeanById(musicId);
        Log.d("this is me", "czMusicBean:" + czMusicBean);
        if (czMusicBean == null) {
            finish();
        }

        //获取id 和 RECORD_TAG
        recordId = getIntent().getStringExtra("id");
        Log.d("this is me", "id:" + recordId);
        recordTag = getIntent().getStringExtra("RECORD_TAG");
        Log.d("this is me", "RECORD_TAG1:" + recordTag);

        initView();
        Log.d("this is me", "initView:");
    }

    /**
     * Looks up the views, makes this activity the click and seek-stop listener, and builds the
     * playback listener that both players share.
     */
    private void initView() {
        saveView = (TextView) findViewById(R.id.tuning_tv_save);
        saveView.setVisibility(View.VISIBLE);
        uploadView = (TextView) findViewById(R.id.mlogin_login);
        backView = (ImageView) findViewById(R.id.tuning_iv_back);

        voiceSeekBar = (SeekBar) findViewById(R.id.play_tu_voice);
        bgVoiceSeekBar = (SeekBar) findViewById(R.id.play_tu_bgvoice);
        slideButton = (SlideButton) findViewById(R.id.slideBtn_id);

        recordView = (ImageView) findViewById(R.id.make_iv_record);
        timeView = (TextView) findViewById(R.id.make_tv_time);
        playSeekBar = (SeekBar) findViewById(R.id.make_sb_play);

        saveView.setOnClickListener(this);
        uploadView.setOnClickListener(this);
        backView.setOnClickListener(this);

        recordView.setOnClickListener(this);
        playSeekBar.setOnClickListener(this);
        bgVoiceSeekBar.setOnSeekBarChangeListener(this);
        voiceSeekBar.setOnSeekBarChangeListener(this);

        // The callback turns the switch state into the 1 or 0 that upload sends.
        slideButton.SetOnChangedListener(new SlideButton.OnChangedListener() {
            @Override
            public void onChanged(boolean checkState) {
                chooseState = checkState;
                if (chooseState) {
                    isOptimization = 1;
                } else {
                    isOptimization = 0;
                }
            }
        });


        // One listener serves both players, so whichever one is playing drives the same time
        // label, seek bar and button icon.
        IMediaPlayerListener playerListener = new IMediaPlayerListener() {
            // While a take plays, its position is shown once a second.
            Runnable tick = new Runnable() {
                @Override
                public void run() {
                    onProgress(MediaInstance.getInstance().getCurrentPosition(), MediaInstance.getInstance().getDuration());
                    handler.postDelayed(this, 1000);
                }
            };

            // Splits milliseconds into minutes and seconds: a position of 125000 ms gives 2 and 5,
            // shown as 02:05. A total under one second leaves the total part at 00:00.
            public void onProgress(int currentPosition, int allCount) {
                int allSecond = 0;
                int allMinute = 0;
                int second = currentPosition / 1000;
                int minute = second / 60;
                second -= minute * 60;

                if (allCount / 1000 > 0) {
                    allSecond = allCount / 1000;
                    allMinute = allSecond / 60;
                    allSecond -= allMinute * 60;
                }

                // The bar's range is the reported total, so the position from getCurrentPosition() must use the
                // same scale.
                playSeekBar.setMax(allCount);
                timeView.setText(String.format("%02d:%02d/%02d:%02d", minute, second, allMinute, allSecond));
                playSeekBar.setProgress(MediaInstance.getInstance().getCurrentPosition());

            }

            @Override
            public void onStart() {
                // The first tick runs at once, and each run posts the next one, so onPause and
                // onStop have to remove it to end the loop.
                handler.post(tick);
            }

            @Override
            public void onPause() {
                handler.removeCallbacks(tick);
            }

            @Override
            public void onStop() {
                handler.removeCallbacks(tick);
                // Puts back the record icon, which refreshRecordButton also uses for the stopped
                // state.
                recordView.setImageResource(R.drawable.ic_tuin_record);
            }

            @Override
            public void onOver() {
                // A natural end and an error both take the stop path, which clears the tick and
                // resets the icon.
                onStop();
            }

            @Override
            public void onError() {
                onStop();
            }
        };
        MediaInstance.getInstance().setIMediaPlayerListener(playerListener);
        DoubleMediaInstance.getInstance().setIMediaPlayerListener(playerListener);


    }

    /**
     * Stops both players on every close, whether it comes from the back button or from a failed
     * check in onCreate.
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
            case R.id.mlogin_login:
                ToastUtils.toast(this, "亲，上传后能听到美化后的音效！");
                // The switch state is read at tap time before the request is built.
                chooseState = slideButton.returnNowChoose();
                upload(chooseState);
                break;
            case R.id.make_iv_record:
                refreshRecordButton();
                break;
            case R.id.tuning_iv_back:
                finish();
                break;
            // Share receives the current musicUrl: the original take unless an upload has already
            // succeeded.
            case R.id.tuning_tv_save:
                startShare();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Values are taken only when the finger lifts, because onProgressChanged does nothing. A
     * non-zero value on either slider shows the upload button again.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.play_tu_bgvoice:
                bgVoiceProgress = seekBar.getProgress();
                if (bgVoiceProgress > 0) {
                    uploadView.setVisibility(View.VISIBLE);
                }
                Log.d("TAG_seek", String.valueOf(seekBar.getProgress()));
                break;
            case R.id.play_tu_voice:
                voiceProgress = seekBar.getProgress();
                if (voiceProgress > 0) {
                    uploadView.setVisibility(View.VISIBLE);
                }
                Log.d("TAG_seek", String.valueOf(seekBar.getProgress()));
                break;
        }
    }


    /**
     * Posts one mix request built from the current slider and switch values; the response's
     * data.info becomes the new musicUrl.
     */
    private void upload(boolean tag_choose) {
        Log.d("this is me", "TAG_choose" + String.valueOf(tag_choose));
        if (uploadResult != null) {
            toast.toast_short(this, "作品已上传");
        } else {
            // Hidden while the request is out, so a second tap cannot send it again.
            uploadView.setVisibility(View.GONE);
            RequestParams params = new RequestParams();
            Log.d("this is me", "params" + params);
            params.put("createtype", "HOT");
            params.put("hotid", recordId);
            // Volumes are sent as decimal strings: a slider at 80 sends "0.8", and at 0 it sends
            // "0.0".
            params.put("recordingsize", String.valueOf(voiceProgress / 100.0));
            params.put("is_optimization", isOptimization);
            params.put("bgmsize", String.valueOf(bgVoiceProgress / 100.0));
            params.put("speed", "1");
            if ("tag_record_in".equals(recordTag)) {
                params.put("useheadset", "1");
            } else {
                params.put("useheadset", "0");
            }

            // This is still the take's original url, because after a successful upload no further
            // request is sent.
            params.put("musicurl", musicUrl);
            Log.d("this is me", "id:"+recordId);
            Log.d("this is me", "musicurl:"+musicUrl);
            Log.d("this is me", "useheadset:"+recordTag.equals("tag_record_in"));
            Log.d("this is me", "is_optimization:"+isOptimization);
            Log.d("MyHttpClient", "url1:" + MyHttpClient.getTuningMusicUrl());
            Log.d("params", "params" + params.toString());
            ApiClient.post(MyHttpClient.getTuningMusicUrl(), params, new TextHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headerArray, String responseString, Throwable throwable) {
                    Log.d("this is me", "onFailure:" + responseString);
                    // Showing the button again lets the user retry after a failed request.
                    uploadView.setVisibility(View.VISIBLE);
                }


                @Override
                public void onSuccess(int statusCode, Header[] headerArray, String responseString) {
                    Log.d("TAG_Upload", responseString);
                    toast.toast_short(TuningActivity2.this, "上传成功");
                    JSONObject jo = null;
                    try {
                        jo = new JSONObject(responseString);
                        // Expects a body of the form {"data":{"info":...}}; a missing key or a
                        // body that is not JSON goes to the catch.
                        uploadResult = jo.getJSONObject("data").getString("info");
                        // the mix is what is heard and published from here on
                        musicUrl = uploadResult;
                        // Sharing opens at once, so the url it receives is the mix.
                        startShare();
                    } catch (JSONException e) {
                        // uploadResult is still null here, so the next tap sends a new request.
                        uploadView.setVisibility(View.VISIBLE);
                    }

                }

            });
        }
    }

    /**
     * Toggles play and stop: while playing it stops and shows the record icon, otherwise it starts
     * playback and shows the pause icon. A headset take with an existing file plays that file with
     * the make_ file; all other cases play the url.
     */
    final void refreshRecordButton() {
        // The player is chosen from the take's stored useheadset value, not from the RECORD_TAG
        // extra.
        if (czMusicBean.getUseheadset().equals("tag_record_in")) {
            if (new File(FileUtils.getLocalplayurl(czMusicBean.getId())).exists()) {
                // Each branch toggles on its own player's isPlay state, so a tap stops only the
                // player that this branch uses.
                if (DoubleMediaInstance.getInstance().isPlay()) {
                    recordView.setImageResource(R.drawable.ic_tuin_record);
                    DoubleMediaInstance.getInstance().stopMediaPlay();
                } else {
                    recordView.setImageResource(R.drawable.ic_tun_zan);
                    DoubleMediaInstance.getInstance().startMediaPlay(FileUtils.getLocalplayurl(czMusicBean.getId()), FileUtils.getMusicCachePath("make_" + musicId));
                }
            } else {
                if (MediaInstance.getInstance().isPlay()) {
                    recordView.setImageResource(R.drawable.ic_tuin_record);
                    MediaInstance.getInstance().stopMediaPlay();
                } else {
                    recordView.setImageResource(R.drawable.ic_tun_zan);
                    MediaInstance.getInstance().startMediaPlay(musicUrl);
                }
            }
        } else {
            if (MediaInstance.getInstance().isPlay()) {
                recordView.setImageResource(R.drawable.ic_tuin_record);
                MediaInstance.getInstance().stopMediaPlay();
            } else {
                recordView.setImageResource(R.drawable.ic_tun_zan);
                MediaInstance.getInstance().startMediaPlay(musicUrl);
            }
        }
    }

    /**
     * Passes the three extras this screen received, with url replaced by the mix once an upload
     * has succeeded.
     */
    public void startShare() {

        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("czId", musicId);
        intent.putExtra("id", recordId);
        intent.putExtra("url", musicUrl);
        Log.d("this is me==", "czId:" + musicId);
        Log.d("this is me==", "id:" + recordId);
        Log.d("this is me==", "url1:" + musicUrl);
        startActivity(intent);//启动
        Log.d("TAG_Share", "ShareActivity");
    }

}
