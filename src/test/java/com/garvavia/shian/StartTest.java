/*
 * Robolectric tests of what happens when the app starts. The first test checks that application
 * setup installs CrashCatchHandler as the default handler, that screens log their start and end
 * under the StatService tag, and that the handler writes a crash file. The splash tests check that
 * the splash stores the portal's config and opens login after a delay, or at once when tv_start is
 * tapped. The last test checks that a first install goes through the guide. The install_sp_name
 * preference decides which route the splash takes, so each test sets up that preference before
 * building the splash.
 */
package com.garvavia.shian;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.garvavia.shian.activity.GuideActivity;
import com.garvavia.shian.activity.NewLoginActivity;
import com.garvavia.shian.activity.SplashActivity;
import com.garvavia.shian.carsh.CrashCatchHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import static com.garvavia.shian.TestSupport.PORTAL;
import static com.garvavia.shian.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Process start, splash, first install. */
@RunWith(AppTestRunner.class)
public class StartTest {

    /**
     * Each test instance gets the Robolectric application, and the preferences and files directory
     * are read through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void processStartLogsScreensAndWritesCrashLogs() throws Exception {
        // The handler is read after the application has been created, so the check shows that
        // application setup replaced the platform default.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashCatchHandler);
        // setup drives create, start and resume; the pause afterwards is what produces the page
        // end log.
        Robolectric.buildActivity(GuideActivity.class).setup().pause();
        boolean started = false;
        boolean ended = false;
        // The flags are OR-ed over every StatService entry, so order and extra entries don't
        // matter; each message only has to appear at least once.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatService")) {
            started |= item.msg.equals("page start: GuideActivity");
            ended |= item.msg.equals("page end: GuideActivity");
        }
        assertTrue(started && ended);

        // The handler is called directly instead of a real exception being thrown. The checks
        // below rely on the call returning and on the file having been written before it returns.
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        // If the crash directory was never created, listFiles returns null and the test fails with
        // a NullPointerException rather than an assertion.
        File[] logs = new File(app.getFilesDir(), "crash").listFiles();
        assertEquals(1, logs.length);
        assertTrue(new String(java.nio.file.Files.readAllBytes(logs[0].toPath()), "UTF-8").contains("boom"));
    }

    @Test
    public void splashStoresConfigThenOpensLogin() throws Exception {
        // This marks the app as already installed so the splash takes the login route rather than
        // the guide. commit writes synchronously before the activity reads the preference in
        // onCreate.
        app.getSharedPreferences("install_sp_name", Context.MODE_PRIVATE).edit().putBoolean("is_first_install", false).commit();
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final SharedPreferences config = app.getSharedPreferences("config", Context.MODE_PRIVATE);
        // waitFor idles the main looper every 10 ms for up to 10 s. The config_url entry serves as
        // the sign that the config answer has been stored.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return config.getString("config_url", null) != null;
            }
        });
        assertEquals(PORTAL.txKey(), config.getString("tx_key", null));
        assertEquals(PORTAL.wsKey(), config.getString("ws_key", null));
        assertEquals("http://www.portal.example/h5/course.html", config.getString("config_course_url", null));
        // getNextStartedActivity consumes the intent it returns. Null here shows that login is
        // held back until the delay has passed.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // idleFor advances the looper's clock by 2 s without any real waiting, which releases the
        // delayed start of login.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(NewLoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startTextOpensLoginAtOnce() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // No idling follows the click, so login must be started within the click itself.
        splash.findViewById(R.id.tv_start).performClick();
        assertEquals(NewLoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstInstallShowsGuideThenLogin() throws Exception {
        // No install preference has been written, so the splash treats this run as a first
        // install.
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent in place, so getNextStartedActivity below still returns
                // it.
                return shadowOf(splash).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        // The preference is read with a default of true, so false proves that the splash itself
        // wrote it.
        assertFalse(app.getSharedPreferences("install_sp_name", Context.MODE_PRIVATE).getBoolean("is_first_install", true));

        // The guide is built with the splash's intent, as the system would start it.
        ActivityController<GuideActivity> guide = Robolectric.buildActivity(GuideActivity.class, next).setup();
        guide.get().findViewById(R.id.btn_guide_start).performClick();
        assertEquals(NewLoginActivity.class.getName(), shadowOf(guide.get()).getNextStartedActivity().getComponent().getClassName());
        // After starting login, the guide finishes itself.
        assertTrue(guide.get().isFinishing());
    }
}
