// Stand-in for the app's backend: the shared state (drivers, rides, OTPs, logs), start and stop of
// the HTTPS and secure socket servers, and the customer's side (book, cancel, notify) as Java methods.
// Everything is held in memory; it is not the real server.
package standin;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.java_websocket.WebSocket;
import org.java_websocket.server.CustomSSLWebSocketServerFactory;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import standin.Places.Place;

public class Backend {

    public static class Driver {
        public String id, firstName, lastName = "", email, phone, password, vehicleNo, image = "";
        public String deviceId = "", deviceType = "", bearing = "", pendingName, pendingEmail;
        public boolean verified;
        public double lat, lng;
        public WebSocket conn;

        public String name() {
            return (firstName + " " + lastName).trim();
        }
    }

    public static class Ride {
        /** status is the order_status the history shows, or "Open" while no driver has it. */
        public String crn, type, rideLaterOrderId, customerId, customerName, customerMobile,
                customerImage = "", driverId, passedBy, status = "Open", endAddress = "";
        public Place pickup, drop;
        public long createdOn, pickupAt, startTime, completedAt;
        public double distanceKm, fare, tax, finalAmount;
        /** Drivers the ride is offered to right now. */
        public final Set<String> offered = new LinkedHashSet<>();

        /** "accepted", "arrived" or "started" while the ride is going on, else null. */
        public String rideStatus() {
            switch (status) {
                case "Start Ride": return "accepted";
                case "Reached Location": return "arrived";
                case "On Ride": return "started";
                default: return null;
            }
        }
    }

    public static final String[][] CANCEL_REASONS = {
            {"1", "Customer not reachable"}, {"2", "Customer asked to cancel"},
            {"3", "Wrong pickup location"}, {"4", "Vehicle problem"}};

    public final Map<String, Driver> drivers = new LinkedHashMap<>();
    public final Map<String, Ride> rides = new LinkedHashMap<>();
    final Map<String, String> otps = new LinkedHashMap<>();
    final Map<String, String> customers = new LinkedHashMap<>();
    /** Every socket message received, every HTTP request ({"path", "params"}), and the logs. */
    public final List<JSONObject> received = Collections.synchronizedList(new ArrayList<JSONObject>());
    public final List<JSONObject> requests = Collections.synchronizedList(new ArrayList<JSONObject>());
    public final List<String> invoices = Collections.synchronizedList(new ArrayList<String>());
    public final List<JSONObject> issues = Collections.synchronizedList(new ArrayList<JSONObject>());
    public final List<JSONObject> poolingTrips = Collections.synchronizedList(new ArrayList<JSONObject>());

    final Random rnd = new Random();
    File uploads;
    private HttpsServer http;
    private static SSLContext tls;
    private Sockets sockets;
    private int nextDriver = 11, nextCustomer = 501, nextRideLater = 1;

    /**
     * A key for 127.0.0.1, made once per run by the JDK's keytool, that both servers use; the JVM's
     * trust store setting is pointed at it.
     */
    static synchronized SSLContext tls() throws Exception {
        if (tls == null) {
            File store = new File(Files.createTempDirectory("standin-tls").toFile(), "standin.p12");
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "standin",
                    "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "7",
                    "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1,dns:localhost").inheritIO().start();
            if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed");
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                ks.load(in, "standin".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "standin".toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            System.setProperty("javax.net.ssl.trustStore", store.getPath());
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            System.setProperty("javax.net.ssl.trustStorePassword", "standin");
            tls = ctx;
        }
        return tls;
    }

    /** Binds both servers on 127.0.0.1 and points the app at them. */
    public static Backend start() throws Exception {
        Backend b = new Backend();
        b.uploads = Files.createTempDirectory("standin-uploads").toFile();
        b.http = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        b.http.setHttpsConfigurator(new HttpsConfigurator(tls()));
        b.http.createContext("/", new Http(b));
        b.http.start();
        b.sockets = new Sockets(b);
        // TLS 1.2 only: the socket library's server channel stalls on a TLS 1.3 handshake.
        b.sockets.setWebSocketFactory(new CustomSSLWebSocketServerFactory(tls(), new String[]{"TLSv1.2"}, null));
        b.sockets.start();
        b.sockets.started.await(10, TimeUnit.SECONDS);
        System.setProperty("prinonex.http", "127.0.0.1:" + b.http.getAddress().getPort());
        System.setProperty("prinonex.ws", "127.0.0.1:" + b.sockets.getPort());
        return b;
    }

