/*
 * Shows a floating back button in a system overlay window for as long as the service runs.
 * onCreate builds the overlay and sets Constants.isFloatingIconServiceAlive, so other code can
 * tell whether the button is showing. Tapping the button broadcasts the "OVERLAY" action and stops
 * the service, and onDestroy then removes the view. The service is started rather than bound, and
 * it asks to be recreated if it is killed.
 */
package com.prinonex.driver.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.prinonex.driver.R;
import com.prinonex.driver.utils.Constants;

public class FloatingOverMapIconService extends Service {

    private WindowManager windowManager;
    private FrameLayout frameLayout;
    /**
     * Overlay window type: TYPE_APPLICATION_OVERLAY on Android O and later, where apps can no
     * longer use the system alert type, and TYPE_SYSTEM_ALERT before that.
     */
    int LAYOUT_FLAG;

    @Override
    public void onCreate() {
        super.onCreate();
        createFloatingBackButton();
    }


    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then adds the button again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the overlay added in createFloatingBackButton, because a window added through
        // WindowManager stays on screen after its service ends.
        windowManager.removeView(frameLayout);
        Constants.isFloatingIconServiceAlive = false;
    }

    private void createFloatingBackButton() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // Set before the view is added. It is cleared by the button tap and in onDestroy.
        Constants.isFloatingIconServiceAlive = true;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // Pins the button to the left edge, centred vertically.
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        frameLayout = new FrameLayout(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_start_ride_back_button_over_map, frameLayout);
        ImageView btnclose = (ImageView) frameLayout.findViewById(R.id.custom_drawover_back_button);
        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Receivers registered for "OVERLAY" learn that the button was tapped before the
                // service stops.
                intent.setAction("OVERLAY");
                sendBroadcast(intent);
                stopSelf();
                Constants.isFloatingIconServiceAlive = false;
            }
        });
        windowManager.addView(frameLayout, params);

    }


}
