/*
 * Tests the web login screen `NewLoginActivity`. It loads the portal login page with the stored
 * token set as an `EZMSSO` cookie. Its back icon steps back through the `WebView` history. Calls
 * into the JS bridge under "location" and "courseUrl" start `WebViewDetailActivity` and
 * `VideoCourseDetialActivity`, each with the URL from the call's JSON.
 */
package com.garvavia.shian.signin;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.garvavia.shian.AppTestRunner;
import com.garvavia.shian.R;
import com.garvavia.shian.activity.NewLoginActivity;
import com.garvavia.shian.activity.VideoCourseDetialActivity;
import com.garvavia.shian.activity.WebViewDetailActivity;
import com.garvavia.shian.jsBridge.WVJBWebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web login screen. */
@RunWith(AppTestRunner.class)
public class WebLoginTest {

    private static final String LOGIN_PAGE = "http://portal.example:8082/h5/login.html";
    private static final String TOKEN = "0123456789abcdef0123456789abcdef";

    @Test
    public void loginPageLoadsWithCookieStepsBackAndOpensWhatThePageAsks() {
        // The token has to be stored before the activity is built, because the cookie is read from
        // it when the page loads.
        RuntimeEnvironment.getApplication().getSharedPreferences("LOGIN", Context.MODE_PRIVATE).edit()
                .putString("before_code", TOKEN).commit();
        NewLoginActivity activity = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.iv_webview);
        ShadowWebView page = shadowOf(webView);
        assertEquals(LOGIN_PAGE, page.getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie(LOGIN_PAGE).contains("EZMSSO=" + TOKEN));

        // the user follows a link on the page, then taps the back icon
        page.pushEntryToHistory(LOGIN_PAGE);
        // Two history entries are needed for the back icon to have a page to return to.
        page.pushEntryToHistory("http://portal.example:8082/h5/register.html");
        activity.findViewById(R.id.iv_back).performClick();
        // With history present, the back icon goes back one page instead of closing the screen.
        assertEquals(LOGIN_PAGE, webView.getUrl());

        // The bridge object is taken from what the screen registered under "WVJBInterface", and
        // each handler gets its data as a JSON string.
        WVJBWebViewClient.JsInterface bridge = (WVJBWebViewClient.JsInterface) page.getJavascriptInterface("WVJBInterface");
        bridge.callHandler("location", "{\"url\":\"http://www.portal.example/h5/r_agr.html\"}", "");
        // The effect of the handler is only seen after the main looper runs what it queued.
        shadowOf(Looper.getMainLooper()).idle();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("http://www.portal.example/h5/r_agr.html", detail.getStringExtra("url"));
        // The detail screen loads exactly the URL passed in its "url" extra.
        WebViewDetailActivity shown = Robolectric.buildActivity(WebViewDetailActivity.class, detail).setup().get();
        assertEquals("http://www.portal.example/h5/r_agr.html",
                shadowOf((WebView) shown.findViewById(R.id.wv_detail)).getLastLoadedUrl());

        // "courseUrl" passes its URL on under the extra of the same name.
        bridge.callHandler("courseUrl", "{\"url\":\"http://www.portal.example/course/101.jspx?chapterId=1012\"}", "");
        shadowOf(Looper.getMainLooper()).idle();
        Intent course = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoCourseDetialActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("http://www.portal.example/course/101.jspx?chapterId=1012", course.getStringExtra("courseUrl"));
    }
}
