/*
 * Tests the splash screen's version check and the connectivity warnings on the login and main
 * screens. PORTAL sets the app version the splash sees. updateDialog sets that version and waits
 * for the dialog it causes, assertInstalls checks the install intent that ends a download, and
 * networkChanges fakes a connectivity broadcast. PORTAL keeps its version between tests, so the
 * @After hook resets it to version 1, not forced.
 */
package com.garvavia.shian;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garvavia.shian.activity.GuideActivity;
import com.garvavia.shian.activity.MainActivity;
import com.garvavia.shian.activity.NewLoginActivity;
import com.garvavia.shian.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static com.garvavia.shian.TestSupport.PORTAL;
import static com.garvavia.shian.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update dialog and apk download, and the network-state dialogs. */
@RunWith(AppTestRunner.class)
public class StartExtrasTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void notFirstInstall() {
        // Before each test, the first-install flag is set to false so the splash goes to login
        // unless a test clears it, and external storage is marked as mounted.
        app.getSharedPreferences("install_sp_name", Context.MODE_PRIVATE).edit().putBoolean("is_first_install", false).commit();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void resetAppVersion() {
        PORTAL.setAppVersion(1, "0");
    }

    /**
     * Set by updateDialog so a test can inspect the activity that showed the dialog.
     */
    private SplashActivity splash;

    private AlertDialog updateDialog(int versionIn, String imposed) throws Exception {
        // An imposed value of "1" marks a forced update, and the third test checks that it hides
        // the cancel button.
        PORTAL.setAppVersion(versionIn, imposed);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Polls until an AlertDialog appears, because the version check answers asynchronously.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void assertInstalls(SplashActivity splash) throws Exception {
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent install = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file the intent points to must hold 64 × 1024 = 65536 bytes, so a partial download
        // fails this check.
        assertEquals(64 * 1024, new File(install.getData().getPath()).length());
    }

    @Test
    public void newerVersionDownloadsTheApkAndInstallsIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AlertDialog dialog = updateDialog(2, "0");
        assertEquals("检测到新版本，是否升级？", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("2"));
        // The first attempt runs inside TestSupport.offline. It must leave the update dialog
        // showing, with an error toast and no progress dialog open, so the user can try again.
        TestSupport.offline(() -> {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(dialog::isShowing);
        });
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("出错了："));
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));

        // Outside offline, the same button shows a progress dialog once the main looper is idle,
        // and the install follows.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertInstalls(splash);
    }

    @Test
    public void missingWritePermissionIsAskedForBeforeTheDownload() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PORTAL.setAppVersion(2, "1");
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Confirming a forced update while the permission is denied must request the permission
        // instead of downloading.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(splash).getLastRequestedPermission() != null);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records the runtime permission request as a started activity with this
        // action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash).getNextStartedActivity().getAction());

        // Pausing imitates the permission prompt covering the splash, and the splash must not
        // finish while it waits. A grant with request code 1 followed by resume must then lead to
        // the install.
        controller.pause();
        assertFalse(splash.isFinishing());
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        controller.resume();
        assertInstalls(splash);
    }

    @Test
    public void onlyAnUnforcedUpdateCanBeCancelledAndThenLoginFollows() throws Exception {
        AlertDialog forced = updateDialog(3, "1");
        // A forced dialog hides its cancel button. Dismissing it lets the next updateDialog call
        // show a new dialog.
        assertFalse(forced.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        forced.dismiss();

        AlertDialog dialog = updateDialog(3, "0");
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // After cancelling, nothing starts within the first second and login has started by the
        // second, so the delay is between one and two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(NewLoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancellingTheUpdateOnFirstInstallOpensTheGuide() throws Exception {
        app.getSharedPreferences("install_sp_name", Context.MODE_PRIVATE).edit().clear().commit();
        updateDialog(3, "0").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(GuideActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The flag must read false afterwards, so a later launch no longer counts as a first
        // install.
        assertFalse(app.getSharedPreferences("install_sp_name", Context.MODE_PRIVATE).getBoolean("is_first_install", true));
    }

    /**
     * Sets the active network, broadcasts CONNECTIVITY_ACTION and then idles the main looper, so
     * receivers have run and their toast or dialog is there to assert on. A null info means no
     * active network.
     */
    private void networkChanges(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static NetworkInfo connected(int type) {
        // A connected, available network of the given type, with subtype 0.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    private static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null once the latest dialog is dismissed. The latest dialog must use the common
        // dialog layout, and the call throws if no dialog has been shown yet.
        return dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.common_dialog_title)).getText().toString() : null;
    }

    @Test
    public void loginScreenShowsTheNetworkState() {
        Robolectric.buildActivity(NewLoginActivity.class).setup();
        // Wi-Fi only shows a toast. Mobile data opens a dialog whose right button continues and
        // dismisses it.
        networkChanges(connected(ConnectivityManager.TYPE_WIFI));
        assertEquals("当前为WIFI状态！", ShadowToast.getTextOfLatestToast());

        networkChanges(connected(ConnectivityManager.TYPE_MOBILE));
        assertEquals("当前为移动网络状态！", dialogTitle());
        View keepGoing = ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_btn_right);
        assertEquals("继续", ((TextView) keepGoing).getText().toString());
        keepGoing.performClick();
        assertNull(dialogTitle());

        // Losing the network shows an error dialog. Dismissing it with back must not stop a later
        // mobile-data warning.
        networkChanges(null);
        assertEquals("网络连接异常", dialogTitle());
        ShadowDialog.getLatestDialog().onBackPressed();
        networkChanges(connected(ConnectivityManager.TYPE_MOBILE));
        assertEquals("当前为移动网络状态！", dialogTitle());
    }

    @Test
    public void mainScreenWarnsOfMobileData() {
        // The main screen must answer the same broadcast with the mobile-data warning.
        Robolectric.buildActivity(MainActivity.class).setup();
        networkChanges(connected(ConnectivityManager.TYPE_MOBILE));
        assertEquals("当前为移动网络状态！", dialogTitle());
    }
}
