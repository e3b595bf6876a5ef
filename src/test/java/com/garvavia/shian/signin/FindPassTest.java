/*
 * Tests finding a password by SMS code in FindActivity and resetting it in PassSettiingActivity
 * against the test portal. Accounts are made with LoginTest.register, codes are read back with
 * PORTAL.smsCode, and the real portal login call, through signInMessage, confirms which password
 * the portal accepts afterwards. findWithCode requests a code and waits for the sent-code toast
 * before the test types it in; typePasswords fills all three fields and submits.
 */
package com.garvavia.shian.signin;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.garvavia.shian.AppTestRunner;
import com.garvavia.shian.R;
import com.garvavia.shian.activity.FindActivity;
import com.garvavia.shian.activity.LoginActivity;
import com.garvavia.shian.activity.PassSettiingActivity;
import com.garvavia.shian.bean.CodeLoginBean;
import com.garvavia.shian.http.HttpMethods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import rx.Subscriber;

import static com.garvavia.shian.TestSupport.PORTAL;
import static com.garvavia.shian.TestSupport.await;
import static com.garvavia.shian.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Find password and reset password. */
@RunWith(AppTestRunner.class)
public class FindPassTest {

    private static String signInMessage(String phone, String password) throws Exception {
        HttpMethods http = HttpMethods.getInstance(null);
        // await runs the subscriber-based login request and returns its result, so the portal's
        // message can be compared directly.
        return await((Subscriber<CodeLoginBean> s) -> http.getLogin(s, phone, password, "")).getContent().getMsg();
    }

    private static FindActivity findWithCode(String phone) throws Exception {
        FindActivity f = Robolectric.buildActivity(FindActivity.class).setup().get();
        ((EditText) f.findViewById(R.id.et_user_phone)).setText(phone);
        f.findViewById(R.id.tv_click).performClick();
        // Waits for the toast that follows a successful code request, so the code exists before
        // the test reads it.
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        return f;
    }

    private static void typePasswords(PassSettiingActivity p, String old, String newPass, String repeat) {
        ((EditText) p.findViewById(R.id.et_user_old_pass)).setText(old);
        ((EditText) p.findViewById(R.id.et_user_pass)).setText(newPass);
        ((EditText) p.findViewById(R.id.et_user_repass)).setText(repeat);
        p.findViewById(R.id.btn_pass_setting).performClick();
    }

    @Test
    public void findWithCodeThenResetLetsUserSignInWithNewPassword() throws Exception {
        String phone = "13720000201";
        LoginTest.register(phone, "old201");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.ll_forget_pass).performClick();
        assertEquals(FindActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        FindActivity f = findWithCode(phone);
        ((EditText) f.findViewById(R.id.et_check_code)).setText(PORTAL.smsCode(phone));
        f.findViewById(R.id.btn_findpass_next).performClick();
        Intent next = shadowOf(f).getNextStartedActivity();
        assertEquals(PassSettiingActivity.class.getName(), next.getComponent().getClassName());
        // Moving on to the reset screen also finishes the find screen.
        assertTrue(f.isFinishing());

        // Built from the intent the find screen started, so the reset screen gets the phone from
        // it.
        PassSettiingActivity p = Robolectric.buildActivity(PassSettiingActivity.class, next).setup().get();
        typePasswords(p, "old201", "new201", "new201");
        waitFor(p::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // A successful reset finishes without opening another screen.
        assertNull(shadowOf(p).getNextStartedActivity());
        // The portal must accept the new password and refuse the old one.
        assertEquals("登录成功", signInMessage(phone, "new201"));
        assertEquals("用户名或密码错误", signInMessage(phone, "old201"));
    }

    @Test
    public void findRefusesBadPhoneAndWrongCode() throws Exception {
        FindActivity f = Robolectric.buildActivity(FindActivity.class).setup().get();
        // One number has only ten digits and the other starts with 2; both are refused before any
        // request is made.
        for (String bad : new String[]{"1372000020", "23720000202"}) {
            ((EditText) f.findViewById(R.id.et_user_phone)).setText(bad);
            f.findViewById(R.id.tv_click).performClick();
            assertEquals("电话号码格式不对！", ShadowToast.getTextOfLatestToast());
        }
        // Pressing next before any code was requested is refused.
        f.findViewById(R.id.btn_findpass_next).performClick();
        assertEquals("请获取验证码！", ShadowToast.getTextOfLatestToast());

        String phone = "13720000202";
        LoginTest.register(phone, "old202");
        f = findWithCode(phone);
        // Picks a code that surely differs from the real one.
        String wrong = PORTAL.smsCode(phone).equals("000000") ? "111111" : "000000";
        ((EditText) f.findViewById(R.id.et_check_code)).setText(wrong);
        f.findViewById(R.id.btn_findpass_next).performClick();
        assertEquals("您输入的验证码不正确！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(f).getNextStartedActivity());
    }

    @Test
    public void countdownGoesOnAfterPauseAndEarlyResendWhichKeepsThePhoneTheCodeWentTo() throws Exception {
        String phone = "13720000204";
        LoginTest.register(phone, "old204");
        ActivityController<FindActivity> c = Robolectric.buildActivity(FindActivity.class).setup();
        FindActivity f = c.get();
        TextView resend = f.findViewById(R.id.tv_click);
        ((EditText) f.findViewById(R.id.et_user_phone)).setText(phone);
        resend.performClick();
        // Waits until the countdown label shows a value in the fifties.
        waitFor(() -> resend.getText().toString().matches("5\\d秒后可重发"));
        c.pause().resume();
        ((EditText) f.findViewById(R.id.et_user_phone)).setText("13720000205");
        resend.performClick();
        assertEquals("让验证码飞一会儿！", ShadowToast.getTextOfLatestToast());
        String shown = resend.getText().toString();
        waitFor(() -> !shown.equals(resend.getText().toString()));

        ((EditText) f.findViewById(R.id.et_check_code)).setText(PORTAL.smsCode(phone));
        f.findViewById(R.id.btn_findpass_next).performClick();
        // The next screen gets the phone the code was sent to, not the number typed in afterwards.
        assertEquals(phone, shadowOf(f).getNextStartedActivity().getStringExtra("phone"));
    }

    @Test
    public void resetRefusesMismatchAndWrongOldPassword() throws Exception {
        String phone = "13720000203";
        LoginTest.register(phone, "old203");
        Intent intent = new Intent().putExtra("phone", phone);
        PassSettiingActivity p = Robolectric.buildActivity(PassSettiingActivity.class, intent).setup().get();
        // The repeat uses a capital letter O instead of zero, so the mismatch is refused on screen
        // and the page stays open.
        typePasswords(p, "old203", "new203", "new2O3");
        assertEquals("您输入的两次密码不一致！", ShadowToast.getTextOfLatestToast());
        assertFalse(p.isFinishing());

        // With a wrong old password the screen finishes and opens LoginActivity, and the old
        // password keeps working.
        typePasswords(p, "nope", "new203", "new203");
        waitFor(p::isFinishing);
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        assertEquals("登录成功", signInMessage(phone, "old203"));
    }
}
