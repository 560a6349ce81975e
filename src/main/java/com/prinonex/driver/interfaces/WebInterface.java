package com.prinonex.driver.interfaces;

import org.json.JSONException;

public interface WebInterface {

    /**
     * Both callbacks may throw JSONException, so callers have to handle it.
     */
    void getResponse(String response,  int selectedTab) throws JSONException;
    void failureResponse(int taskCode) throws JSONException;

}
