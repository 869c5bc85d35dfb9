/*
 * Shows a list of rhymes fetched from the server. loadData sends a GET through MyRequest and
 * parses data.info.yunjiaolist into RhymeBean objects. It appends them to the list that backs
 * RhymeAdapter, or shows the no-data panel when the array is empty. On failure it shows either a
 * server message or the no-network panel, whose image retries the request. Pending requests tagged
 * "getyunjiao" are cancelled when the screen is destroyed.
 */
package com.jaldavan.wybz.ui.makeword;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.adapter.RhymeAdapter;
import com.jaldavan.wybz.bean.RhymeBean;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.http.MyRequest;
import com.jaldavan.wybz.http.RequestInterface;
import com.jaldavan.wybz.ui.BaseActivity;
import com.jaldavan.wybz.ui.MyApplication;
import com.jaldavan.wybz.annotation.ContentView;
import com.jaldavan.wybz.annotation.ViewInject;
import com.jaldavan.wybz.utils.NetWorkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.activity_listview_default)
public class RhymeActivity extends BaseActivity {
    /**
     * Shared with the adapter: responses are added to this same list and then notifyDataSetChanged
     * redraws it.
     */
    List<RhymeBean> rhymeBeans;
    RhymeAdapter adapter;

    @ViewInject(R.id.listview)
    ListView mListView;
    @ViewInject(R.id.ll_loading)
    LinearLayout ll_loading;

    @ViewInject(R.id.ll_nodata)
    LinearLayout ll_nodata;
    @ViewInject(R.id.ll_nonet)
    LinearLayout ll_nonet;
    @ViewInject(R.id.iv_nonet)
    ImageView iv_nonet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initEvent();
        initData();
    }

    void initView(){
        setActivityTitle("\u97f5\u811a");

    }

    void initEvent(){
        // Tapping the no-network image repeats the same request.
        iv_nonet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    void initData(){
        rhymeBeans=new ArrayList<>();
        adapter=new RhymeAdapter(context, rhymeBeans);
        mListView.setAdapter(adapter);

        // The adapter is attached to the empty list before loading, so the request only has to
        // fill the list and notify.
        loadData();
    }

    /**
     * 加载数据
     */
    void loadData(){
        MyRequest.RequestGet(context, MyHttpClient.getyunjiao(),new RequestInterface() {
            @Override
            public void onLoadingStart() {
                // The loading panel is shown when the request starts and dismissed in
                // onLoadingFinish.
                showLoading(ll_loading);
            }

            @Override
            public void onMySuccess(String result) {
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    // Expects a response shaped like {"data":{"info":{"yunjiaolist":[...]}}}; a
                    // missing key throws and is caught below.
                    String yunjiaolist=jsonObject.getJSONObject("data").getJSONObject("info").getString("yunjiaolist");
                    List<RhymeBean> mList=new Gson().fromJson(yunjiaolist,new TypeToken<List<RhymeBean>>(){}.getType());
                    // An empty array shows the no-data panel instead of touching the list.
                    if(mList.size()==0){
                        ll_nodata.setVisibility(View.VISIBLE);
                        ll_nonet.setVisibility(View.GONE);
                    }else {
                        ll_nodata.setVisibility(View.GONE);
                        ll_nonet.setVisibility(View.GONE);

                        rhymeBeans.addAll(mList);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onMyError(String error) {
                // With a network connection the failure is reported as a server problem; without
                // one the no-network panel appears.
                if(NetWorkUtil.isNetworkAvailable(context)){
                    showNoServerMsg();
                }else{
                    ll_nonet.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadingFinish() {
                disMissLoading();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops requests still queued under the "getyunjiao" tag, so no callback arrives for this
        // destroyed screen.
        MyApplication.getHttpQueues().cancelAll("getyunjiao");
    }
}
