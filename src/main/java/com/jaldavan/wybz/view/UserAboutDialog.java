/*
 * Right-side dialog that shows the about layout with the settings slide animation and closes on a
 * touch outside. It registers no click listeners, so its onClick is not attached to any view here.
 */
package com.jaldavan.wybz.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.jaldavan.wybz.R;

public class UserAboutDialog extends Dialog implements View.OnClickListener {

    private Context context;

    public UserAboutDialog(Context context) {
        super(context, R.style.SettingDialog);
        this.context = context;
        setCanceledOnTouchOutside(true);
        getWindow().setGravity(Gravity.RIGHT);
        getWindow().setWindowAnimations(R.style.SettingDialogAnim);
        setContentView(createView());
    }

    private View createView() {
        return LayoutInflater.from(context).inflate(
                R.layout.dialog_user_about, null);
    }

    @Override
    public void onClick(View v) {
    }

}
