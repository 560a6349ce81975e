/*
 * Shows the driver the summary of a finished ride and requests an invoice email for it. A socket
 * message with key ride_completed reaches parseResponse, which keeps the response object.
 * Whichever of parseResponse and onCreateView runs second draws that object through
 * setRideSummary, which also copies the crn that sendInvoice posts as order_id. Drawing the
 * summary clears local ride records and sets the ride_started preference back to "0", the flag
 * StartRide sets to "1". The submit button empties the back stack and opens the dashboard.
 */
package com.prinonex.driver.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.loopj.android.http.RequestParams;
import com.prinonex.driver.R;
import com.prinonex.driver.activity.HomeActivity;
import com.prinonex.driver.bean.IPaceModel;
import com.prinonex.driver.controller.WebServiceController;
import com.prinonex.driver.custom.CircleImageView;
import com.prinonex.driver.custom.CustomTextView;
import com.prinonex.driver.database.Crud;
import com.prinonex.driver.helper.LoadImage;
import com.prinonex.driver.helper.SpInstance;
import com.prinonex.driver.interfaces.IJsonParser;
import com.prinonex.driver.interfaces.SocketDataParser;
import com.prinonex.driver.interfaces.WebInterface;
import com.prinonex.driver.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replies arrive by three routes: socket messages in parseResponse, web-service replies in
 * getResponse and failureResponse, and parsed models in getParsedResponse.
 */
public class RideCompleted extends Fragment implements SocketDataParser,IJsonParser,WebInterface {

    private CustomTextView pickAddTv,dropAddTv,dateTimeTv,custNameTv,tripCostTv,submitBtn;
    private Context mCtx;
    private CircleImageView custImgIv;
    private static String TAG="Hello";
    private RelativeLayout lytWallet,lytCash;
    private CustomTextView txtAmtPaidByCash,txtAmtPaidByWallet;
    /**
     * Response object of the last ride_completed message whose status was "true". It is null until
     * one arrives, and then findViews draws nothing and onCreateView sends no invoice.
     */
    private JSONObject mJsonObjRes;
    /**
     * crn is copied from the summary in setRideSummary and sent as order_id by sendInvoice.
     */
    private String amt="",crn="";
    public RideCompleted() {
        Log.e(TAG, "RideCompleted: constructor ********" );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView: RideCompleted" );
        // Clears views already in the container so this screen is not drawn over what was there.
        container.removeAllViews();
        ((HomeActivity)getActivity()).setTitle("Ride Completed", 0);
        View v = inflater.inflate(R.layout.fragment_ride_completed, container,false);
        // Shows the soft keyboard when the window gains focus and resizes the window around it
        // rather than covering content.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // findViews must run before sendInvoice because setRideSummary is what fills crn. If no
        // summary has arrived yet, parseResponse sends the invoice when it does.
        findViews(v);
        if (mJsonObjRes != null)
            sendInvoice();
        return v;
    }

    /**
     * Posts crn as order_id under request id 1, the id getResponse checks for the reply. Both
     * callers run it only when mJsonObjRes is set.
     */
    private void sendInvoice() {
        RequestParams params = new RequestParams();
        params.put("order_id",crn);
        WebServiceController webServiceController = new WebServiceController(getActivity(),this);
        webServiceController.sendRequest("https://203.0.113.10/super_go/driverapi/send_invoice_email",params,1);
    }

