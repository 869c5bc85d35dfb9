/*
 * Like-message list contract: a load with start, success, fail and finish callbacks.
 */
package com.jaldavan.wybz.ui.iView;

/**
 * 点赞消息
 */
public interface IZanView extends IBaseView {
    void loadData();

    void loadDataStart();

    void loadDataSuccess(String result);

    void loadDataFail(String msg);

    void loadDataFinish();
}
