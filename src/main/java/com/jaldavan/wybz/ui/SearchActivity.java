/*
 * Searches a remote catalogue in three modes (works, lyrics or users) and shows the hits in one
 * grid whose adapter and layout are swapped when the mode changes. Typing the search action,
 * tapping the search text or tapping a hot-word chip calls search, and the HTTP callbacks post
 * their raw responses to mHandler, which parses them and updates the list and adapter of the
 * current mode. The fields page, type, hasNextPage, uid and the static keyWord are shared by every
 * path, so each entry point resets page to 1 before a fresh search, and scrolling to the end
 * raises it to fetch the next page. Hot words are shown from preferences first and then rebuilt
 * from the server list, which is saved back to preferences.
 */
package com.jaldavan.wybz.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.adapter.AllSongAdapter;
import com.jaldavan.wybz.adapter.LyricsAdapter;
import com.jaldavan.wybz.adapter.MyFollowAdapter;
import com.jaldavan.wybz.bean.LyricBean;
import com.jaldavan.wybz.bean.RecommendBean;
import com.jaldavan.wybz.bean.UserBean;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.ui.play.PlayAudioActivity;
import com.jaldavan.wybz.utils.DensityUtil;
import com.jaldavan.wybz.utils.KeyBoardUtils;
import com.jaldavan.wybz.utils.ParseUtils;
import com.jaldavan.wybz.utils.PreferencesUtils;
import com.jaldavan.wybz.utils.ToastUtils;
import com.jaldavan.wybz.view.FlowLayout;
import com.jaldavan.wybz.view.SearchPopWindow;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Activity that doubles as the click listener for the clean, search and type views registered in
 * onCreate.
 */
public class SearchActivity extends AppCompatActivity implements View.OnClickListener {

    private Context context = this;
    // 热词
    private FlowLayout flowlayout;
    private EditText inputEt;
    private ImageView cleanIv;
    private TextView tv_search, tv_select_type;
    private LinearLayout ll_back, ll_nodata;
    private GridViewWithHeaderAndFooter gridView;
    private SearchPopWindow searchPopWindow;
    private LinearLayout ll_top_left;
    /**
     * Indexed by type, so type 0 sends "work", 1 sends "lyrics" and 2 sends "user" to the search
     * URL builders.
     */
    private String[] types = new String[]{"work", "lyrics", "user"};
    /**
     * Stays empty for works and lyrics and is filled from preferences only when the user mode is
     * chosen.
     */
    private String uid = "";
    /**
     * Static, so the last keyword outlives this instance; the scroll listener reuses it to ask for
     * later pages.
     */
    public static String keyWord = "";
    private AllSongAdapter adapter;
    private List<RecommendBean> recommendBeans;
    private MyFollowAdapter userAdapter;
    private List<UserBean> userBeans;
    private List<LyricBean> lyricBeans;
    private LyricsAdapter lyricsAdapter;
    /**
     * page counts from 1 and decides between the first-page and more-page URLs; pageSize is only
     * compared with the size of each response.
     */
    private int page = 1, pageSize = 10;
    /**
     * Current mode, 0 works, 1 lyrics, 2 users, starting at 0, which matches the works adapter set
     * up in initData.
     */
    private int type;
    private int userType = 2;

    private int dpi5, dpi10, dpi15;

    /**
     * Set from each response and cleared before a next-page request, so a scroll event cannot
     * start a second load while one is running.
     */
    private boolean hasNextPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        PushAgent.getInstance(context).onAppStart();

        // dpi10 and dpi15 are plain multiples of the 5 dp pixel value; if dip2px gives 10 px then
        // dpi10 is 20 and dpi15 is 30.
        dpi5 = DensityUtil.dip2px(context, 5);
        dpi10 = dpi5 * 2;
        dpi15 = dpi5 * 3;

        gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.gridView);
        ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);
        gridView.setPadding(dpi15, dpi10, dpi15, 0);

        inputEt = (EditText) findViewById(R.id.search_et_input);
        cleanIv = (ImageView) findViewById(R.id.search_iv_clean);
        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_select_type = (TextView) findViewById(R.id.tv_select_type);
        ll_top_left = (LinearLayout) findViewById(R.id.ll_top_left);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        flowlayout = (FlowLayout) findViewById(R.id.flowlayout);
        // Hidden until initChildViews adds at least one chip.
        flowlayout.setVisibility(View.GONE);

        flowlayout.setHorizontalSpacing(DensityUtil.dip2px(context, 10));
        flowlayout.setVerticalSpacing(DensityUtil.dip2px(context, 10));
        recommendBeans = new ArrayList<>();
        lyricBeans = new ArrayList<>();

        cleanIv.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        tv_select_type.setOnClickListener(this);

        inputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A blank or whitespace-only text hides the clear icon; any other text shows it.
                if (s.toString().trim().equals("")) {
                    cleanIv.setVisibility(View.GONE);
                } else {
                    cleanIv.setVisibility(View.VISIBLE);
                }
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Works open the player and users open a profile; a lyrics row has no click
                // action.
                if (type == 0) {
                    // Copies the ids of the whole result list in display order, so the position
                    // passed along indexes the same list the player sees.
                    MyApplication.ids.clear();
                    for (RecommendBean recommendBean : recommendBeans) {
                        MyApplication.ids.add(recommendBean.getItemid());
                    }
                    Intent intent = new Intent(SearchActivity.this, PlayAudioActivity.class);
                    intent.putExtra("id", recommendBeans.get(position).getItemid());
                    intent.putExtra("position", position);
                    intent.putExtra("from", "searchlist");
                    startActivity(intent);
                } else if (type == 2) {
                    UserBean userBean = userBeans.get(position);
                    Intent intent = new Intent(SearchActivity.this, UserInfoActivity.class);
                    intent.putExtra("authorid", userBean.getUserid());
                    intent.putExtra("author", userBean.getName());
                    intent.putExtra("headurl", userBean.getHeadurl());
                    startActivity(intent);
                }
            }
        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires on a scroll state change while the last cell is visible; hasNextPage is
                // cleared before the request so the next response decides whether paging
                // continues.
                if (view.getLastVisiblePosition() == view.getCount() - 1 && hasNextPage) {
                    hasNextPage = false;
                    page++;
                    search(keyWord);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        inputEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action starts a fresh first-page search; returning
                // false lets the editor keep its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    page = 1;
                    keyWord = inputEt.getText().toString();
                    search(keyWord);
                }
                return false;
            }
        });

        // Chips saved by an earlier run are shown at once, then initData replaces them once the
        // server list arrives.
        String keys = PreferencesUtils.getString("keys", context);
        if (!TextUtils.isEmpty(keys)) {
            // Splits the comma-joined string written by initChildViews, so "a,b" gives the chips a
            // and b.
            List<String> mNames = Arrays.asList(keys.split(","));
            initChildViews(mNames);
        }
        initData();
    }

    /**
     * Stores the keyword, builds the URL for the current mode and page, and hands the response to
     * mHandler as message 3 on success or -3 on failure.
     */
    private void search(String keyword) {
        // Written before the blank check, so even a rejected keyword replaces the one later pages
        // would use.
        keyWord = keyword;
        // A blank keyword shows the toast and sends no request.
        if (keyWord.trim().equals("")) {
            ToastUtils.toast(SearchActivity.this, "关键字不能为空");
            return;
        }
        String url = "";
        // Pages after the first use the more-list URL; page 1 uses the first-page URL.
        if (page > 1) {
            url = MyHttpClient.getSearchMorelist(keyWord, types[type], uid, page);
        } else {
            url = MyHttpClient.getSearchlist(keyWord, types[type], uid, page);
        }
        MyHttpClient.get(url, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                KeyBoardUtils.closeKeybord(inputEt, context);
                // Both callbacks close the keyboard and post to mHandler, so all list and view
                // changes happen in handleMessage.
                mHandler.sendEmptyMessage(-3);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                KeyBoardUtils.closeKeybord(inputEt, context);
                mHandler.sendMessage(mHandler.obtainMessage(3, responseString));
            }
        });
    }

    /**
     * Sets up the works grid, which matches the starting mode 0, and asks for the hot-word list
     * that mHandler shows as message 1.
     */
    private void initData() {
        adapter = new AllSongAdapter(this, recommendBeans);
        gridView.setNumColumns(2);
        gridView.setAdapter(adapter);
        MyHttpClient.get(MyHttpClient.getSearchword(), null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                mHandler.sendEmptyMessage(-1);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                mHandler.sendMessage(mHandler.obtainMessage(1, responseString));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_select_type:
                // The popup is built once and reused; its item clicks go to onClickListener.
                if (searchPopWindow == null) searchPopWindow = new SearchPopWindow(this, onClickListener);
                searchPopWindow.showAsDropDown(ll_top_left);
                break;
            case R.id.search_iv_clean:
                // Clears the text and paging state, and hides and empties the results only if the
                // grid is showing, using the list and adapter of the current mode.
                KeyBoardUtils.openKeybord(inputEt, context);
                inputEt.setText("");
                page = 1;
                hasNextPage = false;
                if (gridView.getVisibility() == View.VISIBLE) {
                    hideView(gridView);
                    hideView(ll_nodata);
                    if (type == 0) {
                        recommendBeans.clear();
                        adapter.notifyDataSetChanged();
                    } else if(type == 1){
                        lyricBeans.clear();
                        lyricsAdapter.notifyDataSetChanged();
                    }else if (type == 2){
                        userBeans.clear();
                        userAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case R.id.tv_search:
                // A search from this view runs only while the list of the current mode is empty;
                // once results are shown the tap returns without a request.
                if (type == 0 && recommendBeans.size() > 0 || (type == 1 && lyricBeans.size() > 0)
                        || (type ==2 && userBeans.size() > 0)) return;
                keyWord = inputEt.getText().toString();
                search(keyWord);
                break;
        }
    }

    /**
     * Handles the three items of the type popup; choosing the mode already in use only dismisses
     * the popup.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_type1:
                    // Each branch resets paging, replaces the list and adapter with new empty ones
                    // and changes the columns, spacing, padding and background of the grid; no
                    // search is started, so the user must search again.
                    if (type != 0) {
                        page = 1;
                        type = 0;
                        hasNextPage = false;
                        uid = "";
                        tv_select_type.setText("作品");
                        // If the no-data view was showing, both it and the grid are hidden;
                        // otherwise the grid stays visible with the new empty adapter.
                        if (ll_nodata.getVisibility() == View.VISIBLE) {
                            ll_nodata.setVisibility(View.GONE);
                            gridView.setVisibility(View.GONE);
                        }
                        recommendBeans = new ArrayList<>();
                        adapter = new AllSongAdapter(context, recommendBeans);
                        gridView.setNumColumns(2);
                        gridView.setVerticalSpacing(0);
                        gridView.setPadding(dpi15, dpi10, dpi15, 0);
                        gridView.setBackgroundColor(getResources().getColor(R.color.default_bg));
                        gridView.setAdapter(adapter);
                    }
                    searchPopWindow.dismiss();
                    break;
                case R.id.tv_type2:
                    if (type != 1) {
                        page = 1;
                        type = 1;
                        uid = "";
                        if (ll_nodata.getVisibility() == View.VISIBLE) {
                            ll_nodata.setVisibility(View.GONE);
                            gridView.setVisibility(View.GONE);
                        }
                        hasNextPage = false;
                        tv_select_type.setText("歌词");
                        lyricBeans = new ArrayList<>();
                        lyricsAdapter = new LyricsAdapter(context, lyricBeans);
                        gridView.setNumColumns(1);
                        gridView.setVerticalSpacing(dpi10);
                        gridView.setBackgroundColor(getResources().getColor(R.color.default_bg));
                        gridView.setPadding(0, 0, 0, dpi10);
                        gridView.setAdapter(lyricsAdapter);
                    }
                    searchPopWindow.dismiss();
                    break;
                case R.id.tv_type3:
                    if (type != 2) {
                        type = 2;
                        tv_select_type.setText("用户");
                        page = 1;
                        hasNextPage = false;
                        if (ll_nodata.getVisibility() == View.VISIBLE) {
                            ll_nodata.setVisibility(View.GONE);
                            gridView.setVisibility(View.GONE);
                        }
                        // Only the user mode sends the stored user id with its searches.
                        uid = PreferencesUtils.getUserId(context);
                        userBeans = new ArrayList<>();
                        // userType, fixed at 2, is passed to the follow adapter as it stands.
                        userAdapter = new MyFollowAdapter(context, userBeans, userType);
                        gridView.setNumColumns(1);
                        gridView.setPadding(0, 0, 0, 0);
                        gridView.setBackgroundColor(getResources().getColor(R.color.divider));
                        gridView.setVerticalSpacing(2);
                        gridView.setAdapter(userAdapter);
                    }
                    searchPopWindow.dismiss();
                    break;
            }
        }
    };

    /**
     * Runs the HTTP results on the thread that built the handler, the one that constructs the
     * activity; message 1 carries the hot words and 3 a search response, while -1 and -3 match no
     * case and change nothing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        List<String> keys = ParseUtils.parseKeylistBean(msg.obj.toString());
                        // Old chips are removed before the server list is added, so the saved ones
                        // are replaced and not doubled.
                        flowlayout.removeAllViews();
                        initChildViews(keys);
                    }
                    break;
                case 3:
                    String jsonData = (String) msg.obj;
                    if (jsonData != null) {
                        // Only responses that pass checkCode are parsed; others skip to the
                        // refresh below the parse block.
                        if (ParseUtils.checkCode(jsonData)) {
                            try {
                                JSONObject jsonObject = new JSONObject(jsonData);
                                // Results sit at data.info.searchlist.items; a missing level
                                // throws, and the catch below logs it with the lists left as they
                                // were.
                                String recommendData = jsonObject.getJSONObject("data").getJSONObject("info").getJSONObject("searchlist").getString("items");
                                Log.e("recommendData", recommendData);
                                // Any parsed response shows the grid, with a fade if it was gone,
                                // and hides the no-data view before the mode branch.
                                if (gridView.getVisibility() == View.GONE) showView(gridView);
                                ll_nodata.setVisibility(View.GONE);
                                if (type == 0) {
                                    List<RecommendBean> recommendList = new Gson().fromJson(recommendData, new TypeToken<List<RecommendBean>>() {
                                    }.getType());
                                    // An empty first page empties the list of an earlier keyword
                                    // and shows the no-data view, and break leaves the switch
                                    // before the refresh below. An empty later page only ends
                                    // paging.
                                    if (page == 1 && recommendList.size() == 0) {
                                        ll_nodata.setVisibility(View.VISIBLE);
                                        hasNextPage = false;
                                        recommendBeans.clear();
                                        adapter.notifyDataSetChanged();
                                        break;
                                    }
                                    // More pages are expected only when a page holds more items
                                    // than pageSize; with pageSize 10, 11 items sets it true, 10
                                    // items sets it false.
                                    hasNextPage = recommendList.size() > pageSize;
                                    if (recommendList.size() > 0) {
                                        Log.e("recommendList", "" + recommendList.size());
                                        // Page 1 replaces the old results and later pages append
                                        // to them.
                                        if (page == 1) recommendBeans.clear();
                                        recommendBeans.addAll(recommendList);
                                        adapter.notifyDataSetChanged();
                                    }
                                } else if (type == 1) {
                                    List<LyricBean> lyricBeanList = new Gson().fromJson(recommendData, new TypeToken<List<LyricBean>>() {
                                    }.getType());
                                    // Same rules as the works branch, applied to the lyrics list
                                    // and adapter.
                                    if (page == 1 && lyricBeanList.size() == 0) {
                                        ll_nodata.setVisibility(View.VISIBLE);
                                        hasNextPage = false;
                                        lyricBeans.clear();
                                        lyricsAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                    hasNextPage = lyricBeanList.size() > pageSize;
                                    if (lyricBeanList.size() > 0) {
                                        Log.e("lyricBeanList", "" + lyricBeanList.size());
                                        if (page == 1) lyricBeans.clear();
                                        for (LyricBean lyricBean: lyricBeanList){
                                            lyricBeans.add(lyricBean);
                                        }
                                        lyricsAdapter.notifyDataSetChanged();
                                    }
                                } else if (type == 2) {
                                    List<UserBean> userBeanList = new Gson().fromJson(recommendData, new TypeToken<List<UserBean>>() {
                                    }.getType());
                                    // Same rules as the works branch, applied to the user list and
                                    // adapter.
                                    if (page == 1 && userBeanList.size() == 0) {
                                        ll_nodata.setVisibility(View.VISIBLE);
                                        hasNextPage = false;
                                        userBeans.clear();
                                        userAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                    hasNextPage = userBeanList.size() > pageSize;
                                    if (userBeanList.size() > 0) {
                                        Log.e("userBeanList", "" + userBeanList.size());
                                        if (page == 1) userBeans.clear();
                                        userBeans.addAll(userBeanList);
                                        userAdapter.notifyDataSetChanged();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("Exception", e.toString());
                            }
                        }
                        // The works adapter is refreshed after every non-null response, whatever
                        // the mode, including those that fail checkCode.
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    /**
     * Sets visibility first, then plays the fade-in on the shown view.
     */
    private void showView(View view) {
        view.setVisibility(View.VISIBLE);
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
    }

    /**
     * Sets visibility to gone, then plays the fade-out animation on the view.
     */
    private void hideView(View view) {
        view.setVisibility(View.GONE);
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
    }

    /**
     * Flips a view between visible and gone, treating invisible as not visible.
     */
    private void ChangeView(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reports the page to the MobclickAgent analytics session, paired with the call in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * The keyword is compiled as a case-insensitive regex, so its regex characters act as pattern
     * syntax; each found text is wrapped in a red font tag wherever it appears, while the matcher
     * keeps scanning the unchanged input. With keyword ab, "Ab x ab" becomes "<font
     * color=red>Ab</font> x <font color=red>ab</font>".
     */
    private String getNewLyrics(String keyWord, String text) {
        Pattern pattern = Pattern.compile(keyWord, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String key = matcher.group(0);
            text = text.replace(key, "<font color=red>" + key + "</font>");
        }
        return text;
    }

    /**
     * Adds one centred chip per name and rebuilds the comma-joined keys preference from the
     * trimmed names; [" a", "b"] gives chips a and b and saves "a,b".
     */
    private void initChildViews(List<String> mNames) {
        // A non-empty list first clears the saved keys; an empty list adds no chips and still
        // saves an empty string below.
        if (mNames.size() > 0) {
            PreferencesUtils.putString("keys", "", context);
        }
        String keys = "";
        for (int i = 0; i < mNames.size(); i++) {
            TextView view = new TextView(this);
            // This local name hides the static field, so each chip searches with its own trimmed
            // text.
            final String keyWord = mNames.get(i).trim();
            String separator = i == mNames.size() - 1 ? "" : ",";
            keys += keyWord + separator;
            view.setText(keyWord);
            view.setMinWidth(DensityUtil.dip2px(context, 68));
            view.setTextColor(getResources().getColor(R.color.txt_select));
            view.setBackgroundResource(R.drawable.text_bg);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A chip click resets to page 1, puts its text in the input and searches at
                    // once in the current mode.
                    page = 1;
                    inputEt.setText(keyWord);
                    search(keyWord);
                }
            });
            view.setGravity(Gravity.CENTER);
            flowlayout.addView(view);
            flowlayout.setVisibility(View.VISIBLE);
        }
        PreferencesUtils.putString("keys", keys, context);
    }
}
