package com.jaldavan.wybz.ui.message;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.adapter.SystemAdapter;
import com.jaldavan.wybz.bean.SystemBean;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.http.MyRequest;
import com.jaldavan.wybz.http.RequestInterface;
import com.jaldavan.wybz.ui.BaseListActivity;
import com.jaldavan.wybz.annotation.ContentView;
import com.jaldavan.wybz.annotation.ViewInject;
import com.jaldavan.wybz.utils.ParseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_listview_default)
public class SystemActivity extends BaseListActivity {

    @ViewInject(R.id.listview)
    ListView mListView;

    @ViewInject(R.id.ll_loading)
    LinearLayout ll_loading;
    @ViewInject(R.id.ll_nodata)
    LinearLayout ll_nodata;

    @ViewInject(R.id.swipeLayout)
    protected SwipeRefreshLayout swipeLayout;

    List<SystemBean> systemBeans;
    SystemAdapter systemAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        tv_center.setText("系统消息");

    }

    @Override
    public void initEvent() {
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                systemBeans.clear();
                systemAdapter.notifyDataSetChanged();
                loadData();
            }
        });
    }

    @Override
    public void initData() {
        swipeLayout.setRefreshing(false);
        mListView.setSelector(R.drawable.transparent);
        systemBeans = new ArrayList<SystemBean>();
        systemAdapter = new SystemAdapter(context, systemBeans);
        mListView.setAdapter(systemAdapter);
        loadData();
    }

    @Override
    public void loadDataSuccess(String responseString) {
        disMissLoading();
        if (ParseUtils.checkCode(responseString)) {

            try {
                String resultlist = new JSONObject(responseString).getJSONObject("data").getJSONObject("info").getJSONObject("resultlist").getString("items");
                List<SystemBean> mList = new Gson().fromJson(resultlist, new TypeToken<List<SystemBean>>() {
                }.getType());
                if (mList.size() > 0) {
                    systemBeans.addAll(mList);
                    systemAdapter.notifyDataSetChanged();
                } else {
                    ll_nodata.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void loadData() {
        ll_loading.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", userId);
        MyRequest.RequestPost(context, MyHttpClient.getSystemt(), params, new RequestInterface() {

            @Override
            public void onMySuccess(String responseString) {
                loadDataSuccess(responseString);
            }

            @Override
            public void onMyError(String responseString) {
                disMissLoading();
                showNetError();
            }

            @Override
            public void onLoadingStart() {
                showLoading(ll_loading);
            }

            @Override
            public void onLoadingFinish() {
                swipeLayout.setRefreshing(false);
            }
        });
    }
}
