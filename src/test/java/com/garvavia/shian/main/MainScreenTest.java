/*
 * Drives MainActivity under Robolectric after signing in a phone number that differs in each test.
 * Tabs are switched through the bottom navigation, followed by idling the main looper, and tab
 * fragments are looked up by their simple class name as the tag. Page checks compare the WebView's
 * last loaded URL with the stored config and check that the EZMSSO cookie carries the stored
 * before_code token. Bridge calls go through Pages.call, and the screens they open are checked
 * with Pages.started, which consumes each started intent in order.
 */
package com.garvavia.shian.main;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvavia.shian.AppTestRunner;
import com.garvavia.shian.R;
import com.garvavia.shian.activity.CommonsWebActivity;
import com.garvavia.shian.activity.DownActivity;
import com.garvavia.shian.activity.MainActivity;
import com.garvavia.shian.activity.NewLoginActivity;
import com.garvavia.shian.activity.SettingActivity;
import com.garvavia.shian.activity.VideoCourseDetialActivity;
import com.garvavia.shian.activity.WebViewDetailActivity;
import com.garvavia.shian.activity.WebViewDetailActivity_1;
import com.garvavia.shian.fragment.CourseFragment;
import com.garvavia.shian.fragment.HomeFragemnt;
import com.garvavia.shian.fragment.NewProfilFragment;
import com.garvavia.shian.fragment.NewsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.garvavia.shian.TestSupport.PORTAL;
import static com.garvavia.shian.TestSupport.signIn;
import static com.garvavia.shian.TestSupport.waitFor;
import static com.garvavia.shian.main.Pages.call;
import static com.garvavia.shian.main.Pages.config;
import static com.garvavia.shian.main.Pages.loadConfig;
import static com.garvavia.shian.main.Pages.login;
import static com.garvavia.shian.main.Pages.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's tabs, their pages, the profile and logout. */
@RunWith(AppTestRunner.class)
public class MainScreenTest {

    /**
     * Detail page URL that tests pass through the location bridge call.
     */
    private static final String DETAIL = "http://www.portal.example/h5/detail.html";
    /**
     * Course URL that tests pass through the courseUrl bridge call and expect back as the
     * courseUrl extra.
     */
    private static final String COURSE = "http://www.portal.example/course/101.jspx?chapter=1011";

    @Test
    public void tabsShowOneFragmentSurviveRecreationAndCheckTheSession() throws Exception {
        signIn("13730000001", "pass01");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertShown(main.get(), HomeFragemnt.class);
        select(main.get(), R.id.navigation_notifications);
        assertShown(main.get(), NewsFragment.class);
        select(main.get(), R.id.navigation_my);
        assertShown(main.get(), NewProfilFragment.class);
        select(main.get(), R.id.navigation_dashboard);
        assertShown(main.get(), CourseFragment.class);

        // Recreation must keep both the visible fragment and the selected navigation item, not
        // fall back to the home tab.
        main.recreate();
        assertShown(main.get(), CourseFragment.class);
        assertEquals(R.id.navigation_dashboard, ((BottomNavigationView) main.get().findViewById(R.id.navigation)).getSelectedItemId());

        // the portal no longer knows the session: the next tab switch offers re-login
        assertNull(ShadowDialog.getLatestDialog());
        login().edit().putString("before_code", "ended").commit();
        select(main.get(), R.id.navigation_home);
        // waitFor polls because the re-login dialog appears only after the session check triggered
        // by the tab switch.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void homeTabLoadsIndexPageWithCookieAndOpensLinks() throws Exception {
        // startSignedIn loads the portal config first, so the tab URLs are stored before
        // MainActivity reads them.
        MainActivity main = startSignedIn("13730000002");
        WebView web = webView(main, HomeFragemnt.class);
        // The home page cookie is checked under a domain, not under the page URL itself.
        assertPage(web, config("config_url"), ".sd-portal.example");
        assertLinks(main, web, WebViewDetailActivity.class);
        call(web, "courseUrl", "{\"url\":\"" + COURSE + "\"}", "");
        assertEquals(COURSE, started(main, VideoCourseDetialActivity.class).getStringExtra("courseUrl"));
    }

    @Test
    public void courseTabLoadsCourseListWithCookieAndOpensLinks() throws Exception {
        MainActivity main = startSignedIn("13730000003");
        WebView web = webView(main, CourseFragment.class);
        // The course tab's cookie is looked up under the page URL itself.
        assertPage(web, config("config_course_url"), config("config_course_url"));
        assertLinks(main, web, WebViewDetailActivity.class);
        call(web, "courseUrl", "{\"url\":\"" + COURSE + "\"}", "");
        assertEquals(COURSE, started(main, VideoCourseDetialActivity.class).getStringExtra("courseUrl"));
    }

    @Test
    public void newsTabLoadsNewsPageWithCookieAndOpensItsDetail() throws Exception {
        MainActivity main = startSignedIn("13730000004");
        WebView web = webView(main, NewsFragment.class);
        assertPage(web, config("config_info_url"), ".learning-portal.example");
        assertLinks(main, web, WebViewDetailActivity_1.class);
    }

