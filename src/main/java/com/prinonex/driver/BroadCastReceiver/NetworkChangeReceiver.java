/*
 * Turns each connectivity broadcast into a single connected-or-not flag and hands it to the static
 * listener when one is set. The flag is true only when an active network exists and reports itself
 * connected; with no network, getActiveNetworkInfo gives null and the flag is false.
 */
package com.prinonex.driver.BroadCastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Registered by MyApplication for CONNECTIVITY_ACTION. Each change is passed to the one listener
 * set through MyApplication.setNetworkStatusListener, if any.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    private static String TAG = "NetworkChangeReceiver";

    /**
     * Static, so one listener serves every receiver instance; assigning it replaces the previous
     * listener, and while it is null changes are only logged.
     */
    public static NetworkStatusListener networkStatusListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        Log.e(TAG, "onReceive: isConnected " + isConnected);
        if (networkStatusListener != null) {
            networkStatusListener.onNetworkConnectionChanged(isConnected);
        }
    }

    public interface NetworkStatusListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
