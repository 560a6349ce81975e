/*
 * Entry screen for drivers: it either skips to the home screen for a stored session or signs the
 * driver in by phone and password. onCreate first makes sure a device id is stored, then checks
 * the stored session key before inflating any layout. loginUser validates the input, joins the
 * country code to the number and posts it with the device id. getResponse then saves the driver's
 * profile into preferences and opens the home screen, sends an unverified number to OTP
 * verification, or shows the server message.
 */
package com.prinonex.driver.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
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

public class LoginActivity extends AppCompatActivity implements WebInterface, IJsonParser {
    private static String TAG = "LoginActivity";
    /**
     * Passed with the fine-location permission request made at the end of onCreate.
     */
    private static final int REQ_CODE_LOCATION = 1;
    TextView tvCountryCode, tvRegister, tvForgotPassword;
    EditText etMobile, etPassword;
    Button btnLogin;
    StoreData sp;
    /**
     * Full number including the country code from the last login attempt; getResponse stores it as
     * mobNo when the server reports the number as not verified.
     */
    String phone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = SpInstance.getInstance(this);
        // The Android ID is stored only while udid is empty, normally on first launch, and is then
        // sent as device_id with every login.
        if (sp.getPrefData("udid").equals("")) {
            sp.setPrefData("udid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        }
        // A driver who is already logged in goes straight to the home screen.
        if (!sp.getPrefData("customer_id").equals("")) {
            startActivity(new Intent(LoginActivity.this, HomeActivity.class));
            finish();
            // Returning here skips setContentView and every view lookup, so no view field of this
            // activity is bound on this path.
            return;
        }
        setContentView(R.layout.activity_login);

        tvCountryCode = (TextView) findViewById(R.id.tvCountryCode);
        etMobile = (EditText) findViewById(R.id.etMobile);
        etPassword = (EditText) findViewById(R.id.etPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        tvRegister = (TextView) findViewById(R.id.tvRegister);
        tvForgotPassword = (TextView) findViewById(R.id.tvForgotPassword);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginUser();
            }
        });
        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });
        tvForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ResetPasswordActivity.class));
            }
        });

        // LocationService needs the fine location permission once the driver is logged in.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQ_CODE_LOCATION);
        }
    }

    private void loginUser() {
        String mobile = etMobile.getText().toString().trim();
        String password = etPassword.getText().toString().trim();

        // Checks run in order and stop at the first failure: empty number, empty password, then
        // CommonUtils.isValidPhone on the number without its country code.
        if (mobile.equals("")) {
            etMobile.setError("Required");
            etMobile.requestFocus();
            return;
        }
        if (password.equals("")) {
            etPassword.setError("Required");
            return;
        }
        if (!CommonUtils.isValidPhone(mobile)) {
            etMobile.setError("Please Enter valid mobile no.");
            return;
        }

        // Example: a country code view showing "+44" and an entered "7700900123" give phone
        // "+447700900123"; the trimmed code is joined with no separator.
        phone = tvCountryCode.getText().toString().trim() + mobile;
        RequestParams rp = new RequestParams();
        rp.put("phone", phone);
        rp.put("password", password);
        rp.put("device_id", sp.getPrefData("udid"));
        rp.put("device_type", 1);
        new WebServiceController(this, this).sendRequest("https://203.0.113.10/api/driverapi/login", rp,
                1);
    }

    @Override
    public void getResponse(String response, int requestCode) throws JSONException {
        Log.e(TAG, "getResponse: " + requestCode);
        if (requestCode == 1) {
            JSONObject jsonObject = new JSONObject(response);
            // Only the strings "true" and "false" are acted on; any other status leaves the screen
            // unchanged, and a missing key throws JSONException.
            if (jsonObject.getString("status").equals("true")) {
                JSONObject jsonObject1 = jsonObject.getJSONObject("response");
                // The server's driver_id is stored under customer_id, the key onCreate checks to
                // decide whether a session exists; the other five keys hold profile fields from
                // the same response.
                sp.setPrefData("customer_id", jsonObject1.getString("driver_id"));
                sp.setPrefData("name", jsonObject1.getString("driver_name"));
                sp.setPrefData("email", jsonObject1.getString("driver_email"));
                sp.setPrefData("mobNo", jsonObject1.getString("driver_mobile"));
                sp.setPrefData("profileImg", jsonObject1.getString("driver_profile_image"));
                sp.setPrefData("key_vechicle_no", jsonObject1.getString("vehicle_no"));

                Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                // Clearing the task removes this login screen, so Back from the home screen cannot
                // come back to it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else if (jsonObject.getString("status").equals("false")) {
                // optString gives an empty string when verified is absent, so only an explicit "0"
                // leads to OTP verification; every other false status shows the server message.
                if (jsonObject.optString("verified").equals("0")) {
                    // Not verified yet: OtpActivity asks for a new OTP for mobNo and verifies it.
                    sp.setPrefData("mobNo", phone);
                    startActivity(new Intent(LoginActivity.this, OtpActivity.class));
                } else {
                    CommonUtils.showAlertDialog(this, jsonObject.getString("message"), "Error");
                }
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
