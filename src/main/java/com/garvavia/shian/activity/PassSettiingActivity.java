/*
 * Lets the user change a password. onCreate reads the phone and username extras and inflates the
 * layout, initView wires the back button and the three password fields, and the confirm button
 * runs commitPass. commitPass checks the trimmed inputs in order, and only when both new entries
 * match does changPassInServer send phone, old and new password through HttpMethods.reSetPass. The
 * server reply decides how the screen closes: status "0" just closes it, and any other status
 * opens LoginActivity first. An error only shows a toast and keeps the screen open.
 */
package com.garvavia.shian.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.garvavia.shian.R;
import com.garvavia.shian.bean.SetPassBean;
import com.garvavia.shian.http.HttpMethods;
import com.garvavia.shian.subscribers.ProgressSubscriber;
import com.garvavia.shian.subscribers.SubscriberOnNextListener;

/**
 * 修改密码的界面
 */
public class PassSettiingActivity extends AppCompatActivity{
    /**
     * Read from the "phone" extra in onCreate and passed first to reSetPass; it stays null if the
     * extra is absent.
     */
    private String phone;
    private String userName;
    private EditText oldPass;
    private EditText newPass;
    private EditText reNewPass;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 19 and up, ORs the translucent-status flag into the existing window flags so the
        // other flags are kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }
        //1.获取intent传递过来的数据
        try {
            phone=getIntent().getStringExtra("phone");
            userName=getIntent().getStringExtra("username");
        } catch (Throwable e) {
        }
        //2.设置布局
        setContentView(getLayoutId());
        //3.初始化布局
        initView();
    }

    public void initView(){
        //返回键
        findViewById(R.id.iv_passset_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //原密码
        oldPass = findViewById(R.id.et_user_old_pass);
        //新密码
        newPass = findViewById(R.id.et_user_pass);
        //重复新密码
        reNewPass = findViewById(R.id.et_user_repass);
        //确认修改的按钮
        findViewById(R.id.btn_pass_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commitPass();
            }
        });

    }

    /**
     * 校验输入后提交修改密码
     */

    public void commitPass(){
        String old=oldPass.getText().toString().trim();
        String newP=newPass.getText().toString().trim();
        String reNewP=reNewPass.getText().toString().trim();

        // The checks run in order and each failure shows one toast and returns, so with all fields
        // empty only the old-password message appears. Inputs are trimmed, so a field holding only
        // spaces counts as empty.
        if(TextUtils.isEmpty(old)) {
            Toast.makeText(this, "请输入您的原先密码！",Toast.LENGTH_LONG).show();
            return;
        }
        if(newP==null||"".equals(newP)){
            Toast.makeText(this, "请输入您的新密码！",Toast.LENGTH_LONG).show();
            return;
        }

        if(reNewP==null||"".equals(reNewP)){
            Toast.makeText(this, "请重复输入密码！",Toast.LENGTH_LONG).show();
            return;
        }

        // The comparison is made after trimming, so "abc " and "abc" count as a match; the new
        // password is never compared with the old one.
        if(reNewP.equals(newP)){
            //在这里进行网络请求
            changPassInServer();
        }else{
            Toast.makeText(this, "您输入的两次密码不一致！",Toast.LENGTH_LONG).show();
        }

    }
    private void changPassInServer() {
        // Re-reads the fields instead of taking values from commitPass, which gives the same
        // trimmed strings because nothing changes the fields in between.
        String old=oldPass.getText().toString().trim();
        String newP= newPass.getText().toString().trim();
        HttpMethods.getInstance(null).reSetPass(new ProgressSubscriber<SetPassBean>(new SubscriberOnNextListener<SetPassBean>() {
            @Override
            public void onNext(SetPassBean reSetPassBean) {
                Log.e("FINDPASS==", reSetPassBean.getMsg());
                if (reSetPassBean != null && !"".equals(reSetPassBean)){
                    Toast.makeText(PassSettiingActivity.this,""+reSetPassBean.getMsg(),
                            Toast.LENGTH_SHORT).show();
                    //状态位为0时直接关闭界面，否则跳转到登录界面
                    if(reSetPassBean.getStatus().equals("0")){
                        PassSettiingActivity.this.finish();
                    }else{
                        startActivity(new Intent(PassSettiingActivity.this,LoginActivity.class));
                        PassSettiingActivity.this.finish();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // Failures only toast the exception text; the screen stays open so the user can
                // try again.
                Toast.makeText(PassSettiingActivity.this, "错误信息：" + e.toString(), Toast.LENGTH_SHORT).show();
            }
        }, this, true), phone,old,newP);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 返回布局
     */
    public int getLayoutId() {
        return R.layout.activity_pass_done;
    }
}
