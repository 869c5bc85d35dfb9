/*
 * Shows a paged list of comments for the current user, fetched by GET; a tap opens the player for
 * the comment's work, and replies to comments can be sent. loadData pre-increments the shared page
 * field, and the scroll listener, refresh and reload views call it. loadDataSuccess sets the rows,
 * the footer and hasNextPage from the item count, and onLoadingFinish clears the refresh and
 * loading state. The activity registers with EventBus in initView and unregisters in onDestroy. A
 * ReplyComment event stores the comment id in c_id and opens a reused CommentDialog, whose send
 * callback posts the reply under that id.
 */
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.adapter.InforCommentAdapter;
import com.jaldavan.wybz.bean.InforCommentBean;
import com.jaldavan.wybz.common.Event;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.http.MyRequest;
import com.jaldavan.wybz.http.RequestInterface;
import com.jaldavan.wybz.ui.BaseListActivity;
import com.jaldavan.wybz.ui.MyApplication;
import com.jaldavan.wybz.ui.play.PlayAudioActivity;
import com.jaldavan.wybz.annotation.ContentView;
import com.jaldavan.wybz.annotation.ViewInject;
import com.jaldavan.wybz.ui.widget.dialog.CommentDialog;
import com.jaldavan.wybz.utils.NetWorkUtil;
import com.jaldavan.wybz.utils.ParseUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_listview_default)
public class InforCommentActivity extends BaseListActivity {
    String title = "评论";
    String nodata = "暂无评论";
    int nodatares = R.drawable.ic_nocomment;
    /**
     * Passed in the HideMsgEvent that loadDataSuccess posts.
     */
    int msgEvent = 1;
    @ViewInject(R.id.listview)
    protected ListView mListView;
    List<InforCommentBean> commentBeans;
    InforCommentAdapter inforcomentAdapter;
    protected long time;
    protected boolean isRefrsh;
    protected View footerView;//底部布局
    protected LinearLayout ll_loadmore;//底部图层
    protected LinearLayout ll_loadagain;//底部重新加载布局
    protected int page;
    protected boolean hasNextPage;
    protected boolean isFirstLoadSuccess;

