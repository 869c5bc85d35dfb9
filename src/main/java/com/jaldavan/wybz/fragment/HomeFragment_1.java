/*
 * Shows the home recommend tab, with an auto-rotating banner and four lists built from one home
 * JSON response that is cached in preferences. initData binds each adapter to its own empty list,
 * shows the cached JSON at once and then asks the server for fresh data. adapterData refills those
 * same lists in place and notifies the adapters. A single-thread timer runs ScrollTask, which
 * raises select and sends it through handler so the page changes on the handler's thread;
 * onPageSelected copies the real page back into select and moves the dots. isStart and
 * sechExecutorService tie the timer to onStart, onStop and visibility.
 */
package com.jaldavan.wybz.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.adapter.BannerListAdapter;
import com.jaldavan.wybz.adapter.RecommendAdapter;
import com.jaldavan.wybz.adapter.RecommendSongAdapter;
import com.jaldavan.wybz.adapter.WeekListAdapter;
import com.jaldavan.wybz.adapter.YueShuoAdapter;
import com.jaldavan.wybz.bean.BannerListBean;
import com.jaldavan.wybz.bean.RecommendBean;
import com.jaldavan.wybz.bean.RecommendSongBean;
import com.jaldavan.wybz.bean.WeekListBean;
import com.jaldavan.wybz.bean.YueShuoBean;
import com.jaldavan.wybz.common.MyCommon;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.helper.FixedSpeedScroller;
import com.jaldavan.wybz.helper.StackTransformer;
import com.jaldavan.wybz.ui.LyricsdisplayActivity;
import com.jaldavan.wybz.ui.MyApplication;
import com.jaldavan.wybz.ui.play.PlayAudioActivity;
import com.jaldavan.wybz.ui.RecommendSongActivity;
import com.jaldavan.wybz.utils.DensityUtil;
import com.jaldavan.wybz.utils.ParseUtils;
import com.jaldavan.wybz.utils.PreferencesUtils;
import com.jaldavan.wybz.view.NoScrollGridView;
import com.jaldavan.wybz.view.NoScrollListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 首页--推荐
 */
public class HomeFragment_1 extends BaseFragment implements ViewPager.OnPageChangeListener {

    /**
     * Pages are addressed by a large virtual index, and onPageSelected maps it back to a banner
     * with position % bannerListBeans.size().
     */
    private ViewPager viewPager;
    private ViewGroup group;//小圆点容器
    private NoScrollGridView gridView, gridView2;
    private NoScrollListView listView, listView2;
    /**
     * One indicator dot per banner, rebuilt whenever the banner list is replaced, and null until
     * the first banner section is parsed.
     */
    private ImageView[] tips;
    private TextView tv_yueshuo, tv_songlist, tv_weeklist, tv_recommend;
    /**
     * Created in initData and bound to that thread's looper, so ScrollTask's messages change the
     * page there rather than on the executor thread.
     */
    private Handler handler;

    // viewPager
    private List<BannerListBean> bannerListBeans;
    private BannerListAdapter bannerListAdapter;// 设置适配器
    private List<RecommendBean> recommendBeans;
    private RecommendAdapter recommendAdapter;
    private List<WeekListBean> weekListBeans;
    private WeekListAdapter weekListAdapter;
    private List<RecommendSongBean> recommendSongBeans;
    private RecommendSongAdapter recommendSongAdapter;
    private List<YueShuoBean> yueShuoBeans;
    private YueShuoAdapter yueShuoAdapter;
    /**
     * select is the virtual page the next timer tick advances from, and onPageSelected overwrites
     * it so ticks continue from wherever the user swiped.
     */
    private int select = 800, index;
    /**
     * Non-null exactly while a banner timer is scheduled; startBannerAnimal checks for null so
     * only one timer exists at a time.
     */
    private ScheduledExecutorService sechExecutorService;

