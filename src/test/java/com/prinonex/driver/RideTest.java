/*
 * Walks a driver through one ride on the home activity: coming online, a booked request, accept,
 * arrived, start with the crn's last four digits, end with a fare, plus declines, cancellations,
 * timeouts, GPS recording and resuming a ride. The helpers build on each other (online, then
 * accepted, arrived and started), so each later stage repeats the earlier ones inside its own
 * test. home and driverId are set by online or by home(id) and read by every screen helper.
 * Progress is observed through the visible fragment tag, socket messages from sent and the test
 * backend's ride records.
 */
package com.prinonex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prinonex.driver.activity.HomeActivity;
import com.prinonex.driver.database.Crud;
import com.prinonex.driver.services.FetchAddressIntentService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import standin.Backend;
import standin.Places;

public class RideTest extends Harness {

    private static final String ASHA = "Asha Rao", MEERA = "Meera Nair";
    /**
     * The address the end-ride screen is expected to show as the drop for rides booked by book.
     */
    private static final String DROP = Places.byName("Cubbon Park").address;
    private HomeActivity home;
    private String driverId;

    private void online() {
        home = driverAtHome();
        driverId = prefs().getPrefData("customer_id");
    }

    private String book(String name) {
        // The phone number ends in the name's length padded to five digits, so an 8-letter name
        // gives "00008"; the two names used here differ in length and so get different numbers.
        return backend.book(name, "+9198111" + String.format("%05d", name.length()), "MG Road Metro Station", "Cubbon Park", "NOW");
    }

    private View screen(String tag) {
        // Requires both the tag to be visible and its view to exist, since a fragment can be
        // current before its view is inflated.
        waitUntil(tag + " to show", () -> tag.equals(home.getVisibleFragment())
                && home.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return home.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private boolean shows(String tag, int id, String text) {
        // The && keeps screen from being called, and waiting, while another fragment is visible.
        return tag.equals(home.getVisibleFragment()) && text.equals(text(screen(tag), id));
    }

    private ListView requests() {
        return screen("NewRequest").findViewById(R.id.requestsLv);
    }

    private View requestRow(String name) {
        View[] row = new View[1];
        // Rows are matched on their "Name:-" label, so it keeps working when several requests are
        // listed and their order changes.
        waitUntil("the request of " + name, () -> {
            ListView list = requests();
            for (int i = 0; i < list.getChildCount(); i++)
                if (("Name:-" + name).equals(text(list.getChildAt(i), R.id.custNameTv))) row[0] = list.getChildAt(i);
            return row[0] != null;
        });
        return row[0];
    }

    /** Past the adapter's 10 s guard, which counts from elapsedRealtime 0 (about 2 s here). */
    private View acceptButton(String name) {
        View accept = requestRow(name).findViewById(R.id.accept_btnTv);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        return accept;
    }

    private String accepted() {
        online();
        String crn = book(ASHA);
        acceptButton(ASHA).performClick();
        // Accepting succeeds when the way-to-customer screen shows the booked customer's name.
        waitUntil("the way to the customer", () -> shows("CustomerDirection", R.id.custNameTv, ASHA));
        return crn;
    }

    private String arrived() {
        String crn = accepted();
        screen("CustomerDirection").findViewById(R.id.arrivedTv).performClick();
        // Waits both for the backend ride to reach "Reached Location" and for the start screen to
        // show the crn without its last four characters, which the driver must type to start.
        waitUntil("the server's arrived answer", () -> "Reached Location".equals(backend.ride(crn).status)
                && shows("StartRide", R.id.crnNumberTv, "CRN " + crn.substring(0, crn.length() - 4)));
        idle(600);
        return crn;
    }

    private String started() {
        String crn = arrived();
        ((TextView) screen("StartRide").findViewById(R.id.crnNoEt)).setText(crn.substring(crn.length() - 4));
        screen("StartRide").findViewById(R.id.startRideTv).performClick();
        waitUntil("the drop address", () -> shows("EndRide", R.id.dropAddTv, DROP));
        return crn;
    }

    /** A GPS fix, then the 5 s the location request waits before it takes the next one. */
    private void fix(double lat, double lng) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The provider must be enabled, or the shadow does not deliver the fix to listeners.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // Wall and elapsed times are set to now so the fix reads as fresh rather than stale.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
        idle(5000);
    }

    private static double d(String s) {
        return Double.parseDouble(s);
    }

    private List<String[]> path() {
        // Rows of the recorded ride path; index 1 and 2 hold latitude and longitude as text.
        return new Crud(app).getLatLngDetails();
    }

    private ListView reasons() {
        DialogFragment d = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog");
        // Returns null until the reasons dialog exists and is inflated, so callers can poll.
        return d == null || d.getView() == null ? null : (ListView) d.getView().findViewById(R.id.listView);
    }

    private boolean alertShows(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView tv = d.findViewById(android.R.id.message);
            // Requires the full message, unlike alertWith in PushTest, and only counts dialogs
            // still showing.
            if (d.isShowing() && tv != null && message.equals(tv.getText().toString())) return true;
        }
        return false;
    }

