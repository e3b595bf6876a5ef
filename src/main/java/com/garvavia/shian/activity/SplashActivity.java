/*
 * Shows the splash screen, fetches a remote configuration, stores its URLs and decrypted keys in
 * the "config" preferences, clears WebView cookies, then either offers an APK update or moves on
 * to the guide or login screen. The move goes through mHandler: a POST_JUMP message opens
 * GuideActivity on first install (clearing the flag) or NewLoginActivity otherwise. Accepting an
 * update starts a download thread, which posts SUCCESS_DOWNLOAD_APK to launch the installer or
 * FAIL_DOWNLOAD_APK to show the update dialog again. If write permission is missing, the download
 * restarts from onRequestPermissionsResult once the user answers.
 */
package com.garvavia.shian.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.garvavia.shian.R;
import com.garvavia.shian.bean.CodeConfigBean;
import com.garvavia.shian.code.AESHelper;
import com.garvavia.shian.http.CustomHttpURLConnection;
import com.garvavia.shian.http.HttpMethods;
import com.garvavia.shian.subscribers.ProgressSubscriber;
import com.garvavia.shian.subscribers.SubscriberOnNextListener;
import com.garvavia.shian.utils.BitmapUtils;
import com.garvavia.shian.utils.ImageLoader;

import java.io.File;

