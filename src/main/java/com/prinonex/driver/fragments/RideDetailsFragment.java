/*
 * Inflates the ride details layout and keeps the root view in v. Nothing fills it, and both the
 * socket callback and the parsed-model callback are empty, so data routed here is dropped.
 */
package com.prinonex.driver.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prinonex.driver.R;
import com.prinonex.driver.bean.IPaceModel;
import com.prinonex.driver.interfaces.IJsonParser;
import com.prinonex.driver.interfaces.SocketDataParser;

public class RideDetailsFragment extends Fragment implements SocketDataParser,IJsonParser {

    View v;

    public RideDetailsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without attaching it, and the returned view becomes the
        // fragment's root.
        v = inflater.inflate(R.layout.fragment_ride_details, container, false);
        return v;
    }

    @Override
    public void parseResponse(String jsonString) {

    }

    @Override
    public void getParsedResponse(IPaceModel paceModel, int responseId) {

    }
}
