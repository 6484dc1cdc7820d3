// Stand-in for the app's backend, which can't be had here: the server's state, held in memory and
// seeded from stubs/server/seed.json. Tests read and change it directly through the public fields.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/** Everything the server knows. Handlers run one at a time, holding this object's lock. */
public final class Store {

    public static final class User {
        public String uid, name, mail, password, realname = "", mobile = "", picture = "", deviceToken = "";
        public String displayName() { return realname.isEmpty() ? name : realname; }
    }

    public static final class Session {
        public final String name, id, token, uid;
        Session(String name, String id, String token, String uid) {
            this.name = name; this.id = id; this.token = token; this.uid = uid;
        }
        /** The Cookie header value the app sends: sessionName=sessionId. */
        public String cookie() { return name + "=" + id; }
    }

    public static final class Settings {
        public String radius = "7", push = "1";
    }

    /** A taxonomy term: state, district, constituency, ministry, department or building type. */
    public static final class Term {
        public String id, name, parent = "", vocab;
    }

    public static final class Theme {
        public String nid, title;
    }

    public static final class Activity {
        public String nid, title = "", uid = "", date = "", effort = "", body = "", video = "", address = "",
                theme = "", orgType = "", organization = "", term = "", ministry = "", type = "activity",
                parent = "", targetDate = "";
        public Double lat, lng;
        /** Image file names, served under /files/. */
        public List<String> images = new ArrayList<>();
        /** Invitee node ids. */
        public List<String> invitees = new ArrayList<>();
    }

    public static final class Invitee {
        public String nid, name = "", email = "", mobile = "", owner = "", challenge = "";
    }

    /** An invitee of a submitted challenge; the invited user is found by e-mail when read. */
    public static final class Invitation {
        public String challenge, invitee, email;
    }

    public static final class FileRec {
        public String fid, name, mime, owner = "";
        public byte[] data;
    }

    public static final class Pakhwada {
        public String nid, title = "", body = "", ministry = "", from = "", to = "";
        public Double lat, lng;
        public List<String> images = new ArrayList<>();
    }

    /** A rated place (building). rlb holds its state/parliamentary/assembly constituency terms. */
    public static final class Place {
        public String nid, title = "", body = "", state = "", district = "", buildingType = "", startDate = "",
                org = "", video = "", author = "";
        public List<String> rlb = new ArrayList<>();
        public Double lat, lng;
        public List<String> images = new ArrayList<>();
    }

    public static final class Vote {
        public String uid, value, date;
    }

    public static final class Push {
        public String from, email, uid, deviceToken, message, time;
    }

    public static final class Locality {
        public String address;
        public double lat, lng;
    }

    // ------------------------------------------------------------------ state

    public final Map<String, User> users = new LinkedHashMap<>();
    /** By session id. */
    public final Map<String, Session> sessions = new LinkedHashMap<>();
    /** "uid:UID" or "device:TOKEN" to settings. */
    public final Map<String, Settings> settings = new LinkedHashMap<>();
    /** uid to the pledges taken: "pledge", "segregation". */
    public final Map<String, Set<String>> pledges = new LinkedHashMap<>();
    public final Map<String, Term> terms = new LinkedHashMap<>();
    public final List<Theme> themes = new ArrayList<>();
    public final Map<String, Activity> activities = new LinkedHashMap<>();
    /** Node ids of the activities submitted through the API, in order. */
    public final List<String> submitted = new ArrayList<>();
    /** Node id to the uids that like it. */
    public final Map<String, Set<String>> likes = new LinkedHashMap<>();
    public final Map<String, Invitee> invitees = new LinkedHashMap<>();
    public final List<Invitation> invitations = new ArrayList<>();
    /** By fid. */
    public final Map<String, FileRec> files = new LinkedHashMap<>();
    public final Map<String, Pakhwada> pakhwada = new LinkedHashMap<>();
    public final Map<String, Place> places = new LinkedHashMap<>();
    /** Place node id to uid to vote. */
    public final Map<String, Map<String, Vote>> votes = new LinkedHashMap<>();
    public final List<Push> pushes = new ArrayList<>();
    public final List<Locality> localities = new ArrayList<>();

    private int nextNid = 5000, nextFid = 1;
    private final SecureRandom random = new SecureRandom();

    // ------------------------------------------------------------------ seed

    public static Store load(Path seed) throws IOException {
        Store s = new Store();
        try (Reader in = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            s.seed(JsonParser.parseReader(in).getAsJsonObject());
        }
        return s;
    }

