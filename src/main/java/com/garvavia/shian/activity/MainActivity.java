/*
 * Hosts four tab fragments under a bottom navigation bar, keeping all of them added to one
 * container and switching tabs by showing one fragment and hiding the other three. onCreate sets
 * up the bar, measures the screen and registers a connectivity receiver that calls back into
 * OnNetStateChange. It then creates or restores the fragments and picks the visible one from saved
 * state. Each tap on one of the four known tabs first calls isOnline, which sends the stored token
 * to the server. A user name of "0" opens a dialog that clears the login preferences, finishes
 * every activity the application tracks and starts NewLoginActivity.
 */
package com.garvavia.shian.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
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
import com.garvavia.shian.fragment.CourseFragment;
import com.garvavia.shian.fragment.HomeFragemnt;
import com.garvavia.shian.fragment.NewProfilFragment;
import com.garvavia.shian.fragment.NewsFragment;
import com.garvavia.shian.http.HttpMethods;
import com.garvavia.shian.inter.OnNetStateChangeListener;
import com.garvavia.shian.subscribers.ProgressSubscriber;
import com.garvavia.shian.subscribers.SubscriberOnNextListener;
import com.garvavia.shian.widget.BottomNavigationViewHelper;

import java.util.List;

/**
 * Implements OnNetStateChangeListener so the NetReceiver created in onCreate can report network
 * changes back to this activity.
 */
public class MainActivity extends AppCompatActivity implements OnNetStateChangeListener {

    /**
     * Bundle key for the selected navigation item id, written in onSaveInstanceState and read in
     * onCreate to reshow the same tab after recreation.
     */
    private static final String KEY_BOTTOM_NAVIGATION_VIEW_SELECTED_ID= "KEY_BOTTOM_NAVIGATION_VIEW_SELECTED_ID";
    private BottomNavigationView navigation;
    /**
     * The four tab fragments are assigned only in initFragments, so showFragment and
     * onSaveInstanceState depend on initFragments having run first.
     */
    private NewsFragment mNewsFragment;
    private CourseFragment mCourseFragment;
    private HomeFragemnt mHomeFragment;
    private NewProfilFragment mProfilFragment;
    private NetReceiver mNetReceiver;
    /**
     * Filled from the default display before the receiver is registered, so a network callback
     * always finds it set; its widthPixels sizes both dialogs.
     */
    private DisplayMetrics metrics;
    /**
     * Re-login dialog, built once by showDialog and reused on later calls.
     */
    private Dialog dialog;
    /**
     * Network-state dialog; null means none is open, which is the test showNetErrorDialog uses
     * before building one.
     */
    private Dialog netErrorDialog;


