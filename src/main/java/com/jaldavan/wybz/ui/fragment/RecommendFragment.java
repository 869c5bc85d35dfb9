/*
 * Builds a home screen from one JSON response: an auto-scrolling banner pager with indicator dots,
 * a recommend grid, a two-column song grid and two lists. initData wires empty lists into their
 * adapters, shows any cached response at once, then calls loadData. loadData fetches a fresh
 * response, caches it and re-renders through adapterData, which only replaces list contents and
 * notifies the adapters. The banner timer is a single-thread scheduled executor whose ScrollTask
 * bumps the shared select index and posts it to the handler, which moves the pager on the
 * handler's thread. onStart, onStop and setUserVisibleHint start and stop that executor, and
 * isStart gates every start.
 */
package com.jaldavan.wybz.ui.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.adapter.BannerListAdapter;
import com.jaldavan.wybz.adapter.RecommendAdapter;
import com.jaldavan.wybz.adapter.RecommendSongAdapter;
import com.jaldavan.wybz.adapter.WeekListAdapter;
import com.jaldavan.wybz.adapter.YueShuoAdapter;
import com.jaldavan.wybz.bean.BannerListBean;
import com.jaldavan.wybz.bean.MusicBean;
import com.jaldavan.wybz.bean.RecommendSong;
import com.jaldavan.wybz.bean.WeekListBean;
import com.jaldavan.wybz.bean.YueShuoBean;
import com.jaldavan.wybz.common.MyCommon;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.http.MyRequest;
import com.jaldavan.wybz.http.RequestInterface;
import com.jaldavan.wybz.ui.MyApplication;
import com.jaldavan.wybz.ui.main.LyricsdisplayActivity;
import com.jaldavan.wybz.ui.play.PlayAudioActivity;
import com.jaldavan.wybz.ui.widget.GridSpacingItemDecoration;
import com.jaldavan.wybz.view.NoScrollGridView;
import com.jaldavan.wybz.view.NoScrollListView;
import com.jaldavan.wybz.helper.FixedSpeedScroller;
import com.jaldavan.wybz.helper.StackTransformer;
import com.jaldavan.wybz.utils.DensityUtil;
import com.jaldavan.wybz.utils.ParseUtils;
import com.jaldavan.wybz.utils.PreferencesUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 首页
 */

