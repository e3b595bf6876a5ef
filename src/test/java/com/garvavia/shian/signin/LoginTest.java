/*
 * Robolectric tests that drive the login and register screens against the test portal `PORTAL`
 * from `TestSupport`. They check the toasts shown, the activity that gets started and what ends up
 * in the "LOGIN" shared preferences. `register` creates an account through `HttpMethods` without
 * any screen. `type` fills the login form, and `waitForStart` waits for the screen to launch its
 * next activity. Each test uses its own phone number.
 */
package com.garvavia.shian.signin;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.garvavia.shian.AppTestRunner;
import com.garvavia.shian.R;
import com.garvavia.shian.TestSupport;
import com.garvavia.shian.activity.LoginActivity;
import com.garvavia.shian.activity.MainActivity;
import com.garvavia.shian.activity.RegisterActivity;
import com.garvavia.shian.bean.CodeBean;
import com.garvavia.shian.bean.newapi.CodeRegisterBeanNewApi;
import com.garvavia.shian.http.HttpMethods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import rx.Subscriber;

import static com.garvavia.shian.TestSupport.PORTAL;
import static com.garvavia.shian.TestSupport.await;
import static com.garvavia.shian.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in and register. */
@RunWith(AppTestRunner.class)
public class LoginTest {

    /**
     * The "LOGIN" preferences are where the app keeps the session token (`before_code`), username,
     * password, photo URL and user id, as the assertions below read them.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences login = app.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);

    @Before
    public void grantPhoneState() {
        // Runs before each test, so every screen starts with `READ_PHONE_STATE` already granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** Registers the phone at the portal as a user would have done before. */
    static void register(String phone, String password) throws Exception {
        // `await` hands each call a `Subscriber` and waits for it to finish. The code request has
        // to come first, because `PORTAL.smsCode(phone)` in the next line reads back the code that
        // request produced.
        HttpMethods http = HttpMethods.getInstance(null);
        await((Subscriber<CodeBean> s) -> http.newAllGetAuthCode(s, phone));
        await((Subscriber<CodeRegisterBeanNewApi> s) -> http.newUserRegister(s, phone, password, PORTAL.smsCode(phone)));
    }

    /**
     * All three fields are always set, empty strings included, so each call replaces whatever the
     * previous call typed.
     */
    private static void type(LoginActivity a, String phone, String password, String code) {
        ((EditText) a.findViewById(R.id.et_user_acount)).setText(phone);
        ((EditText) a.findViewById(R.id.et_user_pass)).setText(password);
        ((EditText) a.findViewById(R.id.et_login_check_code)).setText(code);
    }

    /**
     * `peekNextStartedActivity` leaves the intent queued while `waitFor` polls, and
     * `getNextStartedActivity` then takes it off the queue to compare its class.
     */
    private static void waitForStart(LoginActivity a, Class<?> next) throws Exception {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(next.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void getCodeThenSignInStoresLoginAndOpensMain() throws Exception {
        String phone = "13720000101";
        register(phone, "pass101");
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, phone, "pass101", "");
        TextView getCode = a.findViewById(R.id.et_login_get_check_code);
        getCode.performClick();
        // The regex accepts 50 to 59 seconds, so the check passes in whichever of the countdown's
        // first ten seconds it runs.
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> getCode.getText().toString().matches("5\\d秒后可重发"));

        ((EditText) a.findViewById(R.id.et_login_check_code)).setText(PORTAL.smsCode(phone));
        // Signing in needs the SMS code the portal issued for this phone.
        a.findViewById(R.id.email_sign_in_button).performClick();
        waitForStart(a, MainActivity.class);
        assertTrue(a.isFinishing());
        // The token stored under `before_code` has to be a live session at the portal, not just
        // any non-null value.
        assertTrue(PORTAL.hasSession(login.getString("before_code", null)));
        assertEquals(phone, login.getString("login_username", null));
        assertEquals("pass101", login.getString("login_password", null));
        // The photo URL is the portal's avatar path plus the phone plus ".png", for example
        // `.../avatar/13720000101.png`.
        assertEquals("http://www.portal.example/avatar/" + phone + ".png", login.getString("login_user_photo", null));
        assertFalse(login.getString("login_user_id", "").isEmpty());
    }