    /**
     * The scroller installed into the ViewPager by reflection; setting it to null makes the next
     * setScrollerTime build and install a fresh one.
     */
    private FixedSpeedScroller scroller;
    /**
     * Sent as the "from" extra when a grid item is opened; the two lists send "weeklist" and
     * "yueshuolist" instead.
     */
    private String from = "tuijian";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentView(R.layout.fragment_home_1);
        return rootView;
    }

    /**
     * 设置banner轮播速度
     *
     * @param time
     */
    public void setScrollerTime(int time) {
        // Swaps the ViewPager's private mScroller for a FixedSpeedScroller so a page change takes
        // the given time. Any reflection failure is swallowed and the banner keeps the default
        // speed.
        Field mScroller = null;
        try {
            if (scroller != null) {
                // Once a scroller is installed, only its duration is changed and the field is not
                // looked up again.
                scroller.setTime(time);
            } else {
                mScroller = ViewPager.class.getDeclaredField("mScroller");
                mScroller.setAccessible(true);
                scroller = new FixedSpeedScroller(mContext, new DecelerateInterpolator());
                scroller.setTime(time);
                mScroller.set(viewPager, scroller);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The banner is full screen width with a 75:28 aspect ratio, so on a 1080 px wide screen
        // its height is 1080 * 28 / 75 = 403 px.
        viewPager.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.getScreenW(mContext), DensityUtil.getScreenW(mContext) * 28 / 75));
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageTransformer(true, new StackTransformer());

        viewPager.setOnPageChangeListener(this);
        group = (ViewGroup) findViewById(R.id.viewGroup);
        gridView = (NoScrollGridView) findViewById(R.id.gridView);
        gridView2 = (NoScrollGridView) findViewById(R.id.gridView2);
        listView = (NoScrollListView) findViewById(R.id.listView);
        listView2 = (NoScrollListView) findViewById(R.id.listView2);
        tv_yueshuo = (TextView) findViewById(R.id.tv_yueshuo);
        tv_songlist = (TextView) findViewById(R.id.tv_songlist);
        tv_weeklist = (TextView) findViewById(R.id.tv_weeklist);
        tv_recommend = (TextView) findViewById(R.id.tv_recommend);

    }

    @Override
    public void initEvent() {
        gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the song-list screen for the tapped entry, passing its name and item id.
                Intent intent = new Intent(mContext, RecommendSongActivity.class);
                intent.putExtra("title", recommendSongBeans.get(position).getName());
                intent.putExtra("id", recommendSongBeans.get(position).getItemid());
                startActivity(intent);
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items with status 2 open the lyrics screen and every other item opens the audio
                // player.
                Intent intent = new Intent(mContext, recommendBeans.get(position).getStatus() == 2 ? LyricsdisplayActivity.class : PlayAudioActivity.class);
                intent.putExtra("id", recommendBeans.get(position).getItemid());
                // The grid's works (not the lyric sheets) fill MyApplication.ids for previous/next.
                MyApplication.ids.clear();
                for (RecommendBean bean : recommendBeans) {
                    if (bean.getStatus() != 2) MyApplication.ids.add(bean.getItemid());
                }
                // The position is looked up in the filtered ids list, not taken from the grid.
                // With statuses [1, 2, 1], a tap on the third item sends position 1. A status-2
                // item is not in ids, so indexOf returns -1.
                intent.putExtra("position", MyApplication.ids.indexOf(recommendBeans.get(position).getItemid()));
                intent.putExtra("title", recommendBeans.get(position).getName());
                intent.putExtra("from", from);
                startActivity(intent);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every week-list item goes into ids in grid order, so the list position can be
                // passed unchanged as the index into ids.
                MyApplication.ids.clear();
                for (WeekListBean weekBean : weekListBeans) {
                    MyApplication.ids.add(weekBean.getItemid());
                }
                Intent intent = new Intent(mContext, PlayAudioActivity.class);
                intent.putExtra("id", weekListBeans.get(position).getItemid());
                intent.putExtra("position", position);
                intent.putExtra("from", "weeklist");
                startActivity(intent);
            }
        });

        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The same as the week list, but for the yueshuo items, so that position indexes
                // ids directly.
                MyApplication.ids.clear();
                for (YueShuoBean yueshuo : yueShuoBeans) {
                    MyApplication.ids.add(yueshuo.getItemid());
                }
                Intent intent = new Intent(mContext, PlayAudioActivity.class);
                intent.putExtra("id", yueShuoBeans.get(position).getItemid());
                intent.putExtra("position", position);
                intent.putExtra("from", "yueshuolist");
                startActivity(intent);
            }
        });
    }

    /**
     * Rebuilds the dots and the banner adapter from bannerListBeans, then restarts auto-scroll. It
     * runs after each successful parse of the banner section.
     */
    private void initViewPagerData() {
        group.removeAllViews();
        // 判断要多少个小点
        tips = new ImageView[bannerListBeans.size()];
        // 给小点设置
        for (int i = 0; i < bannerListBeans.size(); i++) {
            index = i;
            ImageView imageView = new ImageView(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(8, 8, 8, 8);
            lp.gravity = Gravity.CENTER_VERTICAL;
            imageView.setLayoutParams(lp);
            tips[i] = imageView;
            if (i == 0) {
                tips[i].setBackgroundResource(R.drawable.pages_focused);
            } else {
                tips[i].setBackgroundResource(R.drawable.pages_unfocused);
            }
            group.addView(imageView);
        }

        bannerListAdapter = new BannerListAdapter(getActivity(), bannerListBeans);
        viewPager.setAdapter(bannerListAdapter);
        // The start page is size * 100, which is 0 modulo size, so the first banner and the
        // focused first dot agree, and the user can swipe backward from the start. With 5 banners
        // the start page is 500.
        viewPager.setCurrentItem(bannerListBeans.size() * 100);
        startBannerAnimal();
    }

    @Override
    public void initData() {
        // All lists and adapters are created once here; adapterData only clears and refills these
        // same lists, so the adapters keep their references.
        bannerListBeans = new ArrayList<BannerListBean>();
        recommendBeans = new ArrayList<RecommendBean>();
        weekListBeans = new ArrayList<WeekListBean>();
        recommendSongBeans = new ArrayList<RecommendSongBean>();
        yueShuoBeans = new ArrayList<YueShuoBean>();
        recommendAdapter = new RecommendAdapter(mContext, recommendBeans);
        weekListAdapter = new WeekListAdapter(mContext, weekListBeans);
        recommendSongAdapter = new RecommendSongAdapter(mContext,
                recommendSongBeans);
        yueShuoAdapter = new YueShuoAdapter(mContext, yueShuoBeans);
        gridView.setAdapter(recommendAdapter);
        listView.setAdapter(weekListAdapter);
        listView2.setAdapter(yueShuoAdapter);
        gridView2.setAdapter(recommendSongAdapter);

        // 使用Handler来处理消息的执行过程
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                Log.e("msg.arg1____", msg.arg1 + "");
                /**
                 * 通过msg获得arg把值传给setCurentItem这样viewpager就就可以滑动了
                 */
                viewPager.setCurrentItem(msg.arg1);
            }
        };
        // A cached response, if any, is shown at once so the screen is filled before the network
        // call returns.
        String jsonData = PreferencesUtils.getString("getHomeUrl", mContext);
        if (!TextUtils.isEmpty(jsonData)) {
            adapterData(jsonData);
        }
        loadData();
    }

    public void loadData() {
        // On failure the error is only logged and whatever was shown from the cache stays.
        MyHttpClient.get(MyHttpClient.getHomeUrl(), null, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("onFailure", throwable.toString());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The response is stored and re-parsed only when checkCode accepts it and it
                // differs from the cached copy, so an unchanged response does not rebuild the
                // banner or reset its page.
                if (ParseUtils.checkCode(responseString)
                        && !PreferencesUtils.getString("getHomeUrl", mContext).equals(responseString)) {
                    PreferencesUtils.putString("getHomeUrl", responseString, mContext);
                    adapterData(responseString);
                }
            }
        });
    }

    /**
     * Each section is read from data.info.<section>.items in its own try block, so a missing or
     * malformed section is logged and skipped without stopping the other sections.
     */
    private void adapterData(String responseString) {
        try {
            JSONObject object = new JSONObject(responseString);
            String bannerList = object.getJSONObject("data")
                    .getJSONObject("info").getJSONObject("bannerlist")
                    .getString("items");
            Gson gson = new Gson();
            List<BannerListBean> beans = gson.fromJson(bannerList,
                    new TypeToken<List<BannerListBean>>() {
                    }.getType());
            // The list is cleared and refilled rather than replaced, keeping the list object that
            // the adapter was built with.
            bannerListBeans.clear();
            bannerListBeans.addAll(beans);
            initViewPagerData();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Exception", e.toString());
        }

        try {
            JSONObject object = new JSONObject(responseString);
            String recommendList = object.getJSONObject("data")
                    .getJSONObject("info").getJSONObject("recommendlist")
                    .getString("items");
            Gson gson = new Gson();
            List<RecommendBean> beans = gson.fromJson(recommendList,
                    new TypeToken<List<RecommendBean>>() {
                    }.getType());
            // For the recommend, week, song-list and yueshuo sections, an empty items array clears
            // the list and hides that section's title.
            if (recommendBeans.size() > 0) {
                recommendBeans.clear();
            }
            if (beans.size() > 0) {
                for (RecommendBean recommendBean : beans) {
                    // Each picture URL is rewritten for a square cell one third of the screen
                    // width less 50 dp. With a width of 1080 px and 50 dp at 150 px, the cell is
                    // (1080 - 150) / 3 = 310 px.
                    int dimens = (DensityUtil.getScreenW(mContext) - DensityUtil.dip2px(mContext, 50)) / 3;
                    recommendBean.setPic(MyCommon.getImageUrl(recommendBean.getPic(), dimens, dimens));
                }
                recommendBeans.addAll(beans);
            } else {
                tv_recommend.setVisibility(View.GONE);
            }
            recommendAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Exception", e.toString());
        }

        try {
            JSONObject object = new JSONObject(responseString);
            String weekList = object.getJSONObject("data").getJSONObject("info")
                    .getJSONObject("weeklist").getString("items");
            Gson gson = new Gson();
            List<WeekListBean> beans = gson.fromJson(weekList,
                    new TypeToken<List<WeekListBean>>() {
                    }.getType());
            if (weekListBeans.size() > 0) {
                weekListBeans.clear();
            }
            if (beans.size() > 0) {
                weekListBeans.addAll(beans);
            } else {
                tv_weeklist.setVisibility(View.GONE);
            }
            weekListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Exception", e.toString());
        }

        try {
            JSONObject object = new JSONObject(responseString);
            String recommendList = object.getJSONObject("data")
                    .getJSONObject("info").getJSONObject("recommendsonglist")
                    .getString("items");
            Gson gson = new Gson();
            List<RecommendSongBean> beans = gson.fromJson(recommendList,
                    new TypeToken<List<RecommendSongBean>>() {
                    }.getType());
            if (recommendSongBeans.size() > 0) {
                recommendSongBeans.clear();
            }
            if (beans.size() > 0) {
                recommendSongBeans.addAll(beans);
            } else {
                tv_songlist.setVisibility(View.GONE);
            }
            recommendSongAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Exception", e.toString());
        }

        try {
            JSONObject object = new JSONObject(responseString);
            String yueshuo = object.getJSONObject("data").getJSONObject("info")
                    .getJSONObject("yueshuo").getString("items");
            Gson gson = new Gson();
            List<YueShuoBean> yueshuoBean = gson.fromJson(yueshuo,
                    new TypeToken<List<YueShuoBean>>() {
                    }.getType());
            if (yueShuoBeans.size() > 0) {
                yueShuoBeans.clear();
            }
            if (yueshuoBean.size() > 0) {
                yueShuoBeans.addAll(yueshuoBean);
            } else {
                tv_yueshuo.setVisibility(View.GONE);
            }
            yueShuoAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Exception", e.toString());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Syncs select with the shown page, so after a manual swipe the next tick moves on from
        // the new page instead of jumping back.
        select = viewPager.getCurrentItem();
        // Maps the virtual page to a banner index for the dots; with 5 banners, page 503 lights
        // dot 3.
        setImageBackground(position % bannerListBeans.size());

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 设置选中的tip的背景
     *
     * @param selectItems
     */
    private void setImageBackground(int selectItems) {
        // The catch covers tips still being null when a page is selected before any banner data
        // has arrived.
        try {
            for (int i = 0; i < tips.length; i++) {
                if (i == selectItems) {
                    tips[i].setBackgroundResource(R.drawable.pages_focused);
                } else {
                    tips[i].setBackgroundResource(R.drawable.pages_unfocused);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isStart;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isStart is only true from onStart to onStop, so visibility changes that arrive while the
        // fragment is not started neither start nor stop the timer.
        if (isStart) {
            if (isVisibleToUser) {// fragment显示设置
                // Clearing scroller makes setScrollerTime install a new FixedSpeedScroller into
                // the ViewPager before the timer restarts.
                scroller = null;
                startBannerAnimal();
            } else {// fragment隐藏设置
                if (sechExecutorService != null) {
                    // shutdown prevents any further ticks, and clearing the field lets a later
                    // startBannerAnimal create a new timer.
                    sechExecutorService.shutdown();
                    sechExecutorService = null;
                }
            }
        }
    }

    /**
     * 自定义任务
     */
    private class ScrollTask implements Runnable {

        @Override
        public void run() {
            // Runs on the executor thread, so the page change is sent as a message and
            // setCurrentItem happens on the thread that created handler. The value is incremented
            // first and then sent, so each tick moves exactly one page on from the page that
            // onPageSelected last copied into select.
            synchronized (viewPager) {
                select++;
                Message ms = handler.obtainMessage();
                ms.arg1 = select;
                handler.sendMessage(ms);
            }

        }
    }

    /**
     * 延时启动banner自动轮播
     */
    private void startBannerAnimal() {
        // Waits 200 ms before installing the scroller and the timer. The null check means repeated
        // calls from onStart, visibility changes and data refreshes never stack a second timer,
        // and isStart means none starts while the fragment is stopped (onStart starts it again).
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                setScrollerTime(900);
                if (sechExecutorService == null && isStart) {
                    sechExecutorService = Executors
                            .newSingleThreadScheduledExecutor();
                    // The first tick comes after 1 second and then one tick every 3 seconds, each
                    // moving one page.
                    sechExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 3, TimeUnit.SECONDS);
                }
            }
        }, 200);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Forces a fresh scroller to be installed when the fragment starts again.
        scroller = null;
        startBannerAnimal();
        // isStart is set after startBannerAnimal is called, which still works because its check
        // runs in the delayed runnable 200 ms later.
        isStart = true;

    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing isStart first stops a delayed startBannerAnimal runnable that is still pending
        // from creating a timer after the fragment has stopped.
        isStart = false;
        if (sechExecutorService != null) {
            sechExecutorService.shutdown();
            sechExecutorService = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
