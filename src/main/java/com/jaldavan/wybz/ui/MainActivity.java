/*
 * Hosts the app's main screen inside a sliding menu: the home fragment fills the front content and
 * the menu fragment sits behind it. Login and logout events from EventBus refresh both fragments
 * and switch whether the front panel can be swiped, using the same touch codes chosen at start-up
 * from MyApplication.isLogin. Registration on the bus in onCreate is paired with unregistering in
 * onDestroy, and the analytics calls are paired in onResume and onPause.
 */
package com.jaldavan.wybz.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.common.Event;
import com.jaldavan.wybz.fragment.HomeFragment;
import com.jaldavan.wybz.fragment.MenuFragment;
import com.jaldavan.wybz.utils.DensityUtil;
import com.jaldavan.wybz.utils.ViewInjectUtils;

import de.greenrobot.event.EventBus;

public class MainActivity extends SlidingActivity{

	SlidingMenu sm;
	MenuFragment menuFragment;
	HomeFragment homeFragment;
	Context context;
	int screenWidth;
	View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		context=this;
		ViewInjectUtils.inject(this);
		// Registered here and unregistered in onDestroy, so the bus keeps no reference to a
		// destroyed activity.
		EventBus.getDefault().register(this);
		
		PushAgent.getInstance(context).onAppStart();
		

		initView();
		initData();
	}

	private void initView() {

		screenWidth=DensityUtil.getScreenW(context);
		view=findViewById(R.id.view);
		
		setBehindContentView(R.layout.frame_menu);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		menuFragment=new MenuFragment();
		transaction.replace(R.id.menu, menuFragment);

		homeFragment=new HomeFragment();
		transaction.replace(R.id.content, homeFragment);
		transaction.commit();

		sm = getSlidingMenu();
		
		sm.setOnChangedListener(new SlidingMenu.OnChangedListener() {
			@Override
			public void onOffest(int offest) {
				// Opacity follows the menu's drag distance, e.g. an offset of -540 on a 1080 px
				// screen gives alpha 0.5; dividing by a Float keeps the integer division from
				// truncating to 0.
				view.setAlpha(Math.abs(offest)/Float.valueOf(screenWidth));
			}
		});
		

		// 阴影设置
		sm.setShadowWidth(10);
		sm.setShadowDrawable(R.drawable.shadow);

		// 偏移量
		sm.setBehindOffset(screenWidth/3);
		sm.setFadeDegree(0.35f);

		// Touch mode is 0 when logged in and 2 when not; the login and logout events below switch
		// between these same two values.
		if (MyApplication.isLogin) {
			sm.setTouchModeAbove(0);
		} else {
			sm.setTouchModeAbove(2);
		}
	}

	private void initData() {

	}

	public void onEventMainThread(Event.ChangeLeftEvent changeLeftEvent) {
		if(sm!=null){
			sm.toggle();
		}
	}

	public void onEventMainThread(Event.LoginSuccessEvent loginSuccessEvent) {
		if(menuFragment!=null){
			menuFragment.undateUserInfo();
		}
		if(homeFragment!=null){
			homeFragment.updateUserInfo();
		}

		if(sm!=null){
			sm.setTouchModeAbove(0);
		}
	}

	public void onEventMainThread(Event.LoginOutEvent loginOutEvent) {
		if(menuFragment!=null){
			menuFragment.undateUserInfo();
		}
		if(homeFragment!=null){
			homeFragment.updateUserInfo();
		}
		if(sm!=null){
			// Closes an open menu before the front panel's touch mode is set to 2.
			sm.showContent();
			sm.setTouchModeAbove(2);
		}
	}

	

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

}
