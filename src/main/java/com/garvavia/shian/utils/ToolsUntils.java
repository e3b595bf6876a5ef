/*
 * Reads the telephony device id, or returns null when READ_PHONE_STATE is not granted.
 */
package com.garvavia.shian.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

public class ToolsUntils {

    /**
     * 手机标识，没有读取手机状态的权限时为null
     */
    public static String getDeviceID(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        // getDeviceId can still throw SecurityException after the check passes, so that case also
        // returns null.
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }
}
