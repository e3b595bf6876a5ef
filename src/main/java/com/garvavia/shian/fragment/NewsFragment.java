/*
 * Shows a news page in a WebView whose address is read from the "config" preferences, with a
 * SwipeRefreshLayout used as the loading indicator. initView reads that address, sets a session
 * cookie built from the "before_code" value in the LOGIN preferences, configures the WebView and
 * loads the page. The inner bridge client registers JavaScript handlers: "location" opens a given
 * URL in WebViewDetailActivity_1, and "backLogin" decodes a Base64 JSON payload. Page start and
 * finish events switch the spinner on and off, and onDestroy clears the cache and destroys the
 * WebView.
 */
package com.garvavia.shian.fragment;

import android.content.Context;
import android.content.Intent;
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
import com.garvavia.shian.activity.WebViewDetailActivity_1;
import com.garvavia.shian.jsBridge.WVJBWebViewClient;
import com.garvavia.shian.utils.StringUtils;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: NewsFragment
 * @Description: 新闻资讯
 */
public class NewsFragment extends Fragment {


    /**
     * The inflated root; initView finds the refresh layout and WebView through it.
     */
    private View view;//当前视图
    private SwipeRefreshLayout swipeLayout;
    private WebView mWebView;
    /**
     * urlresult holds the trimmed address that is loaded, and urlDomian holds the host part parsed
     * from it.
     */
    private String urlresult, urlDomian;

    /**
     * 创建Fragment实例
     */
    public static NewsFragment newInstance() {
        return new NewsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_news, container, false);
        initView();
        return view;
    }

    private void initView() {
        swipeLayout = view.findViewById(R.id.swipe_container);
        mWebView = view.findViewById(R.id.iv_webview);

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

            }
        });
        // The spinner cycles through these four colours while it is shown.
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.holo_blue_bright), getResources().getColor(R.color.holo_green_light), getResources().getColor(R.color.holo_orange_light), getResources().getColor(R.color.holo_red_light));

        //获取配置文件里的资讯地址
        String information = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).getString("config_info_url", null);
        System.out.println("information=========" + information);
        // If no token is stored, Java string concatenation turns null into the text "null", so the
        // cookie value becomes "EZMSSO=null".
        String token = getActivity().getSharedPreferences("LOGIN", Context.MODE_PRIVATE).getString("before_code", null);//随机数
        String cookie = "EZMSSO=" + token;

        CookieSyncManager.createInstance(getActivity());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // A missing config address shows a toast and leaves urlresult null.
        if (information != null) {
            urlresult = information.trim(); // 基础路径
            try {
                urlDomian = new URL(urlresult).getHost();
                System.out.println("courseUrlDomian=========" + urlDomian);
                // The cookie is registered for a fixed domain with a leading dot, which under
                // cookie rules also covers that domain's subdomains.
                cookieManager.setCookie(".learning-portal.example", cookie);
                cookieManager.acceptCookie();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

        } else {
            Toast.makeText(getActivity(), "咨询地址错误，请联系后台！", Toast.LENGTH_SHORT).show();
            urlresult = null;
        }

        // LOAD_NO_CACHE makes each load fetch from the network rather than the HTTP cache.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setJavaScriptEnabled(true);
        /**------------------------设置缓存-start--------------*/
        mWebView.getSettings().setDomStorageEnabled(true);
        // 设置可以使用localStorage
        mWebView.getSettings().setAppCacheEnabled(true);
        // 应用可以有缓存
        mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        // 设置缓存大小为8M
        mWebView.getSettings().setAppCachePath(this.getActivity().getApplicationContext().getCacheDir().getAbsolutePath());
        // The database directory is built from the app's package name under the platform data
        // path.
        mWebView.getSettings().setDatabasePath("/data/data/" + mWebView.getContext().getPackageName()
                + "/databases/");
        mWebView.getSettings().setAllowFileAccess(true);
        // 可以读取文件缓存(manifest生效)
        /**------------------------设置缓存-end--------------*/
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Defers to the default alert handling.
                return super.onJsAlert(view, url, message, result);
            }
        });
        // The bridge client is given the same WebView it is installed on, so it can exchange
        // messages with that page.
        mWebView.setWebViewClient(new MyWebViewClient(mWebView));
        mWebView.getSettings().setSupportZoom(true);          //支持缩放
        mWebView.getSettings().setLoadWithOverviewMode(true); //自适应屏幕
        mWebView.loadUrl(urlresult);

    }

    @Override
    public void onDestroy() {
        // The null check covers destruction before onCreateView has assigned the WebView; the
        // cache is cleared before destroy, and super runs last.
        if (mWebView != null) {
            mWebView.clearCache(true);
            mWebView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A non-static inner class, so the handlers can call the fragment's getActivity and
     * startActivity and reach swipeLayout.
     */
    class MyWebViewClient extends WVJBWebViewClient {

        public MyWebViewClient(WebView webView) {
            // The handler passed to the superclass replies to each request it receives with a
            // fixed string.
            super(webView, new WVJBHandler() {
                @Override
                public void request(Object data, WVJBResponseCallback jsCallback) {
                    jsCallback.callback("Response for message from ObjC!");
                }
            });
            //**********************************js点击对应的事件************************************
            registerHandler("location", new WVJBHandler() {
                @Override
                public void request(Object data, WVJBResponseCallback jsCallback) {
                    // Null or empty data is ignored. The payload must be JSON such as
                    // {"url":"..."}; a missing "url" key throws JSONException, which is logged,
                    // and nothing opens.
                    if (null != data && !data.toString().equals("")) {
                        try {
                            JSONObject json = new JSONObject(data.toString());
                            String url = json.getString("url");
                            Intent intent = new Intent(getActivity(), WebViewDetailActivity_1.class);
                            intent.putExtra("url", url);
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            });

            registerHandler("backLogin", new WVJBHandler() {
                @Override
                public void request(Object data, WVJBResponseCallback jsCallback) {
                    // Unlike the "location" handler, this compares the data object itself to the
                    // empty string rather than its toString form.
                    if (null != data && !"".equals(data)) {
                        try {
                            Log.e("register_a=", data.toString());
                            // The data is expected to be Base64-encoded JSON; it is decoded before
                            // parsing, and both forms are written to the log.
                            String decodedJson = StringUtils.getFromBase64(data.toString());
                            Log.e("register_b=", decodedJson);
                            JSONObject json = new JSONObject(decodedJson);
                            // getString throws if either key is absent; the catch below discards
                            // any exception, so a malformed payload leaves only the log lines.
                            json.getString("returnCode");
                            json.getString("returnMsg");
                        } catch (Exception e) {
                        }

                    }
                }

            });

        }

        /**
         * Shows the spinner while a page loads; onPageFinished hides it again.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            swipeLayout.setRefreshing(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            swipeLayout.setRefreshing(false);
        }

        /**
         * Defers to WVJBWebViewClient.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

    }


}
