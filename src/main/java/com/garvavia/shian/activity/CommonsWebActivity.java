/*
 * Shows a titled web page in a WebView, choosing the title and page address from an integer "type"
 * extra, and lets page JavaScript call back into native screens. initView runs in a set order: it
 * wires the views, picks the address, sets a login cookie, configures the WebView and then loads
 * the page, so the cookie exists before the first request. MyWebViewClient turns page start and
 * finish events into the pull-to-refresh spinner. It also registers named bridge handlers that
 * open detail screens, close the activity or start a share sheet. Back presses walk the WebView
 * history before leaving, and onDestroy releases the WebView.
 */
package com.garvavia.shian.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.garvavia.shian.R;
import com.garvavia.shian.app.SAApplication;
import com.garvavia.shian.jsBridge.WVJBWebViewClient;
import com.garvavia.shian.utils.StringUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView顶部共用页
 * 同一使用activity_commons_web.xml
 */
public class CommonsWebActivity extends BaseActivity {

    TextView title;
    /**
     * Assigned in initView after the refresh listener is registered; the listener reads this field
     * only when a refresh fires, and by then it is set.
     */
    WebView mWebView;
    private SwipeRefreshLayout swipeLayout;
    private static final int PAGE_LODIING_START = 1;

    private static final int PAGE_LODIING_FINISH = 2;

    @Override
    public int getLayoutId() {
        return R.layout.activity_commons_web;
    }

