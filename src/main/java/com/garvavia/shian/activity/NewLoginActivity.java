/*
 * Hosts a single login fragment in R.id.container and watches the network with the same dialogs as
 * the main screen. onCreate sets a translucent status bar, registers the activity with the
 * application and measures the screen. It then registers a connectivity receiver that calls back
 * into OnNetStateChange, and finally creates or restores the fragment and shows it. isOnline sends
 * the stored token to the server, and a "0" user name opens a dialog that clears login data,
 * finishes all tracked activities and starts a new instance of this activity.
 */
package com.garvavia.shian.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvavia.shian.R;
import com.garvavia.shian.app.SAApplication;
import com.garvavia.shian.bean.IsLoginBean;
import com.garvavia.shian.broadcast.NetReceiver;
import com.garvavia.shian.constants.NetConstant;
import com.garvavia.shian.fragment.LoginFragemnt;
import com.garvavia.shian.http.HttpMethods;
import com.garvavia.shian.inter.OnNetStateChangeListener;
import com.garvavia.shian.subscribers.ProgressSubscriber;
import com.garvavia.shian.subscribers.SubscriberOnNextListener;

import java.util.List;

/**
 * Implements OnNetStateChangeListener so the NetReceiver created in onCreate can report network
 * changes here.
 */
public class NewLoginActivity extends AppCompatActivity implements OnNetStateChangeListener {

    private static final String KEY_BOTTOM_NAVIGATION_VIEW_SELECTED_ID = "KEY_BOTTOM_NAVIGATION_VIEW_SELECTED_ID";
    /**
     * Assigned only in initFragments, which must run before showFragment or onSaveInstanceState
     * use it.
     */
    private LoginFragemnt mLoginFragment;
    private NetReceiver mNetReceiver;

