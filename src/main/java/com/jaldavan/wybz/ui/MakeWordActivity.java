/*
 * Edits or creates a lyric with a title and a body, opened with the intent extras id, title,
 * content and editStatus. A false editStatus makes the screen read-only: it hides the save and
 * lookup controls and disables both fields. Saving posts the fields to the server, and mHandler
 * turns the reply into a toast. On success it broadcasts "action_update_user" and closes. The
 * lookup control opens a LyricsDialog tied to the content field.
 */
package com.jaldavan.wybz.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.bean.MsgBean;
import com.jaldavan.wybz.common.MyCommon;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.utils.ParseUtils;
import com.jaldavan.wybz.utils.PreferencesUtils;
import com.jaldavan.wybz.utils.SystemUtils;
import com.jaldavan.wybz.utils.ToastUtils;
import com.jaldavan.wybz.ui.widget.dialog.LyricsDialog;
import com.jaldavan.wybz.view.RightSlideLayout;

import org.apache.http.Header;

public class MakeWordActivity extends BaseActivity implements View.OnClickListener {
	private View showSearchView;
	private EditText contentEt;
	private EditText titleEt;

	private LyricsDialog lyricsDialog;
	/**
	 * Taken from the "id" extra. Whether it is null decides, in save, between creating a lyric and
	 * updating this one.
	 */
	private String lyricsId;

	private RightSlideLayout rightSlideLayout;
	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_makeword);
		setActivityTitle("写词");
		setActivityTvright("保存");

		PushAgent.getInstance(context).onAppStart();

		showSearchView = findViewById(R.id.word_layout_show);
		contentEt = (EditText) findViewById(R.id.word_et_content);
		titleEt = (EditText) findViewById(R.id.word_et_title);

		tv_right.setOnClickListener(this);
		showSearchView.setOnClickListener(this);

		lyricsId = getIntent().getStringExtra("id");
		String title = getIntent().getStringExtra("title");
		// Defaults to true, so a caller that leaves out the extra gets an editable screen.
		boolean editable = getIntent().getBooleanExtra("editStatus", true);
		rightSlideLayout = (RightSlideLayout) LayoutInflater.from(this)
				.inflate(R.layout.activity_right_slide, null);
		rightSlideLayout.attachToActivity(this); // 将View添加到Activity中
		if (!editable) {
			showSearchView.setVisibility(View.GONE);
			tv_right.setVisibility(View.GONE);
			contentEt.setEnabled(false);
			titleEt.setEnabled(false);
		}
		if (title != null) {
			titleEt.setText(title);
		}
		String content = getIntent().getStringExtra("content");
		if (content != null)
			contentEt.setText(content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.word_layout_show:// 查词
			showSearchView();
			break;
		case R.id.tv_right:// 保存
			save();
			break;
		}
	}

	private void save() {
		// Returns without a request when SystemUtils.isLogin reports no login, because the request
		// below needs the stored user's id.
		if (!SystemUtils.isLogin(this)) {
			return;
		}
		String title = titleEt.getText().toString();
		// A title made only of spaces counts as empty because of trim. The body may be empty and
		// is sent as it is.
		if (title == null || title.trim().equals("")) {
			ToastUtils.toast(this, "标题不能为空");
			return;
		}

		RequestParams rp = new RequestParams();
		if (lyricsId != null) {
			rp.add("id", lyricsId);// 更新操作，需要传id，新建不传
		}
		rp.add("userid", PreferencesUtils.getUserInfo(this).getUserid());
		rp.add("title", title);
		// The body is sent under the parameter name "context".
		rp.add("context", contentEt.getText().toString());

		MyHttpClient.post(MyHttpClient.getSaveLyricsUrl(), rp,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						// Message 2 carries the raw reply to mHandler. A failure sends -2, which
						// shows "加载失败".
						mHandler.sendMessage(mHandler.obtainMessage(2,
								responseString));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						mHandler.sendEmptyMessage(-2);
					}
				});
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				if (msg.obj != null) {
					MsgBean msgBean = ParseUtils.parseMsgBean(msg.obj
							.toString());
					// A null from the parser means the reply could not be read, and it is reported
					// as a network error.
					if (msgBean == null) {
						ToastUtils.toast(MakeWordActivity.this, "网络异常");
						break;
					}
					// Error code "0" means saved. Otherwise the server's message is shown and the
					// screen stays open for another try.
					if (msgBean.getErrorcode().equals("0")) {
						ToastUtils.toast(MakeWordActivity.this, "保存成功");
						// Broadcasts before finishing, so receivers registered for
						// "action_update_user" hear of the change.
						sendBroadcast(new Intent("action_update_user"));
						finish();
					} else {
						ToastUtils.toast(MakeWordActivity.this,
								msgBean.getMessage());
					}
				}
				break;
			case -2:
				ToastUtils.toast(MakeWordActivity.this, "加载失败");
				break;
			}
		}
	};

	/** 显示查词对话框 */
	private void showSearchView() {
		// One dialog is created on first use and reused, so it stays bound to the same content
		// field.
		if (lyricsDialog == null)
			lyricsDialog = new LyricsDialog(this, contentEt);
		if (!lyricsDialog.isShowing()) {
			lyricsDialog.show();
			// The width is applied after show() and replaces the dialog's default width with the
			// screen width from MyCommon.
			WindowManager.LayoutParams params = lyricsDialog.getWindow().getAttributes();
			params.width = MyCommon.getScreenWidth(this);
			lyricsDialog.getWindow().setAttributes(params);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
