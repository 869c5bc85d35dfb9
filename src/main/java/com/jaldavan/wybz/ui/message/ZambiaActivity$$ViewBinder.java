package com.jaldavan.wybz.ui.message;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jaldavan.wybz.R;

public class ZambiaActivity$$ViewBinder<T extends ZambiaActivity> implements ButterKnife.ViewBinder<T> {
    @Override 
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        View view;
        view = finder.findRequiredView(source, R.id.listview, "field 'mListView'");
        target.mListView = finder.castView(view, R.id.listview, "field 'mListView'");
        view = finder.findRequiredView(source, R.id.ll_loading, "field 'll_loading'");
        target.ll_loading = finder.castView(view, R.id.ll_loading, "field 'll_loading'");
        view = finder.findRequiredView(source, R.id.ll_nonet, "field 'll_nonet'");
        target.ll_nonet = finder.castView(view, R.id.ll_nonet, "field 'll_nonet'");
        view = finder.findRequiredView(source, R.id.iv_nonet, "field 'iv_nonet'");
        target.iv_nonet = finder.castView(view, R.id.iv_nonet, "field 'iv_nonet'");
        view = finder.findRequiredView(source, R.id.ll_nodata, "field 'll_nodata'");
        target.ll_nodata = finder.castView(view, R.id.ll_nodata, "field 'll_nodata'");
        view = finder.findRequiredView(source, R.id.tv_nodata, "field 'tv_nodata'");
        target.tv_nodata = finder.castView(view, R.id.tv_nodata, "field 'tv_nodata'");
        view = finder.findRequiredView(source, R.id.iv_nodata, "field 'iv_nodata'");
        target.iv_nodata = finder.castView(view, R.id.iv_nodata, "field 'iv_nodata'");
        view = finder.findRequiredView(source, R.id.swipeLayout, "field 'swipeLayout'");
        target.swipeLayout = finder.castView(view, R.id.swipeLayout, "field 'swipeLayout'");
    }

    @Override public void unbind(T target) {
        target.mListView = null;
        target.ll_loading = null;
        target.ll_nonet = null;
        target.iv_nonet = null;
        target.ll_nodata = null;
        target.tv_nodata = null;
        target.iv_nodata = null;
        target.swipeLayout = null;
    }
}
