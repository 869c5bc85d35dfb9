package com.jaldavan.wybz.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;

import com.jaldavan.wybz.TestSupport;
import com.jaldavan.wybz.bean.RecommendBean;
import com.jaldavan.wybz.ui.play.PlayAudioActivity;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

/** 最新/热门: two grids of 20 a page; the next page at the bottom; the footer goes when a short page ends the list. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragment_2Test {
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	static GridViewWithHeaderAndFooter[] grids() {
		HomeFragment_2 home = Fragments.host(new HomeFragment_2());
		home.setUserVisibleHint(true);
		shadowOf(Looper.getMainLooper()).idle();
		GridViewWithHeaderAndFooter[] grids = new GridViewWithHeaderAndFooter[2];
		for (int i = 0; i < 2; i++) grids[i] = (GridViewWithHeaderAndFooter) home.getChildFragmentManager().getFragments().get(i).getView();
		return grids;
	}

	static int count(GridViewWithHeaderAndFooter grid) {
		return grid.getOriginalAdapter().getCount();
	}

	@Test
	public void newAndHotPageUntilAShortPageEndsTheList() {
		GridViewWithHeaderAndFooter[] grids = grids();
		TestSupport.waitFor(() -> count(grids[0]) == 20 && count(grids[1]) == 20);
		assertEquals("126", ((RecommendBean) grids[0].getOriginalAdapter().getItem(0)).getItemid());
		assertEquals("117", ((RecommendBean) grids[1].getOriginalAdapter().getItem(0)).getItemid());
		assertEquals(1, grids[1].getFooterViewCount());

		GridViewWithHeaderAndFooter hot = grids[1];
		hot.setSelection(hot.getCount() - 1);
		AbsListView.OnScrollListener bottom = ReflectionHelpers.getField(hot, "mOnScrollListener");
		bottom.onScrollStateChanged(hot, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestSupport.waitFor(() -> count(hot) == 26);
		assertEquals(0, hot.getFooterViewCount());

		hot.performItemClick(null, 21, 21);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PlayAudioActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(((RecommendBean) hot.getOriginalAdapter().getItem(21)).getItemid(), intent.getStringExtra("id"));
		assertEquals("hot", intent.getStringExtra("from"));
	}
}
