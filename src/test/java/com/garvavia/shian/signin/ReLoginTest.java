/*
 * Tests how the app reacts to a session token the portal does not recognise. The token is seeded
 * into "LOGIN" before each test. Confirming the re-login dialog clears the stored login, finishes
 * the screens involved and opens a login screen. When a session is accepted, the app logs the
 * username under tag "isLoginBean", and the tests read the first such message.
 */
package com.garvavia.shian.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.garvavia.shian.AppTestRunner;
import com.garvavia.shian.R;
import com.garvavia.shian.TestSupport;
import com.garvavia.shian.activity.CommonsWebActivity;
import com.garvavia.shian.activity.LoginActivity;
import com.garvavia.shian.activity.MainActivity;
import com.garvavia.shian.activity.NewLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static com.garvavia.shian.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A session the portal no longer knows leads back to the login screen. */
@RunWith(AppTestRunner.class)
public class ReLoginTest {

    private final SharedPreferences login = RuntimeEnvironment.getApplication()
            .getSharedPreferences("LOGIN", Context.MODE_PRIVATE);

    /**
     * Also called partway through the first test, to put a stale token in place of a session that
     * is known.
     */
    @Before
    public void staleSession() {
        // a token the portal never issued (or has forgotten)
        login.edit().putString("before_code", "fedcba9876543210fedcba9876543210")
                .putString("login_username", "13720000301").putString("login_password", "pass301").commit();
    }

    /**
     * Waits until a dialog is actually showing, then presses its centre button to confirm the
     * re-login.
     */
    private static void confirmReLogin() throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_btn_center).performClick();
    }

    @Test
    public void tabSwitchKeepsKnownSessionAndLeadsStaleOneToLoginScreen() throws Exception {
        // `signIn` replaces the seeded stale values; the username logged below shows that the
        // fresh session was in use.
        TestSupport.signIn("13720000302", "pass302");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switching to this tab triggers a session check. A known session is logged and raises no
        // dialog.
        main.findViewById(R.id.navigation_notifications).performClick();
        waitFor(() -> !ShadowLog.getLogsForTag("isLoginBean").isEmpty());
        assertEquals("13720000302", ShadowLog.getLogsForTag("isLoginBean").get(0).msg);
        assertNull(ShadowDialog.getLatestDialog());

        staleSession();
        // The same kind of tab switch with the stale token now raises the dialog.
        main.findViewById(R.id.navigation_dashboard).performClick();
        confirmReLogin();
        // Confirming clears the token and username, finishes `MainActivity` and opens
        // `NewLoginActivity`.
        assertNull(login.getString("before_code", null));
        assertNull(login.getString("login_username", null));
        assertTrue(main.isFinishing());
        assertEquals(NewLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstRequestOfANewProcessCarriesTheSession() throws Exception {
        TestSupport.signIn("13729000001", "pass901");
        // From here the session exists only in stored preferences, so the first request of the
        // restored screen has to carry it.
        TestSupport.newProcess(); // restored onto a tracked screen
        // The extra `type` 10 is the same as in the last test.
        Robolectric.buildActivity(CommonsWebActivity.class, new Intent().putExtra("type", 10)).setup();
        waitFor(() -> !ShadowLog.getLogsForTag("isLoginBean").isEmpty());
        assertEquals("13729000001", ShadowLog.getLogsForTag("isLoginBean").get(0).msg);
    }

    @Test
    public void trackedScreenResumeWithStaleSessionFinishesTrackedScreens() throws Exception {
        // No `signIn` here, so the stale token from `@Before` is the one in use when the tracked
        // web screen opens.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CommonsWebActivity web = Robolectric.buildActivity(CommonsWebActivity.class,
                new Intent().putExtra("type", 10)).setup().get();
        // One confirmation finishes both tracked screens, and this path starts `LoginActivity`
        // from the web screen.
        confirmReLogin();
        assertNull(login.getString("before_code", null));
        assertTrue(main.isFinishing());
        assertTrue(web.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }
}
