package com.jaldavan.wybz.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.jaldavan.wybz.R;

/**
 * 帮助: shown once, on the first run of the tab-bar home; its button leaves it.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		findViewById(R.id.help_btn_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
