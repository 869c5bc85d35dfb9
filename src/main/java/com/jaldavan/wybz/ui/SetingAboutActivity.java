/*
 * Shows the about page with a back button and a share row. onCreate inflates the layout and wires
 * both clicks, and onResume and onPause report the screen to analytics. Only the back button has
 * an action; a tap on the share row reaches onClick but falls through to default.
 */
package com.jaldavan.wybz.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.jaldavan.wybz.R;

public class SetingAboutActivity extends Activity implements View.OnClickListener {
	
	private LinearLayout shareLayout;
	private ImageView backButton;
	
	private Context context = this;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seting_about);
		// Reports an app start to the push service every time this screen is created.
		PushAgent.getInstance(context).onAppStart();
		initViews();
	}
	
	/**
	 * 初始化
	 */
	private void initViews() {
		shareLayout = (LinearLayout) findViewById(R.id.seting_about_fen);
		backButton = (ImageView) findViewById(R.id.seting_back);
		
		shareLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.seting_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so analytics can time how long the page is visible.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
