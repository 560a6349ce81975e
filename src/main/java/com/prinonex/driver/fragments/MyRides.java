/*
 * Shows the driver's past rides and reacts to some socket events while the screen is open.
 * Building the view sends the driver id to the ride-history web service, and getResponse turns the
 * "past" array into beans for a YourRidesAdapter or shows an empty-state layout. parseResponse
 * handles socket messages. A "driver_response" closes the driver-search dialog, moves the activity
 * to its home screen and drops the matching ride from the shared al_rides list. Connect and
 * disconnect events are stored as a duty flag in preferences.
 */
package com.prinonex.driver.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.prinonex.driver.R;
import com.prinonex.driver.activity.HomeActivity;
import com.prinonex.driver.adapter.YourRidesAdapter;
import com.prinonex.driver.bean.IPaceModel;
import com.prinonex.driver.bean.YourRidesBean;
import com.prinonex.driver.controller.WebServiceController;
import com.prinonex.driver.helper.SpInstance;
import com.prinonex.driver.interfaces.IJsonParser;
import com.prinonex.driver.interfaces.SocketDataParser;
import com.prinonex.driver.interfaces.WebInterface;
import com.prinonex.driver.utils.CommonUtils;
import com.prinonex.driver.utils.StoreData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRides extends Fragment implements SocketDataParser, WebInterface, IJsonParser {

    LinearLayout noDataLlyt;
    /**
     * Filled by getResponse and handed to the adapter as its list, so removals made in
     * parseResponse appear once notifyDataSetChanged is called.
     */
    ArrayList<YourRidesBean> al_rides = new ArrayList<>();
    private ListView listview;
    private StoreData sp;
    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView, so the preferences
     * lookup there has a context.
     */
    private Context mCtx;
    private static String TAG = "Hello";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears whatever the container already holds; the layout is then inflated with
        // attachToRoot false so the host attaches it.
        container.removeAllViews();
        sp = SpInstance.getInstance(mCtx);
        ((HomeActivity) getActivity()).setTitle("Your rides", R.id.nav_my_rides);
        View v = inflater.inflate(R.layout.fragment_my_rides, container, false);
        findViews(v);
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mCtx = context;
    }

    private void findViews(View v) {
        listview = (ListView) v.findViewById(R.id.listview);
        noDataLlyt = (LinearLayout) v.findViewById(R.id.noDataLlyt);

        // Starts the history request as soon as the views exist; the reply comes back through
        // getResponse, or failureResponse on a server error.
        StoreData storeData = SpInstance.getInstance(getActivity());
        WebServiceController wsc = new WebServiceController(getActivity(), this);
        RequestParams request = new RequestParams();
        // The driver id is read from the preference stored under "customer_id".
        request.put("driver_id", storeData.getPrefData("customer_id"));
        wsc.sendRequest("https://203.0.113.11/ride_app/driverapi/driver_History", request, 1);
    }

    @Override
    public void parseResponse(String data) {
        Log.e(TAG, "parseResponse: MyRides" + data);
        if (data != null) {
            try {
                JSONObject job = new JSONObject(data);
                String key = job.getString("key");
                switch (key) {
                    case "driver_response":
                        if (job.has("response")) {
                            JSONObject response_body = job.getJSONObject("response");
                            // Skips the work if the fragment is detached or being removed, since
                            // the dialog lookup and the activity cast both need a live activity.
                            if (getActivity() != null && !isRemoving()) {
                                dismissDriverSearchDialog();
                                ((HomeActivity) getActivity()).navigate_to_homeWithPassFragment(response_body.getString("message"), response_body.getString("driver_name"), response_body.getString("mobile_no"));
                                if (listview != null) {
                                    if (al_rides != null && al_rides.size() > 0) {
                                        YourRidesAdapter adapter = (YourRidesAdapter) listview.getAdapter();
                                        if (adapter != null) {
                                            // Compares each ride's crn with the crn in the
                                            // message.
                                            for (int i = 0; i < al_rides.size(); i++) {
                                                if (al_rides.get(i).getCrn().equals(response_body.getString("crn"))) {
                                                    al_rides.remove(i);
                                                    adapter.notifyDataSetChanged();
                                                    if (sp != null)
                                                        sp.setPrefData("ride_crn", "");
                                                    // Returning right after the single removal keeps the
                                                    // loop from going on over shifted indexes. The
                                                    // "ride_crn" preference is cleared only when a match
                                                    // is found.
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case "disconnect":
                        // Socket state is kept as "keyDuty": "1" after socket_connected, and "0"
                        // after disconnect or socket_disconnected.
                        setDriverDutyStatus("0");
                        break;
                    case "socket_connected":
                        setDriverDutyStatus("1");
                        break;
                    case "socket_disconnected":
                        setDriverDutyStatus("0");
                        break;
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    private void setDriverDutyStatus(String status) {
        if (sp != null)
            sp.setPrefData("keyDuty", status);
    }

    @Override
    public void getParsedResponse(IPaceModel paceModel, int apiRef) {

    }

    @Override
    public void getResponse(String responseString, int apiRef) throws JSONException {

        Log.e(TAG, "getResponse: " + responseString);
        // A reply without "status", or any required ride field missing, makes getString throw
        // JSONException out of this method. Any status other than the string "true" leaves the
        // screen unchanged.
        JSONObject jsonObject = new JSONObject(responseString);
        String status = jsonObject.getString("status");
        if (status.equals("true")) {
            JSONArray pastRideArray = jsonObject.getJSONArray("past");
            // Cleared first so a repeated response replaces the list instead of adding duplicates.
            al_rides.clear();
            if (pastRideArray.length() > 0) {
                for (int j = 0; j < pastRideArray.length(); j++) {
                    JSONObject rideObject = pastRideArray.getJSONObject(j);
                    YourRidesBean yrb = new YourRidesBean();
                    yrb.setCrn(rideObject.getString("order_id"));
                    yrb.setmCustomerId(rideObject.getString("customer_id"));
                    yrb.setTotalFare(rideObject.getString("final_fare"));
                    yrb.setDropArea(rideObject.getString("drop_area_name"));
                    yrb.setPickArea(rideObject.getString("pickup_area_name"));
                    yrb.setmPickUpCoordinates(rideObject.getString("pickup_coordinates"));
                    yrb.setStatus(rideObject.getString("order_status"));
                    yrb.setCustomerName(rideObject.getString("customer_name"));
                    yrb.setCustomerMobileNo(rideObject.getString("customer_mobile"));
                    yrb.setDateTime(rideObject.getString("created_on"));
                    yrb.setCustomerImg(rideObject.getString("customer_image"));
                    yrb.setBaseFare(rideObject.getString("total_fare"));
                    yrb.setDroptime(rideObject.getString("drop_date_time"));
                    yrb.setPicktime(rideObject.getString("pickup_date_time"));
                    yrb.setDistance(rideObject.getString("total_distance_traveled"));
                    yrb.setTime(rideObject.getString("total_time_traveled"));
                    yrb.setPayType(rideObject.getString("payment_type"));
                    yrb.setTax(rideObject.getString("total_tax"));
                    yrb.setmTotalCompanyCommission(rideObject.getString("total_company_commission"));
                    yrb.setmTotalDriverCommission(rideObject.getString("total_driver_commission"));
                    yrb.setmAmtPaidByWallet(rideObject.getString("wallet_amount_paid"));
                    yrb.setmAmtPaidByCash(rideObject.getString("cash_amount_paid"));
                    yrb.setmRideStartedTime(rideObject.getString("ride_start_time"));
                    // Estimated price and distance are optional; the other fields are required.
                    if (rideObject.has("estimated_price")) {
                        yrb.setmEstimatedPrice(rideObject.getString("estimated_price"));
                    }
                    if (rideObject.has("estimated_distance")) {
                        yrb.setmEstimatedDistance(rideObject.getString("estimated_distance"));
                    }
                    al_rides.add(yrb);
                }
                // A new adapter is built for every non-empty response.
                listview.setAdapter(new YourRidesAdapter(getActivity(), al_rides));
            } else {
                // An empty "past" array hides the list and shows the no-data layout instead.
                listview.setVisibility(View.GONE);
                noDataLlyt.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Method called when web service fails
     *
     * @param serverCode
     */
    @Override
    public void failureResponse(final int serverCode) throws JSONException {

        // Hands the server code to CommonUtils, which shows the error for this activity.
        CommonUtils.serverErrorDisplay(serverCode, getActivity());
    }

    public void dismissDriverSearchDialog() {
        if (getActivity() != null) {
            // Finds the dialog by its tag; if nothing with that tag is shown, only a log line is
            // written.
            Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag(
                    "DriverSearchDialog"
            );
            if (prev != null) {
                DialogFragment df = (DialogFragment) prev;
                // Dismisses only when the fragment is actually acting as a dialog.
                if (df.getShowsDialog()) {
                    df.dismiss();
                }
            } else {
                Log.e("dialogFragStatus", "coming null in confirm booking");
            }
        } else {
            Log.e("Dialog", "unable to dismiss dialog activity is null");
        }
    }
}