    private void seed(JsonObject j) {
        for (JsonElement e : arr(j, "accounts")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.uid = str(o, "uid"); u.name = str(o, "name"); u.mail = str(o, "mail");
            u.password = str(o, "password"); u.realname = str(o, "realname"); u.mobile = str(o, "mobile");
            u.picture = seedImage(str(o, "picture"));
            users.put(u.uid, u);
            if (bool(o, "pledge")) pledgesOf(u.uid).add("pledge");
            if (bool(o, "sg_pledge")) pledgesOf(u.uid).add("segregation");
            if (o.has("radius") || o.has("push_notification")) {
                Settings st = settingsFor(u.uid, "");
                if (o.has("radius")) st.radius = str(o, "radius");
                if (o.has("push_notification")) st.push = str(o, "push_notification");
            }
        }
        for (JsonElement e : arr(j, "states")) {
            Term st = term(e.getAsJsonObject(), "", "state");
            for (JsonElement d : arr(e.getAsJsonObject(), "districts")) term(d.getAsJsonObject(), st.id, "district");
        }
        for (JsonElement e : arr(j, "rlb")) {
            Term st = term(e.getAsJsonObject(), "", "rlb");
            for (JsonElement pc : arr(e.getAsJsonObject(), "constituencies")) {
                Term p = term(pc.getAsJsonObject(), st.id, "parliament");
                for (JsonElement ac : arr(pc.getAsJsonObject(), "assemblies")) term(ac.getAsJsonObject(), p.id, "assembly");
            }
        }
        for (JsonElement e : arr(j, "ministries")) ministry(e.getAsJsonObject(), "");
        for (JsonElement e : arr(j, "building_types")) term(e.getAsJsonObject(), "", "building");
        for (JsonElement e : arr(j, "themes")) {
            Theme t = new Theme();
            t.nid = str(e.getAsJsonObject(), "nid"); t.title = str(e.getAsJsonObject(), "title");
            themes.add(t);
        }
        for (JsonElement e : arr(j, "localities")) {
            JsonObject o = e.getAsJsonObject();
            Locality l = new Locality();
            l.address = str(o, "address"); l.lat = o.get("lat").getAsDouble(); l.lng = o.get("lng").getAsDouble();
            localities.add(l);
        }
        for (JsonElement e : arr(j, "activities")) {
            JsonObject o = e.getAsJsonObject();
            Activity a = new Activity();
            a.nid = str(o, "nid"); a.title = str(o, "title"); a.uid = str(o, "uid"); a.date = str(o, "date");
            a.effort = str(o, "effort"); a.body = str(o, "body"); a.video = str(o, "video");
            a.address = str(o, "address"); a.theme = str(o, "theme"); a.orgType = str(o, "org_type");
            a.organization = str(o, "organization"); a.term = str(o, "term"); a.ministry = str(o, "ministry");
            a.parent = str(o, "parent"); a.targetDate = str(o, "target_date");
            if (o.has("type")) a.type = str(o, "type");
            a.lat = dbl(o, "lat"); a.lng = dbl(o, "lng");
            for (JsonElement im : arr(o, "images")) a.images.add(seedImage(im.getAsString()));
            activities.put(a.nid, a);
            bump(a.nid);
            for (JsonElement l : arr(o, "likes")) likesOf(a.nid).add(l.getAsString());
            for (JsonElement iv : arr(o, "invitees")) {
                JsonObject io = iv.getAsJsonObject();
                Invitee inv = newInvitee(a.uid, str(io, "name"), str(io, "email"), str(io, "mobile"));
                a.invitees.add(inv.nid);
            }
            linkInvitees(a);
        }
        for (JsonElement e : arr(j, "pakhwada")) {
            JsonObject o = e.getAsJsonObject();
            Pakhwada p = new Pakhwada();
            p.nid = str(o, "nid"); p.title = str(o, "title"); p.body = str(o, "body"); p.ministry = str(o, "ministry");
            p.from = str(o, "from"); p.to = str(o, "to"); p.lat = dbl(o, "lat"); p.lng = dbl(o, "lng");
            for (JsonElement im : arr(o, "images")) p.images.add(seedImage(im.getAsString()));
            pakhwada.put(p.nid, p);
            bump(p.nid);
        }
        for (JsonElement e : arr(j, "rated_places")) {
            JsonObject o = e.getAsJsonObject();
            Place p = new Place();
            p.nid = str(o, "nid"); p.title = str(o, "title"); p.body = str(o, "body"); p.state = str(o, "state");
            p.district = str(o, "district"); p.buildingType = str(o, "building_type");
            p.startDate = str(o, "start_date"); p.org = str(o, "org"); p.video = str(o, "video");
            p.author = str(o, "author"); p.lat = dbl(o, "lat"); p.lng = dbl(o, "lng");
            for (JsonElement t : arr(o, "rlb")) p.rlb.add(t.getAsString());
            for (JsonElement im : arr(o, "images")) p.images.add(seedImage(im.getAsString()));
            places.put(p.nid, p);
            bump(p.nid);
            for (JsonElement v : arr(o, "votes")) {
                JsonObject vo = v.getAsJsonObject();
                vote(p.nid, str(vo, "uid"), str(vo, "value"), str(vo, "date"));
            }
        }
        seedImage("video.png");
    }

