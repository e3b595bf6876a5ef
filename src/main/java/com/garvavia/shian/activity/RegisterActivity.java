/*
 * Collects a phone number, verification code and password for sign-up. One click handler
 * dispatches on the view id. The back icon finishes the screen, the get-code text asks
 * AuthCodeUtil for a code, and the commit button checks all three fields before register sends
 * them through HttpMethods. Every server reply or error is shown as a toast, and only a register
 * reply with code 0 closes the screen.
 */
package com.garvavia.shian.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.garvavia.shian.R;
import com.garvavia.shian.bean.CodeBean;
import com.garvavia.shian.bean.newapi.CodeRegisterBeanNewApi;
import com.garvavia.shian.http.HttpMethods;
import com.garvavia.shian.subscribers.ProgressSubscriber;
import com.garvavia.shian.subscribers.SubscriberOnNextListener;
import com.garvavia.shian.utils.AuthCodeUtil;

/**
 * 注册：手机号、验证码、密码
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText etPhone;
    private EditText etCode;
    private EditText etPass;

    @Override
    public int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    public void initView() {
        etPhone = findViewById(R.id.et_register_phone);
        etCode = findViewById(R.id.et_register_code);
        etPass = findViewById(R.id.et_register_pass);
        findViewById(R.id.iv_register_back).setOnClickListener(this);
        findViewById(R.id.tv_register_get_code).setOnClickListener(this);
        findViewById(R.id.btn_register_commit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The phone is read on every click, the back icon included, because both the get-code and
        // commit branches need it.
        String phone = etPhone.getText().toString().trim();
        switch (v.getId()) {
            case R.id.iv_register_back:
                finish();
                break;
            case R.id.tv_register_get_code:
                // Only emptiness is checked, and the value is trimmed, so a phone of any format is
                // passed on for the server to judge.
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this, "请输入电话号码！", Toast.LENGTH_LONG).show();
                    return;
                }
                AuthCodeUtil.getAuthCode(phone, this, true, new AuthCodeUtil.AuthCodeCallback() {
                    @Override
                    public void onResult(CodeBean body, boolean success) {
                        // onResult shows the server message whatever success is, so a failed send
                        // reads as the server worded it.
                        Toast.makeText(RegisterActivity.this, body.getMsg(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(RegisterActivity.this, "错误信息：" + e.toString(), Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case R.id.btn_register_commit:
                String code = etCode.getText().toString().trim();
                String pass = etPass.getText().toString().trim();
                // Checks run in a fixed order, so one tap shows only one prompt: a missing phone
                // or password first, then a missing code. Trimming makes whitespace-only input
                // count as empty.
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(pass)) {
                    Toast.makeText(this, "用户或密码不能为空！", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(code)) {
                    Toast.makeText(this, "请输入验证码！", Toast.LENGTH_SHORT).show();
                } else {
                    register(phone, pass, code);
                }
                break;
        }
    }

    private void register(String phone, String pass, String code) {
        HttpMethods.getInstance(null).newUserRegister(new ProgressSubscriber<CodeRegisterBeanNewApi>(new SubscriberOnNextListener<CodeRegisterBeanNewApi>() {
            @Override
            public void onNext(CodeRegisterBeanNewApi bean) {
                Toast.makeText(RegisterActivity.this, bean.msg, Toast.LENGTH_SHORT).show();
                // Code 0 is the success value of the new API. Any other code keeps the form open
                // with the message shown, so the user can correct it and resend.
                if (bean.code == 0) {
                    finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(RegisterActivity.this, "错误信息：" + e.toString(), Toast.LENGTH_SHORT).show();
            }
        }, this, true), phone, pass, code);
    }
}
