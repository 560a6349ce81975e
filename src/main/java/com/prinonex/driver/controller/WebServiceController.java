/*
 * Wraps loopj AsyncHttpClient calls so a screen can send a form POST or a GET while a blocking
 * spinner is shown. The object passed to the constructor is cast to both WebInterface and
 * IJsonParser, so it must implement both. sendRequest hands the raw UTF-8 body to
 * WebInterface.getResponse, while getJsonResponse parses the body with Gson and hands the model to
 * IJsonParser.getParsedResponse. On an HTTP failure, either path passes only the status code to
 * failureResponse. When ConnectionDetector reports no connection, no request is made and a
 * no-internet dialog is shown instead.
 */
package com.prinonex.driver.controller;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prinonex.driver.R;
import com.prinonex.driver.bean.IPaceModel;
import com.prinonex.driver.helper.ConnectionDetector;
import com.prinonex.driver.interfaces.IJsonParser;
import com.prinonex.driver.interfaces.WebInterface;
import com.prinonex.driver.utils.Constants;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class WebServiceController {

    Context context;
    /**
     * Set by showProgress before each request and dismissed in that request's callbacks; it is
     * null until the first request starts.
     */
    Dialog pDialog;
    WebInterface myInterface;
    private IJsonParser mJsonParser;
    private static String TAG = "Hello";

    /**
     * @param context       activity Context
     * @param instanceClass class instance, used both as WebInterface and IJsonParser
     */
    public WebServiceController(Context context, Object instanceClass){
        this.context = context;
        // Both casts run here, so an instanceClass that lacks WebInterface or IJsonParser fails at
        // construction with ClassCastException, not when a response arrives.
        myInterface = (WebInterface) instanceClass;
        mJsonParser = (IJsonParser) instanceClass;

    }

    public void sendRequest(String url, final RequestParams requestParams,
                            final int requestFlag) {
        // requestParams must not be null, because toString is called on it here, before the
        // connection check.
        Log.e("requestParams",requestParams.toString());
        ConnectionDetector cd = new ConnectionDetector(context);
        Boolean isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            // The spinner appears before the request is sent, and each callback below dismisses
            // it, so it stays up until a response or a failure arrives.
            showProgress();
            AsyncHttpClient client = new AsyncHttpClient();
            // 60000 ms, that is 60 seconds, is used as the client's timeout.
            client.setTimeout(60000);
            // Constants.url turns the relative url into the address that is posted to;
            // RequestParams are sent as the form body.
            client.post(Constants.url(url), requestParams, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] responseBody) {
                    // The spinner is dismissed first, so it closes even if getResponse then throws
                    // something other than JSONException.
                    pDialog.dismiss();
                    // result stays empty if decoding fails, so getResponse would then receive an
                    // empty string.
                    String result = "";
                    try {
                        result = new String(responseBody, "UTF-8");
                        Log.e("response",result);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    try {
                        // requestFlag comes back unchanged, so one screen can tell which of its
                        // requests this response answers.
                        myInterface.getResponse(result, requestFlag);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] responseBody, Throwable error) {
                    Log.e(TAG, "onFailure: "+statusCode + "ERROR"+ responseBody +"Error "+error );

                    pDialog.dismiss();
                    try {

                        // Only the status code reaches the screen; the body and the error are only
                        // logged.
                        myInterface.failureResponse(statusCode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            });
        } else {
            // In this case no request is sent and no myInterface callback runs.
            showInternetErrorDialog();
        }

    }


    /**
     * The spinner is a full-screen translucent dialog holding the indicator layout. Because it is
     * not cancelable, the back key cannot close it while a request is pending.
     */
    private void showProgress() {
        pDialog = new Dialog(context,
                android.R.style.Theme_Translucent);
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pDialog.setContentView(R.layout.activity_indicator_layout);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /**
     * Dialog to tell the user that there is no internet connection
     */
    public void showInternetErrorDialog() {
        // Unlike the spinner, this dialog stays cancelable, and it also closes from its OK text
        // view.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.no_internet_layout);
        dialog.show();

        // tv_ok must exist in no_internet_layout, or findViewById returns null and setting the
        // listener throws.
        TextView tvOk = (TextView) dialog.findViewById(R.id.tv_ok);

        tvOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * GETs url and parses the body into clasz with Gson. clasz must implement IPaceModel, or the
     * cast below throws ClassCastException. Failures, and a body that is not JSON, go to
     * failureResponse, like in sendRequest.
     */
    public void getJsonResponse(final Class clasz, String url, final int flag){
        ConnectionDetector cd = new ConnectionDetector(context);
        Boolean isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            showProgress();
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(60000);
            // Unlike sendRequest, this passes the context to get and receives the body as a String
            // through TextHttpResponseHandler.
            client.get(context,Constants.url(url),new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    try {
                        Log.e(TAG,"onFailure: getJsonResponse"+statusCode);
                        // onSuccess also sends JSON syntax errors here after it has already
                        // dismissed the spinner, so dismiss can run twice for one request.
                        pDialog.dismiss();
                        myInterface.failureResponse(statusCode);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    Log.e(TAG,"onSuccess: getJsonResponse");
                    pDialog.dismiss();
                    // A new Gson with default settings is built for each response.
                    Gson gson = new GsonBuilder().create();
                    IPaceModel parsedModel;
                    try {
                        // For an empty body Gson returns null rather than throwing, so the check
                        // below then drops the result without any callback.
                        parsedModel = (IPaceModel) gson.fromJson(response,clasz);
                    } catch (JsonSyntaxException e) {
                        // A body that is not JSON goes the way a failure goes.
                        onFailure(statusCode, headers, response, e);
                        return;
                    }
                    // mJsonParser is null only if the constructor got a null instanceClass; with a
                    // null model the screen gets no callback at all for this flag.
                    if (mJsonParser!=null&& parsedModel!=null){
                        mJsonParser.getParsedResponse(parsedModel,flag);
                    }
                }
            });
        }else {
            Log.e(TAG,"getJsonResponse: No internet");
            // failureResponse is not called here; the user only sees the same dialog that
            // sendRequest shows.
            showInternetErrorDialog();
        }

    }

}
