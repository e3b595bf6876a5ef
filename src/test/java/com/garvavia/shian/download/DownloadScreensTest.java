/*
 * Drives the download screens under Robolectric: the catalog popup that queues a lesson, the
 * downloading and downloaded tabs of DownActivity, the lesson list of DownItemActivity, the local
 * player and the swipe-to-delete rows. Tests mostly set up the database through paused and
 * finished, which write the file and the stored record together, and reuse DownloadCoreTest's
 * helpers to fetch courses, file records and read them back. The login name in preferences decides
 * whose records a screen lists, so most tests use a user of their own. Input is dispatched as
 * MotionEvents, and the main looper is idled after each action so that posted work runs before the
 * checks.
 */
package com.garvavia.shian.download;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvavia.shian.AppTestRunner;
import com.garvavia.shian.R;
import com.garvavia.shian.activity.DownActivity;
import com.garvavia.shian.activity.DownItemActivity;
import com.garvavia.shian.activity.DownPagerActivity;
import com.garvavia.shian.activity.PlayLocationVedioActivity_v;
import com.garvavia.shian.activity.VideoCourseDetialActivity;
import com.garvavia.shian.bean.CourseDetialBean;
import com.garvavia.shian.bean.VedioDownloadInfo;
import com.garvavia.shian.dao.DownDao;
import com.garvavia.shian.fragment.DownDetailFragment;
import com.garvavia.shian.fragment.DownDoneFragment;
import com.garvavia.shian.fragment.VideoCourseCatalogFragment;
import com.garvavia.shian.manager.DownloadManage;
import com.garvavia.shian.utils.VideoRandomFile;
import com.garvavia.shian.widget.SlidingButtonView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.garvavia.shian.TestSupport.PORTAL;
import static com.garvavia.shian.TestSupport.signIn;
import static com.garvavia.shian.TestSupport.waitFor;
import static com.garvavia.shian.download.DownloadCoreTest.course;
import static com.garvavia.shian.download.DownloadCoreTest.decoded;
import static com.garvavia.shian.download.DownloadCoreTest.queue;
import static com.garvavia.shian.download.DownloadCoreTest.served;
import static com.garvavia.shian.download.DownloadCoreTest.storeKeys;
import static com.garvavia.shian.download.DownloadCoreTest.stored;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Queuing a download from the catalog, the download screens and the local player. */
@RunWith(AppTestRunner.class)
public class DownloadScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SlowNetwork net;

    @Before
    public void setUp() {
        storeKeys(app);
        // Every media source reports 60000 ms, so the player has a video long enough for the 30000
        // ms position saved in the player test.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void forgetDownloads() throws Exception {
        if (net != null) {
            net.close();
        }
        DownDao dao = new DownDao(app);
        // Cancels the task of every record in any state but -1, so a running download cannot
        // outlive its test.
        DownloadManage.getInstance().cancel(dao.getInfosNotInState(-1));
        dao.closeDb();
    }

    @Test
    public void catalogPopupDownloadsALessonIntoTheUsersFolder() throws Exception {
        String user = "13750000110";
        signIn(user, "123456");
        Intent intent = new Intent(app, VideoCourseDetialActivity.class)
                .putExtra("courseUrl", "http://www.portal.example/course/101.jspx");
        FragmentActivity activity = Robolectric.buildActivity(VideoCourseDetialActivity.class, intent).setup().get();
        RecyclerView catalog = fragment(activity, VideoCourseCatalogFragment.class).getView()
                .findViewById(R.id.rv_recycler_view);
        // Waits until the catalog has loaded from the server and bound its lesson rows.
        waitFor(() -> catalog.findViewHolderForAdapterPosition(3) != null);

        // without the storage permission the app asks for it and queues nothing
        popup(catalog, 1, R.id.tv_pop_down);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(ShadowToast.getTextOfLatestToast());
        // Only after this grant does the same popup item queue the lesson.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        popup(catalog, 1, R.id.tv_pop_down);
        assertEquals("开始下载！", ShadowToast.getTextOfLatestToast());
        DownDao dao = new DownDao(app);
        VedioDownloadInfo info = dao.getInfosNotInState(-1).get(0);
        // Catalog position 1 is lesson 1011, filed under the signed-in user.
        assertEquals("1011_" + user, info.getSubCourse_id());
        assertTrue(info.getPlaypath().startsWith("http://cdn1.portal.example/vod/101/1011_hd.mp4?KEY1="));
        // The file name comes from the media URL and the folder from the user.
        File file = new File(Environment.getExternalStorageDirectory(), "Download/shian/" + user + "/1011_hd.mp4");
        assertEquals(file.getPath(), info.getSavepath());
        // No SlowNetwork is set, so the download runs to its end unthrottled.
        waitFor(() -> stored(app, info).getDownState() == 5);
        // Exactly one record exists and it is finished.
        assertEquals(1, dao.getInfosInState(5).size());
        assertTrue(dao.getInfosNotInState(5).isEmpty());
        assertArrayEquals(served("/vod/101/1011_hd.mp4"), decoded(info));

        ShadowToast.reset();
        // Choosing the same lesson again only shows a toast; the record count below stays at one.
        popup(catalog, 1, R.id.tv_pop_down);
        assertTrue(ShadowToast.showedToast("此章节已在下载目录中！"));
        // lesson 1014: none of its media may be downloaded
        popup(catalog, 4, R.id.tv_pop_down);
        assertEquals("请选择下载章节！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, dao.getInfosNotInState(-1).size());
        dao.closeDb();

        // Both the collection and the share items show the same toast and do nothing else here.
        popup(catalog, 2, R.id.tv_pop_collection);
        assertEquals("此功能暂未开放！", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        popup(catalog, 2, R.id.tv_pop_share);
        assertEquals("此功能暂未开放！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadingTabPausesResumesAndHandsFinishedOnesOn() throws Exception {
        String user = "13750000120";
        // Sets the logged-in name directly in preferences; the download screens read it without a
        // sign-in.
        storeLoginUsername(user);
        CourseDetialBean course = course("101");
        // Half of the 300000-byte lesson is on disk, giving a 50% row.
        VedioDownloadInfo half = paused(queue(course, 1, user), 150000);
        // Filed for another user, so it must not appear in this user's list.
        queue(course, 2, "13750000129");
        // Nothing written, so its stored length is 0 too.
        VedioDownloadInfo fresh = paused(queue(course, 3, user), 0);
        DownActivity activity = Robolectric.buildActivity(DownActivity.class).setup().get();
        tab(activity, 1);
        ListView list = fragment(activity, DownDetailFragment.class).getView().findViewById(R.id.lv_down_list);
        assertEquals(2, list.getCount());
        assertEquals(half.getSubTitle(), text(list, 0, R.id.tv_down_item));
        assertEquals("暂停", text(list, 0, R.id.tv_down_size));
        // 150000 and 300000 bytes over 1048576 give 0.143 and 0.286, shown to two places as 0.14M
        // and 0.29M.
        assertEquals("0.14M/0.29M", text(list, 0, R.id.tv_state));
        assertEquals(50, ((ProgressBar) row(list, 0).findViewById(R.id.pb_down_progress)).getProgress());

        // Holds the server after 100000 bytes so the row stays mid-download while it is tapped.
        net = new SlowNetwork(100000);
        // One tap resumes the paused row, and its size column turns into a percentage; a second
        // tap pauses it again.
        tapRow(list, 0);
        waitFor(() -> text(list, 0, R.id.tv_down_size).endsWith("%"));
        assertTrue(text(list, 0, R.id.tv_state).endsWith("M/0.29M"));
        tapRow(list, 0);
        assertEquals("暂停", text(list, 0, R.id.tv_down_size));
        assertEquals(3, stored(app, half).getDownState());
        // Releases the server so the downloads started below can finish.
        net.open();

        View allPause = list.getRootView().findViewById(R.id.tv_all_pause);
        TextView allPauseText = allPause.findViewById(R.id.tv_pause_state);
        // Two clicks flip the button's label back and forth; after the second the test expects
        // both records to reach state 5 and leave this list.
        allPause.performClick();
        assertEquals("全部暂停", allPauseText.getText().toString());
        assertEquals(2, list.getAdapter().getCount());
        allPause.performClick();
        assertEquals("全部开始", allPauseText.getText().toString());
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertTrue(ShadowToast.showedToast("有视频下完啦！"));
        assertEquals(5, stored(app, half).getDownState());
        assertEquals(5, stored(app, fresh).getDownState());
        // the downloaded tab, resumed beside this one, lists them without a resume
        ListView done = fragment(activity, DownDoneFragment.class).getView().findViewById(R.id.ll_listview);
        // The downloaded tab already lists both lessons under one course row without being resumed
        // again.
        assertEquals("2节", text(done, 0, R.id.tv_downed_class_num));
    }

    @Test
    public void downloadingTabDeletesRecordTaskAndFile() throws Exception {
        String user = "13750000121";
        storeLoginUsername(user);
        CourseDetialBean course = course("101");
        // 1000 bytes each, so every row is a paused download with a file on disk.
        VedioDownloadInfo first = paused(queue(course, 1, user), 1000);
        VedioDownloadInfo second = paused(queue(course, 2, user), 1000);
        DownActivity activity = Robolectric.buildActivity(DownActivity.class).setup().get();
        tab(activity, 1);
        ListView list = fragment(activity, DownDetailFragment.class).getView().findViewById(R.id.lv_down_list);
        net = new SlowNetwork(100000);
        // Starts the first row so its deletion has a running task to stop.
        tapRow(list, 0);
        waitFor(() -> text(list, 0, R.id.tv_down_size).endsWith("%"));

        swipeLeft(list, row(list, 0));
        // The swipe opens the row by 200 pixels, the width of its delete button.
        assertEquals(200, row(list, 0).getScrollX());
        // 100 pixels in from the right edge lands inside that 200-pixel button.
        tap(list, list.getWidth() - 100, row(list, 0).getTop() + row(list, 0).getHeight() / 2);
        // Deleting a row drops its task, its record and its file, in that order of checks.
        assertNull(DownloadManage.getInstance().getDownloadInfo(first.getPlaypath()));
        assertNull(stored(app, first));
        assertFalse(new File(first.getSavepath()).exists());
        assertEquals(1, list.getAdapter().getCount());

        // Delete-all clears the rest the same way.
        list.getRootView().findViewById(R.id.tv_all_del).performClick();
        assertNull(stored(app, second));
        assertFalse(new File(second.getSavepath()).exists());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void downloadingTabActsOnTheRowShownAfterAnEarlierOneFinished() throws Exception {
        String user = "13750000122";
        storeLoginUsername(user);
        CourseDetialBean course = course("101");
        // Four paused rows, the last from course 102, so each position holds a different record.
        VedioDownloadInfo[] rows = {paused(queue(course, 1, user), 1000), paused(queue(course, 2, user), 1000),
                paused(queue(course, 3, user), 1000), paused(queue(course("102"), 1, user), 1000)};
        DownActivity activity = Robolectric.buildActivity(DownActivity.class).setup().get();
        tab(activity, 1);
        ListView list = fragment(activity, DownDetailFragment.class).getView().findViewById(R.id.lv_down_list);
        // Lets nothing through, so any task started below stays at its first byte.
        net = new SlowNetwork(0);

        // a download above finishes out of sight of the screen, which still shows its row
        finished(rows[0], 1000);
        // The screen still shows rows[0], so position 1 must still mean rows[1] and not rows[2],
        // which the next checks prove.
        swipeLeft(list, row(list, 1));
        tap(list, list.getWidth() - 100, row(list, 1).getTop() + row(list, 1).getHeight() / 2);
        assertNull(stored(app, rows[1]));
        assertTrue(new File(rows[2].getSavepath()).exists());
        // After the deletion the list is rebuilt, so rows[0] is gone and only rows[2] and rows[3]
        // remain.
        assertEquals(2, list.getAdapter().getCount());

        finished(rows[2], 1000);
        // With rows[2] finished out of sight as well, position 1 must start rows[3].
        tapRow(list, 1);
        assertNotNull(DownloadManage.getInstance().getDownloadInfo(rows[3].getPlaypath()));
    }

    @Test
    public void downloadedTabGroupsTheUsersLessonsByCourse() throws Exception {
        String user = "13750000130";
        storeLoginUsername(user);
        CourseDetialBean c101 = course("101");
        CourseDetialBean c102 = course("102");
        // 2 << 20 is 2 MiB; this user's finished files add up to 2 + 2 + 1 = 5 MiB, while the
        // unfinished row and the other user's 1 MiB are not counted.
        finished(queue(c101, 1, user), 2 << 20);
        finished(queue(c101, 2, user), 2 << 20);
        finished(queue(c102, 1, user), 1 << 20);
        queue(c101, 3, user);
        finished(queue(c102, 2, "13750000139"), 1 << 20);
        // With Robolectric's 4096-byte blocks, 256000 available blocks are 1048576000 bytes, which
        // is 1000 MB free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 512000, 256000, 256000);

        DownActivity activity = Robolectric.buildActivity(DownActivity.class).setup().get();
        View done = fragment(activity, DownDoneFragment.class).getView();
        ListView list = done.findViewById(R.id.ll_listview);
        assertEquals("已经占用内存5MB,剩余1000MB可用", ((TextView) done.findViewById(R.id.tv_sd_state)).getText().toString());
        ProgressBar storage = done.findViewById(R.id.pb_down_progress);
        // The bar's maximum is the free space in MB and its progress the used space in MB.
        assertEquals(1000, storage.getMax());
        assertEquals(5, storage.getProgress());
        // One row per course, holding only this user's finished lessons.
        assertEquals(2, list.getCount());
        assertEquals(c101.getTitle(), text(list, 0, R.id.tv_down_class_title));
        assertEquals("2节", text(list, 0, R.id.tv_downed_class_num));
        assertEquals(c102.getTitle(), text(list, 1, R.id.tv_down_class_title));
        assertEquals("1节", text(list, 1, R.id.tv_downed_class_num));

        // Opening a course passes its lessons in row order as the courseNode extra.
        list.performItemClick(row(list, 0), 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownItemActivity.class.getName(), next.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<VedioDownloadInfo> lessons = (List<VedioDownloadInfo>) next.getSerializableExtra("courseNode");
        assertEquals(Arrays.asList("1011_" + user, "1012_" + user),
                Arrays.asList(lessons.get(0).getSubCourse_id(), lessons.get(1).getSubCourse_id()));
    }

    @Test
    public void downloadedLessonsDeleteBySwipeAndPlayOnTap() throws Exception {
        String user = "13750000140";
        storeLoginUsername(user);
        CourseDetialBean course = course("101");
        // An ArrayList because putExtra needs a Serializable value, and List itself is not one.
        ArrayList<VedioDownloadInfo> lessons = new ArrayList<>(Arrays.asList(
                finished(queue(course, 1, user), 1000), finished(queue(course, 2, user), 1000)));
        Intent intent = new Intent(app, DownItemActivity.class).putExtra("courseNode", lessons);
        DownItemActivity activity = Robolectric.buildActivity(DownItemActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_down_list);
        assertEquals(lessons.get(1).getSubTitle(), text(list, 1, R.id.vedio_name));

        VedioDownloadInfo gone = lessons.get(0);
        // Opening the swipe and tapping its delete button removes the record, the file and the
        // row.
        swipeLeft(list, row(list, 0));
        tap(list, list.getWidth() - 100, row(list, 0).getTop() + row(list, 0).getHeight() / 2);
        assertNull(stored(app, gone));
        assertFalse(new File(gone.getSavepath()).exists());
        assertEquals(1, list.getCount());

        // After the deletion, position 0 holds lesson 1012; the intent carries the record and the
        // course and lesson titles.
        list.performItemClick(row(list, 0), 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayLocationVedioActivity_v.class.getName(), next.getComponent().getClassName());
        VedioDownloadInfo play = (VedioDownloadInfo) next.getSerializableExtra("vedio_location");
        assertEquals("1012_" + user, play.getSubCourse_id());
        assertEquals("101", next.getStringExtra("courseCid"));
        assertEquals(course.getTitle(), next.getStringExtra("courseTitle"));
        assertEquals(play.getSubTitle(), next.getStringExtra("nodeTitle"));
    }

    @Test
    public void localPlayerResumesTheSameFileAndReportsTheWatch() throws Exception {
        String user = "13750000150";
        signIn(user, "123456");
        VedioDownloadInfo info = queue(course("101"), 1, user);
        byte[] bytes = served("/vod/101/1011_hd.mp4");
        // Writes the plain bytes, then encodes the file in place as a finished download would be.
        Files.write(new File(info.getSavepath()).toPath(), bytes);
        VideoRandomFile video = new VideoRandomFile(info.getSavepath());
        video.openFile();
        video.coding();
        video.closeFile();
        // A saved position of 30000 ms for this exact save path makes the player start from there.
        app.getSharedPreferences("location_recorder", Context.MODE_PRIVATE).edit()
                .putInt("current_time", 30000).putString("play_path", info.getSavepath()).commit();

        ActivityController<PlayLocationVedioActivity_v> player = Robolectric.buildActivity(PlayLocationVedioActivity_v.class,
                playIntent(info)).setup();
        // Opening the player decodes the file on disk back to the plain bytes.
        assertArrayEquals(bytes, Files.readAllBytes(new File(info.getSavepath()).toPath()));
        // Five seconds of looper time pass from the 30000 ms start; the reported watchTime of "34"
        // and the saved position of about 34500 ms are read against this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Leaving through the back icon is what sends the watch record to the portal.
        player.get().findViewById(R.id.ic_vedio_back).performClick();
        waitFor(() -> PORTAL.record(user, "1011") != null);
        Map<String, String> record = PORTAL.record(user, "1011");
        assertEquals("101", record.get("cid"));
        assertEquals("34", record.get("watchTime"));

        // Pausing saves the position and encodes the file again, so the raw file differs from the
        // plain bytes while its decoded form still equals them.
        player.pause();
        int position = app.getSharedPreferences("location_recorder", Context.MODE_PRIVATE).getInt("current_time", 0);
        assertEquals(34500, position, 100);
        assertFalse(Arrays.equals(bytes, Files.readAllBytes(new File(info.getSavepath()).toPath())));
        assertArrayEquals(bytes, decoded(info));
    }

    @Test
    public void localPlayerToastsAMissingFile() throws Exception {
        VedioDownloadInfo info = queue(course("101"), 1, "13750000151");
        // The record is filed but no file is written, so the player can only toast.
        Robolectric.buildActivity(PlayLocationVedioActivity_v.class, playIntent(info)).setup();
        assertEquals("您下载的文件可能已经被你误删了，请重新下载！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void swipeRowsShowTheirDeleteButton() throws Exception {
        DownPagerActivity activity = Robolectric.buildActivity(DownPagerActivity.class).setup().get();
        RecyclerView rows = activity.findViewById(R.id.recycler_view);
        SlidingButtonView first = (SlidingButtonView) rows.getChildAt(0);
        View delete = first.findViewById(R.id.tv_delete);
        // A tap on the chapter name of a closed row shows its toast.
        first.findViewById(R.id.tv_chapter_name).performClick();
        assertEquals("我点击了条目了", ShadowToast.getTextOfLatestToast());

        // The open row's scroll equals the width of its delete button.
        swipeLeft(rows, first);
        assertTrue(delete.getWidth() > 0);
        assertEquals(delete.getWidth(), first.getScrollX());
        // a tap on another row first closes the open one
        ShadowToast.reset();
        rows.getChildAt(1).findViewById(R.id.tv_sub_chapter_name).performClick();
        // The closing scroll moves only when a frame is drawn.
        frame(rows);
        assertEquals(0, first.getScrollX());
        // The tap that closed the open row does not also reach the row it landed on.
        assertEquals(0, ShadowToast.shownToastCount());

        swipeLeft(rows, first);
        // Taps the middle of the delete button of the reopened row.
        tap(rows, rows.getWidth() - delete.getWidth() / 2, first.getTop() + first.getHeight() / 2);
        assertEquals("我点击了删除按钮了", ShadowToast.getTextOfLatestToast());
    }

    private void storeLoginUsername(String user) {
        app.getSharedPreferences("LOGIN", Context.MODE_PRIVATE).edit().putString("login_username", user).commit();
    }

    /** Makes the stored record a paused download with its first `bytes` bytes on disk. */
    private VedioDownloadInfo paused(VedioDownloadInfo info, int bytes) throws Exception {
        // The regex strips scheme, host and query, e.g. a signed play path for lesson 1011 becomes
        // "/vod/101/1011_hd.mp4", so the file starts with the bytes the server sends for it.
        Files.write(new File(info.getSavepath()).toPath(), Arrays.copyOf(served(info.getPlaypath()
                .replaceAll("http://[^/]+(/[^?]+).*", "$1")), bytes));
        info.setCurrentposition(bytes);
        // The full length is stored only when bytes exist; an untouched record keeps length 0.
        info.setVediolength(bytes == 0 ? 0 : 300000);
        info.setDownState(3);
        update(info);
        return info;
    }

    /** Makes the stored record a finished download with a file of `size` bytes. */
    private VedioDownloadInfo finished(VedioDownloadInfo info, int size) throws Exception {
        try (RandomAccessFile file = new RandomAccessFile(info.getSavepath(), "rw")) {
            // Only the size matters to the screens, so the contents are left as setLength makes
            // them.
            file.setLength(size);
        }
        info.setCurrentposition(size);
        info.setVediolength(size);
        info.setDownState(5);
        update(info);
        return info;
    }

    private void update(VedioDownloadInfo info) {
        DownDao dao = new DownDao(app);
        dao.updateInfo(info);
        dao.closeDb();
    }

    private Intent playIntent(VedioDownloadInfo info) {
        return new Intent(app, PlayLocationVedioActivity_v.class).putExtra("vedio_location", info)
                .putExtra("courseCid", info.getCourse_id()).putExtra("courseTitle", info.getCourse_name())
                .putExtra("nodeTitle", info.getSubTitle());
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Throws AssertionError when the activity holds no fragment of the type, so a missing
        // screen fails the test at once.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void tab(DownActivity activity, int page) {
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.tab)).getChildAt(0)).getChildAt(page).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the lesson row's popup with its "more" icon and taps one of its items. */
    private static void popup(RecyclerView catalog, int position, int item) {
        // Opens the popup through the row's icon; the popup is then found as the application's
        // latest one.
        catalog.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_mult_func_icon).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // ListView children are only the visible rows, so the position is offset by the first
        // visible one; an off-screen row gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private static void tapRow(ListView list, int position) {
        // Idles after the click so that a task started or paused by it updates the row first.
        list.performItemClick(row(list, position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger drawn from the right edge of the row to its left edge. */
    private static void swipeLeft(ViewGroup parent, View row) {
        // Ten moves 16 ms apart take x from width minus 10 to 10; at i = 10 the value is from -
        // (from - 10) = 10, where the finger lifts at 176 ms.
        int y = row.getTop() + row.getHeight() / 2;
        int from = parent.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            parent.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, from - (from - 10) * i / 10f, y, 0));
        }
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, 10, y, 0));
        frame(parent);
    }

    /** Lets animations end and draws a frame, which is when scrolling views move (Robolectric draws none itself). */
    private static void frame(ViewGroup parent) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Drawing into a bitmap of the parent's size runs each child's scroll computation, which
        // moves opened or closing rows.
        parent.draw(new Canvas(Bitmap.createBitmap(parent.getWidth(), parent.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void tap(ViewGroup parent, int x, int y) {
        long t = SystemClock.uptimeMillis();
        // 50 ms between down and up keeps this a tap and not a long press.
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
