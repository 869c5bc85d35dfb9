package com.jaldavan.wybz.ui;

import android.os.Bundle;

/**
 * Base of the paged lists: once the layout and views are injected, onCreate finds the views,
 * attaches the listeners and loads the first page; each answer goes to loadDataSuccess.
 */
public abstract class BaseListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initEvent();
        initData();
    }

    public abstract void initView();

    public abstract void initEvent();

    public abstract void initData();

    public abstract void loadDataSuccess(String responseString);
}
