/*
 * Drives the driver app's push-driven flows through Robolectric against the harness's backend and
 * socket: passing an upcoming ride to another driver, cancellation and broadcast alerts,
 * outstation pooling booking with place search, the pooling date-and-time dialog, GCM
 * notifications and loss of network. Each test starts from driverAtHome and mostly advances by
 * waitUntil on UI or socket state, not by fixed sleeps. The field home must be refreshed after any
 * recreation, because the old activity instance no longer shows the fragments. Tests that change
 * the default time zone rely on zoneBack to restore it.
 */
package com.prinonex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.prinonex.driver.activity.HomeActivity;
import com.prinonex.driver.activity.LoginActivity;
import com.prinonex.driver.activity.OutstationPoolingTrevellingDetailsActivity;
import com.prinonex.driver.dialogfragment.DateAndTimeDialog;
import com.prinonex.driver.services.GCMNotificationIntentService;

import java.time.Duration;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class PushTest extends Harness {

    private static final String SEARCH = "location_search_fragment_name";
    /**
     * Captured when JUnit builds the test instance, so before dateTime replaces the default zone
     * in that test.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Filled by the second driver's socket client, off the test thread, hence the synchronized
     * list.
     */
    private final List<String> otherGot = Collections.synchronizedList(new ArrayList<String>());
    private HomeActivity home;
    private String other;

    /**
     * Adds an upcoming outstation ride with a fixed customer and destination for the given driver
     * and returns its crn.
     */
    private String upcoming(String driverId, String from) {
        return backend.addRide(driverId, "Asha Rao", "+919811111111", from, "Kempegowda International Airport", "OUT", "Upcoming Ride");
    }

    @After
    public void zoneBack() {
        TimeZone.setDefault(zone);
    }

    private WebSocketClient otherDriver() throws Exception {
        // Also stores the new driver's id in other, which later JSON messages use as the taker's
        // driver_id.
        String id = other = backend.addDriver("+919812345678", "secret2", "Sunil Das", "sunil@example.com");
        return driverApp(id, otherGot);
    }

    private long otherGot(String key) {
        // Streaming a synchronized list is not atomic, so the count holds the list's own lock to
        // keep the client thread from adding mid-iteration.
        synchronized (otherGot) {
            // Matches by substring on the raw JSON text, so a message counts once even if it
            // carries other fields. A key that never arrived gives 0.
            return otherGot.stream().filter(m -> m.contains("\"key\":\"" + key + "\"")).count();
        }
    }

    private void open(int navId, String tag) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navId, 0);
        // Waits until the activity reports the tag as its visible fragment, not merely until the
        // menu action returns.
        waitUntil(tag, () -> tag.equals(home.getVisibleFragment()));
    }

    private View dialogView(String tag) {
        waitUntil(tag, () -> {
            DialogFragment f = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag);
            // All four checks are needed: the fragment can exist before its dialog is created,
            // shown or its view inflated, and callers read views straight away.
            return f != null && f.getDialog() != null && f.getDialog().isShowing() && f.getView() != null;
        });
        return home.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private void recreateHome() {
        home.recreate();
        // recreate builds a new instance, which is taken to have updated the static HOME_ACTIVITY.
        // Waiting for a value that is neither the old one nor null skips the gap while the old
        // instance is torn down.
        waitUntil("the new home", () -> HomeActivity.HOME_ACTIVITY != home && HomeActivity.HOME_ACTIVITY != null);
        home = HomeActivity.HOME_ACTIVITY;
    }

    private boolean gone(String tag) {
        return home.getSupportFragmentManager().findFragmentByTag(tag) == null;
    }

    private Dialog alertWith(String part) {
        // One-element array because the lambda can only capture effectively final locals.
        Dialog[] found = new Dialog[1];
        waitUntil("an alert with " + part, () -> {
            // Scans every dialog shown so far and keeps the last matching one that is still
            // showing, so an earlier dismissed alert with the same text is not returned.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView tv = d.isShowing() ? d.findViewById(android.R.id.message) : null;
                if (tv != null && tv.getText().toString().contains(part)) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private View firstRow(int listId) {
        ListView list = home.findViewById(listId);
        // The list fills asynchronously after the screen opens, so the row is only read once at
        // least one child exists.
        waitUntil("a row", () -> list.getChildCount() > 0);
        return list.getChildAt(0);
    }

    @Test
    public void passingAnUpcomingRideSearchesCloseWithdrawsItAndATakerIsShown() throws Exception {
        home = driverAtHome();
        String crn = upcoming(prefs().getPrefData("customer_id"), "MG Road Metro Station");
        WebSocketClient taker = otherDriver();
        open(R.id.nav_my_rides, "MyRides");
        firstRow(R.id.listview).findViewById(R.id.txt_pass).performClick();
        waitUntil("the offer to the other driver", () -> otherGot("new_ride_request") == 1);
        // The pass goes out as a case-36 socket message carrying the ride's crn, checked only
        // after the other driver has received the offer.
        assertEquals(crn, sent(36).get(0).getString("crn"));
        dialogView("DriverSearchDialog").findViewById(R.id.closetv).performClick();
        // Waits for both sides: the withdrawal the app sends and the remove_request the other
        // driver's socket receives.
        waitUntil("the withdrawal", () -> sent(38).size() == 1 && otherGot("remove_request") == 1);
        assertEquals(crn, sent(38).get(0).getString("crn"));

        // Passing again after the withdrawal shows the same ride can be offered a second time, so
        // the other driver's offer count goes to 2.
        firstRow(R.id.listview).findViewById(R.id.txt_pass).performClick();
        waitUntil("the second offer", () -> otherGot("new_ride_request") == 2);
        // The other driver accepts by sending a case-37 message with the ride's crn and its own
        // driver id. The app is then expected to show that driver's name and close the search.
        taker.send("{\"case_value\":37,\"crn\":\"" + crn + "\",\"driver_id\":\"" + other + "\"}");
        assertEquals("Sunil Das", text(dialogView("PASS_FRAGMENT_NAME"), R.id.txt_name_val));
        waitUntil("the search to close", () -> gone("DriverSearchDialog"));
        taker.close();
    }

    @Test
    public void passNeedsTheDriverOnDuty() {
        home = driverAtHome();
        upcoming(prefs().getPrefData("customer_id"), "Cubbon Park");
        home.findViewById(R.id.btn_switch).performClick();
        // Duty state is read back from the stored preference, where "0" means off duty.
        waitUntil("off duty", () -> "0".equals(prefs().getPrefData("keyDuty")));
        open(R.id.nav_my_rides, "MyRides");
        firstRow(R.id.listview).findViewById(R.id.txt_pass).performClick();
        // Half a second for a toast or any socket message to appear. Nothing should, so there is
        // no condition to wait for.
        idle(500);
        assertEquals("It seems Driver is in offline mode,Please press switch button to come OnLine", toast());
        assertEquals(0, sent(36).size());
        assertTrue(gone("DriverSearchDialog"));
    }

    @Test
    public void backDoesNotCloseTheSearchOfAPassedRideAfterHomeIsRecreated() {
        home = driverAtHome();
        upcoming(prefs().getPrefData("customer_id"), "MG Road Metro Station");
        open(R.id.nav_my_rides, "MyRides");
        firstRow(R.id.listview).findViewById(R.id.txt_pass).performClick();
        dialogView("DriverSearchDialog");
        recreateHome();
        dialogView("DriverSearchDialog");
        ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("DriverSearchDialog")).getDialog().onBackPressed();
        idle(300);
        assertFalse(gone("DriverSearchDialog"));
    }

    @Test
    public void cancellationNotificationAndAPassedOutstationRideReachTheDriver() throws Exception {
        home = driverAtHome();
        // The ride is created with status "Start Ride" so that cancelling it produces a
        // cancellation alert that names the crn.
        String crn = backend.addRide(prefs().getPrefData("customer_id"), "Meera Iyer", "+919822222222", "Cubbon Park", "Lalbagh Botanical Garden", "NOW", "Start Ride");
        backend.cancel(crn);
        AlertDialog cancel = (AlertDialog) alertWith(crn);
        assertTrue(text(cancel.getWindow().getDecorView(), android.R.id.message).contains("Customer cancelled the ride"));
        // Confirming the alert acknowledges the cancellation: a toast and a case-11 message with
        // the same crn.
        cancel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the acknowledgement", () -> ShadowToast.showedToast("Canceled Successfully"));
        assertEquals(crn, sent(11).get(0).getString("crn"));

        backend.notify("Heavy rain near the airport, drive safely");
        alertWith("Heavy rain near the airport, drive safely");

        WebSocketClient passer = otherDriver();
        String out = upcoming(other, "MG Road Metro Station");
        // Here this app is the taker: the second driver passes its own upcoming ride, which
        // arrives as a new request labelled PASS Outstation.
        passer.send("{\"case_value\":36,\"crn\":\"" + out + "\"}");
        waitUntil("the request", () -> "NewRequest".equals(home.getVisibleFragment()));
        View row = firstRow(R.id.requestsLv);
        assertEquals("Ride Type:- PASS Outstation", text(row, R.id.txt_ride_type));
        // Advances the main looper 10 s before accepting, the same wait acceptButton in RideTest
        // needs before an accept counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        row.findViewById(R.id.accept_btnTv).performClick();
        assertEquals("Asha Rao", text(dialogView("OUT_STATION_CUSTOMER_DETAILS_FRAGMENT"), R.id.txt_name_val));
        assertEquals(out, sent(37).get(0).getString("crn"));
        passer.close();
    }

    /**
     * A field of 0 means the place-search dialog is already open, as after recreateHome, so
     * nothing is clicked to open it. The first suggestion's text is returned so callers can
     * compare it with the form and the sent trip.
     */
    private String pick(int field, String place) {
        if (field != 0) home.findViewById(field).performClick();
        View search = dialogView(SEARCH);
        AutoCompleteTextView actv = search.findViewById(R.id.Locality);
        actv.setText(place);
        waitUntil("suggestions for " + place, () -> actv.getAdapter().getCount() > 0);
        String picked = (String) actv.getAdapter().getItem(0);
        // Suggestions are expected as the typed name followed by ", " and more address text.
        assertTrue(picked.startsWith(place + ", "));
        actv.showDropDown();
        // Each idle gives the main looper time to show the drop-down and apply the selection
        // before the next step uses it.
        idle(200);
        actv.setListSelection(0);
        idle(200);
        actv.performCompletion();
        search.findViewById(R.id.btn_done).performClick();
        waitUntil("the search to close", () -> gone(SEARCH));
        return picked;
    }

    @Test
    public void outstationPoolingTripIsBookedWithThePickedPlaces() throws Exception {
        // A stored location is set before the home screen opens, as in
        // theSearchMapLoadsAtTheStoredPlace.
        prefs().setPrefData("lat", "12.9716");
        prefs().setPrefData("lng", "77.5946");
        home = driverAtHome();
        open(R.id.nav_outstation_pooling, "OutstationPooling");
        View form = home.findViewById(R.id.contentFrame);
        String from = pick(R.id.txt_from_loc, "Cubbon Park");
        assertEquals(from, text(form, R.id.txt_from_loc));
        assertEquals(pick(R.id.txt_to_loc, "Kempegowda International Airport"), text(form, R.id.txt_to_loc));
        home.findViewById(R.id.lyt_select_date_and_time).performClick();
        // The date shown in the dialog is read before OK so the form's date-and-time text can be
        // checked to start with it.
        String date = text(dialogView("date_time_dialog_name"), R.id.selectedDateTv);
        dialogView("date_time_dialog_name").findViewById(R.id.ok_tv).performClick();
        assertTrue(text(form, R.id.txt_date_time).startsWith(date + " "));
        // Next with no passengers must be refused with a toast. The two add-passenger clicks then
        // give the "2" checked in the sent trip.
        home.findViewById(R.id.btn_next).performClick();
        assertEquals("Please Provide No. Of Passengers", toast());
        home.findViewById(R.id.btn_add_passengers).performClick();
        home.findViewById(R.id.btn_add_passengers).performClick();
        pick(R.id.btn_add_loc, "Koramangala 5th Block");

        home.findViewById(R.id.btn_next).performClick();
        // Next starts the travelling-details activity by intent. Robolectric does not launch it,
        // so the test builds it from that intent to press confirm.
        Intent next = nextActivity(home);
        assertEquals(OutstationPoolingTrevellingDetailsActivity.class.getName(), next.getComponent().getClassName());
        click(Robolectric.buildActivity(OutstationPoolingTrevellingDetailsActivity.class, next).setup().get(), R.id.btn_confirm);
        waitUntil("the pooling trip", () -> sent(39).size() == 1);
        JSONObject trip = sent(39).get(0);
        // The case-39 trip must carry the exact picked text and the coordinates the place lookup
        // returned for the from, to and drop places.
        assertEquals(from, trip.getString("from_address"));
        assertEquals(12.9763, trip.getDouble("from_lat"), 1e-9);
        assertEquals(13.1986, trip.getDouble("to_lat"), 1e-9);
        assertEquals(12.9352, trip.getJSONArray("destinations").getJSONObject(0).getDouble("lat"), 1e-9);
        assertEquals("2", trip.getString("passengers_allowed"));
        assertTrue(trip.getString("travel_date_time").startsWith(date + " "));
        // The booking result comes back as an alert naming the from place.
        alertWith("Pooling trip booked from " + from);
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void poolingAsksForTheFromPlaceAndItsSearchOpensBeforeAnyFix() {
        home = driverAtHome();
        open(R.id.nav_outstation_pooling, "OutstationPooling");
        // Next with an empty form must ask for the from place first. No location is stored in this
        // test, so the search below opens before any fix.
        home.findViewById(R.id.btn_next).performClick();
        assertEquals("Please Provide From Location", toast());
        pick(R.id.btn_add_loc, "Cubbon Park");
        RecyclerView drops = home.findViewById(R.id.recyler_view);
        waitUntil("the drop location", () -> drops.getChildCount() == 1);
        View close = drops.getChildAt(0).findViewById(R.id.img_close);
        // The second click on the same close view must not remove anything further or throw; the
        // adapter must end empty.
        close.performClick();
        close.performClick();
        assertEquals(0, drops.getAdapter().getItemCount());

        home.findViewById(R.id.txt_from_loc).performClick();
        // Cancel must close the search without a pick.
        dialogView(SEARCH).findViewById(R.id.btn_cancel).performClick();
        waitUntil("the search to close", () -> gone(SEARCH));
    }

    @Test
    public void theSearchMapLoadsAtTheStoredPlace() {
        prefs().setPrefData("lat", "12.9716");
        prefs().setPrefData("lng", "77.5946");
        home = driverAtHome();
        open(R.id.nav_outstation_pooling, "OutstationPooling");
        home.findViewById(R.id.txt_from_loc).performClick();
        dialogView(SEARCH);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.map_places)).getMapAsync(m -> map[0] = m);
        waitUntil("the camera", () -> map[0] != null && map[0].getCameraPosition() != null);
        // The camera target must equal the stored lat and lng exactly, and the compass must be
        // off.
        assertEquals(new LatLng(12.9716, 77.5946), map[0].getCameraPosition().target);
        assertFalse(map[0].getUiSettings().isCompassEnabled());
    }

    @Test
    public void aPlaceWhoseLookupFailsIsNotHandedOnAtZeroZero() {
        home = driverAtHome();
        open(R.id.nav_outstation_pooling, "OutstationPooling");
        home.findViewById(R.id.txt_from_loc).performClick();
        AutoCompleteTextView actv = dialogView(SEARCH).findViewById(R.id.Locality);
        actv.setText("Cubbon Park");
        waitUntil("suggestions", () -> actv.getAdapter().getCount() > 0);
        System.setProperty("prinonex.http", "127.0.0.1:1"); // the place lookup finds no server
        actv.showDropDown();
        idle(200);
        actv.setListSelection(0);
        idle(200);
        actv.performCompletion();
        // Completion still fills in the suggestion text; only the place lookup behind it fails.
        assertTrue(actv.getText().toString().startsWith("Cubbon Park, "));
        dialogView(SEARCH).findViewById(R.id.btn_done).performClick();
        idle(300);
        // With no coordinates the form keeps an empty from field and the search stays open, rather
        // than passing on a place at latitude 0 and longitude 0.
        assertEquals("", text(home.findViewById(R.id.contentFrame), R.id.txt_from_loc));
        assertFalse(gone(SEARCH));
    }

    @Test
    public void aPlaceSearchOpenWhenHomeIsRecreatedClosesOnDone() {
        home = driverAtHome();
        open(R.id.nav_outstation_pooling, "OutstationPooling");
        home.findViewById(R.id.btn_add_loc).performClick();
        dialogView(SEARCH);
        recreateHome();
        // Passing 0 because the search opened before recreation is still showing on the new
        // activity; its Done must still close it.
        pick(0, "Koramangala 5th Block");
    }

    /** Opens the pooling date and time dialog while the device's clock reads h:m:05 (set by its zone). */
    private DateAndTimeDialog dateTime(int h, int m) {
        home = driverAtHome();
        open(R.id.nav_outstation_pooling, "OutstationPooling");
        // Finds the zone offset in ms that makes the local time of day read h:m:05 now. Example:
        // h=9, m=59 at 03:00:00 UTC gives (35,945,000 − 10,800,000 + 86,400,000) mod 86,400,000 =
        // 25,145,000 ms, about +06:59:05.
        long day = 86400000L, off = ((h * 60 + m) * 60000L + 5000 - System.currentTimeMillis() % day + day) % day;
        // Offsets over half a day become negative so the zone stays within ±12 h. At 20:00 UTC the
        // same target gives 50,345,000 − 86,400,000 ms, so sec = −36055 (−10:00:55). Truncation to
        // whole seconds leaves the clock up to a second short of h:m:05.
        int sec = (int) ((off < day / 2 ? off : off - day) / 1000);
        // The zone ID is the ISO offset text of the same number of seconds, so the zone and its
        // name agree.
        TimeZone.setDefault(new SimpleTimeZone(sec * 1000, ZoneOffset.ofTotalSeconds(sec).getId()));
        home.findViewById(R.id.lyt_select_date_and_time).performClick();
        dialogView("date_time_dialog_name");
        return (DateAndTimeDialog) home.getSupportFragmentManager().findFragmentByTag("date_time_dialog_name");
    }

    private void tomorrow(DateAndTimeDialog d) {
        Calendar c = Calendar.getInstance();
        // Moving to the next day lets the tests pick times that are earlier in the day than the
        // current clock.
        c.add(Calendar.DATE, 1);
        ((DatePicker) d.getView().findViewById(R.id.datePicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    /** A scroll of the wheel to the value, which the wheel reports to the dialog. */
    private void turn(DateAndTimeDialog d, int id, int to) {
        NumberPicker p = d.getView().findViewById(id);
        int from = p.getValue();
        p.setValue(to);
        // setValue alone does not call the change listener, so the callback is invoked by hand
        // with the old and new values.
        d.onValueChange(p, from, to);
    }

    /** OK, and the time that reaches the form. */
    private String ok(DateAndTimeDialog d) {
        d.getView().findViewById(R.id.ok_tv).performClick();
        String shown = text(home.findViewById(R.id.contentFrame), R.id.txt_date_time);
        // The form's date-and-time text ends with an 8-character HH:mm:ss time, which is all these
        // tests compare.
        return shown.substring(shown.length() - 8);
    }

    @Test
    public void atMinuteFiftyNineTheTimeStartsAtTheNextHour() {
        // At 9:59:05 the dialog's initial time is expected to roll into the next hour.
        assertEquals("10:00:00", ok(dateTime(9, 59)));
    }

    @Test
    public void elevenToTwelveAtNightTurnsToAm() {
        DateAndTimeDialog d = dateTime(23, 30);
        tomorrow(d);
        turn(d, R.id.hour_picker, 12);
        // At 23:30:05 the initial minute is expected to be 31. Setting the hour wheel to 12
        // tomorrow must give 00:31, not 12:31.
        assertEquals("00:31:00", ok(d));
    }

    @Test
    public void amTurnedToPmOnAnotherDayChangesTheTime() {
        DateAndTimeDialog d = dateTime(9, 30);
        tomorrow(d);
        turn(d, R.id.am_pm_picker, 1);
        // Switching the AM/PM wheel to 1 on a later day must move 9:31 to 21:31.
        assertEquals("21:31:00", ok(d));
    }

    @Test
    public void aGcmMessageBecomesANotification() throws Exception {
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Your documents are approved"), null);
        // Lets the receiver run on the main looper before checking which service it started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMNotificationIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records started services, so the service is built from the recorded
        // intent and its start command is run directly.
        Robolectric.buildService(GCMNotificationIntentService.class, started).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil("the notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
        // The notification's custom view is inflated to read the message it shows.
        assertEquals("Your documents are approved", text(shadowOf(nm).getAllNotifications().get(0).contentView.apply(app, null), R.id.txt_msg));
        shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
        // Tapping the notification must open the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void losingTheNetworkDuringARequestReturnsToTheDashboard() {
        home = driverAtHome();
        backend.book("Kiran Shah", "+919833333333", "MG Road Metro Station", "Cubbon Park", "NOW");
        waitUntil("the request", () -> "NewRequest".equals(home.getVisibleFragment()));
        // Waits for the request row so the network is dropped while a request is on screen.
        firstRow(R.id.requestsLv);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil("the dashboard", () -> "DashboardFragment".equals(home.getVisibleFragment()));
        assertTrue(ShadowToast.showedToast("No Internet"));
        // The stored ride_request flag is expected to read "0" once the app has left the request.
        assertEquals("0", prefs().getPrefData("ride_request"));
    }
}
