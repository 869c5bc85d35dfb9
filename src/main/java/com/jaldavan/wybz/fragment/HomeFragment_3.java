/*
 * Shows two lists of events, a new one and an old one, and opens a tapped item's url in
 * BrowserActivity. initData first fills both lists from JSON strings cached in preferences so
 * content appears at once, then calls loadData to fetch the event feed. A list is replaced only
 * when its fresh JSON differs from the cached copy. The lists are refilled in place and never
 * swapped out, so each adapter, click listener and network callback always works on the same list
 * object. A loading panel shows until cached data exists or the request ends.
 */
package com.jaldavan.wybz.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.adapter.ActAdapter;
import com.jaldavan.wybz.bean.ActBean;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.ui.BrowserActivity;
import com.jaldavan.wybz.utils.ParseUtils;
import com.jaldavan.wybz.utils.PreferencesUtils;
import com.jaldavan.wybz.view.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class HomeFragment_3 extends BaseFragment {

    NoScrollListView listView;
    NoScrollListView listView2;
    ActAdapter adapter;
    ActAdapter adapter2;

    List<ActBean> newActBeans;
    List<ActBean> oldActBeans;
    LinearLayout ll_loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentView(R.layout.fragment_home_3);
        // The root view may still be attached to a parent from an earlier creation, and returning
        // a view that already has a parent would make the framework throw, so it is detached
        // first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void initView() {
        listView = (NoScrollListView) findViewById(R.id.listView);
        listView2 = (NoScrollListView) findViewById(R.id.listView2);
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
    }

    @Override
    public void initEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tap position indexes newActBeans directly because adapter draws that same
                // list, which is cleared and refilled in place rather than replaced.
                toWebSite(newActBeans.get(position).getUrl());
            }
        });
        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toWebSite(oldActBeans.get(position).getUrl());
            }
        });
    }

    private void toWebSite(String url) {
        Intent intent = new Intent(mContext, BrowserActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @Override
    public void initData() {
        ll_loading.setVisibility(View.VISIBLE);
        newActBeans = new ArrayList<>();
        oldActBeans = new ArrayList<>();
        adapter = new ActAdapter(mContext, newActBeans, 1);
        adapter2 = new ActAdapter(mContext, oldActBeans, 2);
        listView.setAdapter(adapter);
        listView2.setAdapter(adapter2);

        String olditems = PreferencesUtils.getString("olditems", mContext);
        String newitems = PreferencesUtils.getString("newitems", mContext);
        // The panel is hidden as soon as either cached string is non-empty. With both keys empty
        // it stays until a loadData callback hides it.
        if (!TextUtils.isEmpty(olditems) || !TextUtils.isEmpty(newitems)) {
            ll_loading.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(newitems)) {
            // The cached strings are the raw "items" arrays that loadData stores, so they decode
            // straight into ActBean lists.
            List<ActBean> acts =
                    new Gson().fromJson(newitems, new TypeToken<List<ActBean>>() {
                    }.getType());
            newActBeans.addAll(acts);
            adapter.notifyDataSetChanged();
        }
        if (!TextUtils.isEmpty(olditems)) {
            List<ActBean> acts =
                    new Gson().fromJson(olditems, new TypeToken<List<ActBean>>() {
                    }.getType());
            oldActBeans.addAll(acts);
            adapter2.notifyDataSetChanged();
        }
        // The request runs even when cached data was shown, so the cache serves as a first paint
        // that loadData may overwrite.
        loadData();
    }


    public void loadData() {
        MyHttpClient.get(MyHttpClient.getEventUrl(), null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ll_loading.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // On success the panel hides after a 300 ms delay, while a failure hides it at
                // once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ll_loading.setVisibility(View.GONE);
                    }
                }, 300);

                // Both lists are parsed only when ParseUtils.checkCode accepts the response.
                // Otherwise the shown lists and the cache stay as they were.
                if (ParseUtils.checkCode(responseString)) {
                    try {

                        JSONObject json = new JSONObject(responseString).getJSONObject("data").getJSONObject("info");
                        String newitems = json.getJSONObject("neweventlist").getString("items");
                        // Comparing raw strings with the cache skips decoding and redrawing when
                        // nothing changed. Any textual difference, even in order or spacing,
                        // triggers a full replace.
                        if (!newitems.equals(PreferencesUtils.getString("newitems", mContext))) {
                            List<ActBean> acts =
                                    new Gson().fromJson(newitems, new TypeToken<List<ActBean>>() {
                                    }.getType());
                            // The list is cleared before the size check, so an empty array empties
                            // the display but leaves the older cached string stored, and a later
                            // initData shows that cache again.
                            newActBeans.clear();
                            if (acts.size() > 0) {
                                newActBeans.addAll(acts);
                                PreferencesUtils.putString("newitems", newitems, mContext);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The old list is parsed in its own try block, so a missing or malformed new
                    // list does not stop the old list from updating.
                    try {
                        JSONObject json = new JSONObject(responseString).getJSONObject("data").getJSONObject("info");
                        String olditems = json.getJSONObject("oldeventlist").getString("items");
                        if (olditems.equals(PreferencesUtils.getString("olditems", mContext))) {
                            // This return ends onSuccess entirely. Any code added after this block
                            // would be skipped whenever the old list is unchanged.
                            return;
                        }
                        List<ActBean> acts =
                                new Gson().fromJson(olditems, new TypeToken<List<ActBean>>() {
                                }.getType());
                        oldActBeans.clear();
                        if (acts.size() > 0) {

                            oldActBeans.addAll(acts);
                            PreferencesUtils.putString("olditems", olditems, mContext);
                        }
                        adapter2.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });

    }

}
