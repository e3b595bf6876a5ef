/*
 * Turns a connectivity broadcast into one NetConstant state and passes it to the single listener
 * that was set on the receiver.
 */
package com.garvavia.shian.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garvavia.shian.constants.NetConstant;
import com.garvavia.shian.inter.OnNetStateChangeListener;

/** Reports the active network (NetConstant values) to the listener on every connectivity change. */
public class NetReceiver extends BroadcastReceiver {
    private OnNetStateChangeListener mListener;

    public void setNetStateChangeListener(OnNetStateChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions return early, so the listener only hears about connectivity broadcasts.
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // NET_NO stays the result when there is no active network or the active one is not
        // connected yet, for example while it is still connecting.
        int state = NetConstant.NET_NO;
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                state = NetConstant.NET_WIFI;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                state = NetConstant.NET_MOBILE;
            } else {
                state = NetConstant.NET_ETHERNET;
            }
        }
        // setNetStateChangeListener must be called before the first broadcast arrives. The
        // listener is called on every broadcast, even when the state has not changed.
        mListener.OnNetStateChange(state);
    }
}
