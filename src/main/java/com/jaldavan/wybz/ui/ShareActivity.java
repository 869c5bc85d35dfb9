/*
 * Lets a signed-in user publish a locally recorded work, or share it to WeChat, QZone, Weibo or
 * email. onCreate loads the user from preferences and the draft CzMusicBean from DBManager by the
 * "czId" extra, and finishes if either is missing. A cover must be picked first: onActivityResult
 * saves it and sets hasPic, which gates both toUpload (publish) and getNopload (share page).
 * Network callbacks post numbered messages to the Handler from mHandler. Message 1 records mid,
 * and message 3 stores noLoadUrl and runs the share method chosen by sharePlate. A share method
 * with no currMdb yet only fetches the detail through getNetData, so the work is sent by the next
 * call once currMdb is set.
 */
package com.jaldavan.wybz.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.bean.CzMusicBean;
import com.jaldavan.wybz.bean.MsgBean;
import com.jaldavan.wybz.bean.MusicDetailBean;
import com.jaldavan.wybz.bean.UserBean;
import com.jaldavan.wybz.common.DoubleMediaInstance;
import com.jaldavan.wybz.common.IMediaPlayerListener;
import com.jaldavan.wybz.common.MediaInstance;
import com.jaldavan.wybz.common.MyCommon;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.common.MyImageLoader;
import com.jaldavan.wybz.manager.DBManager;
import com.jaldavan.wybz.utils.BitmapUtils;
import com.jaldavan.wybz.utils.FileUtils;
import com.jaldavan.wybz.utils.ParseUtils;
import com.jaldavan.wybz.utils.PreferencesUtils;
import com.jaldavan.wybz.utils.ToastUtils;
import com.jaldavan.wybz.view.RightSlideLayout;
import com.jaldavan.wybz.view.TakePhotoDialog;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;

