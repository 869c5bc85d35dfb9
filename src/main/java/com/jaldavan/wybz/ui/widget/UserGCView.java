/*
 * Shows the user's lyrics in a list view with an empty-state message. In selection mode a tap
 * toggles a row's check mark and posts the selected ids and positions on the EventBus. Otherwise a
 * tap remembers the row in modifyPos and opens LyricsdisplayActivity with the lyric's id, its
 * title and an owner flag. updatePic later writes a new title and picture back into that
 * remembered row, so it depends on an earlier tap. setData leaves the selection sets alone; only
 * clearPos empties them.
 */
package com.jaldavan.wybz.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.adapter.LyricAdapter;
import com.jaldavan.wybz.bean.LyricBean;
import com.jaldavan.wybz.bean.LyricsdisplayBean;
import com.jaldavan.wybz.common.Event;
import com.jaldavan.wybz.ui.LyricsdisplayActivity;
import com.jaldavan.wybz.utils.DensityUtil;
import com.jaldavan.wybz.utils.PreferencesUtils;
import com.jaldavan.wybz.utils.StringUtil;
import com.jaldavan.wybz.view.NoScrollListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class UserGCView extends LinearLayout {

    final Context mContext;
    LyricAdapter lyricAdapter;
    List<LyricBean> lyricBeans;
    NoScrollListView contentSmlv;
    LinearLayout ll_nodata;
    boolean isVisibleCheck;
    /**
     * Numeric item ids and list positions of checked rows, added and removed together by the click
     * handler.
     */
    HashSet<Integer> ids,positions;
    /**
     * Row last opened for display, which updatePic writes into. It stays 0 until a row is tapped
     * outside selection mode.
     */
    int modifyPos;

    public UserGCView(Context context) {
        super(context);
        this.mContext = context;
        ids = new HashSet<>();
        positions = new HashSet<>();
        initLayout();
    }

    public void initLayout() {
        // Inflated with a null root; addView below gives it match-parent width and height.
        View mView = LayoutInflater.from(mContext).inflate(R.layout.view_user, null);

        lyricBeans = new ArrayList<>();

        lyricAdapter = new LyricAdapter(mContext, lyricBeans);
        contentSmlv = (NoScrollListView) mView
                .findViewById(R.id.listview);
        ll_nodata = (LinearLayout) mView
                .findViewById(R.id.ll_nodata);
        TextView textView = (TextView) mView
                .findViewById(R.id.tv_nodata);
        textView.setText("暂无歌词");

        // The adapter wraps lyricBeans, so later in-place changes to that list appear after
        // notifyDataSetChanged.
        contentSmlv.setAdapter(lyricAdapter);

        contentSmlv
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Selection mode toggles the bean's flag and swaps the row's icon in
                        // place. For example, tapping row 0 with item id "7" gives ids {7} and
                        // positions {0}, and tapping it again empties both.
                        if (isVisibleCheck) {
                            lyricBeans.get(position).setIschecked(
                                    !lyricBeans.get(position).ischecked());
                            ImageView iv_select = (ImageView) view
                                    .findViewById(R.id.iv_select);
                            iv_select
                                    .setImageResource(lyricBeans.get(position)
                                            .ischecked() ? R.drawable.ic_check_on_mine
                                            : R.drawable.ic_check_off_mine);
                            if (lyricBeans.get(position).ischecked()) {
                                // Item ids that are not integers are never tracked, even though
                                // the row shows as checked.
                                if(StringUtil.isInt(lyricBeans.get(position).getItemid())) {
                                    ids.add(Integer.valueOf(lyricBeans.get(position).getItemid()));
                                    positions.add(position);
                                }
                            }else {
                                if(StringUtil.isInt(lyricBeans.get(position).getItemid())) {
                                    ids.remove(Integer.valueOf(lyricBeans.get(position).getItemid()));
                                    positions.remove(position);
                                }
                            }
                            // Sent after every toggle with the current sets.
                            EventBus.getDefault().post(new Event.DelPosEvent(ids, positions));
                        } else {
                            LyricBean lb = lyricBeans.get(position);
                            // Saved before leaving so that updatePic can find this row later.
                            modifyPos = position;
                            Intent intent = new Intent(mContext, LyricsdisplayActivity.class);
                            intent.putExtra("id", lb.getItemid());
                            intent.putExtra("title", lb.getTitle());
                            // from becomes 1 only when a user id is stored and the lyric's author
                            // equals the stored user's name; otherwise it stays 0.
                            int from = 0;
                            if (!TextUtils.isEmpty(PreferencesUtils.getUserId(mContext))) {
                                if (lb.getAuthor().equals(PreferencesUtils.getUserInfo(mContext).getName())) {
                                    from = 1;
                                }
                            }
                            intent.putExtra("from", from);
                            // mContext must be an Activity for the cast below, or the cast throws
                            // ClassCastException.
                            mContext.startActivity(intent);
                            ((Activity) mContext).overridePendingTransition(
                                    R.anim.right_in_anim,
                                    R.anim.left_out_anim);

                        }
                    }
                });
        addView(mView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
    }

    public void setMargins (View v, int l, int t, int r, int b) {
        // Does nothing unless the view already has margin-capable layout params, which it only
        // gets once it has a parent.
        if (v.getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams p = (MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    public void setIsVisibleCheck(boolean isVisibleCheck) {
        this.isVisibleCheck = isVisibleCheck;
        // Adds a 48 dp bottom margin in selection mode and removes it otherwise, then flags each
        // bean so the adapter can redraw the rows.
        setMargins(this, 0, 0, 0, isVisibleCheck ? DensityUtil.dip2px(getContext(),48) : 0);
        for(int i=0;i<lyricBeans.size();i++){
            lyricBeans.get(i).setIsvisibleselect(isVisibleCheck);
        }
        lyricAdapter.notifyDataSetChanged();
    }

    public void updatePic(LyricsdisplayBean lyricBean) {
        // Uses the position saved at the last tap. If nothing was tapped it updates row 0, and
        // with an empty list get throws IndexOutOfBoundsException.
        lyricBeans.get(modifyPos).setTitle(lyricBean.getName());
        lyricBeans.get(modifyPos).setPic(lyricBean.getPic());
        lyricAdapter.notifyDataSetChanged();
    }

    public void setData(List<LyricBean> lyricList) {
        // Refills in place and keeps the selection sets and margin, so callers reset those through
        // clearPos and setIsVisibleCheck.
        lyricBeans.clear();
        lyricBeans.addAll(lyricList);
        lyricAdapter.notifyDataSetChanged();
        // The empty-state layout is made visible only when the new list is empty.
        if(lyricBeans.size() == 0){
            ll_nodata.setVisibility(VISIBLE);
        }
    }

    public void clearPos() {
        // Empties both selection sets together so ids and positions stay in step.
        ids.clear();
        positions.clear();
    }
}
