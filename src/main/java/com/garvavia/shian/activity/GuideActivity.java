/*
 * Inflates the guide layout and wires its start button to open NewLoginActivity; finish() then
 * drops the guide from the back stack, so back from login does not return here.
 */
package com.garvavia.shian.activity;

import android.content.Intent;
import android.view.View;

import com.garvavia.shian.R;

/**
 * 首次安装的引导页，之后进入登录页
 */
public class GuideActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    public void initView() {
        findViewById(R.id.btn_guide_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GuideActivity.this, NewLoginActivity.class));
                finish();
            }
        });
    }
}
