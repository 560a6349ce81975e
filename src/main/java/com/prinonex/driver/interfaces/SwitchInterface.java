/*
 * Callback that is told the driver's new status as a boolean.
 */
package com.prinonex.driver.interfaces;

public interface SwitchInterface {
    void setDriverStatus(boolean status);
}
