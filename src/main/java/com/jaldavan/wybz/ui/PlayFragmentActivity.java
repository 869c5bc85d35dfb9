/*
 * Hosts a single PlayFragment, hands it the "id" and "from" extras from the launching intent, and
 * keeps it in step with playback by relaying two music broadcasts to it. A PlayBroadcastReceiver
 * is registered in onCreate for the music-init and play/pause actions, and it is unregistered in
 * onDestroy. Its init callback makes the fragment reload its data, and its play/pause callback
 * refreshes the button state. Umeng push and analytics hooks are tied to onCreate, onResume and
 * onPause.
 */
package com.jaldavan.wybz.ui;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.common.PlayBroadcastReceiver;

public class PlayFragmentActivity extends FragmentActivity {
    private Context context = this;

    private PlayFragment playFragment;
    private FragmentManager fragmentManager;

    private PlayBroadcastReceiver playBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_fragment);
        PushAgent.getInstance(context).onAppStart();
        fragmentManager = getSupportFragmentManager();
        // After a recreation (rotation) the fragment manager has already restored the fragment.
        playFragment = (PlayFragment) fragmentManager.findFragmentById(R.id.fragment_layout_play);
        if (playFragment == null) {
            playFragment = new PlayFragment();
            fragmentManager.beginTransaction().add(R.id.fragment_layout_play, playFragment).commit();
        }
        // This runs on every creation, including after a recreation, so the fragment always gets
        // the current intent's id and source. The activity is passed as the context.
        playFragment.setItemid(PlayFragmentActivity.this, getIntent().getStringExtra("id"),getIntent().getStringExtra("from"));
        initReceiver();
    }

    private void initReceiver() {
        playBroadcastReceiver = new PlayBroadcastReceiver();
        // Of the listener's callbacks, only the two music ones act here; the home and user
        // callbacks are left empty.
        playBroadcastReceiver.setIMusicPlayListener(new PlayBroadcastReceiver.IMusicPlayListener() {

            @Override
            public void updateHome() {

            }

            @Override
            public void updateUserPhoto() {

            }

            @Override
            public void updateUser() {

            }

            @Override
            public void showUser() {

            }

            @Override
            public void showHome() {

            }

            @Override
            public void onMusicPP() {
                if (playFragment != null) {
                    playFragment.updatePPStatus();
                }
            }

            @Override
            public void onMusicInit() {
                if (playFragment != null) {
                    playFragment.updateData();
                }
            }
        });
        // The same receiver object is registered for both actions, so the single
        // unregisterReceiver call in onDestroy removes it for both.
        registerReceiver(playBroadcastReceiver, new IntentFilter("action_music_init"));
        registerReceiver(playBroadcastReceiver, new IntentFilter("action_music_pp"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(playBroadcastReceiver);
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
