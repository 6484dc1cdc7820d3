// Stand-in for the app's backend, which can't be had here: accounts and sessions (login, logout),
// settings, pledges, push messages, profile changes and the home statistics.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.Set;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;

final class Accounts {

    private Accounts() { }

    static void register(StubServer s) {
        s.route("POST", "api/user/login", Accounts::login);
        s.route("POST", "api/user/logout", r -> {
            r.store.sessions.remove(r.session().id);
            return ok("You have been logged out.");
        });
        s.route("POST", "api/push/send", Accounts::sendPush);
        s.route("GET", "api/settings", r -> {
            Store.User u = r.user("uid");
            Store.Settings st = r.store.settingsFor(u == null ? "" : u.uid, r.p("device_token"));
            return settingsReply(u == null ? "" : u.uid, st, "Settings");
        });
        s.route("POST", "api/settings", Accounts::saveSettings);
        s.route("POST", "api/pledge", r -> pledge(r, "pledge", "Thank you for taking the Swachh Bharat pledge."));
        s.route("POST", "api/pledge/segregation", r -> pledge(r, "segregation", "Thank you for taking the waste segregation pledge."));
        s.route("GET", "api/home/statistics", Accounts::statistics);
        s.route("POST", "api/user/profile", Accounts::updateProfile);
        s.route("DELETE", "api/user/picture", r -> {
            Store.User u = r.store.users.get(r.session().uid);
            if (u.picture.isEmpty()) return fail("There is no profile picture to remove.");
            u.picture = "";
            return ok("Profile picture removed.", "image", "");
        });
    }

    private static JsonObject login(StubServer.Request r) {
        if (r.p("username").isEmpty() || r.p("password").isEmpty()) return fail("Enter your user name and password.");
        Store.User u = r.store.authenticate(r.p("username"), r.p("password"));
        if (u == null) return fail("Sorry, unrecognized username or password.");
        Store.Session s = r.store.newSession(u.uid);
        Store.Settings st = r.store.settingsFor(u.uid, "");
        Set<String> pledges = r.store.pledgesOf(u.uid);
        JsonObject user = obj("uid", u.uid, "name", u.name, "mail", u.mail, "realname", u.realname,
                "pledge", pledges.contains("pledge") ? "1" : "0", "mobilenumber", u.mobile,
                "profilepicture", r.fileUrl(u.picture), "sg_pledge", pledges.contains("segregation") ? "1" : "0",
                "push_notification", st.push, "radius", st.radius);
        return ok("Logged in.", "sessid", s.id, "session_name", s.name, "token", s.token, "user", user);
    }

    private static JsonObject settingsReply(String uid, Store.Settings st, String message) {
        return ok(message, "user_id", uid, "radius", st.radius, "push_notification", st.push);
    }

    private static JsonObject saveSettings(StubServer.Request r) {
        Store.Session s = r.session();
        Double radius = Store.parseDouble(r.p("radius"));
        if (radius == null || radius <= 0) return fail("The radius must be a number above 0.");
        String push = r.p("push_notification").equals("1") ? "1" : "0";
        Store.Settings st = r.store.settingsFor(s.uid, "");
        st.radius = r.p("radius");
        st.push = push;
        if (!r.p("device_token").isEmpty()) {
            Store.Settings dev = r.store.settingsFor("", r.p("device_token"));
            dev.radius = st.radius;
            dev.push = st.push;
            r.store.users.get(s.uid).deviceToken = r.p("device_token");
        }
        return settingsReply(s.uid, st, "Your settings have been saved.");
    }

    private static JsonObject pledge(StubServer.Request r, String kind, String thanks) {
        Store.User u = r.user("uid");
        if (u == null) return fail("Log in to take the pledge.");
        if (!r.store.pledgesOf(u.uid).add(kind)) return ok("You have already taken this pledge.");
        return ok(thanks);
    }

    private static JsonObject sendPush(StubServer.Request r) {
        Store.Session s = r.session();
        if (r.p("message").isEmpty()) return fail("No message.");
        int sent = 0;
        for (String email : r.p("emails").split(",")) {
            if (email.trim().isEmpty()) continue;
            Store.User to = r.store.userByMail(email);
            Store.Push p = new Store.Push();
            p.from = s.uid; p.email = email.trim(); p.message = r.p("message"); p.time = Store.now();
            p.uid = to == null ? "" : to.uid;
            p.deviceToken = to == null ? "" : to.deviceToken;
            r.store.pushes.add(p);
            sent++;
        }
        return ok("Notification sent to " + sent + " invitee(s).");
    }

    private static JsonObject statistics(StubServer.Request r) {
        Store st = r.store;
        int pledges = 0;
        for (Set<String> p : st.pledges.values()) pledges += p.size();
        int challenges = 0;
        double hours = 0;
        Set<String> participants = new LinkedHashSet<>();
        for (Store.Activity a : st.activities.values()) {
            if (a.type.equalsIgnoreCase("challenge")) challenges++;
            Double h = Store.parseDouble(a.effort);
            if (h != null) hours += h;
            participants.add(a.uid);
        }
        JsonObject counts = obj("active_participants", String.valueOf(participants.size()),
                "activities_done", String.valueOf(st.activities.size()),
                "challenges_count", String.valueOf(challenges),
                "contributed_hours", String.valueOf(Math.round(hours)),
                "pledge_count", String.valueOf(pledges),
                "sbm_content_list", String.valueOf(st.pakhwada.size()));
        JsonArray list = StubServer.array();
        list.add(counts);
        return obj("_resultflag", 1, "message", "Statistics", "total_count", list);
    }

    /** Saves full_name and, when "file" holds base64 data, a new picture. */
    private static JsonObject updateProfile(StubServer.Request r) {
        Store.Session s = r.session();
        Store.User u = r.store.users.get(s.uid);
        JsonObject b = r.json();
        String fullName = Store.str(b, "full_name").trim();
        String data = Store.str(b, "file");
        if (fullName.isEmpty() && data.isEmpty()) return fail("Nothing to save.");
        if (!data.isEmpty()) {
            byte[] bytes;
            try {
                bytes = Base64.getMimeDecoder().decode(data);
            } catch (IllegalArgumentException e) {
                return fail("The picture could not be read.");
            }
            Store.FileRec f = Activities.storeUpload(r.store, Store.str(b, "filename"), Store.str(b, "filemime"), bytes, u.uid);
            u.picture = f.name;
        }
        if (!fullName.isEmpty()) u.realname = fullName;
        JsonObject detail = obj("userid", u.uid, "username", u.displayName(), "fullname", u.realname,
                "imageurl", r.fileUrl(u.picture));
        return obj("_resultflag", "1", "success", "Your profile has been updated.", "userdetail", detail);
    }
}
