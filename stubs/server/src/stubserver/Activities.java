// Stand-in for the app's backend, which can't be had here: activities (lists, themes, map,
// detail, likes), image uploads, activity submission with invitees, and ministries/departments.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static stubserver.StubServer.array;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;

final class Activities {

    private Activities() { }

    static void register(StubServer s) {
        s.route("GET", "api/activities", r -> list(r, a -> true));
        s.route("GET", "api/activities/theme", r -> list(r, a -> r.p("theme").isEmpty() ? !a.theme.isEmpty() : a.theme.equals(r.p("theme"))));
        s.route("GET", "api/activities/other", r -> list(r, a -> a.theme.isEmpty() && inArea(r.store, a.term, r.p("district"))));
        s.route("GET", "api/activities/map", Activities::map);
        s.route("GET", "api/themes", r -> {
            JsonArray out = array();
            for (Store.Theme t : r.store.themes) out.add(obj("nid", t.nid, "title", t.title));
            return ok("Themes", "detail", out);
        });
        s.route("GET", "api/activity", r -> {
            Store.Activity a = r.store.activities.get(r.p("nid"));
            if (a == null) return fail("No such activity.");
            return ok("Activity", "activitydetail", detail(r, a, r.p("uid")));
        });
        s.route("POST", "api/like", Activities::like);
        s.route("POST", "api/file", Activities::upload);
        s.route("POST", "api/activity", Activities::submit);
        s.route("POST", "api/invitee", Activities::addInvitee);
        s.route("POST", "api/invitee/edit", Activities::editInvitee);
        s.route("POST", "api/invitee/delete", r -> {
            Store.Invitee i = ownInvitee(r);
            if (i == null) return fail("No such invitee.");
            r.store.invitees.remove(i.nid);
            return ok("Invitee removed.");
        });
        s.route("GET", "api/invitedby", r -> {
            JsonArray out = array();
            Store.User u = r.store.userByMail(r.p("email"));
            if (u != null) {
                for (Store.Activity a : r.store.challengesFor(u)) out.add(obj("id", a.nid, "name", a.title));
            }
            return ok("Challenges you were invited to", "detail", out);
        });
        s.route("GET", "api/ministries", r -> ok("Ministries", "ministrylist", terms(r.store, "")));
        s.route("GET", "api/ministries/children", r -> {
            Store.Term t = r.store.terms.get(r.p("tid"));
            if (t == null || !t.vocab.equals("ministry")) return fail("No such ministry or department.");
            return ok("Departments", "ministrylist", terms(r.store, t.id));
        });
    }

    private static JsonArray terms(Store st, String parent) {
        JsonArray out = array();
        for (Store.Term t : st.children(parent, "ministry")) {
            out.add(obj("id", t.id, "name", t.name, "isSubCategory", st.hasChildren(t.id) ? "true" : "false"));
        }
        return out;
    }

    /** True when the term is the area or lies under it (an empty area takes every term). */
    static boolean inArea(Store st, String termId, String area) {
        if (area.isEmpty()) return true;
        for (Store.Term t = st.terms.get(termId); t != null; t = st.terms.get(t.parent)) {
            if (t.id.equals(area)) return true;
        }
        return false;
    }

    /** Newest first. */
    static List<Store.Activity> newest(List<Store.Activity> list) {
        Collections.sort(list, (a, b) -> {
            int c = b.date.compareTo(a.date);
            return c != 0 ? c : Long.compare(num(b.nid), num(a.nid));
        });
        return list;
    }

    private static long num(String s) {
        try { return Long.parseLong(s); } catch (NumberFormatException e) { return 0; }
    }

    private static JsonObject list(StubServer.Request r, Predicate<Store.Activity> filter) {
        List<Store.Activity> found = new ArrayList<>();
        for (Store.Activity a : r.store.activities.values()) {
            if (filter.test(a) && Store.matches(a.title, r.p("search"))) found.add(a);
        }
        found = Store.near(newest(found), a -> a.lat, a -> a.lng, r.p("lat"), r.p("lng"), r.p("radius"));
        JsonArray out = array();
        for (Store.Activity a : Store.page(found, r.p("page"), r.p("limit"), 10)) out.add(item(r, a, r.p("uid")));
        return ok(found.size() + " activities", "_totalcount", String.valueOf(found.size()), "sbactivities", out);
    }

