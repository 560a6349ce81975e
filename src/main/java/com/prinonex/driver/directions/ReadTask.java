/*
 * Fetches a directions response off the main thread through GooglePlaceApi.get, then parses it on
 * the main thread in onPostExecute. The encoded overview polyline is decoded into points and
 * wrapped in a blue line of width 8, paired with the first leg's distance text. A failed download
 * or parse leads to the same fallback callback, so the listener is the single exit point.
 */
package com.prinonex.driver.directions;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.prinonex.driver.helper.GooglePlaceApi;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads a Directions answer and hands the first route's line and distance to the
 * PolyLineInterface.
 */
public class ReadTask extends AsyncTask<String, Void, String> {
    private static String TAG = "ReadTask";
    private PolyLineInterface polyLineInterface;

    /**
     * The context is not kept; only the listener is stored, and onPostExecute calls it once per
     * execution.
     */
    public ReadTask(Context context, PolyLineInterface polyLineInterface) {
        this.polyLineInterface = polyLineInterface;
    }

    @Override
    protected String doInBackground(String... url) {
        try {
            return GooglePlaceApi.get(url[0]);
        } catch (Exception e) {
            Log.e(TAG, "doInBackground: " + e);
            // A null result makes new JSONObject throw in onPostExecute, where the catch turns a
            // download failure into the same fallback callback as a parse failure.
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        PolylineOptions lineOptions = null;
        String totalDistance = "";
        try {
            JSONObject route = new JSONObject(result).getJSONArray("routes").getJSONObject(0);
            List<LatLng> points = decodePoly(route.getJSONObject("overview_polyline").getString("points"));
            // Distance text comes from the first leg only, so for a route with several legs it
            // covers just that leg.
            totalDistance = route.getJSONArray("legs").getJSONObject(0).getJSONObject("distance").getString("text");
            lineOptions = new PolylineOptions().addAll(points).width(8).color(Color.BLUE);
        } catch (Exception e) {
            Log.e(TAG, "onPostExecute: " + e);
            lineOptions = null;
            totalDistance = "";
        }
        polyLineInterface.polyLine(lineOptions, totalDistance);
    }

    /**
     * The encoded polyline format: each value is 5-bit chunks (0x20 marks more to come), its
     * lowest bit gives the sign, and it is the difference from the previous point in 1e5 degrees.
     */
    private List<LatLng> decodePoly(String encoded) {
        List<LatLng> poly = new ArrayList<>();
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;
        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                // Chunks arrive least significant first; example: chunk values 0x1f then 0x01 give
                // result 0x1f | (0x01 << 5) = 63.
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // Zigzag decoding: result 3 has low bit 1, so the delta is ~(3 >> 1) = ~1 = -2, while
            // result 4 gives +2; the deltas accumulate into lat.
            lat += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            lng += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

            // Example: an accumulated lat of 3850000 becomes 38.5 degrees.
            poly.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return poly;
    }
}
