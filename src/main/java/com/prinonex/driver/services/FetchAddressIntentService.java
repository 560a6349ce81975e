/*
 * Reverse-geocodes a latitude and longitude taken from the intent, on the IntentService worker
 * thread, and reports the result to a ResultReceiver that is also passed in the intent. Result
 * code 0 carries the joined address lines under the address key. Result code 1 carries an error
 * message under the data key. Nothing is sent when the intent is null or lacks either coordinate
 * extra. deliverResultToReceiver needs mReceiver to be set, so requests should include the
 * receiver extra.
 */
package com.prinonex.driver.services;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {
    private static String TAG = "Hello";
    /**
     * Set from the receiver extra of each request. If a later intent lacks that extra, the
     * receiver from an earlier intent stays in place, and the field is null if no intent ever
     * carried one.
     */
    protected ResultReceiver mReceiver;

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        reverseGeoCoding(intent);
    }

    private void reverseGeoCoding(Intent intent) {
        if (intent != null){
            if (intent.hasExtra("com.pacecabs.driver.RECEIVER")) {
                mReceiver = intent.getParcelableExtra("com.pacecabs.driver.RECEIVER");
            }
            // Both coordinates must be present, or the request ends with no result sent at all.
            if (intent.hasExtra("com.pacecabs.driver.end_lat") &&intent.hasExtra("com.pacecabs.driver.end_lng")) {
                Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
                List<Address> addresses = null;
                // Without a Geocoder backend, the failure result is delivered at once.
                if (Geocoder.isPresent()) {
                    try {
                        // Asks for at most five matches, but only the first one is used below. The
                        // call blocks on I/O, which is acceptable on this worker thread, and the
                        // 0.0 defaults never apply because both extras were checked above.
                        addresses= geocoder.getFromLocation(intent.getDoubleExtra("com.pacecabs.driver.end_lat",0.0),intent.getDoubleExtra("com.pacecabs.driver.end_lng",0.0),5);
                        // A null or empty match list is reported with code 1 and the text "Address
                        // not found".
                        if (addresses == null || addresses.size()  == 0) {
                            String errorMessage = "";
                            if (errorMessage.isEmpty()) {
                                errorMessage = "Address not found";
                            }
                            deliverResultToReceiver(1, null, errorMessage);
                        } else {
                            // If the first address has no feature name, street or country, it is
                            // reported as not found.
                            if(!TextUtils.isEmpty(addresses.get(0).getFeatureName())|| !TextUtils.isEmpty(addresses.get(0).getThoroughfare())|| !TextUtils.isEmpty(addresses.get(0).getCountryName()))    {
                                int maxLineIndex=addresses.get(0).getMaxAddressLineIndex();
                                Log.e(TAG, "reverseGeoCoding: "+maxLineIndex);
                                String fullAddress="";
                                // The bound is inclusive because getMaxAddressLineIndex is the
                                // last valid index, and -1 when there are no lines. Lines are
                                // joined with ", ", so "12 Main St" and "Springfield" become
                                // "12 Main St, Springfield".
                                for (int i=0;i<=addresses.get(0).getMaxAddressLineIndex();i++){
                                    Log.e(TAG, "reverseGeoCoding: "+addresses.get(0).getAddressLine(i));
                                    fullAddress=fullAddress.concat(i == 0 ? "" : ", ").concat(addresses.get(0).getAddressLine(i));
                                }
                                Log.e(TAG, "reverseGeoCoding: "+fullAddress);
                                deliverResultToReceiver(0, fullAddress, null);
                            } else {
                                deliverResultToReceiver(1, null, "Address not found");
                            }

                            }

                    } catch (IOException ioException) {
                        Log.e(TAG, "reverseGeoCoding: "+ioException);
                        // The exception message becomes the error text and may be null.
                        String errorMessage = ioException.getMessage();
                        deliverResultToReceiver(1, null, errorMessage);
                        ioException.printStackTrace();
                    }
                } else {
                    deliverResultToReceiver(1, null, "Geocoder not present");
                }
            }
        }
    }


    /**
     * Both strings go into the bundle every time, and the unused one is null, e.g. on success the
     * data key holds null. mReceiver must be non-null when this runs.
     */
    private void deliverResultToReceiver(final int resultCode, final String message, final String errorMessage) {
        final Bundle bundle = new Bundle();
        bundle.putString("com.pacecabs.driver.RESULT_ADDRESS", message);
        bundle.putString("com.pacecabs.driver.RESULT_DATA_KEY", errorMessage);
        mReceiver.send(resultCode, bundle);
    }

}
