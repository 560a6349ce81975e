/*
 * Checks two app rules with plain JUnit. Constants.url returns an address unchanged while
 * prinonex.http and prinonex.ws are unset; once they are set, it swaps only the host and port,
 * sending HTTPS addresses to the first and wss ones to the second. CommonUtils.isValidPhone
 * accepts a ten-digit number and rejects nine digits, a +91 prefix, a leading 5 or letters.
 */
package com.prinonex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prinonex.driver.utils.CommonUtils;
import com.prinonex.driver.utils.Constants;

import org.junit.After;
import org.junit.Test;

public class RulesTest {

    /**
     * Runs after each test so the properties set here cannot redirect URLs in later tests.
     */
    @After
    public void clearSetting() {
        System.clearProperty("prinonex.http");
        System.clearProperty("prinonex.ws");
    }

    @Test
    public void serverSettingSwapsOnlyTheHostAndIsOffWhenUnset() {
        String page = "https://203.0.113.11/super_go/api/getPageContent/3";
        assertEquals(page, Constants.url(page));
        System.setProperty("prinonex.http", "127.0.0.1:8001");
        System.setProperty("prinonex.ws", "127.0.0.1:8002");
        assertEquals("https://127.0.0.1:8001/super_go/api/getPageContent/3", Constants.url(page));
        assertEquals("https://127.0.0.1:8001/maps/api/geocode/json?latlng=1.0,2.0&sensor=false",
                Constants.url("https://maps.googleapis.com/maps/api/geocode/json?latlng=1.0,2.0&sensor=false"));
        assertEquals("wss://127.0.0.1:8002", Constants.url("wss://203.0.113.11:9911"));
    }

    @Test
    public void aMobileNumberIsTenDigitsFromSixToNine() {
        assertTrue(CommonUtils.isValidPhone("9876543210"));
        assertFalse(CommonUtils.isValidPhone("987654321"));
        assertFalse(CommonUtils.isValidPhone("+919876543210"));
        assertFalse(CommonUtils.isValidPhone("5876543210"));
        assertFalse(CommonUtils.isValidPhone("98765abc10"));
    }
}
