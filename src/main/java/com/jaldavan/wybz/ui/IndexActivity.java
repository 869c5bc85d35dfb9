/*
 * Main screen that swaps a home and a user fragment in the content area and shows one of two play
 * panels in a separate container. Bottom-bar taps switch the content fragment, toggle the make
 * menu or open the lyric and song editors. The content fragments report song choices through
 * PlayerCallback, and the activity then shows the matching panel and hands it the song id. One
 * PlayBroadcastReceiver, with a PlayListener on this activity, handles the app's music and user
 * broadcasts. currentFragment, currentPlayFragment and the shared transaction field carry state
 * between these paths. Back hides a visible play panel or needs a second press within two seconds
 * to exit.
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
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.bean.UserBean;
import com.jaldavan.wybz.bean.UserUpdateListener;
import com.jaldavan.wybz.common.PlayBroadcastReceiver;
import com.jaldavan.wybz.common.PlayerCallback;
import com.jaldavan.wybz.utils.ActivityUtils;
import com.jaldavan.wybz.utils.UserUtils;

/**
 * 主页面<BR>
 */
@SuppressLint("NewApi")
public class IndexActivity extends FragmentActivity implements
		View.OnClickListener, PlayerCallback {

	private Context context = IndexActivity.this;
	private FrameLayout contentLayout;
	private ImageView mainIcon;
	private ImageView makeIcon;
	private ImageView userIcon;

	/**
	 * Play panel shown last in index_layout_play. switchPlayFragment hides it and stops its music
	 * before showing a panel for a new song.
	 */
	private BasePlayFragment currentPlayFragment;

	// 制作按钮
	private View makeLayout;
	// 作词按钮
	private ImageView zuociIcon;
	// 作曲按钮
	private ImageView zuoquIcon;

	private View barLayout;
	private View hideLayout;

	/**
	 * Fragment now shown in index_layout_content. It is null until initFragments makes the first
	 * switch.
	 */
	Fragment currentFragment;

	public MainFragment mainFragment;
	UserFragment userFragment;
	PlayFragment playFragment;
	PlayLocalFragment playLocalFragment;

	FragmentManager fragmentManager;
	/**
	 * Shared by every fragment change in this class. Each change begins a new transaction before
	 * using it.
	 */
	FragmentTransaction transaction;

	PlayBroadcastReceiver playReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		// 推送回调
		PushAgent.getInstance(context).enable(new PushEnableCallback(this));
		// 第一次启动时提示
		if (UserUtils.isFirstRun(this)) {
			// 显示帮助页面
			ActivityUtils.startActivity(this, HelpActivity.class);
			UserUtils.markFirstRun(this);
		}

		// 找控件
		contentLayout = (FrameLayout) findViewById(R.id.index_layout_content);
		mainIcon = (ImageView) findViewById(R.id.index_iv_main);
		makeIcon = (ImageView) findViewById(R.id.index_iv_make);
		userIcon = (ImageView) findViewById(R.id.index_iv_user);
		makeLayout = findViewById(R.id.index_layout_make);
		hideLayout = findViewById(R.id.index_layout_hide);
		barLayout = findViewById(R.id.index_layout_bar);
		zuociIcon = (ImageView) findViewById(R.id.index_iv_zuoci);
		zuoquIcon = (ImageView) findViewById(R.id.index_iv_zuoqu);

		// 设置监听器
		mainIcon.setOnClickListener(this);
		makeIcon.setOnClickListener(this);
		userIcon.setOnClickListener(this);
		hideLayout.setOnClickListener(this);
		barLayout.setOnClickListener(this);
		zuociIcon.setOnClickListener(this);
		zuoquIcon.setOnClickListener(this);

		initFragments();

		registerReceivers();
		checkUpdate();//检测更新
	}
	
	private void checkUpdate() {
		//检测版本更新。蒲公英
		PgyUpdateManager.register(IndexActivity.this, new UpdateCallback(this));
	}
	private void registerReceivers() {

		// One receiver is registered once for each action. The single unregisterReceiver in
		// onDestroy removes all of these registrations.
		playReceiver = new PlayBroadcastReceiver();
		playReceiver.setIMusicPlayListener(new PlayListener(this));
		registerReceiver(playReceiver, new IntentFilter(
				"action_music_init"));
		registerReceiver(playReceiver,
				new IntentFilter("action_music_pp"));
		registerReceiver(playReceiver, new IntentFilter(
				"action_update_user"));
		registerReceiver(playReceiver, new IntentFilter(
				"action_update_photo"));
		registerReceiver(playReceiver, new IntentFilter(
				"action_home"));
		registerReceiver(playReceiver, new IntentFilter(
				"action_user"));
		registerReceiver(playReceiver, new IntentFilter(
				"action_update_home"));
	}

	public class ChangeFragmentReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getStringExtra("data");
		}

	}

	/**
	 * 初始化fragment
	 */
	private void initFragments() {
		fragmentManager = getSupportFragmentManager();

		// 初始化fragment
		mainFragment = new MainFragment();
		userFragment = new UserFragment();
		playFragment = new PlayFragment();
		// Only the two content fragments get this activity as their music listener. The play
		// panels are created here but added to the layout later, on first display.
		playLocalFragment = new PlayLocalFragment();

		// 设置回调
		mainFragment.setMusicListener(IndexActivity.this);
		userFragment.setMusicListener(IndexActivity.this);

		// 显示主页
		switchFragment(mainFragment);
	}

	/**
	 * 显示播放面板
	 */
	private void showPlayFragment(BasePlayFragment bf, String id, String from) {
		// 切换播放的fragment
		switchPlayFragment(bf, id);

		// An empty id only shows the panel. Playback starts only for a real id.
		if (id != null && !id.equals("")) {
			bf.setItemid(IndexActivity.this, id, from);
		}

	}

	/**
	 * 切换playFragment
	 */
	private void switchPlayFragment(BasePlayFragment bf, String id) {
		transaction = fragmentManager.beginTransaction();

		// An empty id, as from restorePlayFragment, re-shows a panel without hiding or stopping
		// the current one. With a real id the old panel is hidden and stopped even when it is bf
		// itself. The show below then shows it again in the same transaction, and setItemid starts
		// the new song.
		if (currentPlayFragment != null && id != null && !id.equals("")) {
			// 旧的fragment隐藏
			transaction.hide(currentPlayFragment);

			currentPlayFragment.stopMusic();
		}

		// A panel is added to its container on first use and only shown afterwards, so each play
		// fragment is added at most once.
		if (!bf.isAdded()) {
			transaction.add(R.id.index_layout_play, bf).show(bf).commit();
		} else {
			transaction.show(bf).commit();
		}

		currentPlayFragment = bf;
	}

	/**
	 * Fragment切换方法
	 */
	public void switchFragment(Fragment frag) {

		// Selecting the fragment already shown does nothing, so repeated taps on one icon start no
		// transaction.
		if (currentFragment != frag) {
			transaction = fragmentManager.beginTransaction();

			// Home slides in from the left and the user page from the right. Any other fragment
			// switches without an animation.
			if (frag == mainFragment) {
				transaction.setCustomAnimations(R.anim.left_in_anim,
						R.anim.right_out_anim);
			} else if (frag == userFragment) {
				transaction.setCustomAnimations(R.anim.right_in_anim,
						R.anim.left_out_anim);
			}

			if (currentFragment != null) {
				// 第一次使用switchFragment()时currentFragment为null，所以要判断一下
				transaction.hide(currentFragment);
			}
			// commitAllowingStateLoss lets a switch run even after the activity state has been
			// saved, at the cost that the change may be lost on restore.
			if (!frag.isAdded()) {
				transaction.add(R.id.index_layout_content, frag)
						.commitAllowingStateLoss();
			} else {
				transaction.show(frag).commitAllowingStateLoss();
			}

			currentFragment = frag;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.index_iv_main:
			switchFragment(mainFragment);
			break;
		case R.id.index_iv_make:
			toggleMakeMenu();
			break;
		case R.id.index_layout_hide:
			toggleMakeMenu();
			break;
		case R.id.index_iv_zuoci://点击创词
			// Asks any player to stop before the lyrics editor opens. The menu is then toggled so
			// it does not stay open on return.
			sendBroadcast(new Intent("action_stop_music"));
			ActivityUtils.startActivity(this, MakeWordActivity.class);
			overridePendingTransition(R.anim.push_left_in, R.anim.left_out_anim);
			toggleMakeMenu();
		
			break;
		case R.id.index_iv_zuoqu:
			sendBroadcast(new Intent("action_stop_music"));
			ActivityUtils.startActivity(this, MakeSongActivity.class);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			toggleMakeMenu();
		
			break;
		case R.id.index_iv_user:
			UserBean user = UserUtils.getUser(this);
			// Login is checked on every tap, so the user page is shown only while a stored user
			// with an id exists.
			if (user == null || user.getUserid() == null) {
				ActivityUtils.startActivity(this, LoginActivity.class);
			} else {
				switchFragment(userFragment);
			}
			
			break;
		case R.id.index_layout_bar:
			// Tapping the bar only closes an open make menu. It never opens it.
			if (makeLayout.getVisibility() == View.VISIBLE) {
				makeLayout.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 如果菜单显示,隐藏,反之
	 */
	private void toggleMakeMenu() {
		if (makeLayout.getVisibility() == View.VISIBLE) {
			makeLayout.setVisibility(View.GONE);
		} else {
			makeLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The online play panel is checked before the local one. Back is consumed in every
			// branch, so the system default never runs.
			if (playFragment != null && playFragment.isVisible()) {
				// 隐藏PlayFragment
				transaction = fragmentManager.beginTransaction();
				transaction.hide(playFragment).commit();
			} else if (playLocalFragment != null
					&& playLocalFragment.isVisible()) {// 隐藏本地播放器
				transaction = fragmentManager.beginTransaction();
				transaction.hide(playLocalFragment).commit();
			} else {
				// 退出程序
				exitApp();
			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private long lastBackPressTime = 0;

	// 退出程序
	public void exitApp() {
		// lastBackPressTime starts at 0, so the first press always shows the toast. A second press
		// within 2000 ms exits the process. A second press at 2500 ms shows the toast again and
		// restarts the window.
		if (System.currentTimeMillis() - lastBackPressTime > 2000) {
			Toast.makeText(this, "再次点击退出程序", Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
			System.exit(0);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 取消注册
		unregisterReceiver(playReceiver);
	}

	@Override
	public void onUserInfoChanged(UserUpdateListener callback) {
	}

	@Override
	public void onLocalSongSelected(String id) {
		// Local songs carry no source, so an empty from value is passed.
		showPlayFragment(playLocalFragment, id, "");
	}

	@Override
	public void onSongSelected(String songId, String from) {
		showPlayFragment(playFragment, songId, from);
	}

	@Override
	public void restorePlayFragment() {
		// playTag 0 re-shows the online panel and 1 the local one. Any other value shows nothing.
		// The empty id keeps current playback running.
		switch (MyApplication.playTag) {
		case 0:
			switchPlayFragment(playFragment, "");
			break;
		case 1:
			switchPlayFragment(playLocalFragment, "");
			break;

		default:
			break;
		}

	}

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

}
