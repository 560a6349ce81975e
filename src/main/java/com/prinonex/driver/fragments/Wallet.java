/*
 * Sets the activity title to Wallet and inflates the wallet layout. Nothing fills the layout, and
 * socket messages passed to parseResponse are ignored.
 */
package com.prinonex.driver.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prinonex.driver.R;
import com.prinonex.driver.activity.HomeActivity;
import com.prinonex.driver.interfaces.SocketDataParser;

public class Wallet extends Fragment implements SocketDataParser {


    /**
     * Unlike StartRide and RideCompleted, this leaves the container's existing views in place
     * before inflating.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((HomeActivity)getActivity()).setTitle("Wallet", 0);
        View v = inflater.inflate(R.layout.fragment_wallet, container,false);

        return v;

    }

    @Override
    public void parseResponse(String jsonString) {

    }
}
