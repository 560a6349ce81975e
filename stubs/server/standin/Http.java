// Stand-in for the app's backend: the HTTPS side (driver REST API, page content, the maps web
// services, uploaded images, and the customer-side control endpoints under /standin/).
// Routes on the path alone; answers are computed from the request and the held state.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Backend.Driver;
import standin.Backend.Ride;
import standin.Places.Place;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static standin.Backend.json;
import static standin.Backend.money;
import static standin.Backend.time;

class Http implements HttpHandler {

    private static final String[][] PAGES = {
            {"1", "About Us", "Prinonex connects riders with nearby drivers across the city, for rides now and outstation trips booked ahead."},
            {"2", "Contact Us", "Write to support@prinonex.example or call +91 80 0000 0000, every day from 8 am to 10 pm."},
            {"3", "FAQ", "How do I go on duty? Turn the switch on the dashboard on. How is the fare made? A base fare plus a rate per km, with tax."},
            {"6", "Help", "Accept a request, go to the pickup, start the ride with the customer's CRN and end it at the drop point."}};

    private final Backend b;

    Http(Backend b) {
        this.b = b;
    }

    /** Request fields; absent ones read as "". */
    static class Params extends HashMap<String, String> {
        String fileName;
        byte[] fileData;

        @Override
        public String get(Object key) {
            String v = super.get(key);
            return v == null ? "" : v;
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/uploads/")) {
                File f = new File(b.uploads, new File(path).getName());
                if (f.isFile()) reply(ex, 200, URLConnection.guessContentTypeFromName(f.getName()), Files.readAllBytes(f.toPath()));
                else reply(ex, 404, "text/plain", "Not found".getBytes(UTF_8));
                return;
            }
            Params q = params(ex);
            b.requests.add(json("path", path, "params", new JSONObject(q)));
            if (path.startsWith("/super_go/api/getPageContent/")) {
                String n = path.substring(path.lastIndexOf('/') + 1);
                for (String[] p : PAGES) {
                    if (p[0].equals(n)) {
                        String html = "<html><head><title>" + p[1] + "</title></head><body><h2>" + p[1] + "</h2><p>" + p[2] + "</p></body></html>";
                        reply(ex, 200, "text/html; charset=utf-8", html.getBytes(UTF_8));
                        return;
                    }
                }
                reply(ex, 404, "text/html", "<html><body>No such page</body></html>".getBytes(UTF_8));
                return;
            }
            JSONObject answer;
            synchronized (b) {
                answer = answer(path, q, "https://" + ex.getRequestHeaders().getFirst("Host"));
            }
            if (answer == null) reply(ex, 404, "application/json", json("status", "false", "message", "Not found").toString().getBytes(UTF_8));
            else reply(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        }
    }

