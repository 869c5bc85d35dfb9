/*
 * Shows a list of music beans with an empty-state message and two tap modes. In selection mode a
 * tap toggles the row's check mark and posts the selected item ids and positions on the EventBus.
 * Otherwise a tap posts a PlayMusicEvent with the row position and the "myfav" tag.
 * setIsVisibleCheck switches modes and flags each bean for the adapter. setData refills the shared
 * list in place, and clearPos empties the selection sets, which setData does not.
 */
package com.jaldavan.wybz.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.adapter.MusicAdapter;
import com.jaldavan.wybz.bean.MusicBean;
import com.jaldavan.wybz.common.Event;
import com.jaldavan.wybz.utils.DensityUtil;
import com.jaldavan.wybz.utils.StringUtil;
import com.jaldavan.wybz.view.NoScrollListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class UserSCView extends LinearLayout {

    final Context mContext;
    MusicAdapter musicAdapter;
    List<MusicBean> musicBeans;
    NoScrollListView contentGv;
    LinearLayout ll_nodata;
    boolean isVisibleCheck;
    /**
     * Numeric item ids and row positions of checked rows, kept in step by the click handler and
     * cleared by clearPos.
     */
    HashSet<Integer> ids,positions;

    /**
     * Source tag sent with each PlayMusicEvent from this view.
     */
    String from = "myfav";

    public UserSCView(Context context) {
        super(context);
        this.mContext = context;
        ids = new HashSet<>();
        positions = new HashSet<>();
        initLayout();
    }
    public void initLayout() {
        // Inflated with a null root; addView at the end gives it match-parent width and height.
        View mView = LayoutInflater.from(mContext).inflate(R.layout.view_user, null);

        musicBeans = new ArrayList<>();

        musicAdapter = new MusicAdapter(mContext, musicBeans);
        contentGv = (NoScrollListView) mView
                .findViewById(R.id.listview);
        ll_nodata = (LinearLayout) mView
                .findViewById(R.id.ll_nodata);
        TextView textView = (TextView) mView
                .findViewById(R.id.tv_nodata);
        textView.setText("暂无收藏");

        // The adapter keeps a reference to musicBeans, so that list is only ever refilled, never
        // replaced.
        contentGv.setAdapter(musicAdapter);

        contentGv
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Selection mode flips the bean's flag, sets the row's icon directly, then
                        // syncs the sets. For example, a tap on row 1 with item id "42" gives ids
                        // {42} and positions {1}, and a second tap removes both.
                        if (isVisibleCheck) {
                            musicBeans.get(position).setIschecked(
                                    !musicBeans.get(position).ischecked());
                            ImageView iv_select = (ImageView) view
                                    .findViewById(R.id.iv_select);
                            iv_select
                                    .setImageResource(musicBeans.get(position)
                                            .ischecked() ? R.drawable.ic_check_on_mine
                                            : R.drawable.ic_check_off_mine);
                            if (musicBeans.get(position).ischecked()) {
                                // A non-integer item id leaves the row checked on screen but
                                // outside both sets.
                                if(StringUtil.isInt(musicBeans.get(position).getItemid())) {
                                    ids.add(Integer.valueOf(musicBeans.get(position).getItemid()));
                                    positions.add(position);
                                }
                            }else {
                                if(StringUtil.isInt(musicBeans.get(position).getItemid())) {
                                    ids.remove(Integer.valueOf(musicBeans.get(position).getItemid()));
                                    positions.remove(position);
                                }
                            }
                            // Posted after every toggle with the current sets.
                            EventBus.getDefault().post(new Event.DelPosEvent(ids, positions));
                        } else {
                            // Outside selection mode a tap only reports the row position and the
                            // source tag.
                            EventBus.getDefault().post(new Event.PlayMusicEvent(position,from));
                        }
                    }
                });
        addView(mView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
    }

    public void setMargins (View v, int l, int t, int r, int b) {
        // Only margin-capable params are changed; before the view has a parent there are none, and
        // nothing happens.
        if (v.getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams p = (MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    public void setIsVisibleCheck(boolean isVisibleCheck) {
        this.isVisibleCheck = isVisibleCheck;
        // A 48 dp bottom margin, converted to pixels, is added in selection mode and removed
        // otherwise. The flag is then copied to each bean before the adapter is notified.
        setMargins(this, 0, 0, 0, isVisibleCheck ? DensityUtil.dip2px(getContext(),48) : 0);
        for(int i=0;i<musicBeans.size();i++){
            musicBeans.get(i).setIsvisibleselect(isVisibleCheck);
        }
        musicAdapter.notifyDataSetChanged();
    }

    public void setData(List<MusicBean> fovList) {
        // Refills in place, leaving the selection sets and the margin unchanged.
        musicBeans.clear();
        musicBeans.addAll(fovList);
        musicAdapter.notifyDataSetChanged();
        // The empty-state layout is made visible only when the new list has no items.
        if(musicBeans.size() == 0){
            ll_nodata.setVisibility(VISIBLE);
        }
    }

    /**
     * Empties both sets together so ids and positions stay in step.
     */
    public void clearPos() {
        ids.clear();
        positions.clear();
    }
}
