/*
 * Shows a paged grid of songs of one kind, "new" or "hot", and opens PlayAudioActivity for a
 * tapped song. initData shows the rows cached for that kind, then requests page 1. Later pages are
 * requested when a scroll state change finds the last position visible. Page 1 replaces the cached
 * rows and is recached, and later pages are appended. A page shorter than pageSize ends paging and
 * removes the footer. hasNextPage also works as a lock and stays false while a request is in
 * flight.
 */
package com.jaldavan.wybz.ui.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import butterknife.Bind;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.adapter.AllSongAdapter;
import com.jaldavan.wybz.bean.MusicBean;
import com.jaldavan.wybz.common.MyCommon;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.http.MyRequest;
import com.jaldavan.wybz.http.RequestInterface;
import com.jaldavan.wybz.ui.play.PlayAudioActivity;
import com.jaldavan.wybz.utils.DensityUtil;
import com.jaldavan.wybz.utils.ParseUtils;
import com.jaldavan.wybz.utils.PreferencesUtils;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AllSongFragment extends BaseFragment {

    @Bind(R.id.gridView)
    GridViewWithHeaderAndFooter gridView;

    private View footerView;
    private List<MusicBean> recommendBeans;
    private AllSongAdapter adapter;

    private int page;
    /**
     * A page with fewer items than this is taken as the last one.
     */
    private int pageSize = 20;

    private boolean hasNextPage = true;

    /**
     * This is the list kind, not a song id. It is sent with requests, forms part of the cache key
     * and is passed to the player as "from".
     */
    private String id = "new";

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_allsong;
    }

    public void setType(int type){
        // 0 selects "new" and any other value selects "hot". This affects only cache reads and
        // requests made after the call.
        id = type==0?"new":"hot";
    }

    @Override
    public void initView() {
        footerView = LayoutInflater.from(mContext).inflate(R.layout.ll_footer_view, null);
        // The footer is added as not selectable, so tapping it does not reach the item listener.
        gridView.addFooterView(footerView, null, false);
    }

    @Override
    public void initEvent() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //开始播放
                if (recommendBeans.size() == 0) {
                    // With no rows, the cache is read again; if that is also empty, the tap does
                    // nothing.
                    loadLocalData();
                    if (recommendBeans.size() == 0) {
                        return;
                    }
                }
                Intent intent = new Intent(mContext, PlayAudioActivity.class);
                // position matches recommendBeans because no header is added and the footer sits
                // after every item.
                MusicBean recommendBean = recommendBeans.get(position);
                intent.putExtra("title", recommendBean.getName());
                intent.putExtra("id", recommendBean.getItemid());
                intent.putExtra("pic", recommendBean.getPic());
                intent.putExtra("pos", position);
                intent.putExtra("from", AllSongFragment.this.id);

                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.activity_open, 0);
            }
        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // This runs on every scroll state change, including when scrolling stops, and
                // checks whether the last position is visible.
                if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    if (hasNextPage) {
                        // hasNextPage is cleared before the request, so more scroll events during
                        // loading start no second one. onMySuccess or onMyError sets it again.
                        hasNextPage = false;
                        loadAllData();
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public void initData() {
        recommendBeans = new ArrayList<>();
        //加载缓存数据
        loadLocalData();

        adapter = new AllSongAdapter(mContext, recommendBeans);
        gridView.setAdapter(adapter);

        startFooterLoading(footerView);
        // Cleared as for a scroll, so no next page is asked for before page 1 answers.
        hasNextPage = false;
        loadAllData();

    }

    //本地缓存数据
    private void loadLocalData() {
        // The key includes the kind, e.g. "allsongitemsnew", so the new and hot lists are cached
        // separately.
        String items = PreferencesUtils.getString("allsongitems"+id,mContext);
        if(!TextUtils.isEmpty(items)) {
            Gson gson = new Gson();
            List<MusicBean> recommendList = gson.fromJson(items,new TypeToken<List<MusicBean>>(){}.getType());
            for(MusicBean recommendBean : recommendList){
                // Each item is square, half the screen width less 45 dp. On a 1080 px screen where
                // dip2px gives 135 px, that is (1080 - 135) / 2 = 472 px after integer division.
                int itemWidth = (DensityUtil.getScreenW(mContext) - DensityUtil.dip2px(mContext, 15 * 3))/2;
                String url = MyCommon.getImageUrl(recommendBean.getPic(), itemWidth, itemWidth);
                recommendBean.setPic(url);
            }
            recommendBeans.addAll(recommendList);
        }
    }

    //加载所有歌曲
    private void loadAllData() {
        // page is incremented inside whichever branch is chosen, but the test reads the old value.
        // The first call therefore asks getindexworklist for page 1, and later calls ask
        // getindexworklistmore for pages 2, 3 and so on.
        MyRequest.RequestGet(mContext, page>=1?MyHttpClient.getindexworklistmore(id,++page):MyHttpClient.getindexworklist(id,++page), new RequestInterface() {
            @Override
            public void onLoadingStart() {

            }

            @Override
            public void onMySuccess(String responseString) {
                // If checkCode rejects the response or the JSON lacks data.info.worklist.items,
                // hasNextPage stays false and page stays advanced. No further page is then
                // requested.
                if (ParseUtils.checkCode(responseString)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        JSONObject infoObject = dataObject.getJSONObject("info");
                        JSONObject listObject = infoObject.getJSONObject("worklist");
                        String items = listObject.getString("items");
                        Gson gson = new Gson();
                        List<MusicBean> recommendList = gson.fromJson(items, new TypeToken<List<MusicBean>>() {}.getType());
                        // With pageSize 20, a page of 13 ends paging. An exact page of 20 allows
                        // one more request, and an empty reply to it ends paging.
                        if (recommendList.size() < pageSize) {
                            hasNextPage = false;
                            gridView.removeFooterView(footerView);
                            stopFooterLoading();
                        } else {
                            hasNextPage = true;
                        }
                        if (recommendList.size() > 0) {
                            for (MusicBean recommendBean : recommendList) {
                                int itemWidth = (DensityUtil.getScreenW(mContext) - DensityUtil.dip2px(mContext, 15 * 3))/2;
                                String url = MyCommon.getImageUrl(recommendBean.getPic(), itemWidth, itemWidth);
                                recommendBean.setPic(url);
                            }
                            //如果有缓存数据,第一页刷新数据
                            if (page == 1) {
                                // Page 1 replaces the cached rows instead of adding to them. Only
                                // page 1 is written back, so the cache holds only the first page.
                                if (recommendBeans.size() > 0) {
                                    recommendBeans.clear();
                                }
                                PreferencesUtils.putString("allsongitems"+AllSongFragment.this.id,new Gson().toJson(recommendList),mContext);
                            }

                            recommendBeans.addAll(recommendList);
                        }

                        // This runs even for an empty page, so the grid redraws after the footer
                        // is removed.
                        adapter.notifyDataSetChanged();


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onMyError(String responseString) {
                // The page was not loaded: it is asked for again at the next scroll to the end.
                page--;
                hasNextPage = true;
                showNetError();
            }

            @Override
            public void onLoadingFinish() {

            }
        });
    }
}
