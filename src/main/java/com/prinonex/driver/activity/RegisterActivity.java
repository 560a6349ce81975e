/*
 * Signs up a new driver and hands over to code verification. registerUser reads and trims the
 * form, rejects it if any field is empty or the phone check fails, and posts the data with request
 * code 1. getResponse stores the mobile number the server returns under "mobNo" and opens
 * OtpActivity with the code as an "OTP" extra, so that screen does not request another code. The
 * radio group only logs which option is checked and adds nothing to the request.
 */
package com.prinonex.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class RegisterActivity extends AppCompatActivity implements WebInterface, IJsonParser,
        RadioGroup.OnCheckedChangeListener {
    LinearLayout btnLogin;
    Button btnSignUp;
    EditText etFullName, etEmailAddress, etMobile, etPassword;
    StoreData sp;
    TextView tvCountryCode;
    private RadioButton mRadioBtnDriverWithCab, mRadioBtnIndividual;
    private RadioGroup mRadioGroup;
    private String TAG = "RegisterActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        btnLogin = (LinearLayout) findViewById(R.id.btnLogin);
        btnSignUp = (Button) findViewById(R.id.btnSignUp);
        etFullName = (EditText) findViewById(R.id.etFullName);
        etEmailAddress = (EditText) findViewById(R.id.etEmailAddress);
        etMobile = (EditText) findViewById(R.id.etMobile);
        etPassword = (EditText) findViewById(R.id.etPassword);
        tvCountryCode = (TextView) findViewById(R.id.tvCountryCode);
        mRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
        mRadioBtnDriverWithCab = (RadioButton) findViewById(R.id.radio_driver_with_cabs);
        mRadioBtnIndividual = (RadioButton) findViewById(R.id.radio_individual);

        addListener();
        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerUser();
            }
        });

        // The login link only closes this screen and goes back to whichever screen opened it.
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Set after the listeners are attached. This is only safe because registerUser and
        // getResponse, the only readers, run later on user action.
        sp = SpInstance.getInstance(this);
    }

    private void addListener() {
        if(null!= mRadioGroup){
            mRadioGroup.setOnCheckedChangeListener(this);
        }
    }

    private void registerUser() {
        String fullName = etFullName.getText().toString().trim();
        String email = etEmailAddress.getText().toString().trim();
        String mobile = etMobile.getText().toString().trim();
        String countryCode = tvCountryCode.getText().toString().trim();
        String password = etPassword.getText().toString().trim();

        // The combined check catches every empty field first with one toast, so of the checks
        // below only the phone-format check can still stop the request.
        if (fullName.equals("") || mobile.equals("") || password.equals("") || email.equals("")) {
            CommonUtils.displayToastMsg(this, "All the fields are Required");
            return;
        }
        if (fullName.equals("")) {
            etFullName.setError("Required");
            return;
        }
        if (email.equals("")) {
            etEmailAddress.setError("Required");
            return;
        }
        if (mobile.isEmpty()) {
            etMobile.setError("Required");
            etMobile.requestFocus();
            return;
        }
        if (!CommonUtils.isValidPhone(mobile)) {
            etMobile.setError("Please Enter valid mobile no.");
            return;
        }
        if (password.equals("")) {
            etPassword.setError("Required");
            return;
        }

        RequestParams rp = new RequestParams();
        rp.put("first_name", fullName);
        rp.put("last_name", "");
        rp.put("email", email);
        // The country-code label's text is put directly in front of the typed digits to form the
        // full number that is sent.
        rp.put("phone", countryCode + mobile);
        rp.put("password", password);
        // device_id is whatever was stored under "udid" before this screen; device_type is always
        // 1.
        rp.put("device_id", sp.getPrefData("udid"));
        rp.put("device_type", 1);
        new WebServiceController(this, this).sendRequest("https://203.0.113.10/api/driverapi/registration", rp,
                1);
    }

    @Override
    public void getResponse(String response, int requestCode) throws JSONException {
        if (requestCode == 1) {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getString("status").equals("true")) {
                JSONObject jsonObject1 = jsonObject.getJSONObject("response");
                // optString gives an empty string if "driver_verification" is absent. OtpActivity
                // only checks that the extra exists, so a code is still not requested again.
                String otp = jsonObject1.optString("driver_verification");
                // OtpActivity's resend and verify calls read this preference, so it has to be
                // written before that screen starts.
                sp.setPrefData("mobNo", jsonObject1.getString("driver_mobile"));
                Intent i = new Intent(RegisterActivity.this, OtpActivity.class);
                i.putExtra("OTP", otp);
                // This screen is not finished, so it stays under OtpActivity until that screen
                // clears the task after a successful check.
                startActivity(i);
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

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        Log.e(TAG, "onCheckedChanged: mRadioBtnDriverWithCab  " + mRadioBtnDriverWithCab.isChecked());
        Log.e(TAG, "onCheckedChanged: mRadioBtnIndividual  " + mRadioBtnIndividual.isChecked());
    }
}
