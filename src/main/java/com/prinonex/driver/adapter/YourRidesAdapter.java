/*
 * Binds a list of YourRidesBean ride records to list rows, filling each row's CRN, date, pickup
 * and drop addresses and status text. The status string drives both the row styling and what a tap
 * does. A tap can open a CustomerDirection or StartRide fragment through HomeActivity, show an
 * OutstationRideDetailsFragment dialog, or start RideDetailsActivity with the ride's fare data. A
 * separate button, shown only for "Upcoming Ride", sends a JSON request through HomeActivity and
 * then opens a DriverSearchDialog. The tap handlers cast the context to HomeActivity without
 * checking its type, so the adapter relies on being created with that activity.
 */
package com.prinonex.driver.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.prinonex.driver.R;
import com.prinonex.driver.activity.HomeActivity;
import com.prinonex.driver.activity.RideDetailsActivity;
import com.prinonex.driver.bean.YourRidesBean;
import com.prinonex.driver.custom.CircleImageView;
import com.prinonex.driver.custom.CustomTextView;
import com.prinonex.driver.dialogfragment.DriverSearchDialog;
import com.prinonex.driver.dialogfragment.OutstationRideDetailsFragment;
import com.prinonex.driver.fragments.CustomerDirection;
import com.prinonex.driver.fragments.StartRide;
import com.prinonex.driver.helper.SpInstance;
import com.prinonex.driver.utils.CommonUtils;
import com.prinonex.driver.utils.StoreData;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class YourRidesAdapter extends BaseAdapter {

    /**
     * Stays null when the constructor gets a null context; getView then cannot inflate a new row
     * and returns the null convertView it was given.
     */
    LayoutInflater inflater;
    Context context;
    /**
     * Tag for the Log.e calls made when a row is bound and when its status label is tapped.
     */
    private static String TAG = "Hello";

    /**
     * After construction this refers to the caller's list itself, so changes the caller makes to
     * that list show up in getCount and getItem.
     */
    ArrayList<YourRidesBean> al_rides = new ArrayList<>();
    /**
     * One field shared by all rows and overwritten by every ViewHolder constructor, so it holds
     * the status text colors of the most recently inflated row; inactive statuses reset to it.
     */
    private ColorStateList mColorOrderStatus;

    /**
     * The list must be non-null, because getCount and getItem call it directly.
     */
    public YourRidesAdapter(Context context, ArrayList<YourRidesBean> al_rides) {
        this.context = context;
        this.al_rides = al_rides;
        if (this.context != null)
            inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return al_rides.size();
    }

    @Override
    public YourRidesBean getItem(int position) {
        // Position must lie between 0 and getCount() - 1, or ArrayList.get throws
        // IndexOutOfBoundsException.
        return al_rides.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int pos, View v, ViewGroup vg) {
        ViewHolder mViewHolder = null;
        // A recycled convertView keeps its ViewHolder in the view tag, which avoids repeating
        // findViewById on every bind.
        if (v == null) {
            if (inflater != null) {
                v = inflater.inflate(R.layout.rides_list_item, vg, false);
                mViewHolder = new ViewHolder(v);
                v.setTag(mViewHolder);
            }
        } else {
            mViewHolder = (ViewHolder) v.getTag();
        }
        Log.e(TAG, "getView: pos ******" + pos);

        // The bean is fetched even when no holder exists; in that case nothing is bound and v is
        // returned as is.
        final YourRidesBean currentData = getItem(pos);
        if (mViewHolder != null) {
            // A CRN of "1042" is shown as "CRN 1042".
            mViewHolder.crnNumberTv.setText("CRN " + currentData.getCrn());
            mViewHolder.dateTimeTv.setText(currentData.getDateTime());
            mViewHolder.dropAddTv.setText(currentData.getDropArea());
            mViewHolder.pickAddTv.setText(currentData.getPickArea());
            mViewHolder.statusTv.setText(currentData.getStatus());

        // Statuses are matched by exact, case-sensitive string equality, so getStatus must not
        // return null here or in the listeners below.
        if (currentData.getStatus().equals("Upcoming Ride")) {
                mViewHolder.mTxtPass.setVisibility(View.VISIBLE);
                setBackColor(mViewHolder.mTxtPass, R.color.colorDarkAppVersionColor);
                mViewHolder.mTxtPass.setTextColor(ContextCompat.getColor(context, R.color.white));
            }
            else
                mViewHolder.mTxtPass.setVisibility(View.GONE);

            // Only these three active statuses get the filled background with white text.
            if (currentData.getStatus().equals("Start Ride") || currentData.getStatus().equals("Upcoming Ride") || currentData.getStatus().equals("Reached Location")) {
                setBackColor(mViewHolder.statusTv, R.color.colorDarkAppVersionColor);
                mViewHolder.statusTv.setTextColor(ContextCompat.getColor(context, R.color.white));

            } else {
                // Views are recycled, so the background and text color must be reset here;
                // otherwise a row reused from an active ride would keep the highlight.
                setBackColor(mViewHolder.statusTv, R.color.colorTransparent);
                mViewHolder.statusTv.setTextColor(mColorOrderStatus);
            }
            // A new listener is set on each bind and captures currentData, so a recycled view acts
            // on the ride it now shows rather than the earlier one.
            mViewHolder.statusTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  Log.e(TAG, "onClick: "+v );
                    if (currentData.getStatus().equals("Start Ride")) {
                        Bundle b1 = new Bundle();
                        b1.putString("CRN", currentData.getCrn());
                        b1.putString("MOBILE_NO", currentData.getCustomerMobileNo());
                        b1.putString("CUSTOMER_ID", currentData.getmCustomerId());
                        b1.putString("CUST_IMG", currentData.getCustomerImg());
                        // The pickup coordinates must be a "lat,lng" string containing a comma:
                        // "12.97,77.59" splits into "12.97" and "77.59", while a string with no
                        // comma makes lat_lng_array[1] throw ArrayIndexOutOfBoundsException.
                        String lat_lng = currentData.getmPickUpCoordinates();
                        String lat_lng_array[] = lat_lng.split(",");

                        b1.putString("arg_out_pick_lat", lat_lng_array[0]);
                        b1.putString("arg_out_pick_lng", lat_lng_array[1]);
                        b1.putString("arg_out_drop_area", currentData.getDropArea());
                        // The unsplit coordinate string is passed as well, alongside the separate
                        // lat and lng values.
                        b1.putString("arg_out_pick_up_loc", currentData.getmPickUpCoordinates());
                        b1.putString("arg_out_customer_name", currentData.getCustomerName());
                        CustomerDirection customerDirection = new CustomerDirection();
                        customerDirection.setArguments(b1);
                        if (YourRidesAdapter.this.context != null)
                            ((HomeActivity) context).replaceFragment(customerDirection, "CustomerDirection", false);
                    } else if (currentData.getStatus().equals("Upcoming Ride") || currentData.getStatus().equals("Driver Cancelled") || currentData.getStatus().equals("Customer Cancelled")) {
                        Bundle b = new Bundle();
                        OutstationRideDetailsFragment mOutstationCustMobNoFrag = new OutstationRideDetailsFragment();
                        b.putString("arg_msg", "Ride Details!");
                        b.putString("arg_out_name", currentData.getCustomerName());
                        b.putString("arg_out_mob", currentData.getCustomerMobileNo());
                        b.putString("arg_out_pick_up_loc", currentData.getPickArea());
                        b.putString("arg_out_drop_loc", currentData.getDropArea());
                        b.putString("arg_out_ride_start_time", currentData.getPicktime());
                        b.putString("arg_ride_estimated_price", currentData.getmEstimatedPrice());
                        b.putString("arg_ride_estimated_distance", currentData.getmEstimatedDistance());
                        if (context != null) {

                            // show(transaction, tag) adds the dialog and commits the transaction.
                            FragmentTransaction fm = ((HomeActivity) context).getSupportFragmentManager().beginTransaction();
                            mOutstationCustMobNoFrag.setArguments(b);
                            mOutstationCustMobNoFrag.show(fm, "OUT_STATION_CUSTOMER_DETAILS_FRAGMENT");
                        }

                    } else if (currentData.getStatus().equals("Reached Location")) {
                        // This local HomeActivity shadows the adapter's context field for the rest
                        // of the branch.
                        HomeActivity context = (HomeActivity) YourRidesAdapter.this.context;
                        if (context != null) {
                            Bundle b = new Bundle();

                            b.putString("CRN", currentData.getCrn());
                            b.putString("MOBILE_NO", currentData.getCustomerMobileNo());
                            b.putString("CUSTOMER_ID",currentData.getmCustomerId());
                            b.putString("CUST_IMG", currentData.getCustomerImg());
                            StartRide fragment = new StartRide();
                            fragment.setArguments(b);
                            context.replaceFragment(fragment, "StartRide", false);
                        }


                    }


                }
            });
            // This button is visible only for "Upcoming Ride", and the handler checks that status
            // again before acting.
            mViewHolder.mTxtPass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(context!=null) {
                        if (currentData.getStatus().equals("Upcoming Ride")) {
                            StoreData storeData = SpInstance.getInstance(context);
                            // The request is sent only when the stored "keyDuty" value equals "1";
                            // any other value shows the toast asking the driver to come online.
                            if (storeData != null && storeData.getPrefData("keyDuty").equals("1")) {
                                HomeActivity context = (HomeActivity) YourRidesAdapter.this.context;
                                JSONObject obj = new JSONObject();
                                try {
                                    // The body carries a fixed case_value and this ride's CRN; a
                                    // JSONException is only printed, and the object is still sent
                                    // with whatever fields were put before it.
                                    obj.put("case_value", 36);
                                    obj.put("crn", currentData.getCrn());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The request goes out before the dialog opens, and the dialog
                                // receives the same CRN in its arguments.
                                context.sendData_from_MainActivity_with_progress(obj.toString());
                                Bundle arg = new Bundle();
                                arg.putString("CRN", currentData.getCrn());
                                try {

                                    FragmentManager fm = context.getSupportFragmentManager();
                                    if (fm != null) {
                                        DialogFragment df = new DriverSearchDialog();

                                        // Not cancelable, so the back key and outside touches do
                                        // not dismiss it.
                                        df.setCancelable(false);
                                        df.setArguments(arg);
                                        df.show(fm, DriverSearchDialog.class.getSimpleName());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                CommonUtils.displayToastMsg((Activity) context, "It seems Driver is in offline mode,Please press switch button to come OnLine");
                            }
                        }
                    }
                }
            });

            // A tap anywhere on the row follows the same status rules as the status label.
            // Statuses the label ignores, however, open the full ride details screen.
            mViewHolder.rideLlyt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (currentData.getStatus().equals("Start Ride")) {
                        if (currentData.getStatus().equals("Start Ride")) {
                            Bundle b1 = new Bundle();
                            b1.putString("CRN", currentData.getCrn());
                            b1.putString("MOBILE_NO", currentData.getCustomerMobileNo());
                            b1.putString("CUSTOMER_ID", currentData.getmCustomerId());
                            b1.putString("CUST_IMG", currentData.getCustomerImg());
                            // This bundle carries the CRN, customer and route fields together with
                            // the raw pickup coordinate string.
                            b1.putString("arg_out_drop_area", currentData.getDropArea());
                            b1.putString("arg_out_pick_up_loc", currentData.getmPickUpCoordinates());
                            b1.putString("arg_out_customer_name", currentData.getCustomerName());
                            CustomerDirection customerDirection = new CustomerDirection();
                            customerDirection.setArguments(b1);
                            if (YourRidesAdapter.this.context != null)
                                ((HomeActivity) context).replaceFragment(customerDirection, "CustomerDirection", false);
                        }
                    } else if (currentData.getStatus().equals("Upcoming Ride") || currentData.getStatus().equals("Driver Cancelled") || currentData.getStatus().equals("Customer Cancelled")) {
                        Bundle b = new Bundle();
                        OutstationRideDetailsFragment mOutstationCustMobNoFrag = new OutstationRideDetailsFragment();
                        b.putString("arg_msg", "Ride Details!");
                        b.putString("arg_out_name", currentData.getCustomerName());
                        b.putString("arg_out_mob", currentData.getCustomerMobileNo());
                        b.putString("arg_out_pick_up_loc", currentData.getPickArea());
                        b.putString("arg_out_drop_loc", currentData.getDropArea());
                        b.putString("arg_out_ride_start_time", currentData.getPicktime());
                        b.putString("arg_ride_estimated_price", currentData.getmEstimatedPrice());
                        b.putString("arg_ride_estimated_distance", currentData.getmEstimatedDistance());
                        if (context != null) {

                            FragmentTransaction fm = ((HomeActivity) context).getSupportFragmentManager().beginTransaction();
                            mOutstationCustMobNoFrag.setArguments(b);
                            mOutstationCustMobNoFrag.show(fm, "OUT_STATION_CUSTOMER_DETAILS_FRAGMENT");
                        }
                    } else {
                        navigateToRideDetailsScreen(currentData);
                    }
                }
            });
        }
        return v;
    }

    /**
     * Copies the ride's customer, time, fare, distance, payment and commission fields into Intent
     * extras and starts RideDetailsActivity from the adapter's context.
     */
    private void navigateToRideDetailsScreen(YourRidesBean currentData) {
        Intent intent = new Intent(YourRidesAdapter.this.context, RideDetailsActivity.class);
        intent.putExtra("NAME", currentData.getCustomerName());
        intent.putExtra("IMAGE", currentData.getCustomerImg());
        intent.putExtra("CRN", currentData.getCrn());
        // PICK_TIME takes the row's displayed date-time value, while DROP_TIME takes the bean's
        // drop time.
        intent.putExtra("PICK_TIME", currentData.getDateTime());
        intent.putExtra("DROP_TIME", currentData.getDroptime());
        intent.putExtra("BASE_FARE", currentData.getBaseFare());
        intent.putExtra("TAX", currentData.getTax());
        intent.putExtra("TOTAL_AMT", currentData.getTotalFare());
        intent.putExtra("TOTAL_DIS", currentData.getDistance());
        intent.putExtra("TOTAL_TIME", currentData.getTime());
        intent.putExtra("PICK_ADD", currentData.getPickArea());
        intent.putExtra("DROP_ADD", currentData.getDropArea());
        // TOTAL_AMT and AMT_PAID both carry the same total fare value.
        intent.putExtra("AMT_PAID", currentData.getTotalFare());
        intent.putExtra("PAY_TYPE", currentData.getPayType());
        intent.putExtra("RIDE_STARTED_TIME", currentData.getmRideStartedTime());
        intent.putExtra("DRIVER_COMMISSION", currentData.getmTotalDriverCommission());
        // The receiving screen must read this extra by its exact key, which contains a space.
        intent.putExtra("COMPANY COMMISSION", currentData.getmTotalCompanyCommission());
        intent.putExtra("AMT_PAID_BY_WALLET", currentData.getmAmtPaidByWallet());
        intent.putExtra("AMT_PAID_BY_CASH", currentData.getmAmtPaidByCash());
        context.startActivity(intent);


    }

    /**
     * Recolors the view's existing GradientDrawable, keeping its shape from the layout and
     * changing only the fill color, then sets it back as the background.
     */
    private void setBackColor(View v, int colorRes) {
        GradientDrawable mDrawable = CommonUtils.getDrawable(v);
        // When CommonUtils.getDrawable returns null or the context is null, the view's background
        // is left unchanged.
        if (mDrawable != null && this.context != null) {
            mDrawable.setColor(ContextCompat.getColor(this.context, colorRes));
            v.setBackground(mDrawable);

        }
    }

    /**
     * Caches the row's child views, found once when a row is inflated and reused whenever that row
     * is recycled.
     */
    public class ViewHolder {
        private CustomTextView costTv, crnNumberTv, dateTimeTv, dropAddTv, pickAddTv, statusTv, mTxtPass;
        LinearLayout rideLlyt;
        private CircleImageView custImgIv;

        public ViewHolder(View view) {
            rideLlyt = view.findViewById(R.id.rideLlyt);
            dateTimeTv = view.findViewById(R.id.dateTimeTv);
            crnNumberTv = view.findViewById(R.id.crnNumberTv);
            pickAddTv = view.findViewById(R.id.pickAddTv);
            dropAddTv = view.findViewById(R.id.dropAddTv);
            // The status view's default colors are read here, before any binding changes them, so
            // the shared field gets the layout's original colors.
            statusTv = view.findViewById(R.id.statusTv);
            // Default status text color, restored for inactive rides
            mColorOrderStatus = statusTv.getTextColors();
            // The pass button is looked up last, after the status colors are captured.
            mTxtPass = view.findViewById(R.id.txt_pass);
        }
    }
}
