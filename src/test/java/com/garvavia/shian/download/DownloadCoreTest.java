/*
 * Exercises downloading under Robolectric: each test files a lesson record through DownDao, drives
 * the DownloadManage singleton, then checks the stored state, the file on disk and the requests a
 * SlowNetwork saw. The static helpers course, queue, stored, served and decoded are also used by
 * DownloadScreensTest, so changing them changes both suites. The states checked here are 0 once
 * queued, 2 while bytes arrive, 3 after a pause, 4 for the lesson the missing-file test uses and 5
 * when finished. Before each test the CDN keys go into preferences, and after each the tasks of
 * all filed records are cancelled.
 */
package com.garvavia.shian.download;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.garvavia.shian.AppTestRunner;
import com.garvavia.shian.bean.CourseDetialBean;
import com.garvavia.shian.bean.VedioDownloadInfo;
import com.garvavia.shian.code.MD5;
import com.garvavia.shian.code.PlayCDNUrl;
import com.garvavia.shian.dao.DownDao;
import com.garvavia.shian.http.HttpMethods;
import com.garvavia.shian.manager.DownloadManage;
import com.garvavia.shian.utils.StringUtils;
import com.garvavia.shian.utils.VideoRandomFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import rx.Subscriber;

import static com.garvavia.shian.TestSupport.PORTAL;
import static com.garvavia.shian.TestSupport.await;
import static com.garvavia.shian.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules downloading rests on: DownloadManage, DownDao, VideoRandomFile and the CDN paths. */
@RunWith(AppTestRunner.class)
public class DownloadCoreTest {

    /**
     * Account the records here are filed under; queue puts it into each lesson's subCourse_id, for
     * example "1012_13750000100", and into the save folder.
     */
    static final String USER = "13750000100";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A process-wide singleton, so a task started in one test keeps running until forgetDownloads
     * cancels it.
     */
    private final DownloadManage manage = DownloadManage.getInstance();
    /**
     * Set only by tests that throttle the server; the tests treat the constructor's number as the
     * bytes let through before open() releases the rest.
     */
    private SlowNetwork net;

    @Before
    public void storeCdnKeys() {
        storeKeys(app);
    }

    @After
    public void forgetDownloads() throws Exception {
        if (net != null) {
            net.close();
        }
        DownDao dao = new DownDao(app);
        // Cancels the task of every record in any state but -1, so a download still running cannot
        // write into the files or rows of the next test.
        manage.cancel(dao.getInfosNotInState(-1));
        dao.closeDb();
    }

    @Test
    public void pauseThenResumeContinuesFromTheBytesWritten() throws Exception {
        VedioDownloadInfo info = queue(course("101"), 2, USER);
        net = new SlowNetwork(100000);
        manage.download(Collections.singletonList(info));
        File file = new File(info.getSavepath());
        // Waits until most of the first 100000 bytes are on disk, so the pause lands while the
        // server is holding back the rest.
        waitFor(() -> stored(app, info).getDownState() == 2 && file.length() >= 90000);

        // The pause must show as state 3 both in the database and in the manager's in-memory
        // record.
        manage.pauseSingle(info);
        assertEquals(3, stored(app, info).getDownState());
        assertEquals(3, manage.getDownloadInfo(info.getPlaypath()).getDownState());
        long written = file.length();

        // Releases the server before resuming, so the resumed request is answered to its end.
        net.open();
        manage.downloadSingle(info);
        waitFor(() -> stored(app, info).getDownState() == 5);
        // The latest request is the resume, and it must fetch the same signed play path.
        String resume = net.requests.get(net.requests.size() - 1);
        assertTrue(resume, resume.contains("GET " + info.getPlaypath()));
        // Pulls the Range start out of the raw request, e.g. "Range: bytes=100000-" gives 100000;
        // without that header the whole request is left and parseLong throws.
        long from = Long.parseLong(resume.replaceAll("(?s).*Range: bytes=(\\d+)-.*", "$1"));
        // the file only grows, by at most the paused job's last read, until the resume asks for its end
        assertTrue(from + " < " + written, from >= written && from < 300000);
        // Matching all 300000 served bytes after decoding proves the resumed bytes were joined at
        // the right offset.
        assertArrayEquals(served("/vod/101/1012_sd.mp4"), decoded(info));
    }

    @Test
    public void cancelStopsTheTaskAndForgetsIt() throws Exception {
        VedioDownloadInfo info = queue(course("101"), 3, USER);
        net = new SlowNetwork(0);
        manage.download(Collections.singletonList(info));
        // Cancelled while the server lets nothing through, so the task cannot have written a byte
        // yet.
        manage.cancelSingle(info);
        assertNull(manage.getDownloadInfo(info.getPlaypath()));

        // Opening the server and waiting half a second gives a task that was not stopped time to
        // write something.
        net.open();
        Thread.sleep(500);
        File file = new File(info.getSavepath());
        assertTrue(!file.exists() || file.length() == 0);
        // Below 2 means the record never reached the downloading state.
        assertTrue(stored(app, info).getDownState() < 2);
    }

    @Test
    public void missingFileEndsInStateFour() throws Exception {
        VedioDownloadInfo info = queue(course("102"), 2, USER);
        manage.download(Collections.singletonList(info));
        // Lesson row 2 of course 102 is the case the test name calls a missing file; the record
        // must end in state 4.
        waitFor(() -> stored(app, info).getDownState() == 4);
        assertEquals(4, manage.getDownloadInfo(info.getPlaypath()).getDownState());
    }

