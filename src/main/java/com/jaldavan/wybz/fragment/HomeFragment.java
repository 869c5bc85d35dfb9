/*
 * Runs the home screen: a three-page ViewPager with tappable tab labels and a sliding underline, a
 * floating button that opens a toolbar with two creation shortcuts over a dimming frame, header
 * buttons for the side menu, login and search, and a strip that reopens the player. initData uses
 * views looked up in initView, so initView must run first. The tab index currIndex is shared by
 * tab clicks and the page listener. A broadcast receiver registered in initView starts or stops
 * the playing animation, and onDestroyView unregisters it.
 */
package com.jaldavan.wybz.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.fafaldo.fabtoolbar.widget.FABToolbarLayout;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.adapter.MyFragmentPagerAdapter;
import com.jaldavan.wybz.common.Event;
import com.jaldavan.wybz.service.PlayAudioService;
import com.jaldavan.wybz.ui.LoginActivity;
import com.jaldavan.wybz.ui.MakeSongActivity;
import com.jaldavan.wybz.ui.MakeWordActivity;
import com.jaldavan.wybz.ui.MyApplication;
import com.jaldavan.wybz.ui.play.PlayAudioActivity;
import com.jaldavan.wybz.ui.SearchActivity;
import com.jaldavan.wybz.utils.DensityUtil;
import com.jaldavan.wybz.utils.PhoneDeviceUtil;
import com.jaldavan.wybz.utils.PreferencesUtils;
import com.jaldavan.wybz.view.CircleImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

	private RelativeLayout rl_left;
	private RelativeLayout rl_search;
	private ViewPager mPager;
	private ArrayList<Fragment> fragmentsList;
	private Fragment home1;
	private Fragment home2;
	private Fragment home3;
	private ImageView underLine;
	private TextView tvTabHot;
	private TextView tvTabAll;
	private TextView tvTabActivity;
	private CircleImageView iv_headView;
	/**
	 * Underline geometry in pixels: left is the action bar height, used as a side inset, and
	 * underLineLength is one third of the width left between the two insets.
	 */
	protected int screenWidth;
	protected int left;
	protected int underLineLength;
	private ImageView fab_add;
	private FABToolbarLayout layout;
	private RelativeLayout rl_zuoci;
	private RelativeLayout rl_zuoqu;
	private View view;
	private LinearLayout ll_frame;
	private RelativeLayout rl_current_music;
	private ImageView ivPlayAnim;
	private AnimationDrawable anim;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setContentView(R.layout.fragment_home);
		return rootView;
	}

	@Override
	public void initView() {
		rl_zuoci = (RelativeLayout) findViewById(R.id.rl_zuoci);
		rl_zuoqu = (RelativeLayout) findViewById(R.id.rl_zuoqu);
		rl_current_music = (RelativeLayout) findViewById(R.id.rl_current_music);
		ll_frame = (LinearLayout) findViewById(R.id.ll_frame);
		ivPlayAnim = (ImageView) findViewById(R.id.iv_play_anim);
		// The cast only works if the image's drawable is an animation-list; it is stopped first so
		// it runs only when playback is under way.
		anim = (AnimationDrawable) ivPlayAnim.getDrawable();
		anim.stop();
		// status 3: a song is currently playing
		if (PlayAudioService.status==3){
			anim.start();
		}

		view = findViewById(R.id.view);
		mPager = (ViewPager) findViewById(R.id.vPager);
		// A limit of 3 is more than the two offscreen pages three tabs need, so every page
		// fragment stays alive while swiping.
		mPager.setOffscreenPageLimit(3);
		underLine = (ImageView) findViewById(R.id.iv_bottom_line);
		layout = (FABToolbarLayout) findViewById(R.id.fabtoolbar);
		iv_headView = (CircleImageView) findViewById(R.id.iv_headView);
		rl_left = (RelativeLayout) findViewById(R.id.rl_left);
		rl_search = (RelativeLayout) findViewById(R.id.rl_search);
		tvTabHot = (TextView) findViewById(R.id.tv_tab_1);
		tvTabAll = (TextView) findViewById(R.id.tv_tab_2);
		tvTabActivity = (TextView) findViewById(R.id.tv_tab_3);
		fab_add = (ImageView) findViewById(R.id.fabtoolbar_fab);
		// On devices with a navigation bar, the toolbar and frame get a bottom margin of the bar's
		// height so the bar does not cover them.
		if (PhoneDeviceUtil.checkDeviceHasNavigationBar(mContext)) {
			setMargins(layout, 0, 0, 0, DensityUtil.getNavigationBarHeight(mContext));
			setMargins(ll_frame, 0, 0, 0, DensityUtil.getNavigationBarHeight(mContext));
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.musicplay.action.ISPAUSE");
		filter.addAction("com.musicplay.action.ISPLAY");
		filter.addAction("com.musicplay.action.START");
		filter.addAction("com.musicplay.action.STOP");
		// ISPAUSE and STOP stop the animation, and START and ISPLAY start it. The receiver holds
		// the same anim instance created above. It is unregistered in onDestroyView.
		mContext.registerReceiver(ChangeReceiver, filter);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Matches the registration in initView; the receiver holds this fragment's anim, so it
		// must not outlive the view.
		mContext.unregisterReceiver(ChangeReceiver);
	}

	@Override
	public void initEvent() {
	    rl_current_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the player only when a current music id exists and the service status is
                // not 1, passing the id and source stored on MyApplication.
                if(!TextUtils.isEmpty(MyApplication.musicId) && PlayAudioService.status!=1){
					Intent intent = new Intent(mContext, PlayAudioActivity.class);
					intent.putExtra("id", MyApplication.musicId);
					intent.putExtra("from", MyApplication.from);
					startActivity(intent);
                }
            }
        });
		rl_zuoci.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The frame and toolbar are collapsed before leaving, so the screen is back in its
				// closed state on return.
				ll_frame.setVisibility(View.GONE);
				layout.hide();
				startActivity(MakeWordActivity.class);
			}
		});
		rl_zuoqu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ll_frame.setVisibility(View.GONE);
				layout.hide();
				startActivity(MakeSongActivity.class);
			}
		});
		rl_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A logged-in user's tap posts ChangeLeftEvent on the default EventBus for
				// whichever subscriber handles it; otherwise login opens.
				if (MyApplication.isLogin) {
					EventBus.getDefault().post(new Event.ChangeLeftEvent());
				} else {
					startActivity(LoginActivity.class);
				}
			}
		});
		rl_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(SearchActivity.class);
			}
		});
		// All three tab labels share this fragment's onClick, which maps the view id to a page
		// index.
		tvTabAll.setOnClickListener(this);
		tvTabHot.setOnClickListener(this);
		tvTabActivity.setOnClickListener(this);
		fab_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Expands the toolbar, then shows the frame behind it with a fade-in.
				layout.show();
				ll_frame.setVisibility(View.VISIBLE);
				ll_frame.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_in));
			}
		});
		// Tapping the frame's backdrop view collapses the toolbar and hides the frame.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				layout.hide();
				ll_frame.setVisibility(View.GONE);
				ll_frame.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_out));
			}
		});

	}

	/**
	 * Refreshes the header avatar from the saved user info. When logged in with an empty head URL,
	 * the image is left as it was; when logged out, it is reset to the default.
	 */
	public void updateUserInfo() {
		if (MyApplication.isLogin) {
			String headUrl = PreferencesUtils.getUserInfo(mContext).getHeadurl();
			if (!TextUtils.isEmpty(headUrl)) {
				loadHeadImage(headUrl, iv_headView, R.drawable.ic_default_head_56);
			}
		} else {
			iv_headView.setImageResource(R.drawable.ic_default_head);
		}

	}

	private int currIndex = 0;
	

	@Override
	public void initData() {
		updateUserInfo();
		screenWidth = DensityUtil.getScreenW(getActivity());
		left = DensityUtil.getActionBarHeight(getActivity());
		// Example: a 1080 px screen and a 168 px action bar give (1080 - 336) / 3 = 248 px per
		// tab. The underline then starts at x = 168 + 248 = 416.
		underLineLength = (screenWidth - left * 2) / 3;
		underLine.setX(left+underLineLength);
		fragmentsList = new ArrayList<Fragment>();

		home1 = new HomeFragment_1();
		home2 = new HomeFragment_2();
		home3 = new HomeFragment_3();
		fragmentsList.add(home1);
		fragmentsList.add(home2);
		fragmentsList.add(home3);
		// The list order fixes page indices 0, 1, 2, which must match tv_tab_1..3 in onClick and
		// changeTabColor.
		mPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentsList));
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mPager.setOffscreenPageLimit(3);

		mPager.setCurrentItem(0);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_tab_1:
			currIndex = 0;
			break;
		case R.id.tv_tab_2:
			currIndex = 1;
			break;
		case R.id.tv_tab_3:
			currIndex = 2;

			break;
		default:
			break;
		}
		// Jumps the underline to the slot of the chosen tab; with the numbers above, index 2 gives
		// 168 + 2 * 248 = 664.
		underLine.setX(left+currIndex * underLineLength);
		changeTabColor(currIndex);
		// The smooth scroll also fires onPageSelected and onPageScrolled, which set the same index
		// and colour again and move the underline.
		mPager.setCurrentItem(currIndex,true);
	}

	/**
	 * Colours the tab at pos yellow and the other two in the main text colour. Any pos outside
	 * 0..2 leaves all colours unchanged.
	 */
	private void changeTabColor(int pos) {
		switch (pos) {
		case 0:
			tvTabHot.setTextColor(getResources().getColor(R.color.yellow));
			tvTabAll.setTextColor(getResources().getColor(R.color.main_text_color));
			tvTabActivity.setTextColor(getResources().getColor(R.color.main_text_color));
			break;

		case 1:
			tvTabHot.setTextColor(getResources().getColor(R.color.main_text_color));
			tvTabAll.setTextColor(getResources().getColor(R.color.yellow));
			tvTabActivity.setTextColor(getResources().getColor(R.color.main_text_color));

			break;
		case 2:

			tvTabHot.setTextColor(getResources().getColor(R.color.main_text_color));
			tvTabAll.setTextColor(getResources().getColor(R.color.main_text_color));
			tvTabActivity.setTextColor(getResources().getColor(R.color.yellow));

			break;

		default:
			break;
		}
	}
	
	
	/**
	 * Keeps the tab colours and underline in step with swipes as well as with tab clicks.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			currIndex = position;
			changeTabColor(currIndex);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Moves the underline in proportion to the drag. Position 0 with offset 0.5 and the
			// numbers above gives 168 + 0 + 124 = 292.
			underLine.setX(left+underLineLength*position + underLineLength * positionOffset);
		}

		@Override
		public void onPageScrollStateChanged(int stateCode) {
		}
	}
	/**
	 * Maps the player's broadcasts onto the animation: pause and stop halt it, start and play run
	 * it, and any other action is ignored.
	 */
	private BroadcastReceiver ChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.musicplay.action.ISPAUSE")) {
				anim.stop();
			} else if (action.equals("com.musicplay.action.START")) {
				anim.start();
			} else if (action.equals("com.musicplay.action.STOP")) {
				anim.stop();
			} else if (action.equals("com.musicplay.action.ISPLAY")) {
				anim.start();
			}
		}
	};


}
