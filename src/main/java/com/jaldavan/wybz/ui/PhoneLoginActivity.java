/*
 * A phone sign-in screen: the user enters a number, requests a code, then logs in with the number
 * and the code. Both requests check the number with isValidPhone, show the loader and post to
 * ApiClient, with SendCodeCallback or LoginCallback handling the reply.
 */
package com.jaldavan.wybz.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.common.ApiClient;
import com.jaldavan.wybz.utils.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneLoginActivity extends BaseActivity implements View.OnClickListener{

	
	private TextView sendCodeView;
	private TextView loginButton;
	
	private ImageView backButton;
	
	private EditText phoneInput;	// 手机号
	private EditText codeInput;		// 验证码
	
	private Context context = this;
	
	Handler handler = new PhoneHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_phone);
		// 启动友盟统计程序
		PushAgent.getInstance(context).onAppStart();
		
		backButton = (ImageView) findViewById(R.id.login_iv_back);
		sendCodeView = (TextView) findViewById(R.id.login_tv_code);
		loginButton = (TextView) findViewById(R.id.login_tv_login);
		phoneInput = (EditText) findViewById(R.id.login_et_phone);
		codeInput = (EditText) findViewById(R.id.login_et_code);
		
		sendCodeView.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.login_iv_back:	// 返回首页
			finish();
			break;
		case R.id.login_tv_code:	// 发送验证码
			requestCode();
			break;
		case R.id.login_tv_login:	// 手机号登录后进入首页
			login();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 请验证码类
	 */
	private void requestCode(){
		String phone = phoneInput.getText().toString();
		// An invalid number only shows a toast; no request is sent and the loader is not shown.
		if (!isValidPhone(phone)) {
			ToastUtils.toast(this, "请输入正确的手机号码");
		}else {
			showLoading();
			String url = ApiClient.sendCodeUrl(phone);
			
			ApiClient.post(url, null, new SendCodeCallback(this));
		}
	}
	
	private void login(){
		String phone = phoneInput.getText().toString();
		String code = codeInput.getText().toString();
		
		if (!isValidPhone(phone)) {
			ToastUtils.toast(this, "请输入正确的手机号码");
		}else if (code == null || code.trim().equals("")) {
			ToastUtils.toast(this, "验证码不能为空");
		}else{
			showLoading();
			String url = ApiClient.phoneLoginUrl(phone, code);
			ApiClient.post(url, null, new LoginCallback(this));
		}
	}
	
	/**
	 * 验证手机号码是否正确
	 * @param phone
	 * @return
	 */
	private boolean isValidPhone(String phone){
		// Accepts exactly 11 digits: a prefix of 13x, 15x other than 154, 17x, 18x or 147,
		// followed by 8 more digits. So "13812345678" matches, while "15412345678" and the
		// 10-digit "1381234567" do not.
		Pattern p = Pattern .compile("^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[0-9])|(147))\\d{8}$");
		Matcher m = p.matcher(phone);
		return m.matches();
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
