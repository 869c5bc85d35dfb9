/*
 * Connects RecommendFragment's view fields to the views of an inflated layout, and later releases
 * them. bind looks up each required id in source and casts it to the field's type. unbind sets the
 * same fields back to null. Both methods cover the same ten fields, so a new field must be added
 * to each.
 */
package com.jaldavan.wybz.ui.fragment;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.view.NoScrollGridView;
import com.jaldavan.wybz.view.NoScrollListView;

public class RecommendFragment$$ViewBinder<T extends RecommendFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws an exception naming the quoted field when the id is absent. castView
   * does the same when the view is not of the field's type. So a layout missing any of these ids
   * fails here at bind time, not at first use.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewPager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.viewGroup, "field 'group'");
    target.group = finder.castView(view, R.id.viewGroup, "field 'group'");
    view = finder.findRequiredView(source, R.id.gridview, "field 'gridView'");
    target.gridView = finder.castView(view, R.id.gridview, "field 'gridView'");
    view = finder.findRequiredView(source, R.id.recycler_view_recommendsong, "field 'recommendsongGv'");
    target.recommendsongGv = finder.castView(view, R.id.recycler_view_recommendsong, "field 'recommendsongGv'");
    view = finder.findRequiredView(source, R.id.listview, "field 'listView'");
    target.listView = finder.castView(view, R.id.listview, "field 'listView'");
    view = finder.findRequiredView(source, R.id.listview2, "field 'listView2'");
    target.listView2 = finder.castView(view, R.id.listview2, "field 'listView2'");
    view = finder.findRequiredView(source, R.id.ll_loading, "field 'll_loading'");
    target.ll_loading = finder.castView(view, R.id.ll_loading, "field 'll_loading'");
    view = finder.findRequiredView(source, R.id.tv_yueshuo, "field 'tv_yueshuo'");
    target.tv_yueshuo = finder.castView(view, R.id.tv_yueshuo, "field 'tv_yueshuo'");
    view = finder.findRequiredView(source, R.id.tv_recommend, "field 'tv_recommend'");
    target.tv_recommend = finder.castView(view, R.id.tv_recommend, "field 'tv_recommend'");
    view = finder.findRequiredView(source, R.id.tv_weeklist, "field 'tv_weeklist'");
    target.tv_weeklist = finder.castView(view, R.id.tv_weeklist, "field 'tv_weeklist'");
  }

  /**
   * Clearing the fields keeps the fragment from holding views of a layout that is gone; any later
   * access meets null.
   */
  @Override public void unbind(T target) {
    target.viewPager = null;
    target.group = null;
    target.gridView = null;
    target.recommendsongGv = null;
    target.listView = null;
    target.listView2 = null;
    target.ll_loading = null;
    target.tv_yueshuo = null;
    target.tv_recommend = null;
    target.tv_weeklist = null;
  }
}
