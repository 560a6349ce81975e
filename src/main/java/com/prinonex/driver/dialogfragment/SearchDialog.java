/*
 * Lets the user search for a pick-up or drop place, see it pinned on a map and hand the choice
 * back to a LocationResultInterface. The stored "lat" and "lng" preferences give the starting
 * camera target. onCreateView inflates the search layout, asks the map fragment for its map and
 * wires up an autocomplete field. Each pick is looked up to a LatLng, which replaces the pin and
 * moves the camera. onMapReady and onMapLoaded arrive asynchronously, so pin and camera calls do
 * nothing until mMap is set, and onDestroyView removes the map fragment from the activity again.
 */
package com.prinonex.driver.dialogfragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.prinonex.driver.R;
import com.prinonex.driver.custom.CustomButton;
import com.prinonex.driver.custom.CustomTextView;
import com.prinonex.driver.helper.GooglePlaceApi;
import com.prinonex.driver.helper.SpInstance;
import com.prinonex.driver.interfaces.LocationResultInterface;

public class SearchDialog extends DialogFragment implements
        OnMapReadyCallback,GoogleMap.OnMapLoadedCallback,View.OnClickListener
{
    // Class Declarations
    private GoogleMap mMap;
    /**
     * Pin for the picked place. Each new pick removes it and adds a fresh one.
     */
    private Marker mCurrentLocMarker;
    private CustomButton mBtnDone,mBtnCancel;
    /**
     * The last resolved pick, which is what Done hands back.
     */
    private Location mLocation;
    private AutoCompleteTextView mLocationText;
    private LatLng mPickLoc;
    private String mAddress;
    /**
     * Camera and pin target: first the stored position, then each picked place.
     */
    private LatLng mCurrentLoc;
    /**
     * Kept across onCreateView calls so that a view left from an earlier inflation can be detached
     * from the container.
     */
    View view;
    SupportMapFragment mMapFragment;
    private static String TAG="Hello";
    Context context;
    LocationResultInterface myInterface;
    /**
     * Passed back unchanged with each result through searchResult.
     */
    CustomTextView setLocTv;
    /**
     * 1 selects the pick-up hint and icon and 2 the drop ones. Any other value keeps the layout's
     * defaults.
     */
    int locationType;

    @SuppressLint("ValidFragment")
    public SearchDialog(Context context, Object mInterface, CustomTextView setLocTv,int locType) {
        Log.e(TAG, "SearchDialog: *************");
        this.context=context;
        // The cast throws ClassCastException unless mInterface implements LocationResultInterface.
        // A null mInterface passes the cast.
        this.myInterface= (LocationResultInterface) mInterface;
        this.setLocTv=setLocTv;
        this.locationType=locType;
    }

    /**
     * The system re-creates fragments through this constructor, which leaves context, myInterface
     * and setLocTv null and locationType 0. Done then hands the result to no one.
     */
    public SearchDialog() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e(TAG, "onActivityCreated: SearchDialog***********");
        // Both values are read as strings, and the position is used only when both are non-empty.
        // parseDouble throws NumberFormatException if either is not numeric text.
        String currLatitude = SpInstance.getInstance(context).getPrefData("lat");
        String currLongitude = SpInstance.getInstance(context).getPrefData("lng");

        if (!currLatitude.isEmpty() && !currLongitude.isEmpty()) {
            double latitude = Double.parseDouble(currLatitude);
            double longitude = Double.parseDouble(currLongitude);
            mCurrentLoc = new LatLng(latitude, longitude);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView: SearchDialog***************");
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Clears earlier views out of the container before inflating again.
        if (container != null) {
            container.removeAllViews();
        }

        if (view != null && container != null)
            container.removeView(view);

        // If inflation throws, the exception is only printed and view keeps its old value (null on
        // the first call), which is what gets returned.
        try {
            view = inflater.inflate(R.layout.search_places_lyt, container, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // The map fragment is looked up in the activity's fragment manager, the same manager
            // onDestroyView later removes it from. If it is not found, no map is requested, and
            // pin and camera calls stay no-ops.
            mMapFragment = (SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.map_places);
        } else
            mMapFragment = (SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.map_places);

        if (mMapFragment != null) {
            // The map arrives later through onMapReady, not during this call.
            mMapFragment.getMapAsync(this);
        }

        if (view != null) {
            findViews(view);
            addListener();
        }

        return view;
    }

    private void addListener()
    {
        if (mBtnDone != null) {
            mBtnDone.setOnClickListener(this);
        }
        if (mBtnCancel != null) {
            mBtnCancel.setOnClickListener(this);
        }
    }

    private void findViews(View view)
    {
        mLocationText = (AutoCompleteTextView) view.findViewById(R.id.Locality);
        mBtnDone = (CustomButton) view.findViewById(R.id.btn_done);
        mBtnCancel = (CustomButton) view.findViewById(R.id.btn_cancel);
        if (locationType==1) {
            mLocationText.setHint("Enter PickUp location");
            mLocationText.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_search, 0,
                    R.drawable.ic_pick_loc, 0);
        } else if (locationType==2) {
            mLocationText.setHint("Enter Drop location");
            mLocationText.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_search, 0,
                    R.drawable.ic_drop_point_20, 0);
        }

        // Forces the soft keyboard open as soon as the views are bound. A pick hides it again.
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        mLocationText.setAdapter(new GooglePlaceApi.GooglePlacesAutocompleteAdapter(getActivity(), R.layout.search_list_item));

        mLocationText.setOnItemClickListener(new AdapterView.OnItemClickListener()
                                             {
                                                 @Override
                                                 public void onItemClick(AdapterView<?> parent, View arg1, int position, long id)
                                                 {
                                                     // The clicked position also indexes
                                                     // GooglePlaceApi.placeList to get the place id, so
                                                     // that list must be in the same order as the
                                                     // adapter's items.
                                                     mAddress = (String) parent.getItemAtPosition(position);
                                                     Log.e("address", mAddress);
                                                     LatLng value = GooglePlaceApi.getLocationFromAddress(mAddress, getActivity(),
                                                             GooglePlaceApi.placeList.get(position).getPlace_id());
                                                     // A new Location replaces the old one on every pick.
                                                     // If the lookup yields no LatLng, mLocation is null
                                                     // and the exception is caught. Done hands nothing
                                                     // on while mLocation is null.
                                                     mLocation = value == null ? null : new Location("");
                                                     try {
                                                         InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                         imm.hideSoftInputFromWindow(SearchDialog.this.view.getWindowToken(), 0);
                                                         mLocation.setLatitude(value.latitude);
                                                         mLocation.setLongitude(value.longitude);

                                                         // The picked point becomes both the pin position
                                                         // used by updateCurrentLocMarker and the camera
                                                         // target.
                                                         mCurrentLoc = new LatLng(value.latitude, value.longitude);

                                                         // The old pin is removed before a new one is added,
                                                         // so at most one pin from this dialog remains on the
                                                         // map.
                                                         if (mCurrentLocMarker != null) {
                                                             Log.e(TAG, "onItemClick: SearchDialog  mCurrentLocMarker != null" + mCurrentLocMarker);
                                                             mCurrentLocMarker.remove();
                                                             mCurrentLocMarker = updateCurrentLocMarker();
                                                         } else {
                                                             Log.e(TAG, "onItemClick: mCurrentLocMarker == null" + mCurrentLocMarker);
                                                             mCurrentLocMarker = updateCurrentLocMarker();
                                                         }
                                                         updateMapCamera(mCurrentLoc);
                                                     } catch (Exception e) {
                                                         e.printStackTrace();
                                                     }
                                                 }
                                             }

        );
    }



    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog(); //this dialog is FROM THE FRAGMENT CLASS
        // Without a dialog there is no window to size.
        if (dialog == null)
            return;

        //noinspection ConstantConditions
        dialog.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // A transparent window background drops the dialog frame, so only the layout's own
        // background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.e(TAG, "onMapReady: SearchDialog" + googleMap);
        mMap = googleMap;
        // Settings and the first camera move wait for onMapLoaded, which fires once the map has
        // finished rendering.
        mMap.setOnMapLoadedCallback(this);
    }

    @Override
    public void onMapLoaded() {
        Log.e(TAG, "onMapLoaded: SearchDialog");

        if (mMap != null) {
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            mMap.getUiSettings().setCompassEnabled(false);
            mMap.getUiSettings().setMapToolbarEnabled(false);
            mMap.setBuildingsEnabled(true);
            // Centres on the stored position from onActivityCreated, or on a pick made before the
            // map loaded. When neither has been set, the camera keeps its default.
            updateMapCamera(mCurrentLoc);
        }
    }

    /**
     * Does nothing while the target or the map is null. For example, a pick made before onMapReady
     * moves no camera, but onMapLoaded later centres on that same mCurrentLoc.
     */
    private void updateMapCamera(LatLng target) {
        if (target!=null) {
            if (mMap != null) {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(target)
                        .zoom(14)
                        .tilt(20)
                        .build();
                // Animates to zoom 14 with a 20 degree tilt instead of jumping there.
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }
    }

    /**
     * Adds a pin at mCurrentLoc with its icon centred on the point (anchor 0.5, 0.5) and stores it
     * in the field. With no map, nothing is added and the field's current value is returned.
     */
    private Marker updateCurrentLocMarker() {
        if (mMap != null) {
            mCurrentLocMarker = mMap.addMarker(new MarkerOptions()
                    .position(mCurrentLoc)
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_dropoff_32)));
        }
        return mCurrentLocMarker;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_done:
                if (mLocation == null) break;
                // The result carries the picked Location, the text view given to the constructor
                // and the picked address. With no interface, the dialog still closes without
                // reporting.
                if (myInterface != null) myInterface.searchResult(mLocation,setLocTv,mAddress);
                dismiss();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }

    /**
     * onPause, onStop and onDestroy only log the lifecycle step.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "onPause: SearchDialog");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy: SearchDialog");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG, "onStop: SearchDialog");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e(TAG, "onDestroyView: SearchDialog");

        // The map fragment lives in the activity's fragment manager, so it outlives this view
        // unless it is removed here. Removing it lets the next inflation of the layout register a
        // map fragment under the same id. commitAllowingStateLoss lets the removal run even after
        // the activity has saved its state.
        if (mMapFragment != null) {
            Log.i(TAG, "onPause: MapFragment " + mMapFragment);
            getActivity().getSupportFragmentManager().beginTransaction().remove(mMapFragment).commitAllowingStateLoss();
            Log.e(TAG, "onDestroyView: " + mMapFragment);

        }

    }

}