    private static JsonObject map(StubServer.Request r) {
        String type = r.p("type");
        List<Store.Activity> found = new ArrayList<>();
        for (Store.Activity a : r.store.activities.values()) {
            boolean typeOk = type.equals("theme") ? !a.theme.isEmpty() : !type.equals("other") || a.theme.isEmpty();
            if (typeOk && a.lat != null && a.lng != null) found.add(a);
        }
        newest(found);
        JsonArray out = array();
        for (Store.Activity a : Store.page(found, r.p("page"), r.p("limit"), 500)) out.add(item(r, a, ""));
        return ok(found.size() + " activities", "_totalcount", String.valueOf(found.size()), "sbactivities", out);
    }

    static String coord(Double d) { return d == null ? "" : String.valueOf(d); }

    static String image(StubServer.Request r, List<String> images, int i) {
        return i < images.size() ? r.fileUrl(images.get(i)) : "";
    }

    static String liked(Store st, String nid, String uid) {
        return !uid.isEmpty() && st.likesOf(nid).contains(uid) ? "true" : "false";
    }

    static String people(Store.Activity a) { return String.valueOf(1 + a.invitees.size()); }

    /** A list row (PojoActivityData). */
    static JsonObject item(StubServer.Request r, Store.Activity a, String uid) {
        Store.User author = r.store.users.get(a.uid);
        return obj("id", a.nid, "title", a.title, "likes", String.valueOf(r.store.likesOf(a.nid).size()),
                "islikes", liked(r.store, a.nid, uid), "myActivity", !uid.isEmpty() && uid.equals(a.uid) ? "1" : "0",
                "date", a.date, "efort", a.effort, "people", people(a), "image_1", image(r, a.images, 0),
                "userimage", author == null ? "" : r.fileUrl(author.picture), "url", r.nodeUrl(a.nid),
                "latitude", coord(a.lat), "longitude", coord(a.lng));
    }

    /** The invitees of an activity: the user invited by e-mail when there is one, else the name. */
    static JsonArray invitedUsers(StubServer.Request r, Store.Activity a) {
        JsonArray out = array();
        for (String nid : a.invitees) {
            Store.Invitee i = r.store.invitees.get(nid);
            if (i == null) continue;
            Store.User u = r.store.userByMail(i.email);
            out.add(obj("id", u == null ? "" : u.uid, "title", i.name, "username", u == null ? "" : u.displayName(),
                    "image", u == null ? "" : r.fileUrl(u.picture)));
        }
        return out;
    }

    static String inviteeNames(Store st, Store.Activity a) {
        StringBuilder sb = new StringBuilder();
        for (String nid : a.invitees) {
            Store.Invitee i = st.invitees.get(nid);
            if (i != null) sb.append(sb.length() > 0 ? ", " : "").append(i.name);
        }
        return sb.toString();
    }

    static String organization(Store st, Store.Activity a) {
        if (!a.organization.isEmpty()) return a.organization;
        if (!a.ministry.isEmpty()) return st.termName(a.ministry);
        return st.termName(a.term);
    }

    /** The fields shared by the detail (PojoActivityDetailData) and a challenge row. */
    private static JsonObject common(StubServer.Request r, Store.Activity a) {
        Store.User author = r.store.users.get(a.uid);
        return obj("id", a.nid, "title", a.title, "userimage", author == null ? "" : r.fileUrl(author.picture),
                "username", author == null ? "" : author.displayName(), "date", a.date, "people", people(a),
                "image_1", image(r, a.images, 0), "image_2", image(r, a.images, 1),
                "image_3", image(r, a.images, 2), "image_4", image(r, a.images, 3),
                "videoURL", a.video, "videoImage", a.video.isEmpty() ? "" : r.fileUrl("video.png"),
                "type", a.type, "description", a.body, "organization", organization(r.store, a),
                "invitees", inviteeNames(r.store, a), "likes", String.valueOf(r.store.likesOf(a.nid).size()),
                "url", r.nodeUrl(a.nid), "latitude", coord(a.lat), "longitude", coord(a.lng),
                "challangedusers", invitedUsers(r, a));
    }

