/*
 * Starts a password reset. The driver enters a mobile number, "+91" is put in front of it and
 * stored as "mobNo", and the number is posted to the forgot-password endpoint. On a "true" status
 * it opens OtpActivity with "FROM" and "OTP" extras. "FROM" makes a verified code lead on to
 * ChangePassword, and "OTP" stops OtpActivity from sending another code.
 */
package com.prinonex.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.prinonex.driver.R;
import com.prinonex.driver.bean.IPaceModel;
import com.prinonex.driver.controller.WebServiceController;
import com.prinonex.driver.helper.SpInstance;
import com.prinonex.driver.interfaces.IJsonParser;
import com.prinonex.driver.interfaces.WebInterface;
import com.prinonex.driver.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends AppCompatActivity implements WebInterface, IJsonParser {
    private static String TAG = "Hello";
    Button btnResetPassword;
    EditText etMobileNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        btnResetPassword = (Button) findViewById(R.id.btnResetPassword);
        etMobileNo = (EditText) findViewById(R.id.etMobileNo);
        addListener();
    }

    private void addListener(){
        btnResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobNo  = etMobileNo.getText().toString().trim();
                // Any number that fails CommonUtils.isValidPhone, not just an empty one, is marked
                // with the "Required" error.
                if(!CommonUtils.isValidPhone(mobNo)){
                    etMobileNo.setError("Required");
                    return;
                }

                // Saved before the request because OtpActivity's verify and resend calls read
                // "mobNo" and not an extra, e.g. typing 9876543210 stores "+919876543210".
                SpInstance.getInstance(ResetPasswordActivity.this).setPrefData("mobNo",
                        "+91"+mobNo);

                RequestParams rp = new RequestParams();
                rp.put("phone" , "+91"+mobNo);
                new WebServiceController(ResetPasswordActivity.this , ResetPasswordActivity.this)
                        .sendRequest("https://203.0.113.10/api/driverapi/forgot_password" , rp
                                , 1);

            }
        });
    }

    @Override
    public void getResponse(String response, int requestCode) throws JSONException {
        // the response may carry the OTP, so only the request code is logged
        Log.e(TAG, "getResponse: "+requestCode );
        if(requestCode == 1){
            JSONObject jsonObject = new JSONObject(response);
            if(jsonObject.getString("status").equals("true")) {
                Intent in = new Intent(ResetPasswordActivity.this , OtpActivity.class);
                in.putExtra("FROM" , "FORGOT_PASS");
                in.putExtra("OTP" , jsonObject.optString("response"));
                startActivity(in);
            }else{
                CommonUtils.showAlertDialog(this, jsonObject.getString("message"), "Error");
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
