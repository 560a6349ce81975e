/*
 * Small UI and validation helpers: toasts, alert dialogs, messages for server status codes,
 * 10-digit mobile number checks, access to shape backgrounds and a Directions API address builder.
 * showAlertDialog stores each dialog it opens in one static field, which dismissAlertDialog closes
 * and clears, so only the most recent dialog can be closed that way.
 */
package com.prinonex.driver.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

public class CommonUtils {

    private static String TAG = "CommonUtils";

    /**
     * The last dialog showAlertDialog opened, so dismissAlertDialog can close it.
     */
    private static AlertDialog alertDialog;

    public static void displayToastMsg(Activity activity, String message) {
        // A null activity is skipped instead of being passed to Toast.makeText.
        if (activity == null) {
            return;
        }
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The context must be an AppCompat activity.
     */
    public static void showAlertDialog(Context context, String message, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Overwrites any earlier reference without dismissing that dialog, which stays open until
        // its own OK is tapped.
        alertDialog = builder.create();
        alertDialog.show();
    }

    public static void dismissAlertDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        // Cleared even when the dialog was already closed, so a second call does nothing.
        alertDialog = null;
    }

    /**
     * statusCode 0 means no response came, 1 means there is no network; anything else is the
     * server's status code.
     */
    public static void serverErrorDisplay(int statusCode, Activity activity) {
        Log.e(TAG, "serverErrorDisplay: " + statusCode);
        String message;
        // For example, 0 gives the no-response text, 1 the no-network text, and 503 gives "Server
        // error (503), please try again".
        if (statusCode == 0) {
            message = "No response from server, please try again";
        } else if (statusCode == 1) {
            message = "No Internet connection, please check your network";
        } else {
            message = "Server error (" + statusCode + "), please try again";
        }
        showAlertDialog(activity, message, "Error");
    }

    /**
     * A 10 digit mobile number starting with 6-9, without the +91 prefix.
     */
    public static boolean isValidPhone(String phone) {
        // matches needs the whole string to fit: "9876543210" passes, "5876543210" fails on its
        // first digit, and "+919876543210" or any 11 digits fail on length.
        return phone != null && phone.matches("[6-9][0-9]{9}");
    }

    public static boolean mobileValidation(String mobile, EditText editText, Activity activity) {
        if (!isValidPhone(mobile)) {
            editText.setError("Invalid Mobile Number");
            return false;
        }
        // A valid number clears any earlier error shown on the field.
        editText.setError(null);
        return true;
    }

    /**
     * The view's background when it is a GradientDrawable (a shape), else null.
     */
    public static GradientDrawable getDrawable(View view) {
        Drawable background = view.getBackground();
        if (background instanceof GradientDrawable) {
            // mutate gives this view its own drawable state, so changing it does not change other
            // views that share the same background resource.
            return (GradientDrawable) background.mutate();
        }
        return null;
    }

    public static String getDirectionsUrl(LatLng origin, LatLng dest) {
        // The coordinates are joined in as decimal doubles; for example, an origin of (12.9, 77.6)
        // becomes origin=12.9,77.6.
        return "https://maps.googleapis.com/maps/api/directions/json?origin=" + origin.latitude + "," + origin.longitude
                + "&destination=" + dest.latitude + "," + dest.longitude + "&sensor=false&mode=driving";
    }
}
