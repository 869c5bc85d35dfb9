/*
 * Personal page contract: user info, follow/fan counts and deletion each end in a raw result or a
 * failure message.
 */
package com.jaldavan.wybz.ui.iView;

/**
 * 个人主页
 */
public interface IUserView extends IBaseView {
    void setUserInfo();

    void loadUserInfoSuccess(String result);

    void loadUserInfoFail(String msg);

    void loadFocusFansCountSuccess(String result);

    void loadFocusFansCountFail(String msg);

    void delSuccess(String result);

    void delFail(String msg);
}
