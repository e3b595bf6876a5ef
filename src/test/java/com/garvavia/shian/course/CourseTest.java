/*
 * Robolectric tests of the three video course screen variants and the audio course screen, run
 * against PORTAL. Each video test signs in a phone number of its own, opens a screen with a
 * courseUrl extra, and finds out what plays by watching the ShadowMediaPlayer instances collected
 * in players. setUp gives every media source a duration of 300000 ms, so watch times and positions
 * can be checked in whole seconds. idle moves the main looper's clock, so minutes of playback pass
 * at once. waitFor polls for answers that arrive on worker threads, and record reads the watch
 * records that the portal has received. The helpers at the end find rows, popups, tabs, text and
 * the current playback position.
 */
package com.garvavia.shian.course;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garvavia.shian.AppTestRunner;
import com.garvavia.shian.R;
import com.garvavia.shian.TestSupport;
import com.garvavia.shian.activity.AudioCourseDetialActivity;
import com.garvavia.shian.activity.VideoCourseDetial1Activity;
import com.garvavia.shian.activity.VideoCourseDetial2Activity;
import com.garvavia.shian.activity.VideoCourseDetialActivity;
import com.garvavia.shian.adapter.AudioCatalogAdapter;
import com.garvavia.shian.bean.CourseDetialBean;
import com.garvavia.shian.fragment.VideoCourseCommitFragment;
import com.garvavia.shian.fragment.VideoCourseDetialFragment;
import com.garvavia.shian.http.HttpMethods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import rx.Subscriber;

import static com.garvavia.shian.TestSupport.PORTAL;
import static com.garvavia.shian.TestSupport.await;
import static com.garvavia.shian.TestSupport.signIn;
import static com.garvavia.shian.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The course screens, their tabs, the player and its popups, the watch records. */
@RunWith(AppTestRunner.class)
public class CourseTest {

