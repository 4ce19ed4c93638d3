/*
 * Part of the stand-in for the app's backend (see Server): everything the server knows, kept in
 * memory. Tables of rows (users, records, clubs, races, products, ...) are loaded from the seed
 * file stubs/backend/seed.json and then changed by what the app sends; every answer is computed
 * from them. Ids come from one counter, so an id names one row across all tables (a wall entry id
 * is a record, a share or an event post). Uploaded files are kept here too.
 */
package com.miviria.hikingmap.backend;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class State {
    /** Workout types counted as running, cycling and swimming (WorkoutTypeMgr's ids). */
    private static final Set<Integer> RUN = Set.of(0, 1, 2, 3, 4, 5, 6, 12);
    private static final Set<Integer> BIKE = Set.of(7, 11);
    private static final Set<Integer> SWIM = Set.of(8);

    final String base;
    private final Map<String, List<Row>> tables = new LinkedHashMap<>();
    private long nextId = 1000;
    private final SecureRandom random = new SecureRandom();

    private State(String base) {
        this.base = base;
    }

    /**
     * A state filled from the seed file, with "{base}" in it replaced by the server's address and
     * "{year}" and "{month}" by today's (UTC), for seed rows that belong to the current month.
     */
    static State load(String base) {
        State st = new State(base);
        File seed = seedFile();
        String text;
        try {
            text = new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("backend: cannot read the seed " + seed, e);
        }
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        Row data = (Row) Json.parse(text.replace("{base}", base).replace("{year}", String.valueOf(today.getYear()))
                .replace("{month}", String.valueOf(today.getMonthValue())));
        for (Map.Entry<String, Object> e : data.entrySet()) {
            if (e.getValue() instanceof List) {
                List<Row> rows = st.t(e.getKey());
                for (Object o : (List<?>) e.getValue()) {
                    rows.add((Row) o);
                    st.nextId = Math.max(st.nextId, ((Row) o).lng("id") + 1);
                }
            }
        }
        return st;
    }

    /**
     * The seed: the system property hikingmap.seed, else stubs/backend/seed.json found from the
     * working folder or from where these classes were loaded, going up.
     */
    private static File seedFile() {
        String prop = System.getProperty("hikingmap.seed");
        if (prop != null) {
            return new File(prop);
        }
        List<File> starts = new ArrayList<>();
        starts.add(new File(".").getAbsoluteFile());
        try {
            starts.add(new File(State.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (URISyntaxException | RuntimeException e) {
            // only the working folder then
        }
        for (File dir : starts) {
            for (File d = dir; d != null; d = d.getParentFile()) {
                File f = new File(d, "stubs/backend/seed.json");
                if (f.isFile()) {
                    return f;
                }
            }
        }
        throw new IllegalStateException("backend: stubs/backend/seed.json not found; set -Dhikingmap.seed");
    }

    // ---- tables ----

    /** The table's rows (created empty when new). */
    public List<Row> t(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    long newId() {
        return nextId++;
    }

    /** Adds the row, giving it a new id when it has none. */
    Row add(String table, Row r) {
        if (!r.containsKey("id")) {
            r.put("id", newId());
        }
        t(table).add(r);
        return r;
    }

    /** The row whose id is id, or null. */
    public Row byId(String table, long id) {
        for (Row r : t(table)) {
            if (r.lng("id") == id) {
                return r;
            }
        }
        return null;
    }

    /** The row with the id, failing with the message when there is none. */
    Row need(String table, long id, String what) {
        Row r = byId(table, id);
        if (r == null) {
            throw new Server.Fail(what + " not found");
        }
        return r;
    }

    private static boolean matches(Row r, Object[] kv) {
        for (int k = 0; k + 1 < kv.length; k += 2) {
            Object want = kv[k + 1];
            String have = r.str((String) kv[k]);
            if (want == null ? have != null : !String.valueOf(want).equals(have)) {
                return false;
            }
        }
        return true;
    }

    /** The rows whose keys hold the given values (compared as text). */
    public List<Row> where(String table, Object... kv) {
        List<Row> out = new ArrayList<>();
        for (Row r : t(table)) {
            if (matches(r, kv)) {
                out.add(r);
            }
        }
        return out;
    }

    public Row first(String table, Object... kv) {
        for (Row r : t(table)) {
            if (matches(r, kv)) {
                return r;
            }
        }
        return null;
    }

    /** Removes the matching rows; returns how many. */
    int remove(String table, Object... kv) {
        int before = t(table).size();
        t(table).removeIf(r -> matches(r, kv));
        return before - t(table).size();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    String url(String path) {
        return base + path;
    }

    // ---- accounts and sessions ----

    public Row user(long uid) {
        return byId("users", uid);
    }

    Row needUser(long uid) {
        return need("users", uid, "user " + uid);
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x & 0xff));
            }
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Opens a session for the user: a new signature, kept with the secret the app will sign
     * with (token = md5(signature + secret)). Returns the sign-in answer.
     */
    Row signIn(Row user, String secret, String method) {
        String signature = md5(random.nextLong() + ":" + System.nanoTime());
        add("sessions", Row.of("uid", user.lng("id"), "signature", signature, "secret", secret, "time", now()));
        user.put("login_time", now());
        return Row.of("uid", user.str("id"), "signature", signature, "login_method", method);
    }

    /** The session whose token the request carries, or null. */
    Row session(long uid, String token) {
        if (token == null) {
            return null;
        }
        for (Row s : where("sessions", "uid", uid)) {
            if (md5(s.text("signature") + s.text("secret")).equals(token)) {
                return s;
            }
        }
        return null;
    }

    /** The short form of a user the app reads in lists: uid, name and picture. */
    Row brief(long uid) {
        Row u = user(uid);
        String name = u == null ? "" : u.text("name");
        String icon = u == null ? "" : u.text("img_url");
        return Row.of("uid", String.valueOf(uid), "name", name, "icon", icon, "img_url", icon);
    }

    String name(long uid) {
        Row u = user(uid);
        return u == null ? "" : u.text("name");
    }

    String icon(long uid) {
        Row u = user(uid);
        return u == null ? "" : u.text("img_url");
    }

    /** Whether a follows b. */
    boolean follows(long a, long b) {
        return first("follows", "uid", a, "fid", b) != null;
    }

    boolean blocks(long a, long b) {
        return first("blocks", "uid", a, "fid", b) != null;
    }

    /** The users a follows. */
    List<Long> following(long a) {
        List<Long> out = new ArrayList<>();
        for (Row f : where("follows", "uid", a)) {
            out.add(f.lng("fid"));
        }
        return out;
    }

    /** Adds a notification for the user, from another user, about an object. */
    void notify(long uid, long from, int type, String text, Row obj) {
        if (uid == from || uid == 0) {
            return;
        }
        Row o = obj == null ? new Row() : obj;
        o.put("from", List.of(brief(from)));
        o.put("type", type);
        o.put("string", text);
        Row n = add("notifications", Row.of("uid", uid, "from_uid", from, "type", type, "type_str", text,
                "isViewed", 0, "postTime", now(), "obj", o));
        // The push a real backend would send to the device: kept in "pushes" unless switched off.
        Row u = user(uid);
        Row setting = first("notify_settings", "uid", uid, "club_id", 0, "type", type);
        if (u != null && u.str("registration_id") != null && (setting == null || !"0".equals(setting.str("enable")))) {
            add("pushes", Row.of("uid", uid, "registration_id", u.str("registration_id"), "notification_type", type,
                    "message", text, "notify_id", n.lng("id"), "time", now()));
        }
    }

    // ---- files ----

    /** Keeps an uploaded file and returns the URL it is served at. */
    String saveFile(Server.Part part) {
        long id = newId();
        t("files").add(Row.of("id", id, "name", part.fileName, "type", part.contentType, "data", part.data));
        return url("/files/" + id);
    }

    Row file(String id) {
        try {
            return byId("files", Long.parseLong(id.replaceAll("\\..*$", "")));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- records and sports ----

    /** "run", "bike", "swim" or "other" for a workout type. */
    static String sport(int workoutType) {
        return RUN.contains(workoutType) ? "run" : BIKE.contains(workoutType) ? "bike"
                : SWIM.contains(workoutType) ? "swim" : "other";
    }

    static String sport(Row rec) {
        return sport(rec.num("workout_type"));
    }

    /** The record's start in epoch seconds. */
    static long start(Row rec) {
        return rec.lng("datetime") / 1000;
    }

    /** The record's local date (its time_diff is the offset to UTC in minutes). */
    static LocalDate day(Row rec) {
        return Instant.ofEpochSecond(start(rec) + rec.lng("time_diff") * 60).atZone(ZoneOffset.UTC).toLocalDate();
    }

    /** The user's records, newest first. */
    List<Row> recordsOf(long uid) {
        List<Row> out = where("records", "uid", uid);
        out.sort(Comparator.comparingLong(State::start).reversed());
        return out;
    }

    /** The user's records started within [from, to) in epoch seconds, newest first. */
    List<Row> recordsOf(long uid, long from, long to) {
        List<Row> out = new ArrayList<>();
        for (Row r : recordsOf(uid)) {
            if (start(r) >= from && start(r) < to) {
                out.add(r);
            }
        }
        return out;
    }

    static double dist(List<Row> recs, String sport) {
        double d = 0;
        for (Row r : recs) {
            if (sport == null || sport.equals(sport(r))) {
                d += r.dbl("distance");
            }
        }
        return Math.round(d * 1000) / 1000.0;
    }

    static long time(List<Row> recs) {
        long t = 0;
        for (Row r : recs) {
            t += r.lng("time_interval");
        }
        return t;
    }

    /** The distinct local days with a record. */
    static Set<LocalDate> days(List<Row> recs) {
        Set<LocalDate> d = new HashSet<>();
        for (Row r : recs) {
            d.add(day(r));
        }
        return d;
    }

    /** Longest run of consecutive days with records: {days, first day, last day}. */
    static Object[] streak(List<Row> recs) {
        List<LocalDate> sorted = new ArrayList<>(days(recs));
        sorted.sort(null);
        int best = 0, cur = 0;
        LocalDate bestStart = null, bestEnd = null, curStart = null, prev = null;
        for (LocalDate d : sorted) {
            if (prev != null && prev.plusDays(1).equals(d)) {
                cur++;
            } else {
                cur = 1;
                curStart = d;
            }
            if (cur > best) {
                best = cur;
                bestStart = curStart;
                bestEnd = d;
            }
            prev = d;
        }
        return new Object[]{best, bestStart, bestEnd};
    }

    static long epoch(LocalDate d) {
        return d == null ? 0 : d.atStartOfDay(ZoneOffset.UTC).toEpochSecond();
    }

    /** Rough calories: 1 kcal per kg and km running, a third of it cycling, four times swimming. */
    double calories(Row rec) {
        Row u = user(rec.lng("uid"));
        double kg = u == null || u.dbl("weight") <= 0 ? 65 : u.dbl("weight");
        String s = sport(rec);
        double f = s.equals("bike") ? 0.3 : s.equals("swim") ? 4 : s.equals("run") ? 1.0 : 0.6;
        return Math.round(kg * rec.dbl("distance") * f);
    }

    /** Whether the viewer may see the record (view_level 0 public, 1 only me, 2 and 4 friends). */
    boolean visible(Row rec, long viewer) {
        long owner = rec.lng("uid");
        int level = rec.num("view_level");
        return owner == viewer || level == 0 || (level != 1 && follows(owner, viewer));
    }

    /** The track points of a record: [lat, lng, seconds since start, elevation]. */
    @SuppressWarnings("unchecked")
    static List<List<Object>> track(Row rec) {
        Object t = rec.get("track");
        return t instanceof List ? (List<List<Object>>) t : new ArrayList<>();
    }

    static double haversine(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371.0;
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    /** The length of a track in km. */
    static double trackLength(List<List<Object>> pts) {
        double d = 0;
        for (int i = 1; i < pts.size(); i++) {
            d += haversine(Row.toDouble(pts.get(i - 1).get(0)), Row.toDouble(pts.get(i - 1).get(1)),
                    Row.toDouble(pts.get(i).get(0)), Row.toDouble(pts.get(i).get(1)));
        }
        return d;
    }

    /** Comments on an object (record, share, event, photo, plan, rating), oldest first. */
    List<Object> comments(long targetId, long viewer) {
        List<Object> out = new ArrayList<>();
        for (Row c : where("comments", "target_id", targetId)) {
            out.add(comment(c, viewer));
        }
        return out;
    }

    /** One comment as ObjectComment and TrainingRecord.Comment read it. */
    Row comment(Row c, long viewer) {
        long cid = c.lng("id");
        Row u = brief(c.lng("uid"));
        return Row.of("comment_id", cid, "uid", c.lng("uid"), "name", u.get("name"), "icon", u.get("icon"),
                "comment", c.text("comment"), "comment_time", c.lng("time"),
                "is_liked", liked(cid, viewer) ? 1 : 0, "likes", likers(cid), "like_cnt", likers(cid).size());
    }

    /** Adds the user's comment on an object and answers it as {"comment": ...}. */
    Row addComment(long targetId, long uid, String text, String image) {
        Row c = add("comments", Row.of("target_id", targetId, "uid", uid, "comment", text, "image", image, "time", now()));
        return Row.of("comment", comment(c, uid));
    }

    /** The users who like an object. */
    List<Object> likers(long targetId) {
        List<Object> out = new ArrayList<>();
        for (Row l : where("likes", "target_id", targetId)) {
            out.add(brief(l.lng("uid")));
        }
        return out;
    }

    boolean liked(long targetId, long uid) {
        return first("likes", "target_id", targetId, "uid", uid) != null;
    }

    /** Toggles the user's like of an object; returns whether it is liked now. */
    boolean toggleLike(long targetId, long uid) {
        if (remove("likes", "target_id", targetId, "uid", uid) > 0) {
            return false;
        }
        add("likes", Row.of("target_id", targetId, "uid", uid, "time", now()));
        return true;
    }

    /** The offline map archive: a zip whose osm.json holds one map (peak or way) per line. */
    byte[] osmArchive() {
        StringBuilder b = new StringBuilder();
        for (Row p : t("peaks")) {
            // osm_lv 2 (DBMyTrack.OSM_PEAK): the app finds peaks by it (searchPeak)
            b.append(Json.write(Row.of("rid", p.lng("id"), "osm_name", p.text("name"), "osm_type", 2,
                    "osm_lv", 2, "osm_city", p.text("city"),
                    "coordinates", List.of(List.of(p.dbl("lat"), p.dbl("lon"), p.num("ele")))))).append('\n');
        }
        for (Row w : t("ways")) {
            b.append(Json.write(Row.of("rid", w.lng("id"), "osm_name", w.text("name"), "osm_type", 1,
                    "osm_city", w.text("city"), "coordinates", w.get("coordinates")))).append('\n');
        }
        return Server.zip("osm.json", Server.bytes(b.toString()));
    }
}
