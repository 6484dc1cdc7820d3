// Stand-in for the app's backend, which can't be had here: reverse geocoding, shaped like a
// geocoding reply, answered with the seeded localities nearest to the point.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.StubServer.array;
import static stubserver.StubServer.obj;

final class Maps {

    private Maps() { }

    static void register(StubServer s) {
        s.route("GET", "maps/api/geocode/json", Maps::reverse);
    }

    /** latlng "LAT,LNG": the seeded localities nearest first (at most five). */
    private static JsonObject reverse(StubServer.Request r) {
        String[] ll = r.p("latlng").split(",");
        Double lat = ll.length == 2 ? Store.parseDouble(ll[0]) : null, lng = ll.length == 2 ? Store.parseDouble(ll[1]) : null;
        if (lat == null || lng == null) {
            return obj("status", "INVALID_REQUEST", "error_message", "latlng must be LAT,LNG", "results", array());
        }
        List<Store.Locality> near = Store.near(new ArrayList<>(r.store.localities), l -> l.lat, l -> l.lng,
                String.valueOf(lat), String.valueOf(lng), "");
        JsonArray results = array();
        for (Store.Locality l : near.subList(0, Math.min(5, near.size()))) {
            results.add(obj("formatted_address", l.address,
                    "geometry", obj("location", obj("lat", l.lat, "lng", l.lng))));
        }
        return obj("status", results.size() > 0 ? "OK" : "ZERO_RESULTS", "results", results);
    }
}
