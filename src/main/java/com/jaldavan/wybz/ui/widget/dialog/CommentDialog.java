package com.jaldavan.wybz.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.jaldavan.wybz.R;

/**
 * Bottom input bar for a comment or a reply. Send hands the typed text to the listener; the
 * host checks it, sends it, and dismisses and clears the dialog once the server has answered.
 */
public class CommentDialog extends Dialog {
	EditText contentEt;

	public CommentDialog(Context context, final ICommentListener icl) {
		super(context, R.style.CommentDialog);
		View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_comment, null);
		contentEt = (EditText) rootView.findViewById(R.id.comment_et_content);
		rootView.findViewById(R.id.comment_tv_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				icl.toSend(contentEt.getText().toString());
			}
		});
		setContentView(rootView);
		setCanceledOnTouchOutside(true);
		getWindow().setGravity(Gravity.BOTTOM);
	}

	/**
	 * Shows the bar across the whole width with the keyboard up.
	 */
	public void showDialog() {
		show();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
		getWindow().setAttributes(params);
		contentEt.requestFocus();
	}

	public void cleanData() {
		contentEt.setText("");
	}

	public interface ICommentListener {
		void toSend(String comment);
	}
}
