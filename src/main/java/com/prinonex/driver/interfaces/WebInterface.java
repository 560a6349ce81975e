/*
 * Callback for a web request: either the response text with its request code, or a failure status
 * code.
 */
package com.prinonex.driver.interfaces;

import org.json.JSONException;

public interface WebInterface {

    void getResponse(String response, int requestCode) throws JSONException;
    void failureResponse(int statusCode) throws JSONException;

}
