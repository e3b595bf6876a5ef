/*
 * Displays a course comment page in a WebView, sending the stored login value as a cookie and
 * attaching a JavaScript bridge client. onCreateView only finds the WebView. The host must then
 * call initView with the page URL, which configures the settings, sets the cookie for the URL's
 * host and loads the page. onDestroy clears the WebView's cache and history and destroys it.
 */
package com.garvavia.shian.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.garvavia.shian.R;
import com.garvavia.shian.jsBridge.WVJBWebViewClient;

import java.net.MalformedURLException;
import java.net.URL;

public class VideoCourseCommitFragment extends Fragment {
    private View view;
    private WebView mWebView;

    public static VideoCourseCommitFragment newInstance() {
        return new VideoCourseCommitFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_course_commit, container, false);
        mWebView = view.findViewById(R.id.iv_webview);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Needs onCreateView to have run first, since mWebView is null before it.
     */
    public void initView(String url) {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new MyWebViewClient(mWebView));
        // When the key is missing, string concatenation puts the text null after EZMSSO= instead
        // of leaving the cookie out.
        String cookie = "EZMSSO=" + getActivity().getSharedPreferences("LOGIN", Context.MODE_PRIVATE).getString("before_code", null);
        CookieSyncManager.createInstance(getActivity());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        try {
            // The cookie is scoped to the URL's host. A null URL uses an empty host, and a
            // malformed one skips the cookie, but the page still loads.
            cookieManager.setCookie(url == null ? "" : new URL(url).getHost(), cookie);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Forces the cookie store to persist the new cookie before the page is loaded.
        CookieSyncManager.getInstance().sync();
        // Responses are never served from the HTTP cache. DOM storage and an application cache of
        // 1024*1024*8 = 8,388,608 bytes in the app's cache directory stay enabled.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        mWebView.getSettings().setAppCachePath(getActivity().getApplicationContext().getCacheDir().getAbsolutePath());
        mWebView.getSettings().setDatabasePath("/data/data/" + mWebView.getContext().getPackageName() + "/databases/");
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        // 清理缓存
        mWebView.clearCache(true);
        // 清理历史记录
        mWebView.clearHistory();
        // Destroy comes after the clears and before super.onDestroy, so the WebView is not touched
        // again once it is destroyed.
        mWebView.destroy();
        super.onDestroy();
    }

    class MyWebViewClient extends WVJBWebViewClient {
        public MyWebViewClient(WebView webView) {
            // The handler given to the superclass answers each message it receives with a fixed
            // text reply.
            super(webView, new WVJBWebViewClient.WVJBHandler() {
                @Override
                public void request(Object data, WVJBResponseCallback responseCallback) {
                    responseCallback.callback("Response for message from ObjC!");
                }
            });
            enableLogging();
            registerHandler("location", new WVJBWebViewClient.WVJBHandler() {
                @Override
                public void request(Object data, WVJBWebViewClient.WVJBResponseCallback responseCallback) {
                    if (data != null && !data.toString().equals("")) {
                    }
                }
            });
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
