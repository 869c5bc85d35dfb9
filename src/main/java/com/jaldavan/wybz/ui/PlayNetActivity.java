/*
 * Shows the track currently loaded in the network PlayService and lets the user pause, skip,
 * download, upvote and favourite it. onCreate binds to the service. onStart starts the service
 * with the requested id and runs a one-second timer that updates progress and elapsed time and
 * reloads the screen when the service's track name differs from the title shown. The service's
 * action_music_init broadcast also reloads the screen through setData, which requests the view
 * count and fills the views on the UI thread. Network and download results come back as Handler
 * messages, and each message's what code selects a view update or a failure toast.
 */
package com.jaldavan.wybz.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.bean.FovBean;
import com.jaldavan.wybz.bean.MusicDetailBean;
import com.jaldavan.wybz.bean.UserBean;
import com.jaldavan.wybz.common.MyCommon;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.common.MyImageLoader;
import com.jaldavan.wybz.common.MyThreadPool;
import com.jaldavan.wybz.common.PlayBroadcastReceiver;
import com.jaldavan.wybz.service.PlayService;
import com.jaldavan.wybz.utils.FileUtils;
import com.jaldavan.wybz.utils.HttpUtils;
import com.jaldavan.wybz.utils.ParseUtils;
import com.jaldavan.wybz.utils.PreferencesUtils;
import com.jaldavan.wybz.utils.SystemUtils;
import com.jaldavan.wybz.utils.ToastUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class PlayNetActivity extends BaseActivity implements View.OnClickListener {

    private TextView authorTv, readTv, titleTv, xingTv, loveTv, lyricsTv, starttimeTv,
            endtimeTv;
    private ImageView ppIv, picIv, preIv, nextIv, backIv, downloadIv;
    private SeekBar progressSb;
    private GestureDetector gestureDetector;

    /**
     * The bean on screen, replaced from musicBinder by the timer and by onMusicInit. It is null
     * until the first bean arrives, which the download, upvote and favourite paths check.
     */
    private MusicDetailBean currMdb;
    private Context context = this;
    /**
     * Empty when no user is stored; it is passed into the add and remove favourite URLs.
     */
    private String userId;

    private UserBean userBean;
    private Intent serviceIntent;

    private PlayService.MusicBinder musicBinder;

    private PlayBroadcastReceiver playBroadcastReceiver;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_play);

        PushAgent.getInstance(context).onAppStart();

        Log.d("TAG_main", "PlayNetActivity");

        authorTv = (TextView) findViewById(R.id.play_tv_author);
        readTv = (TextView) findViewById(R.id.play_tv_read);
        titleTv = (TextView) findViewById(R.id.play_tv_title);

        ppIv = (ImageView) findViewById(R.id.play_iv_pp);
        picIv = (ImageView) findViewById(R.id.play_iv_pic);
        preIv = (ImageView) findViewById(R.id.play_iv_pre);
        nextIv = (ImageView) findViewById(R.id.play_iv_next);
        backIv = (ImageView) findViewById(R.id.play_iv_back);
        downloadIv = (ImageView) findViewById(R.id.play_iv_download);

        xingTv = (TextView) findViewById(R.id.play_tv_xing);
        loveTv = (TextView) findViewById(R.id.play_tv_love);
        lyricsTv = (TextView) findViewById(R.id.play_tv_lyrics);

        progressSb = (SeekBar) findViewById(R.id.play_sb_progress);
        starttimeTv = (TextView) findViewById(R.id.play_tv_starttime);
        endtimeTv = (TextView) findViewById(R.id.play_tv_endtime);

        // Sets the cover height to half the screen width, e.g. 540 for a 1080-wide screen.
        picIv.getLayoutParams().height = MyCommon.getScreenWidth(this) / 2;

        backIv.setOnClickListener(this);
        xingTv.setOnClickListener(this);
        loveTv.setOnClickListener(this);
        ppIv.setOnClickListener(this);
        preIv.setOnClickListener(this);
        nextIv.setOnClickListener(this);
        downloadIv.setOnClickListener(this);

        // Binds to PlayService, so the cast in onServiceConnected must match that service's binder
        // type. musicBinder stays null until the connection callback runs; the taps check for it.
        serviceIntent = new Intent(this, PlayService.class);
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        initReceiver();
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    protected void onStart() {
        super.onStart();

        // getIntent still returns the launching intent after onNewIntent, because that override
        // does not call setIntent.
        String musicId = getIntent().getStringExtra("id");
        UserBean ub = PreferencesUtils.getUserInfo(this);
        if (ub == null) {
            userId = "";
        } else {
            userId = ub.getUserid();
        }

        // startService is called on every onStart while that intent carries an id, forwarding it
        // as "id".
        if (musicId != null) {
            serviceIntent.putExtra("id", musicId);
            startService(serviceIntent);
        }

        // The timer is created once per start and cancelled in onStop, so it ticks only between
        // onStart and onStop.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // Runs on the timer thread. While currMdb is null the getTimes call throws
                    // into the catch before the title check is reached, so only onMusicInit can
                    // load the first bean.
                    try {
                        if (musicBinder != null) {
                            // Message 6 makes the handler recompute the elapsed-time label on the
                            // main thread.
                            mHandler.sendEmptyMessage(6);
                            progressSb.setProgress(
                                    musicBinder.getProgress(Integer.parseInt(currMdb.getTimes())));
                            // Tracks are compared only by name, so switching to a different track
                            // with the same name does not refresh the screen.
                            if (!titleTv.getText().toString()
                                    .equals(musicBinder.getMusicDetailBean().getName())) {
                                currMdb = musicBinder.getMusicDetailBean();
                                setData(currMdb);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }, 1000, 1000);
        }
    }

    protected void onStop() {
        super.onStop();
        // onStop always follows onStart, so the timer exists here; setting it to null lets the
        // next onStart build a new one.
        timer.cancel();
        timer = null;
    }

    private Timer timer;

    private void initReceiver() {
        playBroadcastReceiver = new PlayBroadcastReceiver();
        playBroadcastReceiver.setIMusicPlayListener(new PlayBroadcastReceiver.IMusicPlayListener() {

            @Override
            public void onMusicPP() {

            }

            @Override
            public void onMusicInit() {
                // Clears the old values first so nothing from the previous track stays visible
                // while the new bean is loaded.
                clearData();
                currMdb = musicBinder.getMusicDetailBean();
                setData(currMdb);
            }

            @Override
            public void updateHome() {

            }

            @Override
            public void updateUser() {

            }

            @Override
            public void showHome() {

            }

            @Override
            public void showUser() {

            }

            @Override
            public void updateUserPhoto() {

            }

        });
        // Registered only for action_music_init, and unregistered in onDestroy.
        registerReceiver(playBroadcastReceiver,
                new IntentFilter("action_music_init"));
    }

    public ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            musicBinder = (PlayService.MusicBinder) service;
        }
    };

    /**
     * Created on the main thread during construction, so pool and HTTP callbacks post here instead
     * of touching views. Codes 1 to 5 carry a path or response body in obj; negative codes only
     * show a toast.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    ppIv.setSelected(false);
                    break;
                case 1:
                    ToastUtils.toast(PlayNetActivity.this, "下载至" + msg.obj.toString());
                    break;
                case -1:
                    ToastUtils.toast(PlayNetActivity.this, "下载失败");
                    break;
                case 2:
                    if (msg.obj != null) {
                        Log.d("hehe", "zan" + msg.obj.toString());
                        // Tells other screens that user data changed, then parses the new upvote
                        // count from the body and marks the current bean upvoted locally.
                        sendBroadcast(new Intent("action_update_user"));

                        String num = ParseUtils.parseUpvoteNum(msg.obj.toString());
                        loveTv.setText("点赞" + num);
                        loveTv.setSelected(true);
                        currMdb.setIs_zan("1");
                    }
                    break;
                case 3:
                    if (msg.obj != null) {
                        sendBroadcast(new Intent("action_update_user"));

                        // The favourite count is the size of the list parsed from the response,
                        // not a number field.
                        List<FovBean> favList = ParseUtils.parseFavNum(msg.obj.toString());
                        setFovData(favList);
                        xingTv.setText(favList.size() + "人收藏");
                        xingTv.setSelected(true);
                        currMdb.setIsfov(true);
                    }
                    break;
                case -3:
                    ToastUtils.toast(PlayNetActivity.this, "加载失败");
                    break;
                case 4:
                    if (msg.obj != null) {
                        sendBroadcast(new Intent("action_update_user"));

                        // Mirror of case 3 for removal: the count is recomputed from the returned
                        // list and the star and local flag are cleared.
                        List<FovBean> favList = ParseUtils.parseFavNum(msg.obj.toString());
                        setFovData(favList);
                        xingTv.setText(favList.size() + "人收藏");
                        xingTv.setSelected(false);
                        currMdb.setIsfov(false);
                    }
                    break;
                case -4:
                    ToastUtils.toast(PlayNetActivity.this, "加载失败");
                    break;
                case -5:
                    ToastUtils.toast(PlayNetActivity.this, "加载失败");
                    break;
                case -2:
                    ToastUtils.toast(PlayNetActivity.this, "加载失败");
                    break;
                case 5:
                    if (msg.obj != null) {
                        String lookNum = ParseUtils.parseLookNum(msg.obj.toString());
                        readTv.setText(lookNum);
                    }
                    break;
                case 6:
                    try {
                        // 0.1 / 10 is 0.01, so this scales the binder's progress by times / 100.
                        // Example: progress 50 with times "200" gives 0.5 * 200 = 100, then 100000
                        // after the multiplication below, which is what gets formatted.
                        long duration = (long) (musicBinder
                                .getProgress(Integer.parseInt(currMdb.getTimes())) * 0.1 / 10
                                * Long.parseLong(currMdb.getTimes()));
                        duration *= 1000;
                        starttimeTv.setText(SystemUtils.getTimeFormat(duration));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }

        }

    };

    /**
     * Resets the text fields, cover, star and progress; the love and play buttons' selection and
     * the start and end time labels are left as they were.
     */
    private void clearData() {
        picIv.setImageBitmap(null);
        titleTv.setText("");
        authorTv.setText("");
        xingTv.setText("");
        loveTv.setText("");
        readTv.setText("");
        lyricsTv.setText("");

        xingTv.setSelected(false);

        progressSb.setProgress(0);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_iv_pre:
                if (musicBinder != null) {
                    musicBinder.toPreMusic();
                }
                break;
            case R.id.play_iv_pp:
                if (musicBinder == null) {
                    break;
                }
                // The boolean returned by the service decides both the button's selected state and
                // the app-wide isPlay flag.
                if (musicBinder.toPPMusic()) {
                    MyApplication.isPlay = true;
                    ppIv.setSelected(true);
                } else {
                    MyApplication.isPlay = false;
                    ppIv.setSelected(false);
                }
                break;
            case R.id.play_iv_next:
                if (musicBinder != null) {
                    musicBinder.toNextMusic();
                }
                break;
            case R.id.play_tv_love:
                toGood();
                break;
            case R.id.play_tv_xing:
                toFav();
                break;
            case R.id.play_iv_download:
                downloadMusic();
                break;
        }
    }

    /**
     * The download and the file write both run on a pool thread; the result returns as message 1
     * with the saved path, or -1.
     */
    private void downloadMusic() {
        if (currMdb == null) {
            ToastUtils.toast(this, "下载出错");
            return;
        }

        MyThreadPool.getInstance().doTask(new Runnable() {

            @Override
            public void run() {
                String path = FileUtils
                        .getMusicDownloadPath(toFileName(currMdb.getName()) + ".mp3");
                if (FileUtils.saveFile(path, HttpUtils.getInputStreamFormUrl(currMdb.getPlayurl()))) {
                    mHandler.sendMessage(mHandler.obtainMessage(1, path));
                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(-1, path));
                }
            }
        });

    }

    /**
     * Replaces slash, backslash and NUL with underscores so a track name can serve as a single
     * file name, e.g. "a/b" becomes "a_b". A null name stays null, and the concatenation in
     * downloadMusic then yields "null.mp3".
     */
    private static String toFileName(String name) {
        if (name == null) {
            return null;
        }
        return name.replace('/', '_').replace('\\', '_').replace('\0', '_');
    }

    /**
     * Does not touch playback: it requests the play URL built from the item id and the device MAC,
     * and the response becomes message 5, from which the view count is parsed.
     */
    private void toPlay() {
        String url = MyHttpClient.getPlayUrl(currMdb.getItemid(),
                SystemUtils.getMacAddress(PlayNetActivity.this));
        MyHttpClient.get(url, null, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                mHandler.sendEmptyMessage(-5);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                mHandler.sendMessage(mHandler.obtainMessage(5, responseString));
            }
        });
    }

    private void toGood() {
        // Does nothing when logged out or when no bean is loaded; the request always sends status
        // 1.
        if (SystemUtils.isLogin(PlayNetActivity.this) && currMdb != null) {
            UserBean ub = PreferencesUtils.getUserInfo(this);
            if (ub != null) {
                RequestParams params = new RequestParams();
                params.put("id", currMdb.getItemid());
                params.put("userid", ub.getUserid());
                params.put("status", 1);
                MyHttpClient.post(MyHttpClient.getUpvoteUrl(), params, new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        mHandler.sendEmptyMessage(-2);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        mHandler.sendMessage(mHandler.obtainMessage(2, responseString));
                    }
                });
            }
        }
    }

    private void toFav() {
        if (SystemUtils.isLogin(PlayNetActivity.this) && currMdb != null) {
            // The local isfov flag chooses between remove and add. It changes only when a success
            // message is handled, so a second tap before the reply sends the same request again.
            if (currMdb.isfov()) {
                String url = MyHttpClient.getRemoveFavUrl(currMdb.getItemid(), userId);
                MyHttpClient.get(url, null, new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        mHandler.sendEmptyMessage(-4);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        mHandler.sendMessage(mHandler.obtainMessage(4, responseString));
                    }
                });
            } else {
                String url = MyHttpClient.getAddFavUrl(currMdb.getItemid(), userId);
                MyHttpClient.get(url, null, new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        mHandler.sendEmptyMessage(-3);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        mHandler.sendMessage(mHandler.obtainMessage(3, responseString));
                    }
                });
            }
            // Sent right after the request is queued, before its outcome is known.
            sendBroadcast(new Intent("action_fav"));
        }
    }

    /**
     * The parameter shadows the field, and callers pass the field itself. toPlay is fired first on
     * the calling thread; the view work is posted to the UI thread because the timer also calls
     * this method from its own thread.
     */
    private void setData(final MusicDetailBean currMdb) {
        if (currMdb == null) {
            return;
        }

        toPlay();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyImageLoader.getInstance(PlayNetActivity.this).loadImage(picIv, currMdb.getPic());

                ppIv.setSelected(true);

                progressSb.setProgress(0);
                titleTv.setText(currMdb.getName());
                authorTv.setText(currMdb.getAuthor());
                xingTv.setText("" + currMdb.getFovnum());
                loveTv.setText("" + currMdb.getUpnum());
                readTv.setText(currMdb.getLooknum());
                lyricsTv.setText(currMdb.getLyrics());
                endtimeTv.setText(SystemUtils.getTimeFormat(currMdb.getTimes()));

                if (currMdb.isfov()) {
                    xingTv.setSelected(true);
                } else {
                    xingTv.setSelected(false);
                }

                // Values of getIs_zan other than "1" and "0" leave the love button's selection
                // unchanged.
                if (currMdb.getIs_zan().equals("1")) {
                    loveTv.setSelected(true);
                } else if (currMdb.getIs_zan().equals("0")) {
                    loveTv.setSelected(false);
                }

            }
        });
    }

    private void setFovData(List<FovBean> favList) {
        int len = favList.size();

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Returning true consumes the back key, so the default handling that would finish the
            // activity is never reached.
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onDestroy() {
        unregisterReceiver(playBroadcastReceiver);
        // Pairs with bindService in onCreate; a service that was also started with startService
        // keeps running after the unbind.
        unbindService(serviceConnection);
        super.onDestroy();
    }

    public boolean onTouchEvent(MotionEvent event) {
        // gestureDetector is never assigned in this class
        if (gestureDetector == null) {
            return super.onTouchEvent(event);
        }
        return gestureDetector.onTouchEvent(event);
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
