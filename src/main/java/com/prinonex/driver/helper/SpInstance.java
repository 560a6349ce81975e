package com.prinonex.driver.helper;

import android.content.Context;

import com.prinonex.driver.utils.StoreData;

/**
 * Holds the one StoreData the app shares. Setting sp_instance to null makes the next
 * getInstance build a fresh one.
 */
public class SpInstance {

    public static StoreData sp_instance;

    public static StoreData getInstance(Context context) {
        if (sp_instance == null && context != null) {
            sp_instance = new StoreData(context.getApplicationContext());
        }
        return sp_instance;
    }
}
