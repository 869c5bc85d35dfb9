/*
 * Shows the like list for the logged-in user: it posts the user id with type "all" to the
 * like-list endpoint and hands the response to a Handler, which builds the adapter on the main
 * thread. After a successful load it posts HideMsgEvent(2) on EventBus. Tapping a row plays that
 * single track by making it the only entry in MyApplication.ids and opening PlayAudioActivity at
 * position 0.
 */
package com.jaldavan.wybz.ui;

import android.content.Context;
import android.content.Intent;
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
import com.jaldavan.wybz.adapter.ZambiaAdapter;
import com.jaldavan.wybz.bean.ZambiaBean;
import com.jaldavan.wybz.common.Event;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.ui.play.PlayAudioActivity;
import com.jaldavan.wybz.utils.ParseUtils;
import com.jaldavan.wybz.utils.PreferencesUtils;
import com.jaldavan.wybz.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 赞界面
 */
public class ZambiaActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private Context context;

    private ListView co_list_view;
    private ZambiaAdapter zambiaAdapter;
    private List<ZambiaBean> listzan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zambia);
        context = this;
        initView();
        initData();
    }

    private void initView() {
        // tv_center is the title view provided by BaseActivity.
        tv_center.setText("赞");
        co_list_view = (ListView) findViewById(R.id.co_list_zam);
        co_list_view.setOnItemClickListener(this);
    }

    private void initData() {
        listzan = new ArrayList<ZambiaBean>();
        RequestParams params = new RequestParams();
        params.put("userid", PreferencesUtils.getUserId(context));
        params.put("type", "all");

        MyHttpClient.post(MyHttpClient.getZanList(), params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Failures arrive as what -1 and show a load-failed toast.
                mHandler.sendEmptyMessage(-1);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("responseString", responseString);
                // The raw body travels as the message object under what 1.
                mHandler.sendMessage(mHandler.obtainMessage(1, responseString));
            }
        });
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    ToastUtils.toast(context, "加载失败");
                    break;
                case 1:
                    // A null body is skipped; each successful load replaces the adapter as a
                    // whole.
                    if (msg.obj != null) {
                        zambiaAdapter = new ZambiaAdapter(context, ParseUtils.parseZanList(msg.obj.toString()));
                        co_list_view.setAdapter(zambiaAdapter);
                        // The event is posted only after the list has been shown.
                        EventBus.getDefault().post(new Event.HideMsgEvent(2));
                    }
                    break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String musicId = ((ZambiaBean) parent.getItemAtPosition(position)).getMusicId();
        // The queue holds just this track, which is why position 0 is sent.
        MyApplication.ids.clear();
        MyApplication.ids.add(musicId);
        Intent intent = new Intent(context, PlayAudioActivity.class);
        intent.putExtra("from", "zambia");
        intent.putExtra("id", musicId);
        intent.putExtra("position", 0);
        startActivity(intent);
    }
}
