package com.jaldavan.wybz.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;

import com.jaldavan.wybz.R;

/**
 * Asks what to do with a finished arrangement: record a vocal over it (toSing) or save it as it
 * is (toShare). Either choice closes the dialog.
 */
public class MakeSongDialog extends Dialog implements View.OnClickListener {

    private IMakeSongListener iml;

    public MakeSongDialog(Activity context) {
        super(context, R.style.MakeDialog);
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_make_song, null);
        rootView.findViewById(R.id.make_tv_sing).setOnClickListener(this);
        rootView.findViewById(R.id.make_tv_share).setOnClickListener(this);
        setContentView(rootView);
        setCanceledOnTouchOutside(true);
    }

    public void setIMakeSongListener(IMakeSongListener iml) {
        this.iml = iml;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (iml == null) return;
        if (v.getId() == R.id.make_tv_sing) {
            iml.toSing();
        } else {
            iml.toShare();
        }
    }

    public interface IMakeSongListener {
        void toSing();

        void toShare();
    }
}
