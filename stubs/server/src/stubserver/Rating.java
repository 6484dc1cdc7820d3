// Stand-in for the app's backend, which can't be had here: rating of places (list, detail, votes,
// map), and the states, districts, constituencies and building types the filters pick from.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static stubserver.StubServer.array;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;

final class Rating {

    private static final List<String> VALUES = Arrays.asList("0", "25", "50", "75", "100");

    private Rating() { }

    static void register(StubServer s) {
        s.route("GET", "api/states", r -> ok("States", "statelist", terms(r.store, r.store.children("", "state"), false)));
        s.route("GET", "api/districts", r -> {
            if (!r.store.terms.containsKey(r.p("parent"))) return fail("No such state or constituency.");
            return ok("Districts", "districtlist", terms(r.store, r.store.children(r.p("parent"), null), true));
        });
        s.route("GET", "api/buildings", r -> ok("Building types", "typeofbuilding", terms(r.store, r.store.children("", "building"), false)));
        s.route("GET", "api/rlb", r -> {
            if (!r.p("type").equals("rlb")) return fail("Unknown type " + r.p("type") + ".");
            return ok("States", "list", terms(r.store, r.store.children("", "rlb"), true));
        });
        s.route("GET", "api/rlb/map", r -> {
            JsonArray out = array();
            for (Store.Place p : r.store.places.values()) {
                if (p.lat != null && p.lng != null && (r.p("tid").isEmpty() || p.rlb.contains(r.p("tid"))) && Store.matches(p.title, r.p("title"))) {
                    out.add(obj("nid", p.nid, "title", p.title, "latitude", Activities.coord(p.lat), "longitude", Activities.coord(p.lng)));
                }
            }
            return ok("Places", "detail", out);
        });
        s.route("GET", "api/ratings", Rating::list);
        s.route("GET", "api/ratings/detail", r -> {
            Store.Place p = r.store.places.get(r.p("nid"));
            if (p == null) return fail("No such place.");
            return ok("Place", "detail", place(r, p, r.p("uid")));
        });
        s.route("POST", "api/ratings/vote", Rating::vote);
    }

    private static JsonArray terms(Store st, List<Store.Term> list, boolean withSub) {
        JsonArray out = array();
        for (Store.Term t : list) {
            JsonObject o = obj("id", t.id, "name", t.name);
            if (withSub) o.addProperty("isSubCategory", st.hasChildren(t.id) ? "true" : "false");
            out.add(o);
        }
        return out;
    }

    private static JsonObject list(StubServer.Request r) {
        String area = r.p("building"), type = r.p("building_type");
        List<Store.Place> found = new ArrayList<>();
        for (Store.Place p : r.store.places.values()) {
            boolean inArea = area.isEmpty() || p.state.equals(area) || Activities.inArea(r.store, p.district, area);
            if (inArea && (type.isEmpty() || p.buildingType.equals(type)) && Store.matches(p.title, r.p("title"))) found.add(p);
        }
        found.sort((a, b) -> b.startDate.compareTo(a.startDate));
        found = Store.near(found, p -> p.lat, p -> p.lng, r.p("lat"), r.p("lng"), r.p("radius"));
        JsonArray out = array();
        for (Store.Place p : Store.page(found, r.p("page"), r.p("limit"), 10)) out.add(place(r, p, r.p("uid")));
        return ok(found.size() + " places", "_totalcount", String.valueOf(found.size()), "detail", out);
    }

    /** A place (PojoRatingAndRankingDetail): value is the mean vote in steps of 25. */
    private static JsonObject place(StubServer.Request r, Store.Place p, String uid) {
        Map<String, Store.Vote> votes = r.store.votes.containsKey(p.nid) ? r.store.votes.get(p.nid) : new TreeMap<>();
        double sum = 0;
        for (Store.Vote v : votes.values()) sum += Double.parseDouble(v.value);
        String value = votes.isEmpty() ? "" : String.valueOf(Math.round(sum / votes.size() / 25) * 25);
        Store.Vote mine = votes.get(uid);
        Store.User author = r.store.users.get(p.author);
        return obj("nid", p.nid, "entity_id", p.nid, "title", p.title, "uri", r.nodeUrl(p.nid),
                "start_date", p.startDate, "value", value, "userid_vote", mine == null ? "" : mine.value,
                "total_vote", String.valueOf(votes.size()), "latitude", Activities.coord(p.lat),
                "longitude", Activities.coord(p.lng), "image_1", Activities.image(r, p.images, 0),
                "image_2", Activities.image(r, p.images, 1), "image_3", Activities.image(r, p.images, 2),
                "image_4", Activities.image(r, p.images, 3), "username", author == null ? "" : author.displayName(),
                "body_value", p.body, "org_value", p.org, "videoURL", p.video,
                "videoImage", p.video.isEmpty() ? "" : r.fileUrl("video.png"), "star_votes", starVotes(votes));
    }

    /** Per day (latest five), the number of votes for each of the five stars. */
    private static JsonArray starVotes(Map<String, Store.Vote> votes) {
        TreeMap<String, int[]> byDay = new TreeMap<>();
        for (Store.Vote v : votes.values()) {
            String day = v.date.length() >= 10 ? v.date.substring(0, 10) : v.date;
            byDay.computeIfAbsent(day, k -> new int[5])[VALUES.indexOf(v.value)]++;
        }
        JsonArray out = array();
        for (Map.Entry<String, int[]> e : byDay.descendingMap().entrySet()) {
            if (out.size() == 5) break;
            JsonArray detail = array();
            for (int star = 0; star < 5; star++) detail.add(obj("Star", String.valueOf(star + 1), "Votes", String.valueOf(e.getValue()[star])));
            out.add(obj("date", e.getKey(), "detail", detail));
        }
        return out;
    }

    private static JsonObject vote(StubServer.Request r) {
        JsonObject votes = r.json().has("votes") && r.json().get("votes").isJsonObject() ? r.json().getAsJsonObject("votes") : null;
        if (votes == null || votes.size() == 0) return fail("No vote was sent.");
        JsonArray node = array();
        for (Map.Entry<String, JsonElement> e : votes.entrySet()) {
            JsonObject v = e.getValue().getAsJsonObject();
            String uid = Store.str(v, "uid"), nid = Store.str(v, "entity_id"), value = Store.str(v, "value");
            if (!r.store.users.containsKey(uid)) return fail("Log in to rate.");
            if (!r.store.places.containsKey(nid)) return fail("No such place.");
            if (!VALUES.contains(value)) return fail("A vote is 0, 25, 50, 75 or 100.");
        }
        for (Map.Entry<String, JsonElement> e : votes.entrySet()) {
            JsonObject v = e.getValue().getAsJsonObject();
            r.store.vote(Store.str(v, "entity_id"), Store.str(v, "uid"), Store.str(v, "value"), Store.now());
            node.add(v);
        }
        return ok("Thank you for your rating.", "node", node);
    }
}