    private Term term(JsonObject o, String parent, String vocab) {
        Term t = new Term();
        t.id = str(o, "id"); t.name = str(o, "name"); t.parent = parent; t.vocab = vocab;
        terms.put(t.id, t);
        return t;
    }

    private void ministry(JsonObject o, String parent) {
        Term t = term(o, parent, "ministry");
        for (JsonElement d : arr(o, "departments")) ministry(d.getAsJsonObject(), t.id);
    }

    private void bump(String nid) {
        try { nextNid = Math.max(nextNid, Integer.parseInt(nid) + 1); } catch (NumberFormatException ignored) { }
    }

    /** A seed image is a small PNG made here, coloured after its name. */
    private String seedImage(String name) {
        if (name == null || name.isEmpty()) return "";
        if (fileByName(name) == null) {
            int rgb = (name.hashCode() & 0x7f7f7f) | 0x404040;
            addFile(name, "image/png", png(64, 48, rgb), "");
        }
        return name;
    }

    // ------------------------------------------------------------------ operations

    public synchronized String newNid() { return String.valueOf(nextNid++); }

    public String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    /** Finds the account by name or e-mail (case ignored) and checks the password. */
    public User authenticate(String nameOrMail, String password) {
        for (User u : users.values()) {
            if ((u.name.equalsIgnoreCase(nameOrMail) || u.mail.equalsIgnoreCase(nameOrMail)) && u.password.equals(password)) {
                return u;
            }
        }
        return null;
    }

    /** Logs in as the tests would through the app: returns a new live session, or null. */
    public Session login(String nameOrMail, String password) {
        User u = authenticate(nameOrMail, password);
        return u == null ? null : newSession(u.uid);
    }

    public Session newSession(String uid) {
        Session s = new Session("SESS" + randomHex(16), randomHex(20), randomHex(24), uid);
        sessions.put(s.id, s);
        return s;
    }

    public User userByMail(String mail) {
        for (User u : users.values()) if (!mail.isEmpty() && u.mail.equalsIgnoreCase(mail.trim())) return u;
        return null;
    }

    public Set<String> pledgesOf(String uid) {
        return pledges.computeIfAbsent(uid, k -> new LinkedHashSet<>());
    }

    public Set<String> likesOf(String nid) {
        return likes.computeIfAbsent(nid, k -> new LinkedHashSet<>());
    }

    /** The settings of a user, else of a device; created with the defaults when absent. */
    public Settings settingsFor(String uid, String deviceToken) {
        String key = !uid.isEmpty() ? "uid:" + uid : "device:" + deviceToken;
        return settings.computeIfAbsent(key, k -> new Settings());
    }

    public Invitee newInvitee(String owner, String name, String email, String mobile) {
        Invitee i = new Invitee();
        i.nid = newNid(); i.owner = owner; i.name = name; i.email = email; i.mobile = mobile;
        invitees.put(i.nid, i);
        return i;
    }

    /** Ties an activity's invitees to it and records one invitation per invitee. */
    public void linkInvitees(Activity a) {
        for (String nid : a.invitees) {
            Invitee i = invitees.get(nid);
            i.challenge = a.nid;
            Invitation inv = new Invitation();
            inv.challenge = a.nid; inv.invitee = nid; inv.email = i.email;
            invitations.add(inv);
        }
    }

    public FileRec addFile(String name, String mime, byte[] data, String owner) {
        FileRec f = new FileRec();
        f.fid = String.valueOf(nextFid++); f.name = name; f.mime = mime; f.data = data; f.owner = owner;
        files.put(f.fid, f);
        return f;
    }

    public FileRec fileByName(String name) {
        for (FileRec f : files.values()) if (f.name.equals(name)) return f;
        return null;
    }

