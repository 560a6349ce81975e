/*
 * Searches places through the Places web services. Typed text goes through the adapter's Filter,
 * whose performFiltering runs on a worker thread and calls autocomplete. publishResults then
 * replaces both the static placeList and the adapter's description list, so row i in the dropdown
 * matches placeList.get(i) and its place id. getLocationFromAddress later turns a chosen place id
 * into coordinates with a blocking details request. Both requests go through get, which sends the
 * address through Constants.url first.
 */
package com.prinonex.driver.helper;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.android.gms.maps.model.LatLng;
import com.prinonex.driver.utils.Constants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Place search through the Places web services: autocomplete suggestions for a typed text, and
 * the coordinates of a chosen suggestion.
 */
public class GooglePlaceApi {
    private static String TAG = "GooglePlaceApi";

    /**
     * The places behind the adapter's current suggestions, index for index.
     */
    public static ArrayList<Place> placeList = new ArrayList<>();

    public static class Place {
        private String place_id;
        private String description;

        public Place(String place_id, String description) {
            this.place_id = place_id;
            this.description = description;
        }

        public String getPlace_id() {
            return place_id;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * Keeps its own resultList instead of the ArrayAdapter's storage, so getCount and getItem are
     * overridden to read it; the superclass list is never filled.
     */
    public static class GooglePlacesAutocompleteAdapter extends ArrayAdapter<String> implements Filterable {
        private ArrayList<String> resultList = new ArrayList<>();

        public GooglePlacesAutocompleteAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public int getCount() {
            return resultList.size();
        }

        @Override
        public String getItem(int index) {
            return resultList.get(index);
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    // A null constraint yields results with null values and count 0, so
                    // publishResults keeps the previous lists and only invalidates the data set.
                    if (constraint != null) {
                        // autocomplete does not throw; on failure it returns the places parsed so
                        // far, possibly none, so count can be 0 here.
                        ArrayList<Place> places = autocomplete(constraint.toString());
                        filterResults.values = places;
                        filterResults.count = places.size();
                    }
                    return filterResults;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    if (results != null && results.values != null) {
                        // Both lists change together here, on the main thread, so they stay aligned.
                        placeList = (ArrayList<Place>) results.values;
                        ArrayList<String> descriptions = new ArrayList<>();
                        for (Place place : placeList) {
                            descriptions.add(place.getDescription());
                        }
                        resultList = descriptions;
                    }
                    // Count 0, as from an empty prediction list or a failed request, invalidates
                    // the data set; in that case values is still a non-null empty list, so both
                    // lists were already emptied above.
                    if (results != null && results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
        }
    }

    /**
     * The input is URL-encoded as UTF-8 so that spaces and symbols survive the query string, e.g.
     * "MG Road" becomes "MG+Road". Any network, JSON or missing-field error is logged, and the
     * places parsed before it are returned, so a bad entry in the middle cuts the list short
     * instead of failing the whole search.
     */
    private static ArrayList<Place> autocomplete(String input) {
        ArrayList<Place> places = new ArrayList<>();
        try {
            String url = "https://maps.googleapis.com/maps/api/place/autocomplete/json?input="
                    + URLEncoder.encode(input, "UTF-8") + "&sensor=false";
            JSONArray predictions = new JSONObject(get(url)).getJSONArray("predictions");
            for (int i = 0; i < predictions.length(); i++) {
                JSONObject prediction = predictions.getJSONObject(i);
                places.add(new Place(prediction.getString("place_id"), prediction.getString("description")));
            }
        } catch (Exception e) {
            Log.e(TAG, "autocomplete: " + e);
        }
        return places;
    }

    /**
     * The coordinates of a place. The caller is on the main thread and needs them at once, so
     * the request runs on a worker thread that is waited for. Null on any failure.
     */
    public static LatLng getLocationFromAddress(String address, Context context, final String placeId) {
        // A one-element array lets the anonymous Runnable hand back its result, because captured
        // locals must be final; it stays null if the request fails.
        final LatLng[] location = new LatLng[1];
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = "https://maps.googleapis.com/maps/api/place/details/json?placeid="
                            + URLEncoder.encode(placeId, "UTF-8") + "&sensor=false";
                    // Expects the path result.geometry.location with lat and lng; a missing level
                    // throws JSONException, which is caught below and leaves the result null.
                    JSONObject latLng = new JSONObject(get(url)).getJSONObject("result")
                            .getJSONObject("geometry").getJSONObject("location");
                    location[0] = new LatLng(latLng.getDouble("lat"), latLng.getDouble("lng"));
                } catch (Exception e) {
                    Log.e(TAG, "getLocationFromAddress: " + e);
                }
            }
        });
        thread.start();
        try {
            // join blocks the calling thread until the request finishes; if the wait is
            // interrupted it ends early and location[0] may still be null.
            thread.join();
        } catch (InterruptedException e) {
            Log.e(TAG, "getLocationFromAddress: " + e);
        }
        return location[0];
    }

    /**
     * GETs the web service at url (through the server setting) and returns its body.
     */
    public static String get(String url) throws Exception {
        // Constants.url may replace the host:port with the prinonex.http property; for a status of
        // 400 or above getInputStream throws, and that exception reaches the caller.
        HttpURLConnection connection = (HttpURLConnection) new URL(Constants.url(url)).openConnection();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops the line breaks, so the body comes back as one joined line, which
            // JSON parsing does not need.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            return sb.toString();
        } finally {
            // Runs even when reading throws, so the connection is released once it has been
            // opened.
            connection.disconnect();
        }
    }
}