    @Test
    public void tabsWithoutStoredUrlsToastAndPageCallsWithoutUrlOpenNothing() throws Exception {
        // No loadConfig here, so no tab URLs are stored and each of the three tabs shows its own
        // error toast.
        signIn("13730000005", "pass05");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(ShadowToast.showedToast("首页地址错误，请联系后台！"));
        assertTrue(ShadowToast.showedToast("课程地址错误，请联系后台！"));
        assertTrue(ShadowToast.showedToast("咨询地址错误，请联系后台！"));

        WebView home = webView(main, HomeFragemnt.class);
        // Empty and non-JSON location data, and empty courseUrl data, must all start nothing.
        call(home, "location", "", "");
        call(home, "location", "no json", "");
        call(home, "courseUrl", "", "");
        assertNull(shadowOf(main).getNextStartedActivity());
        // "{}" has no url key, so reading it throws a JSONException that is shown as the error
        // toast checked below.
        call(home, "courseUrl", "{}", "");
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("错误信息：org.json.JSONException"));
    }

    @Test
    public void profileShowsUserAndAvatarAndEachEntryOpensItsScreen() throws Exception {
        String phone = "13730000006";
        signIn(phone, "pass06");
        // Stored in LOGIN before the activity is built, so the profile fragment finds the avatar
        // URL when it is created.
        login().edit().putString("login_user_photo", "http://www.portal.example/avatar/" + phone + ".png").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View profile = fragment(main, NewProfilFragment.class).getView();
        assertEquals(phone, ((TextView) profile.findViewById(R.id.tv_username)).getText().toString());
        ImageView avatar = profile.findViewById(R.id.iv_user_icon);
        Drawable launcherIcon = main.getResources().getDrawable(R.mipmap.ic_launcher);
        // Waits until the avatar holds a drawable whose constant state is not the launcher icon's.
        waitFor(() -> avatar.getDrawable() != null && avatar.getDrawable().getConstantState() != launcherIcon.getConstantState());

        // Pairs of clickable view id and expected type extra: 19 entries using types 1 to 8 and 10
        // to 20, with no entry for 9.
        int[][] tiles = {{R.id.rl_change_personal_infor, 1}, {R.id.rl_change_password, 2}, {R.id.rl_acount_save, 3},
                {R.id.rl_learning_history, 4}, {R.id.rl_exam_history, 5}, {R.id.rl_my_collection, 6}, {R.id.rl_my_card, 7},
                {R.id.rl_my_order, 8}, {R.id.image_kecheng, 10}, {R.id.image_order, 11}, {R.id.image_cart, 12},
                {R.id.image_youhuiquan, 13}, {R.id.kaoshi_layout, 14}, {R.id.jilu_layout, 15}, {R.id.shoucang_layout, 16},
                {R.id.zhengshu_layout, 17}, {R.id.xinxi_layout, 18}, {R.id.mima_layout, 19}, {R.id.jihuoma_layout, 20}};
        for (int[] tile : tiles) {
            profile.findViewById(tile[0]).performClick();
            // started() takes the next queued intent, so each click must have started exactly the
            // next CommonsWebActivity before the following click.
            assertEquals(tile[1], started(main, CommonsWebActivity.class).getIntExtra("type", -1));
        }
        profile.findViewById(R.id.iv_setting).performClick();
        // Building SettingActivity from the intent it was started with checks that the screen also
        // sets up.
        Robolectric.buildActivity(SettingActivity.class, started(main, SettingActivity.class)).setup();
        profile.findViewById(R.id.rl_outline).performClick();
        started(main, DownActivity.class);
    }

    @Test
    public void logoutEndsSessionClearsCookiesAndLoginAndOpensLoginScreen() throws Exception {
        String token = signIn("13730000007", "pass07");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A cookie is planted first so the test can show that logout removes it.
        CookieManager.getInstance().setCookie("http://www.portal.example", "EZMSSO=" + token);
        select(main, R.id.navigation_my);
        fragment(main, NewProfilFragment.class).getView().findViewById(R.id.btn_logout).performClick();
        // Logout finishes the activity only after its request completes, so the test polls for it.
        waitFor(main::isFinishing);
        assertFalse(PORTAL.hasSession(token));
        assertFalse(CookieManager.getInstance().hasCookies());
        assertTrue(login().getAll().isEmpty());
        assertEquals("退出成功！", ShadowToast.getTextOfLatestToast());
        started(main, NewLoginActivity.class);
    }

    private static MainActivity startSignedIn(String phone) throws Exception {
        loadConfig();
        // The password is derived from the phone's last two digits: "13730000002".substring(9)
        // gives "02", so the password is "pass02", matching the other tests' pattern.
        signIn(phone, "pass" + phone.substring(9));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void select(MainActivity main, int item) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(item);
        // Idling runs the fragment transactions posted by the selection before any fragment is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment fragment(MainActivity main, Class<? extends Fragment> tab) {
        // Tab fragments are tagged with their simple class name.
        return main.getSupportFragmentManager().findFragmentByTag(tab.getSimpleName());
    }

    private static WebView webView(MainActivity main, Class<? extends Fragment> tab) {
        return fragment(main, tab).getView().findViewById(R.id.iv_webview);
    }

    private static void assertShown(MainActivity main, Class<? extends Fragment> tab) {
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        // All four tab fragments must stay added; exactly the one for tab is visible and every
        // other one is hidden, with the fragment's name as the failure message.
        assertEquals(4, fragments.size());
        for (Fragment f : fragments) {
            assertEquals(f.getClass().getSimpleName(), f.getClass() != tab, f.isHidden());
        }
    }

    private static void assertPage(WebView web, String url, String cookieDomain) {
        // Every tab page must live under the portal's h5 path.
        assertTrue(url.startsWith("http://www.portal.example/h5/"));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The cookie value must be the token stored as before_code, which signIn writes.
        assertEquals("EZMSSO=" + login().getString("before_code", null), CookieManager.getInstance().getCookie(cookieDomain));
    }

    private static void assertLinks(MainActivity main, WebView web, Class<?> detail) {
        // A location call with a url must open the given detail screen with that url as its extra.
        call(web, "location", "{\"url\":\"" + DETAIL + "\"}", "");
        assertEquals(DETAIL, started(main, detail).getStringExtra("url"));
    }
}
