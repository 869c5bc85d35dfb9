package com.jaldavan.wybz.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.adapter.ZambiaAdapter;
import com.jaldavan.wybz.bean.ZambiaBean;
import com.jaldavan.wybz.common.Event;
import com.jaldavan.wybz.presenter.ZanPresenter;
import com.jaldavan.wybz.ui.BasePresenterActivity;
import com.jaldavan.wybz.ui.MyApplication;
import com.jaldavan.wybz.ui.iView.IZanView;
import com.jaldavan.wybz.ui.play.PlayAudioActivity;
import com.jaldavan.wybz.utils.NetWorkUtil;
import com.jaldavan.wybz.utils.ParseUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点赞-消息
 */
public class ZambiaActivity extends BasePresenterActivity<ZanPresenter> implements IZanView {

    @Bind(R.id.listview)
    protected ListView mListView;

    @Bind(R.id.ll_loading)
    protected LinearLayout ll_loading;
    @Bind(R.id.ll_nonet)
    protected LinearLayout ll_nonet;
    @Bind(R.id.iv_nonet)
    protected ImageView iv_nonet;

    @Bind(R.id.ll_nodata)
    protected LinearLayout ll_nodata;
    @Bind(R.id.tv_nodata)
    protected TextView tv_nodata;
    @Bind(R.id.iv_nodata)
    protected ImageView iv_nodata;

    @Bind(R.id.swipeLayout)
    protected SwipeRefreshLayout swipeLayout;

    protected View footerView;
    protected long time;
    protected int page;
    protected boolean hasNextPage, isRefrsh, isFirstLoadSuccess;
    protected LinearLayout ll_loadmore, ll_loadagain;

    List<ZambiaBean> zanbiaBeans;
    ZambiaAdapter zambiaAdapter;


    ZanPresenter zanPresenter;

    String title = "赞";
    String nodata = "暂无点赞";
    int nodatares = R.drawable.ic_nozan;
    int msgEvent = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initEvent();
        initData();
    }

    @Override
    protected void initPresenter() {
        zanPresenter = new ZanPresenter(this, this);
        zanPresenter.init();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_listview_default;
    }

    @Override
    public void initView() {
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.main_theme_color));
        tv_center.setText(title);

        tv_nodata.setText(nodata);
        iv_nodata.setImageResource(nodatares);

        footerView = LayoutInflater.from(context).inflate(R.layout.ll_footer_view, null);
        ll_loadmore = (LinearLayout) footerView.findViewById(R.id.ll_loadmore);
        ll_loadagain = (LinearLayout) footerView.findViewById(R.id.ll_loadagain);
        mListView.setSelector(R.drawable.transparent);

    }

    public void initEvent() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (view.getLastVisiblePosition() == (view.getCount() - 1)
                        && hasNextPage) {
                    hasNextPage = false;
                    loadData();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                MyApplication.ids.clear();
                MyApplication.ids.add(zanbiaBeans.get(position).getMusicId());
                Intent intent = new Intent(ZambiaActivity.this,
                        PlayAudioActivity.class);
                intent.putExtra("from", "zambia");
                intent.putExtra("id", zanbiaBeans.get(position).getMusicId());
                intent.putExtra("position", 0);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_open, 0);
            }
        });

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 0;
                isRefrsh = true;
                loadData();
            }
        });

        ll_loadagain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        iv_nonet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    public void initData() {
        zanbiaBeans = new ArrayList<ZambiaBean>();
        zambiaAdapter = new ZambiaAdapter(context, zanbiaBeans);
        mListView.setAdapter(zambiaAdapter);
        loadData();
    }

    @Override
    public void loadDataSuccess(String responseString) {

        isFirstLoadSuccess = true;

        ll_nonet.setVisibility(View.GONE);

        if (isFirstLoadSuccess) {
            EventBus.getDefault().post(new Event.HideMsgEvent(msgEvent));
            isFirstLoadSuccess = false;
        }

        if (isRefrsh) {
            zanbiaBeans.clear();
            zambiaAdapter.notifyDataSetChanged();
        }

        boolean checkCode = ParseUtils.checkCode(responseString);

        try {
            if (checkCode) {
                String resultlist = new JSONObject(responseString).getString("items");

                List<ZambiaBean> mList = new Gson().fromJson(resultlist, new TypeToken<List<ZambiaBean>>() {
                }.getType());

                if (mList.size() > 0) {
                    ll_nodata.setVisibility(View.GONE);
                    zanbiaBeans.addAll(mList);
                    zambiaAdapter.notifyDataSetChanged();
                } else {
                    if (!isRefrsh && zanbiaBeans.size() == 0) {
                        ll_nodata.setVisibility(View.VISIBLE);
                    }
                }

                if (mList.size() < 20) {
                    hasNextPage = false;
                    if (mListView.getFooterViewsCount() > 0) {
                        mListView.removeFooterView(footerView);
                    }
                } else {
                    hasNextPage = true;
                    if (page == 1) {
                        if (mListView.getFooterViewsCount() == 0)
                            mListView.addFooterView(footerView, null, false);
                        startFooterLoading(footerView);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ll_nodata.setVisibility(View.VISIBLE);
            Log.e("JSONException", e.toString());
        }

    }

    @Override
    public void loadDataFail(String msg) {
        if (page > 1) {
            stopFooterLoading();
        }

        if (page > 1 || !NetWorkUtil.isNetworkAvailable(context)) {
            if (page == 1) {
                ll_nonet.setVisibility(View.VISIBLE);
                page = 0;
            } else {
                page--;
                ll_loadmore.setVisibility(View.GONE);
                ll_loadagain.setVisibility(View.VISIBLE);
            }
        } else {
            showNoServerMsg();
        }
    }

    @Override
    public void loadData() {
        zanPresenter.loadData(context, userId, ++page);
    }

    @Override
    public void loadDataStart() {
        if (!isRefrsh && page == 1) {
            showLoading(ll_loading);
        }
        if (page > 1) {
            startFooterLoading(footerView);
        }
    }

    @Override
    public void loadDataFinish() {
        if (isRefrsh) {
            isRefrsh = false;
            if (swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(false);
            }
        } else if (page == 1) {
            disMissLoading();
        }
    }
}
