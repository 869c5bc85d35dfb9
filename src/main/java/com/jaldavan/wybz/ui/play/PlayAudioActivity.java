/*
 * Shows one track and controls its playback. It binds to PlayService for play, pause, skip and
 * seek, and fills the lyrics page, comment list, counts, artwork and author from a
 * MusicDetailBean. The bean arrives in one of three ways: from the JSON cached under "playdata"+id
 * when the track is already the current one, from getMusicSuccess after the presenter loads it, or
 * from the binder when a MusicDataEvent arrives. Each of these paths ends in adapterData.
 * PPStatusEvent codes arriving on the main thread start or stop a one-second Timer, which posts to
 * the Handler that moves the seek bar. Likes, favourites and new comments change the bean in place
 * and write it back to the same cache key, so a later open from cache shows them.
 */
package com.jaldavan.wybz.ui.play;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.commit451.nativestackblur.NativeStackBlur;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.socialize.UMShareAPI;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.adapter.MusicCommentAdapter;
import com.jaldavan.wybz.adapter.PlayPagerAdapter;
import com.jaldavan.wybz.bean.CommentBean;
import com.jaldavan.wybz.bean.MusicDetailBean;
import com.jaldavan.wybz.bean.ShareBean;
import com.jaldavan.wybz.bean.TemplateBean;
import com.jaldavan.wybz.common.Event;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.common.PlayMediaInstance;
import com.jaldavan.wybz.common.ZnImageLoader;
import com.jaldavan.wybz.presenter.PlayPresenter;
import com.jaldavan.wybz.service.PlayService;
import com.jaldavan.wybz.ui.AppActivity;
import com.jaldavan.wybz.ui.ExitApplication;
import com.jaldavan.wybz.ui.iView.IPlayView;
import com.jaldavan.wybz.ui.MakeHotActivity;
import com.jaldavan.wybz.ui.mine.UserInfoActivity;
import com.jaldavan.wybz.ui.SetingFeedActivity;
import com.jaldavan.wybz.view.CircleImageView;
import com.jaldavan.wybz.view.MyImageView;
import com.jaldavan.wybz.annotation.ContentView;
import com.jaldavan.wybz.annotation.OnClick;
import com.jaldavan.wybz.annotation.ViewInject;
import com.jaldavan.wybz.ui.widget.dialog.CommentDialog;
import com.jaldavan.wybz.ui.widget.dialog.PlayMoreDialog;
import com.jaldavan.wybz.ui.widget.dialog.ShareDialog;
import com.jaldavan.wybz.utils.BitmapUtils;
import com.jaldavan.wybz.utils.DateTimeUtil;
import com.jaldavan.wybz.utils.FormatHelper;
import com.jaldavan.wybz.utils.NetWorkUtil;
import com.jaldavan.wybz.utils.ParseUtils;
import com.jaldavan.wybz.utils.PreferencesUtils;
import com.jaldavan.wybz.utils.SystemUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the IPlayView that PlayPresenter reports results to, and as the listener for
 * PlayMoreDialog. Each request method disables or records something, and its matching Success or
 * Fail callback finishes the work.
 */
@ContentView(R.layout.activity_playaudio)
public class PlayAudioActivity extends AppActivity implements PlayMoreDialog.IPlayMoreListener, IPlayView {

    @ViewInject(R.id.blurImageView)
    ImageView blurImageView;

    @ViewInject(R.id.iv_fav)
    ImageView iv_fav;

    @ViewInject(R.id.iv_like)
    ImageView iv_like;

    TextView tv_content;

    @ViewInject(R.id.tv_fovnum)
    TextView tv_fovnum;

    @ViewInject(R.id.tv_upnum)
    TextView tv_upnum;

    @ViewInject(R.id.tv_time)
    TextView tv_time;

    @ViewInject(R.id.tv_alltime)
    TextView tv_alltime;

    @ViewInject(R.id.tv_author)
    TextView tv_author;

