/*
 * A WebViewClient that connects page JavaScript to Java handlers. The constructor exposes
 * JsInterface to the page under INTERFACE_NAME. onPageFinished injects BRIDGE_JS, which stores
 * each page callback under an id such as cb_1 and forwards the call to JsInterface.callHandler.
 * Each call is moved to the main thread and dispatched by name to mHandlers, with the default
 * handler as fallback. A ResponseCallback sends the answer back through _respond, which runs the
 * stored callback once and then deletes it. The handler is looked up when a call arrives, so a
 * handler registered later serves only later calls.
 */
package com.garvavia.shian.jsBridge;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * JavaScript bridge: pages call window.WebViewJavascriptBridge.callHandler(name, data, callback),
 * which reaches the handler registered under name (or the default handler) on the main thread.
 */
public class WVJBWebViewClient extends WebViewClient {
    private static final String TAG = "WVJBWebViewClient";
    public static final String INTERFACE_NAME = "WVJBInterface";
    /**
     * The script returns at once if the bridge object already exists, so repeated injection keeps
     * the existing callbacks. Non-string data is passed through JSON.stringify, missing data
     * becomes '', and a call without a callback sends an empty id. The script then fires
     * WebViewJavascriptBridgeReady so that a page can wait for the bridge.
     */
    private static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var callbacks={},uid=0;"
            + "window.WebViewJavascriptBridge={"
            + "callHandler:function(name,data,callback){var id='';"
            + "if(callback){id='cb_'+(++uid);callbacks[id]=callback;}"
            + "if(data!=null&&typeof data!='string')data=JSON.stringify(data);"
            + INTERFACE_NAME + ".callHandler(name,data==null?'':data,id);},"
            + "_respond:function(id,data){var cb=callbacks[id];if(cb){delete callbacks[id];cb(data);}}};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));})()";

    private WebView mWebView;
    private WVJBHandler mDefaultHandler;
    /**
     * Keyed by handler name; registering the same name again replaces the earlier handler.
     */
    private Map<String, WVJBHandler> mHandlers = new HashMap<String, WVJBHandler>();
    /**
     * JavaScript interface calls arrive on a WebView background thread; this handler moves both
     * handler dispatch and loadUrl onto the main thread.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mLogging;

    public WVJBWebViewClient(WebView webView, WVJBHandler defaultHandler) {
        mWebView = webView;
        mDefaultHandler = defaultHandler;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsInterface(), INTERFACE_NAME);
    }

    public void enableLogging() {
        mLogging = true;
    }

    public void registerHandler(String name, WVJBHandler handler) {
        mHandlers.put(name, handler);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        log("inject bridge into " + url);
        // Runs after every finished load, because a new page starts with a fresh window object
        // that has no bridge.
        view.loadUrl("javascript:" + BRIDGE_JS);
    }

    private void log(String msg) {
        if (mLogging) {
            Log.d(TAG, msg);
        }
    }

    public class JsInterface {

        @JavascriptInterface
        public void callHandler(final String name, final String data, final String callbackId) {
            log("receive " + name + ": " + data);
            // Posting to the main thread lets handlers touch views and start activities.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    WVJBHandler handler = mHandlers.get(name);
                    if (handler == null) {
                        handler = mDefaultHandler;
                    }
                    // Every call gets a ResponseCallback, even without a page callback; in that
                    // case the empty id makes the answer a no-op.
                    handler.request(data, new ResponseCallback(callbackId));
                }
            });
        }
    }

    private class ResponseCallback implements WVJBResponseCallback {
        private String mCallbackId;

        ResponseCallback(String callbackId) {
            mCallbackId = callbackId;
        }

        @Override
        public void callback(Object data) {
            // An empty or null id means the page passed no callback, so there is nothing to
            // answer.
            if (mCallbackId == null || mCallbackId.length() == 0) {
                return;
            }
            // JSONObject.quote turns the value into an escaped, quoted string literal, so ok"x
            // becomes "ok\"x". The page always receives a string, and null data arrives as "null".
            final String js = "javascript:WebViewJavascriptBridge._respond('" + mCallbackId + "',"
                    + JSONObject.quote(String.valueOf(data)) + ")";
            log("respond " + js);
            // callback may be called from any thread, while WebView.loadUrl must run on the main
            // thread.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(js);
                }
            });
        }
    }

    public interface WVJBHandler {
        void request(Object data, WVJBResponseCallback callback);
    }

    public interface WVJBResponseCallback {
        void callback(Object data);
    }
}
