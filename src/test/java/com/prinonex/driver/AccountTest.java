/*
 * Drives the login, registration, OTP and password-reset screens under Robolectric against the
 * test backend, checking which screen each path opens, what lands in the shared preferences and
 * which API calls go out. Each test builds activities with open, enters input with type and fill,
 * then waits with waitUntil for the next started activity, an alert or a toast, since server
 * replies arrive on network threads. calls and params read the backend's recorded requests under
 * its lock, so a test can prove a form was refused locally (zero calls) or check what was posted.
 */
package com.prinonex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import com.prinonex.driver.activity.ChangePassword;
import com.prinonex.driver.activity.HomeActivity;
import com.prinonex.driver.activity.LoginActivity;
import com.prinonex.driver.activity.OtpActivity;
import com.prinonex.driver.activity.RegisterActivity;
import com.prinonex.driver.activity.ResetPasswordActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends Harness {

    /**
     * MOB is what the driver types; PHONE, with the +91 prefix, is the form the backend stores and
     * the app writes to mobNo, so assertions on stored numbers use the prefixed form.
     */
    private static final String MOB = "9876543210", PHONE = "+91" + MOB, NEW_MOB = "9123456789", NEW_PHONE = "+91" + NEW_MOB;

    @Test
    public void rightNumberAndPasswordOpenHomeWithTheDriversName() {
        // A successful login must start Home, finish the login screen and store the driver's id,
        // name, prefixed number and vehicle number.
        String id = backend.addDriver(PHONE, "secret1", "Ravi Kumar", "ravi@example.com");
        LoginActivity login = login(MOB, "secret1");
        started(login, HomeActivity.class);
        assertTrue(login.isFinishing());
        // customer_id is how other tests tell whether a login happened; getPrefData returns ""
        // when it was never set.
        assertEquals(id, prefs().getPrefData("customer_id"));
        assertEquals("Ravi Kumar", prefs().getPrefData("name"));
        assertEquals(PHONE, prefs().getPrefData("mobNo"));
        assertEquals(backend.driver(id).vehicleNo, prefs().getPrefData("key_vechicle_no"));
        // home() writes the same keys again and binds the services, so Home is opened this way
        // rather than from the started Intent.
        HomeActivity home = home(id);
        assertEquals("Ravi Kumar", text(((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0), R.id.driverNameTv));
    }

    @Test
    public void loginRefusesEmptyFieldsAnInvalidNumberAndAWrongPassword() {
        backend.addDriver(PHONE, "secret1", "Ravi Kumar", "ravi@example.com");
        LoginActivity login = login("", "secret1");
        assertEquals("Required", error(login, R.id.etMobile));
        fill(login, R.id.etMobile, MOB, R.id.etPassword, "", R.id.btnLogin);
        assertEquals("Required", error(login, R.id.etPassword));
        // A ten-digit number starting with 5 must be refused as invalid, while the 9-prefixed MOB
        // passes.
        fill(login, R.id.etMobile, "5876543210", R.id.etPassword, "secret1", R.id.btnLogin);
        assertEquals("Please Enter valid mobile no.", error(login, R.id.etMobile));
        // All three refusals above happen on the screen, so the login endpoint must not have been
        // called yet.
        assertEquals(0, calls("/api/driverapi/login"));
        fill(login, R.id.etMobile, MOB, R.id.etPassword, "secret2", R.id.btnLogin);
        // A wrong password does reach the server, and its refusal comes back as an alert dialog.
        waitUntil("the server's alert", () -> "Invalid password".equals(dialogMessage()));
        assertNull(nextActivity(login));
        assertEquals("", prefs().getPrefData("customer_id"));
    }

    @Test
    public void anUnverifiedNumberGoesToTheOtpScreenWhichFetchesACodeThatVerifies() {
        String id = backend.addDriver(PHONE, "secret1", "Ravi Kumar", "ravi@example.com");
        // Clearing the flag makes the driver unverified, so login must lead to OtpActivity and
        // store no id.
        backend.driver(id).verified = false;
        Intent next = started(login(MOB, "secret1"), OtpActivity.class);
        assertEquals("", prefs().getPrefData("customer_id"));
        // The OTP screen is built from the Intent login started, so it gets the number; on opening
        // it requests a fresh code, seen as a toast and a resend_otp call with the prefixed
        // number.
        OtpActivity otp = open(OtpActivity.class, next);
        waitUntil("a new OTP", () -> ("OTP sent to " + PHONE).equals(toast()));
        assertEquals(PHONE, params("/api/driverapi/resend_otp").optString("phone"));
        // lastOtp gives the latest code the backend issued for the number, so this is exactly the
        // code it expects.
        verify(otp, backend.lastOtp(PHONE));
        started(otp, LoginActivity.class);
        assertTrue(backend.driver(id).verified);
    }

    @Test
    public void registeringVerifiesTheNumberWithTheOtpAndReturnsToLogin() throws Exception {
        Intent next = started(register(NEW_MOB), OtpActivity.class);
        // The code is read right after registration, before the OTP screen is opened.
        String code = backend.lastOtp(NEW_PHONE);
        JSONObject sent = params("/api/driverapi/registration");
        // Joining the three posted values compares them in one assertion; the name must be sent as
        // first_name.
        assertEquals("Asha Rao|asha@example.com|pass12", sent.getString("first_name") + "|" + sent.getString("email") + "|" + sent.getString("password"));
        OtpActivity otp = open(OtpActivity.class, next);
        verify(otp, code);
        started(otp, LoginActivity.class);
        assertEquals("Mobile number verified, please log in", toast());
        assertTrue(backend.driverByPhone(NEW_PHONE).verified);
    }

    @Test
    public void registerRefusesATakenNumberAnInvalidOneAndEmptyFields() {
        backend.addDriver(PHONE, "secret1", "Ravi Kumar", "ravi@example.com");
        RegisterActivity reg = register(MOB);
        // The number is already taken, so this first attempt reaches the server and is refused
        // there.
        waitUntil("the server's alert", () -> "Mobile number already registered".equals(dialogMessage()));
        // fill changes only mobile and password, so name and email from register stay filled; nine
        // digits starting with 5 must be refused on the field.
        fill(reg, R.id.etMobile, "512345678", R.id.etPassword, "pass12", R.id.btnSignUp);
        assertEquals("Please Enter valid mobile no.", error(reg, R.id.etMobile));
        // With a valid new number but a blank name, the refusal is a form-level toast, not a field
        // error.
        fill(reg, R.id.etMobile, NEW_MOB, R.id.etFullName, "", R.id.btnSignUp);
        assertEquals("All the fields are Required", toast());
        // Only the first attempt with the taken number was posted, so the count is exactly 1.
        assertEquals(1, calls("/api/driverapi/registration"));
        assertNull(nextActivity(reg));
    }

    @Test
    public void resendGivesANewCodeThatVerifiesWhileTheOldOneIsRefused() {
        Intent next = started(register(NEW_MOB), OtpActivity.class);
        String old = backend.lastOtp(NEW_PHONE);
        OtpActivity otp = open(OtpActivity.class, next);
        // A resend may give the same code again, so the loop keeps resending until the backend's
        // latest code differs from old. Waiting for the toast count to rise, not for a text, works
        // even when the toast text repeats.
        do {
            int shown = ShadowToast.shownToastCount();
            click(otp, R.id.resendOtpTv);
            waitUntil("the new OTP", () -> ShadowToast.shownToastCount() > shown);
        } while (old.equals(backend.lastOtp(NEW_PHONE)));
        // The replaced code must be refused by the server, with no screen started.
        verify(otp, old);
        waitUntil("the server's alert", () -> "Invalid OTP".equals(dialogMessage()));
        assertNull(nextActivity(otp));
        verify(otp, backend.lastOtp(NEW_PHONE));
        started(otp, LoginActivity.class);
        assertTrue(backend.driverByPhone(NEW_PHONE).verified);
    }

    @Test
    public void forgottenPasswordIsChangedAfterTheOtpAndTheNewOneLogsIn() {
        backend.addDriver(PHONE, "secret1", "Ravi Kumar", "ravi@example.com");
        ResetPasswordActivity reset = open(ResetPasswordActivity.class, null);
        type(reset, R.id.etMobileNo, MOB);
        click(reset, R.id.btnResetPassword);
        OtpActivity otp = open(OtpActivity.class, started(reset, OtpActivity.class));
        // "0000" serves as a wrong code here and must be refused.
        verify(otp, "0000");
        waitUntil("the server's alert", () -> "Invalid OTP".equals(dialogMessage()));
        assertNull(nextActivity(otp));
        verify(otp, backend.lastOtp(PHONE));
        ChangePassword change = open(ChangePassword.class, started(otp, ChangePassword.class));
        // Mismatched confirmation is caught on the screen, so nothing is posted to
        // change_password.
        fill(change, R.id.etNewPassword, "fresh22", R.id.etConfirmPassword, "fresh23", R.id.btnChangePassword);
        assertEquals("Password does not match", error(change, R.id.etConfirmPassword));
        assertEquals(0, calls("/api/driverapi/change_password"));
        fill(change, R.id.etNewPassword, "fresh22", R.id.etConfirmPassword, "fresh22", R.id.btnChangePassword);
        started(change, LoginActivity.class);
        assertEquals("Password changed successfully", toast());
        // The final login with the new password proves the change reached the backend.
        started(login(MOB, "fresh22"), HomeActivity.class);
    }

    @Test
    public void resetRefusesAnInvalidAndAnUnknownNumber() {
        ResetPasswordActivity reset = open(ResetPasswordActivity.class, null);
        // A five-digit number is refused with "Required" on the field and never posted.
        type(reset, R.id.etMobileNo, "12345");
        click(reset, R.id.btnResetPassword);
        assertEquals("Required", error(reset, R.id.etMobileNo));
        assertEquals(0, calls("/api/driverapi/forgot_password"));
        // A well-formed but unregistered number reaches the server and is refused there.
        type(reset, R.id.etMobileNo, MOB);
        click(reset, R.id.btnResetPassword);
        waitUntil("the server's alert", () -> "Mobile number not registered".equals(dialogMessage()));
        assertNull(nextActivity(reset));
    }

    /**
     * setup takes the activity through create, start and resume; a null intent means a plain
     * Intent for the class, while a captured Intent carries extras such as the number into
     * OtpActivity.
     */
    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent == null ? new Intent(app, cls) : intent).setup().get();
    }

    /**
     * Both fields are set before the click, so the button handler always sees the two new values.
     */
    private void fill(Activity a, int field1, String text1, int field2, String text2, int button) {
        type(a, field1, text1);
        type(a, field2, text2);
        click(a, button);
    }

    private LoginActivity login(String mobile, String password) {
        LoginActivity login = open(LoginActivity.class, null);
        fill(login, R.id.etMobile, mobile, R.id.etPassword, password, R.id.btnLogin);
        return login;
    }

    private RegisterActivity register(String mobile) {
        RegisterActivity reg = open(RegisterActivity.class, null);
        type(reg, R.id.etFullName, "Asha Rao");
        type(reg, R.id.etEmailAddress, "asha@example.com");
        fill(reg, R.id.etMobile, mobile, R.id.etPassword, "pass12", R.id.btnSignUp);
        return reg;
    }

    private void verify(OtpActivity otp, String code) {
        type(otp, R.id.etOtp, code);
        click(otp, R.id.btnVerifyOtp);
    }

    /**
     * peekNextStartedActivity leaves the Intent queued; nextActivity then takes it off, so later
     * nextActivity checks see only newer starts. The Intent is returned so the caller can open
     * that screen with its extras.
     */
    private Intent started(Activity a, Class<? extends Activity> screen) {
        waitUntil("the next screen", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = nextActivity(a);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private String error(Activity a, int id) {
        CharSequence e = ((TextView) a.findViewById(id)).getError();
        // Null means the field shows no error, so the caller's assertEquals fails with a message
        // instead of a NullPointerException.
        return e == null ? null : e.toString();
    }

    private long calls(String path) {
        // The backend appends to requests from its own threads, so the list is read under its
        // lock.
        synchronized (backend.requests) {
            return backend.requests.stream().filter(r -> path.equals(r.optString("path"))).count();
        }
    }

    private JSONObject params(String path) {
        synchronized (backend.requests) {
            // Scanning from the end makes the latest request to the path win; null is returned
            // when there was none.
            for (int i = backend.requests.size() - 1; i >= 0; i--)
                if (path.equals(backend.requests.get(i).optString("path"))) return backend.requests.get(i).optJSONObject("params");
        }
        return null;
    }
}
