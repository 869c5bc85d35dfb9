/*
 * Shows a paged list of the user's collected items, fetched by POST with the user id and a page
 * number, and opens the player for a tapped row. initView builds the footer, initEvent wires
 * scrolling, taps, pull-to-refresh and the two reload views, and initData attaches the adapter to
 * collectionBeans before the first loadData. The fields page, isRefrsh and hasNextPage are shared
 * by the listeners and the request callbacks. Every loadData pre-increments page, a refresh first
 * resets it to 0, and each response's item count decides whether the footer and another page
 * remain.
 */
package com.jaldavan.wybz.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.adapter.CollectionAdapter;
import com.jaldavan.wybz.bean.CollectionBean;
import com.jaldavan.wybz.common.Event;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.http.MyRequest;
import com.jaldavan.wybz.http.RequestInterface;
import com.jaldavan.wybz.ui.BaseListActivity;
import com.jaldavan.wybz.ui.MyApplication;
import com.jaldavan.wybz.ui.play.PlayAudioActivity;
import com.jaldavan.wybz.annotation.ContentView;
import com.jaldavan.wybz.annotation.ViewInject;
import com.jaldavan.wybz.utils.NetWorkUtil;
import com.jaldavan.wybz.utils.ParseUtils;
import com.jaldavan.wybz.utils.PreferencesUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_listview_default)
public class CollectionActivity extends BaseListActivity {
    String title = "收藏";
    String nodata = "暂无收藏";
    int nodatares = R.drawable.ic_nofav;
    /**
     * Passed in the HideMsgEvent that loadDataSuccess posts after a load that returns items.
     */
    int msgEvent = 3;
    @ViewInject(R.id.listview)
    protected
    ListView mListView;
    List<CollectionBean> collectionBeans;
    CollectionAdapter fovAdapter;
    protected long time;
    protected boolean isRefrsh;
    protected View footerView;//底部布局
    protected LinearLayout ll_loadmore;//底部图层
    protected LinearLayout ll_loadagain;//底部重新加载布局
    /**
     * Number of the last page requested; it is 0 before any load, so the first loadData asks for
     * page 1.
     */
    protected int page;
    /**
     * Set only after a full page of 20 items; the scroll listener clears it before loading, so a
     * page is not requested twice.
     */
    protected boolean hasNextPage;
    /**
     * Set in onMySuccess and cleared once HideMsgEvent is posted, so the event goes out on each
     * success that returns items.
     */
    protected boolean isFirstLoadSuccess;

