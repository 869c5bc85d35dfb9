/*
 * Shows the user's own works in a grid: a GridView backed by a MineMusicAdapter, to which setData,
 * setIMusicListener and getCount all delegate. The layout is built in the constructor, so callers
 * only supply data and a listener. A Handler maps message codes -1 and 1 to failure and success
 * toasts.
 */
package com.jaldavan.wybz.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.adapter.MineMusicAdapter;
import com.jaldavan.wybz.bean.UserMusicBean;
import com.jaldavan.wybz.common.IMusicListener;
import com.jaldavan.wybz.manager.DBManager;
import com.jaldavan.wybz.utils.ToastUtils;

import java.util.List;

/**
 *
 * 类说明：我的作品View
 *
 */
public class UserCZView extends LinearLayout {
    private final Context mContext;
    private MineMusicAdapter musicAdapter;
    private GridView contentGv;
    private DBManager dbManager;

    public UserCZView(Context context) {
        super(context);
        this.mContext = context;
        dbManager = new DBManager(context);
        initLayout();
    }

    public void initLayout() {
        // The layout is inflated without a parent and then added with MATCH_PARENT in both
        // directions, so the grid fills this LinearLayout whatever size the XML root declares.
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.view_user_cz, null);

        musicAdapter = new MineMusicAdapter(mContext, R.layout.item_music_mine);

        contentGv = (GridView) rootView.findViewById(R.id.user_gv_content);
        contentGv.setAdapter(musicAdapter);

        addView(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * 绑定数据
     * @param userMusicBeanList 数据
     */
    public void setData(List<UserMusicBean> userMusicBeanList){
        musicAdapter.setData(userMusicBeanList);
    }

    public void setIMusicListener(IMusicListener iml){
        musicAdapter.setIMusicListener(iml);
    }

    public int getCount(){
        // This reads from the same adapter that setData feeds, so it reflects whatever list was
        // last passed in.
        return musicAdapter.getCount();
    }

    /**
     * The Handler is created without a Looper argument, so it binds to the thread that constructs
     * the view. Code on other threads can post -1 or 1 here to show the matching toast on that
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1://失败
                    ToastUtils.toast(mContext, "失败");
                    break;
                case 1: //成功
                    ToastUtils.toast(mContext, "成功");
                    break;
            }
        }
    };
}