    @Test
    public void locationFixReachesTheServerAndIsRecordedOnlyDuringARide() throws Exception {
        online();
        fix(12.9755, 77.6068);
        waitUntil("the fix on the socket", () -> !sent(3).isEmpty());
        JSONObject m = sent(3).get(0);
        // The case-3 message must carry the exact fix and the driver id.
        assertEquals("12.9755,77.6068," + driverId, m.getDouble("lat") + "," + m.getDouble("lng") + "," + m.getString("driver_id"));
        assertEquals("12.9755,77.6068", prefs().getPrefData("lat") + "," + prefs().getPrefData("lng"));
        // Fixes outside a ride update the position but are not recorded in the path.
        assertTrue(path().isEmpty());

        // Setting ride_started to "1" by hand makes the next fix be recorded without running a
        // whole ride.
        prefs().setPrefData("ride_started", "1");
        fix(12.9763, 77.5929);
        assertEquals(1, path().size());
        assertEquals("12.9763,77.5929", path().get(0)[1] + "," + path().get(0)[2]);
    }

    @Test
    public void acceptedRequestOpensTheWayToTheCustomerAndASecondTapWaits() {
        online();
        String crn = book(ASHA);
        View accept = acceptButton(ASHA);
        accept.performClick();
        // The second tap, made before the screen changes, must only show the wait toast; exactly
        // one case-15 accept is sent.
        accept.performClick();
        assertEquals("Request accepted please wait...", toast());
        waitUntil("the way to the customer", () -> shows("CustomerDirection", R.id.custNameTv, ASHA));
        assertEquals(1, sent(15).size());
        assertEquals(crn, sent(15).get(0).optString("crn"));
    }

    @Test
    public void declinedRequestReturnsToTheDashboardAndReleasesItsRingTone() {
        List<MediaPlayer> players = new ArrayList<>();
        // The shadow player needs media info for each data source to load the ring tone, so every
        // source is given a 1000 ms length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        online();
        String crn = book(ASHA);
        requestRow(ASHA).findViewById(R.id.decline_btnTv).performClick();
        screen("DashboardFragment");
        waitUntil("the decline on the socket", () -> !sent(28).isEmpty());
        assertEquals(crn, sent(28).get(0).optString("crn"));
        assertEquals(1, players.size());
        // Exactly one player was created for the request, and declining must release it into the
        // END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void eachRequestIsDeclinedFiftySecondsAfterItArrived() {
        online();
        String first = book(ASHA);
        requestRow(ASHA);
        // Timeline: first request at 0 s, second at 45 s. At 51 s only the first is declined.
        // Another 45 s puts the second at 51 s, so it is declined and the dashboard returns.
        idle(45000);
        String second = book(MEERA);
        requestRow(MEERA);
        idle(6000);
        waitUntil("the first decline", () -> sent(28).size() == 1);
        assertEquals(first, sent(28).get(0).optString("crn"));
        requestRow(MEERA);
        idle(45000);
        screen("DashboardFragment");
        waitUntil("the second decline", () -> sent(28).size() == 2);
        assertEquals(second, sent(28).get(1).optString("crn"));
    }

