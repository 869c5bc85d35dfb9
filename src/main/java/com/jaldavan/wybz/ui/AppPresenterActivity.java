package com.jaldavan.wybz.ui;

/**
 * The presenter screens of the newer pages (search); they work as BasePresenterActivity does.
 */
public abstract class AppPresenterActivity<P> extends BasePresenterActivity<P> {
}
