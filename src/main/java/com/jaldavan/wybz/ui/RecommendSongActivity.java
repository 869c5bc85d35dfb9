/*
 * Shows the works of one recommended list in a grid. The presenter is made in initPresenter and
 * asked for the list whose id came in the intent. It answers through showMusicList, showErrorView
 * and the progress methods. Tapping a work publishes the whole list's ids to MyApplication and
 * opens the player at that position.
 */
package com.jaldavan.wybz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.adapter.AllSongAdapter;
import com.jaldavan.wybz.bean.MusicBean;
import com.jaldavan.wybz.presenter.RecSongPresenter;
import com.jaldavan.wybz.ui.iView.IRecSongView;
import com.jaldavan.wybz.ui.play.PlayAudioActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌单：一个推荐歌单里的作品（参数 title、id）
 */
public class RecommendSongActivity extends BasePresenterActivity<RecSongPresenter> implements IRecSongView {

    GridView gridView;
    View progressBar;
    TextView tv_nodata;
    /**
     * This is the adapter's backing list. Grid positions index into it, and showMusicList appends
     * to it.
     */
    List<MusicBean> musicBeans = new ArrayList<>();
    AllSongAdapter<MusicBean> adapter;
    RecSongPresenter recSongPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // recSongPresenter is set only in initPresenter, so that must have run by this point.
        recSongPresenter.getMusicList(context, getIntent().getStringExtra("id"));
    }

    @Override
    protected void initPresenter() {
        recSongPresenter = new RecSongPresenter(this, this);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_recommend_song;
    }

    @Override
    public void initView() {
        tv_center.setText(getIntent().getStringExtra("title"));
        gridView = (GridView) findViewById(R.id.gridView);
        progressBar = findViewById(R.id.progressBar);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
        // The adapter holds musicBeans itself, so after addAll a notifyDataSetChanged is enough to
        // show the new rows.
        adapter = new AllSongAdapter<>(context, musicBeans);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ids are cleared and refilled in grid order, so the position passed below
                // indexes the same list. Tapping the third of five works sends position 2 with
                // five ids in place.
                MyApplication.ids.clear();
                for (MusicBean musicBean : musicBeans) {
                    MyApplication.ids.add(musicBean.getItemid());
                }
                Intent intent = new Intent(context, PlayAudioActivity.class);
                intent.putExtra("id", musicBeans.get(position).getItemid());
                intent.putExtra("position", position);
                intent.putExtra("from", "recommendsong");
                startActivity(intent);
            }
        });
    }

    @Override
    public void showErrorView(int type) {
        // 0: the list is empty; -1: no network; -2: the server failed.
        tv_nodata.setText(type == 0 ? "暂无作品" : type == -1 ? "网络不给力" : "加载失败");
        tv_nodata.setVisibility(View.VISIBLE);
    }

    @Override
    public void showMusicList(List<MusicBean> list) {
        // Each call adds to what is already shown rather than replacing it.
        musicBeans.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }
}
