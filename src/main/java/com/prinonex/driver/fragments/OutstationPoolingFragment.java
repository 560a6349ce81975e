/*
 * Collects an outstation pooling trip on one screen and hands it to
 * OutstationPoolingTrevellingDetailsActivity. Taps on the from field, the to field or the
 * add-location button open a SearchDialog, and its answer comes back through searchResult.
 * mSearchLocation is set just before each dialog opens and decides whether the place fills the
 * from values, fills the to values or is appended to the stop list shown in the RecyclerView. The
 * date and time come back from DateAndTimeDialog through onActivityResult, and plus and minus
 * buttons adjust the passenger count. The next button checks each value in a fixed order before it
 * builds the Intent.
 */
package com.prinonex.driver.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prinonex.driver.R;
import com.prinonex.driver.activity.HomeActivity;
import com.prinonex.driver.activity.OutstationPoolingTrevellingDetailsActivity;
import com.prinonex.driver.adapter.LocationAdapter;
import com.prinonex.driver.bean.Location;
import com.prinonex.driver.custom.CustomButton;
import com.prinonex.driver.custom.CustomTextView;
import com.prinonex.driver.dialogfragment.DateAndTimeDialog;
import com.prinonex.driver.dialogfragment.SearchDialog;
import com.prinonex.driver.interfaces.LocationResultInterface;
import com.prinonex.driver.interfaces.SocketDataParser;
import com.prinonex.driver.utils.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own click listener and as the location-result callback given to each SearchDialog,
 * so the dialogs report back into this instance's fields.
 */
public class OutstationPoolingFragment extends Fragment implements SocketDataParser, View.OnClickListener, LocationResultInterface {
    private static String TAG = "Hello";
    private Context mCtx;
    /**
     * Given to DateAndTimeDialog through setTargetFragment; onActivityResult reads the date and
     * time only when this code comes back.
     */
    public final int DATE_TIME_DIALOG_REQUEST_CODE = 111;

    private RecyclerView mRecyclerView;
    private CustomTextView mBtnNext;
    private CustomTextView mTxtFrom, mTxtTo;
    private RelativeLayout mLytSelectDateTime;
    /**
     * Text view the open search dialog is filling: mTxtFrom, mTxtTo, or null when the result
     * should become a new stop. It has to be set before the dialog is shown, because searchResult
     * reads it when the answer arrives.
     */
    private CustomTextView mSearchLocation;
    private double mFromLat, mFromLng, mToLat, mToLng;

    private CustomButton mBtnAddLocation, mBtnAddPassengers, mBtnSubtractPassengers;
    private ImageView mImgLoc;
    private CustomTextView mTxtAddLocLbl;
    private String mFromLoc, mToLoc, mDate, mTime;
    /**
     * Starts at 0 as an int field; the minus button never takes it below 0, and the next button
     * refuses 0.
     */
    private int mNoOfPassengers;
    private CustomTextView mTxtDateTime, mTxtNoOfPassengers;
    private String mTravellingDateTime;
    /**
     * Drop stops added through the add-location button, in the order they were picked; this list
     * is given to LocationAdapter and sent on to the next screen.
     */
    private List<Location> mList = new ArrayList<>();


    @Override
    public void parseResponse(String response) {

    }

    /**
     * Binds the views before wiring the listeners, because addListener skips any view that initUi
     * left null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        Log.e(TAG, "onCreateView: OutstationPoolingFragment ");
        view = inflater.inflate(R.layout.fragment_outstation_pooling, container, false);
        initUi(view);
        addListener();

        return view;
    }

    /**
     * Keeps the host context for the adapter, the Intent and the HomeActivity cast in onClick;
     * while it is still null, the next button does nothing.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mCtx = context;
    }

    /**
     * Returns false for every touch event and does nothing else with it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Looks up each view once; a null root leaves all view fields null, and the null checks in
     * addListener and the view helpers then skip them.
     */
    private void initUi(View view) {
        if (view != null) {
            mTxtFrom = view.findViewById(R.id.txt_from_loc);
            mTxtTo = (CustomTextView) view.findViewById(R.id.txt_to_loc);
            mLytSelectDateTime = view.findViewById(R.id.lyt_select_date_and_time);
            mTxtDateTime = view.findViewById(R.id.txt_date_time);
            mBtnAddLocation = view.findViewById(R.id.btn_add_loc);
            mBtnAddPassengers = view.findViewById(R.id.btn_add_passengers);
            mBtnSubtractPassengers = view.findViewById(R.id.btn_sub_passenger);
            mRecyclerView = view.findViewById(R.id.recyler_view);
            mTxtAddLocLbl = view.findViewById(R.id.txt_add_location);
            mImgLoc = view.findViewById(R.id.img_add_loc);
            mTxtNoOfPassengers = view.findViewById(R.id.txt_no_of_passengers);
            mBtnNext = view.findViewById(R.id.btn_next);

        }
    }