    @Test
    public void refusesEmptyFieldsAndWrongPassword() throws Exception {
        String phone = "13720000102";
        register(phone, "pass102");
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Checked right after the click with no `waitFor`, so an empty phone is refused before any
        // request goes out.
        a.findViewById(R.id.et_login_get_check_code).performClick();
        assertEquals("请输入电话号码！", ShadowToast.getTextOfLatestToast());
        // Each empty-field case is checked at once after the click. An empty phone or an empty
        // password gives the same toast, and an empty code gives its own.
        type(a, "", "pass102", "123456");
        a.findViewById(R.id.email_sign_in_button).performClick();
        assertEquals("用户或密码不能为空！", ShadowToast.getTextOfLatestToast());
        type(a, phone, "", "123456");
        a.findViewById(R.id.email_sign_in_button).performClick();
        assertEquals("用户或密码不能为空！", ShadowToast.getTextOfLatestToast());
        type(a, phone, "pass102", "");
        a.findViewById(R.id.email_sign_in_button).performClick();
        assertEquals("输入验不能为空！", ShadowToast.getTextOfLatestToast());

        // The SMS code is right but the password is wrong. The refusal comes from the portal, so
        // it is awaited.
        type(a, phone, "wrong", PORTAL.smsCode(phone));
        a.findViewById(R.id.email_sign_in_button).performClick();
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A failed sign-in starts no screen and writes nothing to the preferences.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(login.getString("before_code", null));
        assertNull(login.getString("login_username", null));
    }

    @Test
    public void codeRequestThatFailsOnTheNetworkCanBeSentAgain() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, "13720000106", "", "");
        TestSupport.offline(() -> {
            a.findViewById(R.id.et_login_get_check_code).performClick();
            // `String.valueOf` turns a missing toast into "null", so polling before any toast
            // exists cannot throw.
            waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("错误信息："));
        });
        // Back online, the same button has to send a code again, so a failed request must not
        // leave it unusable.
        a.findViewById(R.id.et_login_get_check_code).performClick();
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void rememberedPasswordSignsInByItselfNextOpen() throws Exception {
        String phone = "13720000103";
        // `signIn` yields the token of this first session, which is compared with the token of the
        // automatic sign-in below.
        String firstToken = TestSupport.signIn(phone, "pass103");
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(phone, ((EditText) first.findViewById(R.id.et_user_acount)).getText().toString());
        // With the remember box still off, opening the screen only fills in the username and does
        // not sign in by itself.
        assertNull(shadowOf(first).getNextStartedActivity());
        first.findViewById(R.id.cb_rember_pass).performClick();

        // A new screen instance now signs in without any input and gets a fresh token that differs
        // from the first one and is live at the portal.
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitForStart(next, MainActivity.class);
        String token = login.getString("before_code", null);
        assertNotEquals(firstToken, token);
        assertTrue(PORTAL.hasSession(token));
    }

    @Test
    public void newPhoneRegistersFromLoginScreenAndSignsIn() throws Exception {
        String phone = "13720000104";
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.findViewById(R.id.btn_register).performClick();
        // The shadow only records the intent, so the register screen is built from that intent by
        // hand.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        ((EditText) r.findViewById(R.id.et_register_phone)).setText(phone);
        r.findViewById(R.id.tv_register_get_code).performClick();
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) r.findViewById(R.id.et_register_code)).setText(PORTAL.smsCode(phone));
        ((EditText) r.findViewById(R.id.et_register_pass)).setText("pass104");
        r.findViewById(R.id.btn_register_commit).performClick();
        waitFor(r::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

        // Back on the same login screen instance, the newly registered account can sign in.
        type(a, phone, "pass104", PORTAL.smsCode(phone));
        a.findViewById(R.id.email_sign_in_button).performClick();
        waitForStart(a, MainActivity.class);
    }

    @Test
    public void registerWithWrongCodeIsRefused() throws Exception {
        // Built without an intent. "000000" stands for a code the portal did not send.
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) r.findViewById(R.id.et_register_phone)).setText("13720000105");
        r.findViewById(R.id.tv_register_get_code).performClick();
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) r.findViewById(R.id.et_register_code)).setText("000000");
        ((EditText) r.findViewById(R.id.et_register_pass)).setText("pass105");
        r.findViewById(R.id.btn_register_commit).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code leaves the register screen open.
        assertFalse(r.isFinishing());
    }
}
