/*
 * Shows the page named by the url extra in a WebView with JavaScript enabled, and copies each
 * page's title into the title bar.
 */
package com.jaldavan.wybz.ui;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.annotation.ContentView;
import com.jaldavan.wybz.annotation.ViewInject;

/**
 * 网页：活动、系统消息详情、用户协议，加载 url 参数的页面
 */
@ContentView(R.layout.activity_browser)
public class BrowserActivity extends BaseActivity {

    @ViewInject(R.id.webView)
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This call must come first: BaseActivity.onCreate applies the layout and @ViewInject, so
        // webView is null before it.
        super.onCreate(savedInstanceState);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this page; the page's own title becomes the screen title.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // This runs again for every page loaded, so the title follows navigation inside
                // the WebView.
                setActivityTitle(title);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