    @ViewInject(R.id.swipeLayout)
    protected SwipeRefreshLayout swipeLayout;
    @ViewInject(R.id.iv_nodata)
    protected ImageView iv_nodata;
    @ViewInject(R.id.tv_nodata)
    protected TextView tv_nodata;
    @ViewInject(R.id.ll_nodata)
    protected LinearLayout ll_nodata;
    @ViewInject(R.id.ll_loading)
    protected LinearLayout ll_loading;
    @ViewInject(R.id.ll_nonet)
    protected LinearLayout ll_nonet;
    @ViewInject(R.id.iv_nonet)
    protected ImageView iv_nonet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        swipeLayout.setColorSchemeColors(this.getResources().getColor(R.color.main_theme_color));
        tv_center.setText(title);
        tv_nodata.setText(nodata);
        iv_nodata.setImageResource(nodatares);
        // Inflated once and reused: loadDataSuccess adds it to or removes it from the list as
        // pages fill, and its two inner layouts switch between loading and reload.
        footerView = LayoutInflater.from(context).inflate(R.layout.ll_footer_view, null);
        ll_loadmore = (LinearLayout) footerView.findViewById(R.id.ll_loadmore);
        ll_loadagain = (LinearLayout) footerView.findViewById(R.id.ll_loadagain);
        mListView.setSelector(R.drawable.transparent);
    }

    @Override
    public void initEvent() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes an added footer, so this holds when the footer, or the last
                // row if there is none, is on screen at a scroll-state change. With 20 rows plus
                // the footer, count is 21, so position 20 must be visible.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (hasNextPage) {
                        // Cleared before the request so that further scroll events during it start
                        // no second load; loadDataSuccess sets it again after a full page.
                        hasNextPage = false;
                        loadData();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The player gets a one-item id list holding only this row's item, which is why
                // position 0 is passed.
                MyApplication.ids.clear();
                MyApplication.ids.add(collectionBeans.get(position).getMusicId());
                Intent intent = new Intent(CollectionActivity.this, PlayAudioActivity.class);
                intent.putExtra("from", "collection");
                intent.putExtra("id", collectionBeans.get(position).getMusicId());
                intent.putExtra("position", 0);
                startActivity(intent);
                CollectionActivity.this.overridePendingTransition(R.anim.activity_open, 0);
            }
        });
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reset so that loadData's pre-increment asks for page 1; isRefrsh makes the
                // success path replace the rows instead of appending.
                page = 0;
                isRefrsh = true;
                loadData();
            }
        });
        ll_loadagain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a failed later page, onMyError has already stepped page back, so this asks
                // for that page again.
                loadData();
            }
        });
        iv_nonet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The no-net view appears only after a failed first page, which resets page to 0,
                // so this asks for page 1.
                loadData();
            }
        });
    }

    @Override
    public void initData() {
        collectionBeans = new ArrayList<>();
        fovAdapter = new CollectionAdapter(context, collectionBeans);
        mListView.setAdapter(fovAdapter);
        loadData();
    }

    @Override
    public void loadDataSuccess(String responseString) {
        ll_nonet.setVisibility(View.GONE);
        boolean checkCode = ParseUtils.checkCode(responseString);
        try {
            if (checkCode) {
                JSONObject jsonObject = new JSONObject(responseString).getJSONObject("data");
                String resultlist = jsonObject.getJSONObject("info").getJSONObject("fovlist")
                        .getString("items");
                List<CollectionBean> mList = new Gson().fromJson(resultlist,
                        new TypeToken<List<CollectionBean>>() {
                        }.getType());
                // For example, a first page of 20 items sets hasNextPage and adds the footer; the
                // next scroll to the end loads page 2, and if that returns 7 items the footer is
                // removed and paging stops.
                if (mList.size() < 20) {
                    hasNextPage = false;
                    mListView.removeFooterView(footerView);

                } else {
                    hasNextPage = true;
                    // The guard keeps repeated full pages from stacking footers; false as the
                    // third argument makes the footer unselectable.
                    if (mListView.getFooterViewsCount() == 0)
                        mListView.addFooterView(footerView, null, false);
                }
                // A refresh replaces the rows, so one that returns no items empties the list.
                if (mList.size() > 0) {
                    ll_nodata.setVisibility(View.GONE);
                    if (isFirstLoadSuccess) {
                        EventBus.getDefault().post(new Event.HideMsgEvent(msgEvent));
                        isFirstLoadSuccess = false;
                    }
                    if (isRefrsh)
                        collectionBeans.clear();
                    collectionBeans.addAll(mList);
                    fovAdapter.notifyDataSetChanged();
                } else if (isRefrsh || collectionBeans.size() == 0) {
                    collectionBeans.clear();
                    fovAdapter.notifyDataSetChanged();
                    ll_nodata.setVisibility(View.VISIBLE);
                }
                // Only a response that passes checkCode clears the flag here; onMyError clears it
                // on failure.
                isRefrsh = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed body shows the empty view but leaves the rows already in the list.
            ll_nodata.setVisibility(View.VISIBLE);
            Log.e("JSONException", e.toString());
        }
    }

    public void loadData() {
        Map<String, String> params = new HashMap<>();
        params.put("userid", PreferencesUtils.getUserId(context));
        // page is updated before the request, so the callbacks read the page this request asked
        // for.
        params.put("page", "" + (++page));
        String url = MyHttpClient.getFovList();
        MyRequest.RequestPost(context, url, params, new RequestInterface() {
            @Override
            public void onLoadingStart() {
                // During a pull-to-refresh the swipe spinner already shows progress, so the
                // full-screen loading view is skipped.
                if (!isRefrsh)
                    showLoading(ll_loading);
                // Page 1 has no footer in the list yet; later pages show their progress in it.
                if (page > 1)
                    startFooterLoading(footerView);
            }

            @Override
            public void onMySuccess(String responseString) {
                // Set on every success so that loadDataSuccess can post HideMsgEvent when items
                // arrive.
                isFirstLoadSuccess = true;
                if (!isRefrsh)
                    disMissLoading();
                if (isRefrsh && swipeLayout.isRefreshing())
                    swipeLayout.setRefreshing(false);
                if (page > 1)
                    stopFooterLoading();
                loadDataSuccess(responseString);
            }

            @Override
            public void onMyError(String msg) {
                if (!isRefrsh)
                    disMissLoading();
                if (isRefrsh && swipeLayout.isRefreshing())
                    swipeLayout.setRefreshing(false);
                isRefrsh = false;
                if (page > 1)
                    stopFooterLoading();
                // For example, page 1 failing while offline shows the no-net view and resets page
                // to 0, while page 1 failing with a network present only shows the server message.
                if (page > 1 || !NetWorkUtil.isNetworkAvailable(context)) {
                    if (page == 1) {
                        ll_nonet.setVisibility(View.VISIBLE);
                        page = 0;
                    } else {
                        // For later pages, whatever the failure, the footer switches to its reload
                        // view and the rows already loaded stay; back one page so the reload
                        // requests the failed page again.
                        page--;
                        ll_loadmore.setVisibility(View.GONE);
                        ll_loadagain.setVisibility(View.VISIBLE);
                    }
                } else
                    showNoServerMsg();
            }

            @Override
            public void onLoadingFinish() {

            }
        });
    }
}
