/*
 * Tests the profile's generic web page screen, CommonsWebActivity, which chooses its title and URL
 * from the int "type" extra, along with its page bridge calls, the share flow, both detail screens
 * and the settings back button. Pages are built directly from intents with Robolectric, and the
 * bridge is invoked through Pages.call. The share test decodes the JavaScript the screen loads to
 * answer the page's callback.
 */
package com.garvavia.shian.main;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;
import android.widget.TextView;

import com.garvavia.shian.AppTestRunner;
import com.garvavia.shian.R;
import com.garvavia.shian.activity.CommonsWebActivity;
import com.garvavia.shian.activity.SettingActivity;
import com.garvavia.shian.activity.VideoCourseDetialActivity;
import com.garvavia.shian.activity.WebViewDetailActivity;
import com.garvavia.shian.activity.WebViewDetailActivity_1;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Base64;

import static com.garvavia.shian.TestSupport.signIn;
import static com.garvavia.shian.main.Pages.call;
import static com.garvavia.shian.main.Pages.config;
import static com.garvavia.shian.main.Pages.loadConfig;
import static com.garvavia.shian.main.Pages.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile's web pages, sharing, detail pages and settings. */
@RunWith(AppTestRunner.class)
public class WebPagesTest {

    @Test
    public void eachTypeGivesItsTitleAndPageRefreshReloadsBackCloses() throws Exception {
        loadConfig();
        signIn("13730000101", "pass01");
        CommonsWebActivity account = open(1);
        assertEquals("修改个人信息", ((TextView) account.findViewById(R.id.tv_commons_title)).getText().toString());
        // Checked first because assertEquals would pass if both the stored value and the loaded
        // URL were null.
        assertNotNull(config("config_account_set"));
        assertEquals(config("config_account_set"), shadowOf(webView(account)).getLastLoadedUrl());
        // Types 2 and 3 load fixed pages rather than stored config values.
        assertEquals("http://www.portal.example/h5/modifypassword.html", shadowOf(webView(open(2))).getLastLoadedUrl());
        assertEquals("http://www.portal.example/h5/accountsecurity.html", shadowOf(webView(open(3))).getLastLoadedUrl());

        CommonsWebActivity course = open(10);
        assertEquals("课程", ((TextView) course.findViewById(R.id.tv_commons_title)).getText().toString());
        // Type 10 loads a fixed page on another host and port.
        assertEquals("http://manage.portal.example:8082/h5/keChengJinPing.html", shadowOf(webView(course)).getLastLoadedUrl());

        // SwipeRefreshLayout has no public getter for its listener, so reflection on the support
        // library's private mListener field fires the refresh as a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(course.findViewById(R.id.swipe_container))).onRefresh();
        // A refresh must reload the WebView exactly once.
        assertEquals(1, shadowOf(webView(course)).getReloadInvocations());

        course.findViewById(R.id.iv_commons_back).performClick();
        assertTrue(course.isFinishing());
    }

    @Test
    public void pageCallsOpenDetailAndCourseAndCloseThePage() throws Exception {
        signIn("13730000102", "pass02");
        CommonsWebActivity page = open(15);
        WebView web = webView(page);
        call(web, "location", "{\"url\":\"http://www.portal.example/h5/detail.html\"}", "");
        assertEquals("http://www.portal.example/h5/detail.html", started(page, WebViewDetailActivity.class).getStringExtra("url"));
        call(web, "courseUrl", "{\"url\":\"http://www.portal.example/course/101.jspx\"}", "");
        assertEquals("http://www.portal.example/course/101.jspx", started(page, VideoCourseDetialActivity.class).getStringExtra("courseUrl"));
        call(web, "courseUrl", "{}", "");
        assertNull(shadowOf(page).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("错误信息：org.json.JSONException"));

        // back with empty data keeps the page open, while back with "{}" closes it.
        call(web, "back", "", "");
        assertFalse(page.isFinishing());
        call(web, "back", "{}", "");
        assertTrue(page.isFinishing());
    }

    @Test
    public void shareOpensTheShareStandInThenAnswersThePage() throws Exception {
        signIn("13730000103", "pass03");
        CommonsWebActivity page = open(10);
        WebView web = webView(page);
        // Share data is Base64-encoded JSON; this payload has no content, url or icon, and must
        // start nothing.
        call(web, "share", base64("{\"checkCode\":\"c-7\",\"title\":\"课程\"}"), "cb_1");
        assertNull(shadowOf(page).getNextStartedActivity());

        call(web, "share", base64("{\"checkCode\":\"c-8\",\"content\":\"好课推荐\",\"title\":\"课程\","
                + "\"url\":\"http://www.portal.example/h5/course.html\",\"icon\":\"http://www.portal.example/avatar/1.png\"}"), "cb_2");
        // A complete payload starts a chooser that wraps the send intent.
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("课程", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the content and the url joined by a newline.
        assertEquals("好课推荐\nhttp://www.portal.example/h5/course.html", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        // The answer reaches the page as a javascript: URL that calls _respond with the callback
        // id.
        String js = shadowOf(web).getLastLoadedUrl();
        String prefix = "javascript:WebViewJavascriptBridge._respond('cb_2',";
        assertTrue(js, js.startsWith(prefix) && js.endsWith(")"));
        // The argument is a quoted JSON string; wrapping it in an array lets JSONArray unescape
        // it, and the inner text is then parsed as an object.
        JSONObject answer = new JSONObject(new JSONArray("[" + js.substring(prefix.length(), js.length() - 1) + "]").getString(0));
        assertEquals("c-8", answer.getString("checkCode"));
        assertFalse(answer.getString("platform").isEmpty());
    }

    @Test
    public void detailPagesShowTheGivenUrlAndBackStepsBackThenCloses() throws Exception {
        signIn("13730000104", "pass04");
        String url = "http://www.portal.example/h5/detail.html";
        for (Class<? extends Activity> type : java.util.Arrays.asList(WebViewDetailActivity.class, WebViewDetailActivity_1.class)) {
            // Both detail screens take their page from the "url" extra.
            Activity detail = Robolectric.buildActivity(type, new Intent().putExtra("url", url)).setup().get();
            WebView web = detail.findViewById(R.id.wv_detail);
            assertEquals(url, shadowOf(web).getLastLoadedUrl());
            // With history, back calls goBack once and keeps the screen; without history, back
            // finishes it.
            shadowOf(web).setCanGoBack(true);
            detail.findViewById(R.id.iv_detail_back).performClick();
            assertEquals(1, shadowOf(web).getGoBackInvocations());
            assertFalse(detail.isFinishing());
            shadowOf(web).setCanGoBack(false);
            detail.findViewById(R.id.iv_detail_back).performClick();
            assertTrue(detail.isFinishing());
        }
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.iv_setting_back).performClick();
        assertTrue(settings.isFinishing());
    }

    private static CommonsWebActivity open(int type) {
        // The type extra selects the page's title and URL.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonsWebActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(CommonsWebActivity.class, intent).setup().get();
    }

    private static WebView webView(Activity page) {
        return page.findViewById(R.id.iv_webview);
    }

    private static String base64(String json) throws Exception {
        // Standard Base64 with padding, over UTF-8 bytes, so the Chinese title survives encoding.
        return Base64.getEncoder().encodeToString(json.getBytes("UTF-8"));
    }
}
