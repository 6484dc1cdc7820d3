// Stand-in for the app's backend, which can't be had here: the pakhwada (cleanliness fortnight)
// entries of the ministries: list, detail, map and the ministry filter.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static stubserver.StubServer.array;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;

final class Pakhwada {

    private Pakhwada() { }

    static void register(StubServer s) {
        s.route("GET", "api/pakhwada", Pakhwada::list);
        s.route("GET", "api/pakhwada/detail", r -> {
            Store.Pakhwada p = r.store.pakhwada.get(r.p("nid"));
            if (p == null) return fail("No such pakhwada entry.");
            return ok("Pakhwada", "pakhavada_detail", entry(r, p));
        });
        s.route("GET", "api/pakhwada/map", r -> {
            List<Store.Pakhwada> found = new ArrayList<>();
            for (Store.Pakhwada p : newest(r.store)) if (p.lat != null && p.lng != null) found.add(p);
            return page(r, found, 500);
        });
        s.route("GET", "api/pakhwada/ministries", r -> {
            Set<String> ids = new LinkedHashSet<>();
            for (Store.Pakhwada p : r.store.pakhwada.values()) if (r.store.terms.containsKey(p.ministry)) ids.add(p.ministry);
            JsonArray out = array();
            for (String id : ids) out.add(obj("nid", id, "ministry_name", r.store.termName(id)));
            return ok("Ministries", "detail", out);
        });
    }

    private static List<Store.Pakhwada> newest(Store st) {
        List<Store.Pakhwada> all = new ArrayList<>(st.pakhwada.values());
        all.sort((a, b) -> b.from.compareTo(a.from));
        return all;
    }

    private static JsonObject list(StubServer.Request r) {
        List<Store.Pakhwada> found = new ArrayList<>();
        for (Store.Pakhwada p : newest(r.store)) {
            if (Store.matches(p.title, r.p("title")) && (r.p("ministry").isEmpty() || p.ministry.equals(r.p("ministry")))) found.add(p);
        }
        return page(r, Store.near(found, p -> p.lat, p -> p.lng, r.p("lat"), r.p("lng"), r.p("radius")), 10);
    }

    private static JsonObject page(StubServer.Request r, List<Store.Pakhwada> found, int defLimit) {
        JsonArray out = array();
        for (Store.Pakhwada p : Store.page(found, r.p("page"), r.p("limit"), defLimit)) out.add(entry(r, p));
        return ok(found.size() + " entries", "_totalcount", String.valueOf(found.size()), "pakhavada_detail", out);
    }

    private static JsonObject entry(StubServer.Request r, Store.Pakhwada p) {
        JsonObject o = obj("nid", p.nid, "title", p.title, "body", p.body, "from_date", p.from, "to_date", p.to,
                "ministry_name", r.store.termName(p.ministry), "latitude", Activities.coord(p.lat),
                "longitude", Activities.coord(p.lng), "share_uri", r.nodeUrl(p.nid));
        // All four slots are sent (uri "" when empty): the screens read getImageN().getUri() unchecked.
        for (int i = 0; i < 4; i++) o.add("image" + (i + 1), obj("uri", Activities.image(r, p.images, i)));
        return o;
    }
}
