/*
 * Base activity for the app's screens. In onCreate it requests a translucent status bar on KitKat
 * and later, registers a connectivity receiver that reports back through OnNetStateChange,
 * inflates the subclass layout from getLayoutId, records screen metrics and then calls initView.
 * It also offers shared-preference helpers and a reusable loading dialog. Its online check asks
 * the server whether the stored login is still valid; if it is not, it shows a dialog that wipes
 * the login preferences, finishes the tracked activities and opens LoginActivity. The receiver
 * registered in onCreate is unregistered in onDestroy, so the two calls must stay paired.
 */
package com.garvavia.shian.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvavia.shian.R;
import com.garvavia.shian.app.SAApplication;
import com.garvavia.shian.bean.IsLoginBean;
import com.garvavia.shian.broadcast.NetReceiver;
import com.garvavia.shian.constants.NetConstant;
import com.garvavia.shian.constants.SPConstant;
import com.garvavia.shian.http.HttpMethods;
import com.garvavia.shian.inter.OnNetStateChangeListener;
import com.garvavia.shian.subscribers.ProgressSubscriber;
import com.garvavia.shian.subscribers.SubscriberOnNextListener;
import com.garvavia.shian.utils.DensityUtil;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements OnNetStateChangeListener {
    private int width;
    private int height;
    /**
     * Filled once in onCreate; getWidth and getHeight read it, so calling them before onCreate
     * throws NullPointerException.
     */
    private DisplayMetrics metrics;
    /**
     * Non-null while a loading dialog exists; null means the next initLoadingDialog builds a new
     * one.
     */
    private Dialog loadingDialog;
    private NetReceiver mNetReceiver;
    /**
     * Re-login dialog, built lazily by showDialog and reused afterwards.
     */
    private Dialog dialog;
    private Dialog netErrorDialog;

    /**
     * @return 返回布局ID
     */
    public abstract int getLayoutId();

    /**
     * Called at the end of onCreate, after setContentView, so implementations can look up their
     * views by id.
     */
    public abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                // Adds the translucent-status flag on API 19 and later; older versions keep the
                // default status bar.
                params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            }

        // The receiver calls back into this activity's OnNetStateChange; it is registered here and
        // unregistered in onDestroy.
        mNetReceiver = new NetReceiver();
        initBroadcastNetWork();
        mNetReceiver.setNetStateChangeListener(this);
        // The layout must be set before initView runs, since subclasses find their views in it.
        setContentView(getLayoutId());
        metrics = new DisplayMetrics();
        // Screen size is captured once here, so getWidth and getHeight return the size at creation
        // time.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, matching the registration made in onCreate.
        unregisterReceiver(mNetReceiver);
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    /**
     * 获取屏幕宽度px
     */
    public int getWidth() {
        return metrics.widthPixels;
    }

    /**
     * 获取屏幕高度px
     */
    public int getHeight() {
        return metrics.heightPixels;
    }

    /**
     * 获取sharedpreference
     */
    public SharedPreferences getSP(String name) {
        return getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * 保存sharedpreference
     *
     * @param key         键值
     * @param value       存储value
     * @param type        类型，0为int，1为string，2为boolean，3为long
     */
    public void setSharePreference(SharedPreferences preferences, String key, String value, int type) {
        SharedPreferences.Editor editor = preferences.edit();
        switch (type) {
            case SPConstant.INT_TYPE:
                editor.putInt(key, Integer.valueOf(value));
                break;
            case SPConstant.STR_TYPE:
                editor.putString(key, value);
                break;
            case SPConstant.BOOLEAN_TYPE:
                editor.putBoolean(key, Boolean.valueOf(value));
                break;
            case SPConstant.LONG_TYPE:
                editor.putLong(key, Long.valueOf(value));
                break;
        }
        // commit writes synchronously on the calling thread before returning.
        editor.commit();
    }

    /**
     * 加载dialog
     *
     * @param tip 显示文字
     */
    public void initLoadingDialog(String tip) {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this, R.style.prograssBarStyle);
            View v = View.inflate(this, R.layout.dialog_loading, null);
            TextView tv_loading_tip = v.findViewById(R.id.tv_loading_tip);
            tv_loading_tip.setText(tip == null ? "正在加载" : "" + tip);
            loadingDialog.setContentView(v);
            // Not cancellable, so the back key does not close it; dismissLoadingDialog must be
            // called.
            loadingDialog.setCancelable(false);
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
                // The window is sized to 120 by 90 dp, converted to pixels by DensityUtil, once
                // the dialog is shown.
                WindowManager.LayoutParams params = loadingDialog.getWindow().getAttributes();
                params.width = DensityUtil.dip2px(120);
                params.height = DensityUtil.dip2px(90);
                loadingDialog.getWindow().setAttributes(params);
            }
        }
    }

    /**
     * dismiss loading
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Clearing the reference lets the next initLoadingDialog create a fresh dialog with a
            // new tip.
            loadingDialog = null;
        }
    }

    /**
     * 用户是否在线，
     */
    public void isOnline() {
        // Reads the token stored under before_code in the LOGIN preferences, null if absent, and
        // passes it both to HttpMethods.getInstance and to the request. The reply arrives in
        // onNext, where a user name of "0" opens the re-login dialog. Errors are ignored.
        String beforeCode = getSP("LOGIN").getString("before_code", null);
        HttpMethods.getInstance(beforeCode).isLoginOnline(new ProgressSubscriber<IsLoginBean>(
                                new SubscriberOnNextListener<IsLoginBean>() {
                                    @Override
                                    public void onNext(IsLoginBean bean) {
                                        Log.e("isLoginBean",bean.getUserName());
                                        String userName= bean.getUserName();
                                        if (userName.equals("0")){
                                         showDialog();
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                    }
                                }
                                , this, false), beforeCode);
    }

    /**
     * 退出应用重新登录
     */
    private void showDialog() {
        // Built on the first call and reused; later calls only show it again.
        if (dialog == null) {
            dialog = new Dialog(this, R.style.dialog_style_default);
            View v = View.inflate(this, R.layout.dialog_re_login, null);
            TextView common_dialog_btn_center = v.findViewById(R.id.common_dialog_btn_center);// 中间确定按钮
            common_dialog_btn_center.setText("确定");
            common_dialog_btn_center.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears every key in LOGIN, including before_code, so isOnline has no token
                    // afterwards.
                    getSharedPreferences("LOGIN", Context.MODE_PRIVATE).edit().clear().commit();
                    dialog.dismiss();
                    List<Activity> current_activitys = ((SAApplication) getApplication()).getOpenActivity();
                    Log.e("current_activitys", "当前存活的activity数量==" + current_activitys.size());
                    // Finishes each tracked activity that is not already finishing, then empties
                    // the application's list before opening the login screen.
                    for (int i = 0; i < current_activitys.size(); i++) {
                        if (!current_activitys.get(i).isFinishing()) {
                            current_activitys.get(i).finish();
                        }
                    }
                    //清空activity栈
                    ((SAApplication) getApplication()).clearActivity();
                    startActivity(new Intent(BaseActivity.this, LoginActivity.class));
                }
            });
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // Width is 60% of the screen width, for example 648 px on a 1080 px screen.
            params.width = (int) (getWidth() * 0.6);
            dialog.getWindow().setAttributes(params);
            // Touching outside the dialog does not close it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(v);
        }
        dialog.show();
    }

    /**
     * 注册广播
     */
    private void initBroadcastNetWork() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetReceiver, intentFilter);
    }

    /**
     * 发生错误时，弹出dialog提示
     *
     * @param type 0 为网络状态出错，3为移动网络状态下
     */
    private void showNetErrorDialog(int type) {
        // Builds a new dialog on each call, reusing the re-login layout. For NET_NO only the
        // centre button is shown. For NET_MOBILE the left and right button row is shown and the
        // right button reads continue. Other types leave the layout as inflated.
        netErrorDialog = new Dialog(this, R.style.dialog_style_default);
        View v = View.inflate(this, R.layout.dialog_re_login, null);
        TextView common_dialog_title = v.findViewById(R.id.common_dialog_title);
        LinearLayout ll_btn_layout = v.findViewById(R.id.common_dialog_btn_layout); // 按钮区域布局
        TextView common_dialog_btn_left = v.findViewById(R.id.common_dialog_btn_left);
        TextView common_dialog_btn_right = v.findViewById(R.id.common_dialog_btn_right);// 右边按钮
        TextView common_dialog_btn_center = v.findViewById(R.id.common_dialog_btn_center);// 中间确定按钮
        switch (type) {
            case NetConstant.NET_NO:
                common_dialog_title.setText("网络连接异常");
                ll_btn_layout.setVisibility(View.GONE);
                common_dialog_btn_center.setVisibility(View.VISIBLE);
                common_dialog_btn_center.setText("我知道了");
                break;
            case NetConstant.NET_MOBILE:
                common_dialog_title.setText("当前为移动网络状态！");
                ll_btn_layout.setVisibility(View.VISIBLE);
                common_dialog_btn_center.setVisibility(View.GONE);
                common_dialog_btn_right.setText("继续");
                break;
        }
        common_dialog_btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button ends the process with System.exit(0).
                System.exit(0);
                netErrorDialog.dismiss();
                netErrorDialog.cancel();
                netErrorDialog = null;
            }
        });
        common_dialog_btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right and centre buttons only dismiss the dialog and clear the reference.
                netErrorDialog.dismiss();
                netErrorDialog.cancel();
                netErrorDialog = null;

            }
        });
        common_dialog_btn_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netErrorDialog.dismiss();
                netErrorDialog.cancel();
                netErrorDialog = null;

            }
        });
        netErrorDialog.show();
        WindowManager.LayoutParams params = netErrorDialog.getWindow().getAttributes();
        // Width is half the screen width, for example 540 px on a 1080 px screen.
        params.width = (int) (getWidth() * 0.5);
        netErrorDialog.getWindow().setAttributes(params);
        netErrorDialog.setCanceledOnTouchOutside(false);
        netErrorDialog.setContentView(v);
    }

    /**
     * Receives the network-state type from NetReceiver; it does nothing here, and a subclass can
     * override it to react.
     */
    @Override
    public void OnNetStateChange(int type) {
    }
}