    private void setVisiblity(View view, int visiblityConst) {
        if (view != null) {
            view.setVisibility(visiblityConst);
        }
    }

    private void addListener() {
        if (mTxtFrom != null) {
            mTxtFrom.setOnClickListener(this);
        }
        if (mTxtTo != null) {
            mTxtTo.setOnClickListener(this);
        }
        if (mLytSelectDateTime != null) {
            mLytSelectDateTime.setOnClickListener(this);
        }
        if (mBtnAddLocation != null) {
            mBtnAddLocation.setOnClickListener(this);
        }
        if (mBtnAddPassengers != null) {
            mBtnAddPassengers.setOnClickListener(this);
        }
        if (mBtnSubtractPassengers != null) {
            mBtnSubtractPassengers.setOnClickListener(this);
        }
        if (mBtnNext != null) {
            mBtnNext.setOnClickListener(this);
        }
    }


    @Override
    public void onClick(View v) {
        Log.e(TAG, "onClick: " + v);
        switch (v.getId()) {
            case R.id.txt_from_loc:
                mSearchLocation = mTxtFrom;
                // Records mTxtFrom as the target before showing the dialog, so searchResult stores
                // the answer as the start point.
                DialogFragment mFromLocDialog = new SearchDialog(getActivity(), this, mSearchLocation, 1);
                mFromLocDialog.show(getFragmentManager(), "location_search_fragment_name");
                break;
            case R.id.txt_to_loc:
                mSearchLocation = mTxtTo;
                DialogFragment mToLocDialog = new SearchDialog(getActivity(), this, mSearchLocation, 2);
                mToLocDialog.show(getFragmentManager(), "location_search_fragment_name");
                break;
            case R.id.lyt_select_date_and_time:
                DialogFragment mDateTimeDialog = new DateAndTimeDialog();
                // Setting this fragment as the target is what routes the dialog's result into
                // onActivityResult with DATE_TIME_DIALOG_REQUEST_CODE.
                mDateTimeDialog.setTargetFragment(this, DATE_TIME_DIALOG_REQUEST_CODE);
                mDateTimeDialog.show(getFragmentManager(), "date_time_dialog_name");
                break;
            case R.id.btn_add_loc:

                mSearchLocation = null; // to discard if from or to location is clicked earlier
                // With a null target, searchResult appends the chosen place to mList instead of
                // overwriting the from or to values.
                DialogFragment mAddLocDialog = new SearchDialog(getActivity(), this, mSearchLocation, 1);
                mAddLocDialog.show(getFragmentManager(), "location_search_fragment_name");
                break;
            case R.id.btn_add_passengers:
                mNoOfPassengers++;
                setNoOfPassengersView();
                break;
            case R.id.btn_sub_passenger:
                // Clamps at zero: a minus tap at 0 leaves 0, while two plus taps followed by one
                // minus tap give 1.
                if (mNoOfPassengers > 0) {
                    mNoOfPassengers--;
                }
                setNoOfPassengersView();
                break;
            case R.id.btn_next:
                if (mCtx != null) {
                    // The cast assumes the host is HomeActivity; any other host would throw
                    // ClassCastException here.
                    HomeActivity activity = (HomeActivity) mCtx;
                    // The checks run in order and stop at the first gap, so with both places empty
                    // only the from message shows. The last check counts stops, so at least one
                    // added stop is required.
                    if (TextUtils.isEmpty(mFromLoc)) {
                        CommonUtils.displayToastMsg(activity, "Please Provide From Location");
                        return;
                    } else if (TextUtils.isEmpty(mToLoc)) {
                        CommonUtils.displayToastMsg(activity, "Please Provide To Location");
                        return;
                    } else if (TextUtils.isEmpty(mDate)) {
                        CommonUtils.displayToastMsg(activity, "Please Provide Date");
                        return;
                    } else if (TextUtils.isEmpty(mTime)) {
                        CommonUtils.displayToastMsg(activity, "Please Provide Time");
                        return;
                    } else if (mNoOfPassengers == 0) {
                        CommonUtils.displayToastMsg(activity, "Please Provide No. Of Passengers");
                        return;
                    } else if (mList != null && mList.isEmpty()) {
                        CommonUtils.displayToastMsg(activity, "Please Provide No. Of Drop Locations");
                        return;
                    }
                    // Coordinates travel as doubles and the passenger count as a String, so 3
                    // becomes "3".
                    Intent intent = new Intent(mCtx, OutstationPoolingTrevellingDetailsActivity.class);
                    intent.putExtra("intent_extra_key_from_loc", mFromLoc);
                    intent.putExtra("intent_extra_key_from_lat", mFromLat);
                    intent.putExtra("intent_extra_key_from_lng", mFromLng);

                    intent.putExtra("intent_extra_key_to_loc", mToLoc);
                    intent.putExtra("intent_extra_key_to_lat", mToLat);
                    intent.putExtra("intent_extra_key_to_lng", mToLng);

                    intent.putExtra("intent_extra_date", mDate);
                    intent.putExtra("intent_extra_time", mTime);
                    intent.putExtra("intent_extra_no_of_passengers", String.valueOf(mNoOfPassengers));

                    // The stop list is wrapped in its own Bundle under arg_bundle_list; the cast
                    // holds because mList is an ArrayList, which is Serializable.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("arg_bundle_list", (Serializable) mList);
                    intent.putExtra("intent_extra_location_list", bundle);

                    startActivity(intent);
                }


                break;
        }
    }