    @ViewInject(R.id.swipeLayout)
    protected SwipeRefreshLayout swipeLayout;
    @ViewInject(R.id.iv_nodata)
    protected ImageView iv_nodata;
    @ViewInject(R.id.tv_nodata)
    protected TextView tv_nodata;
    @ViewInject(R.id.ll_nodata)
    protected LinearLayout ll_nodata;
    @ViewInject(R.id.ll_loading)
    protected LinearLayout ll_loading;
    @ViewInject(R.id.ll_nonet)
    protected LinearLayout ll_nonet;
    @ViewInject(R.id.iv_nonet)
    protected ImageView iv_nonet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        // Registration lets onEventMainThread receive ReplyComment events; onDestroy unregisters
        // so the bus stops delivering to this activity.
        EventBus.getDefault().register(this);
        swipeLayout.setColorSchemeColors(this.getResources().getColor(R.color.main_theme_color));
        tv_center.setText(title);
        tv_nodata.setText(nodata);
        iv_nodata.setImageResource(nodatares);
        footerView = LayoutInflater.from(context).inflate(R.layout.ll_footer_view, null);
        ll_loadmore = (LinearLayout) footerView.findViewById(R.id.ll_loadmore);
        ll_loadagain = (LinearLayout) footerView.findViewById(R.id.ll_loadagain);
    }

    @Override
    public void initEvent() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyApplication.ids.clear();
                // The player gets a one-item id list holding only this comment's work, so position
                // 0 points at it.
                MyApplication.ids.add(commentBeans.get(position).getWorkid());
                Intent intent = new Intent(context, PlayAudioActivity.class);
                intent.putExtra("from", "info_comment");
                intent.putExtra("id", commentBeans.get(position).getWorkid());
                intent.putExtra("position", 0);
                startActivity(intent);
                InforCommentActivity.this.overridePendingTransition(R.anim.activity_open, 0);
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount counts an added footer, so with a full page of 20 rows plus the footer
                // the trigger is position 20 being visible.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (hasNextPage) {
                        // Cleared first so that repeated scroll-state changes during the request
                        // start no second load.
                        hasNextPage = false;
                        loadData();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reset so the pre-increment requests page 1; isRefrsh makes loadDataSuccess
                // replace the rows instead of appending.
                page = 0;
                isRefrsh = true;
                loadData();
            }
        });
        ll_loadagain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onMyError has stepped page back by one, so this requests the failed page again.
                loadData();
            }
        });
        iv_nonet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visible only after a failed first page set page to 0, so this asks for page 1
                // again.
                loadData();
            }
        });
    }

    @Override
    public void initData() {
        commentBeans = new ArrayList<>();
        inforcomentAdapter = new InforCommentAdapter(context, commentBeans);
        mListView.setAdapter(inforcomentAdapter);
        loadData();
    }

    @Override
    public void loadDataSuccess(String responseString) {
        // The flag is set and then cleared at once, so HideMsgEvent is posted on every response
        // that reaches here, before checkCode and even when no items come back.
        isFirstLoadSuccess = true;
        ll_nonet.setVisibility(View.GONE);
        if (isFirstLoadSuccess) {
            EventBus.getDefault().post(new Event.HideMsgEvent(msgEvent));
            isFirstLoadSuccess = false;
        }
        boolean checkCode = ParseUtils.checkCode(responseString);
        try {
            if (checkCode) {
                JSONObject jsonObject = new JSONObject(responseString);
                // Items are read from the top level of the response, with no nested data object as
                // in other list requests.
                String resultlist = jsonObject.getString("items");
                List<InforCommentBean> mList = new Gson().fromJson(resultlist,
                        new TypeToken<List<InforCommentBean>>() {
                        }.getType());
                // A refresh replaces the rows, so one that returns no items empties the list and
                // shows the empty view, as does a load with nothing in the list.
                if (mList.size() > 0) {
                    ll_nodata.setVisibility(View.GONE);
                    if (isRefrsh) {
                        commentBeans.clear();
                    }
                    commentBeans.addAll(mList);
                    inforcomentAdapter.notifyDataSetChanged();
                } else if (isRefrsh || commentBeans.size() == 0) {
                    commentBeans.clear();
                    inforcomentAdapter.notifyDataSetChanged();
                    ll_nodata.setVisibility(View.VISIBLE);
                }
                // Pages hold up to 20 items. The footer is added after a full page when the list
                // has none yet (a refresh keeps the one it has) and removed after a short page.
                if (mList.size() < 20) {
                    hasNextPage = false;
                    if (mListView.getFooterViewsCount() > 0)
                        mListView.removeFooterView(footerView);
                } else {
                    hasNextPage = true;
                    // For example, a refresh that returns 20 items while a footer is present keeps
                    // that one footer; one that returns 5 removes it and stops scroll paging.
                    if (mListView.getFooterViewsCount() == 0)
                        mListView.addFooterView(footerView, null, false);
                }
                isRefrsh = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A body that fails to parse shows the empty view; rows already loaded stay in the
            // list.
            ll_nodata.setVisibility(View.VISIBLE);
            Log.e("JSONException", e.toString());
        }
    }

    public void loadData() {
        // Pre-increment: page starts at 0, and a refresh or a failed first load sets it back to 0,
        // so the next call asks for page 1; a failed later page sets it back by one.
        String url = MyHttpClient.getInformation(userId, ++page);
        MyRequest.RequestGet(context, url, new RequestInterface() {
            @Override
            public void onLoadingStart() {
                // Only a first page that is not a refresh shows the full-screen loader; a refresh
                // uses the swipe spinner and later pages use the footer.
                if (!isRefrsh && page == 1)
                    showLoading(ll_loading);
                if (page > 1)
                    startFooterLoading(footerView);
            }

            @Override
            public void onMySuccess(String responseString) {
                loadDataSuccess(responseString);
            }

            @Override
            public void onMyError(String msg) {
                // A later page that fails for any reason gets the footer's reload view; a failed
                // first page gets the no-net view when offline, else a message.
                if (page > 1 || !NetWorkUtil.isNetworkAvailable(context)) {
                    if (page == 1) {
                        ll_nonet.setVisibility(View.VISIBLE);
                        page = 0;
                    } else {
                        // Back one page so the reload requests the failed page again.
                        page--;
                        ll_loadmore.setVisibility(View.GONE);
                        ll_loadagain.setVisibility(View.VISIBLE);
                    }
                } else
                    showNoServerMsg();
            }

            @Override
            public void onLoadingFinish() {
                // Uses the same condition as onLoadingStart, so the loader dismissed is the one
                // shown for a first page.
                if (!isRefrsh && page == 1)
                    disMissLoading();
                if (swipeLayout.isRefreshing())
                    swipeLayout.setRefreshing(false);
                // Ends the refresh state here along with its spinner, so a later scroll-triggered
                // load appends rather than replacing rows.
                isRefrsh = false;
                if (page > 1)
                    stopFooterLoading();
            }
        });
    }

    /**
     * Id of the comment being replied to; each ReplyComment event overwrites it, and toSendComment
     * reads whatever it holds when the reply is sent.
     */
    String c_id;//评论回复用

    /**
     * EventBus delivers to onEventMainThread methods on the main thread, so the dialog can be
     * shown directly here.
     */
    public void onEventMainThread(final Event.ReplyComment event) {
        c_id = event.getId();
        showCommentDialog();
    }

    CommentDialog commentDialog;

    public void showCommentDialog() {
        // Created once and kept; later events reuse the same dialog and its listener, which sends
        // to the current c_id.
        if (commentDialog == null) {
            commentDialog = new CommentDialog(context,
                    new CommentDialog.ICommentListener() {
                        @Override
                        public void toSend(String comment) {
                            toSendComment(comment);
                        }
                    });
        }
        // A second event while the dialog is open only updates c_id and does not show it again.
        if (!commentDialog.isShowing()) {
            commentDialog.showDialog();
        }
    }

    public void toSendComment(String content) {
        // Empty or whitespace-only input sends nothing and leaves the dialog as it is.
        if (!content.trim().equals("")) {
            RequestParams params = new RequestParams();
            params.put("id", c_id);
            params.put("userid", userId);
            params.put("comment", content);
            // Sends the comment id c_id, the user id and the text as query parameters of a GET
            // request.
            MyHttpClient.get(MyHttpClient.getAddCommentUrl(), params,//回复评论接口
                    new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              String responseString, Throwable throwable) {
                            // This path does not dismiss the dialog, so it stays open for another
                            // try.
                            showNetError();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            // Dismissed on any successful HTTP response; cleanData and the message
                            // follow only when checkCode accepts the body.
                            commentDialog.dismiss();
                            if (ParseUtils.checkCode(responseString)) {
                                Log.e("responseString", responseString);
                                commentDialog.cleanData();
                                showMsg("回复成功！");
                            }
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
