/*
 * Hosts the newest and hottest song tabs as two child AllSongFragment pages in a ViewPager, with
 * two checkable labels as the tab headers. The pager and its children are created lazily and only
 * once, on the first initData call made after the view exists and while the fragment is visible to
 * the user. setUserVisibleHint updates isVisible and calls initData through onVisible. The label
 * clicks and the page listener keep the checked label matched to the shown page.
 */
package com.jaldavan.wybz.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;

/**
 * @Description: 首页--最新，热门
 */
public class HomeFragment_2 extends BaseFragment {

    private CheckedTextView tv_new, tv_hot;
    private ViewPager mPager;//页卡内容
    private ArrayList<Fragment> fragmentsList;
    private AllSongFragment newFragment, hotFragment;
    private boolean isPrepared;// 标志位，View已经初始化完成。
    private boolean mHasLoadedOnce; // 标志位，已经初始化完成。
    protected boolean isVisible;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setContentView(R.layout.fragment_home_2);
        isPrepared = true;
        // If rootView is still attached to a parent, it is detached so it can be returned and
        // attached again.
        ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null) {
            p.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void initView() {
        tv_new = (CheckedTextView) findViewById(R.id.tv_new);
        tv_hot = (CheckedTextView) findViewById(R.id.tv_hot);
        mPager = (ViewPager) findViewById(R.id.viewPager);
        // A limit of 2 keeps both child pages alive, so switching tabs does not recreate them.
        mPager.setOffscreenPageLimit(2);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the hint back through getUserVisibleHint and records it in isVisible, the flag
        // that initData checks.
        if (this.getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    protected void onVisible() {
        initData();
    }

    protected void onInvisible() {

    }

    @Override
    public void initEvent() {
        tv_new.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Acts only when the other tab is showing; tapping the label of the current tab
                // changes nothing.
                if (mPager.getCurrentItem() == 1) {
                    mPager.setCurrentItem(0);
                    tv_new.setChecked(true);
                    tv_hot.setChecked(false);
                }
            }
        });

        tv_hot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPager.getCurrentItem() == 0) {
                    mPager.setCurrentItem(1);
                    tv_new.setChecked(false);
                    tv_hot.setChecked(true);
                }
            }
        });
    }

    @Override
    public void initData() {
        // Returns until the view exists and the fragment is visible, and after the first
        // successful build, so the children are created once.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        fragmentsList = new ArrayList<Fragment>();
        newFragment = new AllSongFragment(1);
        hotFragment = new AllSongFragment(2);
        fragmentsList.add(newFragment);
        fragmentsList.add(hotFragment);
        mPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentsList));
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // Selecting page 0 is a no-op on a freshly set adapter, so onPageSelected does not fire
        // and the labels keep the checked state from the layout.
        mPager.setCurrentItem(0);
        mHasLoadedOnce = true;
    }

    /**
     * 页卡切换监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Also handles swipes, so both labels follow the page whichever way it was changed.
            if (position == 0) {
                tv_new.setChecked(true);
                tv_hot.setChecked(false);
            } else {
                tv_new.setChecked(false);
                tv_hot.setChecked(true);
            }
        }

    }
}
