/*
 * Screens inherit the signed-in user, read from preferences in onCreate and read again in
 * onRestart, and the title bar's views, which setContentView looks up once a layout is set. A
 * ProgressDialog is made on first use and reused afterwards. The loading view and the list footer
 * are remembered when shown, so that the matching hide call can act on them later.
 */
package com.jaldavan.wybz.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.common.ZnImageLoader;
import com.jaldavan.wybz.utils.PreferencesUtils;
import com.jaldavan.wybz.utils.ToastUtils;
import com.jaldavan.wybz.utils.ViewInjectUtils;

/**
 * Base of the screens: the signed-in user, the title bar (tv_center, tv_right, rl_left goes back),
 * the progress dialog, the loading views and the messages. The class's @ContentView, @ViewInject
 * and @OnClick are applied in onCreate; a subclass may also call setContentView itself.
 */
public class BaseActivity extends FragmentActivity {

    protected Context context;
    protected String userId;
    protected boolean isLogin;
    protected TextView tv_center;
    protected TextView tv_right;
    private ProgressDialog progressDialog;
    private View loadingView;
    private View footerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        userId = PreferencesUtils.getUserId(this);
        // An empty or missing stored id counts as signed out.
        isLogin = !TextUtils.isEmpty(userId);
        ViewInjectUtils.inject(this);
    }

    /** Back from another screen, such as sign-in: the user may have changed. */
    @Override
    protected void onRestart() {
        super.onRestart();
        userId = PreferencesUtils.getUserId(this);
        isLogin = !TextUtils.isEmpty(userId);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // These stay null when the layout lacks them, so setActivityTitle and setActivityTvright
        // need a layout holding tv_center and tv_right.
        tv_center = (TextView) findViewById(R.id.tv_center);
        tv_right = (TextView) findViewById(R.id.tv_right);
        // A layout without rl_left simply gets no back action.
        View back = findViewById(R.id.rl_left);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    protected void setActivityTitle(String title) {
        tv_center.setText(title);
    }

    protected void setActivityTvright(String text) {
        tv_right.setText(text);
    }

    protected void startActivity(Class<?> clazz) {
        Intent intent = new Intent(this, clazz);
        // Reads the stored id afresh rather than the field, so a sign-in since onCreate or
        // onRestart is passed on.
        intent.putExtra("userId", PreferencesUtils.getUserId(this));
        startActivity(intent);
    }

    protected void showLoading(String title, String msg) {
        // Created once and kept, so a later call only changes the title and message of the same
        // dialog.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setTitle(title);
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    protected void showLoading() {
        // No title, only the default message.
        showLoading(null, "加载中...");
    }

    protected void hideLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    protected void showPd() {
        showLoading();
    }

    protected void cancelPd() {
        hideLoading();
    }

    /**
     * Shows a loading view of the layout (ll_loading) until disMissLoading.
     */
    protected void showLoading(View view) {
        // Only the most recent view is kept; disMissLoading hides that one and does nothing before
        // any showLoading.
        loadingView = view;
        view.setVisibility(View.VISIBLE);
    }

    protected void disMissLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * The list footer (ll_footer_view) shows its spinner while a further page loads.
     */
    protected void startFooterLoading(View footer) {
        footerView = footer;
        // Shows the spinner and hides the retry row together, so only one of them is ever visible
        // after this call.
        footer.findViewById(R.id.ll_loadmore).setVisibility(View.VISIBLE);
        footer.findViewById(R.id.ll_loadagain).setVisibility(View.GONE);
    }

    protected void stopFooterLoading() {
        // Needs an earlier startFooterLoading, which sets footerView. INVISIBLE rather than GONE
        // keeps the footer's height, so the list does not jump.
        footerView.findViewById(R.id.ll_loadmore).setVisibility(View.INVISIBLE);
    }

    protected void showMsg(String msg) {
        ToastUtils.toast(this, msg);
    }

    protected void showNoNetMsg() {
        showMsg("网络不可用，请检查网络设置");
    }

    protected void showNoServerMsg() {
        showMsg("服务器异常，请稍后再试");
    }

    protected void showNetError() {
        showMsg("网络不给力，请稍后再试");
    }

    protected void loadHeadImage(String url, ImageView img, int drawable) {
        ZnImageLoader.getInstance().displayHeadImage(url, img, drawable);
    }
}
