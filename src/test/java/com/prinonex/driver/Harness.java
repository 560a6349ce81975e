package com.prinonex.driver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.prinonex.driver.activity.HomeActivity;
import com.prinonex.driver.helper.SpInstance;
import com.prinonex.driver.services.LocationService;
import com.prinonex.driver.services.SocketStickyService;
import com.prinonex.driver.utils.StoreData;

import java.lang.reflect.Method;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

/**
 * Runs the app under Robolectric against the backend stand-in on 127.0.0.1, and plays the part of
 * the Android system where Robolectric does not: services bound by the app are created for real.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BindOnce.class)
public abstract class Harness {

    protected Application app;
    protected Backend backend;
    protected LocationService locationService;

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Static state outlives a test in Robolectric's sandbox: drop the last test's preferences.
        SpInstance.sp_instance = null;
        BindOnce.BOUND.clear();
        backend = Backend.start();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
    }

    @After
    public void stopBackend() throws Exception {
        backend.stop();
    }

    /** Lets the main looper and its clock run while the app's network threads work. */
    protected void waitUntil(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper for the given app time, with the network threads. */
    protected void idle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected StoreData prefs() {
        return SpInstance.getInstance(app);
    }

    /** Stores the driver as a login does, then opens Home, whose socket connects to the stand-in. */
    protected HomeActivity home(String driverId) {
        Backend.Driver d = backend.driver(driverId);
        StoreData sp = prefs();
        sp.setPrefData("customer_id", d.id);
        sp.setPrefData("name", d.name());
        sp.setPrefData("email", d.email);
        sp.setPrefData("mobNo", d.phone);
        sp.setPrefData("profileImg", d.image);
        sp.setPrefData("key_vechicle_no", d.vehicleNo);
        serviceForBind(SocketStickyService.class);
        locationService = (LocationService) serviceForBind(LocationService.class);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitUntil("the socket to connect", () -> backend.isOnline(driverId));
        idle(500);
        return home;
    }

    /** A driver with a verified number, online at Home. */
    protected HomeActivity driverAtHome() {
        return home(backend.addDriver("+919876543210", "secret1", "Ravi Kumar", "ravi@example.com"));
    }

    /** Creates and binds the service in one step, as the system does before any posted work runs. */
    private Service serviceForBind(Class<? extends Service> cls) {
        Service service;
        try {
            service = cls.newInstance();
            Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            attach.setAccessible(true);
            attach.invoke(service, app);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        service.onCreate();
        IBinder binder = service.onBind(new Intent(app, cls));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, cls), new ComponentName(app, cls), binder);
        return service;
    }

    protected void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        v.performClick();
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The message of the dialog shown last, or null when none shows. */
    protected String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) {
            return null;
        }
        TextView tv = d.findViewById(android.R.id.message);
        return tv == null ? null : tv.getText().toString();
    }

    /** The messages with that case_value that reached the stand-in's socket. */
    protected java.util.List<JSONObject> sent(int caseValue) {
        java.util.List<JSONObject> out = new java.util.ArrayList<>();
        synchronized (backend.received) {
            for (JSONObject o : backend.received) {
                if (o.optInt("case_value") == caseValue) {
                    out.add(o);
                }
            }
        }
        return out;
    }

    /** Another app online on the stand-in's socket as that driver; it keeps the messages it gets. */
    protected WebSocketClient driverApp(final String driverId, final java.util.List<String> got) throws Exception {
        WebSocketClient client = new WebSocketClient(new URI("wss://" + System.getProperty("prinonex.ws"))) {
            @Override public void onOpen(ServerHandshake h) { send("{\"case_value\":1,\"driver_id\":\"" + driverId + "\"}"); }
            @Override public void onMessage(String m) { got.add(m); }
            @Override public void onClose(int c, String r, boolean remote) { }
            @Override public void onError(Exception e) { }
        };
        client.connectBlocking();
        waitUntil("the other app online", () -> backend.isOnline(driverId));
        return client;
    }

    protected Intent nextActivity(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
