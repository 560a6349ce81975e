/*
 * openPicker and onActivityResult form one round trip keyed by PICK_IMAGE_REQUEST. Results with
 * other request codes, cancellations and copy failures end without a callback, so the listener
 * hears only of a finished copy, and each pick writes a new file.
 */
package com.prinonex.driver.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user pick an image for a fragment, copies it into the app's files directory and hands
 * the file and its bitmap to the listener. The fragment forwards its onActivityResult here.
 */
public class UploadImageHelper {

    private static String TAG = "UploadImageHelper";

    public static final int PICK_IMAGE_REQUEST = 1212;

    private Fragment fragment;
    private onImgaeUploadListener listener;

    public UploadImageHelper(Fragment fragment, onImgaeUploadListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    public void openPicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, PICK_IMAGE_REQUEST);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // These guards let the fragment forward every result here unfiltered; for example, request
        // code 1212 with RESULT_CANCELED returns at once.
        if (requestCode != PICK_IMAGE_REQUEST || resultCode != Activity.RESULT_OK
                || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        Context context = fragment.getActivity();
        // A millisecond timestamp gives each pick its own name of the form profile_<millis>.jpg;
        // the .jpg suffix is used whatever the content's real format is.
        File file = new File(context.getFilesDir(), "profile_" + System.currentTimeMillis() + ".jpg");
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                // Copies in 8 KB chunks so that a large image is never held in memory whole; read
                // returns -1 at the end of the stream.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "onActivityResult: copying " + uri + " failed", e);
            return;
        }
        // decodeFile returns null when the copied bytes are not a decodable image, so the listener
        // can get a file together with a null bitmap.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        listener.OnUploadSuccess("image", file, bitmap);
    }

    public interface onImgaeUploadListener {
        void OnUploadSuccess(String fileType, File file, Bitmap bitmap);
    }
}