    public void stop() throws Exception {
        http.stop(0);
        sockets.stop(1000);
        System.clearProperty("prinonex.http");
        System.clearProperty("prinonex.ws");
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("prinonex.http=" + System.getProperty("prinonex.http"));
        System.out.println("prinonex.ws=" + System.getProperty("prinonex.ws"));
    }

    // ---- drivers

    /** A verified driver; returns its id. */
    public synchronized String addDriver(String phone, String password, String firstName, String email) {
        Driver d = newDriver(phone, password, firstName, "", email);
        d.verified = true;
        return d.id;
    }

    synchronized Driver newDriver(String phone, String password, String firstName, String lastName, String email) {
        Driver d = new Driver();
        d.id = String.valueOf(nextDriver++);
        d.phone = phone;
        d.password = password;
        d.firstName = firstName;
        d.lastName = lastName;
        d.email = email;
        d.vehicleNo = String.format("KA-01-AB-%04d", rnd.nextInt(10000));
        drivers.put(d.id, d);
        return d;
    }

    public synchronized Driver driver(String id) {
        return drivers.get(id);
    }

    public synchronized Driver driverByPhone(String phone) {
        for (Driver d : drivers.values())
            if (d.phone.equals(phone)) return d;
        return null;
    }

    public synchronized boolean isOnline(String driverId) {
        Driver d = drivers.get(driverId);
        return d != null && d.conn != null && d.conn.isOpen();
    }

    /** The OTP last sent to that phone (it is never in a reply), or null. */
    public synchronized String lastOtp(String phone) {
        return otps.get(phone);
    }

    synchronized String newOtp(String phone) {
        String otp = String.valueOf(1000 + rnd.nextInt(9000));
        otps.put(phone, otp);
        return otp;
    }

    // ---- rides

    public synchronized Ride ride(String crn) {
        return rides.get(crn);
    }

    synchronized Ride newRide(String customerName, String mobile, Place from, Place to, String type) {
        Ride r = new Ride();
        do {
            r.crn = String.format("CRN%07d", rnd.nextInt(10000000));
        } while (rides.containsKey(r.crn));
        r.type = type;
        r.rideLaterOrderId = type.equals("OUT") ? String.valueOf(nextRideLater++) : "";
        if (!customers.containsKey(mobile)) customers.put(mobile, String.valueOf(nextCustomer++));
        r.customerId = customers.get(mobile);
        r.customerName = customerName;
        r.customerMobile = mobile;
        r.pickup = from;
        r.drop = to;
        r.createdOn = System.currentTimeMillis();
        // an outstation ride is booked for the same time the next day
        r.pickupAt = type.equals("OUT") ? r.createdOn + TimeUnit.DAYS.toMillis(1) : r.createdOn;
        rides.put(r.crn, r);
        return r;
    }

    /** The customer books a ride ("NOW" or "OUT") between two named places; every online driver is offered it. */
    public synchronized String book(String customerName, String mobile, String from, String to, String type) {
        Place a = Places.byName(from), b = Places.byName(to);
        if (a == null || b == null) throw new IllegalArgumentException("Unknown place: " + (a == null ? from : to));
        Ride r = newRide(customerName, mobile, a, b, "OUT".equals(type) ? "OUT" : "NOW");
        for (Driver d : drivers.values()) {
            if (d.conn != null && d.conn.isOpen()) {
                r.offered.add(d.id);
                send(d, "new_ride_request", offer(r, r.type));
            }
        }
        return r.crn;
    }

    /** The customer cancels; false when the ride is unknown, completed or already cancelled. */
    public synchronized boolean cancel(String crn) {
        Ride r = rides.get(crn);
        if (r == null || r.status.equals("Completed") || r.status.endsWith("Cancelled")) return false;
        r.status = "Customer Cancelled";
        if (r.driverId != null)
            send(drivers.get(r.driverId), "cancel_request", json("status", "true", "crn", crn, "message", "Customer cancelled the ride"));
        for (String id : r.offered)
            send(drivers.get(id), "job_canceled", json("status", "true", "crn", crn, "message", "Customer cancelled the ride"));
        r.offered.clear();
        return true;
    }

