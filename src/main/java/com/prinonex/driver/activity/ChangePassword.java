/*
 * Lets a driver set a new password after the forgotten-password OTP check. changePassword
 * validates the two fields, then posts the phone number and OTP from the launching Intent with the
 * new password, using request code 1. WebServiceController reports back through getResponse or
 * failureResponse. On success the back stack is cleared and login starts fresh; on a false status
 * the server's message is shown in a dialog.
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
import com.prinonex.driver.interfaces.IJsonParser;
import com.prinonex.driver.interfaces.WebInterface;
import com.prinonex.driver.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opened by OtpActivity after a verified OTP for a forgotten password, with extras OTP and MOB_NO.
 */
public class ChangePassword extends AppCompatActivity implements WebInterface, IJsonParser {
    private static String TAG = "ChangePassword";
    EditText etNewPassword, etConfirmPassword;
    Button btnChangePassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        etNewPassword = (EditText) findViewById(R.id.etNewPassword);
        etConfirmPassword = (EditText) findViewById(R.id.etConfirmPassword);
        btnChangePassword = (Button) findViewById(R.id.btnChangePassword);

        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });
    }

    /**
     * Checks stop at the first problem, so only one field shows an error at a time; both values
     * are trimmed first, so spaces alone count as empty and "abc " matches "abc".
     */
    private void changePassword() {
        String password = etNewPassword.getText().toString().trim();
        String confirmPassword = etConfirmPassword.getText().toString().trim();

        if (password.equals("")) {
            etNewPassword.setError("Required");
            return;
        }
        if (confirmPassword.equals("")) {
            etConfirmPassword.setError("Required");
            return;
        }
        if (!password.equals(confirmPassword)) {
            etConfirmPassword.setError("Password does not match");
            return;
        }

        RequestParams rp = new RequestParams();
        // Phone and OTP are not typed here; they are read from the Intent the OTP screen started
        // this activity with.
        rp.put("phone", getIntent().getStringExtra("MOB_NO"));
        rp.put("otp", getIntent().getStringExtra("OTP"));
        rp.put("password", password);
        // Request code 1 is the only code this screen sends, and getResponse acts on that code
        // alone.
        new WebServiceController(this, this).sendRequest("https://203.0.113.10/api/driverapi/change_password", rp,
                1);
    }

    @Override
    public void getResponse(String response, int requestCode) throws JSONException {
        Log.e(TAG, "getResponse: " + requestCode);
        if (requestCode == 1) {
            JSONObject jsonObject = new JSONObject(response);
            // Only the status strings "true" and "false" are acted on, so any other value leaves
            // the screen as it was; a missing status or message key throws JSONException to the
            // caller.
            if (jsonObject.getString("status").equals("true")) {
                CommonUtils.displayToastMsg(this, jsonObject.getString("message"));
                Intent intent = new Intent(ChangePassword.this, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK drops this screen and the earlier reset steps from the
                // back stack, so Back from login cannot return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else if (jsonObject.getString("status").equals("false")) {
                CommonUtils.showAlertDialog(this, jsonObject.getString("message"), "Error");
            }
        }
    }

    @Override
    public void failureResponse(int statusCode) throws JSONException {
        CommonUtils.serverErrorDisplay(statusCode, this);
    }

    @Override
    public void getParsedResponse(IPaceModel paceModel, int requestCode) {

    }
}
