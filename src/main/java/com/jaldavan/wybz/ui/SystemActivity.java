/*
 * Loads the current user's system messages and shows them in a list. onCreate reads the "userId"
 * extra and sets up the list, then initDate posts the id to MyHttpClient.getSystemt(). The
 * response callbacks only forward to mHandler. mHandler either parses the body with
 * ParseUtils.parseSystemList into a fresh SystemAdapter or shows a load-failure toast.
 */
package com.jaldavan.wybz.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.adapter.SystemAdapter;
import com.jaldavan.wybz.bean.SystemBean;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.utils.ParseUtils;
import com.jaldavan.wybz.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SystemActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView co_list_sys;
    private SystemAdapter systemAdapter;
    private List<SystemBean> listsys;
    private Context context;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system);
        // Set before initDate runs, because mHandler uses it for both the adapter and the toast.
        context = this;
        userId = getIntent().getStringExtra("userId");
        initView();
        initDate();
    }

    private void initView() {
        tv_center.setText("系统消息");
        co_list_sys = (ListView) findViewById(R.id.co_list_sys);
        co_list_sys.setOnItemClickListener(this);

    }

    private void initDate() {
        listsys = new ArrayList<SystemBean>();
        RequestParams params = new RequestParams();
        // The id from the launching intent goes out as the "userid" field of the POST body.
        params.put("userid", userId);
        MyHttpClient.post(MyHttpClient.getSystemt(), params,
                new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        mHandler.sendEmptyMessage(-1);

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString) {
                        Log.e("responseString", responseString);
                        // Only the body is forwarded; the status code and headers are dropped, and
                        // message 1 hands the string to mHandler for parsing.
                        mHandler.sendMessage(mHandler.obtainMessage(1, responseString));
                    }
                });

    }

    /**
     * Built as a field on the main thread, so the adapter is set on the UI thread; 1 carries the
     * body and -1 marks a failure.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A null body leaves the list empty with no toast; each successful response
                    // replaces the adapter rather than adding to it.
                    if (msg.obj != null) {
                        systemAdapter = new SystemAdapter(context, ParseUtils.parseSystemList(msg.obj.toString()));
                        co_list_sys.setAdapter(systemAdapter);
                    }

                    break;
                case -1:
                    ToastUtils.toast(context, "加载失败");
                    break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