    @Override
    public void initView() {
        ((SAApplication) getApplication()).setOpenActivity(this);
        swipeLayout = findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // reload triggers onPageStarted and onPageFinished in MyWebViewClient, and those
                // start and stop this layout's spinner.
                mWebView.reload();


            }
        });
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.holo_blue_bright),
                getResources().getColor(R.color.holo_green_light),
                getResources().getColor(R.color.holo_orange_light),
                getResources().getColor(R.color.holo_red_light));
        title = findViewById(R.id.tv_commons_title);
        mWebView = findViewById(R.id.iv_webview);
        findViewById(R.id.iv_commons_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Cases 1 to 8 read the address from the "config" preferences and get null when that key
        // is missing. Case 9 sets only the title, so url stays empty there, as it does for an
        // unmatched type, including -1 when the extra is absent.
        String url = "";
        switch (getIntent().getIntExtra("type", -1)) {
            case 1:
                title.setText("修改个人信息");
                url = getSharedPreferences("config", Context.MODE_PRIVATE).getString("config_account_set", null);
                break;
            case 2:
                title.setText("重置密码");
                url = getSharedPreferences("config", Context.MODE_PRIVATE).getString("config_password_set", null);
                break;
            case 3:
                title.setText("账户安全");
                url = getSharedPreferences("config", Context.MODE_PRIVATE).getString("config_account_security_set", null);
                break;
            case 4:
                title.setText("学习记录");
                url = getSharedPreferences("config", Context.MODE_PRIVATE).getString("config_s_invoice_set", null);

                break;
            case 5:
                title.setText("考试记录");
                url = getSharedPreferences("config", Context.MODE_PRIVATE).getString("config_e_invoice_set", null);
                break;
            case 6:
                title.setText("我的收藏");
                url = getSharedPreferences("config", Context.MODE_PRIVATE).getString("config_my_collect_set", null);
                break;
            case 7:
                title.setText("我的证书");
                url = getSharedPreferences("config", Context.MODE_PRIVATE).getString("config_my_cert_set", null);
                break;
            case 8:
                title.setText(" 我的订单");
                url = getSharedPreferences("config", Context.MODE_PRIVATE).getString("config_my_order_set", null);
                break;
            case 9:
                title.setText("电子发票");
                break;
            case 10:
                title.setText("课程");
                url = "http://manage.portal.example:8082/h5/keChengJinPing.html";
                break;
            case 11:
                title.setText("我的订单");
                url = "http://manage.portal.example:8082/h5/myOrder.html";
                break;
            case 12:
                title.setText("我的购物车");
                url = "http://manage.portal.example:8082/h5/myCar.html";
                break;
            case 13:
                title.setText("优惠劵");
                url = "http://manage.portal.example:8082/h5/youHuiQuan.html";
                break;
            case 14:
                title.setText("考试");
                url = "http://manage.portal.example:8082/h5/myKaoShi.html";
                break;
            case 15:
                title.setText("学习记录");
                url = "http://manage.portal.example:8082/h5/studyJiLu.html";
                break;
            case 16:
                title.setText("我的收藏");
                url = "http://manage.portal.example:8082/h5/myShouCang.html";
                break;
            case 17:
                title.setText("我的证书");
                url = "http://manage.portal.example:8082/h5/myZhengShuList.html";
                break;
            case 18:
                title.setText("个人信息");
                url = "http://manage.portal.example:8082/h5/myXinXi.html";
                break;
            case 19:
                title.setText("修改密码");
                url = "http://manage.portal.example:8082/h5/modifyPwd.html";
                break;
            case 20:
                title.setText("激活码");
                url = "http://manage.portal.example:8082/h5/jihuoOne.html";
                break;
        }
        // The bridge handlers registered in MyWebViewClient are called from page scripts, which
        // need JavaScript enabled.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new MyWebViewClient(mWebView));

        //cookie
        String EZMSSO = "EZMSSO=" + getSP("LOGIN").getString("before_code", null);
        CookieSyncManager.createInstance(this);  //Create a singleton CookieSyncManager within a context
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        // The cookie is set before loadUrl at the end of initView, so the first request to that
        // domain can already send it.
        cookieManager.setCookie(".sso-portal.example", EZMSSO);//"CookieName=CookieValue"

        // sync flushes the cookie store now instead of waiting for the sync manager's timer.
        CookieSyncManager.getInstance().sync();

        // Pages are fetched from the network rather than the HTTP cache, while DOM storage and the
        // application cache stay on; 8 * 1024 * 1024 gives an application cache limit of 8,388,608
        // bytes.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        mWebView.getSettings().setAppCachePath(this.getApplicationContext().getCacheDir().getAbsolutePath());
        // The database path is built from the package name, giving /data/data/<package
        // name>/databases/.
        mWebView.getSettings().setDatabasePath("/data/data/" + mWebView.getContext().getPackageName() + "/databases/");
        mWebView.getSettings().setAllowFileAccess(false);
        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view,url,message,result);
            }
        });
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.loadUrl(url);
        

    }

    @Override
    public void onBackPressed() {
        // Back first steps through pages visited inside the WebView; the activity closes only when
        // there is no earlier page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onDestroy() {
        // Cache and history are cleared while the WebView is still alive. destroy comes after them
        // because a destroyed WebView can no longer be used, and super.onDestroy runs only once
        // the view is released.
        mWebView.clearCache(true);
        mWebView.clearHistory();

        mWebView.destroy();

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        isOnline();
        super.onResume();
    }

    /**
     * Connects page JavaScript to native code through WVJBWebViewClient and ties page loading to
     * the pull-to-refresh spinner. The page picks a handler by name: location, back, courseUrl or
     * share.
     */
    class MyWebViewClient extends WVJBWebViewClient {

        public MyWebViewClient(WebView webView) {

            // The handler given to the superclass constructor answers every request it receives
            // with a fixed text reply.
            super(webView, new WVJBWebViewClient.WVJBHandler() {
                @Override
                public void request(Object data, WVJBResponseCallback callback) {
                    callback.callback("Response for message from ObjC!");
                }
            });
            this.enableLogging();
            this.registerHandler("location", new WVJBHandler() {
                @Override
                public void request(Object o, WVJBResponseCallback wvjbResponseCallback) {
                    // Null or empty data is ignored. Otherwise the data must be a JSON string with
                    // a url key, whose value is opened in WebViewDetailActivity under the "url"
                    // extra. Malformed JSON is printed and dropped without any reply to the page.
                    if (o == null || o.toString().equals("")) {

                    } else {
                        try {
                            JSONObject json = new JSONObject(o.toString());
                            String urlLocation = json.getString("url");
                            Intent intent = new Intent(CommonsWebActivity.this, WebViewDetailActivity.class);
                            intent.putExtra("url", urlLocation);
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            this.registerHandler("back", new WVJBHandler() {
                @Override
                public void request(Object o, WVJBResponseCallback wvjbResponseCallback) {
                    // Any non-empty data closes this activity, and its content is never read.
                    if (o == null || o.toString().equals("")) {

                    } else {

                        CommonsWebActivity.this.finish();
                    }
                }
            });

            this.registerHandler("courseUrl", new WVJBHandler() {
                @Override
                public void request(Object o, WVJBResponseCallback wvjbResponseCallback) {
                    // Any failure, including a missing url key, is shown to the user as a toast
                    // carrying the exception text, and VideoCourseDetialActivity is not opened.
                    if (o == null || "".equals(o)) {

                    } else {
                        try {
                            JSONObject json = new JSONObject(o.toString());
                            String courseUrl = json.getString("url");
                            Log.e("courseUrl==", courseUrl);
                            Intent intent = new Intent(
                                    CommonsWebActivity.this,
                                    VideoCourseDetialActivity.class);
                            intent.putExtra("courseUrl", courseUrl);
                            startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(CommonsWebActivity.this,
                                    "错误信息：" + e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            this.registerHandler("share", new WVJBHandler() {
                // These fields belong to the anonymous handler, so inside request the name title
                // means this String, not the activity's TextView. Their values persist from one
                // share request to the next.
                private String content;
                private String title;
                private String url;
                private String icon;

                @Override
                public void request(Object o, WVJBResponseCallback wvjbResponseCallback) {
                    if (o == null || o.toString().equals("")) {

                    } else {
                        try {
                            Log.e("shareB=", o.toString());
                            // 分享参数为Base64编码的JSON
                            String str = StringUtils.getFromBase64(o.toString());
                            Log.e("shareA=", str);
                            JSONObject json = new JSONObject(str);
                            String checkCode = json.getString("checkCode");
                            content = json.getString("content");
                            title = json.getString("title");
                            url = json.getString("url");
                            icon = json.getString("icon");
                            if (checkCode != null && content != null && title != null && url != null && icon != null) {
                                // ShareSDK is initialised on every share request, just before the
                                // OnekeyShare sheet is built; url serves both as the title link
                                // and as the shared link.
                                ShareSDK.initSDK(CommonsWebActivity.this);
                                OnekeyShare oks = new OnekeyShare();
                                oks.setTitle(title);
                                oks.setText(content);
                                oks.setTitleUrl(url);
                                oks.setImageUrl(icon);
                                oks.setUrl(url);
                                // 分享结果回调，成功时把checkCode和平台名回传给页面
                                oks.setCallback(new PlatformActionListener() {
                                    @Override
                                    public void onError(Platform platform, int i, Throwable throwable) {
                                        Toast.makeText(CommonsWebActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                                        Toast.makeText(CommonsWebActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                                        JSONObject json = new JSONObject();
                                        try {
                                            json.put("checkCode", checkCode);
                                            json.put("platform", platform.getName());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // checkCode and wvjbResponseCallback are captured from the
                                        // enclosing request call, so the reply reaches the page
                                        // call that asked for this share. If a put throws, the
                                        // partly filled object is still sent.
                                        wvjbResponseCallback.callback(json);

                                    }

                                    @Override
                                    public void onCancel(Platform platform, int i) {
                                        Toast.makeText(CommonsWebActivity.this, "分享取消", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                //在自动授权时，可以禁用SSO方式
                                oks.disableSSOWhenAuthorize();
                                // 启动分享GUI
                                oks.show(CommonsWebActivity.this);
                            }
                        } catch (JSONException e) {
                            // A parse failure is only printed, and the page gets no callback.
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        /**
         * Every page load, whether from pull-to-refresh or from a link inside the page, shows the
         * spinner until onPageFinished hides it.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);
            swipeLayout.setRefreshing(true);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Delegates to the bridge client so its URL handling stays unchanged.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            swipeLayout.setRefreshing(false);
        }
    }
}
