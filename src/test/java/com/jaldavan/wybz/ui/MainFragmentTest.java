package com.jaldavan.wybz.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.widget.GridView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	@Test
	public void probe() {
		IndexActivity a = Robolectric.buildActivity(IndexActivity.class).setup().get();
		MainFragment f = a.mainFragment;
		TestSupport.waitFor(() -> f.listAdapter.getCount() > 0);
		GridView g = (GridView) f.getView().findViewById(R.id.main_gv_content);
		System.out.println("PROBE children=" + g.getChildCount() + " h=" + g.getHeight() + " count=" + g.getCount() + " ads=" + f.adAdapter.getCount() + " hot=" + f.gridAdapter.getCount() + " page=" + f.userInfo.getId());
		g.setSelection(g.getCount() - 1);
		TestSupport.waitFor(() -> true);
		System.out.println("PROBE2 children=" + g.getChildCount() + " first=" + g.getFirstVisiblePosition() + " list=" + f.listAdapter.getCount() + " more=" + f.loadingMore);
		TestSupport.waitFor(() -> f.listAdapter.getCount() == 26);
		System.out.println("PROBE3 page=" + f.userInfo.getId());
	}
}
