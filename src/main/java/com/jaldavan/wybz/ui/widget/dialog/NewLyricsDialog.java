/*
 * A top-left editor for a lyric title and body, with a search control that opens a LyricsDialog
 * aimed at the body field. getTitleText and getLyricsText read the current input, and setData
 * prefills both fields.
 */
package com.jaldavan.wybz.ui.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.utils.DensityUtil;

public class NewLyricsDialog extends Dialog implements OnClickListener {
	Activity mContext;
	EditText mlTitleEt;
	EditText mlLyricEt;
	TextView mlSearchTv;
	LyricsDialog lyricsDialog;

	public NewLyricsDialog(Activity context) {
		super(context, R.style.LyricsDialog);
		mContext = context;
		setCanceledOnTouchOutside(true);
		getWindow().setGravity(Gravity.LEFT|Gravity.TOP);
		setContentView(getDialogView());
	}

	View getDialogView() {
		View rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_new, null);
		mlSearchTv = (TextView) rootView.findViewById(R.id.make_tv_ml_search);
		mlTitleEt = (EditText) rootView.findViewById(R.id.make_et_ml_title);
		mlLyricEt = (EditText) rootView.findViewById(R.id.make_et_ml_lyrics);

		mlSearchTv.setOnClickListener(this);

		return rootView;
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.make_tv_ml_search:
			// Built lazily and then reused, so the picker keeps its loaded categories between
			// openings.
			if(lyricsDialog==null)
				lyricsDialog = new LyricsDialog(mContext, mlLyricEt);
			// Skips a second show while the picker is already visible.
			if(!lyricsDialog.isShowing()){
				lyricsDialog.show();
				// The width is applied after show(), which stretches the picker window to the
				// screen width reported by DensityUtil.
				WindowManager.LayoutParams params = lyricsDialog.getWindow().getAttributes();
				params.width = DensityUtil.getScreenW(mContext);
				lyricsDialog.getWindow().setAttributes(params);
			}
			break;
		default:
			break;
		}
	}

	public String getTitleText() {
		return mlTitleEt.getText().toString();
	}
	
	public String getLyricsText() {
		return mlLyricEt.getText().toString();
	}

	/**
	 * Overwrites both fields; a later pick from the picker appends to the lyrics set here.
	 */
	public void setData(String title, String lyrics) {
		mlTitleEt.setText(title);
		mlLyricEt.setText(lyrics);
	}
}
