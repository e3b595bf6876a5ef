/*
 * Loads the address from the "url" extra in a WebView with JavaScript on. First it sets a cookie
 * for that address, made from HttpMethods.COOKIE and the "before_code" value in the LOGIN
 * preferences. The page title reported by the WebChromeClient fills the header text. The back icon
 * steps back through page history and finishes only when there is none left.
 */
package com.garvavia.shian.activity;

import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garvavia.shian.R;
import com.garvavia.shian.http.HttpMethods;

/**
 * 显示传入的url页面（extra "url"），带登录的Cookie
 */
public class WebViewDetailActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_detail;
    }

    @Override
    public void initView() {
        final TextView title = findViewById(R.id.tv_detail_title);
        mWebView = findViewById(R.id.wv_detail);
        findViewById(R.id.iv_detail_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });
        String url = getIntent().getStringExtra("url");
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // The cookie is set before loadUrl, so the first request for the page already carries it.
        cookieManager.setCookie(url, HttpMethods.COOKIE + getSP("LOGIN").getString("before_code", null));
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links loading inside this WebView instead of
        // handing them to another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String text) {
                title.setText(text);
            }
        });
        mWebView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, releasing its resources as the screen
        // closes.
        mWebView.destroy();
        super.onDestroy();
    }
}
