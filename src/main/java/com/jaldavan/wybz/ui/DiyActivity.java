/*
 * Hosts a local HTML page in a WebView for building a DIY music arrangement, and turns the page's
 * result into either a singing session or a saved creation. The page is loaded from the app's
 * assets, then given the incoming id through GetNetData and a speed through SetSoundSpeed; it
 * calls back through the "Android" bridge with a URL, the ids and the speed. Those values are held
 * in fields until the user picks an action in MakeSongDialog. That action fetches the URL off the
 * main thread. The result is routed through mHandler, which either opens MakeDiyActivity, or
 * downloads the mp3, stores a database record and opens TuningActivity.
 */
package com.jaldavan.wybz.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.bean.CzMusicBean;
import com.jaldavan.wybz.bean.DiyMp3Bean;
import com.jaldavan.wybz.common.MyCommon;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.common.MyThreadPool;
import com.jaldavan.wybz.manager.DBManager;
import com.jaldavan.wybz.utils.FileUtils;
import com.jaldavan.wybz.utils.HttpUtils;
import com.jaldavan.wybz.utils.ParseUtils;
import com.jaldavan.wybz.utils.SystemUtils;
import com.jaldavan.wybz.utils.ToastUtils;
import com.jaldavan.wybz.view.MakeSongDialog;
import com.jaldavan.wybz.view.VerticalSeekBar;

import org.apache.http.Header;
import org.json.JSONObject;

