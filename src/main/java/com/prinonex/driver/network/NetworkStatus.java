/*
 * Static shortcut that builds a ConnectionDetector on each call and returns its live connectivity
 * check.
 */
package com.prinonex.driver.network;

import android.content.Context;

import com.prinonex.driver.helper.ConnectionDetector;

public class NetworkStatus {

    public static boolean isNetworkAvailable(Context context) {
        return new ConnectionDetector(context).isConnectingToInternet();
    }
}
