/*
 * A bottom sheet holding one delete row whose taps are forwarded to the hosting MineActivity. The
 * row starts disabled, and changeState turns it on or off from a selection count, retints its icon
 * and shows the count in parentheses.
 */
package com.jaldavan.wybz.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.ui.MineActivity;

public class MineMoreDialog extends Dialog implements OnClickListener {
	Context mContext;
	TextView tv_del;
	ImageView iv_del;
	RelativeLayout rl_del;
	
	IMineMoreListener ipl;

	public MineMoreDialog(MineActivity mineActivity) {
		super(mineActivity, R.style.CommentDialog);
		mContext = mineActivity ;
		// The activity is also the listener, so MineActivity must implement IMineMoreListener.
		ipl = mineActivity;
		setCanceledOnTouchOutside(true);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setWindowAnimations(R.style.LyricsDialogAnim);
		setContentView(getDialogView());
	}
	
	View getDialogView() {
		View rootView = LayoutInflater.from(mContext).inflate(R.layout.mine_more, null);
		tv_del = (TextView) rootView.findViewById(R.id.tv_del);
		iv_del = (ImageView) rootView.findViewById(R.id.iv_del);

		rl_del = (RelativeLayout) rootView.findViewById(R.id.rl_del);
		// Disabled until changeState is called with a nonzero count.
		rl_del.setEnabled(false);
		
		rl_del.setOnClickListener(this);
		return rootView;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_del:
			if(ipl!= null)
				ipl.toDel();
			break;
		default:
			break;
		}
	}

	/**
	 * Zero disables the row and clears the label. Any other value, negative ones included, enables
	 * it: changeState(3) shows "(3)".
	 */
	public void changeState(int num) {
		if(num==0){
			rl_del.setEnabled(false);
			iv_del.setColorFilter(0xffff4949, PorterDuff.Mode.MULTIPLY);
			tv_del.setText("");
		}else{
			iv_del.setColorFilter(0xff999999, PorterDuff.Mode.MULTIPLY);
			rl_del.setEnabled(true);
			tv_del.setText("("+num+")");
		}
	}
	
	public interface IMineMoreListener{
		public void toDel();
	}
	
}
