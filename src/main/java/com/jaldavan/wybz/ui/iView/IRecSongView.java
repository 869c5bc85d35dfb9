/*
 * Song-list detail page contract: it shows the music list, a progress bar or a typed error view.
 */
package com.jaldavan.wybz.ui.iView;

import com.jaldavan.wybz.bean.MusicBean;

import java.util.List;

/**
 * 歌单详情页
 */
public interface IRecSongView extends IBaseView {
    void showErrorView(int type);

    void showMusicList(List<MusicBean> musicBeans);

    void showProgressBar();

    void hideProgressBar();
}
