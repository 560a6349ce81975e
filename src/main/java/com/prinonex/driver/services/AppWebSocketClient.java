/*
 * Keeps a WebSocket connection open for the driver and forwards every server message, plus
 * synthetic close and error events, to the owning context on the main thread. The constructor
 * casts the given context to SocketInterface, so that context must implement it. onOpen identifies
 * the driver by sending the stored customer_id with case value 1. onMessage, onClose and onError
 * all go through parseDatatoMainActivity, which also dismisses the progress dialog.
 * connectedStatus is the flag that connectSocket checks before it connects.
 */
package com.prinonex.driver.services;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.prinonex.driver.helper.SpInstance;
import com.prinonex.driver.interfaces.SocketInterface;
import com.prinonex.driver.utils.StoreData;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class AppWebSocketClient extends WebSocketClient {
    private Context mCtx;

    private Dialog pDialog;
    private static String TAG = "Hello";

    /**
     * True only between onOpen and the next onClose or onError, and connectSocket does nothing
     * while it is set.
     */
    boolean connectedStatus =false;
    SocketInterface socketInterface;

    public AppWebSocketClient(URI serverUri, Context mCtx, Dialog pDialog) {
        super(serverUri);
        Log.e(TAG, "AppWebSocketClient: Constructor********");
        this.mCtx = mCtx;
        this.pDialog = pDialog;
        // Throws ClassCastException at construction if the context does not implement
        // SocketInterface.
        socketInterface=(SocketInterface)mCtx;
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        Log.e(TAG, "onOpen: ");
        connectedStatus=true;
        StoreData storeData= SpInstance.getInstance(mCtx);
        JSONObject jsonObject=new JSONObject();
        try {
            // The first message after the handshake carries the stored customer_id under the
            // driver_id key.
            jsonObject.put("driver_id",storeData.getPrefData("customer_id"));
            jsonObject.put("case_value",1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(jsonObject.toString());
    }

    private void parseDatatoMainActivity(final String response) {
        Log.e(TAG, "parseDatatoMainActivity: in AppWebSocketClient");

        // Any reply, close or error ends the wait, so the dialog is dismissed on each of them.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }

        // WebSocket callbacks arrive on the library's own thread, so the delivery is posted to the
        // main looper, where the receiver may touch views.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                // Exceptions thrown by the receiver are caught here, so one bad message cannot
                // crash the main thread.
                try {
                    socketInterface.socketresponse(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        mainHandler.post(myRunnable);
    }

    @Override
    public void onMessage(String message) {
        Log.e("WebSocket_Response", message);
        parseDatatoMainActivity(message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        connectedStatus=false;
        Log.e("Websocket", "Closed *********" + reason);
        try {
            JSONObject jsonObject = new JSONObject();
            // The close is reported as the JSON message {"key":"socket_disconnected"}, so the
            // receiver handles it through the same path as any server response.
            jsonObject.put("key", "socket_disconnected");
            parseDatatoMainActivity(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Exception e) {
        connectedStatus=false;
        Log.e(TAG, "onError: Exception "+e );
        Log.e("Websocket", "Error " + e.getMessage());
        try {
            JSONObject jsonObject = new JSONObject();
            // Errors are reported the same way, as {"key":"socket_error"}.
            jsonObject.put("key", "socket_error");
            parseDatatoMainActivity(jsonObject.toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * connectBlocking waits for the handshake, so do not call this on the main thread.
     * connectedStatus becomes true only in onOpen. A closed client cannot connect again, so it
     * reconnects instead.
     */
    public void connectSocket() {
        Log.e(TAG, "connectSocket: ");
        if (!connectedStatus) {
            Log.e(TAG, "connectSocket: if");
            try {
                if (isClosed()) reconnectBlocking();
                else connectBlocking();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "connect: already connection is there");
        }
    }

}