    @Test
    public void bothLinesPlayFromTheirOwnCdnWithASignature() throws Exception {
        CourseDetialBean course = course("101");
        // The first media of lesson row 1; both play lines are derived from this one URL.
        String media = course.getAssetList().get(1).getMedia().get(0).getUrl();
        String line1 = StringUtils.getDefaultPlayPath(media, course.getCdn_url(), app);
        String line2 = StringUtils.getChangePlayPath(media, course.getCdn_url(), app);
        assertTrue(line1, line1.startsWith("http://cdn1.portal.example/vod/101/1011_hd.mp4?KEY1="));
        assertTrue(line2, line2.startsWith("http://cdn2.portal.example/vod/101/1011_hd.mp4?sign="));
        // Both signed URLs must be accepted by the server as built.
        assertEquals(200, status(line1));
        assertEquals(200, status(line2));
        // a changed time stamp no longer matches the signature
        assertEquals(403, status(line1 + "0"));
        assertEquals(403, status(line2 + "0"));
    }

    @Test
    public void aDownloadUrlWithNoPathAfterTheHostIsSignedOverAnEmptyPath() throws Exception {
        // A bare host with no path: the signature covers only the key and the time stamp.
        String auth = PlayCDNUrl.getDowmloadString("http://cdn1.portal.example", PORTAL.wsKey());
        // The time stamp is whatever follows "&KEY2=", which is six characters long.
        String time = auth.substring(auth.indexOf("&KEY2=") + 6);
        assertEquals("KEY1=" + MD5.getMD5ofStr(PORTAL.wsKey() + time) + "&KEY2=" + time, auth);
    }

    static void storeKeys(Context context) {
        // commit() writes synchronously, so the keys are in place before the first signed URL is
        // built.
        context.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("ws_key", PORTAL.wsKey()).putString("tx_key", PORTAL.txKey()).commit();
    }

    static CourseDetialBean course(String cid) throws Exception {
        // await blocks on the subscriber until the course detail arrives or fails.
        return await((Subscriber<CourseDetialBean> s) -> HttpMethods.getInstance(null)
                .getCourseDetial(s, "http://www.portal.example/course/" + cid + ".jspx"));
    }

    /** Stores the record for lesson `row` of the course as the catalog's download does, in state 0. */
    static VedioDownloadInfo queue(CourseDetialBean course, int row, String user) {
        CourseDetialBean.AssertBean lesson = course.getAssetList().get(row);
        String url = "";
        // Takes the first media marked downloadable; when none is, the URL stays empty.
        for (CourseDetialBean.AssertBean.VedioType media : lesson.getMedia()) {
            if ("1".equals(media.getIs_download())) {
                url = StringUtils.getDownPath(media.getUrl(), course.getCdn_url());
                break;
            }
        }
        // Files go under Download/shian/<user> on external storage, so each user has a folder of
        // their own.
        File dir = new File(Environment.getExternalStorageDirectory(), "Download/shian/" + user);
        dir.mkdirs();
        // The lesson id joined to the user forms subCourse_id; the save path is the folder plus
        // the file name taken from the URL, and the record starts in state 0 with row as its last
        // field.
        VedioDownloadInfo info = new VedioDownloadInfo(course.getCid(), course.getTitle(), course.getContent(),
                course.getTitle_pic(), lesson.getTitle(), lesson.getCid() + "_" + user, lesson.getShort_title(), url,
                new File(dir, StringUtils.getFileName(url)).getPath(), 0, 0, 0, row);
        DownDao dao = new DownDao(RuntimeEnvironment.getApplication());
        dao.saveInfos(Collections.singletonList(info), RuntimeEnvironment.getApplication());
        dao.closeDb();
        return info;
    }

    /** The record as stored, or null. */
    static VedioDownloadInfo stored(Context context, VedioDownloadInfo info) {
        DownDao dao = new DownDao(context);
        List<VedioDownloadInfo> all = dao.getInfosNotInState(-1);
        dao.closeDb();
        // A record is matched on both play path and save path, so the same lesson queued for two
        // users gives two distinct records.
        for (VedioDownloadInfo stored : all) {
            if (stored.getPlaypath().equals(info.getPlaypath()) && stored.getSavepath().equals(info.getSavepath())) {
                return stored;
            }
        }
        return null;
    }

    /** The bytes the portal stand-in serves for a media path. */
    static byte[] served(String path) {
        // 300000 bytes in which byte i is the path's hash plus 31 times i, cut to eight bits; the
        // same path always yields the same bytes, so no copy is kept to compare against.
        byte[] bytes = new byte[300000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (path.hashCode() + i * 31);
        }
        return bytes;
    }

    /** Decodes the downloaded file in place, as the local player does, and returns its bytes. */
    static byte[] decoded(VedioDownloadInfo info) throws Exception {
        VideoRandomFile video = new VideoRandomFile(info.getSavepath());
        video.openFile();
        // Rewrites the file on disk, so after this call the file holds decoded bytes and a second
        // decode would not give the same result.
        video.Recoding();
        video.closeFile();
        return Files.readAllBytes(new File(info.getSavepath()).toPath());
    }

    private static int status(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Only the status code is read; disconnect in finally frees the connection even when
            // reading throws.
            return conn.getResponseCode();
        } finally {
            conn.disconnect();
        }
    }
}