    /**
     * Filled before the receiver is registered, so dialogs built from network callbacks can read
     * widthPixels.
     */
    private DisplayMetrics metrics;
    private Dialog dialog;
    /**
     * Null means no network dialog is open; showNetErrorDialog builds one only in that case.
     */
    private Dialog netErrorDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//透明状态栏
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }
        setContentView(R.layout.activity_new_main);

        ((SAApplication) getApplication()).setOpenActivity(this);
        initView();
        //获取屏幕分辨率
        metrics = new DisplayMetrics();
        // Must come before initBroadcastNetWork, because a network callback builds a dialog sized
        // from these metrics.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        //注册网络改变的广播
        mNetReceiver = new NetReceiver();
        initBroadcastNetWork();
        mNetReceiver.setNetStateChangeListener(this);
        // Must run before showFragment, which dereferences mLoginFragment.
        initFragments(savedInstanceState);

        // Called whether or not state was restored, so the login fragment is made visible in both
        // cases.
        showFragment(mLoginFragment);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FragmentManager manager = getSupportFragmentManager();
        // Stores the fragment only while it is attached, under the class simple name that
        // initFragments reads back.
        if (mLoginFragment.isAdded()) {
            manager.putFragment(outState, LoginFragemnt.class.getSimpleName(), mLoginFragment);
        }

    }

    /**
     * 显示fragment
     */
    private void showFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();


        // Only a LoginFragemnt is handled and any other fragment is ignored; with a single
        // fragment there is nothing to hide.
        if (fragment instanceof LoginFragemnt)

        {
            manager.beginTransaction().show(mLoginFragment).commit();

        }
    }

    private void initFragments(Bundle savedInstanceState) {
        FragmentManager manager = getSupportFragmentManager();
        // A fresh start creates a new fragment; after recreation the saved instance is retrieved,
        // and the isAdded check below keeps it from being added twice.
        if (savedInstanceState == null) {
            mLoginFragment = LoginFragemnt.newInstance();
        } else {
            mLoginFragment = (LoginFragemnt) manager.getFragment(savedInstanceState, LoginFragemnt.class.getSimpleName());
        }
        if (!mLoginFragment.isAdded()) {
            manager.beginTransaction()
                    .add(R.id.container, mLoginFragment, LoginFragemnt.class.getSimpleName())
                    .commit();
        }
    }

    private void initView() {

    }


    @Override
    protected void onDestroy() {
        // Removes the receiver registered in onCreate and closes any dialog still showing.
        unregisterReceiver(mNetReceiver);
        if (netErrorDialog != null) {
            netErrorDialog.dismiss();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();

    }

    /**
     * CONNECTIVITY_ACTION broadcasts reach the receiver only between this registration and
     * unregisterReceiver in onDestroy.
     */
    private void initBroadcastNetWork() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetReceiver, intentFilter);

    }

    /**
     * No network and mobile network go to showNetErrorDialog, Wi-Fi only shows a toast, and other
     * values are ignored.
     */
    @Override
    public void OnNetStateChange(int state) {
        switch (state) {
            case NetConstant.NET_NO:
                //没有网络
                showNetErrorDialog(NetConstant.NET_NO);
                break;
            case NetConstant.NET_MOBILE:
                //移动网络环境
                showNetErrorDialog(NetConstant.NET_MOBILE);

                break;
            case NetConstant.NET_WIFI:
                //wifi环境
                Toast.makeText(NewLoginActivity.this, "当前为WIFI状态！", Toast.LENGTH_SHORT).show();
                break;
        }

    }

    private void showNetErrorDialog(int state) {
        // While netErrorDialog is non-null, further state changes are ignored. Closing it (a button or
        // Back) clears it so the next change can build a new dialog. The left button exits the
        // process.
        if (netErrorDialog == null) {
            netErrorDialog = new Dialog(this, R.style.dialog_style_default);
            View dialogView = View.inflate(this, R.layout.dialog_re_login, null);
            TextView title = dialogView.findViewById(R.id.common_dialog_title);
            //两边控件的容器
            LinearLayout layout_dialog_btn = dialogView.findViewById(R.id.common_dialog_btn_layout);
            TextView tv_cancel = dialogView.findViewById(R.id.common_dialog_btn_left);
            TextView tv_continue = dialogView.findViewById(R.id.common_dialog_btn_right);
            TextView tv_close = dialogView.findViewById(R.id.common_dialog_btn_center);
            // No network shows only the centre button; mobile shows the left and right buttons and
            // hides the centre one.
            switch (state) {
                case NetConstant.NET_NO:
                    title.setText("网络连接异常");
                    layout_dialog_btn.setVisibility(View.GONE);
                    tv_close.setVisibility(View.VISIBLE);
                    tv_close.setText("确定");
                    break;
                case NetConstant.NET_MOBILE:
                    title.setText("当前为移动网络状态！");
                    layout_dialog_btn.setVisibility(View.VISIBLE);
                    tv_close.setVisibility(View.GONE);
                    tv_continue.setText("继续");
                    //取消退出程序 继续使用移动网络
                    break;
            }
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    System.exit(0);
                    netErrorDialog.dismiss();
                    netErrorDialog.cancel();
                    netErrorDialog = null;
                }
            });
            tv_continue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    netErrorDialog.dismiss();
                    netErrorDialog.cancel();
                    netErrorDialog = null;

                }
            });
            tv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    netErrorDialog.dismiss();
                    netErrorDialog.cancel();
                    netErrorDialog = null;
                }
            });
            // Any dismissal, not only a button tap, resets the field so the next state change can
            // build a fresh dialog.
            netErrorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    netErrorDialog = null;
                }
            });
            netErrorDialog.show();
            WindowManager.LayoutParams lp = netErrorDialog.getWindow().getAttributes();
            // Half the screen width, truncated: 1080 px gives 540 px, applied after show().
            lp.width = (int) (metrics.widthPixels * 0.5);

            netErrorDialog.getWindow().setAttributes(lp);
            netErrorDialog.setCanceledOnTouchOutside(false);
            netErrorDialog.setContentView(dialogView);

        }


    }

    /**
     * Reads the token from the LOGIN preferences and checks it with the server; the answer arrives
     * asynchronously in onNext, and errors only show a toast.
     */
    public void isOnline() {
        String token_id = getSharedPreferences("LOGIN", MODE_PRIVATE).getString("before_code", null);

        HttpMethods.getInstance(token_id).isLoginOnline(new ProgressSubscriber<IsLoginBean>(new SubscriberOnNextListener<IsLoginBean>() {
            @Override
            public void onNext(final IsLoginBean userBean) {
                Log.e("isLoginBean",userBean.getUserName());
                // A user name of "0" opens the re-login dialog; any other name is only logged.
                if (userBean.getUserName().equals("0")) {
                    showDialog();
                }
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(NewLoginActivity.this, "错误信息：" + e.toString(), Toast.LENGTH_SHORT).show();
            }
        }, this,false), token_id);


    }

    /**
     * Built once and shown on every call. Its centre button clears the LOGIN preferences, finishes
     * each tracked activity not already finishing, including this one, empties the list and starts
     * a fresh NewLoginActivity.
     */
    private void showDialog() {
        if (dialog == null) {
            dialog = new Dialog(this, R.style.dialog_style_default);
            View dialogView = View.inflate(this, R.layout.dialog_re_login, null);
            TextView tv = dialogView.findViewById(R.id.common_dialog_btn_center);
            tv.setText("确定");
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getSharedPreferences("LOGIN", MODE_PRIVATE).edit().clear().apply();
                    dialog.dismiss();
                    List<Activity> current_activitys = ((SAApplication) getApplication()).getOpenActivity();//取出全部activity
                    Log.e("current_activitys", "当前存活的activity数量==" + current_activitys.size());
                    for (int i = 0; i < current_activitys.size(); i++) {
                        if (!current_activitys.get(i).isFinishing()) {
                            current_activitys.get(i).finish();

                        }
                    }
                    ((SAApplication) getApplication()).clearActivity();//清空全部activity
                    startActivity(new Intent(NewLoginActivity.this, NewLoginActivity.class));
                }
            });

            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // Sixty percent of the screen width, truncated: 1080 px gives 648 px.
            lp.width = (int) (metrics.widthPixels * 0.6);
            dialog.getWindow().setAttributes(lp);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(dialogView);
        }

        dialog.show();
    }

}