public class SplashActivity extends BaseActivity {
    private static final int POST_JUMP = 0;
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    public static final int SUCCESS_DOWNLOAD_APK = 7;
    private static final int FAIL_DOWNLOAD_APK = 8;
    /**
     * Built while the activity is constructed on the main thread, so the download threads can post
     * here and all UI work runs on that thread; dispatchMessage is overridden, so every message is
     * handled directly in this switch.
     */
    private Handler mHandler = new Handler() {//消息的分发
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case POST_JUMP:
                    if (!isFirstInstall) {
                        startActivity(new Intent(SplashActivity.this, NewLoginActivity.class));
                        finish();
                    } else {
                        // POST_JUMP with isFirstInstall still true only comes from the optional
                        // update dialog's Cancel button, because onNext opens the guide directly
                        // on first install. The flag is cleared first so the next launch goes to
                        // login.
                        getSharedPreferences("install_sp_name", MODE_PRIVATE).edit().putBoolean("is_first_install", false).commit();
                        startActivity(new Intent(SplashActivity.this, GuideActivity.class));
                        finish();
                    }
                    break;
                case SUCCESS_DOWNLOAD_APK:
                    installApk();
                    break;
                case FAIL_DOWNLOAD_APK:
                    //下载失败，关闭进度框，重新弹出升级提示框
                    if (!isFinishing()) {
                        mPb.dismiss();
                        Toast.makeText(SplashActivity.this, "出错了：" + msg.obj, Toast.LENGTH_SHORT).show();
                        // Shows the same update dialog again so the user can retry, or cancel if
                        // the update is optional.
                        dialog.show();
                    }
                    break;
            }

        }
    };
    private ProgressDialog mPb;
    public static final int SUCESS_GET_UPDATEINOF = 9;
    private boolean isFirstInstall;
    /**
     * Android entry of the version info, set in onNext before showUpdateDialog and then read by
     * the dialog and by both download threads.
     */
    private CodeConfigBean.VersionBean.VersionDetialBean mApkInfoBean;
    private Dialog dialog;
    /**
     * 启用此监听，back键将失效，只能电击确认键
     */
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        public boolean onKey(DialogInterface dialog, int keyCode,
                             KeyEvent event) {
            // Returns true for Back events with a repeat count of zero, which marks them as
            // handled so the dialog's default cancel never runs; any other key falls through to
            // the default handling.
            return keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0;
        }
    };
    /**
     * 启动页的背景图
     */
    ImageView splashBg;

    /**
     * 开启子线程下载apk
     */
    private final class DownloadApkTask implements Runnable {

        @Override
        public void run() {
            // Runs on a worker thread. When external storage is not mounted, nothing is downloaded
            // and no message is posted to mHandler.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // The permission prompt is answered in onRequestPermissionsResult under
                // REQUEST_WRITE_EXTERNAL_STORAGE, which runs the same download itself.
                if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    //没有写SD卡的权限，去申请
                    ActivityCompat.requestPermissions(SplashActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_WRITE_EXTERNAL_STORAGE);
                } else {
                    //有这个权限，直接下载
                    try {
                        // apkFile is assigned before the success message is sent, so installApk
                        // reads the finished file on the main thread.
                        apkFile = CustomHttpURLConnection.downloadApk(mApkInfoBean.getURL(),
                                mPb);
                        Message msg = new Message();
                        msg.what = SUCCESS_DOWNLOAD_APK;
                        mHandler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The exception text travels as msg.obj and is shown in the failure toast.
                        mHandler.obtainMessage(FAIL_DOWNLOAD_APK, e.getMessage()).sendToTarget();
                    }

                }
            }
        }


    }

    private File apkFile;

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void initView() {
        //初始化
        splashBg = findViewById(R.id.iv_splash_bg);
        // Opens login at once and drops any pending POST_JUMP so the delayed jump cannot open a
        // second screen; the splash itself is finished later by onStop.
        findViewById(R.id.tv_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SplashActivity.this, NewLoginActivity.class));
                mHandler.removeMessages(POST_JUMP);
            }
        });
        loader = new ImageLoader(this);
        // 加载启动页背景图
        splashBg.setImageBitmap(BitmapUtils.readBitMap(this, R.mipmap.ic_spash_bg));
        // Defaults to true when the key is absent, so a fresh install starts with the guide.
        isFirstInstall = getSharedPreferences("install_sp_name", MODE_PRIVATE).getBoolean("is_first_install", true);

        sp = getSharedPreferences("config", MODE_PRIVATE);

        // Must follow the assignment of sp, because onNext writes through it.
        getData();
    }

    private ImageLoader loader;

    private void getData() {
        HttpMethods.getInstance(null).getConfig(new ProgressSubscriber<CodeConfigBean>(new SubscriberOnNextListener<CodeConfigBean>() {
            @Override
            public void onNext(final CodeConfigBean configBean) {
                Log.e("configBean========",configBean.toString());
                AESHelper aesHelper = new AESHelper();
                SharedPreferences.Editor editor = sp.edit();
                // Each key is decrypted and stored only when its field is non-null and non-empty;
                // otherwise the previously saved value is kept.
                if (!(configBean.getTC_MD5() == null || "".equals(configBean.getTC_MD5()))) {
                    editor.putString("tx_key", aesHelper.decrypt(configBean.getTC_MD5()));
                }
                if (!(configBean.getWS_MD5() == null || "".equals(configBean.getWS_MD5()))) {
                    editor.putString("ws_key", aesHelper.decrypt(configBean.getWS_MD5()));
                }
                // The URL fields are written as received. Android treats putString with a null
                // value as a removal of that key.
                editor.putString("config_url", configBean.getINDEX_URL());
                editor.putString("config_course_url", configBean.getCOURSE());
                editor.putString("config_about_us", configBean.getABOUT_URL());
                editor.putString("config_account_set", configBean.getSETACCOUNT_URL());
                editor.putString("config_password_set", configBean.getMODIFYPASSWORD());
                editor.putString("config_account_security_set", configBean.getACCOUNTSECURITY());
                editor.putString("config_my_cert_set", configBean.getMY_CERT());
                editor.putString("config_my_avatar_set", configBean.getAVATAR());
                editor.putString("config_info_url", configBean.getINFORMATION());
                editor.putString("config_e_invoice_set", configBean.getE_INVOICE());
                editor.putString("config_my_faq_set", configBean.getFAQ());
                editor.putString("config_my_collect_set", configBean.getMY_COLLECT());
                editor.putString("config_my_register_set", configBean.getREGISTER());
                editor.putString("config_s_invoice_set", configBean.getS_INVOICE());
                editor.putString("config_register_protocol", configBean.getR_AGR());

                // commit writes synchronously, so the next screens read the new values.
                editor.commit();
                /***
                 * 如果手机cookie都清除老的
                 */
                CookieSyncManager.createInstance(SplashActivity.this);
                // createInstance is called first because older platform versions require it before
                // CookieManager is used.
                CookieManager.getInstance().removeAllCookie();
                //已离开启动页则不再跳转
                if (isFinishing()) {
                    // Covers a response that arrives after the start button or onStop has already
                    // ended the splash.
                    return;
                }

                //apk的版本信息
                mApkInfoBean = configBean.getVERSIONUPDATE().getANDROID();
               //获取本地版本号
                if (getAPKVersionCode() < Integer.valueOf(mApkInfoBean.getVERSION_IN())) {
                    //弹出更新版本对话框
                    showUpdateDialog();
                } else {
                    // First install goes to the guide with no delay; otherwise the 2000 ms
                    // POST_JUMP leaves the splash visible for two seconds.
                    if (isFirstInstall) {
                        //取反
                        getSharedPreferences("install_sp_name", MODE_PRIVATE).edit().putBoolean("is_first_install", false).commit();
                        startActivity(new Intent(SplashActivity.this, GuideActivity.class));
                        finish();
                    } else {

                        mHandler.sendEmptyMessageDelayed(POST_JUMP, 2000);
                    }
                }

            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(SplashActivity.this, "出错了：" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }, this, false));
    }

    private SharedPreferences sp;

    /**
     * Finishing here means the splash is never resumed from the background, and removing POST_JUMP
     * stops a jump from firing after the user has left.
     */
    @Override
    protected void onStop() {
        //将此activity销毁
            finish();
        mHandler.removeMessages(POST_JUMP);
        super.onStop();
    }


    //弹出升级提示框
    //强制升级和不是强制升级可提示性不同
    protected void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
        builder.setTitle("检测到新版本，是否升级？");
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage("" + mApkInfoBean.getDESCRIPTION());
        // "0" is the optional case: it gets both buttons, and Cancel resumes normal routing after
        // two seconds. Any other value shows only the confirm button, and keylistener plus
        // setCanceledOnTouchOutside(false) keep the dialog open until the user confirms.
        if (mApkInfoBean.getIS_IMPOSED().equals("0")) {//判断是否强制安装
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mPb = new ProgressDialog(SplashActivity.this);
                    mPb.setCancelable(false);
                    mPb.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    mPb.setMax(100);
                    mPb.setMessage("正在下载最新的apk");
                    mPb.show();//显示
                    new Thread(new DownloadApkTask()).start();

                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mHandler.sendEmptyMessageDelayed(POST_JUMP, 2000);
                }
            });
        } else {
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mPb = new ProgressDialog(SplashActivity.this);
                    mPb.setCancelable(false);
                    mPb.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    mPb.setMessage("正在下载最新的apk");
                    mPb.show(); //显示
                    new Thread(new DownloadApkTask()).start();
                }

            });
        }
        // Kept in a field so the FAIL_DOWNLOAD_APK case can show it again.
        dialog = builder.create();
        dialog.setOnKeyListener(keylistener);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 写SD卡权限申请结果的回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE) {
            // grantResults can be empty if the request is interrupted. Only index 0 is checked
            // because exactly one permission was requested.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                //下载放到子线程
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            apkFile = CustomHttpURLConnection.downloadApk(mApkInfoBean.getURL(),
                                    mPb);
                            Message msg = new Message();
                            msg.what = SUCCESS_DOWNLOAD_APK;
                            mHandler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mHandler.obtainMessage(FAIL_DOWNLOAD_APK, e.getMessage()).sendToTarget();
                        }
                    }
                }).start();
            } else {
                // A denial takes the same failure path, so the user sees the toast and the update
                // dialog again.
                mHandler.obtainMessage(FAIL_DOWNLOAD_APK, "没有写SD卡的权限").sendToTarget();
            }
        }
    }

    protected void installApk() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        // The downloaded file is handed to the system installer as a file URI with the
        // package-archive MIME type, and the splash finishes behind it.
        intent.setDataAndType(Uri.fromFile(apkFile),
                "application/vnd.android.package-archive");
        startActivity(intent);// 打开安装界面
        finish();
    }

    /**
     * 获取当前apk的版本号
     */
    private int getAPKVersionCode() {
        // Stays -1 if the package lookup fails.
        int versionCode = -1;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;

    }

}
