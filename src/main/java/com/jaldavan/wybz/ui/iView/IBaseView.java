package com.jaldavan.wybz.ui.iView;

/**
 * What every presenter's view has: BasePresenter.init() calls initView().
 */
public interface IBaseView {
	void initView();
}