    static JsonObject detail(StubServer.Request r, Store.Activity a, String uid) {
        JsonObject o = common(r, a);
        o.addProperty("efort", a.effort);
        o.addProperty("targetdate", a.targetDate);
        o.addProperty("islikes", liked(r.store, a.nid, uid));
        return o;
    }

    /** A row of the challenge invitations (PojoChallengeInvitationChallenges). */
    static JsonObject challenge(StubServer.Request r, Store.Activity a, String uid) {
        JsonObject o = common(r, a);
        o.addProperty("userid", a.uid);
        o.addProperty("noOfHours", a.effort);
        o.addProperty("isaccepted", liked(r.store, a.nid, uid));
        return o;
    }

    private static JsonObject like(StubServer.Request r) {
        Store.Session s = r.session();
        String nid = r.p("nid");
        if (!r.store.activities.containsKey(nid)) return fail("No such activity.");
        boolean liked = r.store.likesOf(nid).add(s.uid);
        if (!liked) r.store.likesOf(nid).remove(s.uid);
        return ok(liked ? "You liked this activity." : "You unliked this activity.", "islike", liked ? "true" : "false",
                "counter", String.valueOf(r.store.likesOf(nid).size()), "id", nid);
    }

    /** Stores uploaded bytes under "FID-NAME". */
    static Store.FileRec storeUpload(Store st, String fileName, String mime, byte[] data, String owner) {
        String clean = fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        if (clean.isEmpty()) clean = "upload.jpg";
        if (mime.isEmpty()) mime = clean.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
        Store.FileRec f = st.addFile(clean, mime, data, owner);
        f.name = f.fid + "-" + clean;
        return f;
    }

