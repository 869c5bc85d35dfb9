/*
 * Hosts the main screen: a content area that swaps between the home list and the user page, plus a
 * separate play area that layers the online and local player fragments. onCreate wires the tab and
 * menu clicks, builds the fragments in initFragments, then registers one PlayBroadcastReceiver for
 * seven actions and an update check. Song picks made in the home or user fragment come back
 * through the PlayerCallback methods, which route to switchPlayFragment and showPlayFragment.
 * currentFragment and currentPlayFragment record what each area last showed. The back key first
 * hides a visible player and only then counts toward the two-press exit.
 */
package com.jaldavan.wybz.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.pgyersdk.update.PgyUpdateManager;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.bean.UserBean;
import com.jaldavan.wybz.bean.UserUpdateListener;
import com.jaldavan.wybz.common.PlayBroadcastReceiver;
import com.jaldavan.wybz.common.PlayerCallback;
import com.jaldavan.wybz.utils.ActivityUtils;
import com.jaldavan.wybz.utils.UserUtils;

@SuppressLint("NewApi")
public class IndexActivity1 extends FragmentActivity implements View.OnClickListener, PlayerCallback {

	private FrameLayout frameLayoutContent;
	
	public MainFragment mainFragment;	
	
	UserFragment userFragment;
	PlayFragment playFragment;
	PlayLocalFragment playLocalFragment;
	Fragment currentFragment;

	/**
	 * Last fragment passed to showPlayFragment; it is the one hidden and stopped when a new song
	 * id arrives.
	 */
	private BasePlayFragment currentPlayFragment;	// 当前播放界面实例
	
	private ImageView mainTabView;
	private ImageView makeTabView;	// 创作
	private ImageView userTabView;	// 我的音乐
	private View barLayout;
	
	
	private View makeLayout;	
	private View hideLayout;
	private ImageView zuociView;
	private ImageView zuoquView;
	
	/**
	 * One receiver instance serves every action registered in registerPlayReceiver, and a single
	 * unregisterReceiver in onDestroy removes it from all seven filters.
	 */
	private PlayBroadcastReceiver playReceiver ;
	
	FragmentManager fragmentManager;
	/**
	 * Shared by every show and hide path, each of which begins a fresh transaction before using
	 * it, so no state carries over between calls.
	 */
	FragmentTransaction fragmentTransaction;
	
	/**
	 * Time in ms of the last back press that showed the exit toast; starting at 0 means the first
	 * press always shows the toast.
	 */
	private long lastExitClickTime = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		
		// The help screen opens only on first run; marking the run right afterwards stops it from
		// reopening on the next launch.
		if (UserUtils.isFirstRun(this)) {
			ActivityUtils.startActivity(this, HelpActivity.class);
			UserUtils.markFirstRun(this);
		}
		
		frameLayoutContent = (FrameLayout)findViewById(R.id.index_layout_content);
		
		mainTabView = (ImageView) findViewById(R.id.index_iv_main);
		makeTabView = (ImageView) findViewById(R.id.index_iv_make);
		userTabView = (ImageView) findViewById(R.id.index_iv_user);
		
		
		makeLayout = findViewById(R.id.index_layout_make);
		hideLayout = findViewById(R.id.index_layout_hide);
		barLayout = findViewById(R.id.index_layout_bar);
		zuociView = (ImageView)findViewById(R.id.index_iv_zuoci);
		zuoquView = (ImageView)findViewById(R.id.index_iv_zuoqu);
		
		mainTabView.setOnClickListener(this);
		makeTabView.setOnClickListener(this);
		userTabView.setOnClickListener(this);
		hideLayout.setOnClickListener(this);
		barLayout.setOnClickListener(this);
		zuociView.setOnClickListener(this);
		zuoquView.setOnClickListener(this);
		
