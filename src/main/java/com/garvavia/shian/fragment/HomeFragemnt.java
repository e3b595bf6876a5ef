/*
 * Hosts the home page in a WebView whose address comes from the config_url preference, with a
 * session cookie built from the stored before_code value and set before loading. initView
 * configures the WebView and installs MyWebViewClient. That client toggles the SwipeRefreshLayout
 * spinner while pages load and exposes three bridge handlers to page scripts: location and
 * courseUrl open native activities for a URL taken from JSON data, and backLogin decodes Base64
 * JSON. onDestroy clears the WebView cache and destroys it.
 */
package com.garvavia.shian.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.garvavia.shian.R;
import com.garvavia.shian.activity.VideoCourseDetialActivity;
import com.garvavia.shian.activity.WebViewDetailActivity;
import com.garvavia.shian.jsBridge.WVJBWebViewClient;
import com.garvavia.shian.utils.StringUtils;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

//首页
public class HomeFragemnt extends Fragment {
    private View view;

    private WebView mWebView;
    private SwipeRefreshLayout swipeLayout; //下拉刷新控件
    private String urlresult;
    private String urlDomian;


    public static HomeFragemnt newInstance() {
        return new HomeFragemnt();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragemnt_home, container, false);
        initView();
        return view;

    }

    private void initView() {
        //下拉刷新
        swipeLayout = view.findViewById(R.id.swipe_container);
        mWebView = view.findViewById(R.id.iv_webview);

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

            }
        });
        // Configure the refreshing colors
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.holo_blue_bright), getResources().getColor(R.color.holo_green_light), getResources().getColor(R.color.holo_orange_light), getResources().getColor(R.color.holo_red_light));
        //设置打开页面的Url
        SharedPreferences preference_config = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
        // Null when the preference is absent; that case shows a toast and leaves urlresult null.
        String config_url = preference_config.getString("config_url", null);
        System.out.println("home=========" + config_url);

        SharedPreferences preferences = getActivity().getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        // String concatenation turns a missing before_code into the text null after the equals
        // sign.
        String cookie = "EZMSSO=" + preferences.getString("before_code", null);


        CookieSyncManager.createInstance(getActivity());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        if (config_url != null) {

            // trim strips whitespace around the stored address before it is parsed and later
            // loaded.
            urlresult = config_url.trim();
            try {
                urlDomian = new URL(urlresult).getHost();
                System.out.println("courseUrlDomian=========" + urlDomian);
                // The cookie goes to a fixed domain, not to the configured host, and is only set
                // when the address parses; a MalformedURLException skips it, but loading still
                // goes ahead below.
                cookieManager.setCookie(".sd-portal.example", cookie);
                cookieManager.acceptCookie();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getActivity(), "首页地址错误，请联系后台！", Toast.LENGTH_SHORT).show();
            urlresult = null;
        }

        // WebView加载web资源时不使用缓存
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //启用Javascript;
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        //---------------------缓存-----------
        mWebView.getSettings().setAppCacheEnabled(true);
        // 8 * 1024 * 1024 = 8,388,608 bytes, the application cache ceiling.
        int max_size = 8 * 1024 * 1024;
        mWebView.getSettings().setAppCacheMaxSize(max_size);
        //设置缓存的路径
        mWebView.getSettings().setAppCachePath(getActivity().getApplicationContext().getCacheDir().getAbsolutePath());

        //获取到Dom的storage
        mWebView.getSettings().setDatabasePath(
                "/data/data/" + mWebView.getContext().getPackageName()
                        + "/databases/");
        mWebView.getSettings().setAllowFileAccess(true);

        //定义报警信息
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });


        // Installed before loadUrl so the first page load already goes through the bridge client
        // and its registered handlers.
        mWebView.setWebViewClient(new MyWebViewClient(mWebView));
        //设置可以缩放
        mWebView.getSettings().setSupportZoom(true);
        //自适应窗口的大小
        mWebView.getSettings().setLoadWithOverviewMode(true);
        //加载在线页面地址；
        mWebView.loadUrl(urlresult);
    }

    /**
     * Bridge-aware client: its constructor registers the named handlers that page scripts call,
     * and its page callbacks drive the swipe spinner as a loading indicator.
     */
    class MyWebViewClient extends WVJBWebViewClient {//重写WebVIewClient这个类

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The spinner is shown at each page start, including navigations inside the WebView,
            // and cleared again in onPageFinished.
            swipeLayout.setRefreshing(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            swipeLayout.setRefreshing(false);
        }

        public MyWebViewClient(WebView webView) {
            // The handler given to the superclass constructor answers each request it receives
            // with a fixed reply string.
            super(webView, new WVJBWebViewClient.WVJBHandler() {
                @Override
                public void request(Object data, WVJBResponseCallback jsCallback) {
                    jsCallback.callback("Response for message from ObjC!");
                }
            });

           /*
           * 客户端对外的方法
           * */
            registerHandler("location", new WVJBWebViewClient.WVJBHandler() {
                @Override
                public void request(Object data, WVJBWebViewClient.WVJBResponseCallback jsCallback) {
                    // Expects JSON with a url key; a missing key or bad JSON throws JSONException,
                    // which is caught and printed, so nothing opens.
                    if (data != null && !data.toString().equals("")) {
                        try {
                            String url = new JSONObject(data.toString()).getString("url");
                            //传入url
                            Intent intent = new Intent(getActivity(), WebViewDetailActivity.class);
                            intent.putExtra("url", url);

                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            });


            /*
            * 客户端对外的方法
            * */
            registerHandler("courseUrl", new WVJBWebViewClient.WVJBHandler() {
                @Override
                public void request(Object data, WVJBWebViewClient.WVJBResponseCallback jsCallback) {
                    // Same JSON shape as location, but here any exception is shown to the user as
                    // a toast carrying its text.
                    if (data != null && !"".equals(data)) {
                        try {
                            String url = new JSONObject(data.toString()).getString("url");
                            Log.e("courseUrl==", url);
                            //传入url
                            Intent intent = new Intent(getActivity(), VideoCourseDetialActivity.class);
                            intent.putExtra("courseUrl", url);

                            getActivity().startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), "错误信息：" + e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Null or empty data is only logged; no screen opens.
                        System.out.println("data=========" + data);
                    }
                }

            });

            /*
           * 客户端对外的方法
           * */
            registerHandler("backLogin", new WVJBWebViewClient.WVJBHandler() {
                @Override
                public void request(Object data, WVJBWebViewClient.WVJBResponseCallback jsCallback) {

                    if (data != null && !"".equals(data)) {
                        try {
                            Log.e("register_a=", data.toString());
                            // data must be a Base64 string whose decoded text is JSON holding
                            // returnCode and returnMsg; a decode, parse or missing-key failure is
                            // caught and printed.
                            String decodedJson = StringUtils.getFromBase64(data.toString());
                            Log.e("register_b=", decodedJson);

                            JSONObject jsonObject = new JSONObject(decodedJson);
                            String returnCode = jsonObject.getString("returnCode");
                            String returnMsg = jsonObject.getString("returnMsg");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            });


        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    public void onDestroy() {
        // mWebView is null only if onCreateView never ran. clearCache(true) also removes the disk
        // cache files before the WebView is destroyed.
        if (mWebView != null) {
            //缓存
            mWebView.clearCache(true);
            mWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