    @Test
    public void requestsCancelledOrTakenByAnotherDriverLeaveTheList() throws Exception {
        online();
        String other = backend.addDriver("+919876500000", "secret2", "Vikram Shah", "vikram@example.com");
        // A second driver connected to the socket, whose messages reach this app through the
        // server.
        WebSocketClient rival = driverApp(other, new ArrayList<String>());
        String cancelled = book(ASHA);
        requestRow(ASHA);
        String taken = book(MEERA);
        requestRow(MEERA);
        assertEquals(2, requests().getAdapter().getCount());

        backend.cancel(cancelled);
        // Cancelling one of two requests must remove only its row.
        waitUntil("the cancelled request to leave", () -> requests().getAdapter().getCount() == 1);
        requestRow(MEERA);

        // The rival accepts the remaining request, so this app must leave the list and show the
        // server's message.
        rival.send("{\"case_value\":15,\"crn\":\"" + taken + "\",\"driver_id\":\"" + other + "\"}");
        screen("DashboardFragment");
        waitUntil("the server's message", () -> alertShows("Ride taken by another driver"));
        rival.close();
    }

    @Test
    public void arrivedAsksForTheCrnOfTheRide() {
        String crn = arrived();
        assertEquals(crn, sent(6).get(0).optString("crn"));
    }

    @Test
    public void cancelWithAReasonReturnsToTheDashboard() {
        String crn = accepted();
        screen("CustomerDirection").findViewById(R.id.cancelRideTv).performClick();
        // The reasons list is complete when its rows equal the backend's reason count.
        waitUntil("the reasons", () -> reasons() != null && reasons().getChildCount() == Backend.CANCEL_REASONS.length);
        ListView list = reasons();
        for (int i = 0; i < Backend.CANCEL_REASONS.length; i++)
            assertEquals(Backend.CANCEL_REASONS[i][1], text(list.getChildAt(i), R.id.reasonTv));
        // Picking the row at position 1 is expected to send reason id "2".
        list.performItemClick(list.getChildAt(1), 1, 1);
        screen("DashboardFragment");
        waitUntil("the server's message", () -> alertShows("Ride cancelled: Customer asked to cancel"));
        JSONObject m = sent(9).get(0);
        assertEquals(crn, m.optString("crn"));
        assertEquals("2", m.optString("cancel_reason_response_id"));
    }

    @Test
    public void startRideNeedsTheLastFourDigitsOfTheCrn() {
        String crn = arrived();
        View start = screen("StartRide");
        TextView digits = start.findViewById(R.id.crnNoEt);
        String last4 = crn.substring(crn.length() - 4);
        // Three digits are refused before any check of their value.
        digits.setText(last4.substring(1));
        start.findViewById(R.id.startRideTv).performClick();
        assertEquals("Please Enter last 4 digits of CRN Number", toast());
        // "0000" is used unless it is the real suffix, in which case "1111" is, so the four digits
        // are always wrong.
        digits.setText(last4.equals("0000") ? "1111" : "0000");
        start.findViewById(R.id.startRideTv).performClick();
        assertEquals("Invalid CRN Number", toast());
        idle(600);
        assertEquals("StartRide", home.getVisibleFragment());
        // Neither refusal may send a case-7 start message or leave the start screen.
        assertTrue(sent(7).isEmpty());

        digits.setText(last4);
        start.findViewById(R.id.startRideTv).performClick();
        waitUntil("the drop address", () -> shows("EndRide", R.id.dropAddTv, DROP));
        assertEquals(crn, sent(7).get(0).optString("crn"));
    }

