/*
 * Runs the driver's on-ride screen, from the ongoing-ride data through ending or cancelling the
 * ride. parseResponse receives the "ongoing_ride" socket payload, fills the customer views and
 * stores the pickup and drop points, then asks for the map. onMapReady starts a directions
 * download that draws its route through polyLine, and onMapLoaded places the markers. "CAB_LOC"
 * broadcasts move the cab marker while the ride runs. Ending the ride goes from a confirm dialog
 * to getPaymentDetails, then to FetchAddressIntentService, then to AddressResultReceiver (with a
 * geocode HTTP fallback), and last to HomeActivity. These steps share paymentJsonObj, mEndLat and
 * mEndLng, so getPaymentDetails must fill them before any address result arrives.
 */
package com.prinonex.driver.fragments;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.ResultReceiver;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prinonex.driver.R;
import com.prinonex.driver.activity.HomeActivity;
import com.prinonex.driver.bean.CurrentAddress;
import com.prinonex.driver.bean.CurrentAddressList;
import com.prinonex.driver.bean.IPaceModel;
import com.prinonex.driver.controller.WebServiceController;
import com.prinonex.driver.custom.CustomTextView;
import com.prinonex.driver.database.Crud;
import com.prinonex.driver.dialogfragment.CancelReasonDialog;
import com.prinonex.driver.directions.PolyLineInterface;
import com.prinonex.driver.directions.ReadTask;
import com.prinonex.driver.helper.ConnectionDetector;
import com.prinonex.driver.helper.LoadImage;
import com.prinonex.driver.helper.SpInstance;
import com.prinonex.driver.interfaces.IJsonParser;
import com.prinonex.driver.interfaces.SocketDataParser;
import com.prinonex.driver.interfaces.WebInterface;
import com.prinonex.driver.network.NetworkStatus;
import com.prinonex.driver.services.FetchAddressIntentService;
import com.prinonex.driver.services.FloatingOverMapIconService;
import com.prinonex.driver.utils.CommonUtils;
import com.prinonex.driver.utils.Constants;
import com.prinonex.driver.utils.StoreData;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EndRide extends Fragment implements View.OnClickListener, SocketDataParser, PolyLineInterface, GoogleMap.OnMapLoadedCallback, OnMapReadyCallback, WebInterface, IJsonParser {

    /**
     * Request code for the overlay-permission settings screen; onActivityResult matches it to
     * retry opening navigation once the permission is granted.
     */
    private static final int REQ_CODE_DRAW_OVER = 111;
    /**
     * Context saved in onAttach and later cast to Activity or HomeActivity for toasts, dialogs and
     * sending socket data, so it assumes the host is a HomeActivity.
     */
    private Context mCtx;
    private ImageView navigationIv;
    private CustomTextView custNameTv;
    private ImageView custImgIv;
    private CustomTextView dropAddTv;
    private LinearLayout callCustLlyt;
    private CustomTextView endRideTv, cancelRideTv;
    private SupportMapFragment mapFragment;
    private TextView mTxtStepTwo, mTxtStepThree;
    private ProgressBar mProgressBar;

    private static String TAG = "Hello";
    /**
     * Stored trip points read from Crud in getPaymentDetails; fields 1 and 2 of each row are used
     * as latitude and longitude strings.
     */
    ArrayList<String[]> latLng = null;
    /**
     * Filled by parseResponse; until then they are empty, so a cancel or call before ride data
     * arrives uses empty values.
     */
    String crn = "", customerId = "", customer_mob = "";
    /**
     * Kept across onCreateView calls so an earlier inflated view can be detached from the
     * container before a new one is inflated.
     */
    View view = null;
    /**
     * Parsed from the ride payload; dropLat and dropLng also feed the external navigation intent.
     */
    double pickLat = 0.0, pickLng = 0.0, dropLat = 0.0, dropLng = 0.0;
    LatLng currentLoc, pickUpLoc, dropLoc;
    Marker currentLocMarker;
    GoogleMap googleMap;
    private String mCustomerDropAdd;
    /**
     * Coordinates of the last known trip point, set in getPaymentDetails and read again by the
     * geocode fallback in AddressResultReceiver.
     */
    private double mEndLat, mEndLng;
    private AddressResultReceiver mResultReceiver;
    /**
     * End-ride payload built in getPaymentDetails; it is only sent after an address callback adds
     * "end_add" to it.
     */
    JSONObject paymentJsonObj;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCtx = context;
    }

    /**
     * Handles "OVERLAY" broadcasts by bringing HomeActivity to the front. CLEAR_TOP with
     * SINGLE_TOP reuses the existing instance instead of stacking a new one.
     */
    BroadcastReceiver overlayBr = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() != null) {
                Intent in = new Intent(getActivity(), HomeActivity.class);
                in.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(in);
            }
        }
    };

    /**
     * Handles "CAB_LOC" location broadcasts with lat, lng and bearing extras. It recentres the
     * camera, creates the cab marker the first time a map exists, then animates the marker. Any
     * failure, such as missing extras, is only printed.
     */
    private BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Bundle bundle = intent.getExtras();
                double startLat = bundle.getDouble("lat");
                double startLong = bundle.getDouble("lng");
                float bearing = bundle.getFloat("bearing");
                currentLoc = new LatLng(startLat, startLong);
                updateMapCamera(currentLoc);
                // The marker can only be created once onMapReady has set googleMap, so updates
                // that arrive earlier just move currentLoc.
                if (currentLocMarker == null && googleMap != null)
                    currentLocMarker = googleMap.addMarker(new MarkerOptions().position(currentLoc).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_cab_mini)));
                if (currentLocMarker != null && currentLoc != null) {
                    animateMarker(currentLoc, currentLocMarker, bearing);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Slides the marker in a straight line from its current position to endPosition over 10
     * seconds. Each frame it rotates the marker to the heading from the start point to the
     * interpolated point. The bearing argument is only logged; the rotation comes from getBearing.
     */
    public void animateMarker(final LatLng endPosition, final Marker marker, final float bearing) {
        if (marker != null) {
            final LatLng startPosition = marker.getPosition();
            Log.e(TAG, "animateMarker: bearing" + bearing);

            final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
            valueAnimator.setDuration(1000 * 10); // duration 10 seconds
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        float v = animation.getAnimatedFraction();
                        LatLng newPosition = null;
                        // Linear blend of the two points: at fraction 0.5, going from longitude
                        // 77.0 to 77.2 gives 77.1, and latitude is computed the same way.
                        double lng = v * endPosition.longitude + (1 - v)
                                * startPosition.longitude;

                        double lat = v * endPosition.latitude + (1 - v)
                                * startPosition.latitude;
                        newPosition = new LatLng(lat, lng);
                        marker.setPosition(newPosition);
                        marker.setAnchor(0.5f, 0.5f);
                        float bearing = getBearing(startPosition, newPosition);
                        marker.setRotation(bearing);

                    } catch (Exception ex) {
                        // ignored
                    }
                }
            });
            valueAnimator.start();
        }
    }

    /**
     * Turns two points into a compass heading from 0 to 360 degrees by picking the quadrant from
     * the signs of the differences. From (0,0) to (1,1) takes the first branch, atan(1/1) = 45
     * degrees. From (1,0) to (0,1) takes the second branch, (90 - 45) + 90 = 135 degrees. A zero
     * latitude difference makes lng/lat infinite, so atan gives 90 degrees.
     */
    private float getBearing(LatLng begin, LatLng end) {
        double lat = Math.abs(begin.latitude - end.latitude);
        double lng = Math.abs(begin.longitude - end.longitude);

        if (begin.latitude < end.latitude && begin.longitude < end.longitude) {
            return (float) (Math.toDegrees(Math.atan(lng / lat)));
        } else if (begin.latitude >= end.latitude && begin.longitude < end.longitude) {
            return (float) ((90 - Math.toDegrees(Math.atan(lng / lat))) + 90);
        } else if (begin.latitude >= end.latitude && begin.longitude >= end.longitude) {
            return (float) (Math.toDegrees(Math.atan(lng / lat)) + 180);
        } else if (begin.latitude < end.latitude && begin.longitude >= end.longitude) {
            return (float) ((90 - Math.toDegrees(Math.atan(lng / lat))) + 270);
        }
        return -1;
    }

    /**
     * Clears the container and sets the toolbar title through HomeActivity. It then inflates a
     * fresh layout every time, detaching any view kept from an earlier call. Errors in findViews,
     * such as unparsable saved coordinates, are caught here and only printed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        container.removeAllViews();
        ((HomeActivity) getActivity()).setTitle("On Ride", 0);
        if (view != null) {
            if (container != null) {
                container.removeView(view);
            }
        }
        try {
            view = inflater.inflate(R.layout.fragment_end_ride, container, false);
            findViews(view);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return view;
    }

    /**
     * Binds the widgets and click listeners, colours the step indicators (step two as the current
     * pick step, step three grey), and seeds currentLoc from the saved "lat" and "lng"
     * preferences. This gives the camera a target before the first CAB_LOC broadcast; parseDouble
     * throws if those preferences are absent or not numeric.
     */
    private void findViews(View view) {
        // The map is a child fragment declared in this layout, so it comes from the child fragment
        // manager rather than through findViewById.
        mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);

        custImgIv = view.findViewById(R.id.custImgIv);
        custNameTv = view.findViewById(R.id.custNameTv);
        callCustLlyt = view.findViewById(R.id.callCustLlyt);
        endRideTv = view.findViewById(R.id.endRideTv);
        cancelRideTv = view.findViewById(R.id.cancelRideTv);

        dropAddTv = view.findViewById(R.id.dropAddTv);

        mTxtStepTwo = view.findViewById(R.id.step_2);
        navigationIv = view.findViewById(R.id.navigationIv);
        setBackColor(mTxtStepTwo, R.color.colorPickStep);
        mTxtStepThree = view.findViewById(R.id.step_3);
        setBackColor(mTxtStepThree, R.color.colorGreyDrawerIcon);
        mProgressBar = view.findViewById(R.id.progress_bar);

        endRideTv.setOnClickListener(this);
        cancelRideTv.setOnClickListener(this);
        callCustLlyt.setOnClickListener(this);
        navigationIv.setOnClickListener(this);
        StoreData storeData = SpInstance.getInstance(getActivity());
        double latitude = Double.parseDouble(storeData.getPrefData("lat"));
        double longitude = Double.parseDouble(storeData.getPrefData("lng"));
        currentLoc = new LatLng(latitude, longitude);
    }
    /**
     * Recolours the view's background only when CommonUtils returns a GradientDrawable for it and
     * the fragment is attached, so other backgrounds stay untouched.
     */
    private void setBackColor(View view, int color) {
        GradientDrawable gradientDrawable = CommonUtils.getDrawable(view);
        if (gradientDrawable != null && mCtx != null) {
            gradientDrawable.setColor(ContextCompat.getColor(mCtx, color));
        }
    }

    /**
     * Registers both broadcast receivers on the host activity; onDetach must unregister the same
     * two.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CAB_LOC");
        getActivity().registerReceiver(br, intentFilter);
        // With a null handler the result callback runs on the sender's thread, which is why
        // AddressResultReceiver posts its UI work with runOnUiThread.
        mResultReceiver = new AddressResultReceiver(null);

        IntentFilter bFilter = new IntentFilter();
        bFilter.addAction("OVERLAY");
        getActivity().registerReceiver(overlayBr, bFilter);
    }

    /**
     * Below Android M, overlay permission is granted at install, so navigation opens at once.
     * Otherwise the app's overlay settings page opens when the permission is missing, and
     * onActivityResult retries after it returns.
     */
    private void askDrawOverPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            createFloatingBackButton();
        } else {
            if (!Settings.canDrawOverlays(getActivity())) {
                Intent intent_draw_over = new Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getActivity().getApplicationContext().getPackageName()));
                startActivityForResult(intent_draw_over, REQ_CODE_DRAW_OVER);
            } else {
                createFloatingBackButton();
            }
        }
    }

    /**
     * Opens Google Maps turn-by-turn driving directions to the drop point and starts
     * FloatingOverMapIconService. For a drop point of 12.9, 77.6 the URI is
     * "google.navigation:q=12.9,77.6&mode=d". Request code 1234 is ignored in onActivityResult.
     */
    private void createFloatingBackButton() {
        Intent intent = new Intent(getActivity(), FloatingOverMapIconService.class);
        String uri = "google.navigation:q=" + dropLat + "," + dropLng + "&mode=d";
        Intent mapIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(uri));
        mapIntent.setPackage("com.google.android.apps.maps");
        startActivityForResult(mapIntent, 1234);
        getActivity().startService(intent);
    }

    /**
     * Undoes onCreate's receiver registrations and stops the floating icon service started for
     * navigation.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        getActivity().unregisterReceiver(br);
        getActivity().stopService(new Intent(getActivity(), FloatingOverMapIconService.class));
        getActivity().unregisterReceiver(overlayBr);
    }

    /**
     * Only reached after parseResponse calls getMapAsync, so pickUpLoc and dropLoc are already set
     * when the directions URL is built. ReadTask reports the route back through polyLine.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.setOnMapLoadedCallback(this);

        ReadTask downloadTask = new ReadTask(getActivity(), this);
        downloadTask.execute(CommonUtils.getDirectionsUrl(pickUpLoc, dropLoc));
    }

    /**
     * Runs once tiles are drawn. It centres on the cab, hides the default controls and adds drop
     * and pickup markers; failures, such as null locations, are only printed.
     */
    @Override
    public void onMapLoaded() {
        try {

            updateMapCamera(currentLoc);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.getUiSettings().setCompassEnabled(false);
            googleMap.getUiSettings().setMapToolbarEnabled(false);
            googleMap.setBuildingsEnabled(true);
            googleMap.addMarker(new MarkerOptions().position(dropLoc).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_dropoff_32)));
            googleMap.addMarker(new MarkerOptions().position(pickUpLoc).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pickup_32)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Zoom 18 with a 20 degree tilt. It does nothing until both a location and the map exist, for
     * example for CAB_LOC updates that arrive before onMapReady.
     */
    private void updateMapCamera(LatLng latLng) {
        if (latLng != null && googleMap != null) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(latLng)
                    .zoom(18)
                    .tilt(20)
                    .build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /**
     * Directions callback from ReadTask; a null lineOptions means no route was produced, so
     * nothing is drawn. totalDistance is not used on this screen.
     */
    @Override
    public void polyLine(PolylineOptions lineOptions, String totalDistance) {
        if (lineOptions != null)
            googleMap.addPolyline(lineOptions);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // ACTION_CALL dials without user confirmation and so needs CALL_PHONE. When it is
            // missing, the call is retried from onRequestPermissionsResult after a grant.
            case R.id.callCustLlyt:
                if (mCtx != null && ActivityCompat.checkSelfPermission(mCtx, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, Constants.PERMISSION_REQ_CODE_CALL);
                } else
                    callCustomer();
                break;

            case R.id.endRideTv:

                // The end flow ends in socket and geocode requests, so connectivity is checked
                // before the confirmation dialog is shown.
                if (mCtx != null && NetworkStatus.isNetworkAvailable(mCtx)) {
                    Log.e(TAG, "onClick: endride ******");
                    confirmEndRide();
                } else {

                    CommonUtils.displayToastMsg((Activity)mCtx,"Sorry,Network problem,Please check your network connection!");
                }
                break;
            case R.id.cancelRideTv:
                CancelReasonDialog cancelReasonDialog = new CancelReasonDialog();
                // Setting this fragment as target with code 1 lets the dialog report the chosen
                // reason back through onActivityResult.
                cancelReasonDialog.setTargetFragment(EndRide.this, 1);
                cancelReasonDialog.show(getFragmentManager(), "dialog");
                break;
            case R.id.navigationIv:
                askDrawOverPermission();
                break;
        }

    }

    /**
     * Dials customer_mob as a tel: URI; the number comes from parseResponse, so it is empty before
     * ride data arrives.
     */
    private void callCustomer() {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + customer_mob));
        startActivity(intent);
    }

    /**
     * Handles only the call permission request and looks at the first result alone; a denial shows
     * a toast instead of dialling.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        if ((grantResults.length > 0) && (requestCode == Constants.PERMISSION_REQ_CODE_CALL)) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callCustomer();
            } else {
                if (mCtx != null) {
                    CommonUtils.displayToastMsg((HomeActivity) mCtx, "Please Accept Call Permission For this App To make Call");
                }
            }
        }
    }

    /**
     * The result code is checked before the request code, so any result of 1 is treated as a
     * cancel reason from CancelReasonDialog. It sends a case_value 9 message with the ride crn and
     * the reason id through HomeActivity. The data extras are read without a null check.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1) {
            String reasonId = data.getExtras().getString("REASON_ID");
            JSONObject cancelRide = new JSONObject();
            try {
                cancelRide.put("case_value", 9);
                cancelRide.put("crn", crn);
                cancelRide.put("cancel_reason_response_id", reasonId);

            } catch (JSONException je) {
                je.printStackTrace();
            }

            ((HomeActivity) getActivity()).sendData_from_MainActivity_with_progress(cancelRide.toString());
        } else if (requestCode == REQ_CODE_DRAW_OVER) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(getActivity())) {
                    createFloatingBackButton();
                }
            }
        } else if (requestCode == 1234) {
            // back from navigation, nothing to do
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * "Cancel" is placed on the positive button and only dismisses. "Ok" is on the negative button
     * and starts getPaymentDetails, so swapping the labels changes which one ends the ride.
     */
    public void confirmEndRide() {

        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        builder1.setTitle("Alert");
        builder1.setMessage("Are you sure you want to End Ride");
        builder1.setCancelable(true);

        builder1.setPositiveButton(
                "Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        builder1.setNegativeButton(
                "Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        getPaymentDetails();
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * Builds the case_value 8 end-ride payload and starts address lookup; it sends nothing itself.
     * With stored rows [_, "12.1", "77.2"] and [_, "12.3", "77.4"], "latlng" becomes two objects,
     * and end_lat and end_lng are the strings "12.3" and "77.4". With no rows, the saved
     * preference position is the single point and the end values are stored as numbers.
     */
    public void getPaymentDetails() {

        Crud crudObj = new Crud(getActivity());
        if (mCtx != null) {
            String reverseGeoURL = "";
            latLng = crudObj.getLatLngDetails();
            paymentJsonObj = new JSONObject();
            try {
                paymentJsonObj.put("crn", crn);
                paymentJsonObj.put("case_value", 8);
                int latLngCount = latLng.size();
                if (latLngCount > 0) {
                    JSONArray newLatLngArray = new JSONArray();
                    for (int i = 0; i < latLng.size(); i++) {
                        String[] strLatLng = latLng.get(i);
                        JSONObject objLatLng = new JSONObject();
                        objLatLng.put("lat", strLatLng[1]);
                        objLatLng.put("lng", strLatLng[2]);
                        newLatLngArray.put(i, objLatLng);
                    }
                    // The last stored point is taken as the ride's end; mEndLat and mEndLng keep
                    // it for the geocode fallback in AddressResultReceiver.
                    String[] endLocation = latLng.get(latLng.size() - 1);
                    mEndLat = Double.parseDouble(endLocation[1]);
                    mEndLng = Double.parseDouble(endLocation[2]);

                    paymentJsonObj.put("latlng", newLatLngArray);

                    String[] lastObj = latLng.get(latLng.size() - 1);
                    paymentJsonObj.put("end_lat", lastObj[1]);
                    paymentJsonObj.put("end_lng", lastObj[2]);
                    reverseGeoURL = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + mEndLat + getString(R.string.comma) + mEndLng + getString(R.string.sensor_status);
                    // The address result arrives through mResultReceiver, which completes and
                    // sends paymentJsonObj.
                    startIntentService(mEndLat, mEndLng);
                } else if (latLng.size() == 0) {
                    JSONArray newLatLngArray = new JSONArray();
                    StoreData storeData = SpInstance.getInstance(mCtx);
                    JSONObject objLatLng = new JSONObject();
                    objLatLng.put("lat", storeData.getPrefData("lat"));
                    objLatLng.put("lng", storeData.getPrefData("lng"));
                    newLatLngArray.put(0, objLatLng);
                    mEndLat = Double.parseDouble(storeData.getPrefData("lat"));
                    mEndLng = Double.parseDouble(storeData.getPrefData("lng"));
                    paymentJsonObj.put("latlng", newLatLngArray);
                    paymentJsonObj.put("end_lat", mEndLat);
                    paymentJsonObj.put("end_lng", mEndLng);
                    reverseGeoURL = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + mEndLat + getString(R.string.comma) + mEndLng + getString(R.string.sensor_status);
                    Log.e(TAG, "getPaymentDetails: REVERSE GEO ULR Else " + reverseGeoURL);
                    startIntentService(mEndLat, mEndLng);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes the result receiver and the end coordinates to FetchAddressIntentService under the
     * keys it reads; the service replies through onReceiveResult with code 0 or 1.
     */
    private void startIntentService(Double endLat, Double endLng) {
        Intent intent = new Intent(getActivity(), FetchAddressIntentService.class);
        intent.putExtra("com.pacecabs.driver.RECEIVER", mResultReceiver);
        intent.putExtra("com.pacecabs.driver.end_lat", endLat);
        intent.putExtra("com.pacecabs.driver.end_lng", endLng);
        getActivity().startService(intent);
    }

    /**
     * Fallback address lookup over HTTP with a 60 second timeout, showing the progress bar while
     * it runs. On success, Gson maps the body to modelClass. For a CurrentAddressList, the first
     * entry with a non-null address becomes "end_add", and the payload is sent as in the receiver
     * path. Without connectivity, serverErrorDisplay is shown with code 1.
     */
    public void makeApiCall(final Class modelClass, String url) {

        Boolean isInternetPresent = new ConnectionDetector(mCtx).isConnectingToInternet();
        if (isInternetPresent) {
            setProgressBarVisibility(View.VISIBLE);
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(60000);
            client.get(mCtx, Constants.url(url), new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.e(TAG, "onFailure: ***********Reverse GeoAPi Call " + statusCode);
                    // Failure UI is shown only while the fragment is attached and not being
                    // removed, since the callback can arrive after the user has left.
                    if (mCtx != null && !isRemoving()) {
                        CommonUtils.serverErrorDisplay(statusCode, (Activity) mCtx);
                        setProgressBarVisibility(View.GONE);
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {

                    Log.e(TAG, "onSuccess: ************* getJsonResponse");
                    setProgressBarVisibility(View.GONE);
                    Gson gson = new GsonBuilder().create();
                    IPaceModel model = (IPaceModel) gson.fromJson(responseString, modelClass);
                    if (model instanceof CurrentAddressList) {
                        CurrentAddressList locationList = (CurrentAddressList) model;
                        if (locationList != null) {
                            // only the first usable address is sent
                            for (CurrentAddress currentAddress : locationList.currentAddress) {
                                if (currentAddress != null && currentAddress.address != null) {
                                    try {
                                        paymentJsonObj.put("end_add", currentAddress.address);
                                        HomeActivity activity = (HomeActivity) mCtx;
                                        if (activity != null) {
                                            Log.e(TAG, "run: " + paymentJsonObj.toString());
                                            sendIssueLog("End Ride Problem");
                                            activity.sendData_from_MainActivity_with_progress(paymentJsonObj.toString());
                                        }
                                    } catch (JSONException e) {
                                        Log.e(TAG, "onSuccess: " + e);
                                        e.printStackTrace();
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            });
        } else if (mCtx != null && !isRemoving()) {
            CommonUtils.serverErrorDisplay(1, (Activity) mCtx);
        }
    }

    /**
     * Socket data handler. It acts only on key "ongoing_ride": status "true" fills the views and
     * ride fields, and status "false" shows the server message in an alert. Any other key is
     * ignored.
     */
    @Override
    public void parseResponse(String jsonStr) {
        JSONObject jObjParent;
        try {

            jObjParent = new JSONObject(jsonStr);
            if (jObjParent.getString("key").equals("ongoing_ride")) {
                JSONObject responseObj = jObjParent.getJSONObject("response");
                if (responseObj.getString("status").equals("true")) {

                    dropAddTv.setText(responseObj.getString("cus_drop_add"));
                    crn = responseObj.getString("crn");
                    customerId = responseObj.getString("customer_id");
                    custNameTv.setText(responseObj.getString("customer_name"));
                    customer_mob = responseObj.getString("customer_mobile");
                    LoadImage.imageLoader(custImgIv, responseObj.getString("customer_image"), R.drawable.user_img_dummy);
                    // Coordinates come as strings; if any of them fails to parse, the map is never
                    // requested, so no route or markers are drawn.
                    try {
                        pickLat = Double.parseDouble(responseObj.getString("cus_lat_start"));
                        pickLng = Double.parseDouble(responseObj.getString("cus_lng_start"));
                        dropLat = Double.parseDouble(responseObj.getString("cus_lat_end"));
                        dropLng = Double.parseDouble(responseObj.getString("cus_lng_end"));
                        pickUpLoc = new LatLng(pickLat, pickLng);
                        dropLoc = new LatLng(dropLat, dropLng);
                        mapFragment.getMapAsync(this);
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                } else if (responseObj.getString("status").equals("false")) {
                    CommonUtils.showAlertDialog(getActivity(), responseObj.getString("message"), "Error");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getParsedResponse(IPaceModel response, int requestType) {
    }

    /**
     * Response to the request sent by sendIssueLog, or any other call made with this fragment as
     * callback; it is only logged.
     */
    @Override
    public void getResponse(String response, int requestType) throws JSONException {

        Log.e(TAG, "getResponse: End RIde " + response);

    }

    @Override
    public void failureResponse(int statusCode) throws JSONException {
    }

    /**
     * Posts the given text as an issue log through WebServiceController with request type 19, with
     * this fragment as the callback.
     */
    private void sendIssueLog(String errorMessage) {
        RequestParams params = new RequestParams();
        params.put("project_name", "SAMPLE DRIVER APP");
        params.put("log", errorMessage);
        new WebServiceController(getActivity(), this).sendRequest("https://203.0.113.10/app/api/issue_log", params, 19);
    }

    /**
     * Null-guarded because HTTP callbacks may run before the views are bound or after they are
     * gone.
     */
    private void setProgressBarVisibility(int visibility) {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(visibility);
        }
    }

    /**
     * Receives FetchAddressIntentService results. Code 0 carries the resolved address, which is
     * added as "end_add" before the end-ride payload is sent on the UI thread. Code 1 means no
     * address, so the geocode URL is built from mEndLat and mEndLng and makeApiCall runs instead.
     */
    @SuppressLint("ParcelCreator")
    class AddressResultReceiver extends ResultReceiver {

        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, final Bundle resultData) {

            if (resultCode == 0) {

                if (resultData != null) {

                    final String address = resultData.getString("com.pacecabs.driver.RESULT_ADDRESS");
                    final HomeActivity activity = (HomeActivity) mCtx;
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    paymentJsonObj.put("end_add", address);
                                    // The payload is sent only from here or from makeApiCall, so
                                    // exactly one of the two paths sends it for each end-ride
                                    // attempt.
                                    if (activity != null) {
                                        Log.e(TAG, "run: " + paymentJsonObj.toString());
                                        sendIssueLog("End Ride Problem");
                                        activity.sendData_from_MainActivity_with_progress(paymentJsonObj.toString());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            } else if (resultCode == 1) {
                Log.e(TAG, "onReceiveResult: " + resultCode);
                ((HomeActivity) mCtx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rebuilt from the stored end coordinates rather than passed in, so
                        // getPaymentDetails must have run before this result arrives.
                        String currentAddURLStr = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + mEndLat + getString(R.string.comma) + mEndLng + getString(R.string.sensor_status);
                        Log.e(TAG, "run: End Ride Urlll ..................." + currentAddURLStr);
                        makeApiCall(CurrentAddressList.class, currentAddURLStr);
                    }
                });

            }
        }
    }
}
