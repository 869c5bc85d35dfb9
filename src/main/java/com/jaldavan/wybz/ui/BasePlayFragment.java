/*
 * Declares what a play screen fragment must provide: switch the current audio id and its source,
 * stop playback, refresh shown data and refresh the play button.
 */
package com.jaldavan.wybz.ui;

import android.content.Context;
import android.support.v4.app.Fragment;

public abstract class BasePlayFragment extends Fragment {
    /**
     * 修改音频ID
     */
    public abstract void setItemid(Context context, String id, String from);

    /**
     * 停止播放
     */
    public abstract void stopMusic();

    /**
     * 更新UI
     */
    public abstract void updateData();

    /**
     * 更新播放按钮状态
     */
    public abstract void updatePPStatus();
}
