/*
 * Bottom sheet with back, camera and gallery buttons for choosing where a photo comes from. Each
 * of the three taps closes the sheet. Camera and gallery then call the matching method of the
 * listener set with setOnPhotoChooseListener, and back only closes.
 */
package com.jaldavan.wybz.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.jaldavan.wybz.R;

@SuppressLint("NewApi")
public class UserPhotoDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private ImageView backView;
    private ImageView cameraView;
    private ImageView photoView;
    private OnPhotoChooseListener listener;

    public UserPhotoDialog(Context context) {
        super(context, R.style.LyricsDialog);
        this.context = context;
        setCanceledOnTouchOutside(true);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.LyricsDialogAnim);
        setContentView(createView());
    }

    private View createView() {
        View v = LayoutInflater.from(context).inflate(
                R.layout.dialog_takephoto, null);
        backView = (ImageView) v.findViewById(R.id.takephoto_iv_back);
        cameraView = (ImageView) v.findViewById(R.id.takephoto_iv_camera);
        photoView = (ImageView) v.findViewById(R.id.takephoto_iv_photo);
        backView.setOnClickListener(this);
        cameraView.setOnClickListener(this);
        photoView.setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View v) {
        // The sheet is dismissed before dispatch, so the listener can open a camera or picker
        // without this sheet still on screen.
        dismiss();
        switch (v.getId()) {
            case R.id.takephoto_iv_camera:
                // With no listener set, the tap only closes the sheet.
                if (listener != null) {
                    listener.onCameraChosen();
                }
                break;
            case R.id.takephoto_iv_photo:
                if (listener != null) {
                    listener.onPhotoChosen();
                }
                break;
        }

    }

    public void setOnPhotoChooseListener(OnPhotoChooseListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the caller to start the chosen source; neither method is called for the back
     * button or for a touch outside.
     */
    public static interface OnPhotoChooseListener {
        public void onCameraChosen();

        public void onPhotoChosen();
    }

}