    /**
     * Handles taps on the bottom bar; returning true makes the tapped item display as selected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    // isOnline only starts an asynchronous request, so the tab switch below
                    // happens without waiting for its answer.
                    isOnline();
                    showFragment(mHomeFragment);
                    fragmentTransaction.commit();
                    return true;
                case R.id.navigation_dashboard:
                    isOnline();
                    showFragment(mCourseFragment);
                    fragmentTransaction.commit();
                    return true;
                case R.id.navigation_my:
                    isOnline();
                    showFragment(mProfilFragment);
                    fragmentTransaction.commit();
                    return true;
                case R.id.navigation_notifications:
                    isOnline();
                    showFragment(mNewsFragment);
                    fragmentTransaction.commit();

                    return true;
            }
            // An id outside the four tabs still returns true, so the bar marks it selected while
            // the visible fragment stays the same.
            fragmentTransaction.commit();
            return true;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_TRANSLUCENT_STATUS exists from API 19; it is OR-ed into the current flags so other
        // window flags are kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//透明状态栏
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }
        setContentView(R.layout.activity_main);

        ((SAApplication) getApplication()).setOpenActivity(this);
        // Must follow setContentView because initView looks up the navigation view in the inflated
        // layout.
        initView();
        //获取屏幕分辨率
        metrics = new DisplayMetrics();
        // Fills metrics before initBroadcastNetWork registers the receiver, so no network dialog
        // can be built while widthPixels is still unset.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        //注册网络改变的广播
        mNetReceiver = new NetReceiver();
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        initBroadcastNetWork();
        mNetReceiver.setNetStateChangeListener(this);
        // Must run before any showFragment call, which dereferences all four fragment fields.
        initFragments(savedInstanceState);


        // After recreation the saved item id picks the visible tab, defaulting to home when the
        // key is missing; an id matching no case leaves visibility unchanged.
        if (savedInstanceState != null) {
            switch (savedInstanceState.getInt(KEY_BOTTOM_NAVIGATION_VIEW_SELECTED_ID, R.id.navigation_home)) {
                case R.id.navigation_home:
                    showFragment(mHomeFragment);
                    break;


                case R.id.navigation_dashboard:
                    showFragment(mCourseFragment);
                    break;


                case R.id.navigation_my:
                    showFragment(mProfilFragment);

                    break;


                case R.id.navigation_notifications:
                    showFragment(mNewsFragment);

                    break;
            }
        } else {
            // Fresh start: home is visible and the other three are hidden.
            showFragment(mHomeFragment);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the selected item so onCreate can show the matching fragment again.
        outState.putInt(KEY_BOTTOM_NAVIGATION_VIEW_SELECTED_ID, navigation.getSelectedItemId());
        FragmentManager manager = getSupportFragmentManager();
        // Only attached fragments are stored, each under its class simple name, which is the key
        // initFragments reads back.
        if (mHomeFragment.isAdded()) {
            manager.putFragment(outState, HomeFragemnt.class.getSimpleName(), mHomeFragment);
        }
        if (mCourseFragment.isAdded()) {
            manager.putFragment(outState, CourseFragment.class.getSimpleName(), mCourseFragment);
        }
        if (mNewsFragment.isAdded()) {
            manager.putFragment(outState, NewsFragment.class.getSimpleName(), mNewsFragment);
        }
        if (mProfilFragment.isAdded()) {
            manager.putFragment(outState, NewProfilFragment.class.getSimpleName(), mProfilFragment);
        }
    }

    /**
     * 显示fragment
     */
    private void showFragment(Fragment fragment) {
        // Shows the matching fragment and hides the other three in one transaction, so one tab is
        // visible; a fragment of any other type is ignored.
        FragmentManager manager = getSupportFragmentManager();
        if (fragment instanceof HomeFragemnt) {
            manager.beginTransaction().show(mHomeFragment).hide(mCourseFragment).hide(mNewsFragment).hide(mProfilFragment).commit();
        } else if (fragment instanceof CourseFragment) {
            manager.beginTransaction().show(mCourseFragment).hide(mHomeFragment).hide(mNewsFragment).hide(mProfilFragment).commit();
        } else if (fragment instanceof NewsFragment) {
            manager.beginTransaction().show(mNewsFragment).hide(mHomeFragment).hide(mCourseFragment).hide(mProfilFragment).commit();
        } else if (fragment instanceof NewProfilFragment) {
            manager.beginTransaction().show(mProfilFragment).hide(mHomeFragment).hide(mCourseFragment).hide(mNewsFragment).commit();
        }
    }

    /**
     * On a fresh start creates new instances; after recreation retrieves the ones saved under
     * their class simple names. Each fragment not yet added is added to R.id.container in its own
     * transaction, tagged with that same name, so restored fragments are not added twice.
     */
    private void initFragments(Bundle savedInstanceState) {
        FragmentManager manager = getSupportFragmentManager();
        if (savedInstanceState == null) {
            mHomeFragment = HomeFragemnt.newInstance();
            mCourseFragment = CourseFragment.newInstance();
            mNewsFragment = NewsFragment.newInstance();
            mProfilFragment = NewProfilFragment.newInstance();
        } else {
            mHomeFragment = (HomeFragemnt) manager.getFragment(savedInstanceState, HomeFragemnt.class.getSimpleName());
            mCourseFragment = (CourseFragment) manager.getFragment(savedInstanceState, CourseFragment.class.getSimpleName());
            mNewsFragment = (NewsFragment) manager.getFragment(savedInstanceState, NewsFragment.class.getSimpleName());

            mProfilFragment = (NewProfilFragment) manager.getFragment(savedInstanceState, NewProfilFragment.class.getSimpleName());
        }
        if (!mHomeFragment.isAdded()) {
            manager.beginTransaction()
                    .add(R.id.container, mHomeFragment, HomeFragemnt.class.getSimpleName())
                    .commit();
        }
        if (!mCourseFragment.isAdded()) {
            manager.beginTransaction()
                    .add(R.id.container, mCourseFragment, CourseFragment.class.getSimpleName())
                    .commit();
        }
        if (!mNewsFragment.isAdded()) {
            manager.beginTransaction()
                    .add(R.id.container, mNewsFragment, NewsFragment.class.getSimpleName())
                    .commit();
        }
        if (!mProfilFragment.isAdded()) {
            manager.beginTransaction()
                    .add(R.id.container, mProfilFragment, NewProfilFragment.class.getSimpleName())
                    .commit();
        }
    }

