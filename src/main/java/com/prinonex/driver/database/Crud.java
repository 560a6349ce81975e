/*
 * Reads and writes coordinate rows in LATLNG_TABLE through DatabaseHandler. insert_row appends one
 * lat/lng pair, getLatLngCount counts the rows, getLatLngDetails returns each row as {id, lat,
 * lng} strings, and delete_records empties the table. Each method gets a database from the helper
 * and closes it before it returns. The read and delete methods catch any exception, print it and
 * fall back to 0, a possibly partial list, or no change; insert_row has no such catch, so its
 * exceptions reach the caller.
 */
package com.prinonex.driver.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class Crud {
    private static String TAG = "Hello";
    private DatabaseHandler dbHelper;

    public Crud(Context context) {
        dbHelper = new DatabaseHandler(context);
        Log.e(TAG, "Crud: constructor*****"+dbHelper );
    }

    /**
     * table must not be null; its lat and lng are stored as given, and the row id comes from
     * AUTOINCREMENT.
     */
    public void insert_row(LatLngTable table) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Log.e(TAG, "insert_row: db  *****"+db );
        ContentValues values = new ContentValues();
        Log.e(TAG, "insert_row: values"+values );
        values.put("lat", table.lat);
        Log.e(TAG, "insert_row: ***"+values.size() );
        values.put("lng", table.lng);
        Log.e(TAG, "insert_row: ****"+values.size() );
        // db.insert reports a failure by returning -1 rather than by throwing.
        db.insert("LATLNG_TABLE", null, values);
        // This logs the row count after the insert, for example 1 after the first insert into an
        // empty table.
        Log.e(TAG, "insert_row:  no of rows inserted" + getLatLngCount());
        db.close();

    }

    public long getLatLngCount() {
        long count = 0;
        try {
            if (dbHelper != null) {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                // queryNumEntries counts every row in the table.
                count = DatabaseUtils.queryNumEntries(db, "LATLNG_TABLE");
                Log.e(TAG, "getProfilesCount: "+count );
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }



    public ArrayList<String[]> getLatLngDetails() {

        ArrayList<String[]> latLngRows = new ArrayList<>();
        try {
            if (dbHelper != null) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Columns are read by name through getColumnIndex, so their order in this query
                // does not matter.
                Cursor cursor = db.rawQuery("SELECT  "+" id "+" ,lat "+" ,lng  FROM  LATLNG_TABLE", null);
                Log.e(TAG, "getLatLngDetails: cursor *****" + cursor );
                // moveToFirst is false on an empty table, so the loop is skipped and an empty list
                // is returned.
                if (cursor.moveToFirst()) {
                    do {

                        // Each row gets its own array: index 0 is id, 1 is lat and 2 is lng, for
                        // example {"1", "12.5", "77.3"}.
                        String[] latLng = new String[3];
                        latLng[0] = cursor.getString(cursor.getColumnIndex("id"));
                        Log.e(TAG, "getLatLngDetails: "+latLng[0] );
                        latLng[1] = cursor.getString(cursor.getColumnIndex("lat"));
                        Log.e(TAG, "getLatLngDetails: "+latLng[1]);
                        latLng[2] = cursor.getString(cursor.getColumnIndex("lng"));
                        Log.e(TAG, "getLatLngDetails: "+latLng[2]);
                        latLngRows.add(latLng);
                        Log.e(TAG, "getLatLngDetails: doubleArray.size ***"+latLngRows.size() );

                    } while (cursor.moveToNext());
                }
                // The cursor is closed only after every row has been copied into latLngRows, which
                // stays usable after the cursor is gone.
                cursor.close();
                db.close();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "getLatLngDetails:***** "+latLngRows.size() );
        return latLngRows;
    }

    public void delete_records() {
        try {
            if (dbHelper != null) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // This removes all rows but keeps the AUTOINCREMENT counter, so new ids continue
                // after the highest id used so far.
                db.execSQL("delete from "+ "LATLNG_TABLE");
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
