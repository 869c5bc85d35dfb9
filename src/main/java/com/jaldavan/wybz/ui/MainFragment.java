/*
 * Builds the home screen: a pull-to-refresh grid whose headers hold an ad pager, a change-batch
 * row, a nested grid and a label, followed by list items and a footer. Loading runs through
 * callback objects. loadHomeData is guarded by the loading flag, loadRecommend reloads the batch,
 * and loadUserMusic pages onward from page's id. musicListener must be set before onCreateView,
 * because setupGrid hands it to every adapter. An optional Timer polls every 5 s until onDestroy
 * cancels it.
 */
package com.jaldavan.wybz.ui;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.viewpagerindicator.CirclePageIndicator;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.adapter.AdAdapter;
import com.jaldavan.wybz.adapter.MusicAdapter;
import com.jaldavan.wybz.bean.PageBean;
import com.jaldavan.wybz.common.ApiClient;
import com.jaldavan.wybz.common.PlayBroadcastReceiver;
import com.jaldavan.wybz.common.PlayerCallback;
import com.jaldavan.wybz.common.ScreenUtils;
import com.jaldavan.wybz.utils.ActivityUtils;
import com.jaldavan.wybz.view.MyGridView;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.Timer;

public class MainFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
	SwipeRefreshLayout refreshLayout;	// 刷新数据
	private View topLayout;				// 顶部搜索栏布局
	private ImageView menuButton;		// 菜单开关
	private TextView searchView;		// 搜索布局
	private GridViewWithHeaderAndFooter contentGrid;		// 主要显示部分
	private AnimationDrawable menuAnimation;	// 菜单动画
	
	private PlayBroadcastReceiver playReceiver;
	
	MusicAdapter gridAdapter;
	MusicAdapter listAdapter;
	AdAdapter adAdapter;
	
	String keyword = "";
	
	ViewPager adPager;
	
	/**
	 * True while a home request is in flight; loadHomeData sends nothing while it is set.
	 */
	boolean loading;
	boolean loadingMore;
	
	private PlayerCallback musicListener;	// 播放监听
	Handler handler = new MainHandler(this);
	
	/**
	 * Paging cursor; a null page or an id of "-1" means there is nothing more to load.
	 */
	PageBean page;

	private Timer timer;

	/**
	 * Every call cancels the previous Timer and starts its own; onDestroy cancels it. PollTask
	 * first runs after 5000 ms and then every 5000 ms, on the Timer thread rather than the main
	 * thread.
	 */
	final void schedulePolling(){
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new PollTask(this), 5000, 5000);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 启动友盟统计程序
		PushAgent.getInstance(getActivity()).onAppStart();
		
		View view = inflater.inflate(R.layout.fragment_main, null);
		menuButton = (ImageView) view.findViewById(R.id.main_iv_menu);
		topLayout = view.findViewById(R.id.main_layout_top);
		searchView = (TextView) view.findViewById(R.id.main_tv_search);
		refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.main_layout_refresh);
		contentGrid = (GridViewWithHeaderAndFooter) view.findViewById(R.id.main_gv_content);

		// The menu icon is a frame animation, stopped at first and started only by
		// updateMenuAnimation while MyApplication.isPlay is true.
		menuAnimation = (AnimationDrawable)menuButton.getDrawable();
		menuAnimation.stop();
		menuButton.setOnClickListener(this);
		searchView.setOnClickListener(this);
		refreshLayout.setOnRefreshListener(this); // 设置刷新监听器
        // 设置进度条颜色
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
        	android.R.color.holo_green_light, android.R.color.holo_orange_light,
	        android.R.color.holo_red_light);
		
        setupGrid(contentGrid, inflater);
		
		refreshLayout.startLayoutAnimation();
		// The first load starts as soon as the view is built; pull-to-refresh calls the same
		// guarded method.
		loadHomeData();
		
		
		// 播放暂停事件
        view.setOnTouchListener(new TouchListener(this));
        
		return view;
	}
	
    private void loadHomeData() {
    	if (!loading) {
    		loading = true;
    		ApiClient.post(ApiClient.homeUrl(), null, new HomeDataCallback(this));
    	}
		
	}

	/**
	 * 添加头部、尾部布局并设置列表适配器
	 * @param contentGrid
	 * @param inflater
	 */
	private void setupGrid(GridViewWithHeaderAndFooter contentGrid, LayoutInflater inflater) {
		// The order of addHeaderView calls sets the display order: ads, hot row, nested grid, the
		// "new" label, then the list items.
		contentGrid.addHeaderView(createAdView(inflater));
		contentGrid.addHeaderView(createHotView(inflater));
		contentGrid.addHeaderView(createGridView(inflater));
		contentGrid.addHeaderView(inflater.inflate(R.layout.item_new, null));
     
        contentGrid.addFooterView(inflater.inflate(R.layout.item_foot, null));
        // The list adapter backs the outer grid's own items after the headers; it uses the same
        // layout and "piazza" tag as the nested grid.
        listAdapter = new MusicAdapter(getActivity(), R.layout.item_music_grid, "piazza");
        listAdapter.setIMusicListener(musicListener);
        contentGrid.setAdapter(listAdapter);
        
        contentGrid.setOnScrollListener(new ScrollListener(this));
	}
    
    final void loadRecommend(){
		ApiClient.post(ApiClient.recommendUrl(), null, new RecommendCallback(this));
    }

	final void loadUserMusic() {
		// For example, a page id of "-1" returns before loadingMore is set, so scrolling at the
		// end sends no request.
		if (page == null || page.getId().equals("-1")) {
			return;
		}
		loadingMore = true;
		ApiClient.post(ApiClient.homeMoreUrl(page.getId()), null, new UserMusicCallback(this));
	}

	
	/**
	 * 创建焦点图列表
	 * @param inflater
	 * @return
	 */
	private View createAdView(LayoutInflater inflater){
		View layoutView = inflater.inflate(R.layout.view_ad, null);
		adPager = (ViewPager) layoutView.findViewById(R.id.ad_vp_content);
		// The banner height is half the screen width, so a 1080 px wide screen gives 540 px, a 2:1
		// banner.
		adPager.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, ScreenUtils.getScreenWidth(getActivity()) / 2));
		adAdapter = new AdAdapter();
		adAdapter.setMusicListener(musicListener);
		adPager.setAdapter(adAdapter);
		
		CirclePageIndicator pageIndicator = (CirclePageIndicator) layoutView.findViewById(R.id.ad_pi_indicator);
		pageIndicator.setViewPager(adPager);
		return layoutView;
	}
	
	
	/**
	 * 换一批布局
	 * @param inflater
	 * @return
	 */
	private View createHotView(LayoutInflater inflater){
		View layoutView = inflater.inflate(R.layout.item_hot, null);
		layoutView.findViewById(R.id.hot_tv_change).setOnClickListener(new HotChangeListener(this));
		return layoutView;
	}
	  
    /**
    * 创建GridView的布局
    */  
    private View createGridView(LayoutInflater inflater){
    	MyGridView view = (MyGridView)inflater.inflate(R.layout.view_mygrid, null);
    	gridAdapter = new MusicAdapter(getActivity(), R.layout.item_music_grid, "piazza");
    	gridAdapter.setIMusicListener(musicListener);
		view.setAdapter(gridAdapter);
		return view;
    }

	@Override
	public void onRefresh() {
		loadHomeData();
	}

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_tv_search:
                ActivityUtils.startActivity(getActivity(), SearchActivity.class);
                break;
            case R.id.main_iv_menu:
                // The menu button reopens the player only when a song is current and a listener
                // has been set.
                if (MyApplication.currentMusic != null && musicListener != null) {
                    musicListener.restorePlayFragment();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 更新菜单控制按钮动画
     */
    public void updateMenuAnimation(){
    	if (MyApplication.isPlay) {
    		menuAnimation.start();
		} else {
			menuAnimation.stop();
		}
    }

	public void setMusicListener(PlayerCallback listener) {
		musicListener = listener;
	}

	public void refresh() {
		onRefresh();
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getActivity());
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the polling thread so PollTask no longer runs against a destroyed fragment.
		if (timer != null) {
			timer.cancel();
		}
	}
}