public class DiyActivity extends BaseActivity implements View.OnClickListener {
    private Context context = this;
    private WebView contentWv;
    private View speedLayout, otherLayout;
    private ImageView backIv, okIv, setIv;
    /**
     * Built on first use and kept for the activity's lifetime, so its listener is attached only
     * once.
     */
    private MakeSongDialog makeSongDialog;
    /**
     * czId is created on the first save and then reused, so later saves in the same activity share
     * one record id and one cache file name.
     */
    private String id, czId;
    /**
     * Set together by toMakeDiyAct from the page's callback; ids and speed are passed on to
     * MakeDiyActivity or stored in the saved record.
     */
    private String currUrl, ids, speed;
    private VerticalSeekBar diyVs;
    private DBManager dbManager;
    /**
     * Bound to the thread that creates the activity (the main thread), so background callbacks can
     * post results here. Each code is a step: -1 request failed, 1 open the singing screen, 2
     * download the mp3, 4 download stored, 5 download failed.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Every message ends the progress dialog that showPd opened before the request or the
            // download.
            cancelPd();
            switch (msg.what) {
                case -1:
                    ToastUtils.toast(DiyActivity.this, "数据异常");
                    break;
                case 1:
                    if (msg.obj != null) {
                        DiyMp3Bean bean = ParseUtils.parseDiyMp3Bean(msg.obj.toString());
                        if (bean != null) {
                            Intent intent = new Intent(DiyActivity.this, MakeDiyActivity.class);
                            intent.putExtra("id", bean.getConnectid());
                            intent.putExtra("url", bean.getMp3());
                            intent.putExtra("times", bean.getMp3times());
                            intent.putExtra("ids", ids);
                            intent.putExtra("speed", speed);
                            startActivity(intent);
                        }
                    }
                    break;
                case 2:
                    if (msg.obj != null) {
                        DiyMp3Bean bean = ParseUtils.parseDiyMp3Bean(msg.obj.toString());
                        if (bean != null) {
                            // Only the mp3 URL is used here; the download runs on the thread pool
                            // and reports back as message 4 or 5.
                            toSave(bean.getMp3());
                        }
                    }
                    break;
                case 4:
                    toShare();
                    break;
                case 5:
                    ToastUtils.toast(DiyActivity.this, "数据加载异常");
                    // The activity closes when a save fails, so the user cannot retry from this
                    // page.
                    finish();
                    break;
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diy);
        PushAgent.getInstance(context).onAppStart();
        id = getIntent().getStringExtra("id");
        if (id == null)
            finish();
        backIv = (ImageView) findViewById(R.id.diy_iv_back);
        okIv = (ImageView) findViewById(R.id.diy_iv_ok);
        setIv = (ImageView) findViewById(R.id.diy_iv_set);
        contentWv = (WebView) findViewById(R.id.diy_wv_content);
        speedLayout = findViewById(R.id.diy_layout_speed);
        otherLayout = findViewById(R.id.diy_layout_other);
        diyVs = (VerticalSeekBar) findViewById(R.id.diy_vs_speed);
        backIv.setOnClickListener(this);
        okIv.setOnClickListener(this);
        setIv.setOnClickListener(this);
        otherLayout.setOnClickListener(this);
        initWv();
        // Once this page finishes loading, the WebViewClient below calls GetNetData with the id.
        contentWv.loadUrl("file:///android_asset/wybzhtml/index.html");

        diyVs.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Fires for both user drags and programmatic changes, because fromUser is ignored.
                setSpeed();
            }
        });
    }

    private void setSpeed() {
        // The offset maps progress onto the page's speed value: progress 0 sends 50.0 and progress
        // 30 sends 80.0.
        float speed = diyVs.getProgress() + 50;
        contentWv.loadUrl("javascript:SetSoundSpeed(" + speed + ")");
    }

    private void initWv() {
        WebSettings settings = contentWv.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        contentWv.setWebViewClient(new WebViewClient() {
            // Loads every link inside this WebView instead of handing it to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every page load, including the reload from the back button, so the
                // page fetches its data again each time.
                view.loadUrl("javascript:GetNetData(" + toJsArgument(id) + ")");
            }
        });
        // Exposes WebAppInterface to page scripts as the global object "Android".
        contentWv.addJavascriptInterface(new WebAppInterface(), "Android");
    }

    /**
     * Turns the id into a safe JavaScript literal. A numeric id becomes a number, so "007" becomes
     * 7. Any other text becomes a quoted, escaped JSON string, so abc becomes "abc".
     */
    private static String toJsArgument(String value) {
        try {
            return String.valueOf(Long.parseLong(value));
        } catch (NumberFormatException e) {
            return JSONObject.quote(value);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.diy_iv_back:
                // Reloads the page just before closing.
                contentWv.reload();
                finish();
                break;
            case R.id.diy_iv_ok:
                // Nothing happens unless the user is logged in. Playback is stopped before the
                // page is asked to make the sound.
                if (SystemUtils.isLogin(DiyActivity.this)) {
                    contentWv.loadUrl("javascript:stopAllPlay()");
                    contentWv.loadUrl("javascript:toMakeSound()");
                }
                break;
            case R.id.diy_iv_set:
                // Opens the speed panel together with the overlay behind it; a tap on that overlay
                // (the case below) hides both again.
                if (speedLayout.getVisibility() != View.VISIBLE) {
                    speedLayout.setVisibility(View.VISIBLE);
                    otherLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.diy_layout_other:
                if (speedLayout.getVisibility() != View.GONE) {
                    speedLayout.setVisibility(View.GONE);
                    otherLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    class WebAppInterface {
        // The page builds its server URLs from the app's one base URL setting.
        @JavascriptInterface
        public String getBaseUrl() {
            return MyHttpClient.BASE_URL;
        }

        @JavascriptInterface
        public void getDiyUrl(final String url, final String ids, final String speed) {
            // Called on the WebView's JavaBridge thread: the dialog is shown on the main thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    // Needed because this method is called on the WebView's JavaBridge thread, and
                    // toMakeDiyAct touches fields and shows a dialog.
                    toMakeDiyAct(url, ids, speed);
                }
            });
        }
    }

    private void toMakeDiyAct(String url, String ids, String speed) {
        // A URL of two characters or fewer counts as no result. It clears currUrl, so a later
        // dialog action makes no request.
        if (url != null && url.length() > 2) {
            this.currUrl = url;
            this.ids = ids;
            this.speed = speed;
            showMakeSongDialog();
        } else {
            this.currUrl = null;
        }
    }

    private void showMakeSongDialog() {
        if (makeSongDialog == null) {
            makeSongDialog = new MakeSongDialog(this);
            // The dialog's two choices map to handler codes: singing uses 1 and sharing uses 2.
            // Both reach the handler through initNetMp3.
            makeSongDialog.setIMakeSongListener(new MakeSongDialog.IMakeSongListener() {
                @Override
                public void toSing() {
                    initNetMp3(1);
                }

                @Override
                public void toShare() {
                    initNetMp3(2);
                }
            });
        }

        if (!makeSongDialog.isShowing()) {
            makeSongDialog.show();
            WindowManager.LayoutParams params = makeSongDialog.getWindow()
                    .getAttributes();
            // The width is set after show(), when the window exists. It is computed with integer
            // division first: a 1000 px screen gives 333 * 2 = 666 px.
            params.width = (MyCommon.getScreenWidth(this) / 3) * 2;
            makeSongDialog.getWindow().setAttributes(params);
        }
    }

    private void initNetMp3(final int msgNum) {
        // With no stored URL, no progress dialog opens and no request is sent.
        if (currUrl != null) {
            showPd();
            MyHttpClient.getUrl(currUrl, null, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    mHandler.sendEmptyMessage(-1);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // msgNum becomes the message code, so the same request serves both the sing
                    // and the share paths.
                    mHandler.sendMessage(mHandler.obtainMessage(msgNum, responseString));
                }
            });
        }
    }

    private void toSave(final String url) {
        showPd();
        if (czId == null) {
            // A millisecond timestamp as text serves as the record id and as part of the cache
            // file name.
            czId = "" + System.currentTimeMillis();
        }

        MyThreadPool.getInstance().doTask(new Runnable() {

            @Override
            public void run() {
                // Downloads the mp3 into the shared temporary DIY path; toShare then copies that
                // same path.
                if (FileUtils.saveFile(FileUtils.getTempDiyPath(),
                        HttpUtils.getInputStreamFormUrl(url))) {
                    mHandler.sendEmptyMessage(4);
                } else {
                    mHandler.sendEmptyMessage(5);
                }
            }
        });
    }

    private void toShare() {
        if (dbManager == null) {
            dbManager = new DBManager(this);
        }
        // Copies the download into a per-creation cache file named "make_" plus czId, which is the
        // same id the record gets below.
        if (FileUtils.copyFile(FileUtils.getTempDiyPath(),
                FileUtils.getMusicCachePath("make_" + czId))) {
            CzMusicBean cb = new CzMusicBean();
            cb.setId(czId);
            cb.setTitle("编曲" + czId);
            cb.setLyrics("");
            cb.setCreatetype("DIY");
            cb.setDiyids(ids);
            cb.setSpeed(speed);
            cb.setUseheadset("tag_record_in");
            cb.setJson("");
            cb.setRecordSize("");
            cb.setCreatetime(System.currentTimeMillis() + "");
            if (dbManager.insertCzMusicBean(cb)) {
                // The broadcast tells other screens to refresh the user's data. TuningActivity is
                // then opened for the new id.
                sendBroadcast(new Intent("action_update_user"));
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

    @Override
    public void onResume() {
        super.onResume();
        // Starts and pauses the analytics session along with the activity lifecycle.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
