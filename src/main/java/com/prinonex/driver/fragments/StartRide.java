/*
 * Lets the driver confirm pickup by typing the last four digits of the ride's CRN, and offers
 * cancellation with a reason. The CRN, customer id, mobile number and image come from the fragment
 * arguments in findViews. parseResponse replaces them when a new_request_details or ongoing_ride
 * message with status "true" arrives. A matching entry sets ride_started to "1", sends a
 * case_value 7 message through HomeActivity and moves to EndRide. A reason chosen in
 * CancelReasonDialog comes back through onActivityResult and is sent as case_value 9.
 */
package com.prinonex.driver.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.prinonex.driver.R;
import com.prinonex.driver.activity.HomeActivity;
import com.prinonex.driver.custom.CustomEditText;
import com.prinonex.driver.custom.CustomTextView;
import com.prinonex.driver.database.Crud;
import com.prinonex.driver.database.LatLngTable;
import com.prinonex.driver.dialogfragment.CancelReasonDialog;
import com.prinonex.driver.helper.SpInstance;
import com.prinonex.driver.interfaces.SocketDataParser;
import com.prinonex.driver.network.NetworkStatus;
import com.prinonex.driver.utils.CommonUtils;
import com.prinonex.driver.utils.StoreData;

import org.json.JSONException;
import org.json.JSONObject;

public class StartRide extends Fragment implements SocketDataParser,View.OnClickListener {
    private CustomEditText crnNoEt;
    private CustomTextView startRideTv,crnNumberTv;
    private LinearLayout cancelRideLlyt;
    private Context mCtx;
    private static String TAG="Hello";
    View v;
    /**
     * CRN must have at least four characters, because the label drops its last four with
     * substring.
     */
    String CRN="",mobileNo="",customerId="",custImg="";
    LatLngTable tableinfo;
    Crud crud = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        container.removeAllViews();
        ((HomeActivity)getActivity()).setTitle("Start Ride", 0);
        v = inflater.inflate(R.layout.fragment_start_ride, container,false);
        findViews(v);
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mCtx=context;

    }

    private void findViews(View v) {
        crnNoEt= (CustomEditText)v.findViewById(R.id.crnNoEt);
        startRideTv= (CustomTextView)v.findViewById(R.id.startRideTv);
        cancelRideLlyt= (LinearLayout)v.findViewById(R.id.cancelRideLlyt);
        crnNumberTv= (CustomTextView)v.findViewById(R.id.crnNumberTv);

        startRideTv.setOnClickListener(this);
        cancelRideLlyt.setOnClickListener(this);

        Bundle bundle = getArguments();
        // Without arguments the fields keep their initial values and the CRN label keeps its
        // layout text until parseResponse fills them.
        if(bundle!=null) {
            mobileNo = bundle.getString("MOBILE_NO");
            CRN = bundle.getString("CRN");
            customerId = bundle.getString("CUSTOMER_ID");
            // For a CRN of "12345678" the label reads "CRN 1234", the part startRide later joins
            // to the typed digits.
            crnNumberTv.setText("CRN "+CRN.substring(0, CRN.length()-4));
            custImg = bundle.getString("CUST_IMG");
        }
    }

    @Override
    public void parseResponse(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // Both keys carry the same fields. Other keys are ignored, and JSON errors are logged
            // and dropped.
            if(jsonObject.getString("key").equals("new_request_details")||jsonObject.getString("key").equals("ongoing_ride")){
                JSONObject responseObj = jsonObject.getJSONObject("response");
                if(responseObj.getString("status").equals("true")){
                    CRN = responseObj.getString("crn");
                    customerId = responseObj.getString("customer_id");
                    mobileNo = responseObj.getString("customer_mobile");
                    crnNumberTv.setText("CRN "+CRN.substring(0, CRN.length()-4));
                    custImg = responseObj.getString("customer_image");
                } else if(responseObj.getString("status").equals("false")){
                    CommonUtils.showAlertDialog(getActivity(),responseObj.getString("message"),"Error");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.startRideTv:
                // Starting needs an attached context and a network connection; otherwise a toast
                // is shown and nothing is sent.
                if(mCtx!=null&&NetworkStatus.isNetworkAvailable(mCtx))
                    startRide();
                else
                    CommonUtils.displayToastMsg((Activity) mCtx,"Sorry,Network problem,Please check your network connection!");
                    break;
            case R.id.cancelRideLlyt:
                CancelReasonDialog dialog = new CancelReasonDialog();
                // Request code 1 targets this fragment, so the dialog's result arrives in
                // onActivityResult.
                dialog.setTargetFragment(StartRide.this,1);
                dialog.show(getFragmentManager(), "dialog");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 is acted on, and it expects a REASON_ID extra. The cancel message
        // pairs that id with the current CRN.
        if(resultCode==1) {
            String reason_id = data.getExtras().getString("REASON_ID");

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("case_value", 9);
                jsonObject.put("crn", CRN);

                jsonObject.put("cancel_reason_response_id", reason_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ((HomeActivity) getActivity()).sendData_from_MainActivity_with_progress(jsonObject.toString());
        }
    }

    /**
     * The label text plus the typed digits rebuilds the full CRN with its "CRN " prefix, which
     * substring(4) removes. With label "CRN 1234" and input "5678" the result is "12345678",
     * accepted only if it equals CRN exactly.
     */
    private void startRide() {
        String crnLastFour =crnNoEt.getText().toString().trim();
        // Input of any length other than four after trimming is rejected before any comparison.
        if(crnLastFour.length()!=4) {
            CommonUtils.displayToastMsg(getActivity(), "Please Enter last 4 digits of CRN Number");
            return;
        }
        String newCRN = crnNumberTv.getText()+crnLastFour;
        String newCRN2 = newCRN.substring(4);
        if(!newCRN2.equals(CRN)){
            CommonUtils.displayToastMsg(getActivity(), "Invalid CRN Number");
            return;
        }

        //set ride started flag
        StoreData storeData = SpInstance.getInstance(getActivity());
        // RideCompleted sets this flag back to "0" when it draws the ride summary.
        storeData.setPrefData("ride_started","1");
        Log.e(TAG, "startRide:  StoreData.RIDE_STARTED"+storeData.getPrefData("ride_started"));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("crn", CRN);
            jsonObject.put("case_value", 7);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Hides the keyboard left open by the CRN field; v here is the fragment's root view field,
        // not a click argument.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        ((HomeActivity) getActivity()).sendData_from_MainActivity_with_progress(jsonObject.toString());
        // The screen switches to EndRide right after sending, without waiting for a reply.
        EndRide endRide = new EndRide();
        ((HomeActivity)getActivity()).replaceFragment(endRide, "EndRide", false);
    }

}