    /**
     * Writes the count as text by joining it to an empty string, so 2 becomes "2".
     */
    private void setNoOfPassengersView() {
        if (mTxtNoOfPassengers != null) {
            mTxtNoOfPassengers.setText("" + mNoOfPassengers);
        }
    }

    /**
     * The place name and coordinates both come from the dialog; location is used without a null
     * check, so the dialog has to pass a non-null one.
     */
    @Override
    public void searchResult(android.location.Location location, CustomTextView txtView, String loc) {
        Log.e(TAG, "searchResult: OutstationPoolingFragment" + loc + "TxtView   " + txtView);
        if (mSearchLocation != null) {
            // equals compares the stored view with each field view to choose which pair of values
            // to overwrite; searching the same field again simply replaces the earlier values.
            if (mSearchLocation.equals(mTxtFrom)) {
                mFromLoc = loc;
                mFromLat = location.getLatitude();
                mFromLng = location.getLongitude();
                mTxtFrom.setText(loc);
            } else if (mSearchLocation.equals(mTxtTo)) {
                mToLoc = loc;
                mToLat = location.getLatitude();
                mToLng = location.getLongitude();
                mTxtTo.setText(loc);
            }
        } else {
            if (mList != null) {
                // Each new stop gets the address, the coordinates and a clear flag of true, then
                // goes to the end of the list before the list view is refreshed.
                Location locationModel = new Location();
                locationModel.setmAddress(loc);
                locationModel.setmLat(location.getLatitude());
                locationModel.setmLng(location.getLongitude());
                locationModel.setmIsClear(true);
                mList.add(locationModel);
                setAdapter();

            }
        }

    }

    /**
     * Joins the two extras with a space for display, so D and T become "D T", while mDate and
     * mTime keep them apart for the Intent. Other request codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle bundle = data.getExtras();
        if (requestCode == DATE_TIME_DIALOG_REQUEST_CODE) {
            mDate = bundle.getString("DATE");
            mTime = bundle.getString("TIME");
            mTravellingDateTime = bundle.getString("DATE") + " " + bundle.getString("TIME");

            if (mTxtDateTime != null) {
                mTxtDateTime.setText(mTravellingDateTime);
            }
        }
    }

    /**
     * The first stop builds the adapter and a vertical LinearLayoutManager and hides the
     * empty-list label and image; later stops only notify the existing adapter. An empty list
     * changes nothing.
     */
    private void setAdapter() {
        if (mRecyclerView != null) {
            if (mList != null && mList.size() > 0) {
                if (mRecyclerView.getAdapter() == null) {
                    LocationAdapter adapter = new LocationAdapter(mCtx, mList);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mCtx);
                    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    mRecyclerView.setLayoutManager(linearLayoutManager);
                    mRecyclerView.setAdapter(adapter);
                    setVisiblity(mTxtAddLocLbl, View.GONE);
                    setVisiblity(mImgLoc, View.GONE);
                } else {
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                    // Posting the scroll lets it run after the new row is laid out; with 3 stops
                    // it scrolls to position 2, which is the last one.
                    mRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            mRecyclerView.smoothScrollToPosition(mRecyclerView.getAdapter().getItemCount() - 1);
                        }
                    });

                }
            }
        }
    }

}
