/*
 * Callback for a location search: it gets the found location, the text view to fill and the
 * formatted address, plus a touch-dispatch hook.
 */
package com.prinonex.driver.interfaces;

import android.location.Location;
import android.view.MotionEvent;

import com.prinonex.driver.custom.CustomTextView;

public interface LocationResultInterface {
    void searchResult(Location loc, CustomTextView textView, String formattedAddress);
    boolean dispatchTouchEvent(MotionEvent ev);
}