		// 碎片初始化
		initFragments();
        // 最后初始化注册广播
        registerPlayReceiver();
        registerUpdateManager();
        
	}

	private void registerUpdateManager() {
		PgyUpdateManager.register(this, new UpdateCallback(this));
	}


	/**
	 * 注册播放页面的广播
	 */
	private void registerPlayReceiver() {
		playReceiver = new PlayBroadcastReceiver();
		playReceiver.setIMusicPlayListener( new PlayListener(this));
        
        // 注册广播初始化音乐
        registerReceiver(playReceiver, new IntentFilter("action_music_init"));
        // 注册广播播放暂停
        registerReceiver(playReceiver, new IntentFilter("action_music_pp"));
        // 刷新用户数据
        registerReceiver(playReceiver, new IntentFilter("action_update_user"));
        // 刷新背景图片
        registerReceiver(playReceiver, new IntentFilter("action_update_photo"));
        
        registerReceiver(playReceiver, new IntentFilter("action_home"));
        registerReceiver(playReceiver, new IntentFilter("action_user"));
        registerReceiver(playReceiver, new IntentFilter("action_update_home"));
        
	}

	/**
	 * 初始化碎片
	 */
	private void initFragments() {
		fragmentManager = getSupportFragmentManager();
        mainFragment = new MainFragment();
        userFragment=new UserFragment();
        playFragment=new PlayFragment();
        playLocalFragment = new PlayLocalFragment();
        // Only these two fragments get this activity as their PlayerCallback, so their selections
        // reach onSongSelected and onLocalSongSelected.
        mainFragment.setMusicListener(this);
        userFragment.setMusicListener(this);
        // currentFragment is still null here, so the first switch adds mainFragment without hiding
        // anything.
        switchFragment(mainFragment);
	}
	
	/**
	 * 显示播放页面并隐藏当前页面，根据ID判断是否刷新当前播放音乐
	 * @param id
	 */
	private void switchPlayFragment(BasePlayFragment fragment, String id, String from) {	
        // 播放ID
        showPlayFragment(fragment, id);

        // A null or "" id only brings the player forward, as restorePlayFragment does; a non-empty
        // id also loads that song into the fragment along with its source tag.
        if (id != null && !id.equals("")) {
        	
        	fragment.setItemid(this, id, from);
		}
		
	}

	/**
	 * 显示播放碎片，ID不为空时先隐藏当前播放碎片
	 * @param fragment
	 * @param id
	 */
	private void showPlayFragment(BasePlayFragment fragment, String id) {	
		fragmentTransaction = fragmentManager.beginTransaction();
        // The previous player is hidden and its music stopped only when a new song id is given;
        // restoring with "" leaves it alone. For example, picking local song "7" while
        // playFragment is current hides and stops playFragment, then shows playLocalFragment.
        if (currentPlayFragment != null && id != null && !id.equals("")) {
			fragmentTransaction.hide(currentPlayFragment);
			currentPlayFragment.stopMusic();
		}
        // A player is added to index_layout_play on first use and only shown afterwards, so each
        // player instance keeps its state across switches.
        if (!fragment.isAdded()) {
        	fragmentTransaction.add(R.id.index_layout_play, fragment).show(fragment).commit();
			
		}else {
			fragmentTransaction.show(fragment).commit();
		}
        
        currentPlayFragment = fragment;
	}
		
	
	
	
	/**
	 * 切换主界面与个人中心界面
	 * @param fragment
	 */
	public void switchFragment(Fragment fragment) {
		// Choosing the fragment that is already shown does nothing, so repeated tab taps create no
		// transactions.
		if(currentFragment != fragment){
			fragmentTransaction = fragmentManager.beginTransaction();
			// Main slides in from the left and user from the right; any other fragment switches
			// without custom animation.
			if (fragment == mainFragment) {
				// 主界面切换动画
				fragmentTransaction.setCustomAnimations(R.anim.left_in_anim, R.anim.right_out_anim);
			}else if (fragment == userFragment) {
				// 个人中心切换动画
				fragmentTransaction.setCustomAnimations(R.anim.right_in_anim, R.anim.left_out_anim);
			}
			
			// 隐藏当前碎片
			if (currentFragment != null) {				
				fragmentTransaction.hide(currentFragment);
			}
			
			// 添加或显示切换碎片
			if(!fragment.isAdded()){
				// commitAllowingStateLoss lets the switch proceed even after the activity state is
				// saved, at the cost that the change may not be restored.
				fragmentTransaction.add(R.id.index_layout_content, fragment).commitAllowingStateLoss();
			}else{
				fragmentTransaction.show(fragment).commitAllowingStateLoss();
			}
			
			currentFragment = fragment;
		}
	}
	

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.index_iv_main:					// 主界面
			switchFragment(mainFragment);
			break;
		case R.id.index_iv_user:					// 个人中心
			
			UserBean userInfo =UserUtils.getUser(this);
			
			// Without a stored user id the tab opens LoginActivity instead, and currentFragment
			// stays as it was.
			if(userInfo != null && userInfo.getUserid() != null){
				switchFragment(userFragment);
				
			}else{
				ActivityUtils.startActivity(this,LoginActivity.class);
			}
			
			break;
		case R.id.index_iv_make:					// 创作
		case R.id.index_layout_hide:
			toggleMakeLayout();
			break;
		case R.id.index_iv_zuoci:					// 作词
			// Music is told to stop before the lyrics editor opens; toggleMakeLayout then flips
			// the creation menu's visibility.
			sendBroadcast(new Intent("action_stop_music"));
			// 跳转作词界面
			ActivityUtils.startActivity(this, MakeWordActivity.class);
			overridePendingTransition(R.anim.push_left_in, R.anim.left_out_anim);
			toggleMakeLayout();
			break;
		
		case R.id.index_iv_zuoqu:					// 作曲
			sendBroadcast(new Intent("action_stop_music"));
			// 跳转作曲界面
			ActivityUtils.startActivity(this,  MakeSongActivity.class);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			toggleMakeLayout();
			break;
		case R.id.index_layout_bar:	
			// 菜单是否被打开
			if (makeLayout.getVisibility() == View.VISIBLE) {
				makeLayout.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}
	

	/**
	 * 显示或隐藏创作界面
	 */
	private void toggleMakeLayout(){
		// 菜单是否被打开
		if (makeLayout.getVisibility() == View.VISIBLE) {
			makeLayout.setVisibility(View.GONE);
		}else{
			makeLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// Back hides the online player first, else the local player, and goes to the exit check
		// only when neither is visible; every back press reports the key as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			if (playFragment != null && playFragment.isVisible()) {	// 隐藏在线播放页面并显示主界面
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.hide(playFragment).commit();
			} else 	// 隐藏本地播放页面并显示主界面
				if (playLocalFragment != null && playLocalFragment.isVisible()) {
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.hide(playLocalFragment).commit();
			} else {
				handleBackPress();
			}
		}else {
			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}


	/**
	 * 关闭activity流程
	 */
	public void handleBackPress() {
		// Exit needs two presses within 2000 ms. A press at t=10000 shows the toast and stores
		// 10000; a second press at 11500 (gap 1500) exits, while one at 12500 (gap 2500) shows the
		// toast again.
		if (System.currentTimeMillis() - lastExitClickTime > 2000) {
			Toast.makeText(this, "再次点击退出程序", Toast.LENGTH_SHORT).show();
			lastExitClickTime = System.currentTimeMillis();
		} else {
			// Ends the whole process rather than finishing only this activity.
			System.exit(0);
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// 注销广播
		unregisterReceiver(playReceiver);
	}


	@Override
	public void onUserInfoChanged(UserUpdateListener listener) {
		
		
	}
	
	@Override
	public void onLocalSongSelected(String id) {
		 // 播放本地音乐
		switchPlayFragment(playLocalFragment, id, "");
		
	}

	@Override
	public void onSongSelected(String id, String from) {
		
		 // 在线播放
		 switchPlayFragment(playFragment, id, from);
		
	}
	
	@Override
	public void restorePlayFragment() {
		
		
		// MyApplication.playTag selects which player to bring back: 0 is online and 1 is local,
		// and any other value shows nothing. The empty id shows the player without reloading or
		// stopping its song.
		switch (MyApplication.playTag) {
		case 0:
			
			// 显示在线播放颁片
			showPlayFragment(playFragment, "");
			
			
			break;
		case 1:
			// 显示离线播放颁片
			showPlayFragment(playLocalFragment, "");
			
			
		default:
			break;
		}
		
	}
	
	public class ChangeFragmentReceiveBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getStringExtra("data");
		}
		
	}
	
}
