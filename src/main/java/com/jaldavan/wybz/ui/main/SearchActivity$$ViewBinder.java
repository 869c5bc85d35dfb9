/*
 * Wires four views of the search screen to click handlers. For each id, the finder must find the
 * view, and a debouncing listener calls the matching SearchActivity method. bind keeps no
 * references to the views, and unbind releases nothing.
 */
package com.jaldavan.wybz.ui.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.jaldavan.wybz.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class SearchActivity$$ViewBinder<T extends com.jaldavan.wybz.ui.main.SearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the layout; the description string names
    // the bound method in that failure's message.
    view = finder.findRequiredView(source, R.id.ll_back, "method 'backClick'");
    // DebouncingOnClickListener drops clicks that arrive too close together, so a double tap runs
    // backClick and the other handlers once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.backClick();
        }
      });
    view = finder.findRequiredView(source, R.id.search_iv_clean, "method 'clearSearch'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.clearSearch();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_search, "method 'toSearch'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.toSearch();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_select_type, "method 'toSelect'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.toSelect();
        }
      });
  }

  @Override
  public void unbind(T target) {
  }
}
