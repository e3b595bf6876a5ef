/*
 * Single process-wide uncaught exception handler. init must run before crashes are caught. It
 * keeps the application context and remembers whichever handler was installed before, so after
 * logging, the exception still reaches that handler and the usual crash behaviour follows.
 */
package com.garvavia.shian.carsh;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Writes a crash log to <filesDir>/crash/ for every uncaught exception, then passes it on. */
public class CrashCatchHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashCatchHandler";
    private static final CrashCatchHandler INSTANCE = new CrashCatchHandler();
    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashCatchHandler() {
    }

    public static CrashCatchHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Keeping the application context avoids holding an activity passed in for the life of the
        // process.
        mContext = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // a second init must not make this handler its own previous one
        if (current != this) {
            // When no default handler existed, mDefaultHandler stays null and nothing runs after
            // the log is written.
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Any failure while writing is only logged, so the earlier handler is still reached.
        try {
            writeLog(thread, ex);
        } catch (Exception e) {
            Log.e(TAG, "crash log not written", e);
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void writeLog(Thread thread, Throwable ex) throws Exception {
        Date now = new Date();
        File dir = new File(mContext.getFilesDir(), "crash");
        // The mkdirs result is not checked; if the directory is missing, opening the PrintWriter
        // throws, and uncaughtException catches and logs that.
        dir.mkdirs();
        // Names have one-second resolution (crash-yyyyMMdd-HHmmss.log), and Locale.US keeps the
        // digits ASCII whatever the device locale. Two crashes in the same second share a name,
        // and the later one replaces the earlier file.
        String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(now) + ".log";
        // This lookup runs before the file is opened, so if it throws, no log file is created.
        PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        PrintWriter out = new PrintWriter(new File(dir, name), "UTF-8");
        try {
            out.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
            out.println("app: " + info.packageName + " " + info.versionName + " (" + info.versionCode + ")");
            out.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                    + " (SDK " + Build.VERSION.SDK_INT + ")");
            out.println("thread: " + thread.getName());
            // printStackTrace also writes each cause in the chain, not only the top exception.
            ex.printStackTrace(out);
        } finally {
            out.close();
        }
    }
}
