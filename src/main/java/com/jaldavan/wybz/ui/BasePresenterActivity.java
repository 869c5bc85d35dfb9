package com.jaldavan.wybz.ui;

import android.os.Bundle;

import butterknife.ButterKnife;

/**
 * Base of the screens with a presenter: the layout of getLayoutRes, its ButterKnife binding, then
 * initView and initPresenter.
 */
public abstract class BasePresenterActivity<P> extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutRes());
        ButterKnife.bind(this);
        initView();
        initPresenter();
    }

    protected abstract int getLayoutRes();

    public abstract void initView();

    protected abstract void initPresenter();
}
