/*
 * Runs the password-recovery screen: the user asks for an SMS code for a phone number, waits out a
 * 60-second resend countdown, then types the code to continue to PassSettiingActivity. getCode
 * validates the number and gates repeat requests, getCodeFromServer fetches and decrypts the code,
 * and nextStep compares the typed code with it locally. A background thread schedules a one-second
 * TimerTask that decrements a shared counter and posts to mHandler, which updates the resend label
 * on the main thread. The flags codeRequested, reCounter and isSuccessed, shared by the click
 * handlers, the network callback and the timer, decide when ticks count and when a resend is
 * allowed.
 */
package com.garvavia.shian.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garvavia.shian.R;
import com.garvavia.shian.bean.CodeBean;
import com.garvavia.shian.bean.RegisterGetcodeBean;
import com.garvavia.shian.code.AESHelper;
import com.garvavia.shian.http.HttpMethods;
import com.garvavia.shian.subscribers.ProgressSubscriber;
import com.garvavia.shian.subscribers.SubscriberOnNextListener;
import com.garvavia.shian.utils.ConvertToBean;
import com.garvavia.shian.utils.ToolsUntils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 找回密码
 */
public class FindActivity extends Activity implements View.OnClickListener {
    private EditText et_register_code;
    private TextView tvClick;
    private static final int TIMER_COUNTER = 0;
    /**
     * Seconds left before a resend is allowed; mHandler puts it back to 60 once it reaches zero.
     */
    private int mTimeCounter = 60;
    /**
     * Set by the first request; cleared when a request fails, so the next tap sends at once
     * instead of waiting for the countdown.
     */
    private boolean codeRequested = false;
    /**
     * True once the countdown has run out; it stops the ticks and is the only state in which a
     * repeat request is sent.
     */
    private boolean reCounter = false;
    /**
     * True only after the server returned a non-empty code; the timer task counts down only while
     * it is set.
     */
    private boolean isSuccessed = false;
    private Timer countdownTimer;
    private EditText et_phone_number;
    /**
     * Number the current code was issued for, set only on a successful response, so nextStep
     * forwards that number even if the input field was edited afterwards.
     */
    private String phone;
    private CodeBean mCodeBean;

    /**
     * Created while the activity is being constructed on the main thread, so it runs timer
     * messages there, where touching tvClick is allowed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == TIMER_COUNTER) {
                if (mTimeCounter > 0) {
                    tvClick.setText(mTimeCounter + "秒后可重发");
                } else {
                    // Zero reached: the counter is refilled for the next round, and reCounter
                    // freezes the timer task until getCode clears it.
                    mTimeCounter = 60;
                    tvClick.setText("点击重新发送");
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
                        // Runs every second from the start. After a success, the first tick takes
                        // 60 to 59 and shows "59秒后可重发"; the sixtieth tick reaches 0 and the
                        // handler resets.
                        if (!reCounter) {
                            if (isSuccessed) {
                                mTimeCounter--;
                                mHandler.sendEmptyMessage(TIMER_COUNTER);
                            }
                        }
                    }
                };
                // The Timer is made once and reused; onDestroy cancels it and clears the field.
                if (countdownTimer == null) {
                    countdownTimer = new Timer();
                }
                countdownTimer.schedule(timer_task, 0, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags = (attrs.flags | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(getLayoutId());
        initView();
        timerCounter.start();
    }

    public void initView() {
        findViewById(R.id.iv_findpass_back).setOnClickListener(this);
        tvClick = findViewById(R.id.tv_click);
        tvClick.setOnClickListener(this);
        et_register_code = findViewById(R.id.et_check_code);
        et_phone_number = findViewById(R.id.et_user_phone);
        findViewById(R.id.btn_findpass_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_findpass_back:
                finish();
                break;
            case R.id.btn_findpass_next:
                nextStep();
                break;
            case R.id.tv_click:
                getCode();
                break;
        }
    }

    /**
     * 下一步
     */
    public void nextStep() {
        String registerCode = et_register_code.getText().toString().trim();
        // A non-null mCodeBean means at least one response was parsed.
        if (mCodeBean != null && !"".equals(mCodeBean)) {
            if (registerCode != null && !"".equals(registerCode)) {
                // The code is checked only on the device, against the decrypted value kept from
                // the last response.
                if (registerCode.equals(mCodeBean.getCode())) {
                    Intent intent = new Intent(this, PassSettiingActivity.class);
                    intent.putExtra("phone", phone);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(this,"您输入的验证码不正确！",Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(FindActivity.this, "请输入验证码！", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(FindActivity.this, "请获取验证码！", Toast.LENGTH_LONG).show();
        }
    }

    public void getCode() {
        String phone = et_phone_number.getText().toString().trim();
        // A non-empty number must be 11 characters starting with "1": "12345" or "21234567890" is
        // rejected here, while an empty field falls through to the "请输入电话号码" branch.
        if (phone != null && !"".equals(phone) && (phone.length() != 11 || !phone.startsWith("1"))) {
            Toast.makeText(FindActivity.this, "电话号码格式不对！", Toast.LENGTH_LONG).show();
            return;
        }
        if (phone != null && !"".equals(phone)) {
            // Once a request has been made, a new one is allowed only after the countdown has
            // finished; otherwise a wait message is shown.
            if (codeRequested) {
                if (reCounter) {
                    reCounter = false;
                    getCodeFromServer(phone);
                } else {
                    Toast.makeText(FindActivity.this, "让验证码飞一会儿！", Toast.LENGTH_LONG).show();
                }
            } else {
                codeRequested = true;
                getCodeFromServer(phone);

            }
        } else {
            Toast.makeText(FindActivity.this, "请输入电话号码！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 从服务器获取验证码
     */
    private void getCodeFromServer(final String phone) {
        // Clearing this stops countdown ticks until the new response confirms a code.
        isSuccessed = false;
        String deviceID = ToolsUntils.getDeviceID(FindActivity.this);
        // If no device ID is available, a fixed default is sent in its place.
        if (deviceID == null) {
            deviceID = "00000000000";
        }
        String loginParims = ConvertToBean.getLoginParims(deviceID, phone, "", "android");
        HttpMethods.getInstance(null).FindPassGetcode(
                new ProgressSubscriber<RegisterGetcodeBean>(new SubscriberOnNextListener<RegisterGetcodeBean>() {
                    @Override
                    public void onNext(RegisterGetcodeBean registerGetcodeBean) {
                        // The response carries the code encrypted; it is decrypted to JSON and
                        // parsed into CodeBean.
                        String codeJson = new AESHelper().decrypt(registerGetcodeBean.getCodeMsg());
                        mCodeBean = new Gson().fromJson(codeJson, CodeBean.class);
                        if (mCodeBean != null && mCodeBean.getCode() != null && !"".equals(mCodeBean.getCode())) {
                            FindActivity.this.phone = phone;
                            isSuccessed = true;
                        } else {
                            // No usable code: the flag is cleared so the user can ask again right
                            // away without a countdown.
                            codeRequested = false;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        codeRequested = false;
                        Toast.makeText(FindActivity.this, "错误信息：" + e.toString(), Toast.LENGTH_SHORT).show();
                    }
                }, this, true), loginParims);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the scheduled task so it no longer posts to this activity's handler
        // after destruction.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        super.onDestroy();
    }

    public int getLayoutId() {
        return R.layout.activity_find_passs;
    }
}
