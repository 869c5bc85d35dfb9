/*
 * Runs a search screen: a keyword, a type (0 works, 1 lyrics, 2 users) and a 1-based page go to
 * SearchPresenter, and results fill one grid. The grid's adapter, column count, spacing and
 * padding are swapped whenever the type changes. Results come back through the ISearchView
 * callbacks: page 1 replaces the current list and later pages append. loadingSuccess re-arms
 * hasNextPage, so scrolling to the last item asks for the next page. Keywords saved in
 * preferences, and those the presenter delivers, become tappable chips in the FlowLayout, and each
 * chip searches at once.
 */
package com.jaldavan.wybz.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.OnClick;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.adapter.AllSongAdapter;
import com.jaldavan.wybz.adapter.LyricsAdapter;
import com.jaldavan.wybz.adapter.MyFollowAdapter;
import com.jaldavan.wybz.bean.LyricBean;
import com.jaldavan.wybz.bean.MusicBean;
import com.jaldavan.wybz.bean.UserBean;
import com.jaldavan.wybz.presenter.SearchPresenter;
import com.jaldavan.wybz.ui.AppPresenterActivity;
import com.jaldavan.wybz.ui.MyApplication;
import com.jaldavan.wybz.ui.iView.ISearchView;
import com.jaldavan.wybz.ui.mine.UserInfoActivity;
import com.jaldavan.wybz.ui.play.PlayAudioActivity;
import com.jaldavan.wybz.view.FlowLayout;
import com.jaldavan.wybz.view.SearchPopWindow;
import com.jaldavan.wybz.utils.DensityUtil;
import com.jaldavan.wybz.utils.KeyBoardUtils;
import com.jaldavan.wybz.utils.PreferencesUtils;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends AppPresenterActivity<SearchPresenter> implements ISearchView {

    /**
     * Kept as a field so the anonymous listeners can pass the activity where a Context is needed.
     */
    Context context = this;

    AllSongAdapter adapter;
    MyFollowAdapter userAdapter;
    LyricsAdapter lyricsAdapter;

    /**
     * recommendBeans and lyricBeans are created in initData, but userBeans stays null until the
     * popup switches to type 2. Code reading userBeans therefore runs only when type is 2.
     */
    List<MusicBean> recommendBeans;
    List<LyricBean> lyricBeans;
    List<UserBean> userBeans;


    /**
     * Reset to 1 for every new query, chip tap or type change, and raised by one per
     * scroll-triggered request.
     */
    int page = 1;
    /**
     * Passed unchanged as the third MyFollowAdapter argument.
     */
    int userType = 2;

    int type;//所选搜索类型标志,0:作品1:歌词2:用户

    /**
     * Works as a one-shot guard: the scroll handler clears it before asking for the next page, so
     * repeated scroll events send one request until a result sets it again.
     */
    boolean hasNextPage = false;

    GridViewWithHeaderAndFooter gridView;
    EditText inputEt;
    ImageView cleanIv, iv_nodata;
    LinearLayout ll_loading, ll_nodata, ll_back, ll_top_left;

    TextView tv_nodata, tv_search, tv_select_type;

    FlowLayout flowlayout;//搜索关键字显示

    SearchPopWindow searchPopWindow;
    SearchPresenter searchPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initPresenter() {
        // initEvent and initData use views that initView assigns, so initView must have run before
        // this method.
        searchPresenter = new SearchPresenter(this, this);
        searchPresenter.init();
        initEvent();
        initData();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_search;
    }

    @Override
    public void initView() {
        // dpi10 and dpi15 are multiples of one conversion, so the three gaps stay in exact 1:2:3
        // ratio; if 5dp converts to 15px, they are 30 and 45.
        dpi5 = DensityUtil.dip2px(context, 5);
        dpi10 = 2 * dpi5;
        dpi15 = 3 * dpi5;
        gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.gridView);
        gridView.setPadding(dpi15, dpi10, dpi15, 0);
        inputEt = (EditText) findViewById(R.id.search_et_input);
        cleanIv = (ImageView) findViewById(R.id.search_iv_clean);
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
        ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
        iv_nodata = (ImageView) findViewById(R.id.iv_nodata);
        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_select_type = (TextView) findViewById(R.id.tv_select_type);
        ll_top_left = (LinearLayout) findViewById(R.id.ll_top_left);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);

        flowlayout = (FlowLayout) findViewById(R.id.flowlayout);

        // Stays hidden until initChildViews has added chips.
        flowlayout.setVisibility(View.GONE);
        flowlayout.setHorizontalSpacing(DensityUtil.dip2px(context, 10));
        flowlayout.setVerticalSpacing(DensityUtil.dip2px(context, 10));


        tv_nodata.setText("没有搜索结果");
        iv_nodata.setImageResource(R.drawable.ic_nosearch);
    }


    public void initEvent() {
        inputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text of only spaces counts as empty, so the clear button is hidden for it too.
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
                // Taps in lyrics mode (type 1) open nothing.
                if (type == 0) {
                    // The shared id list is replaced with every item id of the current result list
                    // in order, so the position sent in the intent indexes into it; tapping the
                    // third item sends position 2, and ids[2] is that item's id.
                    MyApplication.ids.clear();
                    for (MusicBean recommendBean : recommendBeans) {
                        MyApplication.ids.add(recommendBean.getItemid());
                    }
                    Intent intent = new Intent(SearchActivity.this, PlayAudioActivity.class);
                    intent.putExtra("id", recommendBeans.get(position).getItemid());
                    intent.putExtra("position", position);
                    intent.putExtra("from", "searchlist");
                    startActivity(intent);
                    SearchActivity.this.overridePendingTransition(R.anim.activity_open, 0);
                } else if (type == 2) {
                    UserBean userBean = userBeans.get(position);
                    Intent intent = new Intent(SearchActivity.this, UserInfoActivity.class);
                    intent.putExtra("authorid", userBean.getUserid());
                    startActivity(intent);
                    SearchActivity.this.overridePendingTransition(R.anim.right_in_anim, R.anim.left_out_anim);
                }
            }
        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // The request goes out when the last item is visible as the scroll state changes.
                // If it fails, nothing sets hasNextPage back, so paging stops until the next
                // successful load.
                if (view.getLastVisiblePosition() == (view.getCount() - 1) && hasNextPage) {
                    hasNextPage = false;
                    page++;
                    // Uses the stored keyWord, not the field text, so the next page continues the
                    // last query even if the user has edited the input since.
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
                // A new query from the keyboard always starts at page 1; returning false lets the
                // editor's default handling still run.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    page = 1;
                    keyWord = inputEt.getText().toString();
                    search(keyWord);
                }
                return false;

            }
        });

    }

    /**
     * Holds the last query for paging and for the next-page request the scroll handler sends.
     */
    public static String keyWord = "";

    public void search(String keyword) {
        // LyricsAdapter highlights ui.SearchActivity.keyWord
        com.jaldavan.wybz.ui.SearchActivity.keyWord = keyWord = keyword;
        // The keyword is stored before this check, so a blank query still overwrites both static
        // copies but sends no request.
        if (keyWord.trim().equals("")) {
            showMsg("关键字不能为空");
            return;
        }
        searchPresenter.getSearchList(keyWord, type, page);
    }


    public void initData() {
        recommendBeans = new ArrayList<>();
        lyricBeans = new ArrayList<>();

        // Saved keywords appear at once; the later getKeyword call may deliver a list that
        // showKeywordList puts in their place.
        keywords = PreferencesUtils.getWordkeys(context);
        if (keywords.size() > 0) {
            initChildViews(keywords);
        }
        adapter = new AllSongAdapter(this, recommendBeans);
        // Two columns match the type 0 layout that the type popup sets up, since type starts at 0.
        gridView.setNumColumns(2);
        gridView.setAdapter(adapter);

        searchPresenter.getKeyword();
    }

    @OnClick(R.id.ll_back)
    void backClick() {
        finish();
    }


    int dpi5, dpi10, dpi15;

    @OnClick(R.id.search_iv_clean)
    void clearSearch() {
        // Opens the keyboard so the user can type the next query right away.
        KeyBoardUtils.openKeybord(inputEt, context);
        ll_nodata.setVisibility(View.GONE);
        inputEt.setText("");
        page = 1;
        hasNextPage = false;
        // Results are hidden and emptied only while the grid is visible; otherwise only the text,
        // page and paging flag are reset.
        if (gridView.getVisibility() == View.VISIBLE) {
            gridView.setVisibility(View.GONE);
            ll_nodata.setVisibility(View.GONE);
            clearList();
        }
    }

    /** Empties the list of the current type. */
    private void clearList() {
        if (type == 0) {
            recommendBeans.clear();
            adapter.notifyDataSetChanged();
        } else if (type == 1) {
            lyricBeans.clear();
            lyricsAdapter.notifyDataSetChanged();
        } else if (type == 2) {
            userBeans.clear();
            userAdapter.notifyDataSetChanged();
        }
    }

    @OnClick(R.id.tv_search)
    void toSearch() {
        // The search button does nothing while the current type's list has items, so a new query
        // needs the clear button first; the keyboard search action has no such check.
        if ((type == 0 && recommendBeans.size() > 0) || (type == 1 && lyricBeans.size() > 0) || (type == 2 && userBeans.size() > 0)) {
            return;
        }
        keyWord = inputEt.getText().toString();
        search(keyWord);
    }

    @OnClick(R.id.tv_select_type)
    void toSelect() {
        // Created on first use and reused for every later tap.
        if (searchPopWindow == null) {
            searchPopWindow = new SearchPopWindow(this, onClickListener);
        }
        searchPopWindow.showAsDropDown(ll_top_left);
    }


    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Choosing the type already selected changes nothing and only closes the popup.
            switch (v.getId()) {
                case R.id.tv_type1:
                    // A new list and adapter are built for the chosen type, so earlier results of
                    // that type are dropped. No search is sent; the user must search again.
                    if (type != 0) {
                        page = 1;
                        type = 0;
                        hasNextPage = false;
                        tv_select_type.setText("作品");
                        // The grid is hidden only when the empty view was showing; otherwise it
                        // stays visible with the new empty adapter.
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
                    break;
                case R.id.tv_type2:
                    if (type != 1) {
                        page = 1;
                        type = 1;
                        if (ll_nodata.getVisibility() == View.VISIBLE) {
                            ll_nodata.setVisibility(View.GONE);
                            gridView.setVisibility(View.GONE);
                        }
                        hasNextPage = false;
                        tv_select_type.setText("歌词");
                        // Lyrics use one column with spacing below each row, unlike the two-column
                        // works grid.
                        lyricBeans = new ArrayList<LyricBean>();
                        lyricsAdapter = new LyricsAdapter(context, lyricBeans);
                        gridView.setNumColumns(1);
                        gridView.setVerticalSpacing(dpi10);
                        gridView.setBackgroundColor(getResources().getColor(R.color.default_bg));
                        gridView.setPadding(0, 0, 0, dpi10);
                        gridView.setAdapter(lyricsAdapter);
                    }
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
                        userBeans = new ArrayList<>();
                        userAdapter = new MyFollowAdapter(context, userBeans, userType);
                        gridView.setNumColumns(1);
                        gridView.setPadding(0, 0, 0, 0);
                        gridView.setBackgroundColor(getResources().getColor(R.color.divider));
                        // Users are separated by a 2px gap that shows the divider-coloured
                        // background between rows.
                        gridView.setVerticalSpacing(2);
                        gridView.setAdapter(userAdapter);
                    }
                    break;


                default:
                    break;
            }
            // Runs after every click, including ids the switch ignores.
            searchPopWindow.dismiss();
        }
    };


    public void showView(View view) {
        if (view.getVisibility() == View.GONE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    List<String> keywords;

    public void initChildViews(List<String> mNames) {

        for (int i = 0; i < mNames.size(); i++) {
            // Entries are trimmed, and blank ones get no chip.
            final String keyWord = mNames.get(i).trim();
            if (!TextUtils.isEmpty(keyWord)) {
                TextView view = new TextView(this);
                view.setText(keyWord);
                view.setMinWidth(DensityUtil.dip2px(context, 68));
                view.setTextColor(getResources().getColor(R.color.txt_select));
                view.setBackgroundResource(R.drawable.text_bg);
                // A chip puts its text in the field with the cursor at the end and starts a fresh
                // search from page 1.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        page = 1;
                        inputEt.setText(keyWord);
                        inputEt.setSelection(keyWord.length());
                        search(keyWord);
                    }
                });
                view.setGravity(Gravity.CENTER);
                flowlayout.addView(view);
            }
        }
        // Made visible even when every entry was blank and no chip was added.
        flowlayout.setVisibility(View.VISIBLE);
    }


    public void loadingSuccess() {
        // Every delivered page re-arms paging; only showNoMoreData and the scroll handler turn it
        // off.
        hasNextPage = true;
        showView(gridView);
        KeyBoardUtils.closeKeybord(inputEt, context);
        ll_nodata.setVisibility(View.GONE);
    }


    @Override
    public void showMusicList(List<MusicBean> musicBeanList) {
        loadingSuccess();
        // A first page replaces the list; later pages are appended.
        if (page == 1) recommendBeans.clear();
        recommendBeans.addAll(musicBeanList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showLyricsList(List<LyricBean> lyricBeanList) {
        loadingSuccess();
        // lyricsAdapter exists here only if the popup has set type 1, which built it.
        if (page == 1) lyricBeans.clear();
        lyricBeans.addAll(lyricBeanList);
        lyricsAdapter.notifyDataSetChanged();
    }

    @Override
    public void showUserList(List<UserBean> userBeanList) {
        loadingSuccess();
        // userBeans and userAdapter are built when the popup switches to type 2.
        if (page == 1) userBeans.clear();
        userBeans.addAll(userBeanList);
        userAdapter.notifyDataSetChanged();
    }

    @Override
    public void showKeywordList(List<String> keywords) {
        // Old chips are removed so the presenter's list replaces the preference keywords instead
        // of adding to them.
        if (flowlayout.getChildCount() > 0) {
            flowlayout.removeAllViews();
        }
        initChildViews(keywords);
    }

    @Override
    public void showNoMoreData() {
        KeyBoardUtils.closeKeybord(inputEt, context);
        hasNextPage = false;
        // The empty view appears only when the first page has no results, and the list of an
        // earlier query is emptied. An empty later page only stops paging.
        if (page == 1) {
            ll_nodata.setVisibility(View.VISIBLE);
            // clearList empties the list of the type selected now, which is the type the request
            // was sent for.
            clearList();
        }
    }



    @Override
    public void showProgressBar() {

    }

    @Override
    public void hideProgressBar() {

    }

    /**
     * Only the base error view is shown; page and hasNextPage are left as they were.
     */
    @Override
    public void showErrorView() {
        showNetError();

    }
}
