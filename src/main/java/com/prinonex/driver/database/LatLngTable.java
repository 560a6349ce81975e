package com.prinonex.driver.database;

/**
 * One row of LATLNG_TABLE; lat and lng are kept as text.
 */
public class LatLngTable {

    public String lat;
    public String lng;
}
