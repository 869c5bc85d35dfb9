/*
 * Binds ActivityFragment's three views to its fields by id and clears them on unbind.
 * findRequiredView makes a layout that lacks listview, listview2 or ll_loading fail as soon as
 * bind runs. The error message names the missing field.
 */
package com.jaldavan.wybz.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.jaldavan.wybz.R;

public class ActivityFragment$$ViewBinder<T extends com.jaldavan.wybz.ui.fragment.ActivityFragment> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listview, "field 'listView'");
    target.listView = finder.castView(view, R.id.listview, "field 'listView'");
    view = finder.findRequiredView(source, R.id.listview2, "field 'listView2'");
    target.listView2 = finder.castView(view, R.id.listview2, "field 'listView2'");
    view = finder.findRequiredView(source, R.id.ll_loading, "field 'll_loading'");
    target.ll_loading = finder.castView(view, R.id.ll_loading, "field 'll_loading'");
  }

  @Override public void unbind(T target) {
    // Nulling the fields leaves the fragment holding no reference to the views it was bound to.
    target.listView = null;
    target.listView2 = null;
    target.ll_loading = null;
  }
}