    /** Sends a notification to every online driver. */
    public synchronized void notify(String message) {
        for (Driver d : drivers.values())
            send(d, "notification", json("status", "true", "message", message));
    }

    /** A ride already assigned to the driver, in the given order status (e.g. "Upcoming Ride", "Start Ride"). */
    public synchronized String addRide(String driverId, String customerName, String mobile, String from, String to, String type, String status) {
        Ride r = newRide(customerName, mobile, Places.byName(from), Places.byName(to), type);
        r.driverId = driverId;
        r.status = status;
        return r.crn;
    }

    /** A completed ride of that final amount, between two places of the table, for dashboard and history. */
    public synchronized String addCompletedRide(String driverId, double fare, long completedAtMillis) {
        int n = rides.size();
        Ride r = newRide("Customer " + (n + 1), "+9188888" + String.format("%05d", n), Places.ALL.get(n % 8), Places.ALL.get((n + 3) % 8), "NOW");
        r.driverId = driverId;
        r.finalAmount = round2(fare);
        r.fare = round2(fare / 1.05);
        r.tax = round2(r.finalAmount - r.fare);
        r.distanceKm = Math.max(0, (r.fare - 50) / 12);
        r.completedAt = completedAtMillis;
        r.startTime = completedAtMillis - TimeUnit.MINUTES.toMillis(2 + Math.round(r.distanceKm * 2));
        r.createdOn = r.pickupAt = r.startTime - TimeUnit.MINUTES.toMillis(10);
        r.endAddress = r.drop.address;
        r.status = "Completed";
        return r.crn;
    }

    /** Ends a ride driven along the path: fare 50 + 12 per km, tax 5%. */
    void complete(Ride r, double km, String endAddress) {
        r.distanceKm = km;
        r.fare = round2(50 + 12 * km);
        r.tax = round2(r.fare * 0.05);
        r.finalAmount = round2(r.fare + r.tax);
        r.endAddress = endAddress;
        r.completedAt = System.currentTimeMillis();
        r.status = "Completed";
    }

    // ---- messages

    /** The ride fields of new_request_details and ongoing_ride. */
    JSONObject rideFields(Ride r) {
        return json("status", "true", "crn", r.crn, "customer_id", r.customerId, "customer_name", r.customerName,
                "customer_mobile", r.customerMobile, "customer_image", r.customerImage,
                "cus_pickup_add", r.pickup.address, "cus_drop_add", r.drop.address,
                "cus_lat_start", String.valueOf(r.pickup.lat), "cus_lng_start", String.valueOf(r.pickup.lng),
                "cus_lat_end", String.valueOf(r.drop.lat), "cus_lng_end", String.valueOf(r.drop.lng));
    }

    JSONObject offer(Ride r, String rideType) {
        return json("status", "true", "order_id", r.crn, "customer_id", r.customerId, "customer_name", r.customerName,
                "pickup_area_name", r.pickup.name, "drop_area_name", r.drop.name,
                "pickup_coordinates", r.pickup.lat + "," + r.pickup.lng, "drop_coordinates", r.drop.lat + "," + r.drop.lng,
                "customer_profile_image", r.customerImage, "ride_type", rideType, "ride_later_order_id", r.rideLaterOrderId);
    }

    double estimatedKm(Ride r) {
        return Places.km(r.pickup.lat, r.pickup.lng, r.drop.lat, r.drop.lng);
    }

    String estimatedPrice(Ride r) {
        return money((50 + 12 * estimatedKm(r)) * 1.05);
    }

    void send(Driver d, String key, JSONObject response) {
        if (d != null) send(d.conn, key, response);
    }

    static void send(WebSocket c, String key, JSONObject response) {
        if (c != null && c.isOpen()) c.send(json("key", key, "response", response).toString());
    }

    // ---- helpers

    /** A JSONObject of alternating keys and values. */
    static JSONObject json(Object... kv) {
        try {
            JSONObject o = new JSONObject();
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
            return o;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    static double round2(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /** Two decimals at most, no needless zeros: "123.5", "120". */
    static String money(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    static String time(long millis) {
        return millis == 0 ? "" : new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH).format(new Date(millis));
    }
}
