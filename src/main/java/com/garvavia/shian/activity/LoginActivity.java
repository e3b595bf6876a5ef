/*
 * Runs the login screen: it signs in with account, password and SMS code, and links to
 * registration and password recovery. initView restores saved credentials from the "LOGIN"
 * preferences and, when "remember password" is checked and both values exist, logs in at once
 * without a code. The sign-in button checks the fields and the READ_PHONE_STATE permission before
 * calling loginServer, which saves the credentials and server data on success and opens
 * MainActivity. Code requests go through AuthCodeUtil, and a background Timer with mHandler drives
 * the same 60-second resend countdown as the recovery screen, controlled by the codeRequested,
 * reCounter and isSuccessed flags.
 */
package com.garvavia.shian.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garvavia.shian.R;
import com.garvavia.shian.bean.CodeBean;
import com.garvavia.shian.bean.CodeLoginBean;
import com.garvavia.shian.bean.LoginBean;
import com.garvavia.shian.http.HttpMethods;
import com.garvavia.shian.subscribers.ProgressSubscriber;
import com.garvavia.shian.subscribers.SubscriberOnNextListener;
import com.garvavia.shian.utils.AuthCodeUtil;
import com.garvavia.shian.utils.ToolsUntils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code passed with the READ_PHONE_STATE permission request.
     */
    private static final int REQUEST_READ_PHONE_STATE = 8;
    private EditText etAcount;
    private EditText etPass;
    private EditText etCode;
    /**
     * Set when a code request is sent; cleared by a failed or rejected request so the next tap
     * sends again.
     */
    private boolean codeRequested = false;
    /**
     * True after the countdown reaches zero; it stops the ticks and permits a repeat request.
     */
    private boolean reCounter = false;
    /**
     * True while a code request has succeeded; the timer task counts down only while it is set.
     */
    private boolean isSuccessed = false;
    private static final int TIMER_COUNTER = 0;
    private int mTimeCounter = 60;
    private TextView tv_click;
    private Timer countdownTimer;
    /**
     * Credentials read from preferences, then overwritten with the typed values on each sign-in
     * tap; loginServer saves these fields on success.
     */
    private String phone;
    private String password;

    @Override
    public void initView() {
        etAcount = findViewById(R.id.et_user_acount);
        etPass = findViewById(R.id.et_user_pass);
        etCode = findViewById(R.id.et_login_check_code);
        phone = getSharedPreferences("LOGIN", MODE_PRIVATE).getString("login_username", null);
        password = getSharedPreferences("LOGIN", MODE_PRIVATE).getString("login_password", null);
        findViewById(R.id.email_sign_in_button).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
        findViewById(R.id.ll_forget_pass).setOnClickListener(this);
        tv_click = findViewById(R.id.et_login_get_check_code);
        tv_click.setOnClickListener(this);
        final CheckBox cb_rember_pass = findViewById(R.id.cb_rember_pass);
        boolean is_rember_pass = getSharedPreferences("LOGIN", MODE_PRIVATE)
                .getBoolean("login_is_rember_pass", false);
        cb_rember_pass.setChecked(is_rember_pass);
        // With "remember" on, the stored values fill the fields and, if both are non-empty, a
        // login starts without asking for an SMS code.
        if (is_rember_pass) {
            if (phone != null && password != null) {
                etAcount.setText(phone);
                etPass.setText(password);
            } else {
                etAcount.setText("");
                etPass.setText("");
            }
            phone = etAcount.getText().toString().trim();
            password = etPass.getText().toString().trim();
            if (phone!=null&&!"".equals(phone)) {
                if (password!=null&&!"".equals(password)) {
                    loginServer(false);
                }
            }
        } else {
            // With "remember" off, only the account is filled in, and only when both stored values
            // exist.
            if (phone != null && password != null) {
                etAcount.setText(phone);
            }
        }
        cb_rember_pass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The choice is saved as soon as the box changes, not only on a successful login.
                getSharedPreferences("LOGIN", MODE_PRIVATE).edit().putBoolean("login_is_rember_pass", isChecked).commit();
            }
        });
        timerCounter.start();
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.email_sign_in_button://// 登陆按钮
                phone = etAcount.getText().toString().trim();
                password = etPass.getText().toString().trim();
                if (phone != null && !"".equals(phone)) {
                    if (password != null && !"".equals(password)) {
                        // If the permission is missing, this tap only asks for it; login is sent
                        // only when the permission is already granted.
                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.READ_PHONE_STATE)
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.READ_PHONE_STATE},
                                    REQUEST_READ_PHONE_STATE);
                        } else {
                            loginServer(true);
                        }
                    } else {
                        Toast.makeText(LoginActivity.this, "用户或密码不能为空！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(LoginActivity.this, "用户或密码不能为空！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_register://注册
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.ll_forget_pass://找回密码
                startActivity(new Intent(this, FindActivity.class));
                break;
            case R.id.et_login_get_check_code://获取验证码
                // During a running countdown (isSuccessed set, reCounter clear) taps are ignored.
                // Clearing isSuccessed halts ticks until the new request succeeds.
                if (reCounter || !isSuccessed) {
                    isSuccessed = false;
                    final String phoneNum = etAcount.getText().toString().trim();
                    // Only emptiness is checked here; the number's format is not validated.
                    if (phoneNum != null && !"".equals(phoneNum)) {
                        // A repeat request needs a finished countdown; if the previous request is
                        // still unanswered, a wait message is shown instead.
                        if (codeRequested) {
                            if (reCounter) {
                                reCounter = false;
                                getCodeFromServer(phoneNum);
                            } else {
                                Toast.makeText(LoginActivity.this, "让验证码飞一会儿！", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            codeRequested = true;
                            getCodeFromServer(phoneNum);
                        }
                    } else {
                        Toast.makeText(LoginActivity.this, "请输入电话号码！", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /***
     * 登录
     */
    private void loginServer(boolean requireCode) {
        String code = etCode.getText().toString().trim();
        // Manual sign-in requires a code; the automatic login from initView passes false and sends
        // whatever the field holds, usually empty.
        if (TextUtils.isEmpty(code) && requireCode) {
            Toast.makeText(LoginActivity.this, "输入验不能为空！", Toast.LENGTH_LONG).show();
            return;
        }
        ToolsUntils.getDeviceID(LoginActivity.this);
        HttpMethods.getInstance(null).getLogin(new ProgressSubscriber<CodeLoginBean>(new SubscriberOnNextListener<CodeLoginBean>() {
            @Override
            public void onNext(CodeLoginBean codeLoginBean) {
                LoginBean content = codeLoginBean.getContent();
                if (content.getMsg() != null && !"".equals(content.getMsg())) {
                    // Success is detected by the exact server message text; any other non-empty
                    // message is shown as a toast, and an empty one shows nothing.
                    if (content.getMsg().equals("登录成功")) {
                        SharedPreferences.Editor edit = getSharedPreferences("LOGIN", MODE_PRIVATE).edit();
                        // The server's codeMsg is saved as "before_code" together with the
                        // credentials, avatar and user ID.
                        edit.putString("before_code", codeLoginBean.getCodeMsg());
                        edit.putString("login_username", phone);
                        edit.putString("login_password", password);
                        edit.putString("login_user_photo", content.getAvatar());
                        edit.putString("login_user_id", content.getUserId());
                        // commit writes the values synchronously, so they are stored before
                        // MainActivity starts and this screen finishes.
                        edit.commit();
                        Toast.makeText(LoginActivity.this, "" + content.getMsg(), Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        finish();
                    } else {
                        Toast.makeText(LoginActivity.this, "" + content.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(LoginActivity.this, "错误信息：" + e.toString(), Toast.LENGTH_SHORT).show();
            }
        }, LoginActivity.this, true), phone, password, code);
    }

    /**
     * Built while the activity is being constructed on the main thread, so it updates tv_click
     * there. At zero it refills the counter and sets reCounter, which ends the countdown.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == TIMER_COUNTER) {
                if (mTimeCounter > 0) {
                    tv_click.setText(mTimeCounter + "秒后可重发");
                } else {
                    mTimeCounter = 60;
                    tv_click.setText("点击重新发送");
                    reCounter = true;
                }
            }
        }
    };

    private Thread timerCounter = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                TimerTask timer_task = new TimerTask() {
                    @Override
                    public void run() {
                        // Fires every 1000 ms from the start but decrements only after a
                        // successful request and before the countdown ends. For example, 60 ticks
                        // take the counter from 60 to 0.
                        if (!reCounter) {
                            if (isSuccessed) {
                                mTimeCounter--;
                                mHandler.sendEmptyMessage(TIMER_COUNTER);
                            }
                        }
                    }
                };
                if (countdownTimer == null) {
                    countdownTimer = new Timer();
                }
                countdownTimer.schedule(timer_task, 0, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    });

    /**
     * 从服务器获取验证码
     *
     * @param phone
     */
    private void getCodeFromServer(String phone) {
        AuthCodeUtil.getAuthCode(phone, LoginActivity.this, true, new AuthCodeUtil.AuthCodeCallback() {
            @Override
            public void onResult(CodeBean body, boolean res) {
                // Any server message is shown; the result flag alone decides whether the countdown
                // starts.
                if (body != null) {
                    Toast.makeText(LoginActivity.this, body.getMsg(), Toast.LENGTH_SHORT).show();
                }
                if (res) {
                    isSuccessed = true;
                } else {
                    // Rejected or failed requests clear codeRequested so the next tap sends
                    // immediately.
                    codeRequested = false;
                }
            }

            @Override
            public void onError(Throwable e) {
                codeRequested = false;
                Toast.makeText(LoginActivity.this, "错误信息：" + e.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the scheduled task so it no longer posts to the handler after the activity is
        // gone.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        super.onDestroy();
    }
}