    /**
     * The first state entry matches any item that is not checked and the second matches checked
     * items, so selected items take common_select_color and the rest take common_unselect_color.
     */
    private void initView() {


        //动态 设置bottom menu 颜色
        int[][] state = new int[][]{
                new int[]{-android.R.attr.state_checked},//未选中
                new int[]{android.R.attr.state_checked}//选中
        };

        // The colour order must match the state order above: index 0 is unselected, index 1 is
        // selected.
        int[] color = new int[]{
                this.getResources().getColor(R.color.common_unselect_color),
                this.getResources().getColor(R.color.common_select_color)
        };

        navigation = findViewById(R.id.navigation);
        BottomNavigationViewHelper.disableShiftMode(navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // One list serves both text and icon tint, so label and icon change colour together.
        ColorStateList csl = new ColorStateList(state, color);
        navigation.setItemTextColor(csl);
        navigation.setItemIconTintList(csl);
    }

    @Override
    protected void onDestroy() {
        // Removes the receiver registered in onCreate and closes any dialog still showing before
        // the activity goes away.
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
     * Dynamic registration for CONNECTIVITY_ACTION ties the receiver to this activity's lifetime,
     * ending with unregisterReceiver in onDestroy.
     */
    private void initBroadcastNetWork() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetReceiver, intentFilter);

    }

    /**
     * No network and mobile network open the dialog, Wi-Fi only shows a toast, and any other value
     * does nothing; Wi-Fi does not close a dialog that is already open.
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
                Toast.makeText(MainActivity.this, "当前为WIFI状态！", Toast.LENGTH_SHORT).show();
                break;
        }

    }

    /**
     * Only one network dialog exists at a time. While netErrorDialog is non-null, later calls do nothing,
     * so a new state does not change an open dialog's text. Closing it (a button or Back) sets
     * netErrorDialog back to null so the next change can build a new one.
     */
    private void showNetErrorDialog(int state) {
        if (netErrorDialog == null) {
            netErrorDialog = new Dialog(this, R.style.dialog_style_default);
            View dialogView = View.inflate(this, R.layout.dialog_re_login, null);
            TextView title = dialogView.findViewById(R.id.common_dialog_title);
            //两边控件的容器
            LinearLayout layout_dialog_btn = dialogView.findViewById(R.id.common_dialog_btn_layout);
            TextView tv_cancel = dialogView.findViewById(R.id.common_dialog_btn_left);
            TextView tv_continue = dialogView.findViewById(R.id.common_dialog_btn_right);
            TextView tv_close = dialogView.findViewById(R.id.common_dialog_btn_center);
            // One layout serves both states: no network hides the two-button row and shows a
            // single centre button, while mobile shows the row with the left and right buttons and
            // hides the centre one; any other state keeps the layout defaults.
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
            // The left button ends the whole process with System.exit.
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
            // Clears the field on every dismissal, including ones not started by a button.
            netErrorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    netErrorDialog = null;
                }
            });
            netErrorDialog.show();
            WindowManager.LayoutParams lp = netErrorDialog.getWindow().getAttributes();
            // Half the screen width, truncated to int: a 1080 px screen gives 540 px. It is
            // applied after show().
            lp.width = (int) (metrics.widthPixels * 0.5);

            netErrorDialog.getWindow().setAttributes(lp);
            // Touching outside does not close it.
            netErrorDialog.setCanceledOnTouchOutside(false);
            // The content view is attached last, after the dialog is shown and resized.
            netErrorDialog.setContentView(dialogView);

        }


    }

    /**
     * Reads the token from the LOGIN preferences (null if never stored), passes it both to
     * getInstance and as the request argument, and gets the answer later in onNext. Errors only
     * show a toast with the exception text.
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
                Toast.makeText(MainActivity.this, "错误信息：" + e.toString(), Toast.LENGTH_SHORT).show();
            }
        }, this,false), token_id);


    }

    /**
     * Builds the dialog on the first call and shows it on every call, so repeated "0" answers
     * reuse one dialog.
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
                    SharedPreferences mSharedPreferences = getSharedPreferences("LOGIN", MODE_PRIVATE);
                    // Clearing the LOGIN preferences removes the token that isOnline reads, so the
                    // next check starts without it.
                    mSharedPreferences.edit().clear().apply();
                    dialog.dismiss();
                    List<Activity> current_activitys = ((SAApplication) getApplication()).getOpenActivity();//取出全部activity
                    Log.e("current_activitys", "当前存活的activity数量==" + current_activitys.size());
                    // This activity is in the list because onCreate registered it, so it is
                    // finished as well; startActivity is still called from it afterwards.
                    for (int i = 0; i < current_activitys.size(); i++) {
                        if (!current_activitys.get(i).isFinishing()) {
                            current_activitys.get(i).finish();

                        }
                    }
                    ((SAApplication) getApplication()).clearActivity();//清空全部activity
                    startActivity(new Intent(MainActivity.this, NewLoginActivity.class));
                }
            });

            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // Sixty percent of the screen width, truncated to int: a 1080 px screen gives 648 px.
            lp.width = (int) (metrics.widthPixels * 0.6);
            dialog.getWindow().setAttributes(lp);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(dialogView);
        }

        dialog.show();
    }

}
