/*
 * Loads one page of the zan list for an id and passes each request stage straight to IZanView:
 * start, success, failure and finish. Nothing is parsed here, so the view receives the raw
 * response string.
 */
package com.jaldavan.wybz.presenter;

import android.content.Context;

import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.common.interfaces.HttpLinstener;
import com.jaldavan.wybz.ui.iView.IZanView;

public class ZanPresenter extends BasePresenter<IZanView> {

    public ZanPresenter(Context context, IZanView iView) {
        super(context, iView);
    }


    public void loadData(Context mContext, String id, int page) {
        // page is passed through unchanged, so the caller keeps track of which page comes next.
        getData(mContext, MyHttpClient.getZanList(id, page), new HttpLinstener() {
            @Override
            public void OnSuccess(String result) {
                iView.loadDataSuccess(result);
            }

            @Override
            public void OnStart() {
                iView.loadDataStart();
            }

            @Override
            public void OnFinish() {
                iView.loadDataFinish();
            }

            @Override
            public void OnFail(String msg) {
                iView.loadDataFail(msg);
            }
        });
    }
}
