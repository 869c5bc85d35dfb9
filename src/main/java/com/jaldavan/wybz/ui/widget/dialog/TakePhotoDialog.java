/*
 * A bottom sheet offering camera capture or choosing from the gallery. Every tap closes the sheet
 * first, then launches the matching system intent through startActivityForResult on the hosting
 * Activity. Camera uses request code 1 and gallery uses 2, so the activity's onActivityResult
 * tells them apart by those codes.
 */
package com.jaldavan.wybz.ui.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.jaldavan.wybz.R;

/**
 * The constructor takes a Context, but both launch paths cast it to Activity.
 */
public class TakePhotoDialog extends Dialog implements OnClickListener {
	Context mContext;
	ImageView backIv;
	ImageView cameraIv;
	ImageView photoIv;

	public TakePhotoDialog(Context context) {
		super(context, R.style.LyricsDialog);
		mContext = context;
		setCanceledOnTouchOutside(true);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setWindowAnimations(R.style.LyricsDialogAnim);
		setContentView(getDialogView());
	}
	
	View getDialogView() {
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
		// Dismissing before the switch also covers the back icon, which reaches the default
		// branch.
		dismiss();
		switch (v.getId()) {
		case R.id.takephoto_iv_camera:
			showCamera();
			break;
		case R.id.takephoto_iv_photo:
			showPhoto();
			break;
		default:
			break;
		}
	}
	
	void showPhoto(){
		try {
			
			// Asks any app that can supply content of an image MIME type; the result comes back
			// with request code 2.
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
        	((Activity)mContext).startActivityForResult(intent, 2);
			
		} catch (Exception e) {
		    // A failed launch, such as no matching app or a context that is not an Activity, is
		    // only printed, so nothing is shown to the user.
		    e.printStackTrace();
		}
	}
	
	void showCamera(){
		try {
            // Starts the system camera; the result arrives with request code 1.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            ((Activity)mContext).startActivityForResult(intent, 1);  
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}
	
}
