/*
 * Offers four sign-in routes: WeChat, QQ and Weibo through their SDKs, and a separate phone
 * screen. WeChat reports back through an action_login_success broadcast, while QQ and Weibo return
 * through onActivityResult into their listeners. Each platform route calls showLoading first, and
 * onStop hides the loader. loginThirdParty and loginWithAccount post to ApiClient and hand the
 * reply to callback objects that hold this activity.
 */
package com.jaldavan.wybz.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.common.ApiClient;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView qqLoginView;
	private TextView sinaLoginView;
	private TextView wechatLoginView;
	private TextView phoneLoginView;
	
	private ImageView backButton;
	
	private AuthInfo 	authInfo;	// 新浪微博授权信息
	private SsoHandler 	ssoHandler;	// 新浪microBlog授权键
	private IWXAPI 		wxApi;		// 微信API键
	/**
	 * Created on each QQ tap; while it is null, onActivityResult skips the QQ branch.
	 */
	private Tencent 	tencent;	// QQ登录授权键
	
	
	// 主线程处理方屈（用于主线程刷新当前界面布局）
	Handler handler = new LoginHandler(this);
	// 微信登录广播
	private BroadcastReceiver loginSuccessReceiver = new LoginSuccessReceiver(this);
	
	/**
	 * The same listener is passed to both login and handleLoginData, so both paths report to one
	 * place.
	 */
	private  IUiListener qqListener = new QqLoginListener(this);			// qq登录
	

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login1);
		
		
		// 实例化布局
		qqLoginView = (TextView) findViewById(R.id.login_tv_qq);
		sinaLoginView = (TextView) findViewById(R.id.login_tv_sina);
		wechatLoginView = (TextView) findViewById(R.id.login_tv_wechat);
		phoneLoginView = (TextView) findViewById(R.id.login_tv_phone);
		backButton = (ImageView) findViewById(R.id.login_iv_back);
		
		// 注册点击监听
		qqLoginView.setOnClickListener(this);
		sinaLoginView.setOnClickListener(this);
		wechatLoginView.setOnClickListener(this);
		phoneLoginView.setOnClickListener(this);
		backButton.setOnClickListener(this);
		
		// 初始化微信
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		// The app is registered before any request can be sent; the receiver registered next stays
		// active until onDestroy unregisters it.
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		
		// 注册微信登录成功后的广播
		registerReceiver(loginSuccessReceiver, new IntentFilter("action_login_success"));
	}

	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.login_iv_back:	// 返回首页
			// Back goes to IndexActivity and finishes this screen, so it is not left on the stack.
			startActivity(new Intent(LoginActivity.this, IndexActivity.class));
			finish();
			break;
		case R.id.login_tv_wechat:	// 微信登录
			loginWechat();
			break;
		case R.id.login_tv_qq:		// QQ登录
			loginQq();
			break;
		case R.id.login_tv_phone:	// 手机登录
			startPhoneLogin();
			break;
		case R.id.login_tv_sina:	// 新浪
			loginWeibo();
			break;
		default:
			break;
		}
	}
	
	
	
	/**
	 * 启动手机登陆窗口
	 */
	private void startPhoneLogin() {
		startActivity(new Intent(LoginActivity.this, PhoneLoginActivity.class));
		finish();
	}

	/**
	 * 微信登陆
	 */
	private void loginWechat(){
		showLoading();
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";
		// The result does not come back from this call; it arrives later as the
		// action_login_success broadcast.
		wxApi.sendReq(req);
	}
	
	/**
	 * QQ登录
	 */
	private void loginQq(){
		showLoading();
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		// No login is started while the stored QQ session is still valid.
		if (!tencent.isSessionValid()) {
			tencent.login(this, "all", qqListener);
		}
	}
	
	/**
	 * 微博登录
	 */
	private void loginWeibo(){
		showLoading();
		authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.app.example/api/weiboin.php",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		ssoHandler = new SsoHandler(this, authInfo);
		// The authorization result comes back through onActivityResult, which must forward it to
		// ssoHandler.
		ssoHandler.authorize(new WeiboAuthListener(this));
	}
	
	
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 新浪微博数据回调
		if (ssoHandler != null) {
			// Every result is offered to each SDK that has been created; an SDK that was never
			// used is skipped by its null check.
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		
		// qq数据回调
		if(tencent != null){
			tencent.onActivityResult(requestCode, resultCode, data);
			tencent.handleLoginData(data, qqListener);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	
	/**
	 * 第三方登录
	 * @param type
	 */
	void loginThirdParty(final String type, String openid) {
		// 生成登录URL
		final String url = ApiClient.thirdLoginUrl(type);
		// The platform's openid is posted. ThirdPartyCallback handles the reply.
		ApiClient.post(url, new RequestParams("openid", openid), new ThirdPartyCallback(this));
	}

	/**
	 * 手机号登录
	 * @param phone
	 * @param captcha
	 */
	final void loginWithAccount(String phone, String captcha){
		// The phone and captcha reach the server only through the URL built by loginUrl; no body
		// parameters are sent.
		ApiClient.post(ApiClient.loginUrl(phone, captcha), null, new AccountCallback(this));
	}
	

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// 卸载广播
		unregisterReceiver(loginSuccessReceiver);
	}

	@Override
	protected void onStop() {
		// Hiding the loader on stop clears it when another screen, such as a platform's auth page,
		// covers this one.
		hideLoading();
		super.onStop();
	}
	
	
}
