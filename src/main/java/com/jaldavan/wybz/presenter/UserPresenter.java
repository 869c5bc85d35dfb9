package com.jaldavan.wybz.presenter;

import android.content.Context;

import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.ui.iView.IUserView;

/**
 * Requests of the profile pages: the user's works, favourites and lyrics, the follow and fan
 * counts, and deleting the own items. Each raw response string goes to the view.
 */
public class UserPresenter extends BasePresenter<IUserView> {

    public UserPresenter(Context context, IUserView iView) {
        super(context, iView);
    }

    public void getUserInfo(Context mContext, String userId) {
        getData(mContext, MyHttpClient.getMineUrl(userId), new ResultLinstener() {
            @Override
            public void OnSuccess(String result) {
                iView.loadUserInfoSuccess(result);
            }

            @Override
            public void OnFail(String msg) {
                iView.loadUserInfoFail(msg);
            }
        });
    }

    public void getFocusFansCount(Context mContext, String userId) {
        getData(mContext, MyHttpClient.getfocusfansnum(userId), new ResultLinstener() {
            @Override
            public void OnSuccess(String result) {
                iView.loadFocusFansCountSuccess(result);
            }

            @Override
            public void OnFail(String msg) {
                iView.loadFocusFansCountFail(msg);
            }
        });
    }

    /**
     * Deletes the comma-separated itemids of one tab: which 0 works, 1 lyrics, 2 favourites.
     */
    public void delItems(Context mContext, String userId, int which, String itemids) {
        String url = which == 0 ? MyHttpClient.getDelWorkUrl(itemids, userId)
                : which == 1 ? MyHttpClient.getDelLyricsUrl(itemids, userId) : MyHttpClient.getRemoveFavUrl(itemids, userId);
        getData(mContext, url, new ResultLinstener() {
            @Override
            public void OnSuccess(String result) {
                iView.delSuccess(result);
            }

            @Override
            public void OnFail(String msg) {
                iView.delFail(msg);
            }
        });
    }
}
