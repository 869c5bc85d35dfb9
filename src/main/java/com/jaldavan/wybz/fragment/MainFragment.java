/*
 * Home screen built on a grid whose header rows hold an auto-advancing banner pager, a hot-music
 * grid with a change button and a title row, followed by a pageable grid of newest music. Network
 * callbacks only post messages to mHandler, which does all parsing and view updates. Positive
 * codes carry a response body, and negative codes mark failures. The home response fills currHb,
 * whose newest start value drives infinite scroll, with isLoadMore and preIndex stopping duplicate
 * page requests. isRefresh guards pull-to-refresh the same way, and a Timer posts message 4 every
 * five seconds to advance the banner.
 */
package com.jaldavan.wybz.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.adapter.AdAdapter;
import com.jaldavan.wybz.adapter.MusicAdapter;
import com.jaldavan.wybz.bean.HomeBean;
import com.jaldavan.wybz.common.MyCommon;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.utils.ParseUtils;
import com.jaldavan.wybz.view.MyGridView;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class MainFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private SwipeRefreshLayout mSwipeLayout;
    private GridViewWithHeaderAndFooter gridView;
    private HomeBean currHb;
    private boolean isLoadMore, isRefresh;
    private MusicAdapter newAdapter, hotAdapter;
    private AdAdapter adAdapter;
    private ViewPager contentVp;
    private String preIndex = "";

    /**
     * The handler is bound to the looper of the thread that constructs the fragment. The Timer
     * thread and the HTTP callbacks reach the views only through messages to it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 1 is a full home load. It ends the spinner, replaces currHb, resets all
                // three adapters and restarts the banner timer.
                case 1:
                    mSwipeLayout.setRefreshing(false);
                    isRefresh = false;
                    if (msg.obj != null) {
                        currHb = ParseUtils.parseHomeBean(msg.obj.toString());
                        // All three adapters are created while initView builds the headers. This
                        // check skips the adapter updates if a response arrives before then, but
                        // currHb is still stored.
                        if (adAdapter != null) {
                            adAdapter.setData(getActivity(), currHb.getBannerMusicList());
                            hotAdapter.setData(currHb.getHotMusicList());
                            newAdapter.setData(currHb.getNewestMusicList());
                        }
                        startAdTimer();
                    }
                    break;
                // Code 2 appends a page of newest items and moves currHb's start value forward,
                // which the scroll listener uses for the next request.
                case 2:
                    isLoadMore = false;
                    if (msg.obj != null) {
                        HomeBean hb = ParseUtils.parseNewestBean(msg.obj.toString());
                        if (hb != null) {
                            currHb.setNeweststart(hb.getNeweststart());
                            newAdapter.addData(hb.getNewestMusicList());
                        }
                    }
                    break;
                case 3:
                    if (msg.obj != null) {
                        hotAdapter.setData(ParseUtils.parseHotlistBean(msg.obj.toString()));
                    }
                    break;
                case 4:
                    // Code 4 steps the banner forward and wraps around. With 3 pages, item 2 goes
                    // back to 0, while item 1 goes to 2. An empty banner leaves the pager alone.
                    if (adAdapter.getCount() != 0) {
                        if (contentVp.getCurrentItem() == adAdapter.getCount() - 1) {
                            contentVp.setCurrentItem(0);
                        } else {
                            contentVp.setCurrentItem(contentVp.getCurrentItem() + 1);
                        }
                    }
                    break;
                // Failure codes only clear the flag of their own request so a later refresh or
                // page load may start. No error is shown.
                case -1:
                    mSwipeLayout.setRefreshing(false);
                    isRefresh = false;
                    break;
                case -2:
                    isLoadMore = false;
                    break;
                case -3:
                    isLoadMore = false;
                    break;
            }
        }

    };


    private Timer timer;

    // Each call cancels the previous timer, and onDestroy cancels the last one.
    private void startAdTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A TimerTask runs on the Timer's own thread, so it posts message 4 instead of
                // touching the pager directly.
                mHandler.sendEmptyMessage(4);
            }
        }, 5000, 5000);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentView(R.layout.fragment_main);
        return rootView;
    }

    @Override
    public void initView() {
        mSwipeLayout = (SwipeRefreshLayout) rootView.findViewById(
                R.id.main_layout_refresh);
        gridView = (GridViewWithHeaderAndFooter) rootView.findViewById(
                R.id.main_gv_content);
        mSwipeLayout.setOnRefreshListener(this);
        initHeadGridView(gridView);
        mSwipeLayout.startLayoutAnimation();
    }

    @Override
    public void initEvent() {

    }

    @Override
    public void initData() {
        // isRefresh is set before the request and cleared only by message 1 or -1, so pulls or
        // updateData calls during a load send no second request.
        if (!isRefresh) {
            isRefresh = true;
            MyHttpClient.get(MyHttpClient.getHomeUrl(), null, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    mHandler.sendEmptyMessage(-1);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    mHandler.sendMessage(mHandler.obtainMessage(1, responseString));
                }
            });
        }
    }

    private void initHeadGridView(GridViewWithHeaderAndFooter gridView) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The headers appear on screen in the order added, above the newest cells: banner, hot
        // title with its change button, hot grid, then the newest title.
        gridView.addHeaderView(getAdView(inflater));
        gridView.addHeaderView(getHotHeadView(inflater));
        gridView.addHeaderView(getHotView(inflater));
        gridView.addHeaderView(inflater.inflate(
                R.layout.item_new, null));
        gridView.addFooterView(inflater.inflate(
                R.layout.item_foot, null));

        // newAdapter is the grid's own adapter, so its items are the pageable cells. The hot items
        // live in a nested grid inside a header.
        newAdapter = new MusicAdapter(getActivity(), R.layout.item_music_grid, "piazza");
        gridView.setAdapter(newAdapter);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The next page loads when the last visible cell is within two of the end. With
                // first 10, 5 visible and 16 total, 15 > 14 fires. isLoadMore blocks overlapping
                // loads, and preIndex blocks a second request for a start value already asked for.
                if (firstVisibleItem + visibleItemCount > totalItemCount - 2 && !isLoadMore && currHb != null &&
                        (!preIndex.equals(currHb.getNeweststart()))) {
                    // preIndex is updated before the request, so a failed page is not retried
                    // automatically for the same start value.
                    preIndex = currHb.getNeweststart() + "";
                    loadMoreData();
                }
            }
        });

    }


    private void loadChangeHotData() {
        MyHttpClient.get(MyHttpClient.getHomeHotUrl(), null, new TextHttpResponseHandler() {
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

    private void loadMoreData() {
        if (currHb != null) {
            // A start value of "-1" ends paging. Nothing is requested and isLoadMore stays false.
            if (currHb.getNeweststart().equals("-1")) {
                return;
            }
            isLoadMore = true;
            MyHttpClient.get(MyHttpClient.getHomeMoreUrl(currHb.getNeweststart()), null, new TextHttpResponseHandler() {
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


    private View getAdView(LayoutInflater inflater) {
        View adView = inflater.inflate(R.layout.view_ad, null);
        contentVp = (ViewPager) adView.findViewById(
                R.id.ad_vp_content);
        // The banner height is half the screen width, a 2:1 shape. A screen 1080 pixels wide gives
        // a banner 540 pixels tall.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                MyCommon.getScreenWidth(getActivity()) / 2);
        contentVp.setLayoutParams(params);
        adAdapter = new AdAdapter();
        contentVp.setAdapter(adAdapter);
        CirclePageIndicator indicator = (CirclePageIndicator) adView.findViewById(
                R.id.ad_pi_indicator);
        indicator.setViewPager(contentVp);
        return adView;
    }

    private View getHotHeadView(LayoutInflater inflater) {
        View hotHeadView = inflater.inflate(R.layout.item_hot, null);
        // The change button reloads only the hot list through message 3 and leaves the banner and
        // newest grid as they are.
        hotHeadView.findViewById(R.id.hot_tv_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadChangeHotData();
            }
        });
        return hotHeadView;
    }

    private View getHotView(LayoutInflater inflater) {
        MyGridView hotView = (MyGridView) inflater.inflate(R.layout.view_mygrid, null);
        hotAdapter = new MusicAdapter(getActivity(), R.layout.item_music_grid, "piazza");
        hotView.setAdapter(hotAdapter);
        return hotView;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh goes through initData, so it shares the isRefresh guard.
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    public void updateData() {
        // Lets outside callers trigger the same guarded refresh path as a pull.
        onRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops it from posting banner ticks to the handler after the
        // fragment is gone.
        if (timer != null) {
            timer.cancel();
        }
    }
}
