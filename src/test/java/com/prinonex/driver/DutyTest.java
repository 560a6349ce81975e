/*
 * Checks that Home's duty switch moves the driver offline and online on the backend and stores
 * keyDuty, and that a second connection as the same driver ends duty with an alert. Each change is
 * awaited because socket messages travel on network threads.
 */
package com.prinonex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SwitchCompat;

import com.prinonex.driver.activity.HomeActivity;

import java.util.ArrayList;

import org.java_websocket.client.WebSocketClient;
import org.junit.Test;

public class DutyTest extends Harness {

    @Test
    public void switchTakesTheDriverOffAndOnAndASecondLoginElsewhereEndsDuty() throws Exception {
        HomeActivity home = driverAtHome();
        final String id = prefs().getPrefData("customer_id");
        SwitchCompat duty = home.findViewById(R.id.btn_switch);
        assertEquals("Driver is online", toast());
        assertTrue(duty.isChecked());

        // Each click flips duty; keyDuty holds "0" when off and "1" when on.
        duty.performClick();
        waitUntil("the driver to go offline", () -> !backend.isOnline(id));
        assertEquals("0", prefs().getPrefData("keyDuty"));

        duty.performClick();
        waitUntil("the driver to come back online", () -> backend.isOnline(id));
        assertEquals("1", prefs().getPrefData("keyDuty"));

        // A second client online as the same id must make the app alert, uncheck the switch and
        // store "0".
        WebSocketClient elsewhere = driverApp(id, new ArrayList<String>());
        waitUntil("the multiple-login alert", () -> "You are logged in on another device".equals(dialogMessage()));
        assertFalse(duty.isChecked());
        assertEquals("0", prefs().getPrefData("keyDuty"));
        // Closed so the extra connection does not stay open past the test.
        elsewhere.close();
    }
}
