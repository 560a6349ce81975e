/*
 * Launches the app's launcher activity under Robolectric and checks that it is LoginActivity with
 * the mobile, password and login views. With customer_id then stored through SpInstance, a second
 * LoginActivity finishes at once and starts HomeActivity. The app context comes from Harness.
 */
package com.prinonex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.prinonex.driver.activity.HomeActivity;
import com.prinonex.driver.activity.LoginActivity;
import com.prinonex.driver.helper.SpInstance;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends Harness {

    @Test
    public void launcherShowsLoginAndAStoredDriverGoesStraightHome() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertNotNull(login.findViewById(R.id.etMobile));
        assertNotNull(login.findViewById(R.id.etPassword));
        assertNotNull(login.findViewById(R.id.btnLogin));

        // The second launch sees this stored id, while the first ran before it was set and so
        // stayed on the form.
        SpInstance.getInstance(app).setPrefData("customer_id", "7");
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertTrue(again.isFinishing());
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
