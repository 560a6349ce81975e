// Stand-in for the app's backend: the driver websocket. Reads {"case_value": N, ...} messages and
// answers {"key": "...", "response": {...}} from the rides and drivers the Backend holds.
package standin;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

import standin.Backend.Driver;
import standin.Backend.Ride;

import static standin.Backend.json;
import static standin.Backend.money;
import static standin.Backend.send;
import static standin.Backend.time;

class Sockets extends WebSocketServer {

    final CountDownLatch started = new CountDownLatch(1);
    private final Backend b;

    Sockets(Backend b) {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
        this.b = b;
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (b) {
            Driver d = conn.getAttachment();
            if (d != null && d.conn == conn) d.conn = null;
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        try {
            JSONObject m = new JSONObject(text);
            b.received.add(m);
            synchronized (b) {
                handle(conn, m);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handle(WebSocket conn, JSONObject m) throws JSONException {
        int c = m.getInt("case_value");
        Driver me = conn.getAttachment();
        if (me == null) me = b.drivers.get(m.optString("driver_id"));
        String crn = m.optString("crn");
        Ride r = b.rides.get(crn);
        if (r == null && c != 1 && c != 3 && c != 11 && c != 39) {
            String key = c == 8 ? "ride_completed" : c == 9 ? "ride_canceled" : c == 15 || c == 37 ? "job_already_assigned" : "ongoing_ride";
            if (c != 28 && c != 36 && c != 38) send(conn, key, json("status", "false", "crn", crn, "message", "No ride with CRN " + crn));
            return;
        }
        switch (c) {
            case 1:
                if (me == null) {
                    send(conn, "disconnect", json("status", "false", "message", "Unknown driver"));
                } else {
                    if (me.conn != null && me.conn != conn) {
                        send(me.conn, "disconnect", json("status", "false", "message", "You are logged in on another device"));
                        me.conn.setAttachment(null);
                    }
                    me.conn = conn;
                    conn.setAttachment(me);
                    send(conn, "socket_connected", json("status", "true"));
                }
                break;
            case 3:
                if (me != null) {
                    me.lat = m.getDouble("lat");
                    me.lng = m.getDouble("lng");
                    me.bearing = m.optString("bearing");
                }
                break;
            case 15:
                if (!r.status.equals("Open")) {
                    send(conn, "job_already_assigned", json("status", "false", "crn", crn, "message",
                            r.status.endsWith("Cancelled") ? "This ride was cancelled" : "This ride is already assigned to another driver"));
                    break;
                }
                r.driverId = me.id;
                r.offered.remove(me.id);
                removeOffers(r, "Ride taken by another driver");
                JSONObject details = b.rideFields(r);
                if (r.type.equals("OUT")) {
                    r.status = "Upcoming Ride";
                    details.put("outstation", "1");
                    details.put("message", "Outstation ride from " + r.pickup.name + " to " + r.drop.name + " is booked for " + time(r.pickupAt));
                } else {
                    r.status = "Start Ride";
                    details.put("outstation", "0");
                }
                send(conn, "new_request_details", details);
                break;
            case 28:
                if (me != null) r.offered.remove(me.id);
                break;
            case 6:
                r.status = "Reached Location";
                ongoing(conn, r);
                break;
            case 7:
                r.status = "On Ride";
                r.startTime = System.currentTimeMillis();
                ongoing(conn, r);
                break;
            case 8:
                end(conn, r, m);
                break;
            case 9:
                String reason = m.optString("cancel_reason_response_id");
                for (String[] cr : Backend.CANCEL_REASONS)
                    if (cr[0].equals(reason)) reason = cr[1];
                r.status = "Driver Cancelled";
                send(conn, "ride_canceled", json("status", "true", "crn", crn, "message", "Ride cancelled: " + reason));
                break;
            case 11:
                send(conn, "acknowledged", json("status", "true"));
                break;
            case 27:
                ongoing(conn, r);
                break;
            case 36:
                r.passedBy = r.driverId;
                for (Driver d : b.drivers.values()) {
                    if (!d.id.equals(r.driverId) && d.conn != null && d.conn.isOpen()) {
                        r.offered.add(d.id);
                        b.send(d, "new_ride_request", b.offer(r, "PASS Outstation"));
                    }
                }
                break;
            case 37:
                if (r.passedBy == null || !r.status.equals("Upcoming Ride")) {
                    send(conn, "job_already_assigned", json("status", "false", "crn", crn, "message", "This ride is no longer offered"));
                    break;
                }
                Driver from = b.drivers.get(r.passedBy);
                r.driverId = me.id;
                r.passedBy = null;
                r.offered.remove(me.id);
                removeOffers(r, "Ride taken by another driver");
                b.send(from, "driver_response", json("status", "true", "crn", crn, "message", "Your ride was taken by " + me.name(),
                        "driver_name", me.name(), "mobile_no", me.phone));
                send(conn, "driver_assigned", json("status", "true", "message", "The outstation ride " + crn + " is now yours",
                        "cus_pickup_add", r.pickup.address, "cus_drop_add", r.drop.address, "customer_name", r.customerName,
                        "customer_mobile", r.customerMobile, "ride_start_date_time", time(r.pickupAt),
                        "estimated_price", b.estimatedPrice(r), "estimated_distance", String.format("%.1f km", b.estimatedKm(r))));
                break;
            case 38:
                r.passedBy = null;
                removeOffers(r, "The driver withdrew the ride");
                break;
            case 39:
                b.poolingTrips.add(m);
                send(conn, "pooling_booking", json("status", "true", "message", "Pooling trip booked from " + m.optString("from_address")
                        + " to " + m.optString("to_address") + " on " + m.optString("travel_date_time")));
                break;
        }
    }

    /** remove_request to every driver still offered the ride. */
    private void removeOffers(Ride r, String message) {
        for (String id : r.offered)
            b.send(b.drivers.get(id), "remove_request", json("status", "true", "crn", r.crn, "message", message));
        r.offered.clear();
    }

    private void ongoing(WebSocket conn, Ride r) throws JSONException {
        if (r.rideStatus() == null) {
            send(conn, "ongoing_ride", json("status", "false", "crn", r.crn, "message", "Ride " + r.crn + " is not going on (" + r.status + ")"));
            return;
        }
        JSONObject res = b.rideFields(r);
        res.put("ride_status", r.rideStatus());
        send(conn, "ongoing_ride", res);
    }

    /** Case 8: fare from the distance along the sent path; a repeat only sets the end address. */
    private void end(WebSocket conn, Ride r, JSONObject m) throws JSONException {
        String endAdd = m.optString("end_add");
        if (r.status.equals("Completed")) {
            if (!endAdd.isEmpty()) r.endAddress = endAdd;
            return;
        }
        JSONArray path = m.optJSONArray("latlng");
        double km = 0;
        for (int i = 1; path != null && i < path.length(); i++) {
            JSONObject p = path.getJSONObject(i - 1), q = path.getJSONObject(i);
            km += Places.km(p.getDouble("lat"), p.getDouble("lng"), q.getDouble("lat"), q.getDouble("lng"));
        }
        if (endAdd.isEmpty()) endAdd = Places.nearest(m.getDouble("end_lat"), m.getDouble("end_lng")).address;
        b.complete(r, km, endAdd);
        String amount = money(r.finalAmount);
        send(conn, "ride_completed", json("status", "true", "crn", r.crn, "start_address", r.pickup.address,
                "end_address", r.endAddress, "customer_name", r.customerName, "customer_image", r.customerImage,
                "start_ride_time", time(r.startTime), "final_amount", amount,
                "wallet_amount_paid", "0", "cash_amount_paid", amount));
    }
}
