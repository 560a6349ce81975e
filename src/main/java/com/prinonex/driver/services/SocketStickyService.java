/*
 * Keeps a WebSocket to the driver socket server inside a bound service. onBind prepares the
 * address. A client then calls connect_to_port with an activity context that implements
 * SocketInterface, and later sendDataToServer or disconnectSocket. Each server message, and each
 * close or error as a JSON object with a key, is posted to the main thread's
 * socketInterface.socketresponse. When there is no network, a dialog is shown instead, and
 * dialogFlag keeps it to one at a time.
 */
package com.prinonex.driver.services;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.prinonex.driver.R;
import com.prinonex.driver.helper.ConnectionDetector;
import com.prinonex.driver.helper.SpInstance;
import com.prinonex.driver.interfaces.SocketInterface;
import com.prinonex.driver.utils.Constants;
import com.prinonex.driver.utils.StoreData;

import java.net.URI;
import java.net.URISyntaxException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

/* socket service with binding methods */
public class SocketStickyService extends Service {

    /**
     * Replaced on each connectWebSocket call; sendDataToServer and disconnectSocket act on
     * whichever client is current.
     */
    WebSocketClient mWebSocketClient;
    /**
     * Set in onBind, so the service must be bound before connect_to_port builds a client from it.
     */
    URI uri;
    SocketInterface socketInterface;
    Dialog pDialog;
    Context context;
    private String TAG = "Hello";
    /**
     * 1 while the no-internet dialog is up and 0 otherwise, which keeps a second dialog from
     * stacking; it is set back to 0 by the dialog's OK button.
     */
    int dialogFlag = 0;
    Boolean isInternetPresent = false;
    ConnectionDetector cd = null;
    Dialog dialog = null;

    private final IBinder mBinder = new LocalBinder();

    public SocketStickyService() {
    }

    public SocketStickyService(Context context) {
        this();
    }

    /**
     * Returns the service object itself, so binding works only inside this process and callers
     * invoke its methods directly.
     */
    public class LocalBinder extends Binder {
        public SocketStickyService getStickyService() {
            return SocketStickyService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, calling this
        // again with a null intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {

        try {
            // Constants.url may replace the host:port with the prinonex.ws property; on a bad URI
            // the exception is printed and uri keeps its earlier value.
            uri = new URI(Constants.url("wss://203.0.113.11:9911")); /* drivers socket port */
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        return mBinder;
    }


    public void connect_to_port(Context c) {
        context = c;
        cd = new ConnectionDetector(context);
        // The cast throws ClassCastException if the context does not implement SocketInterface;
        // callback can later send responses to another receiver.
        socketInterface = (SocketInterface) context;
        // Built on the caller's context, so the progress dialog belongs to that activity's window.
        pDialog = new Dialog(context, android.R.style.Theme_Translucent);
        connectWebSocket();
    }

    public void callback(SocketInterface socketInterface) {
        this.socketInterface = socketInterface;
    }

    public void connectWebSocket() {

        isInternetPresent = cd.isConnectingToInternet();

        if (isInternetPresent) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            try {
                mWebSocketClient = new WebSocketClient(uri) {
                    @Override
                    public void onOpen(ServerHandshake serverHandshake) {

                        // Right after the handshake, the stored customer_id is sent as driver_id
                        // with case_value 1 as the first message.
                        StoreData storeData = SpInstance.getInstance(context);

                        JSONObject object = new JSONObject();
                        try {
                            object.put("driver_id", storeData.getPrefData("customer_id"));
                            object.put("case_value", 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mWebSocketClient.send(object.toString());
                        Log.e("Websocket", "Opened initialData" + object);
                    }

                    @Override
                    public void onMessage(String message) {
                        parseDatatoMainActivity(message);
                    }

                    @Override
                    public void onClose(int code, String reason, boolean remote) {
                        Log.e("Websocket", "Closed " + reason);
                        try {
                            JSONObject object = new JSONObject();
                            object.put("key", "socket_disconnected");
                            parseDatatoMainActivity(object.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.e("Websocket", "Error " + e.getMessage());

                        try {
                            JSONObject object = new JSONObject();
                            object.put("key", "socket_error_from_android");
                            parseDatatoMainActivity(object.toString());
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                    }
                };

                // A newly built client is neither open nor connecting, so the first branch runs;
                // connectBlocking waits for the handshake to finish or fail on the calling thread.
                if (!mWebSocketClient.getConnection().isOpen() && !mWebSocketClient.getConnection().isConnecting()) {
                    mWebSocketClient.connectBlocking();
                } else if (mWebSocketClient.getConnection().isOpen() && mWebSocketClient.getConnection().isConnecting()) {
                    Log.e("Socket", "connect initiated trying to connect");
                }

            } catch (Exception e) {

                e.printStackTrace();
            }

        } else {
            if (dialogFlag == 0)
                showInternetErrorDialog();
        }

    }

    /**
     * Any progress dialog that is showing is closed before the response goes out, and the Handler
     * on the main looper carries the socket thread's callbacks over to UI code.
     */
    private void parseDatatoMainActivity(final String response) {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            public void run() {
                socketInterface.socketresponse(response);
            }
        });
    }

    public void sendDataToServer(String parameters, int progressFlag) {

        isInternetPresent = cd.isConnectingToInternet();

        if (isInternetPresent) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            // A progressFlag of 1 shows the progress dialog, which the next response or synthetic
            // error closes; any other value sends without it.
            if (progressFlag == 1) {
                showProgress();
            }
            // With a null client, as before any connectWebSocket call, the message is dropped and
            // no response is posted.
            if (mWebSocketClient != null) {
                if (mWebSocketClient.getConnection().isOpen()) {
                    mWebSocketClient.send(parameters);
                    Log.e("sent_to_server", parameters);
                } else {
                    // When the socket is not open, the caller gets the
                    // socket_connection_not_established_android_log key instead, which also closes
                    // the progress dialog that was just shown.
                    JSONObject object = new JSONObject();
                    try {
                        object.put("key", "socket_connection_not_established_android_log");
                    } catch (JSONException e) {
                        Log.e(TAG, "sendDataToServer: "+e );
                        e.printStackTrace();
                    }
                    parseDatatoMainActivity(object.toString());
                }
            }

        } else {
            if (dialogFlag == 0)
                showInternetErrorDialog();
        }

    }

    public void disconnectSocket() {

        if (mWebSocketClient != null) {
            // close starts the closing handshake, and onClose then reports socket_disconnected to
            // the current socketInterface.
            mWebSocketClient.close();
            Log.e("SOCKET DISCONNECTED", "true");
        }

    }

    public void showInternetErrorDialog() {
        dialogFlag = 1;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.no_internet_layout);
        dialog.setCancelable(true);
        dialog.show();

        TextView btnYes = (TextView) dialog.findViewById(R.id.tv_ok);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dialogFlag = 0;
            }
        });

    }


    private void showProgress() {
        pDialog.setContentView(R.layout.activity_indicator_layout);
        pDialog.setCancelable(true);
        pDialog.show();
    }

    @Override
    public void onDestroy() {
        stopSelf();
        Log.e("SocketService", "SocketService stopped");
        super.onDestroy();
    }
}
