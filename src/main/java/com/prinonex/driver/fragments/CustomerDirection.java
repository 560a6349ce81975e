/*
 * The ride arrives either as arguments through readArguments or as a socket message through
 * parseResponse, and both paths set the ride fields and pickup point before asking for the map.
 * Once the map is ready, the driver's last stored position is read from preferences and a
 * directions request to the pickup starts; ReadTask draws the route through polyLine, and
 * onMapLoaded adds the pickup marker and centres on the driver. While the fragment is attached,
 * CAB_LOC broadcasts move the camera to each new driver position. Cancel goes through
 * CancelReasonDialog and onActivityResult; Arrived sends a socket message and swaps in StartRide.
 */
package com.prinonex.driver.fragments;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.prinonex.driver.R;
import com.prinonex.driver.activity.HomeActivity;
import com.prinonex.driver.custom.CircleImageView;
import com.prinonex.driver.custom.CustomTextView;
import com.prinonex.driver.dialogfragment.CancelReasonDialog;
import com.prinonex.driver.directions.PolyLineInterface;
import com.prinonex.driver.directions.ReadTask;
import com.prinonex.driver.helper.LoadImage;
import com.prinonex.driver.helper.SpInstance;
import com.prinonex.driver.interfaces.SocketDataParser;
import com.prinonex.driver.utils.CommonUtils;
import com.prinonex.driver.utils.Constants;
import com.prinonex.driver.utils.StoreData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The way to the customer, between accepting a ride and starting it: the route from the driver to
 * the pickup, the customer, and Call, Cancel and Arrived.
 */
