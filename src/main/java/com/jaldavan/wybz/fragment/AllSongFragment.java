/*
 * Shows a paged two-column grid of works for the "new" or "hot" list. It is filled first from a
 * cached copy of page 1 kept in preferences, then from the server. BaseFragment's setContentView,
 * called from onCreateView, runs initView, initEvent and initData in that order. So the grid and
 * its footer exist before the adapter is set and page 1 is requested. Scrolling to the end asks
 * loadAllData for the next page, and hasNextPage guards this so only one request runs at a time. A
 * tap opens PlayAudioActivity and fills MyApplication.ids from the grid.
 */
package com.jaldavan.wybz.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.adapter.AllSongAdapter;
import com.jaldavan.wybz.bean.RecommendBean;
import com.jaldavan.wybz.common.MyCommon;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.ui.MyApplication;
import com.jaldavan.wybz.ui.play.PlayAudioActivity;
import com.jaldavan.wybz.utils.DensityUtil;
import com.jaldavan.wybz.utils.ParseUtils;
import com.jaldavan.wybz.utils.PreferencesUtils;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AllSongFragment extends BaseFragment {

    private AllSongAdapter adapter;
    /**
     * The adapter's backing list; onSuccess and initData change it in place and then notify the
     * adapter.
     */
    private List<RecommendBean> recommendBeans;
    private GridViewWithHeaderAndFooter gridView;
    private View footerView;
    /**
     * Number of the last page requested, 0 before the first request. loadAllData increments it
     * before building the URL, and onFailure takes it back.
     */
    private int page;
    /**
     * A page with fewer items than this is treated as the last one.
     */
    private int pageSize = 20;
    /**
     * True only while no request is running and more pages may exist; loading is started only when
     * it is true.
     */
    private boolean hasNextPage = true;
    /**
     * Either "new" or "hot". It forms part of the preferences key and the request URL, and is sent
     * to the player as "from".
     */
    private String id;

    public AllSongFragment() {
    }

    /**
     * id 1 selects the "new" list; any other value selects "hot". It is kept in the arguments too,
     * so that onCreate gives it back to a fragment the system recreates with the no-argument
     * constructor.
     */
    public AllSongFragment(int id) {
        this.id = id == 1 ? "new" : "hot";
        Bundle args = new Bundle();
        args.putString("id", this.id);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            id = getArguments().getString("id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflater and container are not used; the returned view is BaseFragment's rootView,
        // which is already filled by initView, initEvent and initData.
        setContentView(R.layout.fragment_allsong);
        return rootView;
    }

    @Override
    public void initView() {
        // The footer is added once here and removed when a short page shows there is nothing more
        // to load. It is not selectable, so taps on it never reach the item listener.
        footerView = LayoutInflater.from(mContext).inflate(
                R.layout.ll_footer_view, null);
        gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.gridView);
        gridView.addFooterView(footerView, null, false);
    }

    @Override
    public void initEvent() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                Intent intent = new Intent(mContext, PlayAudioActivity.class);
                // pos is used directly as the list index, which holds because no header is added
                // to this grid.
                RecommendBean bean = recommendBeans.get(pos);
                intent.putExtra("title", bean.getName());
                intent.putExtra("id", bean.getItemid());
                intent.putExtra("pic", bean.getPic());
                // The grid's works fill MyApplication.ids, so previous/next move through this grid.
                MyApplication.ids.clear();
                for (RecommendBean b : recommendBeans) {
                    MyApplication.ids.add(b.getItemid());
                }
                // The position indexes MyApplication.ids just filled, since ids and recommendBeans
                // have the same order.
                intent.putExtra("position", pos);
                intent.putExtra("from", AllSongFragment.this.id);
                startActivity(intent);
            }
        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes the footer while it is attached. The test is true when the
                // footer, or the last item once the footer is removed, is on screen as the scroll
                // state changes.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (hasNextPage) {
                        // Cleared before the request so that repeated scroll events start only one
                        // load. onSuccess sets it again only after a full page (or page 1 equal to
                        // the cache), onFailure after a failed request.
                        hasNextPage = false;
                        loadAllData();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void initData() {
        recommendBeans = new ArrayList<>();
        // The cache holds the raw items JSON of page 1, stored by onSuccess before any picture is
        // resized, so the pictures are scaled here just as after a download.
        String json = PreferencesUtils.getString("allsongitems" + id, mContext);
        if (!TextUtils.isEmpty(json)) {
            List<RecommendBean> pageBeans = new Gson().fromJson(json, new TypeToken<List<RecommendBean>>() {
            }.getType());
            for (RecommendBean recommendBean : pageBeans) {
                // The width is half of the screen width less 45dp, using integer division. For
                // example, on a 1080px screen where dip2px gives 135, (1080 - 135) / 2 = 472.
                int width = (DensityUtil.getScreenW(mContext) - DensityUtil.dip2px(mContext, 45)) / 2;
                String pic = MyCommon.getImageUrl(recommendBean.getPic(), width, width);
                recommendBean.setPic(pic);
            }
            recommendBeans.addAll(pageBeans);
        }
        adapter = new AllSongAdapter(mContext, recommendBeans);
        gridView.setAdapter(adapter);
        // Cleared as for a scroll, so no next page is asked for before page 1 answers.
        hasNextPage = false;
        loadAllData();
    }

    private void loadAllData() {
        String url;
        // Page 1 comes from getindexworklist and later pages from getindexworklistmore. Because
        // ++page runs before the URL is built, the first call asks for page 1 and page is already
        // 1 before the answer arrives.
        if (page >= 1) {
            url = MyHttpClient.getindexworklistmore(id, ++page);
        } else {
            url = MyHttpClient.getindexworklist(id, ++page);
        }
        MyHttpClient.get(url, null, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The page was not loaded: it is asked for again at the next scroll to the end.
                page--;
                hasNextPage = true;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // If checkCode rejects the body, nothing here changes and hasNextPage stays false,
                // so scrolling asks for no further page.
                boolean flag = ParseUtils.checkCode(responseString);
                try {
                    if (flag) {
                        JSONObject json = new JSONObject(responseString);
                        // The items sit at data.info.worklist.items. A missing key throws
                        // JSONException, caught below, which leaves the list and hasNextPage as
                        // they were.
                        String result = json.getJSONObject("data").getJSONObject("info")
                                .getJSONObject("worklist").getString("items");
                        // For page 1 the raw items string is compared with the cache. If it is
                        // equal, the list already shown from initData is kept and nothing is
                        // parsed.
                        if (page == 1) {
                            String val = PreferencesUtils.getString("allsongitems" + id, mContext);
                            if (result.equals(val)) {
                                hasNextPage = true;
                                return;
                            }
                            // A changed page 1 replaces both the cache and the list, so old items
                            // go before the fresh ones are added.
                            PreferencesUtils.putString("allsongitems" + id, result, mContext);
                            recommendBeans.clear();
                        }
                        List<RecommendBean> pageBeans = new Gson().fromJson(result, new TypeToken<List<RecommendBean>>() {
                        }.getType());
                        for (RecommendBean recommendBean : pageBeans) {
                            int width = (DensityUtil.getScreenW(mContext) - DensityUtil.dip2px(mContext, 45)) / 2;
                            String pic = MyCommon.getImageUrl(recommendBean.getPic(), width, width);
                            recommendBean.setPic(pic);
                        }
                        recommendBeans.addAll(pageBeans);
                        // A full page of 20 allows another request. A page of 13, for example,
                        // ends paging and removes the footer, which initView added only once.
                        if (pageBeans.size() < pageSize) {
                            hasNextPage = false;
                            gridView.removeFooterView(footerView);
                        } else {
                            hasNextPage = true;
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
