/*
 * Turns seven broadcast action strings into calls on one registered IMusicPlayListener. onReceive
 * compares the intent's action with each string in turn and calls the matching method. Actions
 * that are not listed are ignored. Until setIMusicPlayListener is given a listener, or after it is
 * given null, every broadcast is dropped. The listener lives in a single field, so setting a new
 * one replaces the old one.
 */
package com.jaldavan.wybz.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlayBroadcastReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("action_music_init")) {
            if (iml != null)
                iml.onMusicInit();
        } else if (action.equals("action_music_pp")) {
            if (iml != null)
                iml.onMusicPP();
        } else if (action.equals("action_update_user")) {
            if (iml != null)
                iml.updateUser();
        } else if (action.equals("action_update_photo")) {
            if (iml != null)
                iml.updateUserPhoto();
        } else if (action.equals("action_home")) {
            if (iml != null)
                iml.showHome();
        } else if (action.equals("action_user")) {
            if (iml != null)
                iml.showUser();
        } else if (action.equals("action_update_home")) {
            if (iml != null)
                iml.updateHome();
        }
    }

    private IMusicPlayListener iml;

    /**
     * The receiver's owner implements this, with one method for each action string that onReceive
     * handles.
     */
    public interface IMusicPlayListener {
        public void onMusicInit();          //播放进度初始化

        public void onMusicPP();            //播放,暂停

        public void updateUser();           //更新UI

        public void updateUserPhoto();

        public void updateHome();

        public void showHome();

        public void showUser();
    }

    public void setIMusicPlayListener(IMusicPlayListener iml) {
        this.iml = iml;
    }

}
