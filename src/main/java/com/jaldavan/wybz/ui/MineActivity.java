/*
 * The signed-in user's own profile, built on UserInfoActivity, with deletion of chosen items.
 * onCreate copies the user id into the extra the profile reads. The select controls switch check
 * mode on and then open the delete dialog. Each DelPosEvent replaces the current choice and
 * updates the dialog's count. toDel posts the chosen ids. delSuccess closes the dialog and leaves
 * check mode, which clears the choice and reloads the profile.
 */
package com.jaldavan.wybz.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.annotation.ContentView;
import com.jaldavan.wybz.common.Event;
import com.jaldavan.wybz.ui.mine.UserInfoActivity;
import com.jaldavan.wybz.ui.widget.dialog.MineMoreDialog;
import com.jaldavan.wybz.utils.ParseUtils;

/**
 * 我的: the profile page of the signed-in user, without the follow bar. ll_mine_select puts the
 * current tab in check mode; tapped again, it opens MineMoreDialog to delete the chosen items.
 */
@ContentView(R.layout.activity_user)
public class MineActivity extends UserInfoActivity implements MineMoreDialog.IMineMoreListener {

    /**
     * moreDialog is created in initView. delEvent stays null until the first choice arrives and is
     * set back to null when check mode ends.
     */
    private MineMoreDialog moreDialog;
    private boolean isCheck;
    private Event.DelPosEvent delEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The menu sends the signed-in user as "userId"; the profile page shows "authorid".
        getIntent().putExtra("authorid", getIntent().getStringExtra("userId"));
        // The extra is set before super.onCreate, so it is already in place for anything the
        // superclass reads while it is created.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.ll_bottom).setVisibility(View.GONE);
        iv_select_all.setVisibility(View.VISIBLE);
        // Cancelling the dialog with back or an outside tap also leaves check mode and drops the
        // choice.
        moreDialog = new MineMoreDialog(this);
        moreDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setCheck(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_mine_select || v.getId() == R.id.iv_select_all) {
            if (isCheck) {
                moreDialog.show();
            } else {
                setCheck(true);
            }
            // The return keeps these taps away from the superclass handler.
            return;
        }
        // Any other click leaves check mode before the superclass handles it, so the current
        // list's check boxes do not stay shown.
        if (isCheck) {
            setCheck(false);
        }
        super.onClick(v);
    }

    @Override
    public void setCurrView(View selectView) {
        super.setCurrView(selectView);
        // Own lyrics can be chosen for deletion too.
        if (which == 1 && currMb != null && currMb.getLyricList().size() > 0) {
            ll_mine_select.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Leaving check mode drops the choice and reloads the rows unticked.
     */
    private void setCheck(boolean check) {
        isCheck = check;
        iv_select_all.setImageResource(check ? R.drawable.ic_check_on_mine : R.drawable.ic_check_off_mine);
        // which 0 is czView and 1 is gcView; any other value goes to scView.
        if (which == 0) {
            czView.setIsVisibleCheck(check);
        } else if (which == 1) {
            gcView.setIsVisibleCheck(check);
        } else {
            scView.setIsVisibleCheck(check);
        }
        // The reload runs only when a choice was made. Entering and leaving check mode without
        // ticking anything leaves delEvent null, so nothing is cleared or reloaded.
        if (!check && delEvent != null) {
            delEvent.getIds().clear();
            delEvent.getPositions().clear();
            delEvent = null;
            moreDialog.changeState(0);
            mUserPresenter.getUserInfo(context, authorid);
        }
    }

    public void onEventMainThread(Event.DelPosEvent event) {
        delEvent = event;
        // The dialog shows how many ids are chosen; with three ticked rows it gets changeState(3).
        moreDialog.changeState(event.getIds().size());
    }

    @Override
    public void toDel() {
        // The ids are joined with commas, so ["12","34"] is sent as "12,34". This needs delEvent
        // to be non-null, which only happens after a DelPosEvent has arrived.
        mUserPresenter.delItems(context, userId, which, TextUtils.join(",", delEvent.getIds()));
    }

    @Override
    public void delSuccess(String result) {
        // If the server refuses, its message is shown and check mode stays, so the user can try
        // again.
        if (ParseUtils.checkCode(result)) {
            moreDialog.dismiss();
            setCheck(false);
        } else {
            showMsg(ParseUtils.parseMsgBean(result).getMessage());
        }
    }
}
