/*
 * Inflates the settings layout; the back icon is its only wired control and simply finishes the
 * activity.
 */
package com.garvavia.shian.activity;

import android.view.View;

import com.garvavia.shian.R;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initView() {
        findViewById(R.id.iv_setting_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