public class RecommendFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    @Bind(R.id.viewPager)
    ViewPager viewPager;
    @Bind(R.id.viewGroup)
    ViewGroup group;
    @Bind(R.id.gridview)
    NoScrollGridView gridView;
    @Bind(R.id.listview)
    NoScrollListView listView;
    @Bind(R.id.listview2)
    NoScrollListView listView2;
    @Bind(R.id.ll_loading)
    LinearLayout ll_loading;
    @Bind(R.id.tv_yueshuo)
    TextView tv_yueshuo;
    @Bind(R.id.tv_recommend)
    TextView tv_recommend;
    @Bind(R.id.tv_weeklist)
    TextView tv_weeklist;
    @Bind(R.id.recycler_view_recommendsong)
    RecyclerView recommendsongGv;

    RecommendAdapter recommendAdapter;
    RecommendSongAdapter recommendSongAdapter;
    WeekListAdapter weekListAdapter;
    BannerListAdapter bannerListAdapter;
    YueShuoAdapter yueShuoAdapter;

    /**
     * Each list here is the same object its adapter was built on in initData. adapterData mutates
     * them in place, so notifyDataSetChanged is enough to refresh the views.
     */
    List<RecommendSong> recommendSongBeans;
    List<MusicBean> recommendBeans;
    List<WeekListBean> weekListBeans;
    List<BannerListBean> bannerListBeans;
    List<YueShuoBean> yueShuoBeans;

    /**
     * Pager index that ScrollTask posts last; each tick posts the one after it. It starts high so
     * the pager can move left as well as right. onPageSelected overwrites it with the page
     * actually shown.
     */
    int select = 800;

    /**
     * One dot per banner, rebuilt by initViewPagerData. setImageBackground highlights the dot
     * whose index equals the page modulo the banner count.
     */
    ImageView[] tips;
    Handler handler;

    /**
     * True once a cached or fetched response has been shown. loadData uses it to skip the loading
     * view, and to dismiss it only on the first success.
     */
    boolean hasLocalData;
    /**
     * Set in onStart and cleared in onStop. While it is false, setUserVisibleHint neither starts nor
     * stops the banner timer, and startBannerAnimal starts none.
     */
    boolean isStart;
    /**
     * Sent as the "from" extra on grid clicks; the two lists send their own fixed values instead.
     */
    String from = "tuijian";

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_home_1;
    }

    @Override
    public void initView() {
        // Height is width * 28 / 75 in integer division: a 1080 px wide screen gives 30240 / 75 =
        // 403 px.
        viewPager.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.getScreenW(mContext),
                DensityUtil.getScreenW(mContext) * 28 / 75));
        // The true argument asks the pager to draw its child pages in reverse order.
        viewPager.setPageTransformer(true, new StackTransformer());
        // This fragment receives page changes, so onPageSelected keeps select and the dots in step
        // with the shown page.
        viewPager.setOnPageChangeListener(this);
    }

    /**
     * Cached replacement scroller. Setting it to null, as onStart and setUserVisibleHint do, makes
     * the next setScrollerTime build and install a fresh one.
     */
    FixedSpeedScroller scroller;


    /**
     * Sets how long one page change animates. The first call reads ViewPager's private mScroller
     * field by reflection and swaps in a FixedSpeedScroller with a decelerating curve; later calls
     * only update its time. Any exception is swallowed, which leaves the pager's own scroller in
     * place.
     */
    public void setScrollerTime(int Time) {
        try {
            if (scroller != null) {
                scroller.setTime(Time);
            } else {
                Field mScrollerField = ViewPager.class.getDeclaredField("mScroller");
                mScrollerField.setAccessible(true);
                scroller = new FixedSpeedScroller(mContext,
                        new DecelerateInterpolator());
                scroller.setTime(Time);
                mScrollerField.set(viewPager, scroller);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void initEvent() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click before any data has arrived does nothing.
                if (recommendBeans.size() > 0) {
                    // ids is rebuilt from the status 1 items only, in list order. "pos" below is
                    // the clicked index in the whole list, which counts items of every status.
                    MyApplication.ids.clear();
                    for (MusicBean album : recommendBeans) {
                        if (album.getStatus() == 1) {
                            MyApplication.ids.add(album.getItemid());
                        }
                    }
                    Intent intent = null;
                    // Status 2 opens the lyrics screen; every other status opens the player.
                    if (recommendBeans.get(position).getStatus() == 2) {
                        intent = new Intent(mContext, LyricsdisplayActivity.class);
                    } else {
                        intent = new Intent(mContext, PlayAudioActivity.class);
                    }
                    intent.putExtra("id", recommendBeans.get(position).getItemid());
                    intent.putExtra("pos", position);
                    intent.putExtra("title", recommendBeans.get(position).getName());
                    intent.putExtra("from", from);
                    startActivity(intent);
                    // Only status 1 items use the open animation; all others slide in from the
                    // right.
                    if (recommendBeans.get(position).getStatus() == 1) {
                        getActivity().overridePendingTransition(R.anim.activity_open, 0);
                    } else {
                        getActivity().overridePendingTransition(R.anim.right_in_anim, R.anim.left_out_anim);
                    }
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (weekListBeans.size() != 0) {
                    // Every week list item goes into ids, so "position" is also the clicked item's
                    // index in ids.
                    MyApplication.ids.clear();
                    for (WeekListBean weekBean : weekListBeans) {
                        MyApplication.ids.add(weekBean.getItemid());
                    }
                    Intent intent = new Intent(mContext, PlayAudioActivity.class);
                    intent.putExtra("id", weekListBeans.get(position).getItemid());
                    intent.putExtra("position", position);
                    intent.putExtra("from", "weeklist");
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.activity_open, 0);
                }
            }
        });

        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (yueShuoBeans.size() != 0) {
                    // As with the week list, all items go into ids, and the "from" value tells the
                    // player which list they came from.
                    MyApplication.ids.clear();
                    for (YueShuoBean yueShuoBean : yueShuoBeans) {
                        MyApplication.ids.add(yueShuoBean.getItemid());
                    }
                    Intent intent = new Intent(mContext, PlayAudioActivity.class);
                    intent.putExtra("id", yueShuoBeans.get(position).getItemid());
                    intent.putExtra("position", position);
                    intent.putExtra("from", "yueshuolist");
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.activity_open, 0);
                }
            }
        });
    }

    /**
     * Rebuilds the dots and the banner adapter from bannerListBeans, jumps to size * 100, then
     * asks for the timer to start. With 5 banners the pager opens at 500, and 500 % 5 = 0 matches
     * the dot focused below. Call it only after bannerListBeans is filled; an empty list leaves no
     * dots.
     */
    public void initViewPagerData() {
        group.removeAllViews();
        tips = new ImageView[bannerListBeans.size()];
        for (int i = 0; i < bannerListBeans.size(); i++) {
            // 小圆点图片
            ImageView imageView = new ImageView(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // These margins are raw pixels, not dp.
            lp.setMargins(8, 8, 8, 8);
            lp.gravity = Gravity.CENTER_VERTICAL;
            imageView.setLayoutParams(lp);
            tips[i] = imageView;
            if (i == 0) {
                // 默认选中第一张图片
                tips[i].setBackgroundResource(R.drawable.pages_focused);
            } else {
                tips[i].setBackgroundResource(R.drawable.pages_unfocused);
            }
            group.addView(imageView);
        }
        bannerListAdapter = new BannerListAdapter(getActivity(), bannerListBeans);
        viewPager.setAdapter(bannerListAdapter);
        // When the item changes, the pager calls onPageSelected, which copies the new item into
        // select, so the timer continues from here.
        viewPager.setCurrentItem(bannerListBeans.size() * 100);
        // startBannerAnimal creates an executor only when none is running, so repeated parses do
        // not stack timers.
        startBannerAnimal();
    }

    @Override
    public void initData() {
        bannerListBeans = new ArrayList<BannerListBean>();
        recommendBeans = new ArrayList<MusicBean>();
        weekListBeans = new ArrayList<WeekListBean>();
        recommendSongBeans = new ArrayList<RecommendSong>();
        yueShuoBeans = new ArrayList<YueShuoBean>();
        recommendAdapter = new RecommendAdapter(mContext, recommendBeans);
        weekListAdapter = new WeekListAdapter(mContext, weekListBeans);
        recommendSongAdapter = new RecommendSongAdapter(mContext, recommendSongBeans);
        yueShuoAdapter = new YueShuoAdapter(mContext, yueShuoBeans);
        gridView.setAdapter(recommendAdapter);
        listView.setAdapter(weekListAdapter);
        listView2.setAdapter(yueShuoAdapter);
        recommendsongGv.setAdapter(recommendSongAdapter);
        recommendsongGv.setNestedScrollingEnabled(false);
        recommendsongGv.setLayoutManager(new GridLayoutManager(mContext, 2));
        recommendsongGv.addItemDecoration(new GridSpacingItemDecoration(2, DensityUtil.dip2px(mContext, 10), false));
        recommendsongGv.setItemAnimator(new DefaultItemAnimator());
        // A Handler made with no looper argument binds to the calling thread's looper.
        // setCurrentItem therefore runs there, not on the executor thread that sends ScrollTask
        // messages.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                Log.e("msg.arg1____", msg.arg1 + "");
                viewPager.setCurrentItem(msg.arg1);
            }
        };
        // Response of the last successful load, stored under this same key by loadData. An empty
        // or missing value means nothing can be shown yet.
        String jsonData = PreferencesUtils.getString("getHomeUrl", mContext);
        hasLocalData = !TextUtils.isEmpty(jsonData);
        if (hasLocalData) {
            adapterData(jsonData);
        }
        // The network load always follows, even when cached data was just shown, so the screen
        // refreshes itself.
        loadData();
    }

    public void loadData() {
        MyRequest.RequestGet(mContext, MyHttpClient.getHomeUrl(), new RequestInterface() {
            @Override
            public void onLoadingStart() {
                // While cached data is on screen, the loading view stays hidden.
                if (!hasLocalData) {
                    showLoading(ll_loading);
                }
            }

            @Override
            public void onMySuccess(String response) {
                // Only responses that pass checkCode are cached and shown; others are dropped
                // without an error view.
                if (ParseUtils.checkCode(response)) {
                    //存储本地数据
                    PreferencesUtils.putString("getHomeUrl", response, mContext);
                    if (!hasLocalData) {
                        hasLocalData = true;
                        disMissLoading(ll_loading);
                    }
                    adapterData(response);

                }
            }

            @Override
            public void onMyError(String error) {
                showNetError();
            }

            @Override
            public void onLoadingFinish() {
                disMissLoading(ll_loading);
            }
        });
    }

    //加载数据
    public void adapterData(String response) {
        // Each of the five sections below parses data.info.<key>.items inside its own try. A
        // missing key or bad JSON in one section is logged and skipped, while the other sections
        // still update.
        try {
            String json = new JSONObject(response).getJSONObject("data")
                    .getJSONObject("info").getJSONObject("bannerlist").getString("items");
            List<BannerListBean> listBeans = new Gson().fromJson(json, new TypeToken<List<BannerListBean>>() {
            }.getType());
            // The list is cleared and refilled in place because the banner adapter is rebuilt from
            // this same object.
            bannerListBeans.clear();
            bannerListBeans.addAll(listBeans);
            initViewPagerData();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Exception", e.toString());
        }
        try {
            String json = new JSONObject(response).getJSONObject("data")
                    .getJSONObject("info").getJSONObject("recommendlist").getString("items");
            List<MusicBean> listBeans = new Gson().fromJson(json, new TypeToken<List<MusicBean>>() {
            }.getType());
            if (recommendBeans.size() > 0) {
                recommendBeans.clear();
            }
            if (listBeans.size() > 0) {
                for (MusicBean musicBean : listBeans) {
                    // Computed per item but the same for all: three columns sharing 50 dp of gaps.
                    // On a 1080 px screen where 50 dp is 150 px, (1080 - 150) / 3 = 310, so each
                    // picture URL asks for 310 x 310.
                    int width = (DensityUtil.getScreenW(mContext) - DensityUtil.dip2px(mContext, 50)) / 3;
                    musicBean.setPic(MyCommon.getImageUrl(musicBean.getPic(), width, width));
                }
                recommendBeans.addAll(listBeans);
            } else {
                // Hides the header when the list is empty. Nothing in this class makes it visible
                // again afterwards.
                tv_recommend.setVisibility(View.GONE);
            }
            recommendAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Exception", e.toString());
        }
        try {
            String json = new JSONObject(response).getJSONObject("data")
                    .getJSONObject("info").getJSONObject("weeklist").getString("items");
            List<WeekListBean> listBeans = new Gson().fromJson(json, new TypeToken<List<WeekListBean>>() {
            }.getType());
            if (weekListBeans.size() > 0) {
                weekListBeans.clear();
            }
            if (listBeans.size() > 0) {
                weekListBeans.addAll(listBeans);
            } else {
                tv_weeklist.setVisibility(View.GONE);
            }
            weekListAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Exception", e.toString());
        }
        try {
            String json = new JSONObject(response).getJSONObject("data")
                    .getJSONObject("info").getJSONObject("recommendsonglist").getString("items");
            List<RecommendSong> listBeans = new Gson().fromJson(json, new TypeToken<List<RecommendSong>>() {
            }.getType());
            if (recommendSongBeans.size() > 0) {
                recommendSongBeans.clear();
            }
            if (listBeans.size() > 0) {
                recommendSongBeans.addAll(listBeans);
            } else {
                // tv_recommend is also the header the recommendlist section hides, so an empty
                // song list hides it as well.
                tv_recommend.setVisibility(View.GONE);
            }
            recommendSongAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Exception", e.toString());
        }
        try {
            String json = new JSONObject(response).getJSONObject("data")
                    .getJSONObject("info").getJSONObject("yueshuo").getString("items");
            List<YueShuoBean> listBeans = new Gson().fromJson(json, new TypeToken<List<YueShuoBean>>() {
            }.getType());
            if (yueShuoBeans.size() > 0) {
                yueShuoBeans.clear();
            }
            if (listBeans.size() > 0) {
                yueShuoBeans.addAll(listBeans);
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
        // Reads the new page from the pager. This value is what ScrollTask increments next.
        select = viewPager.getCurrentItem();
        int p = position;
        try {
            // Maps the page index onto a banner: page 803 with 5 banners gives dot 3. With no
            // banners the modulo throws ArithmeticException, and the catch leaves the dots
            // unchanged.
            p %= bannerListBeans.size();
            setImageBackground(p);
        } catch (Exception e) {
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }


    /**
     * Focuses the dot at selectItems and unfocuses the rest. An index out of range unfocuses all
     * of them, and a null tips array is caught and logged.
     */
    public void setImageBackground(int selectItems) {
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

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //相当于Fragment的onResume
        if (isStart) {
            if (isVisibleToUser) {
                // Becoming visible clears scroller, so setScrollerTime installs a new one, then
                // restarts the timer. Becoming hidden shuts the executor down and clears the
                // field, so a later start can create another.
                scroller = null;
                startBannerAnimal();
            } else {
                if (sechExecutorService != null) {
                    sechExecutorService.shutdown();
                    sechExecutorService = null;
                }
            }
        }
    }


    /**
     * Waits 200 ms on the calling thread's looper, then sets a 900 ms page animation. It starts
     * the timer only if none is running and the fragment is started. The first ScrollTask runs 1 s
     * after that, then every 3 s.
     */
    void startBannerAnimal() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setScrollerTime(900);
                // isStart is checked when the delay ends, not when the task is posted. onStart
                // calls startBannerAnimal before setting the flag, and the flag is true by the
                // time this check runs.
                if (sechExecutorService == null && isStart) {
                    sechExecutorService = Executors.newSingleThreadScheduledExecutor();
                    sechExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 3, TimeUnit.SECONDS);
                }
            }
        }, 200);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Forces a fresh scroller to be installed on each start.
        scroller = null;
        startBannerAnimal();
        isStart = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared first, so a startBannerAnimal still waiting out its delay finds it false and
        // starts nothing.
        isStart = false;
        if (sechExecutorService != null) {
            // A shut-down executor takes no new tasks, so the field is nulled and the next start
            // builds a new one.
            sechExecutorService.shutdown();
            sechExecutorService = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Non-null only while the banner timer is running.
     */
    ScheduledExecutorService sechExecutorService;

    /**
     * Runs on the executor thread. It only changes select and posts it, and leaves moving the
     * pager to the handler.
     */
    public class ScrollTask implements Runnable {
        public void run() {
            // Locks on viewPager so that incrementing select and then reading it happen together
            // on the executor side.
            synchronized (viewPager) {
                select++;
                Message ms = handler.obtainMessage();
                ms.arg1 = select;
                handler.sendMessage(ms);
            }
        }
    }
}
