// Stand-in for the app's backend: the map side (the places table behind the stand-in maps web
// services, distances and encoded polylines). Not the real service.
package standin;

import java.util.Arrays;
import java.util.List;

public class Places {

    public static class Place {
        public final String id, name, address;
        public final double lat, lng;

        Place(String id, String name, String address, double lat, double lng) {
            this.id = id;
            this.name = name;
            this.address = address;
            this.lat = lat;
            this.lng = lng;
        }
    }

    public static final List<Place> ALL = Arrays.asList(
            new Place("P1", "MG Road Metro Station", "Mahatma Gandhi Road, Bengaluru, Karnataka 560001", 12.9755, 77.6068),
            new Place("P2", "Bengaluru City Railway Station", "Gubbi Thotadappa Road, Bengaluru, Karnataka 560023", 12.9781, 77.5695),
            new Place("P3", "Cubbon Park", "Kasturba Road, Bengaluru, Karnataka 560001", 12.9763, 77.5929),
            new Place("P4", "Lalbagh Botanical Garden", "Mavalli, Bengaluru, Karnataka 560004", 12.9507, 77.5848),
            new Place("P5", "Indiranagar 100 Feet Road", "HAL 2nd Stage, Indiranagar, Bengaluru, Karnataka 560038", 12.9719, 77.6412),
            new Place("P6", "Koramangala 5th Block", "Koramangala, Bengaluru, Karnataka 560095", 12.9352, 77.6245),
            new Place("P7", "Electronic City Phase 1", "Hosur Road, Electronic City, Bengaluru, Karnataka 560100", 12.8452, 77.6602),
            new Place("P8", "Kempegowda International Airport", "KIAL Road, Devanahalli, Bengaluru, Karnataka 560300", 13.1986, 77.7066));

    /** The place of that name, ignoring case, or null. */
    public static Place byName(String name) {
        for (Place p : ALL)
            if (p.name.equalsIgnoreCase(name.trim())) return p;
        return null;
    }

    public static Place byId(String id) {
        for (Place p : ALL)
            if (p.id.equals(id)) return p;
        return null;
    }

    public static Place nearest(double lat, double lng) {
        Place best = null;
        for (Place p : ALL)
            if (best == null || km(lat, lng, p.lat, p.lng) < km(lat, lng, best.lat, best.lng)) best = p;
        return best;
    }

    /** Great-circle distance in kilometres. */
    public static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Encodes {lat, lng} points in the maps polyline format. */
    public static String encode(double[]... points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, sb);
            encodeValue(lng - lastLng, sb);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void encodeValue(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }
}
