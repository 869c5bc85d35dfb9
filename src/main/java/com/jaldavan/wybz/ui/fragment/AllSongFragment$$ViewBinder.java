/*
 * Binds AllSongFragment's gridView field to R.id.gridView and nulls it on unbind. A layout without
 * that id fails as soon as bind runs.
 */
package com.jaldavan.wybz.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.jaldavan.wybz.R;

public class AllSongFragment$$ViewBinder<T extends com.jaldavan.wybz.ui.fragment.AllSongFragment> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gridView, "field 'gridView'");
    target.gridView = finder.castView(view, R.id.gridView, "field 'gridView'");
  }

  @Override public void unbind(T target) {
    target.gridView = null;
  }
}