    @Test
    public void endRideChargesTheRecordedPath() {
        String crn = started();
        fix(12.9755, 77.6068);
        fix(12.9760, 77.6000);
        fix(12.9763, 77.5929);
        List<String[]> rows = path();
        assertEquals(3, rows.size());
        double km = 0;
        for (int i = 1; i < rows.size(); i++)
            km += Places.km(d(rows.get(i - 1)[1]), d(rows.get(i - 1)[2]), d(rows.get(i)[1]), d(rows.get(i)[2]));

        screen("EndRide").findViewById(R.id.endRideTv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent[] lookup = new Intent[1];
        waitUntil("the address lookup", () -> (lookup[0] = shadowOf(app).getNextStartedService()) != null
                && FetchAddressIntentService.class.getName().equals(lookup[0].getComponent().getClassName()));
        // The address lookup is only recorded as a started service, so it is run by hand to let
        // the end-ride flow continue.
        Robolectric.buildService(FetchAddressIntentService.class, lookup[0]).create().startCommand(0, 1);
        waitUntil("the fare", () -> "RideCompleted".equals(home.getVisibleFragment())
                && text(screen("RideCompleted"), R.id.tripCostTv).startsWith("Trip Cost  \u20b9"));
        Backend.Ride ride = backend.ride(crn);
        assertEquals(km, ride.distanceKm, 1e-9);
        // "Trip Cost  ₹" is 12 characters, so the rest of the text is the amount, compared with
        // the backend's final amount.
        assertEquals(ride.finalAmount, d(text(screen("RideCompleted"), R.id.tripCostTv).substring(12)), 1e-9);
        waitUntil("the invoice request", () -> backend.invoices.contains(crn));
        // Ending the ride must clear the recorded path and send exactly one case-8 message with
        // the backend's end address.
        assertTrue(path().isEmpty());
        assertEquals(1, sent(8).size());
        assertEquals(ride.endAddress, sent(8).get(0).optString("end_add"));

        screen("RideCompleted").findViewById(R.id.submit_btn).performClick();
        screen("DashboardFragment");
    }

    @Test
    public void aRideSummaryReachingTheOpenScreenIsShownAndInvoiced() throws Exception {
        online();
        JSONObject summary = new JSONObject().put("status", "true").put("crn", "CRN0000042").put("start_address", "MG Road")
                .put("end_address", DROP).put("customer_name", ASHA).put("customer_image", "").put("start_ride_time", "10:00")
                .put("final_amount", "250.00").put("wallet_amount_paid", "0").put("cash_amount_paid", "250.00");
        // Hands the activity a ride_completed message directly, as if it came from the server, to
        // check the summary screen without running a ride.
        home.callFragWithDelay(new JSONObject().put("key", "ride_completed").put("response", summary).toString(), "RideCompleted");
        waitUntil("the fare", () -> shows("RideCompleted", R.id.tripCostTv, "Trip Cost  \u20b9250.00"));
        waitUntil("the invoice request", () -> backend.invoices.contains("CRN0000042"));
        // The invoice must be requested for the summary's crn, never with an empty crn.
        assertFalse(backend.invoices.contains(""));
    }

    @Test
    public void continueRideOpensTheScreenOfTheRideState() {
        String id = backend.addDriver("+919876543210", "secret1", "Ravi Kumar", "ravi@example.com");
        String accepted = backend.addRide(id, ASHA, "+919811100001", "MG Road Metro Station", "Cubbon Park", "NOW", "Start Ride");
        String arrived = backend.addRide(id, MEERA, "+919811100002", "Lalbagh Botanical Garden", "Cubbon Park", "NOW", "Reached Location");
        // ride_crn chooses which ride the dashboard's ride-status button resumes; the screen
        // opened depends on that ride's status.
        prefs().setPrefData("ride_crn", accepted);
        home = home(id);
        screen("DashboardFragment").findViewById(R.id.rideStatusTv).performClick();
        waitUntil("the accepted ride", () -> shows("CustomerDirection", R.id.custNameTv, ASHA));

        prefs().setPrefData("ride_crn", arrived);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_dashboard, 0);
        screen("DashboardFragment").findViewById(R.id.rideStatusTv).performClick();
        waitUntil("the arrived ride", () -> shows("StartRide", R.id.crnNumberTv, "CRN " + arrived.substring(0, arrived.length() - 4)));
        // Each resume sends a case-27 message, in order, for the ride that was stored.
        assertEquals(accepted, sent(27).get(0).optString("crn"));
        assertEquals(arrived, sent(27).get(1).optString("crn"));
    }
}
