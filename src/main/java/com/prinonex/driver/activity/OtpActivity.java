/*
 * Runs the driver's one-time-code screen for three flows: signup verification, forgotten password
 * and a phone number change. onCreate asks the server for a code unless the caller passed an "OTP"
 * extra, and the resend link asks again. verifyOtp posts the typed code to one of two endpoints,
 * chosen by the "TYPE" extra. getResponse then acts on the request code that sendRequest was
 * given: 1 for verification, 2 for sending a code, 3 for the phone update. The "FROM", "TYPE" and
 * "MOBNO" extras and the "mobNo" preference decide which number is used and where the screen goes
 * after a success.
 */
package com.prinonex.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.prinonex.driver.R;
import com.prinonex.driver.bean.IPaceModel;
import com.prinonex.driver.controller.WebServiceController;
import com.prinonex.driver.helper.SpInstance;
import com.prinonex.driver.interfaces.IJsonParser;
import com.prinonex.driver.interfaces.WebInterface;
import com.prinonex.driver.utils.CommonUtils;
import com.prinonex.driver.utils.StoreData;

import org.json.JSONException;
import org.json.JSONObject;

public class OtpActivity extends AppCompatActivity implements WebInterface, View.OnClickListener, IJsonParser {
    private static String TAG = "Hello";
    Button btnVerifyOtp;
    EditText etOtp;
    StoreData sp;

    TextView resendOtpBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        btnVerifyOtp = (Button) findViewById(R.id.btnVerifyOtp);
        etOtp = (EditText) findViewById(R.id.etOtp);
        resendOtpBtn = (TextView) findViewById(R.id.resendOtpTv);

        resendOtpBtn.setOnClickListener(this);
        btnVerifyOtp.setOnClickListener(this);
        // Fetched before the branch below because getOtp reads the stored number from it; moving
        // this line after that branch would dereference a null sp.
        sp = SpInstance.getInstance(this);

        if(getIntent().hasExtra("OTP")){
            // the code was just sent; the server checks it, so it is not kept here
            Log.e(TAG, "onCreate: if otp*******" );
        }
        else {
            Log.e(TAG, "onCreate: else otp********" );
            // A caller that passes no "OTP" extra has not had a code sent yet, so one is requested
            // at once for the number stored under "mobNo".
            getOtp(sp.getPrefData("mobNo"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnVerifyOtp:
                verifyOtp();
                break;

            case R.id.resendOtpTv:
                // The phone-change flow passes "TYPE" plus the new number in "MOBNO", so the code
                // goes to that number and not to the one in preferences.
                if(getIntent().hasExtra("TYPE")){
                    getOtp(getIntent().getExtras().getString("MOBNO"));
                }
                else {
                    getOtp(sp.getPrefData("mobNo"));
                }
                break;

        }
    }

    private void getOtp(String mobNo){
        RequestParams rp = new RequestParams();
        rp.put("phone", mobNo);
        // Request code 2 routes the reply to the branch in getResponse that only shows a toast or
        // an alert.
        new WebServiceController(this , this).sendRequest("https://203.0.113.10/api/driverapi/resend_otp" , rp
                , 2);
    }

    private void verifyOtp(){
        String typedOtp = etOtp.getText().toString();
        // An empty field stops here with an inline error and no request is made; whitespace alone
        // still counts as input because the text is not trimmed.
        if(typedOtp.equals("")){
            etOtp.setError("Required");
            return;
        }
        // The server checks the code; for a forgotten password getResponse then opens ChangePassword.
        if(getIntent().hasExtra("TYPE")){
            RequestParams rp = new RequestParams();
            rp.put("phone" , getIntent().getStringExtra("MOBNO"));
            rp.put("otp" , typedOtp);
            // The update call also sends the stored "customer_id", so the server knows which
            // driver's number to replace.
            rp.put("id" , sp.getPrefData("customer_id"));
            new WebServiceController(this , this).sendRequest("https://203.0.113.10/api/driverapi/update_phoneno" ,rp
                    ,3);

        }
        else{
            RequestParams rp = new RequestParams();
            rp.put("phone" , sp.getPrefData("mobNo"));
            rp.put("otp" , typedOtp);
            // Request code 1 is used for both signup and forgotten-password codes; getResponse
            // tells them apart by the "FROM" extra.
            new WebServiceController(this , this).sendRequest("https://203.0.113.10/api/driverapi/typeotp" , rp ,
                    1);
        }
    }

    @Override
    public void getResponse(String response, int requestCode) throws JSONException {
        // Each branch handles only the statuses "true" and "false"; any other value does nothing,
        // and a missing "status" key makes getString throw the declared JSONException.
        if (requestCode == 1) {
            JSONObject jsonObject = new JSONObject(response);
            if(jsonObject.getString("status").equals("true")) {

                if(getIntent().hasExtra("FROM")){
                    Intent i = new Intent(OtpActivity.this , ChangePassword.class);
                    // Passes the code just accepted, with the stored number, so ChangePassword can
                    // send both with the new password.
                    i.putExtra("OTP" ,etOtp.getText().toString().trim());
                    i.putExtra("MOB_NO" ,sp.getPrefData("mobNo"));
                    startActivity(i);
                    finish();
                } else{
                    Intent intent = new Intent(OtpActivity.this, LoginActivity.class);
                    // CLEAR_TASK with NEW_TASK drops every screen under Login, so Back cannot
                    // return to the signup or code screens.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                    CommonUtils.displayToastMsg(this, jsonObject.getString("message"));
                }
            }
            else if(jsonObject.getString("status").equals("false")){
                CommonUtils.showAlertDialog(this, jsonObject.getString("message"), "Alert");
            }
        }
        if (requestCode == 2) {
            JSONObject jsonObject = new JSONObject(response);
            if(jsonObject.getString("status").equals("true")) {
                CommonUtils.displayToastMsg(this, jsonObject.getString("message"));
            }
            else if(jsonObject.getString("status").equals("false")){
                CommonUtils.showAlertDialog(this, jsonObject.getString("message"), "Alert");
            }
        }
        if (requestCode == 3) {
            JSONObject jsonObject = new JSONObject(response);
            if(jsonObject.getString("status").equals("true")) {
                JSONObject jsonObject2 = jsonObject.getJSONObject("response");
                String name = jsonObject2.getString("driver_name");
                String email = jsonObject2.getString("driver_email");
                String mobile = jsonObject2.getString("driver_mobile");
                String profileImg = jsonObject2.getString("driver_profile_image");

                // Writes the profile the server returned into preferences, so "mobNo" now holds
                // the new number for later screens.
                StoreData sp = new StoreData(OtpActivity.this);
                sp.setPrefData("mobNo" , mobile);
                sp.setPrefData("email" , email);
                sp.setPrefData("name" , name);
                sp.setPrefData("profileImg" , profileImg);

                CommonUtils.displayToastMsg(this, "Profile Updated Successfully");
                finish();
            }
            else if(jsonObject.getString("status").equals("false")){
                CommonUtils.showAlertDialog(this, jsonObject.getString("message"), "Alert");
            }
        }
    }

    @Override
    public void failureResponse(int statusCode) throws JSONException {
        CommonUtils.serverErrorDisplay(statusCode , this);
    }

    @Override
    public void getParsedResponse(IPaceModel paceModel, int requestCode) {

    }
}
