package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.miviria.hikingmap.contents.Training;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One sport record as the server keeps it (or a wall entry shown like one): what was done,
 * when, how far and how long, who did it, its photos, likes and comments, and the analysis and
 * heart-rate data of the record page.
 * Times: _date_time_utc is the start in ms; _create_time is the upload time in seconds;
 * _time_interval is the duration in seconds. Distances are in km.
 */
public class TrainingRecord {

    /**
     * Privacy types in the order of R.array.privacy_settings: public, public without the map,
     * friends, only me. Types 1 and 4 hide the map from everyone but the owner.
     */
    private static final int[] PRIVACY_TYPES = {0, 4, 2, 1};

    public String _id;
    /**
     * 1 a sport record, 2 an event post, 3 a shared post.
     */
    public int recordType = 1;
    public int _workout_type;
    public int _cond_type;
    public long _date_time_utc;
    public long _create_time;
    public double _distance_km;
    public double _dist_bike;
    public double _dist_swim;
    public long _time_interval;
    public int _status;
    public String _weather;
    public String _place;
    public int _view_level;
    public String _shoed_id;
    public long _bike_id;
    public String _description;
    public String _fb_share_dsc;
    public int _calories;
    public int cadence;
    public int avgBpm;
    public int hrMax;
    public Double[] hrSection;
    public JSONArray hrKmBpm;
    public JSONArray hrBpm100m;
    public JSONArray hrMin;
    public String _upload_type;
    public int hasMap;
    public String dataLink;

    public boolean _is_race;
    public String raceName;
    public String raceItemId;
    public long raceOfficialTime;
    private long raceId;
    private int ratingScore;
    private String ratingComment;
    private String racePlanDeclaration;

    public Owner _owner;
    public boolean _is_liked;
    private int likeCnt;
    private ArrayList<UserBasicInfo> likeUsers = new ArrayList<>();
    public int _comment_cnt;
    private int commentTotal;
    public ArrayList<Comment> _comments = new ArrayList<>();
    public ArrayList<PhotoItem> _photos = new ArrayList<>();
    /**
     * The photo the photo page opens on.
     */
    public int _photo_idx;

    public Analysis _ana;
    public Summary _summary;
    public WeatherCondition _wc;
    public Equip _equip_shoes;
    public Equip _equip_bike;
    public WPT _wpt;
    public boolean isMultiSport;
    public ArrayList<MultiSport> multiSports;
    public ArrayList<MultiSportData> multiSportDatas;

    public TrainingRecord() {
    }

    /**
     * A record made from a training stored on the phone, ready for upload.
     */
    public TrainingRecord(Training t) {
        _id = t.getRid();
        _workout_type = t.getWorkoutType();
        _cond_type = t.getCondType();
        _date_time_utc = t.getDateTime();
        _distance_km = t.getDistance();
        _time_interval = t.getInterval();
        _status = t.getStatus();
        _weather = t.getWeather();
        _place = t.getPlace();
        _view_level = t.getViewLevel();
        _shoed_id = t.getShoesId();
        _bike_id = t.getBikeId();
        _description = t.getDescription();
        _fb_share_dsc = t.getFBShareDsc();
        cadence = t.getCadence();
        hasMap = t.getHasMap();
        raceItemId = t.getRaceItemId();
        raceOfficialTime = t.getRaceOfficialTime();
        // a race record names its race item ("0" is none); made on Android, or on the watch (UploadType)
        _is_race = !TextUtils.isEmpty(raceItemId) && !raceItemId.equals("0");
        _upload_type = t.getTrType() == 1 ? "18" : "1";
        if (t.getPhotoItems() != null) {
            _photos = t.getPhotoItems();
        }
    }

    /**
     * The record's distance for its sport: the bike distance for cycling (7, 11), the swim
     * distance for swimming (8), the general distance otherwise.
     */
    public double getDistance() {
        switch (_workout_type) {
            case 7:
            case 11:
                return _dist_bike;
            case 8:
                return _dist_swim;
            default:
                return _distance_km;
        }
    }

    /**
     * The average cadence.
     */
    public int getAvgRPM() {
        return cadence;
    }

    public long getRaceId() {
        return raceId;
    }

    public int getRatingScore() {
        return ratingScore;
    }

