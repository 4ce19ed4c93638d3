/*
 * Part of the stand-in for the app's backend (see Server): training records (their upload log,
 * fields, GPX track, photos, likes, comments and privacy), the record lists of the walls, record
 * events, shares and event posts, the activity feed, uploaded hiking tracks and the photos taken
 * on peaks.
 */
package com.miviria.hikingmap.backend;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

final class RecordApi {
    private RecordApi() {
    }

    /** The record fields the app sends (MwRecord.recordPairs), with how they are kept. */
    private static final String[] NUMBERS = {"workout_type", "cond_type", "datetime", "distance", "time_interval",
            "status", "bike_id", "view_level", "is_race", "race_official_time", "multi_sport", "has_map", "cadence"};
    private static final String[] TEXTS = {"weather", "place", "shoes_id", "description", "race_item_id", "upload_type"};

    static void register(Server s) {
        // ---- the record log of an upload ----
        s.api("createRecordLog.php", r -> {
            long ts = r.needId("timestamp");
            if (r.st.first("record_logs", "uid", r.uid, "timestamp", ts) == null) {
                r.st.add("record_logs", Row.of("uid", r.uid, "timestamp", ts, "app_version", r.text("app_version"),
                        "device_info", r.text("device_info"), "status", "open", "time", State.now()));
            }
            return null;
        });
        s.api("confirmRecordLog.php", r -> logStatus(r, "done"));
        s.api("cancelRecordLog.php", r -> logStatus(r, "cancelled"));
        s.api("giveupRecordLog.php", r -> logStatus(r, "given up"));

        // ---- records ----
        s.api("createTrainingRecord.php", r -> create(r));
        s.api("createTrainingRecordByGPX.php", r -> create(r));
        s.api("updateTrainingRecord.php", r -> {
            Row rec = own(r, r.needId("rid"));
            readFields(r, rec, false);
            return null;
        });
        s.api("setupRecordPrivacy.php", r -> {
            own(r, r.needId("rid")).put("view_level", r.needId("privacy"));
            return null;
        });
        s.api("getTrainingRecord.php", r -> {
            Row rec = r.st.need("records", r.needId("rid"), "record");
            if (!r.st.visible(rec, r.uid)) {
                throw new Server.Fail(13, "This record is private");
            }
            return recordJson(r.st, rec, r.uid);
        });
        s.api("getRecordMap.php", r -> recordMap(visibleRecord(r)));
        s.api("getRecordWPT.php", r -> {
            Row rec = visibleRecord(r);
            List<Object> alts = new ArrayList<>(), coords = new ArrayList<>();
            for (List<Object> p : State.track(rec)) {
                alts.add(Math.round(p.size() > 3 ? Row.toDouble(p.get(3)) : 0));
                coords.add(List.of(p.get(0), p.get(1)));
            }
            return Row.of("altitudes", alts, "coordinates", coords);
        });
        s.api("getRecordComments.php", r -> Row.of("comments", r.st.comments(visibleRecord(r).lng("id"), r.uid)));
        s.api("setRecordLike.php", r -> {
            long id = r.needId("rid");
            Row target = wallObject(r.st, id);
            if (target == null) {
                throw new Server.Fail("record not found");
            }
            boolean liked = r.st.toggleLike(id, r.uid);
            if (liked) {
                r.st.notify(target.lng("uid"), r.uid, 6, r.st.name(r.uid) + " likes your post",
                        Row.of("id", String.valueOf(id), "uid", String.valueOf(target.lng("uid"))));
            }
            return Row.of("isLike", liked ? 1 : 0, "like_cnt", r.st.likers(id).size());
        });
        s.api("setCommentLike.php", r -> {
            Row c = r.st.need("comments", r.needId("comment_id"), "comment");
            if (!r.st.liked(c.lng("id"), r.uid)) {
                r.st.toggleLike(c.lng("id"), r.uid);
                r.st.notify(c.lng("uid"), r.uid, 15, r.st.name(r.uid) + " likes your comment",
                        Row.of("id", String.valueOf(c.lng("target_id")), "comment_id", c.str("id")));
            }
            return Row.of("like_cnt", r.st.likers(c.lng("id")).size());
        });
        s.api("queryTrainingRecordByDate.php", r -> {
            long before = AccountApi.seconds(r.lng("start_time"));
            return Row.of("records", page(wall(r), before <= 0 ? Long.MAX_VALUE : before, limit(r)));
        });
        s.api("queryRaceTrainingRecordByDate.php", r -> {
            Row race = r.st.need("races", r.needId("race_id"), "race");
            Set<String> items = new HashSet<>();
            for (Object o : race.list("race_items")) {
                items.add(((Row) o).str("race_item_id"));
            }
            List<Row> recs = new ArrayList<>();
            for (Row rec : r.st.t("records")) {
                if (items.contains(rec.str("race_item_id")) && r.st.visible(rec, r.uid)) {
                    recs.add(rec);
                }
            }
            long before = AccountApi.seconds(r.lng("start_time"));
            return Row.of("records", page(recs, before <= 0 ? Long.MAX_VALUE : before, limit(r)));
        });
        s.api("preloadTrainingRecords.php", r -> {
            Object data = Json.tryParse(r.need("data"));
            if (!(data instanceof List)) {
                throw new Server.Fail("data must be a list of [record_id, date]");
            }
            List<Object> out = new ArrayList<>();
            for (Object e : (List<?>) data) {
                Object id = e instanceof List && !((List<?>) e).isEmpty() ? ((List<?>) e).get(0) : e;
                Row obj = wallObject(r.st, (long) Row.toDouble(id));
                if (obj == null) {
                    continue;
                }
                if (obj.containsKey("datetime") && !r.st.visible(obj, r.uid)) {
                    out.add(Row.of("error_type", 13));
                } else {
                    Row w = wallJson(r.st, obj, r.uid);
                    out.add(w.containsKey("record") ? w.get("record") : w.with("record_id", w.get("id")));
                }
            }
            return Row.of("records", out);
        });
        s.api("createRecordPhoto.php", r -> {
            Row rec = own(r, r.needId("rid"));
            Server.Part file = needFile(r, "file");
            String url = r.st.saveFile(file);
            Row photo = r.st.add("photos", Row.of("rid", rec.lng("id"), "uid", r.uid, "url", url, "thumb", url,
                    "width", size(file.data)[0], "height", size(file.data)[1], "description", r.text("description"),
                    "rotate", r.num("rotate"), "is_cert", r.num("is_cert"), "peak_id", r.lng("peak_id"), "time", State.now()));
            return Row.of("photo_id", photo.str("id"));
        });
        s.api("updateRecordPhoto.php", r -> {
            Row p = ownPhoto(r);
            p.put("description", r.text("description"));
            p.put("rotate", r.num("rotate"));
            return null;
        });
        s.api("deleteRecordPhoto.php", r -> {
            r.st.t("photos").remove(ownPhoto(r));
            return null;
        });
        s.api("createRaceRecord.php", r -> {
            String item = r.need("race_item_id");
            Row race = RaceApi.raceOfItem(r.st, item);
            if (race == null) {
                throw new Server.Fail("race item " + item + " not found");
            }
            // the kind and distance come from the race item, the time is the official one
            Row kind = RaceApi.item(race, item);
            double distance = 0;
            for (Object km : kind.list("intervals")) {
                distance += Row.toDouble(km);
            }
            // a race record of the user, on the race's day (noon UTC, that day in most zones)
            Row rr = r.st.add("records", Row.of("uid", r.uid, "is_race", 1, "race_id", race.lng("id"), "race_name", race.text("race_name"),
                    "workout_type", kind.num("type"), "distance", distance, "time_interval", r.lng("official_time"),
                    "race_item_id", item, "description", r.text("description"), "race_official_time", r.lng("official_time"),
                    "total_people", r.lng("total_people"), "total_rank", r.lng("total_rank"),
                    "grp_people", r.lng("grp_people"), "grp_rank", r.lng("grp_rank"),
                    "datetime", (State.epoch(RaceApi.date(race)) + 12 * 3600) * 1000, "create_time", State.now()));
            return Row.of("race_record_id", rr.str("id"));
        });

        s.api("deleteTrainingRecord.php", r -> {
            Row rec = own(r, r.needId("rid"));
            long id = rec.lng("id");
            r.st.t("records").remove(rec);
            for (String table : new String[]{"photos", "peak_visits"}) {
                r.st.remove(table, "rid", id);
            }
            r.st.remove("comments", "target_id", id);
            r.st.remove("likes", "target_id", id);
            return null;
        });
        s.api("changeRecordLogState.php", r -> {
            log(r).put("state", r.needId("state"));
            return null;
        });
        s.api("getLastUploadTime.php", r -> {
            String type = r.need("upload_type");
            for (Row rec : r.st.recordsOf(r.uid)) {
                if (type.equals(rec.str("upload_type"))) {
                    return Row.of("last_upload_time", Instant.ofEpochSecond(State.start(rec)).atOffset(java.time.ZoneOffset.UTC)
                            .format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                }
            }
            return Row.of("last_upload_time", null);
        });
        s.api("queryTrainingRecordByMonth.php", r -> {
            int year = (int) r.needId("year"), month = (int) r.needId("month");
            if (month < 1 || month > 12) {
                throw new Server.Fail("month must be 1 to 12");
            }
            List<Row> recs = new ArrayList<>(r.st.recordsOf(r.st.needUser(r.who()).lng("id")));
            recs.sort(Comparator.comparingLong(State::start));
            List<Object> out = new ArrayList<>();
            for (Row rec : recs) {
                LocalDate d = State.day(rec);
                if (d.getYear() == year && d.getMonthValue() == month && r.st.visible(rec, r.uid)) {
                    out.add(recordJson(r.st, rec, r.uid));
                }
            }
            return Row.of("records", out);
        });
        s.api("addRecordComment.php", r -> {
            long id = r.needId("rid");
            Row target = wallObject(r.st, id);
            if (target == null || (target.containsKey("datetime") && !r.st.visible(target, r.uid))) {
                throw new Server.Fail("record not found");
            }
            Server.Part file = r.files.get("image");
            String image = file != null && file.data.length > 0 ? r.st.saveFile(file) : null;
            if (!r.has("comment") && image == null) {
                throw new Server.Fail("comment is required");
            }
            r.st.notify(target.lng("uid"), r.uid, 2, r.st.name(r.uid) + " commented on your post",
                    Row.of("id", String.valueOf(id), "uid", String.valueOf(target.lng("uid"))));
            return r.st.addComment(id, r.uid, r.text("comment"), image);
        });
        s.api("getRecordLikeList.php", r -> {
            long id = r.needId("rid");
            String table = new String[]{"records", "records", "event_feeds", "shares"}[Math.max(0, Math.min(3, r.num("like_type")))];
            if (r.st.byId(table, id) == null) {
                throw new Server.Fail("record not found");
            }
            return Row.of("likes", r.st.likers(id));
        });

        // ---- record events, shares and event posts ----
        s.api("getRecordEvent.php", r -> {
            Object rids = Json.tryParse(r.need("rids"));
            if (rids instanceof List) {
                for (Object id : (List<?>) rids) {
                    Row rec = r.st.byId("records", (long) Row.toDouble(id));
                    if (rec != null && rec.lng("uid") == r.uid) {
                        return Row.of("rid", rec.lng("id"), "events", events(r.st, rec));
                    }
                }
            }
            return Row.of("rid", 0, "events", new ArrayList<>());
        });
        s.api("getEventFeedById.php", r -> wallJson(r.st, r.st.need("event_feeds", r.needId("event_id"), "event"), r.uid));
        s.api("getEventCommentList.php", r -> Row.of("comments",
                r.st.comments(r.st.need("event_feeds", r.needId("event_id"), "event").lng("id"), r.uid)));
        s.api("getShareById.php", r -> wallJson(r.st, r.st.need("shares", r.needId("share_id"), "share"), r.uid));
        s.api("getShareCommentList.php", r -> Row.of("comments",
                r.st.comments(r.st.need("shares", r.needId("share_id"), "share").lng("id"), r.uid)));
        s.api("postShare.php", r -> {
            Row share = r.st.add("shares", Row.of("uid", r.uid, "share_type", r.num("share_type"),
                    "content", r.need("content"), "time", State.now()));
            for (Long follower : followers(r.st, r.uid)) {
                r.st.notify(follower, r.uid, 7, r.st.name(r.uid) + " shared a post", Row.of("id", share.str("id")));
            }
            return Row.of("share_id", share.str("id"));
        });
        s.api("postNewSharePhoto.php", r -> {
            Row share = r.st.need("shares", r.needId("share_id"), "share");
            if (share.lng("uid") != r.uid) {
                throw new Server.Fail("Not your share");
            }
            Server.Part file = needFile(r, "file");
            String url = r.st.saveFile(file);
            r.st.add("photos", Row.of("rid", share.lng("id"), "uid", r.uid, "url", url, "thumb", url,
                    "width", size(file.data)[0], "height", size(file.data)[1], "description", r.text("description"),
                    "rotate", r.num("rotate"), "time", State.now()));
            return null;
        });
        s.api("getActivityFeeds.php", r -> {
            List<Row> feed = new ArrayList<>();
            for (Row rec : r.st.t("records")) {
                if (r.st.visible(rec, r.uid) && (rec.lng("uid") == r.uid || r.st.follows(r.uid, rec.lng("uid")) || rec.num("view_level") == 0)) {
                    feed.add(rec);
                }
            }
            feed.sort(Comparator.comparingLong(State::start).reversed());
            int offset = Math.max(0, r.num("offset"));
            int limit = r.has("limit") ? Math.max(0, r.num("limit")) : 20;
            List<Object> out = new ArrayList<>();
            for (Row rec : feed.subList(Math.min(offset, feed.size()), Math.min(feed.size(), offset + limit))) {
                long id = rec.lng("id");
                String desc = r.st.name(rec.lng("uid")) + ": " + String.format("%.2f km", rec.dbl("distance"))
                        + (rec.text("description").isEmpty() ? "" : " - " + rec.text("description"));
                out.add(Row.of("record_id", id, "date_time", State.start(rec), "like_cnt", r.st.likers(id).size(),
                        "comment_cnt", r.st.where("comments", "target_id", id).size(), "is_liked", r.st.liked(id, r.uid) ? 1 : 0,
                        "json", Json.write(Row.of("desc", desc, "user_pic", r.st.icon(rec.lng("uid"))))));
            }
            return Row.of("feeds", out);
        });

        // ---- hiking tracks ----
        s.api("putHikingTrack.php", r -> uploadTrack(r));
        s.api("uploadHikingTrack.php", r -> uploadTrack(r));
        s.api("deleteHikingTrack.php", r -> {
            if (r.st.remove("tracks", "id", r.needId("track_id"), "uid", r.uid) == 0) {
                throw new Server.Fail("track not found");
            }
            return null;
        });
        s.api("copyRecordToTrack.php", r -> {
            Row rec = visibleRecord(r);
            if (State.track(rec).isEmpty()) {
                throw new Server.Fail("This record has no track");
            }
            String name = rec.text("place").isEmpty() ? "Record " + rec.str("id") : rec.text("place");
            byte[] gpx = gpx(name, rec).getBytes(StandardCharsets.UTF_8);
            r.st.add("tracks", Row.of("uid", r.uid, "track_name", name, "rid", rec.lng("id"), "track_type", 1,
                    "track", State.track(rec), "track_path", r.st.saveFile(new Server.Part(name + ".gpx", "application/gpx+xml", gpx)),
                    "time", State.now()));
            return null;
        });
        s.api("getUploadTracks.php", r -> {
            Set<Long> known = new HashSet<>();
            Object ids = Json.tryParse(r.text("track_ids"));
            if (ids instanceof List) {
                for (Object o : (List<?>) ids) {
                    known.add((long) Row.toDouble(o));
                }
            }
            List<Object> tracks = new ArrayList<>();
            Set<Long> have = new HashSet<>();
            for (Row t : r.st.where("tracks", "uid", r.uid)) {
                have.add(t.lng("id"));
                if (!known.contains(t.lng("id"))) {
                    tracks.add(trackMap(t));
                }
            }
            List<Object> deleted = new ArrayList<>();
            for (Long id : known) {
                if (!have.contains(id)) {
                    deleted.add(String.valueOf(id));
                }
            }
            return Row.of("tracks", Json.write(tracks), "delete_track_ids", deleted);
        });
        s.api("getRecordTracks.php", r -> {
            List<Object> out = new ArrayList<>();
            for (Row t : r.st.where("tracks", "uid", r.uid)) {
                if (r.num("s_type") == 0 || t.num("track_type") == r.num("s_type")) {
                    out.add(Row.of("id", t.lng("id"), "track_name", t.text("track_name"), "track_type", t.num("track_type"),
                            "target_id", t.lng("rid"), "track_path", t.text("track_path"), "bin_zip_path", binZip(r.st, t),
                            "track_json", Json.write(trackMap(t))));
                }
            }
            return Row.of("tracks", out);
        });
        s.api("getMyTracks.php", r -> {
            List<Object> ways = new ArrayList<>();
            long last = r.lng("rid");
            List<Row> recs = r.st.recordsOf(r.uid);
            recs.sort(Comparator.comparingLong((Row x) -> x.lng("id")));
            for (Row rec : recs) {
                if (rec.lng("id") > r.lng("rid") && !State.track(rec).isEmpty()) {
                    List<Object> start = State.track(rec).get(0);
                    ways.add(recordMap(rec).with("race_type", rec.num("workout_type")).with("marker", List.of(start.get(0), start.get(1))));
                    last = Math.max(last, rec.lng("id"));
                }
            }
            return Row.of("ways", ways, "lastRecordId", last);
        });
        s.api("getMyTracksStatus.php", r -> {
            long last = 0;
            int n = 0;
            for (Row rec : r.st.recordsOf(r.uid)) {
                if (!State.track(rec).isEmpty()) {
                    n++;
                    last = Math.max(last, rec.lng("id"));
                }
            }
            return Row.of("track_count", n, "lastRecordId", last, "upload_count", r.st.where("tracks", "uid", r.uid).size());
        });

        // ---- photos taken on peaks ----
        s.api("getClimbPhotos.php", r -> {
            List<Object> out = new ArrayList<>();
            List<Row> photos = new ArrayList<>(r.st.t("photos"));
            photos.sort(Comparator.comparingLong((Row p) -> p.lng("time")).reversed());
            for (Row p : photos) {
                Row rec = r.st.byId("records", p.lng("rid"));
                boolean peak = p.lng("peak_id") > 0 || p.flag("is_cert");
                boolean mine = p.lng("uid") == r.uid || r.st.follows(r.uid, p.lng("uid"));
                if (rec != null && peak && r.st.visible(rec, r.uid) && (r.has("show_all") || mine)) {
                    out.add(Row.of("id", p.str("id"), "user_id", p.lng("uid"), "photo_link", p.text("url"),
                            "thumbnail_link", p.text("thumb"), "description", p.text("description"),
                            "race_record_id", p.str("rid"), "peak_id", p.lng("peak_id")));
                }
            }
            return Row.of("climb_photos", out);
        });
        s.api("getClimbPhotoInfo.php", r -> {
            // Likes and comments of a peak photo are those of its record (race_record_id), which
            // the app likes and comments on.
            Row p = r.st.need("photos", r.needId("photo_id"), "photo");
            long owner = p.lng("uid"), rid = p.lng("rid");
            List<Object> comments = r.st.comments(rid, r.uid);
            return Row.of("user_name", r.st.name(owner), "user_img", r.st.icon(owner), "is_like", r.st.liked(rid, r.uid),
                    "isFollowed", r.st.follows(r.uid, owner) ? "1" : "0", "likes", r.st.likers(rid),
                    "comment_cnt", comments.size(), "comments", comments);
        });
    }

    // ---- records ----

    private static Object logStatus(Server.Req r, String status) {
        log(r).put("status", status);
        return null;
    }

    /** The user's record log of the request's timestamp. */
    private static Row log(Server.Req r) {
        Row log = r.st.first("record_logs", "uid", r.uid, "timestamp", r.needId("timestamp"));
        if (log == null) {
            throw new Server.Fail("record log not found");
        }
        return log;
    }

    /** Creates a record from its fields and, when sent, its GPX track (file or text). */
    private static Row create(Server.Req r) {
        r.need("workout_type");
        r.need("datetime");
        long ts = r.lng("tr_timestamp");
        if (ts != 0) {
            Row made = r.st.first("records", "uid", r.uid, "tr_timestamp", ts);
            if (made != null) {
                throw new Server.Fail(3, "record " + made.str("id") + " already exists");
            }
        }
        Row rec = Row.of("uid", r.uid, "tr_timestamp", ts, "time_diff", r.lng("time_diff"), "create_time", State.now());
        readFields(r, rec, true);
        String gpx = r.files.containsKey("gpx_file") ? new String(r.files.get("gpx_file").data, StandardCharsets.UTF_8) : r.f("gpx_content");
        if (gpx != null && !gpx.trim().isEmpty()) {
            List<List<Object>> track = parseGpx(gpx);
            if (track.isEmpty()) {
                throw new Server.Fail("The GPX track has no points");
            }
            rec.put("track", track);
            rec.put("has_map", 1);
            if (rec.dbl("distance") <= 0) {
                rec.put("distance", StatsApi.round(State.trackLength(track)));
            }
            if (rec.lng("time_interval") <= 0) {
                rec.put("time_interval", (long) Row.toDouble(track.get(track.size() - 1).get(2)));
            }
        }
        if (r.files.containsKey("bin_file")) {
            rec.put("bin_file", r.st.saveFile(r.files.get("bin_file")));
        }
        r.st.add("records", rec);
        Row log = r.st.first("record_logs", "uid", r.uid, "timestamp", ts);
        if (log != null) {
            log.put("rid", rec.lng("id"));
        }
        MapApi.reachPeaks(r.st, rec);
        return Row.of("record_id", rec.str("id"), "datetime_utc", State.start(rec));
    }

    private static void readFields(Server.Req r, Row rec, boolean all) {
        for (String k : NUMBERS) {
            if (all || r.f(k) != null) {
                Object v = k.equals("distance") ? (Object) r.dbl(k) : (Object) r.lng(k);
                rec.put(k, v);
            }
        }
        for (String k : TEXTS) {
            if (all || r.f(k) != null) {
                rec.put(k, r.text(k));
            }
        }
        Row race = RaceApi.raceOfItem(r.st, rec.text("race_item_id"));
        rec.put("race_id", race == null ? 0 : race.lng("id"));
        rec.put("race_name", race == null ? "" : race.text("race_name"));
    }

    /** The signed-in user's record with the id. */
    private static Row own(Server.Req r, long rid) {
        Row rec = r.st.need("records", rid, "record");
        if (rec.lng("uid") != r.uid) {
            throw new Server.Fail("Not your record");
        }
        return rec;
    }

    private static Row ownPhoto(Server.Req r) {
        Row p = r.st.need("photos", r.needId("photo_id"), "photo");
        if (p.lng("uid") != r.uid) {
            throw new Server.Fail("Not your photo");
        }
        return p;
    }

    private static Row visibleRecord(Server.Req r) {
        Row rec = r.st.need("records", r.needId("rid"), "record");
        if (!r.st.visible(rec, r.uid)) {
            throw new Server.Fail(13, "This record is private");
        }
        return rec;
    }

    private static Server.Part needFile(Server.Req r, String name) {
        Server.Part p = r.files.get(name);
        if (p == null || p.data.length == 0) {
            throw new Server.Fail(name + " is required");
        }
        return p;
    }

    /** A record as TrainingRecord.newInstance reads it. */
    static Row recordJson(State st, Row rec, long viewer) {
        long id = rec.lng("id");
        long owner = rec.lng("uid");
        Row out = rec.pick("workout_type", "cond_type", "create_time", "distance", "time_interval", "status",
                "weather", "place", "view_level", "shoes_id", "bike_id", "description", "upload_type", "has_map",
                "cadence", "is_race", "race_item_id", "race_official_time", "race_id", "race_name");
        out.put("record_id", String.valueOf(id));
        out.put("datetime_utc", State.start(rec));
        out.put("calories", (long) st.calories(rec));
        // RecordItemView shows a ride's and a swim's distance from these keys.
        String sport = State.sport(rec);
        out.put("dist_bike", sport.equals("bike") ? rec.dbl("distance") : 0);
        out.put("dist_swim", sport.equals("swim") ? rec.dbl("distance") : 0);
        // A race record shows its owner's rating of the race and plan.
        Row rating = st.first("race_ratings", "race_id", rec.lng("race_id"), "uid", owner);
        if (rating != null) {
            out.put("rating_score", rating.num("score"));
            out.put("rating_comment", rating.text("comment"));
        }
        Row plan = st.first("race_plans", "race_id", rec.lng("race_id"), "uid", owner);
        if (plan != null) {
            out.put("race_plan_declaration", plan.text("comment"));
        }
        Row o = st.brief(owner);
        out.put("owner", Row.of("uid", o.get("uid"), "name", o.get("name"), "icon", o.get("icon"),
                "is_followed", st.follows(viewer, owner) ? 1 : 0));
        addSocial(st, out, id, viewer);
        List<List<Object>> track = State.track(rec);
        if (!track.isEmpty()) {
            out.put("ana", analysis(track));
        }
        Row shoes = st.byId("shoes", (long) Row.toDouble(rec.get("shoes_id")));
        if (shoes != null) {
            Row model = EquipmentApi.model(st, shoes);
            out.put("equip_shoes", Row.of("brand", model.text("brand"), "name", model.text("model"),
                    "dist", EquipmentApi.distance(st, shoes, "shoes_id")));
        }
        Row bike = st.byId("bikes", rec.lng("bike_id"));
        if (bike != null) {
            out.put("equip_bike", Row.of("brand", "", "name", bike.text("name"), "dist", EquipmentApi.distance(st, bike, "bike_id")));
        }
        return out;
    }

    /** Likes, comments and photos of a wall object. */
    private static void addSocial(State st, Row out, long id, long viewer) {
        List<Object> comments = st.comments(id, viewer);
        out.put("is_liked", st.liked(id, viewer) ? 1 : 0);
        out.put("like_cnt", st.likers(id).size());
        out.put("likes", st.likers(id));
        out.put("comment_cnt", comments.size());
        out.put("comments", comments);
        List<Object> photos = new ArrayList<>();
        for (Row p : st.where("photos", "rid", id)) {
            photos.add(Row.of("photo_id", p.str("id"), "url", p.text("url"), "thumb", p.text("thumb"),
                    "width", p.num("width"), "height", p.num("height"), "description", p.text("description")));
        }
        out.put("photos", photos);
    }

    /** The record, share or event post with the id, or null. */
    static Row wallObject(State st, long id) {
        for (String table : new String[]{"records", "shares", "event_feeds", "club_posts"}) {
            Row r = st.byId(table, id);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    /** A wall entry as TrainingRecord.getInstanceForWall reads it: type 1 record, 2 event, 3 share. */
    static Row wallJson(State st, Row obj, long viewer) {
        if (obj.containsKey("datetime")) {
            return Row.of("type", 1, "record", recordJson(st, obj, viewer));
        }
        long id = obj.lng("id");
        boolean share = st.byId("shares", id) != null;
        Row owner = st.brief(obj.lng("uid"));
        Row out = Row.of("type", share ? 3 : 2, "id", String.valueOf(id), "datetime_utc", obj.lng("time"),
                "create_time", obj.lng("time"), "description", obj.text("content"), "place", obj.text("title"),
                "owner", Row.of("uid", owner.get("uid"), "name", owner.get("name"), "icon", owner.get("icon"),
                        "is_followed", st.follows(viewer, obj.lng("uid")) ? 1 : 0));
        addSocial(st, out, id, viewer);
        out.put("comment_total", out.get("comment_cnt"));
        return out;
    }

    /** The wall objects of a record list (RecordView.getApiType) that the viewer may see. */
    private static List<Row> wall(Server.Req r) {
        State st = r.st;
        int type = r.num("rtype");
        List<Row> out = new ArrayList<>();
        if (type == 9) {
            out.addAll(st.where("club_posts", "club_id", r.needId("query_uid")));
            return out;
        }
        if (type == 10) {
            for (Row sh : st.t("shares")) {
                long owner = sh.lng("uid");
                if (r.has("query_uid") ? owner == r.lng("query_uid") : owner == r.uid || st.follows(r.uid, owner)) {
                    out.add(sh);
                }
            }
            return out;
        }
        if (type == 11) {
            return new ArrayList<>(st.t("event_feeds"));
        }
        Set<Long> members = new HashSet<>();
        if (type == 8) {
            for (Row m : st.where("club_members", "club_id", r.needId("query_uid"))) {
                if (m.num("level") >= 3) {
                    members.add(m.lng("uid"));
                }
            }
        }
        double[] here = type == 1 ? lastStart(st, r.uid) : null;
        for (Row rec : st.t("records")) {
            long owner = rec.lng("uid");
            if (!st.visible(rec, r.uid) || st.blocks(r.uid, owner)) {
                continue;
            }
            boolean in;
            switch (type) {
                case 0:
                    in = true;
                    break;
                case 1:
                    double[] at = State.track(rec).isEmpty() ? null : new double[]{
                            Row.toDouble(State.track(rec).get(0).get(0)), Row.toDouble(State.track(rec).get(0).get(1))};
                    in = here == null || (at != null && State.haversine(here[0], here[1], at[0], at[1]) < 50);
                    break;
                case 3:
                    in = owner == r.uid || st.follows(r.uid, owner);
                    break;
                case 8:
                    in = members.contains(owner);
                    break;
                default:
                    in = owner == r.who();
            }
            if (in) {
                out.add(rec);
            }
        }
        return out;
    }

    /** The start of the user's latest record with a track, or null. */
    private static double[] lastStart(State st, long uid) {
        for (Row rec : st.recordsOf(uid)) {
            if (!State.track(rec).isEmpty()) {
                return new double[]{Row.toDouble(State.track(rec).get(0).get(0)), Row.toDouble(State.track(rec).get(0).get(1))};
            }
        }
        return null;
    }

    private static int limit(Server.Req r) {
        return r.has("limit") ? Math.max(1, r.num("limit")) : 10;
    }

    /** The ids and upload times (epoch s, the create_time the app pages by) of the latest objects before before, at most limit. */
    private static List<Object> page(List<Row> objs, long before, int limit) {
        List<Row> sorted = new ArrayList<>();
        for (Row o : objs) {
            if (time(o) < before) {
                sorted.add(o);
            }
        }
        sorted.sort(Comparator.comparingLong(RecordApi::time).reversed());
        List<Object> out = new ArrayList<>();
        for (Row o : sorted.subList(0, Math.min(limit, sorted.size()))) {
            out.add(Row.of("record_id", o.str("id"), "date_time", time(o)));
        }
        return out;
    }

    private static long time(Row o) {
        return o.containsKey("datetime") ? o.lng("create_time") : o.lng("time");
    }

    private static List<Long> followers(State st, long uid) {
        List<Long> out = new ArrayList<>();
        for (Row f : st.where("follows", "fid", uid)) {
            out.add(f.lng("uid"));
        }
        return out;
    }

    /**
     * The record's events: a best of its month (6xxx), year (7xxx) or all time (8xxx) for 5k, 10k,
     * half and full marathon, distance and time (last digit 0-5), a first record (8006), a month
     * goal reached (6007) and 3 or more days in a row (10000).
     */
    private static List<Object> events(State st, Row rec) {
        List<Object> out = new ArrayList<>();
        long uid = rec.lng("uid");
        LocalDate day = State.day(rec);
        List<Row> all = st.recordsOf(uid);
        Row content = Row.of("rid", rec.str("id"), "distance", (long) rec.dbl("distance"),
                "duration", rec.lng("time_interval"), "year", day.getYear(), "month", day.getMonthValue());
        if (all.size() == 1) {
            out.add(Row.of("type", 8006, "content", content));
        }
        String[] kinds = {"7", "8", "9", "10", "1", "4"};
        for (int k = 0; k < kinds.length; k++) {
            String type = kinds[k];
            if (kinds[k].equals("1") || kinds[k].equals("4")) {
                // longest distance and time of the record's own sport
                String sport = State.sport(rec);
                int base = sport.equals("bike") ? 2 : sport.equals("swim") ? 3 : 1;
                type = String.valueOf(Integer.parseInt(kinds[k]) + base - 1);
            }
            int period = 0;
            for (int p = 8; p >= 6 && period == 0; p--) {
                List<Row> within = new ArrayList<>();
                for (Row o : all) {
                    LocalDate d = State.day(o);
                    if (p == 8 || (d.getYear() == day.getYear() && (p == 7 || d.getMonthValue() == day.getMonthValue()))) {
                        within.add(o);
                    }
                }
                Row b = StatsApi.best(within, type);
                if (within.size() > 1 && b != null && b.lng("rid") == rec.lng("id")) {
                    period = p;
                }
            }
            if (period > 0) {
                out.add(Row.of("type", period * 1000 + k, "content", k < 4 ? content.copy().with("duration",
                        StatsApi.best(List.of(rec), type).get("value")) : content));
            }
        }
        Row goal = st.first("goals", "uid", uid, "year", day.getYear(), "month", day.getMonthValue());
        if (goal != null) {
            String[] sports = {"run", "bike", "swim"};
            for (int k = 0; k < 3; k++) {
                double target = goal.dbl("goal_" + sports[k] + "_dist");
                LocalDate from = day.withDayOfMonth(1);
                List<Row> month = st.recordsOf(uid, State.epoch(from), State.start(rec) + 1);
                double done = State.dist(month, sports[k]);
                if (target > 0 && done >= target && done - (sports[k].equals(State.sport(rec)) ? rec.dbl("distance") : done) < target) {
                    out.add(Row.of("type", 6007, "content", content.copy().with("complete_type", k + 1)
                            .with("distance_achieve", (long) done)));
                }
            }
        }
        List<Row> upTo = st.recordsOf(uid, 0, State.start(rec) + 1);
        int streak = 0;
        Set<LocalDate> days = State.days(upTo);
        for (LocalDate d = day; days.contains(d); d = d.minusDays(1)) {
            streak++;
        }
        if (streak >= 3) {
            out.add(Row.of("type", 10000, "content", content.copy().with("consecutive_days", streak)));
        }
        return out;
    }

    // ---- tracks ----

    private static Row uploadTrack(Server.Req r) {
        String name = r.need("track_name");
        Server.Part file = needFile(r, "file");
        List<List<Object>> track = parseGpx(new String(file.data, StandardCharsets.UTF_8));
        if (track.isEmpty()) {
            throw new Server.Fail("The GPX file has no track points");
        }
        r.st.add("tracks", Row.of("uid", r.uid, "track_name", name, "rid", 0, "track_type", 4, "track", track,
                "track_path", r.st.saveFile(file), "time", State.now()));
        return null;
    }

    /**
     * The file the app downloads to send a track to the watch: here the track's GPX file, zipped
     * (made once and kept with the track).
     */
    private static String binZip(State st, Row t) {
        if (t.text("bin_zip_path").isEmpty()) {
            Row file = st.file(t.text("track_path").replaceAll(".*/", ""));
            byte[] zip = Server.zip(t.text("track_name") + ".gpx", file == null ? new byte[0] : (byte[]) file.get("data"));
            t.put("bin_zip_path", st.saveFile(new Server.Part(t.str("id") + ".zip", "application/zip", zip)) + ".zip");
        }
        return t.text("bin_zip_path");
    }

    /** A record's track as TrainingRecord.Map reads it: points [lat, lng, seconds from the start]. */
    private static Row recordMap(Row rec) {
        List<Object> coords = new ArrayList<>();
        for (List<Object> p : State.track(rec)) {
            coords.add(List.of(p.get(0), p.get(1), Math.round(Row.toDouble(p.get(2)))));
        }
        double hours = rec.lng("time_interval") / 3600.0;
        return Row.of("rid", rec.lng("id"), "coordinates", coords, "bounds", bounds(State.track(rec)),
                "avg_speed", hours > 0 ? StatsApi.round(rec.dbl("distance") / hours) : 0);
    }

    /** A track as TrainingRecord.Map reads it. */
    private static Row trackMap(Row t) {
        List<Object> coords = new ArrayList<>();
        for (List<Object> p : State.track(t)) {
            coords.add(List.of(p.get(0), p.get(1), Math.round(p.size() > 3 ? Row.toDouble(p.get(3)) : 0)));
        }
        // the phone keeps uploaded tracks as race_type 4 (DBMyTrack.OSM_TRACK) and lists them by it
        return Row.of("rid", t.lng("id"), "osm_name", t.text("track_name"), "osm_type", 4, "race_type", 4,
                "coordinates", coords, "bounds", bounds(State.track(t)));
    }

    /** [[south, west], [north, east]] of the points, or [null, null]. */
    private static List<Object> bounds(List<List<Object>> pts) {
        if (pts.isEmpty()) {
            return java.util.Arrays.asList(null, null);
        }
        double s = 90, w = 180, n = -90, e = -180;
        for (List<Object> p : pts) {
            double lat = Row.toDouble(p.get(0)), lon = Row.toDouble(p.get(1));
            s = Math.min(s, lat);
            n = Math.max(n, lat);
            w = Math.min(w, lon);
            e = Math.max(e, lon);
        }
        return List.of(List.of(s, w), List.of(n, e));
    }

    /** The track's analysis: distance, climb, start and the seconds of each km. */
    private static Row analysis(List<List<Object>> pts) {
        double dist = 0, ascent = 0, min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        List<Object> laps = new ArrayList<>();
        double lapStart = 0;
        for (int i = 0; i < pts.size(); i++) {
            double ele = pts.get(i).size() > 3 ? Row.toDouble(pts.get(i).get(3)) : 0;
            min = Math.min(min, ele);
            max = Math.max(max, ele);
            if (i > 0) {
                List<Object> a = pts.get(i - 1), b = pts.get(i);
                dist += State.haversine(Row.toDouble(a.get(0)), Row.toDouble(a.get(1)), Row.toDouble(b.get(0)), Row.toDouble(b.get(1)));
                double prevEle = a.size() > 3 ? Row.toDouble(a.get(3)) : 0;
                ascent += Math.max(0, ele - prevEle);
                if (dist >= laps.size() + 1) {
                    double t = Row.toDouble(b.get(2));
                    laps.add(Math.round(t - lapStart));
                    lapStart = t;
                }
            }
        }
        return Row.of("total_distance", StatsApi.round(dist), "total_ascent", Math.round(ascent),
                "earth_total_ascent", Math.round(ascent), "alt_diff", Math.round(max - min),
                "start_lat", pts.get(0).get(0), "start_lng", pts.get(0).get(1), "lap_time_km", laps);
    }

    /** The track points of a GPX text: [lat, lng, seconds from the first point, elevation]. */
    static List<List<Object>> parseGpx(String gpx) {
        List<List<Object>> out = new ArrayList<>();
        NodeList pts;
        try {
            pts = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(gpx))).getElementsByTagName("trkpt");
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new Server.Fail("The GPX file does not parse: " + e.getMessage());
        }
        long t0 = Long.MIN_VALUE;
        for (int i = 0; i < pts.getLength(); i++) {
            Element pt = (Element) pts.item(i);
            Double lat = attr(pt, "lat"), lon = attr(pt, "lon");
            if (lat == null || lon == null) {
                continue;
            }
            double ele = Row.toDouble(tag(pt, "ele"));
            long t = 0;
            String time = tag(pt, "time");
            if (time != null) {
                try {
                    long sec = OffsetDateTime.parse(time.trim()).toEpochSecond();
                    if (t0 == Long.MIN_VALUE) {
                        t0 = sec;
                    }
                    t = sec - t0;
                } catch (RuntimeException e) {
                    t = 0;
                }
            }
            out.add(new ArrayList<>(List.of(lat, lon, t, ele)));
        }
        return out;
    }

    private static Double attr(Element pt, String name) {
        return pt.hasAttribute(name) ? Row.toDouble(pt.getAttribute(name)) : null;
    }

    private static String tag(Element pt, String name) {
        NodeList l = pt.getElementsByTagName(name);
        return l.getLength() > 0 ? l.item(0).getTextContent() : null;
    }

    /** The record's track as a GPX file. */
    private static String gpx(String name, Row rec) {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\" creator=\"backend\">\n<trk><name>")
                .append(name.replace("&", "&amp;").replace("<", "&lt;")).append("</name><trkseg>\n");
        for (List<Object> p : State.track(rec)) {
            b.append("<trkpt lat=\"").append(p.get(0)).append("\" lon=\"").append(p.get(1)).append("\"><ele>")
                    .append(p.size() > 3 ? p.get(3) : 0).append("</ele><time>")
                    .append(Instant.ofEpochSecond(State.start(rec) + (long) Row.toDouble(p.get(2)))).append("</time></trkpt>\n");
        }
        return b.append("</trkseg></trk>\n</gpx>\n").toString();
    }

    /** Width and height of a PNG or JPEG picture, 0 when unknown. */
    static int[] size(byte[] d) {
        if (d.length > 24 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') {
            return new int[]{int32(d, 16), int32(d, 20)};
        }
        for (int i = 2; i + 9 < d.length && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8; ) {
            if ((d[i] & 0xff) != 0xff) {
                break;
            }
            int marker = d[i + 1] & 0xff;
            int len = ((d[i + 2] & 0xff) << 8) | (d[i + 3] & 0xff);
            if (marker >= 0xc0 && marker <= 0xc3) {
                return new int[]{((d[i + 7] & 0xff) << 8) | (d[i + 8] & 0xff), ((d[i + 5] & 0xff) << 8) | (d[i + 6] & 0xff)};
            }
            i += 2 + len;
        }
        return new int[]{0, 0};
    }

    private static int int32(byte[] d, int at) {
        return ((d[at] & 0xff) << 24) | ((d[at + 1] & 0xff) << 16) | ((d[at + 2] & 0xff) << 8) | (d[at + 3] & 0xff);
    }
}