    /**
     * Tests append "?chapterId=" with an id to pick a lesson, or leave the id empty so the screen
     * chooses.
     */
    private static final String COURSE_101 = "http://www.portal.example/course/101.jspx";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds every player shadow in creation order, and the last one is the player in use. open,
     * choose and clickRecommendation compare its size before and after an action to tell whether a
     * new player was created.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // the keys the splash stores from the portal's config
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("ws_key", PORTAL.wsKey()).putString("tx_key", PORTAL.txKey()).commit();
        // A 300000 ms duration is five minutes, which matches the "05:00" catalog time and the
        // "300" sumTime that the records carry.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300000, 0));
        // players is an instance field, so each test starts with an empty list and collects only
        // its own players.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
    }

    @Test
    public void courseScreenPlaysChosenLessonInBestQualityFromSavedPosition() throws Exception {
        // Each test uses its own phone number, so the records the portal keeps for different tests
        // never mix.
        signIn("13740000101", "123456");
        // The saved play state sits in a preference file named after the course id. Item 3 at
        // 42000 ms is expected to make lesson 1013 play from at least 42 s when chapterId is
        // empty.
        app.getSharedPreferences("101", Context.MODE_PRIVATE).edit().putString("vedio_play_course", "101")
                .putInt("vedio_play_current_item", 3).putInt("vedio_play_current_position", 42000).commit();
        Activity course = open(VideoCourseDetialActivity.class, COURSE_101 + "?chapterId=").get();
        assertEquals(Arrays.asList("课程详情", "课程目录", "课程评价"), tabs(course));
        assertEquals("1.3 家庭食品储存", title(course));
        String url = playing("http://cdn1.portal.example/vod/101/1013_hd.mp4?KEY1=");
        // fetch confirms that the signed URL is actually served, with status 200.
        assertEquals(200, fetch(url));
        idle(1000);
        assertTrue(position(course) >= 42000);

        // An explicit chapterId of 1012 wins over the saved item 3, which is still stored.
        course = open(VideoCourseDetialActivity.class, COURSE_101 + "?chapterId=1012").get();
        assertEquals("1.2 常见的食品污染", title(course));
        playing("http://cdn1.portal.example/vod/101/1012_hd.mp4?");
    }

    @Test
    public void lastRecordCanBeTheFirstRequestOfANewProcess() throws Exception {
        // The token is kept because newProcess clears the HttpMethods instance, and
        // getInstance(token) then creates a fresh one.
        String token = signIn("13749000001", "123456");
        TestSupport.newProcess();
        // The record request is the first call on the fresh instance. With nothing watched yet,
        // watchTime is "0".
        CourseDetialBean record = await((Subscriber<CourseDetialBean> s) -> HttpMethods.getInstance(token).postCourseData(s,
                "http://api.portal.example:8083/shian_app_getOneRecord.jspx?contentId=101&assetid=1012"));
        assertEquals("0", record.getWatchTime());
    }

    @Test
    public void detailTabShowsCourseWithPlaceholdersAndClosedButtons() throws Exception {
        signIn("13740000102", "123456");
        Activity course = open(VideoCourseDetialActivity.class, COURSE_101).get();
        assertEquals("食品安全基础知识", text(course, R.id.tv_course_title));
        assertEquals("王建国", text(course, R.id.tv_course_teacher));
        assertEquals("食品科学学院 副教授", text(course, R.id.tv_course_teacher_leval));
        assertEquals("2学分", text(course, R.id.tv_course_credit));
        assertEquals("2017-12-31", text(course, R.id.tv_course_data));
        assertEquals("¥ 0.0", text(course, R.id.tv_course_pay));
        assertTrue(text(course, R.id.tv_course_content).startsWith("介绍食品安全的基本概念"));
        ImageView teacher = course.findViewById(R.id.iv_teacher_cion);
        // The teacher image arrives asynchronously, so the test waits until a drawable has been
        // set.
        waitFor(() -> teacher.getDrawable() != null);
        // The share, collection and download buttons are checked in turn. Resetting the toasts
        // first makes sure the latest toast comes from this click.
        for (int button : new int[]{R.id.ll_course_detial_share, R.id.ll_course_detial_collection, R.id.ll_course_detial_down}) {
            ShadowToast.reset();
            course.findViewById(button).performClick();
            assertEquals("此功能暂未开放！", ShadowToast.getTextOfLatestToast());
        }

        // An empty bean shows the placeholder for missing text fields, while credit and price fall
        // back to zero values.
        fragment(course, VideoCourseDetialFragment.class).setCourseData(new CourseDetialBean());
        assertEquals("暂无", text(course, R.id.tv_course_title));
        assertEquals("暂无", text(course, R.id.tv_course_teacher));
        assertEquals("暂无", text(course, R.id.tv_course_data));
        assertEquals("0学分", text(course, R.id.tv_course_credit));
        assertEquals("¥ 0.0", text(course, R.id.tv_course_pay));
    }

    @Test
    public void catalogTapPostsRecordAndPlaysLessonFromItsLastRecord() throws Exception {
        String phone = "13740000103";
        signIn(phone, "123456");
        Activity course = open(VideoCourseDetialActivity.class, COURSE_101 + "?chapterId=1012").get();
        RecyclerView catalog = course.findViewById(R.id.rv_recycler_view);
        // Row 0 is the chapter header and lessons follow, so row n is lesson 1.n; for example, row
        // 2 is lesson 1012.
        assertEquals("第一章 食品安全概述", ((TextView) row(catalog, 0).findViewById(R.id.tv_chapter_name)).getText());
        assertEquals("1.1 什么是食品安全", ((TextView) row(catalog, 1).findViewById(R.id.tv_sub_chapter_name)).getText());
        assertEquals("05:00", ((TextView) row(catalog, 1).findViewById(R.id.tv_sub_chapter_time)).getText());
        // The highlighted lesson is the one named by chapterId: 1012 is in row 2.
        assertTrue(highlighted(row(catalog, 2)));
        assertFalse(highlighted(row(catalog, 1)));

        // Playing 1012 for 30 s before switching makes the switch post a record for 1012 with
        // watchTime "30".
        idle(30000);
        row(catalog, 1).findViewById(R.id.rl_sub_chapter).performClick();
        playing("http://cdn1.portal.example/vod/101/1011_hd.mp4?");
        assertEquals("1.1 什么是食品安全", title(course));
        assertTrue(highlighted(row(catalog, 1)));
        assertEquals("30", record(phone, "1012").get("watchTime"));

        // Going back to 1012 resumes from its last record. After 1 s of idling, the position lies
        // between 30000 and 32000 ms.
        row(catalog, 2).findViewById(R.id.rl_sub_chapter).performClick();
        playing("http://cdn1.portal.example/vod/101/1012_hd.mp4?");
        idle(1000);
        assertTrue(position(course) >= 30000 && position(course) < 32000);
        // After 15 s more, playback is at about 46 s. The back button finishes the screen and
        // posts a new record.
        idle(15000);
        course.findViewById(R.id.ic_vedio_back).performClick();
        assertTrue(course.isFinishing());
        waitFor(() -> !"30".equals(record(phone, "1012").get("watchTime")));
        Map<String, String> last = record(phone, "1012");
        int watched = Integer.parseInt(last.get("watchTime"));
        // The range 45 to 47 allows for slack in the idling. actwatchTime is the gain since the
        // earlier record; for example, 46 − 30 = 16.
        assertTrue(watched >= 45 && watched <= 47);
        assertEquals(watched - 30, Integer.parseInt(last.get("actwatchTime")));
    }

    @Test
    public void watchRecordsReachPortalAndShowAsProgress() throws Exception {
        String phone = "13740000104";
        signIn(phone, "123456");
        // Without a chapterId and without any saved state, the first lesson, 1011, plays.
        ActivityController<VideoCourseDetialActivity> screen = open(VideoCourseDetialActivity.class, COURSE_101);
        idle(20000);
        // Pausing posts the record. 20 s of play gives watchTime and playTime of 20, and sumTime
        // is the 300 s duration.
        screen.pause();
        Map<String, String> rec = record(phone, "1011");
        assertEquals("101", rec.get("contentId"));
        assertEquals("食品安全基础知识", rec.get("contentName"));
        assertEquals("1.1 什么是食品安全", rec.get("assetsName"));
        assertEquals("300", rec.get("sumTime"));
        assertEquals("20", rec.get("watchTime"));
        assertEquals("20", rec.get("playTime"));
        screen.stop().destroy();

        screen = open(VideoCourseDetialActivity.class, COURSE_101);
        RecyclerView catalog = screen.get().findViewById(R.id.rv_recycler_view);
        // When the screen is reopened, a partly watched lesson shows state1 and an unwatched one
        // shows state0.
        waitFor(() -> icon(row(catalog, 1)) == R.mipmap.ic_sub_chapter_state1);
        assertEquals(R.mipmap.ic_sub_chapter_state0, icon(row(catalog, 2)));
        idle(10000);
        // The back key posts a record, and the portal then holds "10" for this 10 s session.
        // Playback goes on until the full 300 s has been recorded.
        screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> "10".equals(record(phone, "1011").get("watchTime")));
        idle(300000);
        waitFor(() -> "300".equals(record(phone, "1011").get("watchTime")));
        screen.pause().stop().destroy();

        RecyclerView again = open(VideoCourseDetialActivity.class, COURSE_101).get().findViewById(R.id.rv_recycler_view);
        // Once the whole lesson has been watched, its row shows state2.
        waitFor(() -> icon(row(again, 1)) == R.mipmap.ic_sub_chapter_state2);
    }

    @Test
    public void commentTabLoadsTheCoursesCommentPage() throws Exception {
        signIn("13740000105", "123456");
        Activity course = open(VideoCourseDetialActivity.class, COURSE_101).get();
        ((TabLayout) course.findViewById(R.id.tab_title)).getTabAt(2).select();
        idle(100);
        WebView page = fragment(course, VideoCourseCommitFragment.class).getView().findViewById(R.id.iv_webview);
        // The comment page gets the course id in its cid parameter.
        assertEquals("http://www.portal.example/h5/comment.html?cid=101", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void playerControlsSwitchSizeLineQualityAndLesson() throws Exception {
        signIn("13740000106", "123456");
        ActivityController<VideoCourseDetialActivity> screen = open(VideoCourseDetialActivity.class, COURSE_101);
        VideoCourseDetialActivity course = screen.get();
        View top = course.findViewById(R.id.top_layout);
        // The first tap shows the top bar. The second tap, followed by 1 s of idling, leaves it
        // gone.
        tap(course.findViewById(R.id.videoview));
        assertTrue(top.isShown());
        tap(course.findViewById(R.id.videoview));
        idle(1000);
        assertEquals(View.GONE, top.getVisibility());

        landscape(screen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, course.getRequestedOrientation());
        assertEquals(View.VISIBLE, course.findViewById(R.id.ll_course_setting).getVisibility());
        assertEquals(View.VISIBLE, course.findViewById(R.id.ll_course_catalog).getVisibility());

        // Twenty seconds of play move the position well away from zero. This lets choose tell
        // continuing playback apart from a restart at 0.
        idle(20000);
        int count = players.size();
        // Choosing the line already in use only shows a toast and creates no player, so choose
        // returns null here.
        choose(course, R.id.tv_line1);
        assertEquals("当前为线路一", ShadowToast.getTextOfLatestToast());
        assertEquals(count, players.size());
        String url = choose(course, R.id.tv_line2);
        // Line two serves from cdn2 with a sign parameter, and fetch shows that the portal accepts
        // it.
        assertTrue(url, url.startsWith("http://cdn2.portal.example/vod/101/1011_hd.mp4?sign="));
        assertEquals(200, fetch(url));
        assertTrue(choose(course, R.id.video_tv_biaoqing).startsWith("http://cdn2.portal.example/vod/101/1011_sd.mp4?"));
        assertTrue(choose(course, R.id.tv_no_teacher).startsWith("http://cdn2.portal.example/vod/101/1011_nt.mp4?"));
        // After the no-teacher choice, vedio_play_type holds 3, where the unset default is 0.
        assertEquals(3, app.getSharedPreferences("vedio_sp_name", Context.MODE_PRIVATE).getInt("vedio_play_type", 0));
        assertTrue(choose(course, R.id.tv_get_teacher).startsWith("http://cdn2.portal.example/vod/101/1011_hd.mp4?"));
        assertTrue(choose(course, R.id.tv_line1).startsWith("http://cdn1.portal.example/vod/101/1011_hd.mp4?KEY1="));
        // Switching back to line one stores 1 in vedio_play_line.
        assertEquals(1, app.getSharedPreferences("vedio_sp_name", Context.MODE_PRIVATE).getInt("vedio_play_line", 0));

        // A second tap on the catalog dismisses the first popup and shows a new one, and the test
        // then uses the newest popup.
        course.findViewById(R.id.ll_course_catalog).performClick();
        PopupWindow first = popup();
        course.findViewById(R.id.ll_course_catalog).performClick();
        assertFalse(first.isShowing());
        PopupWindow popup = popup();
        idle(100);
        // In the popup, row 3 is lesson 1013; tapping it closes the popup and switches the lesson.
        row(popup.getContentView().findViewById(R.id.rv_recycler_view), 3).findViewById(R.id.rl_sub_chapter).performClick();
        assertFalse(popup.isShowing());
        playing("http://cdn1.portal.example/vod/101/1013_hd.mp4?");
        assertEquals("1.3 家庭食品储存", title(course));
    }

    @Test
    public void unknownCourseToastsAndCloses() throws Exception {
        signIn("13740000107", "123456");
        // Course 999 is unknown to the portal. The screen shows the error toast and finishes
        // before any player is created.
        Intent intent = new Intent(app, VideoCourseDetialActivity.class).putExtra("courseUrl", "http://www.portal.example/course/999.jspx");
        Activity course = Robolectric.buildActivity(VideoCourseDetialActivity.class, intent).setup().get();
        waitFor(course::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("错误信息："));
        assertTrue(players.isEmpty());
    }

    @Test
    public void variantOneShowsDetailLoadsRecommendationAndOpensCatalogPopup() throws Exception {
        signIn("13740000108", "123456");
        // This variant has two tabs, and its tv_course_title shows the course description rather
        // than the name.
        ActivityController<VideoCourseDetial1Activity> screen = open(VideoCourseDetial1Activity.class, COURSE_101 + "&chapterId=");
        Activity course = screen.get();
        assertEquals(Arrays.asList("课程详情", "课程目录"), tabs(course));
        assertTrue(text(course, R.id.tv_course_title).startsWith("介绍食品安全的基本概念"));
        playing("http://cdn1.portal.example/vod/101/1011_hd.mp4?KEY1=");

        landscape(screen);
        course.findViewById(R.id.ll_course_catalog).performClick();
        idle(100);
        row(popup().getContentView().findViewById(R.id.rv_recycler_view), 3).findViewById(R.id.rl_sub_chapter).performClick();
        playing("http://cdn1.portal.example/vod/101/1013_hd.mp4?");
        assertEquals("1.3 家庭食品储存", title(course));

        // The first recommendation is course 102, and tapping it plays lesson 1021.
        clickRecommendation(course, "食品添加剂的合理使用");
        playing("http://cdn1.portal.example/vod/102/1021_hd.mp4?");
        assertEquals("1.1 食品添加剂的种类", title(course));
    }

    @Test
    public void variantOneOpenedOnAChapterPlaysThatChapter() throws Exception {
        signIn("13740000110", "123456");
        // Opened with chapterId 1013, variant one plays that lesson and highlights row 3.
        Activity course = open(VideoCourseDetial1Activity.class, COURSE_101 + "&chapterId=1013").get();
        playing("http://cdn1.portal.example/vod/101/1013_hd.mp4?");
        assertEquals("1.3 家庭食品储存", title(course));
        assertTrue(highlighted(row(course.findViewById(R.id.rv_recycler_view), 3)));
    }

    @Test
    public void variantTwoPlaysAndTakesTheVariantOneTabsClicks() throws Exception {
        signIn("13740000109", "123456");
        ActivityController<VideoCourseDetial2Activity> screen = open(VideoCourseDetial2Activity.class, COURSE_101 + "?chapterId=");
        Activity course = screen.get();
        assertEquals(Arrays.asList("课程详情", "课程目录"), tabs(course));
        playing("http://cdn1.portal.example/vod/101/1011_hd.mp4?KEY1=");
        assertEquals("1.1 什么是食品安全", title(course));

        RecyclerView catalog = course.findViewById(R.id.rv_recycler_view);
        // Unlike the other variants, variant two is also switched by tapping its catalog tab
        // directly.
        row(catalog, 3).findViewById(R.id.rl_sub_chapter).performClick();
        playing("http://cdn1.portal.example/vod/101/1013_hd.mp4?");
        assertEquals("1.3 家庭食品储存", title(course));
        assertTrue(highlighted(row(catalog, 3)));

        landscape(screen);
        course.findViewById(R.id.ll_course_catalog).performClick();
        PopupWindow first = popup();
        course.findViewById(R.id.ll_course_catalog).performClick();
        assertFalse(first.isShowing());
        PopupWindow popup = popup();
        idle(100);
        row(popup.getContentView().findViewById(R.id.rv_recycler_view), 2).findViewById(R.id.rl_sub_chapter).performClick();
        assertFalse(popup.isShowing());
        playing("http://cdn1.portal.example/vod/101/1012_hd.mp4?");
        assertEquals("1.2 常见的食品污染", title(course));

        clickRecommendation(course, "食品添加剂的合理使用");
        playing("http://cdn1.portal.example/vod/102/1021_hd.mp4?");
        assertEquals("1.1 食品添加剂的种类", title(course));
    }

    @Test
    public void backBeforeTheCourseArrivesClosesAndDestroyEndsTheTimer() throws Exception {
        signIn("13740000111", "123456");
        for (Class<? extends Activity> type : Arrays.asList(VideoCourseDetialActivity.class, VideoCourseDetial1Activity.class, VideoCourseDetial2Activity.class)) {
            // The screen is resumed without waiting for the course data. Exactly one live timer
            // thread shows that it started a single timer.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, new Intent(app, type).putExtra("courseUrl", COURSE_101)).create().start().resume();
            assertEquals(1, timers());
            screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // The back key alone does not finish the screen here; the ic_vedio_back tap is what
            // finishes it.
            screen.get().findViewById(R.id.ic_vedio_back).performClick();
            assertTrue(screen.get().isFinishing());
            screen.pause().stop().destroy();
            // The timer count is process-wide, so the loop waits for it to reach zero before the
            // next variant is checked.
            waitFor(() -> timers() == 0);
        }
    }

    @Test
    public void audioCourseShowsItsThreeTabs() throws Exception {
        // The audio screen is built without an intent and without signing in. Tabs 0 and 2 show
        // their own title as content, and tab 1 is the catalog.
        Activity course = Robolectric.buildActivity(AudioCourseDetialActivity.class).setup().get();
        TabLayout tabs = course.findViewById(R.id.tab_title);
        ViewPager pager = course.findViewById(R.id.vp_pager);
        List<String> titles = tabs(course);
        assertEquals(Arrays.asList("课程详情", "课程目录", "课程评价"), titles);
        for (int i = 0; i < 3; i++) {
            tabs.getTabAt(i).select();
            idle(100);
            Fragment shown = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
            if (i != 1) {
                assertEquals(titles.get(i), ((TextView) shown.getView().findViewById(R.id.tv_audio_content)).getText());
            }
        }
        RecyclerView catalog = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.rv_recycler_view);
        int[] tapped = {-1};
        ((AudioCatalogAdapter) catalog.getAdapter()).setOnItemClickListener((view, position) -> tapped[0] = position);
        row(catalog, 2).performClick();
        assertEquals(2, tapped[0]);
        // The multi-function icon in row 0 opens a popup in which the download entry is visible.
        row(catalog, 0).findViewById(R.id.iv_mult_func_icon).performClick();
        assertTrue(popup().isShowing());
        assertTrue(popup().getContentView().findViewById(R.id.tv_pop_down).isShown());
    }

    // ---- helpers ----

    /** Opens a course screen and waits until its lesson plays. */
    private <T extends Activity> ActivityController<T> open(Class<T> type, String courseUrl) throws Exception {
        // Counting the players first keeps a player created earlier from satisfying the wait.
        int before = players.size();
        ActivityController<T> screen = Robolectric.buildActivity(type, new Intent(app, type).putExtra("courseUrl", courseUrl)).setup();
        // The wait ends only when a new player is really playing. The short idle afterwards lets
        // the screen's UI updates run.
        waitFor(() -> players.size() > before && players.get(players.size() - 1).isReallyPlaying());
        idle(100);
        return screen;
    }

    /** Waits until the newest player plays a URL that starts with the prefix, and returns it. */
    private String playing(String prefix) throws Exception {
        try {
            // If the wait times out, the error is rethrown naming the URL that is actually
            // playing, or "nothing" if no player exists.
            waitFor(() -> !players.isEmpty() && players.get(players.size() - 1).isReallyPlaying() && newestUrl().startsWith(prefix));
        } catch (AssertionError e) {
            throw new AssertionError("expected " + prefix + " but " + (players.isEmpty() ? "nothing" : newestUrl()) + " plays");
        }
        idle(100);
        return newestUrl();
    }

    private String newestUrl() {
        // The URL is read by reflection from the data source's private dataSource field.
        return ReflectionHelpers.getField(players.get(players.size() - 1).getDataSource(), "dataSource");
    }

    /**
     * Opens the quality / line popup and taps one of its choices; returns what then plays, after
     * checking that it goes on from the same position.
     */
    private String choose(Activity course, int choice) throws Exception {
        // If no new player appears after the click, the choice did not switch the stream and null
        // is returned.
        int before = players.size();
        long at = position(course);
        course.findViewById(R.id.ll_course_setting).performClick();
        popup().getContentView().findViewById(choice).performClick();
        if (players.size() == before) {
            return null;
        }
        String url = playing("http://cdn");
        idle(1000);
        // The new stream must go on from the old position. For example, at = 20000 and 21000 after
        // 1 s of idling gives moved = 1000, which passes.
        long moved = position(course) - at;
        assertTrue("moved " + moved, moved >= 0 && moved < 2000);
        return url;
    }

    private void landscape(ActivityController<? extends Activity> screen) {
        // The tap shows the controls so that the full-screen button can be found by its text.
        // findButton returns null if no such button exists.
        tap(screen.get().findViewById(R.id.videoview));
        findButton(screen.get().findViewById(R.id.relativemain), "全屏").performClick();
        // Changing the qualifiers and then delivering a configuration change simulates rotating
        // the device.
        RuntimeEnvironment.setQualifiers("+land");
        screen.configurationChange(app.getResources().getConfiguration());
        idle(100);
    }

    private void clickRecommendation(Activity course, String title) throws Exception {
        GridView grid = course.findViewById(R.id.plv_mainlist);
        // A fresh view of item 0 is built both to check its title and to pass to performItemClick.
        View item = grid.getAdapter().getView(0, null, grid);
        assertEquals(title, ((TextView) item.findViewById(R.id.tv_title)).getText());
        int before = players.size();
        grid.performItemClick(item, 0, 0);
        // This only waits for a new player; callers check its URL with playing.
        waitFor(() -> players.size() > before);
    }

    private static Map<String, String> record(String phone, String assetId) throws Exception {
        // PORTAL.record returns null until the portal holds a record for that phone and asset.
        waitFor(() -> PORTAL.record(phone, assetId) != null);
        return PORTAL.record(phone, assetId);
    }

    private static long timers() {
        // Counts live threads anywhere in the JVM whose name starts with "Timer-", the default
        // name of java.util.Timer threads.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-") && t.isAlive()).count();
    }

    private static PopupWindow popup() {
        // The quality and line popup and the catalog popup are all found here as the newest popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static View row(RecyclerView list, int position) {
        // Idling lets the RecyclerView lay out its rows. A row that has not been laid out yields a
        // null holder, and the test then fails with a NullPointerException.
        idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int icon(View row) {
        // A state icon is identified by the resource id that its background drawable was created
        // from.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_sub_chapter_state)).getBackground()).getCreatedFromResId();
    }

    private boolean highlighted(View row) {
        // A row counts as highlighted when its lesson name is drawn in common_select_color.
        return ((TextView) row.findViewById(R.id.tv_sub_chapter_name)).getCurrentTextColor()
                == ContextCompat.getColor(app, R.color.common_select_color);
    }

    private static long position(Activity course) {
        // The position is in milliseconds and follows the same looper clock that idle moves.
        return ((io.vov.vitamio.widget.VideoView) course.findViewById(R.id.videoview)).getCurrentPosition();
    }

    private static String title(Activity course) {
        // idle(0) runs tasks that are already due without moving the clock, so a title posted by
        // the last switch is shown.
        idle(0);
        return text(course, R.id.title);
    }

    private static List<String> tabs(Activity course) {
        TabLayout tabs = course.findViewById(R.id.tab_title);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        return titles;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static <F extends Fragment> F fragment(Activity activity, Class<F> type) {
        // The first fragment of the requested type is returned. If there is none, the test fails.
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static Button findButton(View view, String text) {
        // The search is depth-first in child order and returns the first match. contentEquals
        // compares the button's CharSequence text.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void tap(View view) {
        // Down and up share the same time and point (10, 10), so the pair is a plain tap with no
        // movement.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private static int fetch(String url) throws Exception {
        // This is a real HTTP request. The response code is returned, and the connection is closed
        // in every case.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    private static void idle(long millis) {
        // idleFor advances the main looper's clock and runs the tasks that fall due, with no real
        // waiting, so 300000 ms of playback pass at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
