/*
 * Part of the stand-in for the app's backend (see Server): peaks and the visits a record makes
 * when its track passes a summit, the medals and missions earned from records and visits, peak
 * rankings and records, the offline map (ways and peaks), hot routes and raceways.
 */
package com.miviria.hikingmap.backend;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class MapApi {
    private MapApi() {
    }

    /** A track point this close to a summit (km) counts as a visit. */
    private static final double SUMMIT_KM = 0.15;
    /** Medal types the app knows (Medal): month distances, races; peaks are kept as 300 (PeakPageFragment's link type). */
    static final int PEAK_MEDAL = 300, MISSION = 400, PEAK_KING = 600;

    static void register(Server s) {
        s.api("getPersonalMedals.php", r -> medals(r.st, r.who()));
        s.api("getMissionInfo.php", r -> {
            Row m = r.st.need("missions", r.needId("mission_id"), "mission");
            List<Object> peaks = new ArrayList<>();
            for (Object id : m.list("peaks")) {
                Row p = r.st.byId("peaks", (long) Row.toDouble(id));
                Row visit = p == null ? null : firstVisit(r.st, r.uid, p.lng("id"));
                peaks.add(Row.of("id", String.valueOf(id), "name", p == null ? "" : p.text("name"),
                        "rid", visit == null ? null : visit.lng("rid"), "time", visit == null ? null : visit.lng("time")));
            }
            List<Object> done = new ArrayList<>();
            for (Row u : r.st.t("users")) {
                if (missionDone(r.st, m, u.lng("id")) == m.list("peaks").size()) {
                    done.add(r.st.brief(u.lng("id")));
                }
            }
            return Row.of("medal_url", m.text("medal_link"), "mission_name", m.text("name"),
                    "mission_statement", m.text("statement"), "peak_arr", peaks, "user_arr", done);
        });
        s.api("getHikingSummary.php", r -> {
            long who = r.who();
            List<Row> visits = r.st.where("peak_visits", "uid", who);
            Set<Long> peaks = new HashSet<>(), top = new HashSet<>(), month = new HashSet<>();
            LocalDate first = LocalDate.now(ZoneOffset.UTC).withDayOfMonth(1);
            for (Row v : visits) {
                Row p = r.st.byId("peaks", v.lng("peak_id"));
                peaks.add(v.lng("peak_id"));
                if (p != null && p.num("level") == 1) {
                    top.add(v.lng("peak_id"));
                }
                if (v.lng("time") >= State.epoch(first)) {
                    month.add(v.lng("peak_id"));
                }
            }
            double fit = 0, week = 0;
            LocalDate today = LocalDate.now(ZoneOffset.UTC);
            for (int d = 59; d >= 0; d--) {
                double tss = 0;
                for (Row rec : r.st.recordsOf(who, State.epoch(today.minusDays(d)), State.epoch(today.minusDays(d - 1)))) {
                    tss += StatsApi.load(rec) * 25;
                }
                fit += (tss - fit) / 42;
                week += d < 7 ? tss : 0;
            }
            return Row.of("climb_times", String.valueOf(visits.size()), "peaks", String.valueOf(peaks.size()),
                    "peaksN", String.valueOf(top.size()), "peaksM", String.valueOf(month.size()),
                    "fitness", String.valueOf(StatsApi.round(fit)), "week_tss", String.valueOf(StatsApi.round(week)));
        });
        s.api("getOsmCitySummary.php", r -> {
            Map<Long, Set<Long>> byCity = new LinkedHashMap<>();
            for (Row v : r.st.where("peak_visits", "uid", r.who())) {
                Row p = r.st.byId("peaks", v.lng("peak_id"));
                if (p != null) {
                    byCity.computeIfAbsent(p.lng("city_id"), k -> new HashSet<>()).add(p.lng("id"));
                }
            }
            List<Object> out = new ArrayList<>();
            int best = 0;
            for (Map.Entry<Long, Set<Long>> e : byCity.entrySet()) {
                int lv = Math.min(3, e.getValue().size());
                best = Math.max(best, lv);
                out.add(Row.of("city_code", e.getKey(), "lv", lv, "peaks", e.getValue().size()));
            }
            return Row.of("city_code", byCity.isEmpty() ? 0 : byCity.keySet().iterator().next(), "lv", best, "summaries", out);
        });
        s.api("getOsmWays.php", r -> {
            int type = r.has("osm_type") ? r.num("osm_type") : 1;
            List<Object> ways = new ArrayList<>();
            long last = r.lng("last_id");
            for (Row w : r.st.t(type == 2 ? "peaks" : "ways")) {
                if (w.lng("id") > r.lng("last_id")) {
                    ways.add(type == 2 ? Row.of("rid", w.lng("id"), "osm_name", w.text("name"), "osm_type", 2, "osm_lv", 2,
                            "osm_city", w.text("city"), "coordinates", List.of(List.of(w.dbl("lat"), w.dbl("lon"), w.num("ele"))))
                            : Row.of("rid", w.lng("id"), "osm_name", w.text("name"), "osm_type", 1, "osm_city", w.text("city"),
                            "coordinates", w.get("coordinates")));
                    last = Math.max(last, w.lng("id"));
                }
            }
            return Row.of("ways", ways, "lastRecordId", last);
        });
        s.api("getOsmFile.php", r -> {
            Row map = AccountApi.content(r.st, "osm_map");
            int version = map == null ? 1 : map.num("version");
            // The app takes a failure as "the map is up to date" (MapFragment.downloadOsmFile).
            if (r.num("ver") >= version) {
                throw new Server.Fail("the map is up to date");
            }
            return Row.of("file_path", r.st.url("/osm/" + version + ".zip"), "ver_current", version,
                    "count_peak", r.st.t("peaks").size(), "count_way", r.st.t("ways").size());
        });
        s.api("getOsmSummary.php", r -> {
            Row p = needPeak(r, "link_id", true);
            long who = r.has("query_id") ? r.lng("query_id") : r.uid;
            List<Object> records = new ArrayList<>();
            for (Row v : r.st.where("peak_visits", "peak_id", p.lng("id"), "uid", who)) {
                // shown as it comes (AdapterMedalRecords): a date text
                records.add(Row.of("rid", v.str("rid"), "date_time", java.time.Instant.ofEpochSecond(v.lng("time"))
                        .atOffset(ZoneOffset.UTC).format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))));
            }
            Row summary = Row.of("node_name", p.text("name"), "city", p.text("city"), "osm_lat", p.dbl("lat"),
                    "osm_lon", p.dbl("lon"), "osm_peak_id", p.lng("id"), "medal_link", p.text("medal_link"),
                    "user_name", r.st.name(who), "tags", List.of(Row.of("ele", p.num("ele"))));
            return Row.of("summary", summary, "user_name", r.st.name(who), "user_list", owners(r.st, p.lng("id"), 0, Long.MAX_VALUE),
                    "records", records);
        });
        s.api("getOsmPeakRankList.php", r -> {
            Row p = needPeak(r, "link_id", true);
            List<Object> owners = owners(r.st, p.lng("id"), 0, Long.MAX_VALUE);
            return Row.of("user_cnt", owners.size(), "user_list", owners);
        });
        s.api("getOsmRankList.php", r -> {
            Row p = needPeak(r, "link_id", true);
            LocalDate today = LocalDate.now(ZoneOffset.UTC);
            Row years = new Row(), months = new Row();
            Set<Integer> seenYears = new java.util.TreeSet<>(), seenMonths = new java.util.TreeSet<>();
            for (Row v : r.st.where("peak_visits", "peak_id", p.lng("id"))) {
                LocalDate d = LocalDate.ofEpochDay(v.lng("time") / 86400);
                seenYears.add(d.getYear());
                seenMonths.add(d.getYear() * 100 + d.getMonthValue());
            }
            seenYears.add(today.getYear());
            seenMonths.add(today.getYear() * 100 + today.getMonthValue());
            for (int y : seenYears) {
                LocalDate from = LocalDate.of(y, 1, 1);
                years.put(String.valueOf(y), owners(r.st, p.lng("id"), State.epoch(from), State.epoch(from.plusYears(1))));
            }
            for (int ym : seenMonths) {
                LocalDate from = LocalDate.of(ym / 100, ym % 100, 1);
                months.put(String.valueOf(ym), owners(r.st, p.lng("id"), State.epoch(from), State.epoch(from.plusMonths(1))));
            }
            return Row.of("show_y", today.getYear(), "show_ym", today.getYear() * 100 + today.getMonthValue(), "y", years, "ym", months);
        });
        s.api("getOsm100Ranks.php", r -> {
            // the app's OsmRankData ranks: 100 the top 100 peaks (level 1), 10 the small top 100
            // (level 3), any other (50) every peak
            int show = r.num("show_type");
            int level = show == 100 ? 1 : show == 10 ? 3 : 0;
            List<Row> ranks = new ArrayList<>();
            for (Row u : r.st.t("users")) {
                Set<Long> peaks = new HashSet<>();
                for (Row v : r.st.where("peak_visits", "uid", u.lng("id"))) {
                    Row p = r.st.byId("peaks", v.lng("peak_id"));
                    if (p != null && (level <= 0 || p.num("level") == level)) {
                        peaks.add(p.lng("id"));
                    }
                }
                if (!peaks.isEmpty()) {
                    ranks.add(Row.of("uid", u.str("id"), "medal_cnt", peaks.size(), "medal_link", r.st.url("/img/medal-100-peaks.png"),
                            "user_name", u.text("name"), "user_icon", u.text("img_url")));
                }
            }
            ranks.sort(Comparator.comparingInt((Row x) -> -x.num("medal_cnt")));
            return Row.of("ranks", ranks);
        });
        s.api("getPopularTracks.php", r -> {
            List<Row> tracks = new ArrayList<>();
            for (Row p : r.st.t("peaks")) {
                int n = r.st.where("peak_visits", "peak_id", p.lng("id")).size();
                if (n > 0) {
                    tracks.add(Row.of("link_id", p.str("id"), "cnt", String.valueOf(n), "medal_name", p.text("name"),
                            "medal_link", p.text("medal_link"), "node_name", p.text("name"), "city", p.text("city")));
                }
            }
            tracks.sort(Comparator.comparingInt((Row x) -> -x.num("cnt")));
            return Row.of("tracks", tracks);
        });
        s.api("getPeakRecords.php", r -> {
            Row p = needPeak(r, "link_id", r.all("use_define_id").contains("1"));
            List<Object> out = new ArrayList<>();
            for (Row v : r.st.where("peak_visits", "peak_id", p.lng("id"))) {
                Row rec = r.st.byId("records", v.lng("rid"));
                if (rec != null && r.st.visible(rec, r.uid)) {
                    out.add(Row.of("id", rec.str("id"), "user_id", rec.str("uid"), "date_time", String.valueOf(State.start(rec)),
                            "distance", rec.dbl("distance"), "track_name", rec.text("place").isEmpty() ? r.st.name(rec.lng("uid")) : rec.text("place")));
                }
            }
            return Row.of("peak_name", p.text("name"), "records", out);
        });
        s.api("getHotRoutes.php", r -> {
            // the app sends 0, 0 when it knows no location
            boolean anywhere = !r.has("lat") || !r.has("lon") || (r.dbl("lat") == 0 && r.dbl("lon") == 0);
            List<Row> out = new ArrayList<>();
            for (Row route : r.st.t("routes")) {
                double km = anywhere ? 0 : State.haversine(r.dbl("lat"), r.dbl("lon"), route.dbl("lat"), route.dbl("lon"));
                if (km <= 100) {
                    out.add(Row.of("id", route.str("id"), "note", route.text("note"),
                            "cnt", r.st.where("peak_visits", "peak_id", route.lng("highest")).size(), "highest", route.str("highest"),
                            "km", StatsApi.round(km)));
                }
            }
            out.sort(Comparator.comparingInt((Row x) -> -x.num("cnt")));
            return Row.of("routes", out);
        });
        s.api("getRouteDetail.php", r -> {
            Row route = r.st.need("routes", r.needId("route_id"), "route");
            Row rec = r.st.byId("records", route.lng("rid"));
            List<Object> peaks = new ArrayList<>(), users = new ArrayList<>();
            Set<Long> seen = new HashSet<>();
            for (Object id : route.list("peaks")) {
                Row p = r.st.byId("peaks", (long) Row.toDouble(id));
                if (p != null) {
                    peaks.add(Row.of("id", p.lng("id"), "peak_name", p.text("name"), "lat", p.dbl("lat"), "lon", p.dbl("lon")));
                }
            }
            for (Row v : r.st.where("peak_visits", "peak_id", route.lng("highest"))) {
                if (seen.add(v.lng("uid"))) {
                    users.add(r.st.brief(v.lng("uid")));
                }
            }
            return Row.of("routeId", route.str("id"), "rid", rec == null ? null : rec.str("id"),
                    "dist", rec == null ? 0 : rec.dbl("distance"), "time", rec == null ? 0 : rec.lng("time_interval"),
                    "ascent", rec == null || State.track(rec).isEmpty() ? 0 : ascent(State.track(rec)),
                    "user_list", users, "peakInfos", peaks);
        });
        s.api("getRaceway.php", r -> {
            Row w = r.st.need("raceways", r.needId("link_id"), "raceway");
            List<Object> coor = new ArrayList<>();
            double s0 = 90, w0 = 180, n0 = -90, e0 = -180;
            for (Object o : w.list("coordinates")) {
                List<?> p = (List<?>) o;
                double lat = Row.toDouble(p.get(0)), lon = Row.toDouble(p.get(1));
                coor.add(Row.of("lat", lat, "lon", lon));
                s0 = Math.min(s0, lat);
                n0 = Math.max(n0, lat);
                w0 = Math.min(w0, lon);
                e0 = Math.max(e0, lon);
            }
            Row map = Row.of("minLat", s0, "minLon", w0, "maxLat", n0, "maxLon", e0, "mapCoor", coor, "check_point", w.list("check_points"));
            List<Object> ranking = racewayRanking(r.st, w, 2, r.user);
            // the labels the raceway page puts after its gender and age group rankings: the user's own
            Row gender = r.st.byId("genders", r.user.lng("gender_id"));
            return Row.of("raceway", Row.of("id", w.lng("id"), "route_name", w.text("name"), "desc", w.text("desc"),
                            "map_json", Json.write(map), "club_rankings", ranking),
                    "group_gender", r.user.num("gender_id"), "ranking_count", ranking.size(),
                    "overall_type", gender == null ? "" : gender.row("name").text("1"), "group_type", ageGroup(r.user));
        });
        s.api("getRacewayRanking.php", r -> Row.of("club_rankings",
                racewayRanking(r.st, r.st.need("raceways", r.needId("raceway_id"), "raceway"), r.num("ranking_type"), r.user)));
    }

    /** Notes the peaks a new record's track passes (within SUMMIT_KM of a summit). */
    static void reachPeaks(State st, Row rec) {
        List<List<Object>> track = State.track(rec);
        for (Row p : st.t("peaks")) {
            for (List<Object> pt : track) {
                if (State.haversine(p.dbl("lat"), p.dbl("lon"), Row.toDouble(pt.get(0)), Row.toDouble(pt.get(1))) <= SUMMIT_KM) {
                    boolean firstTime = firstVisit(st, rec.lng("uid"), p.lng("id")) == null;
                    st.add("peak_visits", Row.of("uid", rec.lng("uid"), "peak_id", p.lng("id"), "rid", rec.lng("id"),
                            "time", State.start(rec) + (long) Row.toDouble(pt.get(2))));
                    if (firstTime) {
                        st.notify(rec.lng("uid"), 0, 38, "New medal: " + p.text("name"), Row.of("id", p.str("id")));
                    }
                    break;
                }
            }
        }
    }

    private static Row firstVisit(State st, long uid, long peakId) {
        Row first = null;
        for (Row v : st.where("peak_visits", "uid", uid, "peak_id", peakId)) {
            first = first == null || v.lng("time") < first.lng("time") ? v : first;
        }
        return first;
    }

    /** The peak named by the field: by this server's id, or by its OSM id (tried first unless ownId). */
    private static Row needPeak(Server.Req r, String field, boolean ownId) {
        long id = r.needId(field);
        Row own = r.st.byId("peaks", id), osm = r.st.first("peaks", "osm_id", id);
        Row p = ownId ? (own != null ? own : osm) : (osm != null ? osm : own);
        if (p == null) {
            throw new Server.Fail("peak not found");
        }
        return p;
    }

    /** The visitors of a peak within [from, to), most visits first, as MedalOwner reads them. */
    private static List<Object> owners(State st, long peakId, long from, long to) {
        Map<Long, Integer> counts = new LinkedHashMap<>();
        for (Row v : st.where("peak_visits", "peak_id", peakId)) {
            if (v.lng("time") >= from && v.lng("time") < to) {
                counts.merge(v.lng("uid"), 1, Integer::sum);
            }
        }
        List<Map.Entry<Long, Integer>> sorted = new ArrayList<>(counts.entrySet());
        sorted.sort((a, b) -> b.getValue() - a.getValue());
        List<Object> out = new ArrayList<>();
        for (int k = 0; k < sorted.size(); k++) {
            long uid = sorted.get(k).getKey();
            out.add(Row.of("uid", uid, "user_name", st.name(uid), "user_icon", st.icon(uid),
                    "peak_times", sorted.get(k).getValue(), "ranking", k + 1, "vip", k == 0 ? 1 : 0));
        }
        return out;
    }

    private static int missionDone(State st, Row mission, long uid) {
        int n = 0;
        for (Object id : mission.list("peaks")) {
            n += firstVisit(st, uid, (long) Row.toDouble(id)) != null ? 1 : 0;
        }
        return n;
    }

    /**
     * The user's medals (Medal): peak medals (type 300, one per summit reached), the only kind the
     * app's medal lists show, peak king medals (vipMedals: most visits of a peak), online race
     * medals and missions (type 400).
     */
    static Row medals(State st, long uid) {
        List<Object> medals = new ArrayList<>();
        List<Object> vip = new ArrayList<>();
        for (Row p : st.t("peaks")) {
            List<Row> visits = st.where("peak_visits", "uid", uid, "peak_id", p.lng("id"));
            if (visits.isEmpty()) {
                continue;
            }
            List<Object> rids = new ArrayList<>();
            long latest = 0;
            for (Row v : visits) {
                rids.add(v.str("rid"));
                latest = Math.max(latest, v.lng("time"));
            }
            medals.add(Row.of("id", p.str("id"), "type", String.valueOf(PEAK_MEDAL), "link_id", p.lng("id"),
                    "date", String.valueOf(firstVisit(st, uid, p.lng("id")).lng("time")), "completed", 1,
                    "content", Row.of("medal_link", p.text("medal_link"), "medal_name", p.text("name"), "latest_peak_time", latest,
                            "m_type", p.num("level"), "lat", p.dbl("lat"), "lon", p.dbl("lon"), "peak_times", visits.size(), "rids", rids)));
            List<Object> owners = owners(st, p.lng("id"), 0, Long.MAX_VALUE);
            if (!owners.isEmpty() && ((Row) owners.get(0)).lng("uid") == uid) {
                // type 600: MedalView shows a king's medal by its ranking
                vip.add(Row.of("id", p.str("id"), "type", String.valueOf(PEAK_KING), "link_id", p.lng("id"), "json",
                        Json.write(Row.of("medal_link", p.text("medal_link"), "medal_name", p.text("name"),
                                "peak_times", visits.size(), "ranking", 1))));
            }
        }
        List<Object> om = new ArrayList<>();
        for (Row sign : st.where("race_signups", "uid", uid)) {
            Row race = st.byId("races", sign.lng("race_id"));
            if (race != null && race.flag("online_marathon_open") && st.first("records", "uid", uid, "race_id", race.lng("id")) != null) {
                om.add(Row.of("id", race.str("id"), "type", "102", "link_id", race.lng("id"), "json",
                        Json.write(Row.of("medal_link", race.text("logo"), "medal_name", race.text("race_name"), "peak_times", 1,
                                "ranking", 0, "peak_info", new ArrayList<>(), "click_action", ""))));
            }
        }
        List<Object> missions = new ArrayList<>();
        for (Row m : st.t("missions")) {
            int done = missionDone(st, m, uid);
            int total = m.list("peaks").size();
            // link_id: the mission a tap opens (MedalView.toMission)
            missions.add(Row.of("id", m.str("id"), "type", String.valueOf(MISSION), "link_id", m.lng("id"), "date", String.valueOf(State.now()),
                    "completed", done == total && total > 0 ? 1 : 0, "content", Row.of("name", m.text("name"),
                            "statement", m.text("statement"), "state", done + "/" + total, "percent", total == 0 ? 0 : done * 100 / total,
                            "medal_link", m.text("medal_link"))));
        }
        return Row.of("Medals", medals, "Missions", missions, "vipMedals", vip, "omMedals", om);
    }

    private static long ascent(List<List<Object>> pts) {
        double up = 0;
        for (int i = 1; i < pts.size(); i++) {
            double a = pts.get(i - 1).size() > 3 ? Row.toDouble(pts.get(i - 1).get(3)) : 0;
            double b = pts.get(i).size() > 3 ? Row.toDouble(pts.get(i).get(3)) : 0;
            up += Math.max(0, b - a);
        }
        return Math.round(up);
    }

    /** The user's ten-year age group, e.g. "30-39" ("" without a birth year). */
    private static String ageGroup(Row user) {
        if (user.lng("birth_year") <= 0) {
            return "";
        }
        long band = (java.time.LocalDate.now(java.time.ZoneOffset.UTC).getYear() - user.lng("birth_year")) / 10 * 10;
        return band + "-" + (band + 9);
    }

    /**
     * Best times over a raceway: a record counts when its track passes the first and the last
     * check point (within 100 m); its time is the time between them. The type is the raceway
     * page's ranking_type: 1 the viewer alone, 2 everyone, 3 the viewer's gender, 4 the viewer's
     * age group, 5 this year's records.
     */
    private static List<Object> racewayRanking(State st, Row way, int type, Row viewer) {
        List<Object> cps = way.list("check_points");
        if (cps.size() < 2) {
            return new ArrayList<>();
        }
        Row a = (Row) cps.get(0), b = (Row) cps.get(cps.size() - 1);
        Map<Long, Row> best = new LinkedHashMap<>();
        for (Row rec : st.t("records")) {
            Row u = st.user(rec.lng("uid"));
            if (u == null || rec.num("view_level") == 1 || (type == 1 && u.lng("id") != viewer.lng("id"))
                    || (type == 3 && u.num("gender_id") != viewer.num("gender_id"))
                    || (type == 4 && !ageGroup(u).equals(ageGroup(viewer)))
                    || (type == 5 && State.day(rec).getYear() != java.time.LocalDate.now(java.time.ZoneOffset.UTC).getYear())) {
                continue;
            }
            double tA = -1, tB = -1;
            for (List<Object> p : State.track(rec)) {
                double lat = Row.toDouble(p.get(0)), lon = Row.toDouble(p.get(1)), t = Row.toDouble(p.get(2));
                if (tA < 0 && State.haversine(lat, lon, a.dbl("lat"), a.dbl("lon")) < 0.1) {
                    tA = t;
                } else if (tA >= 0 && State.haversine(lat, lon, b.dbl("lat"), b.dbl("lon")) < 0.1) {
                    tB = t;
                    break;
                }
            }
            if (tB > tA && tA >= 0) {
                long secs = (long) (tB - tA);
                Row prev = best.get(u.lng("id"));
                if (prev == null || secs < prev.lng("secs")) {
                    best.put(u.lng("id"), Row.of("uid", u.lng("id"), "user_name", u.text("name"), "user_icon", u.text("img_url"),
                            "secs", secs, "total_time", StatsApi.clock(secs), "record_id", rec.lng("id"), "dist", rec.dbl("distance")));
                }
            }
        }
        List<Row> rows = new ArrayList<>(best.values());
        rows.sort(Comparator.comparingLong((Row x) -> x.lng("secs")));
        List<Object> out = new ArrayList<>();
        for (int k = 0; k < rows.size(); k++) {
            out.add(rows.get(k).with("ranking", k + 1).with("previous_ranking", k + 1));
        }
        return out;
    }
}