public class CustomerDirection extends Fragment implements SocketDataParser, View.OnClickListener,
        OnMapReadyCallback, GoogleMap.OnMapLoadedCallback, PolyLineInterface {

    private static String TAG = "CustomerDirection";
    private Context mCtx;
    private CircleImageView custImgIv;
    private CustomTextView custNameTv, pickAddTv, cancelRideTv, arrivedTv;
    private LinearLayout callCustLlyt;
    private SupportMapFragment mapFragment;
    GoogleMap googleMap;
    View view = null;
    /**
     * Start as empty strings and keep the last loaded ride; arrived and the cancel path read them
     * when building their messages.
     */
    String crn = "", customerId = "", customer_mob = "", custImg = "";
    /**
     * currentLoc is the driver's latest position, first from preferences in onMapReady and then
     * from each CAB_LOC broadcast; pickUpLoc is set before the map is requested and is used by
     * onMapReady and onMapLoaded.
     */
    LatLng currentLoc, pickUpLoc;

    /**
     * Each CAB_LOC broadcast carries the position as double extras lat and lng; getDouble gives
     * 0.0 for a missing key, and a broadcast with no extras throws inside the try and is only
     * printed.
     */
    private BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Bundle bundle = intent.getExtras();
                currentLoc = new LatLng(bundle.getDouble("lat"), bundle.getDouble("lng"));
                updateMapCamera(currentLoc);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCtx = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CAB_LOC");
        // Registered with the host activity here and unregistered from it in onDetach;
        // updateMapCamera ignores positions until the map exists.
        getActivity().registerReceiver(br, intentFilter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getActivity().unregisterReceiver(br);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        container.removeAllViews();
        ((HomeActivity) getActivity()).setTitle("Customer Direction", 0);
        view = inflater.inflate(R.layout.fragment_customer_direction, container, false);
        findViews(view);
        // Must run after findViews, since it writes into the image and text views and asks
        // mapFragment for the map.
        readArguments();
        return view;
    }

    private void findViews(View view) {
        // The map is a child fragment of this layout, so it is found through the child fragment
        // manager rather than by view id.
        mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map_direction);

        custImgIv = view.findViewById(R.id.custImgIv);
        custNameTv = view.findViewById(R.id.custNameTv);
        pickAddTv = view.findViewById(R.id.pickAddTv);
        callCustLlyt = view.findViewById(R.id.callCustLlyt);
        cancelRideTv = view.findViewById(R.id.cancelRideTv);
        arrivedTv = view.findViewById(R.id.arrivedTv);

        callCustLlyt.setOnClickListener(this);
        cancelRideTv.setOnClickListener(this);
        arrivedTv.setOnClickListener(this);
    }

    /**
     * From My Rides the ride comes as arguments; pickup is "lat,lng", given whole and, from the
     * status tap, also in halves.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        // Missing keys default to empty strings, so a partial bundle still leaves every ride field
        // non-null.
        crn = bundle.getString("CRN", "");
        customer_mob = bundle.getString("MOBILE_NO", "");
        customerId = bundle.getString("CUSTOMER_ID", "");
        custImg = bundle.getString("CUST_IMG", "");
        LoadImage.imageLoader(custImgIv, custImg, R.drawable.user_img_dummy);
        custNameTv.setText(bundle.getString("arg_out_customer_name", ""));
        String pickUpCoordinates = bundle.getString("arg_out_pick_up_loc", "");
        // The address view shows the raw pickup string from the arguments.
        pickAddTv.setText(pickUpCoordinates);
        try {
            // Separate lat and lng strings take priority over the combined string when present,
            // and are parsed the same way.
            if (bundle.containsKey("arg_out_pick_lat")) {
                pickUpLoc = new LatLng(Double.parseDouble(bundle.getString("arg_out_pick_lat")),
                        Double.parseDouble(bundle.getString("arg_out_pick_lng")));
            } else {
                String[] latLng = pickUpCoordinates.split(",");
                // Example: "12.97,77.59" splits into 12.97 and 77.59. A string with no comma
                // throws ArrayIndexOutOfBoundsException and a bad number throws
                // NumberFormatException; both are caught below, so the map is not requested and
                // only the ride details show.
                pickUpLoc = new LatLng(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]));
            }
            // The map is requested only after pickUpLoc is set, because onMapReady and onMapLoaded
            // both use it.
            mapFragment.getMapAsync(this);
        } catch (Exception e) {
            Log.e(TAG, "readArguments: " + e);
        }
    }

    /**
     * Acts only on socket messages whose key is new_request_details or ongoing_ride; every other
     * key is ignored.
     */
    @Override
    public void parseResponse(String jsonStr) {
        try {
            JSONObject jObjParent = new JSONObject(jsonStr);
            String key = jObjParent.getString("key");
            if (key.equals("new_request_details") || key.equals("ongoing_ride")) {
                JSONObject responseObj = jObjParent.getJSONObject("response");
                // On a true status the same fields as readArguments are filled under the server's
                // names, such as customer_mobile into customer_mob; a false status shows the
                // server message and keeps the previous ride.
                if (responseObj.getString("status").equals("true")) {
                    crn = responseObj.getString("crn");
                    customerId = responseObj.getString("customer_id");
                    customer_mob = responseObj.getString("customer_mobile");
                    custImg = responseObj.getString("customer_image");
                    LoadImage.imageLoader(custImgIv, custImg, R.drawable.user_img_dummy);
                    custNameTv.setText(responseObj.getString("customer_name"));
                    pickAddTv.setText(responseObj.getString("cus_pickup_add"));
                    try {
                        pickUpLoc = new LatLng(Double.parseDouble(responseObj.getString("cus_lat_start")),
                                Double.parseDouble(responseObj.getString("cus_lng_start")));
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
    public void onMapReady(GoogleMap googleMap) {
        // Kept in a field because onMapLoaded, updateMapCamera and polyLine all use it, and
        // updateMapCamera and polyLine do nothing until it is set.
        this.googleMap = googleMap;
        this.googleMap.setOnMapLoadedCallback(this);
        try {
            StoreData storeData = SpInstance.getInstance(getActivity());
            // Reads the driver's position from the lat and lng preferences; an empty or
            // non-numeric value throws NumberFormatException and no route is requested, while the
            // map callbacks still run.
            currentLoc = new LatLng(Double.parseDouble(storeData.getPrefData("lat")),
                    Double.parseDouble(storeData.getPrefData("lng")));
            // ReadTask downloads off the main thread and calls polyLine when done, so the route
            // can appear after the marker and camera move from onMapLoaded.
            new ReadTask(getActivity(), this).execute(CommonUtils.getDirectionsUrl(currentLoc, pickUpLoc));
        } catch (NumberFormatException nfe) {
            Log.e(TAG, "onMapReady: no driver location yet " + nfe);
        }
    }

    @Override
    public void onMapLoaded() {
        try {
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.getUiSettings().setCompassEnabled(false);
            googleMap.getUiSettings().setMapToolbarEnabled(false);
            googleMap.setBuildingsEnabled(true);
            // Anchor 0.5, 0.5 puts the icon's centre on the pickup point; an exception at any step
            // here skips the rest, including the camera move.
            googleMap.addMarker(new MarkerOptions().position(pickUpLoc).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pickup_32)));
            updateMapCamera(currentLoc);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until both a position and the map exist, so CAB_LOC broadcasts that arrive
     * before the map is ready are dropped.
     */
    private void updateMapCamera(LatLng latLng) {
        if (latLng != null && googleMap != null) {
            // Zoom 18 with a 20-degree tilt gives a close, slightly angled view around the given
            // point.
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(latLng)
                    .zoom(18)
                    .tilt(20)
                    .build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    @Override
    public void polyLine(PolylineOptions lineOptions, String totalDistance) {
        // A failed route, given as null options, draws nothing; the distance text is not used on
        // this screen.
        if (lineOptions != null && googleMap != null)
            googleMap.addPolyline(lineOptions);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.callCustLlyt:
                // With no attached context the permission check is skipped and the call is
                // attempted directly; otherwise a missing CALL_PHONE permission is requested
                // first, and the call is placed from onRequestPermissionsResult.
                if (mCtx != null && ActivityCompat.checkSelfPermission(mCtx, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // The fragment's own requestPermissions is used so the result comes back to
                    // this fragment's onRequestPermissionsResult.
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, Constants.PERMISSION_REQ_CODE_CALL);
                } else
                    callCustomer();
                break;
            case R.id.cancelRideTv:
                CancelReasonDialog cancelReasonDialog = new CancelReasonDialog();
                // Request code 1 links the dialog's result back to this fragment; onActivityResult
                // checks the result code, not this request code.
                cancelReasonDialog.setTargetFragment(CustomerDirection.this, 1);
                cancelReasonDialog.show(getFragmentManager(), "dialog");
                break;
            case R.id.arrivedTv:
                arrived();
                break;
        }
    }

    private void callCustomer() {
        Intent intent = new Intent(Intent.ACTION_CALL);
        // ACTION_CALL places the call without a dialer confirmation, which is why CALL_PHONE is
        // needed.
        intent.setData(Uri.parse("tel:" + customer_mob));
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // Only the first grant result is read, since a single permission is requested.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1 means a reason was picked; its id comes from the REASON_ID extra and is
        // sent with case_value 9 and the crn through the activity's
        // sendData_from_MainActivity_with_progress.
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
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Tells the server the driver is at the pickup, then asks for the CRN on the Start Ride screen.
     */
    private void arrived() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("case_value", 6);
            jsonObject.put("crn", crn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HomeActivity activity = (HomeActivity) getActivity();
        activity.sendData_from_MainActivity_with_progress(jsonObject.toString());

        // StartRide gets the ride fields under the same keys readArguments reads: CRN, MOBILE_NO,
        // CUSTOMER_ID and CUST_IMG.
        Bundle b = new Bundle();
        b.putString("CRN", crn);
        b.putString("MOBILE_NO", customer_mob);
        b.putString("CUSTOMER_ID", customerId);
        b.putString("CUST_IMG", custImg);
        StartRide fragment = new StartRide();
        fragment.setArguments(b);
        activity.replaceFragment(fragment, "StartRide", false);
    }
}