    public String getRatingComment() {
        return ratingComment;
    }

    public String getRacePlanDeclaration() {
        return racePlanDeclaration;
    }

    /**
     * The upload type code (see UploadType); 0 when unknown.
     */
    public int getUploadType() {
        try {
            return Integer.parseInt(_upload_type);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int get_like_cnt() {
        return likeCnt;
    }

    public ArrayList<UserBasicInfo> getLikeUsers() {
        return likeUsers;
    }

    /**
     * The comment count of an event or shared post.
     */
    public int getCommentTotal() {
        return commentTotal;
    }

    public int photoNum() {
        return _photos != null ? _photos.size() : 0;
    }

    public void addPhoto(PhotoItem photoItem) {
        if (_photos == null) {
            _photos = new ArrayList<>();
        }
        _photos.add(photoItem);
    }

    /**
     * The user becomes the first liker and the count goes up by one.
     */
    public void addLikeToFront(long uid, String name, String icon) {
        UserBasicInfo user = new UserBasicInfo();
        user.setUid(uid);
        user.setName(name);
        user.setIcon(icon);
        likeUsers.add(0, user);
        likeCnt++;
    }

    /**
     * Removes the user's like; the count goes down only when a like of that user was listed.
     */
    public void removeLike(long uid) {
        for (int i = likeUsers.size() - 1; i >= 0; i--) {
            if (likeUsers.get(i).getUid() == uid) {
                likeUsers.remove(i);
                if (likeCnt > 0) {
                    likeCnt--;
                }
            }
        }
    }

    /**
     * A comment just posted goes after the others, as the newest, and is counted.
     */
    public void addCommentByOwner(Comment comment) {
        if (comment == null) {
            return;
        }
        _comments.add(comment);
        _comment_cnt++;
        commentTotal++;
    }

    /**
     * The position in the privacy spinner of a privacy type; unknown types give 0 (public).
     */
    public static int getPrivacyIndex(int privacy) {
        for (int i = 0; i < PRIVACY_TYPES.length; i++) {
            if (PRIVACY_TYPES[i] == privacy) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The privacy type of a spinner position; positions out of range give 0 (public).
     */
    public static int getPrivacyType(int position) {
        if (position < 0 || position >= PRIVACY_TYPES.length) {
            return 0;
        }
        return PRIVACY_TYPES[position];
    }

    /**
     * Reads one record given as a JSON object. Null for empty or malformed text or a record
     * without record_id.
     */
    public static TrainingRecord getInstance(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return newInstance(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the "records" array. Never returns null; records without record_id are skipped.
     */
    public static ArrayList<TrainingRecord> getInstances(String json) {
        ArrayList<TrainingRecord> records = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return records;
        }
        try {
            JSONObject obj = new JSONObject(json);
            if (!obj.isNull("records")) {
                JSONArray jsonArray = obj.getJSONArray("records");
                for (int i = 0; i < jsonArray.length(); i++) {
                    TrainingRecord tr = newInstance(jsonArray.getJSONObject(i));
                    if (tr != null) {
                        records.add(tr);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return records;
    }

    /**
     * Reads one wall entry. Its "type" is the record type (a missing type is a sport record). A
     * sport record is read from "record"; an event or shared post carries the record keys
     * itself, with its own "id" and its comment count in "comment_total". Null when the entry
     * has no id.
     */
    public static TrainingRecord getInstanceForWall(JSONObject obj) {
        TrainingRecord tr = null;
        try {
            int type = obj.isNull("type") ? 1 : obj.getInt("type");
            if (type == 1) {
                if (!obj.isNull("record")) {
                    tr = newInstance(obj.getJSONObject("record"));
                }
            } else {
                tr = newInstance(obj, "id");
                if (tr != null) {
                    tr.commentTotal = obj.optInt("comment_total");
                }
            }
            if (tr != null) {
                tr.recordType = type;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tr;
    }

    /**
     * Reads the "records" array of a record query: ids with their dates, oldest last. Never
     * returns null.
     */
    public static ArrayList<TrainingRecordIDDate> getIDDateList(String json) {
        ArrayList<TrainingRecordIDDate> list = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        try {
            JSONObject obj = new JSONObject(json);
            if (!obj.isNull("records")) {
                JSONArray jsonArray = obj.getJSONArray("records");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject o = jsonArray.getJSONObject(i);
                    if (o.isNull("record_id")) {
                        continue;
                    }
                    TrainingRecordIDDate idDate = new TrainingRecordIDDate();
                    idDate.id = o.getString("record_id");
                    idDate.date = o.optLong("date_time");
                    list.add(idDate);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Reads the "comments" array of a comment list answer, in the server's order. Never returns
     * null.
     */
    public static ArrayList<Comment> commentHandle(String json) {
        ArrayList<Comment> comments = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return comments;
        }
        try {
            JSONObject obj = new JSONObject(json);
            if (!obj.isNull("comments")) {
                comments = Comment.getInstances(obj.getJSONArray("comments"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return comments;
    }

    /**
     * record_id is required, otherwise null. Every other key is optional; a value of the wrong
     * type stops parsing and the record read so far is returned.
     */
    public static TrainingRecord newInstance(JSONObject o) {
        return newInstance(o, "record_id");
    }

    /**
     * Reads a record whose id is under idKey.
     */
    private static TrainingRecord newInstance(JSONObject o, String idKey) {
        TrainingRecord tr = null;
        try {
            if (o.isNull(idKey)) {
                return null;
            }
            tr = new TrainingRecord();
            tr._id = o.getString(idKey);
            // A wall list mixes sport records with event (2) and shared (3) posts.
            tr.recordType = o.optInt("type", 1);
            tr._workout_type = o.optInt("workout_type");
            tr._cond_type = o.optInt("cond_type");
            // The server sends seconds.
            tr._date_time_utc = o.optLong("datetime_utc") * 1000;
            tr._create_time = o.optLong("create_time");
            tr._distance_km = o.optDouble("distance", 0);
            tr._dist_bike = o.optDouble("dist_bike", 0);
            tr._dist_swim = o.optDouble("dist_swim", 0);
            tr._time_interval = o.optLong("time_interval");
            tr._status = o.optInt("status");
            tr._weather = optString(o, "weather");
            tr._place = optString(o, "place");
            tr._view_level = o.optInt("view_level");
            tr._shoed_id = optString(o, "shoes_id");
            tr._bike_id = o.optLong("bike_id");
            tr._description = optString(o, "description");
            tr._fb_share_dsc = optString(o, "fb_share_dsc");
            tr._calories = o.optInt("calories");
            tr.cadence = o.optInt("cadence");
            tr.avgBpm = o.optInt("avg_bpm");
            tr.hrMax = o.optInt("hr_max");
            tr._upload_type = optString(o, "upload_type");
            tr.hasMap = o.optInt("has_map");
            tr.dataLink = optString(o, "data_link");

            tr._is_race = o.optInt("is_race") != 0;
            tr.raceName = optString(o, "race_name");
            tr.raceId = o.optLong("race_id");
            tr.raceItemId = optString(o, "race_item_id");
            tr.raceOfficialTime = o.optLong("race_official_time");
            tr.ratingScore = o.optInt("rating_score");
            tr.ratingComment = optString(o, "rating_comment");
            tr.racePlanDeclaration = optString(o, "race_plan_declaration");

            if (!o.isNull("owner")) {
                tr._owner = Owner.newInstance(o.getJSONObject("owner"));
            }
            tr._is_liked = o.optInt("is_liked") != 0;
            tr.likeCnt = o.optInt("like_cnt");
            if (!o.isNull("likes")) {
                tr.likeUsers = UserBasicInfo.getInstance(o.getJSONArray("likes"));
            }
            tr._comment_cnt = o.optInt("comment_cnt");
            tr.commentTotal = tr._comment_cnt;
            if (!o.isNull("comments")) {
                tr._comments = Comment.getInstances(o.getJSONArray("comments"));
            }
            if (!o.isNull("photos")) {
                tr._photos = getPhotos(o.getJSONArray("photos"));
            }

            if (!o.isNull("hr_section")) {
                JSONArray a = o.getJSONArray("hr_section");
                tr.hrSection = new Double[a.length()];
                for (int i = 0; i < a.length(); i++) {
                    tr.hrSection[i] = a.getDouble(i);
                }
            }
            tr.hrKmBpm = o.optJSONArray("hr_km_bpm");
            tr.hrBpm100m = o.optJSONArray("hr_bpm_100m");
            tr.hrMin = o.optJSONArray("hr_min");

            if (!o.isNull("ana")) {
                tr._ana = Analysis.newInstance(o.getJSONObject("ana"));
            }
            if (!o.isNull("summary")) {
                tr._summary = Summary.newInstance(o.getJSONObject("summary"));
            }
            if (!o.isNull("wc")) {
                tr._wc = WeatherCondition.newInstance(o.getJSONArray("wc"));
            }
            if (!o.isNull("equip_shoes")) {
                tr._equip_shoes = Equip.newInstance(o.getJSONObject("equip_shoes"));
            }
            if (!o.isNull("equip_bike")) {
                tr._equip_bike = Equip.newInstance(o.getJSONObject("equip_bike"));
            }
            if (!o.isNull("multi_sports")) {
                tr.multiSports = MultiSport.getInstances(o.getJSONArray("multi_sports"));
                tr.isMultiSport = tr.multiSports.size() > 0;
            }
            if (!o.isNull("multi_sport_datas")) {
                tr.multiSportDatas = MultiSportData.getInstances(o.getJSONArray("multi_sport_datas"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tr;
    }

    /**
     * Photos of a record: "photo_id", "url", "thumb", "width", "height", "description". Entries
     * without a url are skipped.
     */
    private static ArrayList<PhotoItem> getPhotos(JSONArray a) throws JSONException {
        ArrayList<PhotoItem> photos = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            JSONObject p = a.getJSONObject(i);
            if (p.isNull("url")) {
                continue;
            }
            PhotoItem item = new PhotoItem();
            item._id = optString(p, "photo_id");
            item._idx = photos.size();
            item.url = p.getString("url");
            item.urlThumbnail = optString(p, "thumb");
            item.width = p.optInt("width");
            item.height = p.optInt("height");
            item.description = optString(p, "description");
            photos.add(item);
        }
        return photos;
    }

    /**
     * The string value, or null when the key is missing or JSON null.
     */
    private static String optString(JSONObject o, String key) throws JSONException {
        return o.isNull(key) ? null : o.getString(key);
    }

    /**
     * The id and date of a record, as record queries list them before the records are loaded.
     */
    public static class TrainingRecordIDDate {
        public String id;
        /**
         * The record's date in epoch seconds.
         */
        public long date;
    }

    /**
     * Who made the record.
     */
    public static class Owner {
        public long id;
        public String name;
        public String photo_img;
        /**
         * Whether the viewing user follows the owner.
         */
        public boolean is_followed;

        public Owner() {
        }

        /**
         * Keys "uid", "name" and "icon"; missing keys stay 0 or null.
         */
        static Owner newInstance(JSONObject o) throws JSONException {
            Owner owner = new Owner();
            if (!o.isNull("uid")) {
                owner.id = Long.parseLong(o.getString("uid"));
            }
            owner.name = optString(o, "name");
            owner.photo_img = optString(o, "icon");
            owner.is_followed = o.optInt("is_followed") != 0;
            return owner;
        }
    }

    /**
     * A comment on a record, with the same keys as an ObjectComment.
     */
    public static class Comment {
        public long comment_id;
        public long uid;
        public String name;
        public String icon;
        public String comment;
        public long comment_time;
        public boolean is_liked;
        public ArrayList<UserBasicInfo> likes;
        public int like_cnt;

        public ObjectComment toObjectComment() {
            ObjectComment oc = new ObjectComment();
            oc.setCommentId(comment_id);
            oc.setUserId(uid);
            oc.setUserName(name);
            oc.setUserIcon(icon);
            oc.setUserComment(comment);
            oc.setCommentTime(comment_time);
            oc.setIsLike(is_liked);
            oc.setLikeUsers(likes);
            oc.setLikeUserCnt(like_cnt);
            return oc;
        }

        /**
         * Never returns null; entries newInstance rejects are skipped.
         */
        public static ArrayList<Comment> getInstances(JSONArray a) {
            ArrayList<Comment> comments = new ArrayList<>();
            try {
                for (int i = 0; i < a.length(); i++) {
                    Comment c = newInstance(a.getJSONObject(i));
                    if (c != null) {
                        comments.add(c);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return comments;
        }

        /**
         * comment_id is required, otherwise null.
         */
        public static Comment newInstance(JSONObject o) {
            Comment c = null;
            try {
                if (o.isNull("comment_id")) {
                    return null;
                }
                c = new Comment();
                c.comment_id = o.getLong("comment_id");
                c.uid = o.optLong("uid");
                c.name = optString(o, "name");
                c.icon = optString(o, "icon");
                c.comment = optString(o, "comment");
                c.comment_time = o.optLong("comment_time");
                c.is_liked = o.optLong("is_liked") != 0;
                if (!o.isNull("likes")) {
                    c.likes = UserBasicInfo.getInstance(o.getJSONArray("likes"));
                }
                c.like_cnt = o.optInt("like_cnt");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return c;
        }
    }

    /**
     * The analysis of a record: distance and climb totals, steps, cadence (SPM) and stride (km),
     * and the lap splits. lap_time_km and lap_time_mi hold the seconds of each km or mile;
     * lap_time_ary and lap_dist_ary the seconds and km of each recorded lap.
     */
    public static class Analysis {
        public double total_distance;
        public double total_ascent;
        public double earth_total_ascent;
        public int alt_diff;
        public int total_steps;
        public int SPM;
        public double stride;
        public long[] lap_time_km;
        public long[] lap_time_mi;
        public long[] lap_time_ary;
        public double[] lap_dist_ary;
        public double start_lat;
        public double start_lng;

        /**
         * Whether the record has a start position, and so a map.
         */
        public boolean hasStartPoint() {
            return start_lat != 0 || start_lng != 0;
        }

        static Analysis newInstance(JSONObject o) throws JSONException {
            Analysis a = new Analysis();
            a.total_distance = o.optDouble("total_distance", 0);
            a.total_ascent = o.optDouble("total_ascent", 0);
            a.earth_total_ascent = o.optDouble("earth_total_ascent", 0);
            a.alt_diff = o.optInt("alt_diff");
            a.total_steps = o.optInt("total_steps");
            a.SPM = o.optInt("spm");
            a.stride = o.optDouble("stride", 0);
            a.lap_time_km = longs(o.optJSONArray("lap_time_km"));
            a.lap_time_mi = longs(o.optJSONArray("lap_time_mi"));
            a.lap_time_ary = longs(o.optJSONArray("lap_time_ary"));
            if (!o.isNull("lap_dist_ary")) {
                JSONArray d = o.getJSONArray("lap_dist_ary");
                a.lap_dist_ary = new double[d.length()];
                for (int i = 0; i < d.length(); i++) {
                    a.lap_dist_ary[i] = d.getDouble(i);
                }
            }
            a.start_lat = o.optDouble("start_lat", 0);
            a.start_lng = o.optDouble("start_lng", 0);
            return a;
        }

        /**
         * null for a missing array.
         */
        private static long[] longs(JSONArray a) throws JSONException {
            if (a == null) {
                return null;
            }
            long[] values = new long[a.length()];
            for (int i = 0; i < a.length(); i++) {
                values[i] = a.getLong(i);
            }
            return values;
        }
    }

    /**
     * The owner's distances of the record's month per sport, in km.
     */
    public static class Summary {
        public double sum_run_dist;
        public double sum_bike_dist;
        public double sum_swim_dist;

        static Summary newInstance(JSONObject o) {
            Summary s = new Summary();
            s.sum_run_dist = o.optDouble("sum_run_dist", 0);
            s.sum_bike_dist = o.optDouble("sum_bike_dist", 0);
            s.sum_swim_dist = o.optDouble("sum_swim_dist", 0);
            return s;
        }
    }

    /**
     * Weather readings during the record, each a comma separated line: temperature, humidity,
     * two unused fields, PM2.5.
     */
    public static class WeatherCondition {
        public ArrayList<String> wcs = new ArrayList<>();

        static WeatherCondition newInstance(JSONArray a) throws JSONException {
            WeatherCondition wc = new WeatherCondition();
            for (int i = 0; i < a.length(); i++) {
                wc.wcs.add(a.getString(i));
            }
            return wc;
        }
    }

    /**
     * The shoes or bike used, with its total distance in km.
     */
    public static class Equip {
        public String brand;
        public String name;
        public double dist;

        static Equip newInstance(JSONObject o) throws JSONException {
            Equip e = new Equip();
            e.brand = optString(o, "brand");
            e.name = optString(o, "name");
            e.dist = o.optDouble("dist", 0);
            return e;
        }
    }

    /**
     * One leg of a multi-sport record: the sport ("running", "cycling", "swimming" or another
     * name), its distance in km and its time in seconds.
     */
    public static class MultiSport {
        public String name;
        public double dist;
        public long time;

        static ArrayList<MultiSport> getInstances(JSONArray a) throws JSONException {
            ArrayList<MultiSport> list = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                MultiSport m = new MultiSport();
                m.name = optString(o, "name");
                m.dist = o.optDouble("dist", 0);
                m.time = o.optLong("time");
                list.add(m);
            }
            return list;
        }
    }

    /**
     * The split table of one leg of a multi-sport record.
     */
    public static class MultiSportData {
        public String sport;
        public ArrayList<MultiSportDataDetail> dataDetails = new ArrayList<>();

        static ArrayList<MultiSportData> getInstances(JSONArray a) throws JSONException {
            ArrayList<MultiSportData> list = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                MultiSportData d = new MultiSportData();
                d.sport = optString(o, "sport");
                JSONArray details = o.optJSONArray("details");
                if (details != null) {
                    for (int j = 0; j < details.length(); j++) {
                        JSONObject r = details.getJSONObject(j);
                        MultiSportDataDetail row = new MultiSportDataDetail();
                        row.split = optString(r, "split");
                        row.data = optString(r, "data");
                        row.accTime = optString(r, "acc_time");
                        d.dataDetails.add(row);
                    }
                }
                list.add(d);
            }
            return list;
        }
    }

    /**
     * One split row as shown: the split, its value and the time so far, all as text.
     */
    public static class MultiSportDataDetail {
        public String split;
        public String data;
        public String accTime;
    }

    /**
     * How a record reached the server. The constant used as a holder is given a code with
     * setValue, and getString and isManual then describe that code: the source's name ("" for
     * an unknown code) and whether the record was entered by hand.
     */
    public enum UploadType {
        ANDROID(1, "Android", false),
        ANDROID_MANUAL(2, "Android", true),
        IOS(3, "iOS", false),
        IOS_MANUAL(4, "iOS", true),
        WEB_MANUAL(5, "Web", true),
        GPX(6, "GPX", false),
        WATCH(18, "Watch", false);

        private final int code;
        private final String label;
        private final boolean manual;
        private int value;

        UploadType(int code, String label, boolean manual) {
            this.code = code;
            this.label = label;
            this.manual = manual;
            this.value = code;
        }

        public void setValue(int value) {
            this.value = value;
        }

        private UploadType described() {
            for (UploadType t : values()) {
                if (t.code == value) {
                    return t;
                }
            }
            return null;
        }

        public String getString() {
            UploadType t = described();
            return t != null ? t.label : "";
        }

        public boolean isManual() {
            UploadType t = described();
            return t != null && t.manual;
        }
    }

    /**
     * The waypoints of a record: altitude in m and position per point, and the slope per km
     * worked out by the record page (percent, with a colour per slope).
     */
    public static class WPT {
        public int[] _altitudes;
        public ArrayList<LatLng> _coordinates;
        public double[] _slope;
        public String[] _slope_tag;

        /**
         * Reads "altitudes" and "coordinates" ([[lat, lng], ...]). Null for empty or malformed
         * text.
         */
        public static WPT getInstance(String json) {
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            WPT wpt = null;
            try {
                JSONObject o = new JSONObject(json);
                wpt = new WPT();
                if (!o.isNull("altitudes")) {
                    JSONArray a = o.getJSONArray("altitudes");
                    wpt._altitudes = new int[a.length()];
                    for (int i = 0; i < a.length(); i++) {
                        wpt._altitudes[i] = a.getInt(i);
                    }
                }
                if (!o.isNull("coordinates")) {
                    wpt._coordinates = Map.parseCoordinates(o.getJSONArray("coordinates").toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return wpt;
        }
    }

    /**
     * A track on the map: a record's route, an OSM way, a peak or a point of interest, or an
     * uploaded track. The osm type tells which (1 way, 2 peak, 3 POI, 4 uploaded track). _ets
     * holds one number per point: the elapsed seconds for a record's route, the elevation in m
     * for OSM data. Coordinates are kept as text in the form [[lat, lng, ets], ...] and bounds
     * as [[south, west], [north, east]].
     */
    public static class Map {
        private long record_id;
        private String osmName;
        private int osmType;
        private int osmLv;
        private String osmCity;
        private int raceType;
        /**
         * 1 when the coordinates were left unloaded; 0 otherwise.
         */
        private int type;
        private LatLng latLngMarker;
        public ArrayList<LatLng> _coordinates = new ArrayList<>();
        /**
         * South-west and north-east corner; a corner is null while unknown.
         */
        public LatLng[] _bounds = new LatLng[2];
        public int[] _ets;
        public double avgSpeed;

        public Map() {
        }

        public void setRecord_id(long record_id) {
            this.record_id = record_id;
        }

        public long getRecord_id() {
            return record_id;
        }

        public void setOsmName(String osmName) {
            this.osmName = osmName;
        }

        public String getOsmName() {
            return osmName;
        }

        public void setOsmType(int osmType) {
            this.osmType = osmType;
        }

        public int getOsmType() {
            return osmType;
        }

        public void setOsmLv(int osmLv) {
            this.osmLv = osmLv;
        }

        public int getOsmLv() {
            return osmLv;
        }

        public void setOsmCity(String osmCity) {
            this.osmCity = osmCity;
        }

        public String getOsmCity() {
            return osmCity;
        }

        public void setRaceType(int raceType) {
            this.raceType = raceType;
        }

        public int getRaceType() {
            return raceType;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public void setLatLngMarker(LatLng latLngMarker) {
            this.latLngMarker = latLngMarker;
        }

        public LatLng getLatLngMarker() {
            return latLngMarker;
        }

        /**
         * The coordinates as text, with each point's _ets value when there is one per point.
         */
        public String getMapCoorStr() {
            JSONArray a = new JSONArray();
            try {
                boolean withEts = _ets != null && _ets.length == _coordinates.size();
                for (int i = 0; i < _coordinates.size(); i++) {
                    LatLng p = _coordinates.get(i);
                    JSONArray point = new JSONArray();
                    point.put(p.latitude);
                    point.put(p.longitude);
                    if (withEts) {
                        point.put(_ets[i]);
                    }
                    a.put(point);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return a.toString();
        }

        /**
         * The bounds as text; an unknown corner is written as null.
         */
        public String getMapBoundStr() {
            JSONArray a = new JSONArray();
            try {
                for (int i = 0; i < 2; i++) {
                    LatLng p = _bounds != null && _bounds.length > i ? _bounds[i] : null;
                    if (p == null) {
                        a.put(JSONObject.NULL);
                    } else {
                        a.put(new JSONArray().put(p.latitude).put(p.longitude));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return a.toString();
        }

        /**
         * The points of a coordinate text. Empty or malformed text gives an empty list; a point
         * that is not a pair of numbers ends the list there.
         */
        public static ArrayList<LatLng> parseCoordinates(String str) {
            ArrayList<LatLng> list = new ArrayList<>();
            if (TextUtils.isEmpty(str)) {
                return list;
            }
            try {
                JSONArray a = new JSONArray(str);
                for (int i = 0; i < a.length(); i++) {
                    JSONArray p = a.getJSONArray(i);
                    list.add(new LatLng(p.getDouble(0), p.getDouble(1)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return list;
        }

        /**
         * The third number of every point of a coordinate text, 0 where a point has none. Empty
         * or malformed text gives an empty array.
         */
        public static int[] parseEle(String str) {
            if (TextUtils.isEmpty(str)) {
                return new int[0];
            }
            try {
                JSONArray a = new JSONArray(str);
                int[] values = new int[a.length()];
                for (int i = 0; i < a.length(); i++) {
                    JSONArray p = a.getJSONArray(i);
                    values[i] = p.length() > 2 ? p.getInt(2) : 0;
                }
                return values;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new int[0];
        }

        /**
         * The two corners of a bounds text; a corner that cannot be read stays null.
         */
        public static LatLng[] parseBounds(String str) {
            LatLng[] bounds = new LatLng[2];
            if (TextUtils.isEmpty(str)) {
                return bounds;
            }
            try {
                JSONArray a = new JSONArray(str);
                for (int i = 0; i < 2 && i < a.length(); i++) {
                    JSONArray p = a.optJSONArray(i);
                    if (p != null) {
                        bounds[i] = new LatLng(p.getDouble(0), p.getDouble(1));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return bounds;
        }

        /**
         * The smallest box around the points, or two null corners for no points.
         */
        private static LatLng[] boundsOf(ArrayList<LatLng> points) {
            LatLng[] bounds = new LatLng[2];
            if (points.size() == 0) {
                return bounds;
            }
            double south = 90, west = 180, north = -90, east = -180;
            for (LatLng p : points) {
                south = Math.min(south, p.latitude);
                north = Math.max(north, p.latitude);
                west = Math.min(west, p.longitude);
                east = Math.max(east, p.longitude);
            }
            bounds[0] = new LatLng(south, west);
            bounds[1] = new LatLng(north, east);
            return bounds;
        }

        /**
         * Reads the map of one record: its "coordinates" with their _ets, "bounds" and
         * "avg_speed". Null for empty or malformed text.
         */
        public static Map getInstance(String json) {
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            try {
                return newInstance(new JSONObject(json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Reads the "ways" array of an OSM answer. Never returns null; a way that cannot be read
         * throws, so that the caller reports a failure.
         */
        public static ArrayList<Map> getInstanceNew(String json) throws JSONException {
            ArrayList<Map> maps = new ArrayList<>();
            if (TextUtils.isEmpty(json)) {
                return maps;
            }
            JSONObject obj = new JSONObject(json);
            if (!obj.isNull("ways")) {
                maps = getInstances(obj.getJSONArray("ways"));
            }
            return maps;
        }

        /**
         * Reads the array text of uploaded tracks. Never returns null.
         */
        public static ArrayList<Map> getInstanceUploadTracks(String tracks) {
            ArrayList<Map> maps = new ArrayList<>();
            if (TextUtils.isEmpty(tracks)) {
                return maps;
            }
            try {
                maps = getInstances(new JSONArray(tracks));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return maps;
        }

        /**
         * Reads one line of a downloaded OSM file, a map as a JSON object. Null when the line
         * is not one.
         */
        public static Map getInstanceFromFile(String line) {
            return getInstance(line);
        }

        private static ArrayList<Map> getInstances(JSONArray a) throws JSONException {
            ArrayList<Map> maps = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) {
                maps.add(newInstance(a.getJSONObject(i)));
            }
            return maps;
        }

        /**
         * Keys: "rid", "osm_name", "osm_type", "osm_lv", "osm_city", "race_type", "marker"
         * ([lat, lng]), "coordinates" ([[lat, lng, ets], ...]), "bounds" and "avg_speed". Without
         * bounds the box around the coordinates is used; without a marker, the first point.
         */
        static Map newInstance(JSONObject o) throws JSONException {
            Map map = new Map();
            map.record_id = o.optLong("rid");
            map.osmName = optString(o, "osm_name");
            map.osmType = o.optInt("osm_type");
            map.osmLv = o.optInt("osm_lv");
            map.osmCity = optString(o, "osm_city");
            map.raceType = o.optInt("race_type");
            map.avgSpeed = o.optDouble("avg_speed", 0);
            if (!o.isNull("coordinates")) {
                String coor = o.getJSONArray("coordinates").toString();
                map._coordinates = parseCoordinates(coor);
                map._ets = parseEle(coor);
            }
            if (!o.isNull("bounds")) {
                map._bounds = parseBounds(o.getJSONArray("bounds").toString());
            } else {
                map._bounds = boundsOf(map._coordinates);
            }
            JSONArray marker = o.optJSONArray("marker");
            if (marker != null && marker.length() >= 2) {
                map.latLngMarker = new LatLng(marker.getDouble(0), marker.getDouble(1));
            } else if (map._coordinates.size() > 0) {
                map.latLngMarker = map._coordinates.get(0);
            }
            return map;
        }
    }
}
