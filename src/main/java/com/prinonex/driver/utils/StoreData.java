package com.prinonex.driver.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.prinonex.driver.activity.LoginActivity;

/**
 * All stored driver data lives in one preferences file as Strings. Writes use commit(), so another
 * StoreData on the same file sees a value as soon as setPrefData returns.
 */
public class StoreData {

    private static String TAG = "StoreData";
    private static final String PREF_NAME = "PrinoNexDriver";

    private Context context;
    private SharedPreferences pref;

    public StoreData(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" for a key that was never set.
     */
    public String getPrefData(String key) {
        return pref.getString(key, "");
    }

    public void setPrefData(String key, String value) {
        pref.edit().putString(key, value).commit();
    }

    /**
     * Clears every stored value and opens LoginActivity as a new task.
     */
    public void logout() {
        pref.edit().clear().commit();
        Log.e(TAG, "logout: preferences cleared");
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