    private static JsonObject upload(StubServer.Request r) {
        Store.Session s = r.session();
        String data = Store.str(r.json(), "file");
        if (data.isEmpty()) return fail("No image was sent.");
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            return fail("The image could not be read.");
        }
        Store.FileRec f = storeUpload(r.store, Store.str(r.json(), "filename"), Store.str(r.json(), "filemime"), bytes, s.uid);
        return ok("Image uploaded.", "fileinfo", obj("fid", f.fid, "uri", r.fileUrl(f.name)));
    }

    /** The first {"und":[{key: value}]} value of a field, "" when absent. */
    static String und(JsonObject o, String field, String key) {
        JsonObject first = undFirst(o, field);
        return first == null ? "" : Store.str(first, key);
    }

    static JsonObject undFirst(JsonObject o, String field) {
        if (!o.has(field) || !o.get(field).isJsonObject()) return null;
        JsonArray und = Store.arr(o.getAsJsonObject(field), "und");
        return und.size() > 0 && und.get(0).isJsonObject() ? und.get(0).getAsJsonObject() : null;
    }

    /** Invitee node ids from [{"0":nid,"1":nid}] (or the same object on its own). */
    private static List<String> inviteeIds(JsonObject body) {
        List<String> ids = new ArrayList<>();
        JsonElement e = body.get("field_challenge_invitees");
        List<JsonObject> objects = new ArrayList<>();
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) if (x.isJsonObject()) objects.add(x.getAsJsonObject());
        } else if (e != null && e.isJsonObject()) {
            objects.add(e.getAsJsonObject());
        }
        for (JsonObject o : objects) {
            for (Map.Entry<String, JsonElement> en : o.entrySet()) {
                if (en.getValue().isJsonPrimitive() && !en.getValue().getAsString().isEmpty()) ids.add(en.getValue().getAsString());
            }
        }
        return ids;
    }

    private static JsonObject submit(StubServer.Request r) {
        Store.Session s = r.session();
        Store st = r.store;
        JsonObject b = r.json();
        Store.Activity a = new Store.Activity();
        a.title = Store.str(b, "title").trim();
        if (a.title.isEmpty()) return fail("Please enter a title.");
        if (b.has("field_challenge_image") && b.get("field_challenge_image").isJsonObject()) {
            for (JsonElement im : Store.arr(b.getAsJsonObject("field_challenge_image"), "und")) {
                String fid = Store.str(im.getAsJsonObject(), "fid");
                Store.FileRec f = st.files.get(fid);
                if (f == null) return fail("Unknown image " + fid + ".");
                a.images.add(f.name);
            }
        }
        for (String nid : inviteeIds(b)) {
            Store.Invitee i = st.invitees.get(nid);
            if (i == null || !i.owner.equals(s.uid) || !i.challenge.isEmpty()) return fail("Unknown invitee " + nid + ".");
            a.invitees.add(nid);
        }
        JsonObject geo = undFirst(b, "field_geo_location");
        if (geo != null) {
            a.lat = Store.parseDouble(Store.str(geo, "lat"));
            a.lng = Store.parseDouble(Store.str(geo, "lng"));
            if (a.lat == null || a.lng == null || (a.lat == 0 && a.lng == 0)) a.lat = a.lng = null;
            if (geo.has("address") && geo.get("address").isJsonObject()) a.address = Store.str(geo.getAsJsonObject("address"), "field");
        }
        a.effort = und(b, "field_activities_no_of_hours", "value");
        a.body = und(b, "body", "value");
        a.video = und(b, "field_youtube_video", "input");
        a.targetDate = und(b, "field_challenge_duration", "value2");
        a.orgType = und(b, "field_organization_type", "value");
        if (a.orgType.equals("_none")) a.orgType = "";
        if (a.orgType.equalsIgnoreCase("Central Government")) {
            a.ministry = und(b, "field_ministry_department", "tid");
        } else if (a.orgType.equalsIgnoreCase("State Government")) {
            a.term = und(b, "field_state_district", "tid");
        } else if (a.orgType.equalsIgnoreCase("RLB")) {
            a.term = und(b, "field_state_parliament", "tid");
        } else if (a.orgType.equalsIgnoreCase("Others")) {
            a.organization = und(b, "field_name_of_the_institution", "value");
        }
        a.theme = und(b, "field_compaign_list", "target_id");
        if (!a.theme.isEmpty() && findTheme(st, a.theme) == null) return fail("Unknown campaign " + a.theme + ".");
        a.parent = und(b, "field_parent_challenge", "target_id");
        if (a.parent.equals("0")) a.parent = "";
        if (!a.parent.isEmpty() && !st.activities.containsKey(a.parent)) return fail("Unknown challenge " + a.parent + ".");
        a.type = a.invitees.isEmpty() ? "activity" : "challenge";
        a.uid = s.uid;
        a.date = Store.now();
        a.nid = st.newNid();
        st.activities.put(a.nid, a);
        st.submitted.add(a.nid);
        st.linkInvitees(a);
        return ok("Your activity has been submitted.", "node", obj("nid", a.nid, "uri", r.nodeUrl(a.nid)));
    }

    private static Store.Theme findTheme(Store st, String nid) {
        for (Store.Theme t : st.themes) if (t.nid.equals(nid)) return t;
        return null;
    }

    private static String checkInvitee(Store st, Store.Session s, String name, String email) {
        if (name.isEmpty()) return "Please enter the invitee's name.";
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return "Please enter a valid e-mail address.";
        if (email.equalsIgnoreCase(st.users.get(s.uid).mail)) return "You cannot invite yourself.";
        return null;
    }

    private static JsonObject addInvitee(StubServer.Request r) {
        Store.Session s = r.session();
        JsonObject b = r.json();
        String name = Store.str(b, "title").trim(), email = und(b, "field_invitee_email", "email").trim();
        String problem = checkInvitee(r.store, s, name, email);
        if (problem != null) return fail(problem);
        Store.Invitee i = r.store.newInvitee(s.uid, name, email, und(b, "field_invitee_mobile", "value").trim());
        return ok("Invitee added.", "node", obj("nid", i.nid, "uri", r.nodeUrl(i.nid)));
    }

    private static Store.Invitee ownInvitee(StubServer.Request r) {
        Store.Session s = r.session();
        Store.Invitee i = r.store.invitees.get(r.p("nid"));
        return i != null && i.owner.equals(s.uid) && i.challenge.isEmpty() ? i : null;
    }

    private static JsonObject editInvitee(StubServer.Request r) {
        Store.Invitee i = ownInvitee(r);
        if (i == null) return fail("No such invitee.");
        String problem = checkInvitee(r.store, r.session(), r.p("name"), r.p("email"));
        if (problem != null) return fail(problem);
        i.name = r.p("name");
        i.email = r.p("email");
        i.mobile = r.p("mobile");
        return ok("Invitee updated.");
    }
}
