/*
 * Base class for the app's fragments, giving them a root view, a context, a loading dialog,
 * toasts, image loading and a margin helper. setContentView inflates the layout, takes the
 * activity as mContext, and then calls the subclass's initView, initEvent and initData in that
 * order. It must therefore run while the fragment is attached to an activity, and initData can
 * rely on views set up in initView. findViewById searches only rootView, so it works only after
 * setContentView.
 */
package com.jaldavan.wybz.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.common.ZnImageLoader;
import com.jaldavan.wybz.utils.PreferencesUtils;
import com.jaldavan.wybz.utils.ToastUtils;

import java.io.File;

public abstract class BaseFragment extends Fragment {

    protected Context mContext;
    protected View rootView;
    protected ProgressDialog progressDialog = null;


    public void setContentView(int layoutResID) {
        // The layout is inflated with no parent, so layout parameters on its root element are not
        // applied from a container.
        rootView = getActivity().getLayoutInflater().inflate(layoutResID, null);
        mContext = getActivity();
        initView();
        initEvent();
        initData();
    }

    protected View findViewById(int id) {
        return rootView.findViewById(id);
    }

    protected void startActivity(Class<?> clazz) {
        Intent intent = new Intent();
        // Every start by class carries the stored user id under "userId".
        intent.putExtra("userId", PreferencesUtils.getUserId(getActivity()));
        intent.setClass(getActivity(), clazz);
        startActivity(intent);
    }


    protected void showMsg(String msg) {
        ToastUtils.toast(getActivity(), msg);
    }

    protected void showLoadingDialog(String msg) {
        // The message is set only when a dialog is created. A second call before dismissal reuses
        // that dialog and keeps the first message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(msg);
        }
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    protected void dismissLoadingDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field lets the next showLoadingDialog build a new dialog that carries
            // its own message.
            progressDialog = null;
        }
    }

    protected void loadImage(String url, ImageView img, int type) {
        // Type 0 gives url to Glide as an address and type 1 as a local file path. Any other type
        // leaves img unchanged.
        switch (type) {
            case 0:
                Glide.with(mContext)
                        .load(url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .error(R.drawable.ic_default_img)
                        .into(img);
                break;
            case 1:
                Glide.with(mContext)
                        .load(new File(url))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .error(R.drawable.ic_default_img)
                        .into(img);
                break;
        }
    }

    protected void loadHeadImage(String url, ImageView img, int drawable) {
        ZnImageLoader.getInstance().displayHeadImage(url, img, drawable);
    }

    protected void setMargins(View v, int l, int t, int r, int b) {
        // Views whose layout params are not margin params are left unchanged.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }


    public abstract void initView();

    public abstract void initEvent();

    public abstract void initData();

}