    @ViewInject(R.id.tv_date)
    TextView tv_date;

    @ViewInject(R.id.iv_head)
    CircleImageView iv_head;

    @ViewInject(R.id.tv_center)
    TextView tv_center;

    @ViewInject(R.id.iv_play)
    MyImageView iv_play;


    @ViewInject(R.id.playSeekBar)
    SeekBar playSeekBar;

    @ViewInject(R.id.iv_point1)
    ImageView iv_point1;

    @ViewInject(R.id.iv_point2)
    ImageView iv_point2;

    /**
     * Hidden by initView when isChenjin is false.
     */
    @ViewInject(R.id.view)
    View view;

    View lyricsPage;

    View commentPage;

    ListView listView;

    @ViewInject(R.id.viewPager)
    ViewPager viewPager;

    /**
     * Two pages in a fixed order: index 0 is lyrics and index 1 is comments. onPageSelected,
     * adapterData and addCommentSuccess all rely on this order.
     */
    List<View> viewList;

    @ViewInject(R.id.iv_mode)
    ImageView iv_mode;
    ScrollView sv_content;

    @ViewInject(R.id.ll_like)
    LinearLayout ll_like;

    @ViewInject(R.id.ll_fav)
    LinearLayout ll_fav;

    @ViewInject(R.id.ll_nonet)
    LinearLayout ll_nonet;

    CommentDialog commentDialog;
    /**
     * Replaced whole on each load path, and changed in place by the favourite, like and comment
     * success callbacks before being saved.
     */
    MusicDetailBean musicDetailBean;
    String headurl;
    /**
     * Item id of the shown track. It is the suffix of the "playdata" cache key and the target of
     * favourite, like and top-level comments; MusicDataEvent reassigns it when the service changes
     * track.
     */
    String id;
    String author;
    String name;
    /**
     * Source tag from the extras. "info_comment" opens the comments page, and together with id it
     * is compared with the saved playFrom to decide whether this track is the current one.
     */
    String from;
    String authorid;
    /**
     * Both hold 0 or 1 and are flipped with 1 - x after a successful request.
     */
    int is_fov;
    int is_zan;

    Intent intent;

    MusicCommentAdapter commentAdapter;
    List<CommentBean> commentBeans;

    /**
     * True only when both id and from match the saved playId and playFrom.
     */
    boolean isCurrentMusic;

    Intent serviceIntent;

    PlayService.MusicBinder musicBinder;

    Timer timer;
    /**
     * Accompaniment fetched by getHotSuccess. toLuge reuses it while its itemid still equals
     * hotid, and MusicDataEvent clears it.
     */
    TemplateBean templateBean;
    String hotid;
    int position;
    /**
     * mId, mType and mPos are captured by showCommentDialog and read later by the dialog callback
     * and addCommentSuccess. mType 0 means a top-level comment; any other value means a reply
     * under commentBeans[mPos].
     */
    String mId;
    int mPos;
    int mType;

    PlayMoreDialog playMoreDialog;
    PlayPresenter playPresenter;
    ShareDialog shareDialog;
    /**
     * Set only when a seek-bar drag starts while the binder reports playing. While it is true the
     * Handler skips its refresh, so the thumb is not pulled back under the finger.
     */
    boolean isSeek;