public class ShareActivity extends BaseActivity implements View.OnClickListener,
        IWeiboHandler.Response {
    /**
     * Upload overlay holding the progress bar and percent text; getNopload and toUpload show it,
     * and messages 1 and 3 hide it on a parsed success.
     */
    private View progressView;
    private UserBean userBean;
    private CzMusicBean czMusicBean;
    private ImageView imgIv;
    private ProgressBar progressPb;
    private TakePhotoDialog takePhotoDialog;
    private DBManager dbManager;
    private TextView authorTv, titleTv, gcTv, wechatfsTv, wechatTv, qzoneTv, sinaTv, emailTv, progressTv;
    /**
     * mid is the server id returned by publishing (or handed on as "Mid"). noLoadUrl is the link returned by the
     * share-page request.
     */
    private String czId, id, url, mid, noLoadUrl;
    private ImageView share_iv_play;
    /**
     * Sent as "show_times" by getNopload.
     */
    public int miao;
    /**
     * Read from the "allTime" extra, with its own initial value 0 as the default.
     */
    private long allTime;
    /**
     * hasPic is set only by a successful cover save. isUploadSuccess is set by a successful
     * publish response, or by a "Mid" handed on from an earlier publish.
     */
    private boolean hasPic = false, isUploadSuccess;
    private RightSlideLayout rightSlideLayout;

    // 微信微信好友
    private IWXAPI api;
    /**
     * Thumbnail for WeChat and Weibo shares, set from the loaded cover; each share method
     * substitutes the launcher icon when it is still null.
     */
    private Bitmap logoBmp;

    // 新浪微博
    private SendMultiMessageToWeiboRequest request;
    private SsoHandler mSsoHandler;
    private AuthInfo authInfo;
    private IWeiboShareAPI mWeiboShareAPI = null;
    private Context context = this;
    /**
     * Set by onClick before getNopload, because message 3 reads it only after the share-page
     * response arrives; the initial 0 matches no case, so nothing is shared.
     */
    private int sharePlate; // 1=微信朋友圈 2=微信好友 3=QQ空间 4=微博 5=邮箱

    /**
     * Detail of the work; null until getNetData fills it, and each share method tests it to choose
     * between fetching the detail and sending.
     */
    private MusicDetailBean currMdb;

    /**
     * Each thread that calls get() receives its own Handler, built with the no-argument
     * constructor and so tied to that thread's Looper, and handleMessage runs there.
     */
    private final ThreadLocal<Handler> mHandler = new ThreadLocal<Handler>() {
        @Override
        protected Handler initialValue() {
            return new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    // Negative codes only show an error toast; 0 means the logo bitmap is ready, 1
                    // is the publish response, 2 the detail response and 3 the share-page
                    // response.
                    switch (msg.what) {
                        case -1:
                            ToastUtils.toast(ShareActivity.this, "上传失败，请重新发布");
                            break;
                        case -2:
                            ToastUtils.toast(ShareActivity.this, "加载失败");
                            break;
                        case -3:
                            ToastUtils.toast(ShareActivity.this, "分享失败");
                            break;
                        case 0:
                            try {
                                // Scales the cover to 150x150 and writes it to the temp share
                                // path, which shareQzone passes as its local image; if the save
                                // fails or throws, logoBmp becomes the launcher icon, and that
                                // icon is not written to the file.
                                logoBmp = Bitmap.createScaledBitmap(logoBmp, 150, 150, true);
                                if (!FileUtils.saveBmp(FileUtils.getTempImgSharePath(),
                                        logoBmp, true)) {
                                    logoBmp = BitmapFactory.decodeResource(getResources(),
                                            R.drawable.ic_launcher);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                logoBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                            }
                            break;
                        case 1: // 发布
                            if (msg.obj != null) {
                                // A parsed id means the publish succeeded; null means the body
                                // carries a server message instead, which the else branch shows.
                                mid = ParseUtils.parseMusicId(msg.obj.toString());
                                if (mid != null) {
                                    isUploadSuccess = true;
                                    // Relabels the right button, and because isUploadSuccess is
                                    // now true, onClick takes it to the home screen instead of
                                    // publishing again.
                                    tv_right.setText("首页");
                                    ToastUtils.toast(ShareActivity.this, "发布成功");
                                    // 更新用户首页信息
                                    sendBroadcast(new Intent("action_update_user"));
                                    progressView.setVisibility(View.GONE);
                                    //删除本地歌曲消息和文件
                                    DBManager dbManager = new DBManager(ShareActivity.this);
                                    // The draft row is removed, but deleteOnExit only marks the
                                    // recording and cover files for removal when the VM exits, so
                                    // they stay usable while the app runs.
                                    dbManager.delCzMusicBean(czMusicBean.getId());
                                    File localSong = new File(FileUtils.getLocalplayurl(czMusicBean.getId()));
                                   localSong.deleteOnExit();
                                    File localImg = new File(FileUtils.getLocalImgPath(czMusicBean.getId()));
                                    localImg.deleteOnExit();
                                } else {
                                    MsgBean mb = ParseUtils.parseMsgBean(msg.obj.toString());
                                    ToastUtils.toast(ShareActivity.this, mb.getMessage());
                                }
                            } else {
                                ToastUtils.toast(ShareActivity.this, "网络异常");
                            }
                            break;
                        case 2: // 详情
                            if (msg.obj != null) {
                                currMdb = ParseUtils.parseMusicDetailBean(msg.obj.toString());
                                // 获取Logo
                                getNetLogo(currMdb.getPic());
                            }
                            break;
                        case 3: // 获取不加载页面
                            if (msg.obj != null) {
                                // Null means the body holds a message instead of a link, and it is
                                // shown as a toast.
                                noLoadUrl = ParseUtils.parseNOLoad(msg.obj.toString());
                                if (noLoadUrl != null) {
                                    // When currMdb is still null, the chosen method only starts
                                    // the detail fetch here, and the actual send happens on a
                                    // later tap.
                                    switch (sharePlate) {
                                        case 1:
                                            shareWechatFs();
                                            break;
                                        case 2:
                                            shareWechat();
                                            break;
                                        case 3:
                                            shareQzone();
                                            break;
                                        case 4:
                                            shareSina();
                                            break;
                                        case 5:
                                            shareEmail();
                                            break;
                                    }
                                    // 更新用户首页信息
                                    sendBroadcast(new Intent("action_update_user"));
                                    progressView.setVisibility(View.GONE);
                                    // Clears the draft row and marks its files just as a
                                    // successful publish does.
                                    DBManager dbManager = new DBManager(ShareActivity.this);
                                    dbManager.delCzMusicBean(czMusicBean.getId());
                                    File localSong = new File(FileUtils.getLocalplayurl(czMusicBean.getId()));
                                    localSong.deleteOnExit();
                                    File localImg = new File(FileUtils.getLocalImgPath(czMusicBean.getId()));
                                    localImg.deleteOnExit();
                                } else {
                                    MsgBean mb = ParseUtils.parseMsgBean(msg.obj.toString());
                                    ToastUtils.toast(ShareActivity.this, mb.getMessage());
                                }
                            } else {
                                ToastUtils.toast(ShareActivity.this, "网络异常");
                            }
                            break;
                    }
                }

            };
        }

    };

    // 获取网络图片
    private void getNetLogo(String logoUrl) {
        // Only a completed load with a non-null bitmap sends message 0; failure or cancel leaves
        // logoBmp as it was, so the share methods fall back to the launcher icon.
        MyImageLoader.getInstance(this).loadImage(currMdb.getPic(),
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap bitmap) {
                        if (bitmap != null) {
                            logoBmp = bitmap;

                            mHandler.get().sendEmptyMessage(0);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }

                });
    }

    // 获取详情数据
    private void getNetData(String ID) {
        // A work shared without publishing has no id on the server: its draft is the detail.
        if (ID == null) {
            // Building JSON and reading it with Gson maps these properties by name into
            // MusicDetailBean; getNetLogo is not called on this path, so logoBmp is not set here.
            JsonObject draft = new JsonObject();
            draft.addProperty("name", czMusicBean.getTitle());
            draft.addProperty("author", userBean.getName());
            draft.addProperty("lyrics", czMusicBean.getLyrics());
            draft.addProperty("playurl", url);
            currMdb = new Gson().fromJson(draft, MusicDetailBean.class);
            return;
        }
        // The two extra arguments are passed empty; a success posts message 2 with the body, and a
        // failure posts -2.
        MyHttpClient.get(MyHttpClient.getPlayDetailUrl(ID, "", ""), null,
                new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        mHandler.get().sendEmptyMessage(-2);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString) {
                        mHandler.get().sendMessage(
                                mHandler.get().obtainMessage(2, responseString));
                    }

                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // Umeng push start-up call, made on every creation of this screen.
        PushAgent.getInstance(context).onAppStart();
        userBean = PreferencesUtils.getUserInfo(this);
        Log.d("this is me-----","userBean:"+userBean);
        // finish() does not end onCreate, so the return is needed before any code that reads
        // userBean.
        if (userBean == null || userBean.getUserid() == null) {
            finish();
            return;
        }
        setActivityTitle("保存分享");

        czId = getIntent().getStringExtra("czId");
        url = getIntent().getStringExtra("url");
        allTime = getIntent().getLongExtra("allTime", allTime);
        Log.d("this is me-----","miao:"+miao);
        Log.d("this is me-----","url:"+url);
        Log.d("this is me-----","czId:"+czId);

        dbManager = new DBManager(this);
        // The draft drives every later step (title, lyrics, local file paths), so the screen
        // closes when no row matches czId.
        czMusicBean = dbManager.selectCzMusicBeanById(czId);

        Log.d("this is me----","czMusicBean:"+czMusicBean);

        if (czMusicBean == null) {
            finish();
            return;
        }

        id = getIntent().getStringExtra("id");
        // TuningActivity1 has published the work already and hands on its id
        mid = getIntent().getStringExtra("Mid");
        // A handed-on Mid makes the right button "首页" and makes toUpload refuse a second publish.
        isUploadSuccess = mid != null;

        Log.d("this is me----","id:"+id);


        authorTv = (TextView) findViewById(R.id.share_tv_author);
        titleTv = (TextView) findViewById(R.id.share_tv_title);
        gcTv = (TextView) findViewById(R.id.share_tv_gc);
        wechatfsTv = (TextView) findViewById(R.id.share_tv_wechat_fs);//朋友圈
        wechatTv = (TextView) findViewById(R.id.share_tv_wechat);//好友
        qzoneTv = (TextView) findViewById(R.id.share_tv_qzone);
        sinaTv = (TextView) findViewById(R.id.share_tv_sina);
        emailTv = (TextView) findViewById(R.id.share_tv_email);
        share_iv_play = (ImageView) findViewById(R.id.share_iv_play);
        imgIv = (ImageView) findViewById(R.id.share_iv_img);
        progressPb = (ProgressBar) findViewById(R.id.share_pb_progress);
        progressView = findViewById(R.id.share_layout_progress);
        progressTv = (TextView) findViewById(R.id.share_tv_progress);

        // The right button doubles as publish before a successful publish and as the home link
        // after it.
        tv_right.setText(isUploadSuccess ? "首页" : "发布");

        gcTv.setOnClickListener(this);
        wechatfsTv.setOnClickListener(this);
        wechatTv.setOnClickListener(this);
        qzoneTv.setOnClickListener(this);
        sinaTv.setOnClickListener(this);
        emailTv.setOnClickListener(this);
        share_iv_play.setOnClickListener(this);
        imgIv.setOnClickListener(this);
        tv_right.setOnClickListener(this);

        // 微信
        api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
        // Both WeChat buttons are hidden when the WeChat app is not installed, so shareWechat and
        // shareWechatFs are reached only when it is.
        wechatTv.setVisibility(api.isWXAppInstalled() ? View.VISIBLE
                : View.GONE);
        wechatfsTv.setVisibility(api.isWXAppInstalled() ? View.VISIBLE
                : View.GONE);

        // The slide layout is inflated without a parent and then attaches itself to this activity.
        rightSlideLayout = (RightSlideLayout) LayoutInflater.from(this).inflate(R.layout.activity_right_slide, null);
        rightSlideLayout.attachToActivity(this);

        // Keeps the play button's selected state in step with the shared player, including when
        // playback ends or fails on its own.
        MediaInstance.getInstance().setIMediaPlayerListener(new IMediaPlayerListener() {
            @Override
            public void onStart() {
                share_iv_play.setSelected(true);
            }

            @Override
            public void onStop() {
                share_iv_play.setSelected(false);
            }

            @Override
            public void onPause() {
                share_iv_play.setSelected(false);
            }

            @Override
            public void onOver() {
                share_iv_play.setSelected(false);
            }

            @Override
            public void onError() {
                share_iv_play.setSelected(false);
            }
        });

        // Registers Weibo sharing last, after the views it may need exist.
        initSina(savedInstanceState);
    }

    private void initSina(Bundle savedInstanceState) {
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_SINA_APP_KEY");
        mWeiboShareAPI.registerApp();
        // On recreation, a Weibo response delivered with the original intent is handled here;
        // later ones arrive through onNewIntent, and onResponse ignores both.
        if (savedInstanceState != null) {
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // 设置作者
        authorTv.setText(userBean.getName());
        Log.d("=====这是作者1",userBean.getName());
        // 设置标题
        if (czMusicBean != null) {
            titleTv.setText(czMusicBean.getTitle());
            Log.d("=====这是作者2",czMusicBean.getTitle());
        } else if (currMdb != null) {
            titleTv.setText(currMdb.getName());
            Log.d("=====这是作者3",currMdb.getName());
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_iv_back:
                finish();
                break;
            case R.id.share_iv_img: // 图片
                showPhotoDialog();
                break;
            case R.id.share_iv_play: // 播放
                toPlay();
                break;
            case R.id.share_tv_wechat_fs:
                // Every share button follows the same pattern: record the target, then request the
                // share page, whose response (message 3) starts the share.
                sharePlate = 1;
                 getNopload();
                Log.d("aaaaaa这是朋友圈", "我进来了");
                break;
            case R.id.share_tv_wechat:
                sharePlate=2;
                getNopload();
                Log.d("aaaaaa这是微信", "我进来了");
                break;
            case R.id.share_tv_qzone:
                sharePlate=3;
                getNopload();
                Log.d("aaaaaa这是空间", "我进来了");
                break;
            case R.id.share_tv_sina:
                sharePlate=4;
                getNopload();
                Log.d("aaaaaa这是微博", "我进来了");
                break;
            case R.id.share_tv_email:
                sharePlate=5;
                getNopload();
                Log.d("aaaaaa这是邮件", "我进来了");
                break;
            case R.id.tv_right:
                // After a publish, this broadcasts a home refresh, opens MainActivity and closes
                // this screen; before it, this publishes.
                if (isUploadSuccess) {
                    sendBroadcast(new Intent("action_update_home"));
                    Intent intent = new Intent(ShareActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    toUpload();
                }
                break;
        }
    }

    // 邮箱分享
    private void shareEmail() {
        if (currMdb == null) {
            getNetData(mid);
        } else {
            // Sends the name and author as text and the name as the subject; this intent is what
            // startActivity launches.
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putExtra(Intent.EXTRA_TEXT, currMdb.getName() + " " + currMdb.getAuthor());
            intent.putExtra(Intent.EXTRA_SUBJECT, currMdb.getName());
            intent.setType("application/octet-stream");
            Intent.createChooser(intent, "邮件分享");
            startActivity(intent);
        }
    }

    // 微信分享
    private void shareWechat() {
        // Without detail data, this call only gets the detail and returns: the published work's
        // from the server, or before a publish (mid null) the draft's.
        if (currMdb == null) {
            getNetData(mid);
        } else {
            // The shared link is the share-page URL from message 3, so noLoadUrl must be set
            // before this runs, as it is on the message 3 path.
            WXWebpageObject music = new WXWebpageObject();
            music.webpageUrl = noLoadUrl;
            WXMediaMessage msg = new WXMediaMessage(music);
            msg.title = currMdb.getName();
            msg.description = currMdb.getLyrics();

            if (logoBmp == null) {
                logoBmp = BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_launcher);
            }

            // thumbData comes from logoBmp, which is the cover scaled by message 0 or else the
            // launcher icon.
            msg.thumbData = Util.bmpToByteArray(logoBmp, false);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Appending the current time makes each transaction name distinct between sends.
            req.transaction = "music" + System.currentTimeMillis();
            req.message = msg;
            // WXSceneSession sends to a chat; shareWechatFs builds the same message with
            // WXSceneTimeline.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
        }
    }

    // 朋友圈分享
    private void shareWechatFs() {
        if (currMdb == null) {
            getNetData(mid);
        } else {
            // onCreate already creates api, so this only re-creates it if it was cleared.
            if (api == null) {
                api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
            }

            WXWebpageObject music = new WXWebpageObject();
            music.webpageUrl = noLoadUrl;
            WXMediaMessage msg = new WXMediaMessage(music);
            msg.title = currMdb.getName();
            msg.description = currMdb.getLyrics();

            if (logoBmp == null) {
                logoBmp = BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_launcher);
            }

            msg.thumbData = Util.bmpToByteArray(logoBmp, false);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "music" + System.currentTimeMillis();
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
        }
    }

    // 新浪微博分享
    private void shareSina() {
        if (currMdb == null) {
            getNetData(mid);
        } else {
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            weiboMessage.mediaObject = getMusicObj();

            request = new SendMultiMessageToWeiboRequest();
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = weiboMessage;

            // authInfo is rebuilt on each share because both authorizeSinaRequest and
            // sendSinaRequest read this field.
            authInfo = new AuthInfo(this, "YOUR_SINA_APP_KEY",
                    "http://www.music-share.example/api/weiboin.php",
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

            Oauth2AccessToken accessToken = PreferencesUtils
                    .getSinaAccessToken(this);
            // A stored non-empty token goes straight to sending, which checks its validity again;
            // with no token, authorization runs first.
            if (accessToken != null && !accessToken.getToken().equals("")) {
                sendSinaRequest(accessToken);
            } else {
                authorizeSinaRequest();
            }

        }
    }

    // 授权
    private void authorizeSinaRequest() {
        // Kept in a field because onActivityResult must forward the authorization result to this
        // handler.
        mSsoHandler = new SsoHandler(this, authInfo);
        mSsoHandler.authorize(new WeiboAuthListener() {

            @Override
            public void onComplete(Bundle bundle) {

                // A valid token is saved so later shares skip authorization, then the pending
                // request is sent.
                Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(bundle);
                if (mAccessToken.isSessionValid()) {
                    // 保存Token
                    PreferencesUtils.saveSinaAccessToken(ShareActivity.this,
                            mAccessToken);

                    sendSinaRequest(mAccessToken);
                } else {
                    String code = bundle.getString("code", "");
                }

            }

            @Override
            public void onWeiboException(WeiboException e) {


            }

            @Override
            public void onCancel() {

            }

        });

    }

    // 分享到微博
    private void sendSinaRequest(Oauth2AccessToken mAccessToken) {
        // An expired stored token starts authorization again, which sends from its callback.
        if (mAccessToken.isSessionValid()) {
            // The outcome is reported only through these toasts.
            mWeiboShareAPI.sendRequest(ShareActivity.this, request, authInfo,
                    mAccessToken.getToken(), new WeiboAuthListener() {

                        @Override
                        public void onWeiboException(WeiboException e) {
                            ToastUtils.toast(ShareActivity.this, "分享失败" + e.getMessage());
                        }

                        @Override
                        public void onComplete(Bundle bundle) {
                            ToastUtils.toast(ShareActivity.this, "分享成功");
                        }

                        @Override
                        public void onCancel() {
                            ToastUtils.toast(ShareActivity.this, "分享取消");
                        }

                    });
        } else {
            authorizeSinaRequest();
        }
    }

    /**
     * 创建音乐消息对象。
     *
     * @return 音乐消息对象。
     */
    private MusicObject getMusicObj() {
        // 创建媒体消息
        MusicObject musicObject = new MusicObject();
        // A fresh GUID identifies each music object; the play URL fills the action, data and HD
        // data fields alike.
        musicObject.identify = Utility.generateGUID();
        musicObject.title = currMdb.getName();
        musicObject.description = currMdb.getAuthor();

        // 设置 Bitmap 类型的图片到音乐对象里

        if (logoBmp == null) {
            logoBmp = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_launcher);
        }
        musicObject.setThumbImage(logoBmp);
        musicObject.actionUrl = currMdb.getPlayurl();
        musicObject.dataUrl = currMdb.getPlayurl();
        musicObject.dataHdUrl = currMdb.getPlayurl();
        // The duration is fixed at 10, whatever the work's length.
        musicObject.duration = 10;
        musicObject.defaultText = currMdb.getName();
        return musicObject;
    }

    // QZone
    private void shareQzone() {
        if (currMdb == null) {
            getNetData(mid);
        } else {
            // The title is the user's name and the summary the draft's title, not the fetched
            // detail; the image is the file that message 0 saved to the temp share path.
            Bundle bundle = new Bundle();
            bundle.putInt("req_type", 1);
            bundle.putString("title", userBean.getName());
            bundle.putString("summary", czMusicBean.getTitle());
            bundle.putString("targetUrl", noLoadUrl);
            bundle.putString("imageLocalUrl",
                    FileUtils.getTempImgSharePath());

            Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
                    getApplicationContext());
            mTencent.shareToQQ(ShareActivity.this, bundle, new IUiListener() {

                @Override
                public void onComplete(Object obj) {
                    // A completed QQ share closes this screen before showing the success toast.
                    finish();
                    ToastUtils.toast(ShareActivity.this, "分享成功");
                }

                @Override
                public void onError(UiError error) {
                    ToastUtils.toast(ShareActivity.this, "分享失败" + error.errorMessage);
                }

                @Override
                public void onCancel() {
                    ToastUtils.toast(ShareActivity.this, "分享取消");
                }

            });
        }
    }

    // 未加载页面
    private void getNopload() {
        Log.d("aaaaaa这是wei发布", "我进来了");
        // Both this and toUpload require a saved cover, because the cover file is uploaded with
        // the request.
        if (!hasPic) {
            ToastUtils.toast(ShareActivity.this, "请上传图片");
        } else {
            progressView.setVisibility(View.VISIBLE);

            RequestParams param = new RequestParams();

            // Type 2 with an empty id asks for a share page built from the uploaded recording URL,
            // cover, lyrics and title.
            param.put("type", 2);
            param.put("id", "");
            param.put("music_url", url);
            try {
                // If the cover file is missing, the exception is only printed and the request goes
                // out without "img_url".
                param.put("img_url", new File(FileUtils.getLocalImgPath(czMusicBean.getId())));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            param.put("lyrics", czMusicBean.getLyrics());
            param.put("title", czMusicBean.getTitle());
            param.put("userid", userBean.getUserid());
            param.put("show_times", miao);
            Log.e("==", "=======  param:" + param.toString());
            MyHttpClient.post(MyHttpClient.getshareurl(), param,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onProgress(long bytesWritten, long totalSize) {
                            super.onProgress(bytesWritten, totalSize);

                            // Percent of bytes sent, for example 512 of 2048 gives 0.25*100 = 25.
                            // With a totalSize of 0 the ratio is infinite and the int cast gives
                            // Integer.MAX_VALUE, which the check below keeps off the label.
                            int count = (int) ((bytesWritten * 1.0 / totalSize) * 100);
                            progressPb.setProgress(count);
                            if (count <= 100) {
                                progressTv.setText(count + "%");
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            Log.e("==", "=======  success:" + new String(responseBody));
                            // The body string goes to message 3, which parses the share link and
                            // runs the chosen share.
                            mHandler.get().sendMessage(
                                    mHandler.get().obtainMessage(3,
                                            new String(responseBody)));
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            // 连接失败时响应体可能为空
                            Log.e("==", "======= failure:" + (responseBody == null ? "" : new String(responseBody)));
                            // The failure toast is posted as -3; the body may be null, as the log
                            // line allows.
                            mHandler.get().sendEmptyMessage(-3);
                        }

                    });
        }
    }


    // 发布上传
    private void toUpload() {
        Log.d("aaaaaa这是发布", "我进来了");
        if (!hasPic) {
            ToastUtils.toast(ShareActivity.this, "请上传图片");
        } else {
            // A non-null mid means this work was already published here or before this screen
            // opened.
            if (mid != null) {
                ToastUtils.toast(ShareActivity.this, "作品已上传");
            } else {
                progressView.setVisibility(View.VISIBLE);

                RequestParams param = new RequestParams();
                param.put("userid", userBean.getUserid());
                param.put("title", czMusicBean.getTitle());
                param.put("context", czMusicBean.getLyrics());
                param.put("createtype", czMusicBean.getCreatetype());
                param.put("hotid", czMusicBean.getHotid());
                param.put("diyids", czMusicBean.getDiyids());
                param.put("speed", czMusicBean.getSpeed());

                // 是否用耳机录制
                if (czMusicBean.getUseheadset().equals("tag_record_in")) {
                    param.put("useheadset", "1");
                } else {
                    param.put("useheadset", "0");
                }
                try {
                    // The recording URL is sent as "musicfile" only when the local recording file
                    // exists; otherwise the field is left out.
                    File file = new File(FileUtils.getLocalplayurl(czMusicBean.getId()));
                    if (file.exists()) {
                        param.put("musicfile", url);
                    }
                    // A missing cover file is only printed, and the publish still goes out without
                    // "coverfile".
                    param.put("coverfile", new File(FileUtils.getLocalImgPath(czMusicBean.getId())));

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                //公开
                param.put("is_issue", "1");
                Log.d("aaaaaa", "params" + param.toString());
                MyHttpClient.post(MyHttpClient.getSaveWorkUrl(), param,
                        new AsyncHttpResponseHandler() {

                            @Override
                            public void onProgress(long bytesWritten, long totalSize) {
                                super.onProgress(bytesWritten, totalSize);

                                int count = (int) ((bytesWritten * 1.0 / totalSize) * 100);
                                progressPb.setProgress(count);
                                if (count <= 100) {
                                    progressTv.setText(count + "%");
                                }
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers,
                                                  byte[] responseBody) {
                                // Message 1 parses the returned id, and only a parsed id marks the
                                // work as published.
                                mHandler.get().sendMessage(
                                        mHandler.get().obtainMessage(1,
                                                new String(responseBody)));
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                                  byte[] responseBody, Throwable error) {
                                mHandler.get().sendEmptyMessage(-1);
                            }

                        });
            }
        }
    }


    private void downMusicPlay(String url) {
        // A null URL only shows an error toast; otherwise this stops playback if the button's tag
        // says it is playing, and it starts nothing.
        if (null == url) {
            ToastUtils.toast(context, "播放出错:" + url);
        } else {
            if (share_iv_play.getTag() instanceof Boolean && (Boolean) share_iv_play.getTag()) {
                MediaInstance.getInstance().stopMediaPlay();
                isPlay(false);
            }
        }
    }


    private void isPlay(boolean isPlay) {
        // The Boolean tag mirrors the icon, and downMusicPlay reads it to tell whether playback is
        // running.
        share_iv_play.setImageResource(isPlay ? R.drawable.ic_tun_zan : R.drawable.ic_tuin_ps);
        share_iv_play.setTag(isPlay);
    }

    /**
     * Stops any current playback, then starts url and marks the button as playing; msg.obj must be
     * non-null because toString is called on it.
     */
    Handler play = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (MediaInstance.getInstance().isPlay()) {
                MediaInstance.getInstance().stopMediaPlay();
                isPlay(false);
            }

            String path = msg.obj.toString();
            System.err.println("播放路径：path" + path);
            MediaInstance.getInstance().startMediaPlay(url);
            isPlay(true);
        }
    };

    private void toPlay() {
        // Toggles playback of url; the player listener set in onCreate also updates the selected
        // state on its own events.
        if (MediaInstance.getInstance().isPlay()) {
            share_iv_play.setSelected(false);
            MediaInstance.getInstance().stopMediaPlay();
        } else {
            share_iv_play.setSelected(true);
            MediaInstance.getInstance().startMediaPlay(url);
        }
    }

    private void showPhotoDialog() {
        // The dialog is created once and reused, and showing it again while it is visible does
        // nothing.
        if (takePhotoDialog == null) {
            takePhotoDialog = new TakePhotoDialog(ShareActivity.this);
        }
        if (!takePhotoDialog.isShowing()) {
            takePhotoDialog.show();
            // The width is set after show so that the shown dialog window spans the full screen
            // width.
            WindowManager.LayoutParams lp = takePhotoDialog.getWindow()
                    .getAttributes();
            lp.width = MyCommon.getScreenWidth(ShareActivity.this);
            takePhotoDialog.getWindow().setAttributes(lp);
        }
    }


    @Override
    protected void onResume() {
        // Both players are stopped whenever this screen resumes, so returning to it never leaves
        // audio running.
        MediaInstance.getInstance().stopMediaPlay();
        DoubleMediaInstance.getInstance().stopMediaPlay();
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Stops both players on every close, including when the QQ callback or the home button calls
     * finish.
     */
    public void finish() {
        super.finish();
        MediaInstance.getInstance().stopMediaPlay();
        DoubleMediaInstance.getInstance().stopMediaPlay();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Uri mImageCaptureUri;
        // Only RESULT_OK is handled; a returned content URI is read through MediaStore, otherwise
        // the "data" extra bitmap is used.
        switch (resultCode) {
            case RESULT_OK:
                if (intent != null) {
                    mImageCaptureUri = intent.getData();
                    if (mImageCaptureUri != null) {
                        try {
                            Bitmap bmp = MediaStore.Images.Media
                                    .getBitmap(getContentResolver(),
                                            mImageCaptureUri);
                            if (bmp != null) {
                                // The cover is scaled through zoomBitmap with 300 and saved to the
                                // draft's image path, the file later uploaded as "img_url" or
                                // "coverfile"; hasPic is set only when that save succeeds.
                                bmp = BitmapUtils.zoomBitmap(bmp, 300);
                                imgIv.setImageBitmap(bmp);
                                if (FileUtils.saveBmp(FileUtils.getLocalImgPath(czMusicBean
                                        .getId()), bmp, true)) {
                                    hasPic = true;
                                } else {
                                    ToastUtils.toast(ShareActivity.this, "图片保存失败");
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        Bundle extras = intent.getExtras();
                        if (extras != null) {
                            Bitmap bitmap = extras.getParcelable("data");
                            if (bitmap != null) {
                                bitmap = BitmapUtils.zoomBitmap(bitmap, 300);
                                imgIv.setImageBitmap(bitmap);
                                if (FileUtils.saveBmp(FileUtils.getLocalImgPath(czMusicBean
                                        .getId()), bitmap, true)) {
                                    hasPic = true;
                                } else {
                                    ToastUtils.toast(ShareActivity.this, "图片保存失败");
                                }
                            }
                        }
                    }
                }
                break;
        }

        // Every result is also forwarded to the Weibo SSO handler once one exists, whatever the
        // request code, so it can complete an authorization.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, intent);
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Weibo share responses are accepted but not acted on.
     */
    @Override
    public void onResponse(BaseResponse baseResponse) {

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