    private void findViews(View v) {
        pickAddTv= (CustomTextView)v.findViewById(R.id.pickAddTv);
        dropAddTv= (CustomTextView)v.findViewById(R.id.dropAddTv);
        dateTimeTv= (CustomTextView)v.findViewById(R.id.dateTimeTv);
        custImgIv= (CircleImageView)v.findViewById(R.id.custImgIv);
        custNameTv= (CustomTextView)v.findViewById(R.id.custNameTv);
        tripCostTv= (CustomTextView)v.findViewById(R.id.tripCostTv);
        submitBtn= (CustomTextView)v.findViewById(R.id.submit_btn);
        lytWallet= (RelativeLayout)v.findViewById(R.id.lyt_wallet);
        lytCash= (RelativeLayout)v.findViewById(R.id.lyt_cash);
        txtAmtPaidByCash= (CustomTextView)v.findViewById(R.id.txt_amt_cash_value);
        txtAmtPaidByWallet= (CustomTextView)v.findViewById(R.id.txt_amt_wallet_value);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rideCompleted();
            }
        });
        // The summary is filled here if parseResponse stored a response before this view was
        // created; otherwise parseResponse fills it.
        try {
            setRideSummary(mJsonObjRes);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((HomeActivity)getActivity()).removeRideData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.e(TAG, "onAttach: RideCompleted" );
        // setRideSummary needs this context before it touches the database or any view, so a
        // response drawn before attachment does nothing.
        this.mCtx=context;
    }

    @Override
    public void parseResponse(String jsonString) {
        Log.e(TAG, "parseResponse: RideCompleted ********"+jsonString );
        try {
            JSONObject jsonObject= new JSONObject(jsonString);
            // Only ride_completed messages are handled and other keys are ignored. A missing key
            // or response field throws JSONException, which is logged and dropped.
            if(jsonObject.getString("key").equals("ride_completed")){
                Log.e(TAG, "parseResponse: RideCompleted **********" );
                JSONObject responseObject = jsonObject.getJSONObject("response");
                if(responseObject.getString("status").equals("true")) {
                    Log.e(TAG, "parseResponse: status ******");
                    // Stored for findViews; drawn and invoiced here when the view already exists.
                    mJsonObjRes=responseObject;
                    if (getView() != null) {
                        setRideSummary(mJsonObjRes);
                        sendInvoice();
                    }

                } else if(responseObject.getString("status").equals("false")){
                    // A status of "false" shows the server message as a toast; any other status
                    // value does nothing.
                    CommonUtils.displayToastMsg(getActivity(),responseObject.getString("message"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * Does nothing unless both the JSON and the attached context exist. A missing required field
     * throws JSONException to the caller part way through, leaving the earlier fields already set.
     */
    private void setRideSummary(JSONObject jsonObject) throws JSONException {

        if(jsonObject!=null) {
        if(mCtx!=null) {
            // These resets run whenever a summary is drawn, before any view is filled.
            new Crud(mCtx).delete_records();
            SpInstance.getInstance(getActivity()).setPrefData("ride_started","0");
            pickAddTv.setText(jsonObject.getString("start_address"));
            dropAddTv.setText(jsonObject.getString("end_address"));
            custNameTv.setText(jsonObject.getString("customer_name"));
            crn =jsonObject.getString("crn");

            dateTimeTv.setText(jsonObject.getString("start_ride_time"));
            tripCostTv.setText("Trip Cost  \u20b9"+jsonObject.getString("final_amount"));
            LoadImage.imageLoader(custImgIv, jsonObject.getString("customer_image"), R.drawable.user_img_dummy);

            if(jsonObject.has("wallet_amount_paid")) {
                if (jsonObject.getString("wallet_amount_paid").equalsIgnoreCase("0")) {
                    lytWallet.setVisibility(View.GONE);
                } else {
                    lytWallet.setVisibility(View.VISIBLE);
                    if (txtAmtPaidByWallet != null) {
                        txtAmtPaidByWallet.setText("\u20b9" + jsonObject.getString("wallet_amount_paid"));

                    }
                }
            }
            if(jsonObject.has("cash_amount_paid")) {
                if (jsonObject.getString("cash_amount_paid").equalsIgnoreCase("0")) {
                    lytCash.setVisibility(View.GONE);
                } else {
                    lytCash.setVisibility(View.VISIBLE);
                    if (txtAmtPaidByCash != null) {
                        txtAmtPaidByCash.setText("\u20b9" + jsonObject.getString("cash_amount_paid"));
                    }
                }
            }
        }
        }
    }
    /**
     * Pops every back-stack entry, the first included, before replacing the screen with the
     * dashboard, so Back does not return to earlier entries.
     */
    private void rideCompleted() {

        //Remove previous backstack
        getFragmentManager().popBackStack(null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
        DashboardFragment dashboardFragment = new DashboardFragment();
        ((HomeActivity)getActivity()).replaceFragment(dashboardFragment, "DashboardFragment", false);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void getResponse(String jsonString,int mRequestId) throws JSONException {
        // Request id 1 is the invoice reply from sendInvoice. A reply whose status cannot be read
        // as a boolean throws JSONException to the caller.
        if(mRequestId==1) {
            if(jsonString!=null){
                JSONObject jsonObj =  new JSONObject(jsonString);
                boolean success = jsonObj.getBoolean("status");
            }
        }
    }

    @Override
    public void failureResponse(int mRequestId) throws JSONException {
    }


    @Override
    public void getParsedResponse(IPaceModel paceModel, int responseId) {
    }
}