    /**
     * The map keys are the ones initData reads back from the intent extras.
     */
    public static void toPlayAudioActivity(Context context, String id, String from, int position) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("from", from);
        map.put("position", position);
        SystemUtils.toPlayAct(context, map, PlayAudioActivity.class);
    }


    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // This stays null until the connection completes. The previous, play and next taps and
            // the seek bar check for it.
            musicBinder = (PlayService.MusicBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Runs on the main thread. The timer posts what == 1 about once a second, and the refresh is
     * skipped while musicDetailBean is null or the seek bar is being dragged.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {//刷新播放进度
                if (null != musicDetailBean && !isSeek) {
                    // The binder position is in milliseconds; dividing by 1000 gives seconds for
                    // formatDuration. For example, 83500 becomes 83. The seek bar keeps
                    // milliseconds, because its max comes from getDuration.
                    tv_time.setText(FormatHelper.formatDuration(musicBinder.getCurrentPosition() / 1000));
                    playSeekBar.setProgress(musicBinder.getCurrentPosition());
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().exit();
        // Registration is what lets the onEventMainThread methods receive events; onDestroy undoes
        // it.
        EventBus.getDefault().register(this);
        // initView must run first, since initEvent and initData use the presenter, pages and list
        // it creates.
        initView();
        initEvent();
        initData();
    }

    @Override
    public void initView() {
        playPresenter = new PlayPresenter(this, this);
        if (!isChenjin) {
            view.setVisibility(View.GONE);
        }
        musicDetailBean = new MusicDetailBean();
        ExitApplication.getInstance().addActivity(this);
        getLayoutInflater();
        LayoutInflater lf = LayoutInflater.from(this);
        lyricsPage = lf.inflate(R.layout.ll_lyrics, null);
        tv_content = (TextView) lyricsPage.findViewById(R.id.tv_content);
        sv_content = (ScrollView) lyricsPage.findViewById(R.id.sv_content);
        commentPage = lf.inflate(R.layout.ll_comment, null);
        listView = (ListView) commentPage.findViewById(R.id.listView);
        viewList = new ArrayList<>();
        viewList.add(lyricsPage);
        viewList.add(commentPage);
        // Playback mode 1 shows ic_play_mode1; any other stored value, including unset, shows
        // ic_play_mode.
        int mode = PreferencesUtils.getInt("playMode", context);
        iv_mode.setImageResource(mode==1 ? R.drawable.ic_play_mode1 : R.drawable.ic_play_mode);
    }

    @OnClick({R.id.iv_head, R.id.rl_left, R.id.rl_right, R.id.iv_reply, R.id.ll_fav, R.id.iv_pre, R.id.iv_play, R.id.iv_next, R.id.ll_like, R.id.iv_more,R.id.iv_mode,R.id.iv_nonet})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_head://用户信息
                toUserInfo();
                break;
            case R.id.rl_left://返回
                finish();
                break;
            case R.id.rl_right://分享
                // Built once from the current bean. getMusicSuccess and MusicDataEvent reset it to
                // null, so the next tap uses the new title and link.
                if (shareDialog == null) {
                    String shareTitle = musicDetailBean.getName();
                    String shareAuthor = musicDetailBean.getAuthor();
                    String shareLink = MyHttpClient.getSharePlayUrl(musicDetailBean.getItemid());
                    String sharePic = musicDetailBean.getPic();
                    String playurl = musicDetailBean.getPlayurl();
                    String shareContent = "我在音巢APP淘到一首好听的歌，快来看看有没有你喜欢的原创style 《" + shareTitle + "》 ▷" + shareLink + " (@音巢音乐)";
                    shareDialog = new ShareDialog(this, new ShareBean(shareTitle, shareAuthor, shareContent, shareLink, sharePic, playurl));
                }
                // The isShowing check stops a repeated tap from showing the dialog a second time.
                if(!shareDialog.isShowing()) shareDialog.showDialog();
                break;
            case R.id.iv_mode://播放模式
                int mode = PreferencesUtils.getInt("playMode", context);
                iv_mode.setImageResource(mode==1 ? R.drawable.ic_play_mode : R.drawable.ic_play_mode1);
                // The mode flips between 0 and 1 (an unset mode reads -1). The icon set just above
                // is the one for the new value.
                PreferencesUtils.putInt("playMode",(mode == 1 ? 0 : 1),context);
                break;
            case R.id.iv_reply://评论
                showCommentDialog(id, 0, 0);
                break;
            case R.id.ll_fav://收藏
                if (SystemUtils.isLogin(context)) {
                    collectionMusic();
                }
                break;
            case R.id.iv_pre://上一首
                if (musicBinder != null) musicBinder.toPreMusic();
                break;
            case R.id.iv_play://播放
                if (musicBinder != null) musicBinder.toPPMusic();
                break;
            case R.id.iv_next://下一首
                if (musicBinder != null) musicBinder.toNextMusic();
                break;
            case R.id.ll_like://点赞
                if (SystemUtils.isLogin(context)) {
                    zambiaMusic();
                }
                break;
            case R.id.iv_more://更多
                if (musicDetailBean != null) {
                    if (playMoreDialog == null) {
                        playMoreDialog = new PlayMoreDialog(context, this);
                        // A hotid of "0" marks a track with no accompaniment, and setNoBz is
                        // applied to the dialog. Because the dialog is built only once per track,
                        // MusicDataEvent nulls it so this check runs again.
                        if ("0".equals(musicDetailBean.getHotid())) {
                            playMoreDialog.setNoBz();
                        }
                    }
                    if(!playMoreDialog.isShowing()) playMoreDialog.showDialog();
                }
                break;
            case R.id.iv_nonet://重新加载
                // Retry entry from the no-network panel that getMusicFail shows.
                loadData();
                break;
        }
    }

    public void initEvent() {
        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Last value reported during the current drag, applied on release.
            int progress;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only when the drag began during playback; a drag started while paused or
                // before binding changes nothing on release.
                if (isSeek) {
                    isSeek=false;
                    musicBinder.setCurrentPosition(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // A null binder or a paused player leaves isSeek false, so that drag neither
                // updates tv_time nor seeks.
                isSeek=musicBinder != null && musicBinder.getIsPlaying();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked. The timer's setProgress calls do not get here while
                // isSeek is true, because the Handler skips them.
                if (isSeek) {
                    this.progress = progress;
                    tv_time.setText(FormatHelper.formatDuration(progress / 1000));
                }
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The two dots show which page is selected: page 0 gives point1 the active icon,
                // page 1 gives it to point2.
                if (position == 0) {
                    iv_point1.setImageResource(R.drawable.ic_point_1);
                    iv_point2.setImageResource(R.drawable.ic_point_2);
                } else {
                    iv_point1.setImageResource(R.drawable.ic_point_2);
                    iv_point2.setImageResource(R.drawable.ic_point_1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void initData() {
        commentBeans = new ArrayList<>();
        commentAdapter = new MusicCommentAdapter(context, commentBeans);
        listView.setAdapter(commentAdapter);
        Bundle bundle = getIntent().getExtras();
        // Without extras, id, from and position keep their previous values, and isCurrentMusic
        // stays false.
        if (null != bundle) {
            id = bundle.getString("id");
            from = bundle.getString("from", "");
            authorid = bundle.getString("authorid", "");
            // A missing "position" extra reads as 0.
            position = bundle.getInt("position");
            isCurrentMusic = id.equals(PreferencesUtils.getString("playId", context))
                    && from.equals(PreferencesUtils.getString("playFrom", context));
        }

        viewPager.setAdapter(new PlayPagerAdapter(viewList));

        //音乐播放服务
        if (null == serviceIntent) {
            serviceIntent = new Intent(this, PlayService.class);
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // For the current track, when the shared player's status is not 1, the screen is rebuilt
        // from the cached JSON and the player's own duration and position instead of asking the
        // service to load the track again. Status 2 shows the play icon with no timer; any other
        // status starts the timer.
        if (isCurrentMusic && PlayMediaInstance.getInstance().status != 1) {
            String localData = PreferencesUtils.getString("playdata" + id, context);
            musicDetailBean = new Gson().fromJson(localData, MusicDetailBean.class);
            adapterData();
            playSeekBar.setMax(PlayMediaInstance.getInstance().getDuration());
            playSeekBar.setProgress(PlayMediaInstance.getInstance().getCurrentPosition());
            tv_time.setText(FormatHelper.formatDuration(PlayMediaInstance.getInstance().getCurrentPosition() / 1000));
            if (PlayMediaInstance.getInstance().status == 2) {//暂停
                iv_play.setImageResource(R.drawable.ic_play_play);
            } else {
                iv_play.setImageResource(R.drawable.ic_play_pause);
                startTimer();
            }
        } else {
            // Play stays disabled until PPStatusEvent 1 re-enables it. The extras tell the service
            // which track and source to load, and the screen fills once MusicDataEvent and
            // PPStatusEvent arrive.
            iv_play.setEnabled(false);
            serviceIntent.putExtra("id", id);
            serviceIntent.putExtra("from", from);
            serviceIntent.putExtra("position", position);
            startService(serviceIntent);
        }
    }

    /**
     * Safe to call repeatedly. Nulling the field is needed because a cancelled java.util.Timer
     * cannot be scheduled again, and startTimer creates a new one only when the field is null.
     */
    void closeTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Keeps at most one timer, firing at once and then every 1000 ms. It runs on a background
     * thread, so it only posts message 1 and leaves all view updates to the Handler.
     */
    void startTimer() {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        if (null != musicBinder) {
                            handler.sendEmptyMessage(1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 0, 1000);
        }
    }

    /**
     * The downloaded cover goes through BitmapUtils.zoomBitmap with 200 and is then blurred with
     * radius 30 for the background. A failed or cancelled load leaves the current background as it
     * is.
     */
    public void loadPic(String pic) {
        ImageLoader.getInstance().displayImage(pic, blurImageView, ZnImageLoader.getInstance().noPlaceholderOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                Bitmap bmp = NativeStackBlur.process(BitmapUtils.zoomBitmap(bitmap, 200), 30);
                blurImageView.setImageBitmap(bmp);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * 加载数据
     */
    public void loadData() {
        getMusicDetail();
    }

    /**
     * 显示数据
     */
    public void adapterData() {
        // Each newly applied track starts with its lyrics scrolled to the top.
        sv_content.fullScroll(ScrollView.FOCUS_UP);

        if (from.equals("info_comment")) {
            viewPager.setCurrentItem(1);
        } else {
            viewPager.setCurrentItem(0);
        }
        // The adapter holds this same list instance, so clearing it and notifying empties the view
        // before the refill below.
        commentBeans.clear();
        commentAdapter.notifyDataSetChanged();
        // The steps run in order inside one try, so an exception such as a non-numeric createday,
        // is_zan or times only logs, and every later step is skipped. The comment list, which is
        // filled last, then stays empty.
        try {
            String pic = musicDetailBean.getPic();
            if (!TextUtils.isEmpty(pic)) {
                loadPic(pic);
            }
            String lyrics = musicDetailBean.getLyrics();
            String time = musicDetailBean.getTimes();
            author = musicDetailBean.getAuthor();
            headurl = musicDetailBean.getHeadurl();
            authorid = musicDetailBean.getAuthorid();
            hotid = musicDetailBean.getHotid();
            name=musicDetailBean.getName();
            tv_center.setText(name);
            String fovnum = "" + musicDetailBean.getFovnum();
            // Counts are only switched to visible when they are above 0; this method never hides
            // them again.
            if (musicDetailBean.getFovnum() > 0) {
                tv_fovnum.setVisibility(View.VISIBLE);
                tv_fovnum.setText(fovnum);
            }
            String zannum = "" + musicDetailBean.getUpnum();
            if (musicDetailBean.getUpnum() > 0) {
                tv_upnum.setVisibility(View.VISIBLE);
                tv_upnum.setText(zannum);
            }
            int createday = Integer.valueOf(musicDetailBean.getCreateday());
            is_zan = Integer.valueOf(musicDetailBean.getIs_zan());
            is_fov = musicDetailBean.isfov() ? 1 : 0;
            iv_like.setSelected(is_zan == 1);
            iv_fav.setSelected(is_fov == 1);
            // times is in seconds, the same unit formatDuration gets from the Handler.
            int times = Integer.valueOf(time);
            String alltimes = FormatHelper.formatDuration(times);
            tv_alltime.setText(alltimes);
            tv_author.setText(author);
            // createday is passed to DateTimeUtil.timestamp2Date as a timestamp.
            tv_date.setText(DateTimeUtil.timestamp2Date(createday));
            tv_content.setText(lyrics);
            loadHeadImage(headurl, iv_head, R.drawable.ic_default_head_80);
            List<CommentBean> commentList = musicDetailBean.getCommentlist().getItems();
            commentBeans.addAll(commentList);
            commentAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }

    }

    @Override
    public void showCommentDialog(String id, int type, int pos) {
        if (SystemUtils.isLogin(context)) {
            mId = id;
            mType = type;
            mPos = pos;
            if (commentDialog == null)
                commentDialog = new CommentDialog(context, new CommentDialog.ICommentListener() {
                    @Override
                    public void toSend(String comment) {
                        // Whitespace-only text is ignored and the dialog stays open.
                        if(!comment.trim().equals("")){
                            if (mType == 0) {
                                addComment(comment);
                            } else {
                                addReply(comment);
                            }
                        }
                    }
                });
            if(!commentDialog.isShowing()) commentDialog.showDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with bindService in initData. A service started with startService keeps running
        // after it is unbound, so playback can go on without this screen.
        unbindService(serviceConnection);
        EventBus.getDefault().unregister(this);
        closeTimer();
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default close transition with the close animation.
        overridePendingTransition(0, R.anim.activity_close);
    }

    @Override
    public void toLuge() {
        // When there is no accompaniment ("0"), the more dialog stays open and is marked again
        // with setNoBz. Otherwise it closes and the template is fetched or reused.
        if (null != musicDetailBean && "0".equals(musicDetailBean.getHotid())) {
            playMoreDialog.setNoBz();
        } else {
            playMoreDialog.dismiss();
            // An empty or "0" hotid still goes through getHotDetail, whose success or fail
            // callback reports when nothing is found.
            if (TextUtils.isEmpty(hotid) || hotid.equals("0")) {
                getHotDetail();
            } else {
                // A template loaded earlier for this hotid is reused instead of fetched again.
                if (templateBean == null || !hotid.equals(templateBean.getItemid()))
                    getHotDetail();
                else
                    toHotActivity();
            }
        }
    }

    @Override
    public void collectionMusic() {
        // The row stays disabled until collectionMusicSuccess or collectionMusicFail re-enables
        // it, which blocks double taps while a request is running.
        ll_fav.setEnabled(false);
        playPresenter.setCollectionState(context, userId, id, is_fov);
    }

    @Override
    public void collectionMusicSuccess(String result) {
        ll_fav.setEnabled(true);
        if (ParseUtils.checkCode(result)) {
            // Only a successful reply flips the state. For example, is_fov 0 with fovnum 4 becomes
            // 1 and 5, is shown, and is written to the cache.
            is_fov = (1 - is_fov);
            if (is_fov == 1) {
                showMsg("收藏成功！");
            }
            iv_fav.setSelected(is_fov==1);
            iv_fav.startAnimation(AnimationUtils.loadAnimation(context, R.anim.dianzan_anim));
            musicDetailBean.setIsfov(is_fov == 1 ? true : false);
            musicDetailBean.setFovnum(is_fov == 1 ? musicDetailBean.getFovnum() + 1 : musicDetailBean.getFovnum() - 1);
            tv_fovnum.setText("" + musicDetailBean.getFovnum());
            PreferencesUtils.putString("playdata" + id, new Gson().toJson(musicDetailBean), context);
        }
    }

    @Override
    public void collectionMusicFail(String msg) {
        ll_fav.setEnabled(true);
    }

    @Override
    public void zambiaMusic() {
        // Disabled until zambiaMusicSuccess or zambiaMusicFail runs, as with the favourite row.
        ll_like.setEnabled(false);
        playPresenter.setZambiaState(context, userId, id);
    }

    @Override
    public void zambiaMusicSuccess(String result) {
        ll_like.setEnabled(true);
        if (ParseUtils.checkCode(result)) {
            // Flips the same way as the favourite state. is_zan is stored back into the bean as a
            // string, because adapterData parses it with Integer.valueOf.
            is_zan = (1 - is_zan);
            if (is_zan == 1) {
                showMsg("点赞成功！");
            }
            iv_like.setSelected(is_zan == 1);
            iv_like.startAnimation(AnimationUtils.loadAnimation(context, R.anim.dianzan_anim));
            musicDetailBean.setIs_zan(is_zan + "");
            musicDetailBean.setUpnum(is_zan == 1 ? musicDetailBean.getUpnum() + 1 : musicDetailBean.getUpnum() - 1);
            tv_upnum.setText("" + musicDetailBean.getUpnum());
            saveMusicBean();
        }
    }

    @Override
    public void zambiaMusicFail(String msg) {
        ll_like.setEnabled(true);
    }

    @Override
    public void addComment(String comment) {
        // mId is the track id for a top-level comment, or whatever id the caller passed for a
        // reply.
        playPresenter.addMusicComment(context, userId, mId, comment);
    }

    @Override
    public void addCommentSuccess(String result) {
        Log.e("addCommentSuccess", result);
        commentDialog.dismiss();
        boolean checkCode = ParseUtils.checkCode(result);
        try {
            if (checkCode) {
                // The new comment is read as a single object from data.info.commentlist.items.
                JSONObject data = new JSONObject(result).getJSONObject("data");
                String dataJson=data.getJSONObject("info").getJSONObject("commentlist").getString("items");
                CommentBean commentBean = new Gson().fromJson(dataJson, CommentBean.class);
                // New top-level comments go to index 0; a reply goes to index 0 of the child list
                // of the comment at mPos.
                if (mType == 0) {
                    commentBeans.add(0, commentBean);

                } else {
                    commentBeans.get(mPos).getChildcommentlist().add(0, commentBean);
                }
                // Switches to the comments page so the new entry is visible, then saves the list
                // into the bean and the cache.
                if(viewPager.getCurrentItem() ==0) viewPager.setCurrentItem(1);
                musicDetailBean.getCommentlist().setItems(commentBeans);
                saveMusicBean();
                commentAdapter.notifyDataSetChanged();
                commentDialog.cleanData();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void addCommentFail(String msg) {
        Log.e("error msg",msg);
    }

    @Override
    public void addReply(String comment) {
        playPresenter.addReplyComment(context, userId, mId, comment);
    }

    @Override
    public void addReplySuccess(String result) {
        // Reply responses have the same shape, so addCommentSuccess handles both and uses mType to
        // decide where the entry goes.
        addCommentSuccess(result);
    }

    @Override
    public void addReplyFail(String msg) {

    }


    @Override
    public void getMusicDetail() {
        // Uses authorid when one is known, otherwise the logged-in userId.
        playPresenter.getPlayDetail(context, TextUtils.isEmpty(authorid)?userId:authorid, id, from);
    }

    @Override
    public void getMusicSuccess(String result) {
        ll_nonet.setVisibility(View.GONE);
        if (ParseUtils.checkCode(result)) {
            try {
                // The raw info string is cached as it is, under the same key that saveMusicBean
                // writes.
                String infoJSONObject=new JSONObject(result).getJSONObject("data").getString("info");
                musicDetailBean = new Gson().fromJson(infoJSONObject, MusicDetailBean.class);
                // Dropped so the next share tap builds a new dialog from the new bean.
                shareDialog = null;
                adapterData();
                PreferencesUtils.putString("playdata" + id, infoJSONObject, context);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void getMusicFail(String msg) {
        // Only a missing network shows the retry panel; other failures change nothing on screen.
        if(!NetWorkUtil.isNetworkAvailable(context)){
            ll_nonet.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void getHotDetail() {
        // The progress dialog is closed by getHotSuccess or getHotFail.
        showPd();
        playPresenter.getHotDetail(context, hotid);
    }

    @Override
    public void getHotSuccess(String result) {
        cancelPd();
        if (ParseUtils.checkCode(result)) {
            try {
                String jsonData = new JSONObject(result).getString("data");
                templateBean = new Gson().fromJson(jsonData, TemplateBean.class);
                // A reply without an itemid is treated the same as a missing accompaniment.
                if (null == templateBean || TextUtils.isEmpty(templateBean.getItemid())) {
                    showMsg("暂时没有找到该伴奏！");
                } else {
                    toHotActivity();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void getHotFail(String msg) {
        cancelPd();
        showMsg("暂时没有找到该伴奏！");
    }

    @Override
    public void toHotActivity() {
        intent = new Intent(context, MakeHotActivity.class);
        // The extras come from the cached templateBean, so the template must already be loaded
        // when this runs.
        intent.putExtra("id", templateBean.getItemid());
        intent.putExtra("name", templateBean.getName());
        intent.putExtra("url",templateBean.getPlayurl());
        intent.putExtra("times",templateBean.getTimes());
        startActivity(intent);
        overridePendingTransition(R.anim.right_in_anim, R.anim.left_out_anim);
    }

    @Override
    public void toJubao() {
        intent=new Intent(context,SetingFeedActivity.class);
        // Opens the feedback screen with type 1.
        intent.putExtra("type",1);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in_anim, R.anim.left_out_anim);
    }

    @Override
    public void toUserInfo() {
        intent = new Intent(this, UserInfoActivity.class);
        // authorid is the value adapterData copied from the bean, or the extra if no bean has been
        // applied yet.
        intent.putExtra("authorid", authorid);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in_anim, R.anim.left_out_anim);
    }

    public void saveMusicBean() {
        // Uses the same "playdata"+id key that initData reads for the current track.
        PreferencesUtils.putString("playdata" + id, new Gson().toJson(musicDetailBean), context);
    }

    public void onEventMainThread(Event.PPStatusEvent event) {
        // Codes 2, 4, 5, 6 and 8 stop the timer, and 1 and 3 start it. Code 1 also re-enables play
        // and sets the seek-bar max in milliseconds from the binder. Codes 9 and 10 only show a
        // message.
        switch (event.getStatus()) {
            case 1:// 开始
                iv_play.setEnabled(true);
                playSeekBar.setMax(musicBinder.getDuration());
                iv_play.setImageResource(R.drawable.ic_play_pause);
                startTimer();
                break;
            case 2:// 暂停
                closeTimer();
                iv_play.setImageResource(R.drawable.ic_play_play);
                break;
            case 3:// 继续
                startTimer();
                iv_play.setImageResource(R.drawable.ic_play_pause);
                break;
            case 4:// 暂停
                closeTimer();
                iv_play.setImageResource(R.drawable.ic_play_play);
                break;
            case 5:// 停止
                closeTimer();
                iv_play.setImageResource(R.drawable.ic_play_play);
                tv_time.setText("00:00");
                break;
            case 6:// 释放
                closeTimer();
                iv_play.setImageResource(R.drawable.ic_play_play);
                break;
            case 7:
                showNetError();
                break;
            case 8:// 完成
                closeTimer();
                playSeekBar.setProgress(0);
                tv_time.setText("00:00");
                break;
            case 9:
                showMsg("没有上一首");
                break;
            case 10:
                showMsg("没有下一首");
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    public void onEventMainThread(Event.MusicDataEvent event) {
        // A track change inside the service replaces the bean and id, and drops the share dialog,
        // more dialog and template so each is rebuilt for the new track.
        musicDetailBean = musicBinder.getMusicDetailBean();
        id = musicDetailBean.getItemid();
        shareDialog = null;
        playMoreDialog = null;
        templateBean = null;
        adapterData();
    }
}
