/*
 * SQLiteOpenHelper for the PaceCabs database at version 1, which holds one table, LATLNG_TABLE,
 * with an autoincrement id and text lat and lng columns. onCreate runs when the database is first
 * opened and has no tables yet. onUpgrade drops that table and builds it again, which discards
 * every stored row.
 */
package com.prinonex.driver.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHandler extends SQLiteOpenHelper {

    private static String TAG = "Hello";
    /**
     * Setting this above 1 makes the next open call onUpgrade, which clears LATLNG_TABLE.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "PaceCabs";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Log.e(TAG,"DatabaseHandler: constructor  ");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.e(TAG, "onCreate: DatabaseHandler");
        db.execSQL("CREATE TABLE LATLNG_TABLE(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "lat TEXT,lng TEXT )");



        Log.e("database :", "LAT_LNG table is created");
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e(TAG, "onUpgrade: DatabaseHandler ");
        db.execSQL("DROP TABLE IF EXISTS " + "LATLNG_TABLE");

        // Create tables again
        onCreate(db);
    }

}
