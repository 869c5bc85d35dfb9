/*
 * Right-side settings panel that shows the user's avatar, name and info, with entries for gallery
 * photo, camera photo, help, about and exit. Callers fill it with setAvatar or loadAvatar, setName
 * and setInfo, and receive taps through the listener set with setOnSettingClickListener. A tap
 * does not dismiss the panel; it closes on a touch outside or when a caller dismisses it.
 */
package com.jaldavan.wybz.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.common.MyImageLoader;

public class UserSettingDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private CircleImageView avatarView;
	private TextView nameView;
	private TextView infoView;
	private TextView photoView;
	private TextView cameraView;
	private TextView helpView;
	private TextView exitView;
	private TextView aboutView;
	private OnSettingClickListener listener;

	public UserSettingDialog(Context context) {
		super(context, R.style.SettingDialog);
		this.context = context;
		setCanceledOnTouchOutside(true);
		getWindow().setGravity(Gravity.RIGHT);
		getWindow().setWindowAnimations(R.style.SettingDialogAnim);
		setContentView(createView());
	}

	private View createView() {
		View v = LayoutInflater.from(context).inflate(
				R.layout.dialog_user_setting, null);
		avatarView = (CircleImageView) v.findViewById(R.id.setting_civ_photo);
		nameView = (TextView) v.findViewById(R.id.setting_tv_name);
		infoView = (TextView) v.findViewById(R.id.setting_tv_info);
		photoView = (TextView) v.findViewById(R.id.setting_tv_fphoto);
		cameraView = (TextView) v.findViewById(R.id.setting_tv_fcamera);
		helpView = (TextView) v.findViewById(R.id.setting_tv_help);
		exitView = (TextView) v.findViewById(R.id.setting_tv_exit);
		aboutView = (TextView) v.findViewById(R.id.setting_tv_about);

		// Seven entries share this dialog's onClick, which tells them apart by view id.
		photoView.setOnClickListener(this);
		cameraView.setOnClickListener(this);
		helpView.setOnClickListener(this);
		nameView.setOnClickListener(this);
		infoView.setOnClickListener(this);
		exitView.setOnClickListener(this);
		aboutView.setOnClickListener(this);

		return v;
	}

	@Override
	public void onClick(View v) {
		// A tap is ignored when no listener is set.
		switch (v.getId()) {
		case R.id.setting_tv_help:
			if (listener != null) {
				listener.onHelpClicked();
			}
			break;
		case R.id.setting_tv_fphoto:
			if (listener != null) {
				listener.onPhotoClicked();
			}
			break;
		case R.id.setting_tv_fcamera:
			if (listener != null) {
				listener.onCameraClicked();
			}
			break;
		case R.id.setting_tv_name:
			if (listener != null) {
				// Name and info taps pass their own TextView, so the listener can write an edited
				// value straight back into the panel.
				listener.onNameClicked(nameView);
			}
			break;
		case R.id.setting_tv_info:
			if (listener != null) {
				listener.onInfoClicked(infoView);
			}
			break;
		case R.id.setting_tv_about:
			if (listener != null) {
				listener.onAboutClicked();
			}
			break;
		case R.id.setting_tv_exit:
			if (listener != null) {
				listener.onExitClicked();
			}
			break;
		}
	}

	/**
	 * setAvatar shows a bitmap the caller already holds; loadAvatar passes a url to the image
	 * loader, which fills the same view.
	 */
	public void setAvatar(Bitmap bitmap) {
		avatarView.setImageBitmap(bitmap);
	}

	public void setOnSettingClickListener(OnSettingClickListener listener) {
		this.listener = listener;
	}
	
	public void loadAvatar(String avatarUrl) {
		MyImageLoader.getInstance(getContext())
			.loadImage(avatarView, avatarUrl);
	}
	
	public void setName(String name) {
		nameView.setText(name);
	}
	
	public void setInfo(String info) {
		infoView.setText(info);
	}

	/**
	 * Callers implement all nine methods; onClick calls the help, photo, camera, name, info, about
	 * and exit methods.
	 */
	public static interface OnSettingClickListener {
		public void onAvatarClicked();

		public void onCameraClicked();

		public void onPhotoClicked();

		public void onNameClicked(TextView nameView);

		public void onInfoClicked(TextView infoView);

		public void onHelpClicked();

		public void onAboutClicked();

		public void onFeedbackClicked();

		public void onExitClicked();
	}

}