    public void vote(String placeNid, String uid, String value, String date) {
        Vote v = new Vote();
        v.uid = uid; v.value = value; v.date = date;
        votes.computeIfAbsent(placeNid, k -> new LinkedHashMap<>()).put(uid, v);
    }

    /** Activities that a user (by uid or e-mail) was invited to, oldest invitation first. */
    public List<Activity> challengesFor(User u) {
        List<Activity> out = new ArrayList<>();
        for (Invitation inv : invitations) {
            Activity a = activities.get(inv.challenge);
            if (a != null && !out.contains(a) && inv.email.equalsIgnoreCase(u.mail)) out.add(a);
        }
        return out;
    }

    /** True when the user has submitted an activity taking up the challenge. */
    public boolean completed(String uid, String challengeNid) {
        for (Activity a : activities.values()) if (a.uid.equals(uid) && a.parent.equals(challengeNid)) return true;
        return false;
    }

    public List<Term> children(String parent, String vocab) {
        List<Term> out = new ArrayList<>();
        for (Term t : terms.values()) if (t.parent.equals(parent) && (vocab == null || t.vocab.equals(vocab))) out.add(t);
        return out;
    }

    public boolean hasChildren(String id) {
        for (Term t : terms.values()) if (t.parent.equals(id)) return true;
        return false;
    }

    public String termName(String id) {
        Term t = terms.get(id);
        return t == null ? "" : t.name;
    }

    // ------------------------------------------------------------------ helpers for lists

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Great-circle distance in km. */
    public static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static Double parseDouble(String s) {
        try {
            return s == null || s.trim().isEmpty() ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * With a point (lat/lng), keeps the items within radius km (all of them when the radius is
     * empty) sorted nearest first; items without coordinates are then dropped. Without a point
     * the list is returned as it is.
     */
    public static <T> List<T> near(List<T> items, Function<T, Double> lat, Function<T, Double> lng,
                                   String latS, String lngS, String radiusS) {
        Double la = parseDouble(latS), ln = parseDouble(lngS), r = parseDouble(radiusS);
        if (la == null || ln == null) return items;
        List<T> out = new ArrayList<>();
        final Map<T, Double> d = new LinkedHashMap<>();
        for (T t : items) {
            if (lat.apply(t) == null || lng.apply(t) == null) continue;
            double km = distanceKm(la, ln, lat.apply(t), lng.apply(t));
            if (r != null && km > r) continue;
            d.put(t, km);
            out.add(t);
        }
        Collections.sort(out, Comparator.comparing(d::get));
        return out;
    }

    /** Page number from 0; a blank page is 0 and a blank or bad limit is defLimit. */
    public static <T> List<T> page(List<T> items, String page, String limit, int defLimit) {
        int p = 0, n = defLimit;
        try { p = Math.max(0, Integer.parseInt(page.trim())); } catch (RuntimeException ignored) { }
        try { n = Integer.parseInt(limit.trim()); } catch (RuntimeException ignored) { }
        if (n <= 0) n = defLimit;
        long from = (long) p * n;
        if (from >= items.size()) return new ArrayList<>();
        return new ArrayList<>(items.subList((int) from, (int) Math.min(items.size(), from + n)));
    }

    public static boolean matches(String text, String query) {
        return query == null || query.trim().isEmpty() || text.toLowerCase().contains(query.trim().toLowerCase());
    }

    // ------------------------------------------------------------------ PNG

    /** A w x h PNG of one colour. */
    public static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    int shade = ((x / 8 + y / 8) % 2 == 0) ? 0 : 0x202020;
                    int c = Math.max(0, rgb - shade);
                    raw.write((c >> 16) & 0xff); raw.write((c >> 8) & 0xff); raw.write(c & 0xff);
                }
            }
            Deflater def = new Deflater();
            def.setInput(raw.toByteArray());
            def.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!def.finished()) z.write(buf, 0, def.deflate(buf));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            int32(ihdr, w); int32(ihdr, h);
            ihdr.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        int32(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t); out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t); crc.update(data);
        int32(out, (int) crc.getValue());
    }

    private static void int32(ByteArrayOutputStream o, int v) {
        o.write(v >>> 24); o.write(v >>> 16); o.write(v >>> 8); o.write(v);
    }

    // ------------------------------------------------------------------ JSON access

    static JsonArray arr(JsonObject o, String k) {
        return o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
    }

    static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    static boolean bool(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() && o.get(k).getAsBoolean();
    }

    static Double dbl(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsDouble() : null;
    }
}