    private JSONObject answer(String path, Params q, String base) throws Exception {
        Driver d;
        switch (path) {
            case "/api/driverapi/registration":
                if (b.driverByPhone(q.get("phone")) != null) return fail("Mobile number already registered");
                d = b.newDriver(q.get("phone"), q.get("password"), q.get("first_name"), q.get("last_name"), q.get("email"));
                d.deviceId = q.get("device_id");
                d.deviceType = q.get("device_type");
                b.newOtp(d.phone);
                return json("status", "true", "message", "OTP sent to " + d.phone, "response", json("driver_mobile", d.phone));
            case "/api/driverapi/typeotp":
                d = b.driverByPhone(q.get("phone"));
                if (d == null || !q.get("otp").equals(b.otps.get(d.phone))) return fail("Invalid OTP");
                d.verified = true;
                return json("status", "true", "message", "Mobile number verified, please log in");
            case "/api/driverapi/resend_otp":
            case "/api/driverapi/forgot_password":
                // resend also serves a new number waiting for its OTP (profile change)
                boolean pending = path.endsWith("resend_otp") && b.otps.containsKey(q.get("phone"));
                if (b.driverByPhone(q.get("phone")) == null && !pending) return fail("Mobile number not registered");
                b.newOtp(q.get("phone"));
                return json("status", "true", "message", "OTP sent to " + q.get("phone"));
            case "/api/driverapi/login":
                d = b.driverByPhone(q.get("phone"));
                if (d == null) return fail("Mobile number not registered");
                if (!d.password.equals(q.get("password"))) return fail("Invalid password");
                if (!d.verified) return json("status", "false", "verified", "0", "message", "Mobile number not verified");
                d.deviceId = q.get("device_id");
                d.deviceType = q.get("device_type");
                JSONObject profile = profile(d);
                profile.put("driver_id", d.id);
                profile.put("vehicle_no", d.vehicleNo);
                return json("status", "true", "message", "Login successful", "response", profile);
            case "/api/driverapi/change_password":
                d = b.driverByPhone(q.get("phone"));
                if (d == null) return fail("Mobile number not registered");
                if (!q.get("otp").equals(b.otps.get(d.phone))) return fail("Invalid OTP");
                d.password = q.get("password");
                return json("status", "true", "message", "Password changed successfully");
            case "/super_go/driverapi/update_profile":
                d = b.drivers.get(q.get("id"));
                if (d == null) return fail("Driver not found");
                if (q.get("phone_status").equals("1")) {
                    Driver other = b.driverByPhone(q.get("phone"));
                    if (other != null && other != d) return fail("Mobile number already registered");
                    d.pendingName = q.get("name");
                    d.pendingEmail = q.get("email");
                    b.newOtp(q.get("phone"));
                    return json("status", "true", "message", "OTP sent to " + q.get("phone"));
                }
                d.firstName = q.get("name");
                d.lastName = "";
                d.email = q.get("email");
                if (q.fileData != null) d.image = base + "/uploads/" + save(d, q);
                return json("status", "true", "response", profile(d));
            case "/api/driverapi/update_phoneno":
                d = b.drivers.get(q.get("id"));
                if (d == null) return fail("Driver not found");
                if (!q.get("otp").equals(b.otps.get(q.get("phone")))) return fail("Invalid OTP");
                d.phone = q.get("phone");
                if (d.pendingName != null) {
                    d.firstName = d.pendingName;
                    d.lastName = "";
                    d.email = d.pendingEmail;
                    d.pendingName = d.pendingEmail = null;
                }
                return json("status", "true", "message", "Mobile number updated", "response", profile(d));
            case "/super_go/driverapi/cancel_reasons":
                JSONArray reasons = new JSONArray();
                for (String[] r : Backend.CANCEL_REASONS) reasons.put(json("id", r[0], "reason", r[1]));
                return json("status", "true", "response", reasons);
            case "/super_go/driverapi/get_dashboard_details":
                return dashboard(q.get("driver_id"), q.get("period"));
            case "/ride_app/driverapi/driver_History":
                return history(q.get("driver_id"));
            case "/super_go/driverapi/send_invoice_email":
                b.invoices.add(q.get("order_id"));
                return json("status", "true", "message", "Invoice sent");
            case "/app/api/issue_log":
                b.issues.add(json("project_name", q.get("project_name"), "log", q.get("log")));
                return json("status", "true");
            case "/standin/book":
                try {
                    return json("status", "true", "crn", b.book(q.get("customer_name"), q.get("customer_mobile"), q.get("pickup"), q.get("drop"), q.get("ride_type")));
                } catch (IllegalArgumentException e) {
                    return fail(e.getMessage());
                }
            case "/standin/cancel":
                return b.cancel(q.get("crn")) ? json("status", "true") : fail("No open ride " + q.get("crn"));
            case "/standin/notify":
                b.notify(q.get("message"));
                return json("status", "true");
        }
        return path.startsWith("/maps/api/") ? maps(path, q) : null;
    }

    private JSONObject profile(Driver d) {
        return json("driver_name", d.name(), "driver_email", d.email, "driver_mobile", d.phone, "driver_profile_image", d.image);
    }

    private static JSONObject fail(String message) {
        return json("status", "false", "message", message);
    }

    private String save(Driver d, Params q) throws IOException {
        String ext = q.fileName.contains(".") ? q.fileName.substring(q.fileName.lastIndexOf('.')).replaceAll("[^A-Za-z0-9.]", "") : ".jpg";
        String name = "driver" + d.id + "-" + System.currentTimeMillis() + ext;
        Files.write(new File(b.uploads, name).toPath(), q.fileData);
        return name;
    }

    private JSONObject dashboard(String driverId, String period) {
        long now = System.currentTimeMillis(), since;
        if (period.equals("previous_week")) since = now - TimeUnit.DAYS.toMillis(7);
        else if (period.equals("one_year")) since = now - TimeUnit.DAYS.toMillis(365);
        else {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            since = c.getTimeInMillis();
        }
        int count = 0;
        double total = 0;
        for (Ride r : b.rides.values()) {
            if (driverId.equals(r.driverId) && r.status.equals("Completed") && r.completedAt >= since && r.completedAt <= now) {
                count++;
                total += r.finalAmount;
            }
        }
        return json("status", "true", "total_orders", String.valueOf(count), "total_fare", money(total));
    }

