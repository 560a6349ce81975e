/*
 * Shows a full-screen, transparent dialog with a spinning image while a ride request, identified
 * by the "CRN" argument, waits for a driver. onCreateView creates the handler, finds the views and
 * calls startSearch. startSearch stores the CRN in preferences, starts the rotation, wires the
 * close button and schedules a one-minute timeout. Both the close button and the timeout call
 * cancelRequest. cancelRequest builds a JSON message with the CRN, sends it through the host
 * HomeActivity and sets the static cancelFlag to 1. onDestroyView clears the handler so the
 * timeout cannot fire after the view is gone.
 */
package com.prinonex.driver.dialogfragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.prinonex.driver.R;
import com.prinonex.driver.activity.HomeActivity;
import com.prinonex.driver.custom.CustomTextView;
import com.prinonex.driver.helper.SpInstance;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverSearchDialog extends DialogFragment {
    //Text views
    private CustomTextView closetv, bookingSuccessTv, requestTv;
    private ImageView requestingIv;
    /**
     * 1000 * 60 = 60000 ms, the one-minute wait before the timeout runs.
     */
    private static int INTERVAL = 1000 * 60;
    private Handler mHandler;

    private static String TAG = "Hello";
    private Context mCtx;
    String crn = "";
    /**
     * Static, so it is shared by every instance and readable from other classes. startSearch
     * resets it to 0, and cancelRequest sets it to 1 before trying to send.
     */
    public static int cancelFlag;

    /**
     * Set true once the view is built and saved under "Pressed" in onSaveInstanceState; nothing in
     * this class reads it back.
     */
    boolean submitPressed = false;

    public DriverSearchDialog() {
        Log.e(TAG, "DriverSearchDialog: ");

    }

    /**
     * Stays true until a cancel send returns without an exception. The timeout only sends a cancel
     * while it is still true, so a failed send leaves it true.
     */
    private boolean isCancelledAutomatically = true;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("Pressed", submitPressed);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so startSearch can write preferences; onAttach runs before onCreateView.
        mCtx = context;
    }

    /**
     * Load root View initialize handler
     *
     * @param inflater           layout inflater
     * @param container
     * @param savedInstanceState
     * @return return a root view of Dialog
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView: DriverSearchDialog");
        // Created on the main thread, so posted runnables run there and may touch views; it must
        // exist before startSearch posts to it.
        mHandler=new Handler();
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Neither the back button nor an outside touch closes the dialog; only the close text
        // does.
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        View root = inflater.inflate(R.layout.fragment_driver_search_dialog, container, false);
        initUi(root);
        // Uses the views found by initUi, so it must come after it.
        startSearch();
        submitPressed = true;
        return root;
    }

    /**
     * Find the views of the Dialog
     *
     * @param view root View
     */
    private void initUi(View view) {
        if (view != null) {
            requestingIv = (ImageView) view.findViewById(R.id.requestingIv);
            requestTv = (CustomTextView) view.findViewById(R.id.requestTv);
            bookingSuccessTv = (CustomTextView) view.findViewById(R.id.bookingSuccessTv);
            closetv = (CustomTextView) view.findViewById(R.id.closetv);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Load animation on Image
     * Cancel the request on close or when no cab is found in time
     */
    private void startSearch() {
        Log.e(TAG, "findViews: DriverSearchDialog");
        cancelFlag = 0;
        // The fragment must be given an arguments bundle with "CRN"; this value is also what
        // cancelRequest sends.
        crn = getArguments().getString("CRN");
        if (mCtx != null) {
            SpInstance.getInstance(mCtx).setPrefData("ride_crn", crn);
        }
        Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_indefinitely);
        requestingIv.startAnimation(rotation);
        closetv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "onClick: DriverSearchDialog");
                cancelRequest();
                dismiss();
            }
        });


        // After a minute, the animation stops and the not-available text is shown. A cancel is
        // sent unless one was already sent. The dialog itself stays open. onDestroyView removes
        // this callback.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "run: DriverSearchDialog");
                requestingIv.clearAnimation();
                requestTv.setText(R.string.cabsNotAvailable);
                if(isCancelledAutomatically){
                    Log.e(TAG, "run: cancelFlag == 0");
                    cancelRequest();
                }
            }
        }, INTERVAL);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacksAndMessages(null);
    }

    private void cancelRequest() {
        cancelFlag = 1;
        JSONObject jsonObject = new JSONObject();
        try {
            // The message carries case_value 38 together with the CRN being cancelled.
            jsonObject.put("case_value", 38);
            jsonObject.put("crn", crn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The host must be a HomeActivity. A failed cast or send is caught below and only
            // logged, leaving isCancelledAutomatically true.
            if (getActivity() != null)
                ((HomeActivity) getActivity()).sendData_from_MainActivity_without_progress(jsonObject.toString());
            isCancelledAutomatically=false;
        } catch (Exception e) {
            Log.e(TAG, "cancelRequest: "+e);
            e.printStackTrace();
        }
    }

    /**
     * Set Dialog size and background
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            // Matches both dimensions and clears the default background, so the layout alone sets
            // how the full-screen dialog looks.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
