package com.prinonex.driver.directions;

import com.google.android.gms.maps.model.PolylineOptions;

/**
 * Receives the route ReadTask draws: null options and "" distance when there is no route.
 */
public interface PolyLineInterface {
    void polyLine(PolylineOptions lineOptions, String totalDistance);
}
