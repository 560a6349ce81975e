/*
 * Shows a driver's total bookings and earnings for a period picked with three buttons, plus an
 * on/off duty switch and a label to resume a ride in progress. Each period button restyles the
 * button row and posts a request whose reply arrives in getResponse, which fills both totals. Duty
 * state is kept in the "keyDuty" preference and mirrored by the switch and a status label. The
 * switch is driven by the user, by setDriverStatus from outside and by socket messages in
 * parseResponse. Its listener is registered before its state is restored, so any programmatic
 * change also runs onCheckedChanged and its duty side effects.
 */
package com.prinonex.driver.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.loopj.android.http.RequestParams;
import com.prinonex.driver.R;
import com.prinonex.driver.activity.HomeActivity;
import com.prinonex.driver.bean.IPaceModel;
import com.prinonex.driver.controller.WebServiceController;
import com.prinonex.driver.helper.SpInstance;
import com.prinonex.driver.interfaces.IJsonParser;
import com.prinonex.driver.interfaces.SocketDataParser;
import com.prinonex.driver.interfaces.SwitchInterface;
import com.prinonex.driver.interfaces.WebInterface;
import com.prinonex.driver.utils.AppUtils;
import com.prinonex.driver.utils.CommonUtils;
import com.prinonex.driver.utils.StoreData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment listens to its own period buttons, cards, ride label and switch; the host must be a
 * HomeActivity, since onAttach casts the context to it.
 */
