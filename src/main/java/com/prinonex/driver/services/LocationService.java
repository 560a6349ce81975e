/*
 * Bound service that streams fused location fixes every five seconds at high accuracy. onCreate
 * connects a GoogleApiClient, onConnected starts the updates, and startLocationUpdates uses the
 * request built in onBind. Each fix is saved to preferences and sent as a JSON payload with case
 * value 3 to the callback registered through callback(). The fix is also broadcast as "CAB_LOC"
 * with lat, lng and bearing, and while the ride_started preference is "1" it is written as a row
 * to the local database. Clients in the same process reach the service through
 * LocalBinder.getService().
 */
package com.prinonex.driver.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.prinonex.driver.database.Crud;
import com.prinonex.driver.database.LatLngTable;
import com.prinonex.driver.helper.SpInstance;
import com.prinonex.driver.interfaces.LocationUpdateInterface;
import com.prinonex.driver.utils.StoreData;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationService extends Service implements LocationListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Returned from onBind, so a client in the same process can call callback() directly on this
     * instance.
     */
    private final IBinder mBinder = new LocalBinder();
    private static final String TAG = "LOCATION_UPDATE";

    LocationRequest mLocationRequest;
    GoogleApiClient mGoogleApiClient;
    private static final long INTERVAL = 5000;
    /**
     * The fastest interval equals the normal interval, so fixes requested by other apps do not
     * arrive here more often than every five seconds.
     */
    private static final long FASTEST_INTERVAL = 5000; /* 5 secs */
    LocationUpdateInterface locUpdateCallback;
    /**
     * Set in onBind and used by updateLocation to read and write preferences.
     */
    Context context;

    Crud crud = null;
    LatLngTable tableinfo;

    @Override
    public void onCreate() {
        super.onCreate();
        buildGoogleApiClient();
        mGoogleApiClient.connect();
    }

    public class LocalBinder extends Binder {
        public LocationService getService() {
            return LocationService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG, "on  Bind command LocationService");
        context = this;
        // The request is built only once, even if the service is bound again.
        if (mLocationRequest == null) {
            createLocationRequest();
        }
        return mBinder;
    }

    public void callback(LocationUpdateInterface updateLocationResult) {
        // Only one callback is kept, and a later call replaces the earlier one.
        this.locUpdateCallback = updateLocationResult;
    }

    protected synchronized void buildGoogleApiClient() {
        Log.i(TAG, "Building GoogleApiClient");
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.e(TAG, "onConnected: ");
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.e(TAG, "connection suspended");
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.e(TAG, "onLocationChanged: ");
        // Runs first, so the stored position and the socket payload are updated before the
        // broadcast and the database write.
        updateLocation(location);
        StoreData storeData = SpInstance.getInstance(this);
        double lat=location.getLatitude();
        double lng=location.getLongitude();
        float bearing=location.getBearing();
        // Broadcast the new cab position
        Intent intent=new Intent();
        intent.putExtra("lat",lat);
        intent.putExtra("lng",lng);
        intent.putExtra("bearing",bearing);
        intent.setAction("CAB_LOC");
        sendBroadcast(intent);
        insertLatLngListIntoDatabase(storeData,lat,lng);
    }

    private void insertLatLngListIntoDatabase(StoreData storeData, double lat, double lng) {
        // Record the path while a ride is in progress
        if (storeData.getPrefData("ride_started").equals("1")) {
            // The database helper and the row object are created lazily on the first point of a
            // ride and then reused. The same LatLngTable instance is refilled for each insert.
            if (crud == null || tableinfo == null) {
                if (crud == null) {
                    crud = new Crud(getApplicationContext());
                }
                if (tableinfo == null) {
                    tableinfo = new LatLngTable();
                }
            }
            tableinfo.lat = String.valueOf(lat);
            tableinfo.lng = String.valueOf(lng);
            crud.insert_row(tableinfo);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(TAG, "connection failed");
    }

    protected void startLocationUpdates() {
        try {
            // Requires the location permission at runtime. Without it, the SecurityException is
            // caught and no updates arrive.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public void updateLocation(Location driverLocation) {
        try {
            StoreData storeData = SpInstance.getInstance(context);
            // Both coordinates are stored as strings under the lat and lng keys.
            storeData.setPrefData("lat", String.valueOf(driverLocation.getLatitude()));
            storeData.setPrefData("lng", String.valueOf(driverLocation.getLongitude()));

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("lat", driverLocation.getLatitude());
            jsonObject.put("lng", driverLocation.getLongitude());

            jsonObject.put("driver_id", storeData.getPrefData("customer_id"));
            jsonObject.put("case_value", 3);
            // The bearing is sent as a string while lat and lng go as numbers, e.g.
            // {"lat":12.5,"lng":77.6,"driver_id":"…","case_value":3,"bearing":"90.0"}.
            jsonObject.put("bearing", String.valueOf(driverLocation.getBearing()));
            // If no callback has been registered yet, the call throws inside this inner try and is
            // only logged, so the preferences are still saved.
            try {
                locUpdateCallback.updateLoc(jsonObject.toString());
            } catch (Exception e) {
                Log.e(TAG, "updateLocation: " + e);
                e.printStackTrace();
            }

        } catch (JSONException e) {
            Log.e(TAG, "updateLocation: JSONException "+e.getStackTrace() );
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        if (mGoogleApiClient != null) {
            // Disconnecting the client ends the location updates it started.
            mGoogleApiClient.disconnect();
        }
        Log.e(TAG, "location update stopped");
        stopSelf();
        super.onDestroy();
    }

}
