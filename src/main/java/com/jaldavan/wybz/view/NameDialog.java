/*
 * Centered dialog with a text field and an update button for editing a name. setName fills the
 * field. Tapping update closes the dialog and, if a listener was set with setOnNameUpdateListener,
 * passes it the field's text.
 */
package com.jaldavan.wybz.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldavan.wybz.R;

public class NameDialog extends Dialog implements View.OnClickListener{

	private Context context;
	private TextView updateView;
	private EditText nameEdit;
	private OnNameUpdateListener listener;
	
	public NameDialog(Context context) {
		super(context, R.style.MakeDialog);
		this.context = context;
		setCanceledOnTouchOutside(true);
		getWindow().setGravity(Gravity.CENTER);
		// The view is built in the constructor, so setName works as soon as the dialog exists.
		setContentView(createView());
	}

	private View createView() {
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_name,
				null);
		nameEdit = (EditText) v.findViewById(R.id.name_et_title);
		updateView = (TextView) v.findViewById(R.id.name_tv_update);
		updateView.setOnClickListener(this);
		return v;
	}
	
	public void setName(String name) {
		nameEdit.setText(name);
	}

	@Override
	public void onClick(View v) {
		// Any click closes the dialog first; only the update button then reports the text, which
		// may be empty.
		dismiss();
		switch (v.getId()) {
		case R.id.name_tv_update:
			if (listener != null) {
				listener.onNameUpdate(nameEdit.getText().toString());
			}
			break;
		}
	}
	
	public void setOnNameUpdateListener(OnNameUpdateListener listener) {
		this.listener = listener;
	}
	
	public static interface OnNameUpdateListener {
		public void onNameUpdate(String name);
	}

}
