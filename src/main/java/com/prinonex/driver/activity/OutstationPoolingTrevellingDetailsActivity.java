/*
 * Shows the trip details of an outstation pooling ride and sends them on when the driver confirms.
 * onCreate fills the views and fields from intent extras: the from and to addresses with their
 * coordinates, the date, the time, the passenger count and a serialized list of stops. The stop
 * list is shown in a RecyclerView. Confirming builds a JSON message with case_value 39 and passes
 * it to the static HomeActivity.HOME_ACTIVITY instance, then closes the screen.
 */
package com.prinonex.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.prinonex.driver.R;
import com.prinonex.driver.adapter.LocationAdapter;
import com.prinonex.driver.bean.Location;
import com.prinonex.driver.custom.CustomTextView;
import com.prinonex.driver.helper.SpInstance;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutstationPoolingTrevellingDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    private static String TAG = "Hello";
    private RecyclerView mRecyclerView;
    private CustomTextView mTxtFromLoc, mTxtToLoc, mTxtDate, mTxtTime, mTxtConfirm, mTxtNoOfPassengers;
    private List<Location> mList = new ArrayList<>();

    /**
     * The coordinates stay 0.0 unless the matching intent extra is present, and are only read when
     * the JSON message is built.
     */
    private double mFromLat;
    private double mFromLng;
    private double mToLat;
    private double mToLng;


    Toolbar toolbar;
    TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outstation_pooling_trevelling_details);
        // The order matters: the toolbar must exist before its title is set, views must be found
        // before setViews fills them, and setViews must fill mList before setAdapter checks it.
        initToolbar();
        setToolBarTitle(getString(R.string.toolbarTitle));
        initUi();
        setViews();
        addListener();
        setAdapter();

    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.lyt_toolbar);
        tvTitle = (TextView) toolbar.findViewById(R.id.tvTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // show back button
        getSupportActionBar().setDisplayShowHomeEnabled(true);

    }

    public void setToolBarTitle(String text) {
        tvTitle.setText(text);

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    private void setViews() {
        Intent mIntent = getIntent();
        if (null != mIntent) {
            // Every text extra is guarded by a null check on its view, so a layout without that
            // view just skips the field instead of crashing.
            if (null != mTxtFromLoc && mIntent.hasExtra("intent_extra_key_from_loc")) {
                mTxtFromLoc.setText(mIntent.getStringExtra("intent_extra_key_from_loc"));
            }
            if (mIntent.hasExtra("intent_extra_key_from_lat")) {
                mFromLat = mIntent.getDoubleExtra("intent_extra_key_from_lat", 0.00);
            }
            if (mIntent.hasExtra("intent_extra_key_from_lng")) {
                mFromLng = mIntent.getDoubleExtra("intent_extra_key_from_lng", 0.00);
            }
            if (null != mTxtToLoc && mIntent.hasExtra("intent_extra_key_to_loc")) {
                mTxtToLoc.setText(mIntent.getStringExtra("intent_extra_key_to_loc"));
            }
            if (mIntent.hasExtra("intent_extra_key_to_lat")) {
                mToLat = mIntent.getDoubleExtra("intent_extra_key_to_lat", 0.00);
            }
            if (mIntent.hasExtra("intent_extra_key_to_lng")) {
                mToLng = mIntent.getDoubleExtra("intent_extra_key_to_lng", 0.00);
            }
            if (null != mTxtDate && mIntent.hasExtra("intent_extra_date")) {
                mTxtDate.setText(mIntent.getStringExtra("intent_extra_date"));
            }
            if (null != mTxtTime && mIntent.hasExtra("intent_extra_time")) {
                mTxtTime.setText(mIntent.getStringExtra("intent_extra_time"));
            }
            if (null != mTxtNoOfPassengers && mIntent.hasExtra("intent_extra_no_of_passengers")) {
                mTxtNoOfPassengers.setText("" + mIntent.getStringExtra("intent_extra_no_of_passengers"));
            }
            // The stop list comes as a Bundle extra holding a serialized List under
            // "arg_bundle_list". If that key is absent mList becomes null, and setAdapter and
            // sendConfirmationData both check for that.
            if (null != mRecyclerView && mIntent.hasExtra("intent_extra_location_list")) {
                Bundle mBundle = mIntent.getBundleExtra("intent_extra_location_list");
                mList = (List<Location>) mBundle.getSerializable("arg_bundle_list");
            }
        }
    }

    private void initUi() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyler_view);
        mTxtFromLoc = (CustomTextView) findViewById(R.id.txt_from_loc);
        mTxtToLoc = (CustomTextView) findViewById(R.id.txt_to_loc);
        mTxtDate = (CustomTextView) findViewById(R.id.txt_date);
        mTxtTime = (CustomTextView) findViewById(R.id.txt_time);
        mTxtConfirm = (CustomTextView) findViewById(R.id.btn_confirm);
        mTxtNoOfPassengers = (CustomTextView) findViewById(R.id.txt_no_of_passengers);
    }

    private void addListener() {
        if (null != mTxtConfirm) {
            mTxtConfirm.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                sendConfirmationData();
                break;

        }

    }

    private void setAdapter() {
        // With no stops the RecyclerView gets no adapter and stays empty.
        if (null != mRecyclerView && null != mList && mList.size() > 0) {
            if (null == mRecyclerView.getAdapter()) {
                LocationAdapter mLocationAdapter = new LocationAdapter(this, mList);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
                mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                mRecyclerView.setLayoutManager(mLayoutManager);
                mRecyclerView.setAdapter(mLocationAdapter);
            } else {

                // Only reached if an adapter is already attached, in which case it is told to
                // redraw the current mList.
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    private void sendConfirmationData() {
        JSONObject mObj = new JSONObject();

        try {
            mObj.put("case_value", 39);
            mObj.put("from_address", mTxtFromLoc.getText().toString());
            mObj.put("from_lat", mFromLat);
            mObj.put("from_lng", mFromLng);
            mObj.put("to_address", mTxtToLoc.getText().toString());
            mObj.put("to_lat", mToLat);
            mObj.put("to_lng", mToLng);
            // Date and time are joined with one space into a single value; if either view is empty
            // the value begins or ends with that space.
            mObj.put("travel_date_time", mTxtDate.getText().toString() + " " + mTxtTime.getText().toString());
            mObj.put("driver_id",SpInstance.getInstance(this).getPrefData("customer_id"));
            mObj.put("passengers_allowed", mTxtNoOfPassengers.getText().toString());
            if(null!=mList && mList.size()>0) {
                JSONArray mDestinations = new JSONArray();
                for (int i=0;i<mList.size();i++){
                    Location mLocation = mList.get(i);
                    if(null!=mLocation){
                        JSONObject mLocObj = new JSONObject();
                        mLocObj.put("address",mLocation.getmAddress());
                        mLocObj.put("lat",mLocation.getmLat());
                        mLocObj.put("lng",mLocation.getmLng());
                        // Uses index i instead of appending. If a null stop is skipped, the next
                        // put pads that slot with null, so each array index still matches its
                        // place in mList.
                        mDestinations.put(i,mLocObj);
                    }
                }

                mObj.put("destinations",mDestinations);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // HomeActivity.HOME_ACTIVITY is a static reference; when it is null nothing is sent, but
        // the screen still closes.
        if (HomeActivity.HOME_ACTIVITY != null) {
            Log.e(TAG, "sendConfirmationData: OutstationPoolingTrevellingDetailsActivity "+mObj.toString());
            HomeActivity.HOME_ACTIVITY.sendData_from_MainActivity_with_progress(mObj.toString());
        }
        finish();
    }
}
