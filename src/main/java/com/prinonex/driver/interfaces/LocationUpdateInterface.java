/*
 * Callback that LocationService calls with a JSON string for each new driver location.
 */
package com.prinonex.driver.interfaces;

public interface LocationUpdateInterface {

    public void updateLoc(String updatedLoc);

}
