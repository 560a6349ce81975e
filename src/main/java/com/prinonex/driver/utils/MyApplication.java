/*
 * Application-wide setup and state. onCreate keeps a static reference to the application, sets up
 * the image loader once and registers a receiver for connectivity changes for the life of the
 * process. Activities report resume and pause, so other code can ask whether one is visible.
 */
package com.prinonex.driver.utils;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.prinonex.driver.BroadCastReceiver.NetworkChangeReceiver;

public class MyApplication extends Application {

    private static String TAG = "MyApplication";

    private static MyApplication mInstance;
    /**
     * Changed only by activityResumed and activityPaused; reads false until an activity calls
     * activityResumed.
     */
    private static boolean activityVisible;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // The guard matters because LoadImage also initialises the shared ImageLoader when it is
        // not yet set up.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
        registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        Log.e(TAG, "onCreate: network receiver registered");
    }

    public static MyApplication getInstance() {
        return mInstance;
    }

    /**
     * The listener is told of every connectivity change from now on; it replaces any earlier one.
     */
    public void setNetworkStatusListener(NetworkChangeReceiver.NetworkStatusListener listener) {
        NetworkChangeReceiver.networkStatusListener = listener;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
}
