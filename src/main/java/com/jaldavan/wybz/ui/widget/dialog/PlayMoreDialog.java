/*
 * A bottom sheet with two text actions that forward to an IPlayMoreListener passed to the
 * constructor. showDialog shows it at full screen width, and setNoBz switches the tv_luge action
 * off.
 */
package com.jaldavan.wybz.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.TextView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.utils.DensityUtil;

public class PlayMoreDialog extends Dialog implements OnClickListener {
	Context mContext;
	TextView tv_jubao;
	TextView tv_luge;
	
	IPlayMoreListener ipl;

	public PlayMoreDialog(Context context, IPlayMoreListener ipl) {
		super(context, R.style.CommentDialog);
		mContext = context;
		this.ipl = ipl;
		setCanceledOnTouchOutside(true);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setWindowAnimations(R.style.LyricsDialogAnim);
		setContentView(getDialogView());
	}
	
	View getDialogView() {
		View rootView = LayoutInflater.from(mContext).inflate(R.layout.play_more, null);
		tv_jubao = (TextView) rootView.findViewById(R.id.tv_jubao);
		tv_luge = (TextView) rootView.findViewById(R.id.tv_luge);

		tv_luge.setOnClickListener(this);
		tv_jubao.setOnClickListener(this);
		return rootView;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_luge:
			// A null listener makes both actions do nothing.
			if(ipl!= null)
				ipl.toLuge();
			break;
		case R.id.tv_jubao:
			if(ipl!= null)
				ipl.toJubao();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Use this instead of show() to get a full-width sheet; the width is set only once the window
	 * is showing.
	 */
	public void showDialog(){
		show();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = DensityUtil.getScreenW(mContext);
		getWindow().setAttributes(params);
	}
	
	/**
	 * Replaces the tv_luge label with a fixed notice, disables its clicks and sets a fixed text
	 * color.
	 */
	public void setNoBz(){
		tv_luge.setText("没有此伴奏");
		tv_luge.setEnabled(false);
		tv_luge.setTextColor(0xff666666);
	}
	
	public interface IPlayMoreListener{
		public void toLuge();
		public void toJubao();
	}
	
}
