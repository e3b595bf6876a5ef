/*
 * Shared helpers for the main-screen tests: they read the "config" and "LOGIN" preferences, let
 * the splash screen fetch the portal config, invoke the page bridge as page JavaScript would, and
 * check which screen an activity started last. call() idles the main looper after each bridge
 * call, so handler work it posts has run before the caller asserts.
 */
package com.garvavia.shian.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;

import com.garvavia.shian.activity.SplashActivity;
import com.garvavia.shian.jsBridge.WVJBWebViewClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.garvavia.shian.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the main-screen tests share: the stored config, page bridge calls, started screens. */
final class Pages {

    private Pages() {
    }

    static String config(String key) {
        // Returns null when the key is absent, for example before loadConfig has run.
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).getString(key, null);
    }

    /** Lets the splash fetch the portal's config, as on every start. */
    static void loadConfig() throws Exception {
        // Setting up the splash screen starts the config fetch; waiting on config_url assumes the
        // other config keys are stored along with it.
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> config("config_url") != null);
    }

    static SharedPreferences login() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
    }

    /** What the page's window.WebViewJavascriptBridge.callHandler(name, data, callback) does. */
    static void call(WebView web, String name, String data, String callbackId) {
        ((WVJBWebViewClient.JsInterface) shadowOf(web).getJavascriptInterface("WVJBInterface")).callHandler(name, data, callbackId);
        // Runs main-thread work the bridge handler posted, such as starting an activity or showing
        // a toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent started(Activity from, Class<?> screen) {
        // Removes the intent from the queue, so successive calls see successive started screens.
        Intent next = shadowOf(from).getNextStartedActivity();
        // A missing intent is compared as null, so the assertion reports the expected screen
        // rather than throwing a NullPointerException.
        assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }
}
