/*
 * Shows the user's favourite music as a GridView backed by a MusicAdapter, to which setData and
 * setIMusicListener delegate. Building the layout also starts PlayService, so the playback service
 * is running once this view exists.
 */
package com.jaldavan.wybz.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.adapter.MusicAdapter;
import com.jaldavan.wybz.bean.MusicBean;
import com.jaldavan.wybz.common.IMusicListener;
import com.jaldavan.wybz.service.PlayService;

import java.util.List;

/**
 *
 * 类说明：我的收藏View
 *
 */
public class UserSCView extends LinearLayout {
    private final Context mContext;
    private MusicAdapter musicAdapter;
    private GridView contentGv;
    private Intent serviceIntent;
    /**
     * The constructor overwrites this default. The value is passed to MusicAdapter when the layout
     * is built.
     */
    private String from = "myfov";

    public UserSCView(Context context, String from) {
        super(context);
        this.mContext = context;
        this.from = from;
        initLayout();
    }

    public void initLayout() {
        // Reuses the works layout, since all this view needs from it is the GridView with id
        // user_gv_content.
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.view_user_cz, null);

        musicAdapter = new MusicAdapter(mContext, R.layout.item_music_grid, from);

        contentGv = (GridView) rootView.findViewById(R.id.user_gv_content);
        contentGv.setAdapter(musicAdapter);

        addView(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        serviceIntent = new Intent(mContext, PlayService.class);
        // This runs for each new view. A service that is already running is not recreated; it only
        // receives another start command.
        mContext.startService(serviceIntent);
    }

    /**
     * 绑定数据
     * @param fovList 数据
     */
    public void setData(List<MusicBean> fovList){
        musicAdapter.setData(fovList);
    }

    public void setIMusicListener(IMusicListener iml){
        musicAdapter.setIMusicListener(iml);
    }
}
