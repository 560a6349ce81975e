package com.prinonex.driver.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.prinonex.driver.R;
import com.prinonex.driver.bean.RequestsBean;
import com.prinonex.driver.custom.CustomTextView;
import com.prinonex.driver.fragments.NewRequest;
import com.prinonex.driver.utils.CommonUtils;

import java.util.ArrayList;

/**
 * ListView adapter for incoming ride requests, created with the NewRequest fragment that handles
 * them. Each row shows the customer name, pickup area and ride type, and the row at position 0
 * blinks. The accept and decline buttons pass the row position back to the fragment, which carries
 * out the status change. Accepts are throttled by one timestamp shared by all rows, so any accept
 * within ten seconds of the last successful one only shows a toast.
 */
public class RequestsAdapter extends BaseAdapter {

    ArrayList<RequestsBean> al_request = new ArrayList<RequestsBean>();
    NewRequest frag = null;
    LayoutInflater inflater;
    Context context;
    /**
     * Shared by all rows, this holds the animation last loaded for row 0, and both click handlers
     * check it.
     */
    Animation blinkAnim = null;
    /**
     * Holds the elapsedRealtime, in milliseconds, of the last accept that went through; it is
     * shared across every row.
     */
    long mLastClickTime = 0;


    public RequestsAdapter(ArrayList<RequestsBean> list, Context ctx, NewRequest frag) {
        this.al_request = list;
        this.context = ctx;
        this.frag = frag;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {

        return al_request.size();
    }

    @Override
    public RequestsBean getItem(int i) {

        return al_request.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.request_list_item, viewGroup, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        final RequestsBean current = getItem(position);
        // This final copy lets the anonymous click listeners below capture the holder.
        final ViewHolder viewHolder = holder;
        /// set value of name
        viewHolder.custNameTv.setText("Name:-" + current.getCustomerName());

        ///set value of pickup address
        viewHolder.pickAddTv.setText(current.getPick_area());

        viewHolder.mTxtRideType.setText("Ride Type:- " + current.getmRideType());

        //// start blinking anim for visible first request
        if (position == 0) {
            blinkAnim = AnimationUtils.loadAnimation(context, R.anim.blinking_animation);
            viewHolder.mainViewLlyt.startAnimation(blinkAnim);
        } else
            viewHolder.mainViewLlyt.clearAnimation();
        ///// click on accept btn
        viewHolder.acceptBtnTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Acting on a request stops this row's blink.
                if (blinkAnim.hasStarted())
                    viewHolder.mainViewLlyt.clearAnimation();

                long elapsedRealtime = SystemClock.elapsedRealtime();
                long elapsedTime = elapsedRealtime - mLastClickTime;
                // For example, if the last accept was at 100000 ms, a click at 105000 ms gives
                // 5000 < 10000, so it only shows a toast and returns; a click at 111000 ms goes
                // through. The context must be an Activity for this cast.
                if (elapsedTime < 10 * 1000) {
                    CommonUtils.displayToastMsg((Activity) context, "Request accepted please wait...");
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // The "PASS Outstation" ride type takes a separate accept path, and every other
                // type goes through updateRequestStatus. getmRideType must be non-null here.
                if (current.getmRideType().equals("PASS Outstation")) {
                    frag.acceptPassOutstationRideRequest(position);
                } else {
                    frag.updateRequestStatus(position);
                }

            }
        });
        ///// click on decline btn
        viewHolder.declineBtnTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (blinkAnim.hasStarted())
                    viewHolder.mainViewLlyt.clearAnimation();
                // Decline is not throttled and does not touch mLastClickTime.
                frag.updateDeclineStatus(position);
            }
        });

        return convertView;
    }

    public class ViewHolder {

        private CustomTextView custNameTv;
        private CustomTextView acceptBtnTv, pickAddTv, declineBtnTv, mTxtRideType;
        private LinearLayout mainViewLlyt;

        public ViewHolder(View convertView) {

            custNameTv = (CustomTextView) convertView.findViewById(R.id.custNameTv);
            pickAddTv = (CustomTextView) convertView.findViewById(R.id.pickAddTv);
            acceptBtnTv = (CustomTextView) convertView.findViewById(R.id.accept_btnTv);
            declineBtnTv = (CustomTextView) convertView.findViewById(R.id.decline_btnTv);
            mainViewLlyt = (LinearLayout) convertView.findViewById(R.id.mainViewLlyt);
            mTxtRideType = (CustomTextView) convertView.findViewById(R.id.txt_ride_type);
        }
    }
}
