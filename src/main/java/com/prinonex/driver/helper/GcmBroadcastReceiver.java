package com.prinonex.driver.helper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.prinonex.driver.services.GCMNotificationIntentService;

/**
 * Receives GCM messages and passes them, extras included, to GCMNotificationIntentService while
 * holding a wake lock; the service releases it with completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    private static String TAG = "GcmBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "onReceive: " + intent.getExtras());
        ComponentName comp = new ComponentName(context.getPackageName(), GCMNotificationIntentService.class.getName());
        startWakefulService(context, new Intent(intent).setComponent(comp));
        setResultCode(Activity.RESULT_OK);
    }
}
