/*
 * Shows the user's lyrics as a paged list and loads the next page when the list is scrolled to the
 * bottom; tapping a row opens that lyric's display screen. The page counter goes up before each
 * request and comes back down when a request fails. hasNextPage lets only one scroll-triggered
 * load run at a time. lyricBeans is shared with the adapter, so each page is appended to it and
 * the adapter is then notified. onCreate sets up the footer and listeners first, then creates the
 * list and adapter, and only then asks for the first page.
 */
package com.jaldavan.wybz.ui.makeword;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.adapter.ImportLyricAdapter;
import com.jaldavan.wybz.bean.LyricBean;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.http.MyRequest;
import com.jaldavan.wybz.http.RequestInterface;
import com.jaldavan.wybz.ui.BaseActivity;
import com.jaldavan.wybz.ui.MyApplication;
import com.jaldavan.wybz.ui.LyricsdisplayActivity;
import com.jaldavan.wybz.annotation.ContentView;
import com.jaldavan.wybz.annotation.ViewInject;
import com.jaldavan.wybz.utils.NetWorkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.activity_listview_default)
public class ImportWordActivity extends BaseActivity {

    @ViewInject(R.id.listview)
    ListView mListView;

    int page;
    boolean hasNextPage;
    ImportLyricAdapter adapter;
    List<LyricBean> lyricBeans;
    View footerView;

    @ViewInject(R.id.ll_nonet)
    LinearLayout ll_nonet;//断网提示图
    @ViewInject(R.id.iv_nonet)
    ImageView iv_nonet;//重试
    @ViewInject(R.id.ll_nodata)
    LinearLayout ll_nodata;
    @ViewInject(R.id.ll_loading)
    LinearLayout ll_loading;//首页加载提示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        initEvent();
        initData();
    }

    void initView() {
        setActivityTitle("我的歌词");
        // Inflated with no parent because the ListView takes it over as a footer.
        footerView = LayoutInflater.from(context).inflate(R.layout.ll_footer_view, null);
        // Added as not selectable and before initData calls setAdapter, which older Android
        // versions require for footers.
        mListView.addFooterView(footerView, null, false);
    }

    void initEvent() {
        iv_nonet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, LyricsdisplayActivity.class);
                // The position indexes lyricBeans directly because the only extra row is the
                // footer after every item, and it is not clickable.
                intent.putExtra("id", lyricBeans.get(position).getId());
                intent.putExtra("title", lyricBeans.get(position).getTitle());
                startActivity(intent);
                overridePendingTransition(R.anim.right_in_anim, R.anim.left_out_anim);
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The flag is cleared before the request so repeated scroll-state changes at the
                // bottom cannot start a second load; onMySuccess sets it again only after a full
                // page, onMyError after a failed later page so that page is asked for again.
                if (view.getLastVisiblePosition() == view.getCount() - 1 && hasNextPage) {
                    hasNextPage = false;
                    loadData();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
    }

    void initData() {
        lyricBeans = new ArrayList<>();
        adapter = new ImportLyricAdapter(context, lyricBeans);
        mListView.setAdapter(adapter);

        loadData();
    }

    void loadData() {
        // The pre-increment means the first call asks for page 1, and each later call asks for the
        // page after the last one requested.
        MyRequest.RequestGet(context, MyHttpClient.getmylyrics(userId, ++page), new RequestInterface() {
            @Override
            public void onLoadingStart() {
                // Only the first page shows the full-screen loading view; later pages rely on the
                // footer row.
                if (page == 1)
                    showLoading(ll_loading);
            }

            @Override
            public void onMySuccess(String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // The items sit under data.info.lyricslist; a missing key throws, and the
                    // catch ends the method with hasNextPage unchanged.
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONObject info = data.getJSONObject("info");
                    JSONObject lyricslist = info.getJSONObject("lyricslist");
                    String jsonData = lyricslist.getString("items");
                    List<LyricBean> mList = new Gson().fromJson(jsonData, new TypeToken<List<LyricBean>>() {
                    }.getType());
                    // An empty later page shows nothing new; the size check below then ends
                    // paging.
                    if (mList.size() == 0) {
                        if (page == 1) {
                            ll_nodata.setVisibility(View.VISIBLE);
                            ll_nonet.setVisibility(View.GONE);
                        }
                    } else {
                        if (page == 1) {
                            ll_nodata.setVisibility(View.GONE);
                            ll_nonet.setVisibility(View.GONE);
                        }
                        lyricBeans.addAll(mList);
                        adapter.notifyDataSetChanged();
                    }

                    // Twenty is taken as the full page size. With 45 lyrics, pages 1 and 2 return
                    // 20 each and page 3 returns 5, so paging stops and the footer goes. With
                    // exactly 40, page 3 comes back empty and ends it the same way.
                    if (mList.size() < 20) {
                        hasNextPage = false;
                        mListView.removeFooterView(footerView);
                    } else {
                        hasNextPage = true;
                    }

                } catch (Exception e) {
                }
            }

            @Override
            public void onMyError(String msg) {
                // With a connection present, the failure is reported as a server problem. Without
                // one, page 1 shows the retry view and later pages show a short message.
                if (NetWorkUtil.isNetworkAvailable(context)) {
                    showNoServerMsg();
                } else {
                    if (page == 1)
                        ll_nonet.setVisibility(View.VISIBLE);
                    else
                        showNoNetMsg();
                }
                // The failed page is asked for again: the first by the retry image, a later one by
                // the next scroll to the bottom.
                hasNextPage = --page > 0;
            }

            @Override
            public void onLoadingFinish() {
                // onMyError has already rolled a failed first page back to 0.
                if (page <= 1)
                    disMissLoading();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the requests the application queue holds under this tag, so no request started
        // here runs on after the screen is gone.
        MyApplication.getHttpQueues().cancelAll("getmylyrics");
    }
}
