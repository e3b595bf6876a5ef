/*
 * Shows the course list as a web page in a WebView inside a pull-to-refresh layout, and lets that
 * page open native screens through the JavaScript bridge. onCreateView reads the course address
 * saved in the "config" preferences, sets a cookie for that address from the "LOGIN" preferences,
 * and only then loads the page with caching turned off, so every load and every pull-to-refresh
 * goes to the network. The nested WebViewClient keeps the refresh spinner in step with page loads
 * and registers bridge handlers. Those handlers pass the page's JSON payloads to startWithUrl,
 * which turns them into activity launches. The WebView is destroyed in onDestroy.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.garvavia.shian.R;
import com.garvavia.shian.activity.VideoCourseDetialActivity;
import com.garvavia.shian.activity.WebViewDetailActivity;
import com.garvavia.shian.jsBridge.WVJBWebViewClient;
import com.garvavia.shian.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

//课程
public class CourseFragment extends Fragment {
    /**
     * Shared by the refresh listener, the bridge client and onDestroy; it is null until
     * onCreateView has run.
     */
    private WebView mWebView;
    private SwipeRefreshLayout swipeLayout; //下拉刷新控件

    public static CourseFragment newInstance() {
        return new CourseFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragemnt_home, container, false);
        swipeLayout = view.findViewById(R.id.swipe_container);
        mWebView = view.findViewById(R.id.iv_webview);
        // A pull reloads the current page; the client's onPageStarted then shows the spinner and
        // onPageFinished hides it again.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mWebView.reload();
            }
        });
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.holo_blue_bright), getResources().getColor(R.color.holo_green_light), getResources().getColor(R.color.holo_orange_light), getResources().getColor(R.color.holo_red_light));
        //课程列表页的地址由启动页保存
        String courseUrl = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).getString("config_course_url", null);
        // The saved before_code value is sent to the page as a cookie named EZMSSO.
        String cookie = "EZMSSO=" + getActivity().getSharedPreferences("LOGIN", Context.MODE_PRIVATE).getString("before_code", null);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // setCookie needs the URL the cookie belongs to, so the cookie is only set when an address
        // was saved; the trimmed address is used for both the cookie and loadUrl.
        if (courseUrl != null) {
            courseUrl = courseUrl.trim();
            cookieManager.setCookie(courseUrl, cookie);
        } else {
            Toast.makeText(getActivity(), "课程地址错误，请联系后台！", Toast.LENGTH_SHORT).show();
        }
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // The client is set before loadUrl so that the first page already gets the spinner
        // callbacks and the bridge script injected after it finishes.
        mWebView.setWebViewClient(new MyWebViewClient(mWebView));
        mWebView.loadUrl(courseUrl);
        return view;
    }

    /**
     * Connects page events to the fragment: load callbacks drive swipeLayout, and each handler
     * registered in the constructor is found by the name a page passes to callHandler.
     */
    class MyWebViewClient extends WVJBWebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // super runs first so that the bridge base class still does its own work; in
            // onPageFinished that work is injecting the bridge script.
            super.onPageStarted(view, url, favicon);
            swipeLayout.setRefreshing(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            swipeLayout.setRefreshing(false);
        }

        public MyWebViewClient(WebView webView) {
            // The default handler answers any call whose name has no registered handler with a
            // fixed text, which only reaches the page if the page passed a callback.
            super(webView, new WVJBWebViewClient.WVJBHandler() {
                @Override
                public void request(Object data, WVJBResponseCallback jsCallback) {
                    jsCallback.callback("Response for message from ObjC!");
                }
            });
            // Both "location" and "courseUrl" expect a JSON string with a "url" field; "location"
            // opens WebViewDetailActivity under the extra "url", and "courseUrl" opens
            // VideoCourseDetialActivity under the extra "courseUrl".
            registerHandler("location", new WVJBWebViewClient.WVJBHandler() {
                @Override
                public void request(Object data, WVJBWebViewClient.WVJBResponseCallback jsCallback) {
                    startWithUrl(data, WebViewDetailActivity.class, "url");
                }
            });
            registerHandler("courseUrl", new WVJBWebViewClient.WVJBHandler() {
                @Override
                public void request(Object data, WVJBWebViewClient.WVJBResponseCallback jsCallback) {
                    startWithUrl(data, VideoCourseDetialActivity.class, "courseUrl");
                }
            });
            // Only logs the Base64-decoded payload; missing or empty data is skipped, and no
            // answer is sent.
            registerHandler("backLogin", new WVJBWebViewClient.WVJBHandler() {
                @Override
                public void request(Object data, WVJBWebViewClient.WVJBResponseCallback jsCallback) {
                    if (data != null && !"".equals(data)) {
                        Log.e("backLogin=", "" + StringUtils.getFromBase64(data.toString()));
                    }
                }
            });
        }
    }

    /**
     * 页面传来的json中取出url，打开对应的页面
     */
    private void startWithUrl(Object data, Class<?> target, String extra) {
        // Missing or empty data does nothing. For data {"url":"detail.html"} and extra "url", the
        // intent carries url=detail.html. Malformed JSON or a missing "url" key throws
        // JSONException, which is shown in a toast.
        if (data != null && !"".equals(data.toString())) {
            try {
                Intent intent = new Intent(getActivity(), target);
                intent.putExtra(extra, new JSONObject(data.toString()).getString("url"));
                startActivity(intent);
            } catch (JSONException e) {
                Toast.makeText(getActivity(), "错误信息：" + e.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        // mWebView is null if the view was never created; destroy frees the WebView's resources
        // after the page is gone.
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
