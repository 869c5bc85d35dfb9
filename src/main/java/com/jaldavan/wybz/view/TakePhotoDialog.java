/*
 * A bottom-anchored dialog that offers three icons: back, camera and photo gallery. Any tap
 * dismisses the dialog. A camera or gallery tap then launches an external activity for a result
 * through the hosting Activity. The camera uses request code 1 and the gallery uses 2, so that
 * Activity's onActivityResult has to tell the two apart.
 */
package com.jaldavan.wybz.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.jaldavan.wybz.R;

/**
 *
 * 类说明：拍照对话框
 *
 */
public class TakePhotoDialog extends Dialog implements View.OnClickListener{

    private Context mContext;
    private ImageView backIv, cameraIv, photoIv;

    public TakePhotoDialog(Context context) {
        super(context, R.style.LyricsDialog);
        this.mContext = context;
        // Tapping outside closes the dialog. The window is pinned to the bottom of the screen and
        // uses its own animation style for showing and hiding.
        setCanceledOnTouchOutside(true);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.LyricsDialogAnim);
        setContentView(getDialogView());
    }

    private View getDialogView(){
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_takephoto, null);

        backIv = (ImageView) rootView.findViewById(R.id.takephoto_iv_back);
        cameraIv = (ImageView) rootView.findViewById(R.id.takephoto_iv_camera);
        photoIv = (ImageView) rootView.findViewById(R.id.takephoto_iv_photo);

        backIv.setOnClickListener(this);
        cameraIv.setOnClickListener(this);
        photoIv.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the switch, so the back icon, which has no case of its
        // own, simply closes it.
        dismiss();
        switch (v.getId()){
            case R.id.takephoto_iv_camera:
                showCamera();
                break;
            case R.id.takephoto_iv_photo:
                showPhoto();
                break;
        }
    }

    /**
     * 调用相册
     */
    private void showPhoto(){
        // mContext must be an Activity. A ClassCastException from the cast, or an
        // ActivityNotFoundException when no app can pick images, is caught here and only printed.
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            ((Activity) mContext).startActivityForResult(intent, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用相机
     */
    private void showCamera(){
        try{
            // The capture result comes back under request code 1. No output extra is set, so the
            // camera returns only its default result data.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            ((Activity)mContext).startActivityForResult(intent, 1);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