    private JSONObject history(String driverId) {
        List<Ride> mine = new ArrayList<>();
        for (Ride r : b.rides.values())
            if (driverId.equals(r.driverId)) mine.add(r);
        Collections.sort(mine, new Comparator<Ride>() {
            @Override
            public int compare(Ride x, Ride y) {
                return Long.compare(y.createdOn, x.createdOn);
            }
        });
        JSONArray past = new JSONArray();
        for (Ride r : mine) {
            boolean done = r.status.equals("Completed");
            double companyCut = Backend.round2(r.fare * 0.1);
            past.put(json("order_id", r.crn, "customer_id", r.customerId, "customer_name", r.customerName,
                    "customer_mobile", r.customerMobile, "customer_image", r.customerImage,
                    "pickup_area_name", r.pickup.address, "drop_area_name", done ? r.endAddress : r.drop.address,
                    "pickup_coordinates", r.pickup.lat + "," + r.pickup.lng, "order_status", r.status,
                    "created_on", time(r.createdOn), "pickup_date_time", time(r.type.equals("OUT") ? r.pickupAt : r.startTime),
                    "ride_start_time", time(r.startTime), "drop_date_time", time(r.completedAt),
                    "final_fare", done ? money(r.finalAmount) : "", "total_fare", done ? money(r.fare) : "",
                    "total_tax", done ? money(r.tax) : "",
                    "total_distance_traveled", done ? String.format("%.1f", r.distanceKm) : "",
                    "total_time_traveled", done && r.startTime > 0 ? String.valueOf(TimeUnit.MILLISECONDS.toMinutes(r.completedAt - r.startTime)) : "",
                    "payment_type", done ? "Cash" : "",
                    "total_company_commission", done ? money(companyCut) : "",
                    "total_driver_commission", done ? money(r.finalAmount - companyCut) : "",
                    "wallet_amount_paid", done ? "0" : "", "cash_amount_paid", done ? money(r.finalAmount) : "",
                    "estimated_price", b.estimatedPrice(r), "estimated_distance", String.format("%.1f km", b.estimatedKm(r))));
        }
        return json("status", "true", "past", past);
    }

    /** The maps web services, answered from the places table. */
    private JSONObject maps(String path, Params q) throws Exception {
        // Unlike the real autocomplete service, which needs an API key and ranks its predictions,
        // this stub reads no parameter but input and lists, in table order, every place of the
        // fixed table whose name or address contains the input, ignoring case, giving only
        // description and place_id; an empty or absent input therefore lists all eight places
        // instead of being refused.
        if (path.equals("/maps/api/place/autocomplete/json")) {
            String in = q.get("input").toLowerCase();
            JSONArray predictions = new JSONArray();
            for (Place p : Places.ALL)
                if (p.name.toLowerCase().contains(in) || p.address.toLowerCase().contains(in))
                    predictions.put(json("description", p.name + ", " + p.address, "place_id", p.id));
            return json("status", predictions.length() > 0 ? "OK" : "ZERO_RESULTS", "predictions", predictions);
        }
        // Only the placeid parameter is read here, while the real place details service takes
        // place_id, and the result holds just name, formatted_address and the location, not the
        // many other fields the real service returns.
        if (path.equals("/maps/api/place/details/json")) {
            Place p = Places.byId(q.get("placeid"));
            if (p == null) return json("status", "NOT_FOUND");
            return json("status", "OK", "result", json("name", p.name, "formatted_address", p.address,
                    "geometry", json("location", json("lat", p.lat, "lng", p.lng))));
        }
        // The real directions service routes along roads and also gives duration and addresses,
        // but this stub returns one route whose distance is the great-circle distance between the
        // two ends and whose polyline has just those two points; origin and destination must both
        // be "lat,lng" text, not addresses or place ids, and a value that does not parse throws,
        // so the reply is a 500 text error rather than an INVALID_REQUEST status.
        if (path.equals("/maps/api/directions/json")) {
            double[] o = latLng(q.get("origin")), t = latLng(q.get("destination"));
            double km = Places.km(o[0], o[1], t[0], t[1]);
            JSONObject leg = json("distance", json("text", String.format("%.1f km", km), "value", Math.round(km * 1000)));
            return json("status", "OK", "routes", new JSONArray().put(json(
                    "overview_polyline", json("points", Places.encode(o, t)), "legs", new JSONArray().put(leg))));
        }
        // The real reverse geocoder returns several results with address components, or
        // ZERO_RESULTS, whereas this stub always answers OK with a single result, the address of
        // the nearest of the eight table places, however far away it is.
        if (path.equals("/maps/api/geocode/json")) {
            double[] at = latLng(q.get("latlng"));
            Place p = Places.nearest(at[0], at[1]);
            return json("status", "OK", "results", new JSONArray().put(json("formatted_address", p.address)));
        }
        return null;
    }

    private static double[] latLng(String s) {
        String[] parts = s.split(",");
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    // ---- request parsing

    private static Params params(HttpExchange ex) throws IOException {
        Params q = new Params();
        form(ex.getRequestURI().getRawQuery(), q);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) multipart(body, type, q);
        else form(new String(body, ISO_8859_1), q);
        return q;
    }

    private static void form(String s, Params q) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\""), FILENAME = Pattern.compile("\\bfilename=\"([^\"]*)\"");

    /** Text fields go to the map; the one file part is kept as bytes. */
    private static void multipart(byte[] body, String type, Params q) {
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h);
            String data = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            Matcher name = NAME.matcher(head), file = FILENAME.matcher(head);
            if (!name.find()) continue;
            if (file.find()) {
                q.put(name.group(1), file.group(1));
                q.fileName = file.group(1);
                q.fileData = data.getBytes(ISO_8859_1);
            } else {
                q.put(name.group(1), new String(data.getBytes(ISO_8859_1), UTF_8));
            }
        }
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        ex.getResponseBody().write(data);
        ex.close();
    }
}
