/*
 * Search page contract: music, lyrics, user and keyword results each arrive through their own
 * method, alongside the progress, no-more-data and error states.
 */
package com.jaldavan.wybz.ui.iView;

import com.jaldavan.wybz.bean.LyricBean;
import com.jaldavan.wybz.bean.MusicBean;
import com.jaldavan.wybz.bean.UserBean;

import java.util.List;

/**
 * 搜索页
 */
public interface ISearchView extends IBaseView {
    void showMusicList(List<MusicBean> musicBeanList);

    void showLyricsList(List<LyricBean> lyricBeanList);

    void showUserList(List<UserBean> userBeanList);

    void showKeywordList(List<String> keywords);

    void showNoMoreData();

    void showProgressBar();

    void hideProgressBar();

    void showErrorView();
}
