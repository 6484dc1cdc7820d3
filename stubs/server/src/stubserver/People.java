// Stand-in for the app's backend, which can't be had here: participants, a user's profile and
// timeline, and the challenge invitations of the logged-in user.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.StubServer.array;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;

final class People {

    private People() { }

    static void register(StubServer s) {
        s.route("GET", "api/user/timeline", People::timeline);
        s.route("GET", "api/participants", People::participants);
        s.route("GET", "api/challenges/invitations", People::invitations);
        s.route("GET", "api/challenges/invitations/count", r -> {
            Store.Session session = r.session();
            List<Store.Activity> all = r.store.challengesFor(r.store.users.get(session.uid));
            int pending = 0;
            for (Store.Activity a : all) if (!r.store.completed(session.uid, a.nid)) pending++;
            return obj("_resultflag", "1", "totalInvitation", String.valueOf(all.size()), "pendingInvitation", String.valueOf(pending));
        });
    }

    private static JsonObject timeline(StubServer.Request r) {
        Store.User u = r.user("uid");
        if (u == null) return fail("No such user.");
        List<Store.Activity> mine = new ArrayList<>();
        double hours = 0;
        for (Store.Activity a : r.store.activities.values()) {
            if (!a.uid.equals(u.uid)) continue;
            mine.add(a);
            Double h = Store.parseDouble(a.effort);
            if (h != null) hours += h;
        }
        Activities.newest(mine);
        String requester = r.p("requester");
        JsonArray out = array();
        for (Store.Activity a : Store.page(mine, r.p("page"), r.p("limit"), 10)) {
            out.add(obj("id", a.nid, "title", a.title, "likes", String.valueOf(r.store.likesOf(a.nid).size()),
                    "islikes", Activities.liked(r.store, a.nid, requester), "image_1", Activities.image(r, a.images, 0),
                    "type", a.type, "date", a.date, "efort", a.effort, "url", r.nodeUrl(a.nid),
                    "people", Activities.people(a), "is_image", a.images.isEmpty() ? "false" : "true"));
        }
        return ok("Profile", "_totalcount", String.valueOf(mine.size()), "userid", u.uid, "name", u.displayName(),
                "image", r.fileUrl(u.picture), "efort", String.valueOf(Math.round(hours)),
                "activity_count", String.valueOf(mine.size()), "is_image", u.picture.isEmpty() ? "false" : "true",
                "usertimeline", out);
    }

    private static JsonObject participants(StubServer.Request r) {
        List<Store.User> found = new ArrayList<>();
        for (Store.User u : r.store.users.values()) {
            if (Store.matches(u.displayName(), r.p("search")) || Store.matches(u.name, r.p("search"))) found.add(u);
        }
        found.sort((a, b) -> a.displayName().compareToIgnoreCase(b.displayName()));
        JsonArray out = array();
        for (Store.User u : Store.page(found, r.p("page"), r.p("limit"), 12)) {
            out.add(obj("id", u.uid, "name", u.displayName(), "image", r.fileUrl(u.picture)));
        }
        return ok(found.size() + " participants", "_totalcount", String.valueOf(found.size()), "participantsuserlist", out);
    }

    /** Flag "0": invitations not yet taken up; "1": the ones the user completed. */
    private static JsonObject invitations(StubServer.Request r) {
        Store.Session s = r.session();
        boolean completed = r.p("flag").equals("1");
        List<Store.Activity> found = new ArrayList<>();
        for (Store.Activity a : r.store.challengesFor(r.store.users.get(s.uid))) {
            if (r.store.completed(s.uid, a.nid) == completed) found.add(a);
        }
        Activities.newest(found);
        JsonArray out = array();
        for (Store.Activity a : Store.page(found, r.p("page"), r.p("limit"), 10)) out.add(Activities.challenge(r, a, s.uid));
        return ok(found.size() + " challenges", "_totalcount", String.valueOf(found.size()), "sbchallenges", out);
    }
}
