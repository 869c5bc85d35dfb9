/*
 * Builds two dialogs: a confirm/cancel MaterialDialog with colour-wrapped HTML text whose confirm
 * action comes from the caller, and an edit box that sends a new user name or description to the
 * server. When that request succeeds, the edit box writes the value into the given TextView, the
 * UserBean and the saved user in preferences. The last MaterialDialog shown is held in a static
 * field, so dissmissDialog can close it from elsewhere, for example from inside the caller's
 * confirm listener.
 */
package com.jaldavan.wybz.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.bean.UserBean;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.ui.widget.materialdialogs.MaterialDialog;

import org.apache.http.Header;

public class DialogUtil {
    /**
     * Holds only the most recent dialog from showDiallog; once a new one is shown, the earlier one
     * is no longer reachable through this field.
     */
    public static MaterialDialog meterialDialog;

    /**
     * cnt must not be null, because contains is called on it; title may be null or empty, and then
     * no title is set.
     */
    public static void showDiallog(Context context, String title, String cnt, View.OnClickListener clickListener) {
        final MaterialDialog alertDialog = new MaterialDialog(context);
        meterialDialog = alertDialog;
        alertDialog.setCanceledOnTouchOutside(true);

        if (!TextUtils.isEmpty(title)) {
            alertDialog.setTitle(Html.fromHtml("<font color=#333333>" + title + "</font>"));
        }
        // Any text containing "font", even as a plain word, skips the grey wrap. With an empty
        // title, "Hi" becomes "<br ><font color=#666666>Hi</font>", where the leading break adds
        // space above the text.
        if (!cnt.contains("font")) {
            cnt = "<font color=#666666>" + cnt + "</font>";
            if (TextUtils.isEmpty(title)) {
                cnt = "<br >" + cnt;
            }
        } else {
            if (TextUtils.isEmpty(title)) {
                cnt = "<br >" + cnt;
            }
        }
        alertDialog.setMessage(Html.fromHtml(cnt));
        alertDialog.setPositiveButton("确定", clickListener);
        alertDialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * A type of 1 edits the name; any other value edits the description. On success nameTv gets
     * the new text in both cases.
     */
    public static void modifyNameDialog(final Activity context, final int type, final UserBean userBean, final TextView nameTv) {
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .create();

        dialog.setCanceledOnTouchOutside(true);

        // show() comes before the window's content is set because AlertDialog installs its own
        // content when first shown, which would replace a layout set earlier.
        dialog.show();
        View layout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_et, null);
        final EditText et = (EditText) layout.findViewById(R.id.et);

        if (type == 1) {
            if (!TextUtils.isEmpty(userBean.getName())) {
                et.setText(userBean.getName());
                // Puts the cursor after the prefilled text so typing continues at the end.
                et.setSelection(userBean.getName().length());
            }
        } else {
            if (!TextUtils.isEmpty(userBean.getDesc())) {
                et.setText(userBean.getDesc());
                et.setSelection(userBean.getDesc().length());
            }
        }
        TextView cancle = (TextView) layout.findViewById(R.id.cancle);
        TextView ok = (TextView) layout.findViewById(R.id.ok);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the input is checked, so blank or unchanged input just
                // closes it and sends no request.
                dialog.dismiss();
                final String name = et.getText().toString();
                if (!name.trim().equals("")) {
                    // Only send a request when the edited value actually changed
                    if (!name.trim().equals(type == 1 ? userBean.getName() : userBean.getDesc())) {
                        if (type == 1) {
                            // Local state changes only in onSuccess, so a failed request leaves
                            // the view, bean and preferences untouched and only shows a toast.
                            MyHttpClient.get(MyHttpClient.getSetUserNameUrl(name, userBean.getUserid()), null, new TextHttpResponseHandler() {
                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                    ToastUtils.toast(context, "修改失败");
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                    nameTv.setText(name);
                                    userBean.setName(name);
                                    // Persisting the bean lets getUserInfo return the new name
                                    // after a restart.
                                    PreferencesUtils.saveUserInfo(context, userBean);
                                }
                            });
                        } else {
                            MyHttpClient.get(MyHttpClient.getSetUserInfoUrl(name, userBean.getUserid()), null, new TextHttpResponseHandler() {
                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                    ToastUtils.toast(context, "修改失败");
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                    nameTv.setText(name);
                                    userBean.setDesc(name);
                                    PreferencesUtils.saveUserInfo(context, userBean);
                                }
                            });
                        }
                    }
                }
            }
        });

        Window window = dialog.getWindow();
        window.setContentView(layout);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Keeps the soft keyboard open as soon as the dialog appears, so the user can type without
        // first tapping the field.
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
        // Assigning flags replaces every existing window flag with FLAG_DIM_BEHIND alone; a
        // dimAmount of 0.5 darkens the screen behind the dialog by half.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.5f;
        window.setAttributes(params);
    }

    /**
     * Does nothing before showDiallog has been called; otherwise it dismisses the last dialog
     * shown, even if it is already closed.
     */
    public static void dissmissDialog() {
        if (meterialDialog != null) {
            meterialDialog.dismiss();
        }
    }
}
