/*
 * Shows a user's music list in a list view with an empty-state message, and handles taps in one of
 * two modes. In selection mode a tap toggles the row's check mark and posts the current selected
 * ids and positions on the EventBus. Otherwise a tap posts a play request tagged "mywork".
 * setIsVisibleCheck switches the mode and flags every bean so the adapter can redraw, and setData
 * replaces the list and resets the selection. The adapter wraps the same musicBeans list, so that
 * list must be changed in place and followed by notifyDataSetChanged.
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

public class UserCZView extends LinearLayout {

    Context mContext;
    MusicAdapter musicAdapter;
    List<MusicBean> musicBeans;
    NoScrollListView mListView;
    LinearLayout ll_nodata;
    boolean isVisibleCheck;
    /**
     * Numeric item ids and list positions of checked rows. The click handler adds or removes both
     * together, and setData clears them.
     */
    HashSet<Integer> ids,positions;

    /**
     * Source tag sent with each PlayMusicEvent from this view.
     */
    String from = "mywork";

    public UserCZView(Context context) {
        super(context);
        this.mContext = context;
        ids = new HashSet<>();
        positions = new HashSet<>();
        initLayout();
    }

    public void initLayout() {
        // Inflated with a null root, so its own layout params are dropped; addView at the end
        // supplies match-parent width and height.
        View mView = LayoutInflater.from(mContext).inflate(R.layout.view_user, null);

        // Created once and never replaced, because the adapter keeps this list; setData refills it
        // in place.
        musicBeans = new ArrayList<>();

        musicAdapter = new MusicAdapter(mContext, musicBeans);
        mListView = (NoScrollListView) mView
                .findViewById(R.id.listview);
        ll_nodata = (LinearLayout) mView
                .findViewById(R.id.ll_nodata);
        TextView textView = (TextView) mView
                .findViewById(R.id.tv_nodata);
        textView.setText("暂无作品");
        mListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Selection mode flips the bean's flag, updates the row's check icon
                        // directly, then syncs the sets. For example, a first tap on row 2 with
                        // item id "15" leaves ids {15} and positions {2}, and a second tap removes
                        // both.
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
                                // Rows whose item id is not an integer still show a check mark but
                                // never enter the sets.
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
                            // Posted after every toggle, whether the row was checked or unchecked,
                            // carrying the current sets.
                            EventBus.getDefault().post(new Event.DelPosEvent(ids, positions));
                        } else {
                            // Outside selection mode a tap only reports the row position and the
                            // source tag.
                            EventBus.getDefault().post(new Event.PlayMusicEvent(position,from));
                        }
                    }
                });
        mListView.setAdapter(musicAdapter);
        addView(mView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
    }

    public void setData(List<MusicBean> userMusicBeanList) {
        musicBeans.clear();
        musicBeans.addAll(userMusicBeanList);
        // Clears any bottom margin left by selection mode, matching the bean flags that are reset
        // to false below.
        setMargins(this, 0, 0, 0, 0);
        ids.clear();
        positions.clear();
        for(int i=0;i<musicBeans.size();i++){
            musicBeans.get(i).setIsvisibleselect(false);
        }
        musicAdapter.notifyDataSetChanged();
        // The empty-state layout is made visible only here, when the new list has no items.
        if(musicBeans.size() == 0){
            ll_nodata.setVisibility(VISIBLE);
        }
    }

    public void setMargins (View v, int l, int t, int r, int b) {
        // Only margin-capable params are changed; a view that has no parent yet has no layout
        // params, so the call then does nothing.
        if (v.getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams p = (MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    public void setIsVisibleCheck(boolean isVisibleCheck) {
        this.isVisibleCheck = isVisibleCheck;
        // Selection mode adds a 48 dp bottom margin converted to pixels, and leaving it resets the
        // margin to 0. The flag is then copied to each current bean so the adapter can redraw the
        // rows after notifyDataSetChanged.
        setMargins(this, 0, 0, 0, isVisibleCheck ? DensityUtil.dip2px(getContext(),48) : 0);
        for(int i=0;i<musicBeans.size();i++){
            musicBeans.get(i).setIsvisibleselect(isVisibleCheck);
        }
        musicAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the adapter's count, which follows the list last given to setData.
     */
    public int getCount(){
        return musicAdapter.getCount();
    }
}
