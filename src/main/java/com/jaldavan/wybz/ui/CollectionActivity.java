/*
 * Shows the user's collected tracks and opens the player for one of them. initData posts the user
 * id to the collection-list endpoint, and both HTTP callbacks hand their result to mHandler. On
 * success mHandler parses the response into a new adapter; on failure it shows a toast. Tapping a
 * row replaces the shared id list with that one track and starts PlayAudioActivity at position 0.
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
import com.jaldavan.wybz.adapter.CollectionAdapter;
import com.jaldavan.wybz.bean.CollectionBean;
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
 * 收藏界面
 */
public class CollectionActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {
    private Context context;
    private ListView co_list_view;
    private List<CollectionBean> listfov;
    private CollectionAdapter fovAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        context = this;
        initView();
        initData();
    }

    private void initView() {
        // tv_center is the title view provided by BaseActivity.
        tv_center.setText("收藏");
        co_list_view = (ListView) findViewById(R.id.co_list_col);
        co_list_view.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String musicId = ((CollectionBean) parent.getItemAtPosition(position)).getMusicId();
        // The shared list is cleared so the play screen gets a one-item queue, which position 0
        // then points at.
        MyApplication.ids.clear();
        MyApplication.ids.add(musicId);
        Intent intent = new Intent(context, PlayAudioActivity.class);
        intent.putExtra("from", "collection");
        intent.putExtra("id", musicId);
        intent.putExtra("position", 0);
        startActivity(intent);
    }

    private void initData() {
        listfov = new ArrayList<>();
        RequestParams params = new RequestParams();
        // The user id saved in preferences selects whose collection is fetched.
        params.put("userid", PreferencesUtils.getUserId(context));
        MyHttpClient.post(MyHttpClient.getFovList(), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Both callbacks route through mHandler as codes -1 and 1, so the list and the
                // toast are updated in handleMessage.
                mHandler.sendEmptyMessage(-1);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("====responseString",responseString);
                // The raw response text travels in msg.obj.
                mHandler.sendMessage(mHandler.obtainMessage(1, responseString));
            }
        });
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Each response builds a fresh adapter that replaces the list contents; a null
                    // body leaves the list as it was.
                    if (msg.obj != null) {
                        fovAdapter = new CollectionAdapter(context,
                                ParseUtils.parseFovList(msg.obj
                                        .toString()));
                        co_list_view.setAdapter(fovAdapter);
                        // Posts HideMsgEvent with value 3 to EventBus subscribers once the list is
                        // shown.
                        EventBus.getDefault().post(
                                new Event.HideMsgEvent(3));
                    }
                    break;
                case -1:
                    ToastUtils.toast(context, "加载失败");
                    break;
            }
        }
    };
}
