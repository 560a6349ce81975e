/*
 * Shows a dialog with the details of an outstation ride, built entirely from string arguments in
 * the fragment's Bundle. onCreateView drops the title bar, inflates the layout, binds the widgets
 * in initUi and then fills them in setViews. The order matters: setViews skips any widget that is
 * still null, so running it before initUi would leave every field unset. onResume sizes the dialog
 * to full width and centres it. Taps outside are ignored, and the OK button dismisses it.
 */
package com.prinonex.driver.dialogfragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinonex.driver.R;

public class OutstationRideDetailsFragment extends DialogFragment implements View.OnClickListener{
    private RelativeLayout mLytPickUpDateTime;
    private TextView mTxtHeader,mTxtName,mTxtMobileNo,mTxtPickUpLOc,mTxtDropLoc,mTxtRideStartedTime,
            mTxtEstimatedPrice,mTxtEstimatedDistance;
    private Button mBtnOK;
    /**
     * Log tag, used only by onResume.
     */
    private static String TAG="Hello";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
         // A window feature must be requested before the dialog's content is set, and
         // DialogFragment sets that content from the view this method returns.
         getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view=inflater.inflate(R.layout.lyt_fragment_outstation_customer_details,container,false);
        initUi(view);
        // getArguments() is null when the fragment was shown without arguments, and setViews then
        // leaves the layout's own texts in place.
        setViews(getArguments());
        return view;
    }
    private void initUi(View view) {
        // A null view binds nothing and leaves every field null, so setViews and addListner skip
        // them all.
        if (view!=null)
        {
           mTxtHeader=(TextView)view.findViewById(R.id.txt_header);
           mTxtName=(TextView)view.findViewById(R.id.txt_name_val);
           mTxtMobileNo=(TextView)view.findViewById(R.id.txt_contact_no_val);
           mTxtPickUpLOc=(TextView)view.findViewById(R.id.txt_pickup_add_txt_val);
           mTxtDropLoc=(TextView)view.findViewById(R.id.txt_drop_val);
           mTxtRideStartedTime=(TextView)view.findViewById(R.id.txt_ride_start_time_Val);
           mTxtEstimatedPrice=(TextView)view.findViewById(R.id.txt_estimated_price);
           mTxtEstimatedDistance=(TextView)view.findViewById(R.id.txt_estimated_distance);
           mBtnOK=(Button)view.findViewById(R.id.btn_ok);
           mLytPickUpDateTime=(RelativeLayout)view.findViewById(R.id.lyt_pick_up_date_time);
            addListner();
        }
    }




    /**
     * Each text is set only when its widget exists and its key holds a non-null string, so a
     * missing key keeps the layout's default text instead of blanking it. The key names must match
     * the ones the caller puts into the Bundle.
     */
    private void setViews(Bundle arguments)
    {
        if (arguments!=null)
        {
            if (mTxtHeader!=null&&arguments.getString("arg_msg")!=null)
                mTxtHeader.setText(arguments.getString("arg_msg"));

            if (mTxtName!=null&&arguments.getString("arg_out_name")!=null)
                mTxtName.setText(arguments.getString("arg_out_name"));

            if (mTxtMobileNo!=null&&arguments.getString("arg_out_mob")!=null)
                mTxtMobileNo.setText(arguments.getString("arg_out_mob"));

            if (mTxtPickUpLOc!=null&&arguments.getString("arg_out_pick_up_loc")!=null)
                mTxtPickUpLOc.setText(arguments.getString("arg_out_pick_up_loc"));

            if (mTxtDropLoc!=null&&arguments.getString("arg_out_drop_loc")!=null)
                mTxtDropLoc.setText(arguments.getString("arg_out_drop_loc"));

            if (mTxtRideStartedTime!=null&&arguments.getString("arg_out_ride_start_time")!=null)
                mTxtRideStartedTime.setText(arguments.getString("arg_out_ride_start_time"));

            if (mTxtEstimatedPrice!=null&&arguments.getString("arg_ride_estimated_price")!=null)
                mTxtEstimatedPrice.setText(arguments.getString("arg_ride_estimated_price"));

            if (mTxtEstimatedDistance!=null&&arguments.getString("arg_ride_estimated_distance")!=null)
                mTxtEstimatedDistance.setText(arguments.getString("arg_ride_estimated_distance"));


            // The start time is checked a second time to decide visibility. The all-zero timestamp
            // string hides both the pick-up row and the time text. Any other value shows both and
            // sets the text again.
            if (mTxtRideStartedTime != null && arguments.getString("arg_out_ride_start_time") != null) {
                if (arguments.getString("arg_out_ride_start_time").equals("0000-00-00 00:00:00")) {
                    mLytPickUpDateTime.setVisibility(View.GONE);
                    mTxtRideStartedTime.setVisibility(View.GONE);
                } else {
                    mLytPickUpDateTime.setVisibility(View.VISIBLE);
                    mTxtRideStartedTime.setVisibility(View.VISIBLE);
                    mTxtRideStartedTime.setText(arguments.getString("arg_out_ride_start_time"));
                }
            }

        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        Log.i(TAG, "onResume: BookingCancelDialog");
        // Full screen width, with the height only as tall as the content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
        window.getDecorView();
        window.setGravity(Gravity.CENTER);
        // Taps outside the dialog no longer dismiss it.
        getDialog().setCanceledOnTouchOutside(false);
    }

    private void addListner() {
        if (mBtnOK!=null)
            mBtnOK.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Only the OK button registers this listener, so any other id falls through with no
        // effect.
        switch (v.getId())
        {
            case R.id.btn_ok:
                dismiss();
                break;
        }

    }
}
