/*
 * Callbacks to start playback, to play a work by id and source string, and to delete a
 * UserMusicBean.
 */
package com.jaldavan.wybz.common;

import com.jaldavan.wybz.bean.UserMusicBean;

public interface IMusicListener {
    public void toPlay();

    public void toNetPlay(String id, String from);

    public void toLocalPlay(String id, String from);

    public void onDel(UserMusicBean music);
}