public class DashboardFragment extends Fragment implements SocketDataParser,
		android.view.View.OnClickListener, WebInterface, SwitchInterface, CompoundButton.OnCheckedChangeListener,IJsonParser {
	private CardView mCardTotalEarnings;
	private CardView mCardTotalBookings;
	private Context mCtx;
    private TextView mTxtDriverStatus;

    View view;
	Button btnToday, btnLastWeek, btnOneYear;
	TextView tvTotalBookings,tvTotalEarnings,rideStatus;
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	StoreData sp;
	HomeActivity activity;
	private SwitchCompat mBtnSwitch;
	/**
	 * Static, so the last status passed to setDriverStatus is shared by every instance of this
	 * fragment and outlives any one view.
	 */
	private static boolean SWITCH_STATUS;
	private static String TAG ="Hello";




	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.fragment_dashboard, container, false);
		if (getActivity() != null) {
			((HomeActivity) getActivity()).setTitle(getString(R.string.dashboard), R.id.nav_dashboard);
		}

		tvTotalBookings = (TextView)view.findViewById(R.id.tvTotalBookings);
		tvTotalEarnings = (TextView)view.findViewById(R.id.tvTotalEarnings);
        mTxtDriverStatus=(TextView) view.findViewById(R.id.txt_driver_status);

		Log.e(TAG, "onCreateView: DashboardFragment"+SWITCH_STATUS );
		mBtnSwitch = (SwitchCompat) view.findViewById(R.id.btn_switch);
		mBtnSwitch.setOnCheckedChangeListener(this);


		// mCtx is set in onAttach, which runs before onCreateView, so it is the host activity
		// here.
		sp = SpInstance.getInstance(mCtx);

		// An empty or "0" keyDuty means off duty and "1" means on; any other value leaves the
		// switch and label as the layout set them. If the switch starts unchecked, restoring "1"
		// fires onCheckedChanged, which starts the sticky service and rewrites keyDuty.
		if(sp.getPrefData("keyDuty").equals("") || sp.getPrefData("keyDuty").equals("0")) {
			mBtnSwitch.setChecked(false);
            mTxtDriverStatus.setText("OFF");
		} else if(sp.getPrefData("keyDuty").equals("1")){
			mBtnSwitch.setChecked(true);
            mTxtDriverStatus.setText("ON");
		}


		btnToday = (Button)view.findViewById(R.id.btnToday);
		btnLastWeek = (Button)view.findViewById(R.id.btnLastWeek);
		btnOneYear = (Button)view.findViewById(R.id.btnOneYear);
		rideStatus = (TextView)view.findViewById(R.id.rideStatusTv);
		mCardTotalEarnings = (CardView)view.findViewById(R.id.cardTotalEarnings);
		mCardTotalEarnings.setOnClickListener(this);
		mCardTotalBookings = (CardView)view.findViewById(R.id.cardTotalBooking);
		mCardTotalBookings.setOnClickListener(this);

		if (getActivity() != null) {
			sp = SpInstance.getInstance(getActivity());
		}
		// The resume-ride label appears only when a ride reference is saved under "ride_crn";
		// tapping it calls continueRide.
		if (sp.getPrefData("ride_crn").equals("")){
			rideStatus.setVisibility(View.GONE);
		}else {
			rideStatus.setVisibility(View.VISIBLE);
		}

		updateButtonStatus(btnToday);

		rideStatus.setOnClickListener(this);
		btnToday.setOnClickListener(this);
		btnLastWeek.setOnClickListener(this);
		btnOneYear.setOnClickListener(this);

		// Today is the default period: its button is highlighted and its totals are requested as
		// soon as the view is built.
		updateButtonStatus(btnToday);
		getDashboardDetails("today");



		// The Play services and location check runs after the first totals request has been sent.
		init();

		return view;
	}




	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.e(TAG, "onDestroyView: DashboardFragment" );
	}

	/**
	 * If Play services are unavailable it only toasts; otherwise a disabled location setting opens
	 * a dialog whose Cancel button finishes the host activity, so the driver cannot stay here
	 * without location.
	 */
	private void init() {
		if (getActivity() != null) {
			if (checkPlayServices()) {
				if (!AppUtils.isLocationEnabled(getActivity())) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
					alertDialog.setMessage("Location not enabled!");
					alertDialog.setPositiveButton("Open location settings", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(intent);
						}
					});
					alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Toast.makeText(getActivity(), "Cannot Proceed Further...!", Toast.LENGTH_SHORT).show();
							getActivity().finish();
						}
					});
					alertDialog.show();
				}
			} else {
				Toast.makeText(getActivity(), "Location not supported in this device", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Returns true only on SUCCESS; for a user-recoverable error it also shows the resolution
	 * dialog but still returns false, so init shows its unsupported toast as well.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(),
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
			return false;
		}
		return true;
	}



	/**
	 * Resets all three buttons to light grey with white text, then gives the chosen one the dark
	 * rounded drawable, so selection is shown only by background. setBackground needs API 16, so
	 * older versions fall back to setBackgroundDrawable.
	 */
	private void updateButtonStatus(Button buttonSelected) {
		if (getActivity() != null) {
			btnToday.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.lightGrey));
			btnLastWeek.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.lightGrey));
			btnOneYear.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.lightGrey));
			btnToday.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
			btnLastWeek.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
			btnOneYear.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				buttonSelected.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bg_dark_app_color_rounded));
			} else {
                buttonSelected.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.bg_dark_app_color_rounded));
            }
			buttonSelected.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.e(TAG, "onSaveInstanceState: DashboardFragment" );
	}

	/**
	 * Sends through the host, with a progress indicator, JSON carrying case_value 27 and the saved
	 * ride reference; if building the JSON fails, whatever fields were added are still sent.
	 */
	private void continueRide() {
		JSONObject object = new JSONObject();
		try {
			object.put("case_value",27);
			object.put("crn",sp.getPrefData("ride_crn"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (getActivity() != null) {
			((HomeActivity) getActivity()).sendData_from_MainActivity_with_progress(object.toString());
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btnLastWeek:
				updateButtonStatus(btnLastWeek);
				getDashboardDetails("previous_week");
				break;

			case R.id.btnOneYear:
				updateButtonStatus(btnOneYear);
				getDashboardDetails("one_year");
				break;

			case R.id.btnToday:
				updateButtonStatus(btnToday);
				getDashboardDetails("today");
				break;

			case R.id.cardTotalBooking:
				navigateToRideHistory();
				break;

			case R.id.cardTotalEarnings:
				navigateToRideHistory();
				break;

			case R.id.rideStatusTv:
				continueRide();
				break;
		}
	}

	private void navigateToRideHistory() {
		if (activity != null && !activity.isFinishing()) {
			MyRides myRidesFragment = new MyRides();
			activity.replaceFragment(myRidesFragment, "MyRides", false);
		}
	}

	/**
	 * Sends the "customer_id" preference as driver_id with the period under request code 1; the
	 * controller answers through getResponse or failureResponse. Nothing is sent while detached.
	 */
	private void getDashboardDetails(String period) {
		if (getActivity() != null) {

			WebServiceController webServiceController = new WebServiceController(getActivity(), DashboardFragment.this);
			RequestParams requestParams = new RequestParams();
			requestParams.put("driver_id",sp.getPrefData("customer_id"));
			requestParams.put("period",period);


			webServiceController.sendRequest("https://203.0.113.11/super_go/driverapi/get_dashboard_details",requestParams,1);
		}
	}

	@Override
	public void getResponse(String response, int requestCode) throws JSONException {
		Log.e(TAG, "getResponse: DashBoard"+response );
		try {
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.getString("status").equals("true")) {
				tvTotalBookings.setText(jsonObject.getString("total_orders"));
				tvTotalEarnings.setText("\u20b9 " + jsonObject.getString("total_fare"));
			} else {
				if (getActivity() != null) {
					CommonUtils.displayToastMsg(getActivity(),
							"Sorry couldn't fetch Details");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (getActivity() != null) {
				CommonUtils.displayToastMsg(getActivity(),
						"Sorry couldn't fetch Details");
			}
		}
	}

	@Override
	public void failureResponse(int statusCode) throws JSONException {
		if (getActivity() != null) {

			CommonUtils.serverErrorDisplay(statusCode, getActivity());
		}
	}

	@Override
	public void setDriverStatus(boolean status) {
		SWITCH_STATUS= status;
		Log.e(TAG, "setDriverStatus: "+SWITCH_STATUS );
		toggleSwitchBtn(SWITCH_STATUS);
		updateDriverStatusView(SWITCH_STATUS);
	}
	private void updateDriverStatusView(boolean status) {
		if (mTxtDriverStatus!=null){
			if (status){
				mTxtDriverStatus.setText("On");
				updateDriverStatusColor(R.color.color_skyblue);
			}else {
				mTxtDriverStatus.setText("Off");
				updateDriverStatusColor(R.color.blackShade);
			}
		}
	}

	/**
	 * Takes a colour resource id, not a colour value, and resolves it through the attached
	 * context; does nothing before onAttach.
	 */
	private void updateDriverStatusColor(int color) {
		if (mCtx!=null&&mTxtDriverStatus !=null){
			mTxtDriverStatus.setTextColor(ContextCompat.getColor(mCtx, color));
		}
	}

	private void toggleSwitchBtn(boolean status) {
		if (mBtnSwitch!=null){
			mBtnSwitch.setChecked(status);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		if(isChecked){
            mTxtDriverStatus.setText("On");
			mBtnSwitch.setChecked(true);
			if (getActivity() != null) {
				((HomeActivity) getActivity()).startStickyService();
				sp.setPrefData("keyDuty","1");
				updateDriverStatusColor(R.color.colorDarkAppVersionColor);
			}
		}else {
            mTxtDriverStatus.setText("Off");
			mBtnSwitch.setChecked(false);
			if (getActivity() != null) {
				((HomeActivity) getActivity()).offDuty();
				CommonUtils.displayToastMsg(getActivity(), "Your Offline you will not receive new Request");
			}
			sp.setPrefData("keyDuty","0");
			updateDriverStatusColor(R.color.blackShade);
		}

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mCtx=context;
		activity = (HomeActivity) mCtx;
	}

	@Override
	public void parseResponse(String response) {
		try {
			JSONObject object1 = new JSONObject(response);
			switch (object1.getString("key")) {

				case "socket_connected":
					sp.setPrefData("keyDuty", "1");
					mTxtDriverStatus.setText("ON");
					mBtnSwitch.setChecked(true);
					break;

				case "socket_disconnected":
					sp.setPrefData("keyDuty", "0");
					mTxtDriverStatus.setText("OFF");
					mBtnSwitch.setChecked(false);
					break;

				case "disconnect":
					Log.e("disconnectResponse", response);
					JSONObject object = object1.getJSONObject("response");
					if (object.getString("status").equals("false")) {
						mBtnSwitch.setChecked(false);
						mTxtDriverStatus.setText("OFF");
						if (getActivity() != null) {
							((HomeActivity) getActivity()).offDuty();

						}
						sp.setPrefData("keyDuty", "0");
						multipleLogin(object.getString("message"));
					}
					break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The dialog cannot be cancelled by back or outside taps; only its Ok button closes it.
	 */
	public void multipleLogin(String message){
		if (getActivity() != null) {
			AlertDialog.Builder simpleAlert = new AlertDialog.Builder(getActivity());
			simpleAlert.setTitle( "Alert");
			simpleAlert.setMessage(message);
			simpleAlert.setCancelable(false);
			simpleAlert.setIcon(android.R.drawable.ic_dialog_alert);
			// if button is clicked, close the dialog
			simpleAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			simpleAlert.create().show();
		}
	}

	@Override
	public void getParsedResponse(IPaceModel iPace, int requestCode) {

	}
}
