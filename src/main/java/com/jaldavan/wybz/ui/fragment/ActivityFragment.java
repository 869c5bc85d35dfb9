/*
 * Shows two lists of events, the newest ones and past ones, and opens a tapped item's url in
 * BrowserActivity. initData first fills both lists from JSON cached under "newitems" and
 * "olditems", then requests the event list. Each list is replaced and recached only when the
 * server's items string differs from the cached one. The loading panel shows only when neither
 * cache has content, and onLoadingFinish hides it after 300 ms.
 */
package com.jaldavan.wybz.ui.fragment;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import butterknife.Bind;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.adapter.ActAdapter;
import com.jaldavan.wybz.bean.ActBean;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.http.MyRequest;
import com.jaldavan.wybz.http.RequestInterface;
import com.jaldavan.wybz.ui.BrowserActivity;
import com.jaldavan.wybz.view.NoScrollListView;
import com.jaldavan.wybz.utils.ParseUtils;
import com.jaldavan.wybz.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActivityFragment extends BaseFragment {

    @Bind(R.id.listview)
    NoScrollListView listView;
    @Bind(R.id.listview2)
    NoScrollListView listView2;
    @Bind(R.id.ll_loading)
    LinearLayout ll_loading;

    List<ActBean> newActBeans; //最新活动
    List<ActBean> oldActBeans; //往期回顾
    ActAdapter adapter; //最新活动adapter
    ActAdapter adapter2; //往期回顾adapter

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_home_3;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initEvent() {
        //shishi
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes newActBeans directly because this list view's adapter is built
                // on that same list.
                String url = newActBeans.get(position).getUrl();
                toWebSite(url);
            }
        });
        //huigu
        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String url = oldActBeans.get(position).getUrl();
                toWebSite(url);
            }
        });
    }

    void toWebSite(String url) {
        // The url goes out as the "url" extra unchanged, even when it is empty.
        Intent intent = new Intent(mContext, BrowserActivity.class);
        intent.putExtra("url",url);
        startActivity(intent);
    }

    @Override
    public void initData() {
        // The lists exist before the adapters are built and are only cleared and refilled
        // afterwards. If they were replaced with new lists, the adapters would keep showing the
        // old ones.
        newActBeans = new ArrayList<>();
        oldActBeans = new ArrayList<>();
        adapter = new ActAdapter(mContext, newActBeans,1);
        adapter2 = new ActAdapter(mContext, oldActBeans,2);
        listView.setAdapter(adapter);
        listView2.setAdapter(adapter2);

        String olditems = PreferencesUtils.getString("olditems",mContext);
        String newitems = PreferencesUtils.getString("newitems",mContext);

        // With either cache present, the panel stays hidden and cached rows are shown while the
        // request runs.
        if(TextUtils.isEmpty(olditems) && TextUtils.isEmpty(newitems)){
            ll_loading.setVisibility(View.VISIBLE);
        }else{
            ll_loading.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(newitems)) {
            Gson gson = new Gson();
            List<ActBean> newList = gson.fromJson(newitems,new TypeToken<List<ActBean>>(){}.getType());
            newActBeans.addAll(newList);
            adapter.notifyDataSetChanged();
        }

        if(!TextUtils.isEmpty(olditems)) {
            Gson gson = new Gson();
            List<ActBean> oldList = gson.fromJson(olditems,new TypeToken<List<ActBean>>(){}.getType());
            oldActBeans.addAll(oldList);
            adapter2.notifyDataSetChanged();
        }

        // The request always runs after the cache is shown, so cached rows are only a first view.
        loadData();
    }

    public void loadData() {
        MyRequest.RequestGet(mContext, MyHttpClient.getEventUrl(), new RequestInterface() {
            @Override
            public void onLoadingStart() {

            }

            @Override
            public void onMySuccess(String responseString) {
                if (ParseUtils.checkCode(responseString)) {
                    //最新活动
                    try {
                        // Reads data.info.neweventlist.items. A missing level throws, and the
                        // catch below leaves the newest list as it was. The past list is still
                        // tried in its own block.
                        String newitems = new JSONObject(responseString).getJSONObject("data").getJSONObject("info").getJSONObject("neweventlist").getString("items");

                        // Comparing raw strings skips parsing and redraw when nothing changed. An
                        // empty server list clears the rows but leaves the old cache, so the next
                        // start shows the old items first.
                        if (!newitems.equals(PreferencesUtils.getString("newitems",mContext))) {
                            Gson gson = new Gson();
                            List<ActBean> newList = gson.fromJson(newitems,new TypeToken<List<ActBean>>(){}.getType());
                            newActBeans.clear();
                            if (newList.size() > 0) {
                                newActBeans.addAll(newList);
                                PreferencesUtils.putString("newitems",newitems,mContext);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //往期回顾
                    try {
                        String olditems = new JSONObject(responseString).getJSONObject("data").getJSONObject("info").getJSONObject("oldeventlist").getString("items");

                        // This return ends only the callback. The newest list was already handled
                        // above.
                        if (olditems.equals(PreferencesUtils.getString("olditems",mContext))) {
                            return;
                        }

                        Gson gson = new Gson();
                        List<ActBean> oldList = gson.fromJson(olditems,new TypeToken<List<ActBean>>(){}.getType());
                        oldActBeans.clear();
                        if (oldList.size() > 0) {
                            oldActBeans.addAll(oldList);
                            PreferencesUtils.putString("olditems",olditems,mContext);
                        }
                        adapter2.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onMyError(String responseString) {
                // Both lists keep whatever they showed from the cache.
                showNetError();
            }

            @Override
            public void onLoadingFinish() {
                // Hides the panel 300 ms after loading ends, even when cached data kept it hidden
                // from the start.
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        ll_loading.setVisibility(View.GONE);
                    }
                }, 300);
            }
        });
    }


}
