package com.miviria.hikingmap.connects.mwapiv1;

import com.miviria.hikingmap.datas.PhotoItem;
import com.miviria.hikingmap.datas.RaceRecord;
import com.miviria.hikingmap.datas.TrainingRecord;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * Client for the training record endpoints: the record log that tracks one upload (keyed by its
 * timestamp), creating and updating records with their GPX track and photos, race records,
 * reading records, their maps, waypoints and comments, likes and privacy.
 *
 * Every request first checks that signature, uid and password are all non-null. If any is
 * missing, it returns a RetVal with err_type FAIL and sends nothing.
 */
public class MwRecord extends MwBase {
    public MwRecord(MwPref pref) {
        super(pref);
    }

    private static final String CREATE_RECORD_LOG = "createRecordLog.php";
    private static final String CONFIRM_RECORD_LOG = "confirmRecordLog.php";
    private static final String CANCEL_RECORD_LOG = "cancelRecordLog.php";
    private static final String GIVEUP_RECORD_LOG = "giveupRecordLog.php";
    private static final String CREATE_TRAINING_RECORD = "createTrainingRecord.php";
    private static final String CREATE_TRAINING_RECORD_BY_GPX = "createTrainingRecordByGPX.php";
    private static final String UPDATE_TRAINING_RECORD = "updateTrainingRecord.php";
    private static final String CREATE_RECORD_PHOTO = "createRecordPhoto.php";
    private static final String UPDATE_RECORD_PHOTO = "updateRecordPhoto.php";
    private static final String DELETE_RECORD_PHOTO = "deleteRecordPhoto.php";
    private static final String CREATE_RACE_RECORD = "createRaceRecord.php";
    private static final String GET_TRAINING_RECORD = "getTrainingRecord.php";
    private static final String GET_RECORD_MAP = "getRecordMap.php";
    private static final String GET_RECORD_WPT = "getRecordWPT.php";
    private static final String GET_RECORD_COMMENTS = "getRecordComments.php";
    private static final String QUERY_TRAINING_RECORD_BY_DATE = "queryTrainingRecordByDate.php";
    private static final String QUERY_RACE_TRAINING_RECORD_BY_DATE = "queryRaceTrainingRecordByDate.php";
    private static final String PRELOAD_TRAINING_RECORDS = "preloadTrainingRecords.php";
    private static final String SET_RECORD_LIKE = "setRecordLike.php";
    private static final String SET_COMMENT_LIKE = "setCommentLike.php";
    private static final String SETUP_RECORD_PRIVACY = "setupRecordPrivacy.php";

    private boolean hasLogin() {
        return _mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null;
    }

    private static RetVal fail() {
        RetVal ret_val = new RetVal();
        ret_val.err_type = ErrorType.FAIL;
        return ret_val;
    }

    /**
     * A record value as form text: true and false become "1" and "0", null becomes "", anything
     * else its String.valueOf text.
     */
    private static String value(Object o) {
        if (o == null)
            return "";
        if (o instanceof Boolean)
            return ((Boolean) o) ? "1" : "0";
        return String.valueOf(o);
    }

    /**
     * The record's fields as name and value pairs, in the order they are sent.
     */
    private static List<NameValuePair> recordPairs(TrainingRecord tr) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("workout_type", value(tr._workout_type)));
        pairs.add(new BasicNameValuePair("cond_type", value(tr._cond_type)));
        pairs.add(new BasicNameValuePair("datetime", value(tr._date_time_utc)));
        pairs.add(new BasicNameValuePair("distance", value(tr._distance_km)));
        pairs.add(new BasicNameValuePair("time_interval", value(tr._time_interval)));
        pairs.add(new BasicNameValuePair("status", value(tr._status)));
        pairs.add(new BasicNameValuePair("weather", value(tr._weather)));
        pairs.add(new BasicNameValuePair("place", value(tr._place)));
        pairs.add(new BasicNameValuePair("shoes_id", value(tr._shoed_id)));
        pairs.add(new BasicNameValuePair("bike_id", value(tr._bike_id)));
        pairs.add(new BasicNameValuePair("view_level", value(tr._view_level)));
        pairs.add(new BasicNameValuePair("description", value(tr._description)));
        pairs.add(new BasicNameValuePair("is_race", value(tr._is_race)));
        pairs.add(new BasicNameValuePair("race_item_id", value(tr.raceItemId)));
        pairs.add(new BasicNameValuePair("race_official_time", value(tr.raceOfficialTime)));
        pairs.add(new BasicNameValuePair("upload_type", value(tr._upload_type)));
        pairs.add(new BasicNameValuePair("multi_sport", value(tr.isMultiSport)));
        pairs.add(new BasicNameValuePair("has_map", value(tr.hasMap)));
        pairs.add(new BasicNameValuePair("cadence", value(tr.cadence)));
        return pairs;
    }

    /**
     * Opens the record log of one upload, keyed by timestamp (epoch ms). device_info is sent only
     * when non-null.
     */
    public RetVal createRecordLog(long timestamp, String appVersion, String deviceInfo) {
        if (!hasLogin())
            return fail();
        List<NameValuePair> nameValuePairs = AuthPairs();
        nameValuePairs.add(new BasicNameValuePair("timestamp", String.valueOf(timestamp)));
        nameValuePairs.add(new BasicNameValuePair("app_version", appVersion));
        if (deviceInfo != null) {
            nameValuePairs.add(new BasicNameValuePair("device_info", deviceInfo));
        }
        return runCommand(CREATE_RECORD_LOG, nameValuePairs);
    }

    /**
     * Marks the record log as done.
     */
    public RetVal confirmRecordLog(long timestamp) {
        return recordLog(CONFIRM_RECORD_LOG, timestamp);
    }

    /**
     * Marks the record log as cancelled.
     */
    public RetVal cancalRecordLog(long timestamp) {
        return recordLog(CANCEL_RECORD_LOG, timestamp);
    }

    /**
     * Marks the record log as given up.
     */
    public RetVal giveupRecordLog(long timestamp) {
        return recordLog(GIVEUP_RECORD_LOG, timestamp);
    }

    private RetVal recordLog(String command, long timestamp) {
        if (!hasLogin())
            return fail();
        List<NameValuePair> nameValuePairs = AuthPairs();
        nameValuePairs.add(new BasicNameValuePair("timestamp", String.valueOf(timestamp)));
        return runCommand(command, nameValuePairs);
    }

    /**
     * Creates the record from its fields alone (no track). timeDiff is the device's offset to UTC
     * in minutes and trTimeStamp the key of the record log. The answer carries the new record_id; a
     * record already made under the same record log answers RECORD_ALREADY_EXIST.
     */
    public RetVal createTrainingRecord(TrainingRecord tr, long timeDiff, long trTimeStamp) {
        if (!hasLogin())
            return fail();
        List<NameValuePair> nameValuePairs = AuthPairs();
        nameValuePairs.addAll(recordPairs(tr));
        nameValuePairs.add(new BasicNameValuePair("time_diff", String.valueOf(timeDiff)));
        nameValuePairs.add(new BasicNameValuePair("tr_timestamp", String.valueOf(trTimeStamp)));
        RetVal ret = runCommand(CREATE_TRAINING_RECORD, nameValuePairs);
        if (ret.isOK())
            cleanUserStatic();
        return ret;
    }

    /**
     * Creates the record with its GPX file and, for a watch record, the watch's bin file, as a
     * multipart form. A path that is not an existing regular file is left out.
     */
    public RetVal createTrainingRecordByGPX(TrainingRecord tr, String gpxPath, long timeDiff, long trTimeStamp, String binPath) {
        return createByGPX(tr, gpxPath, timeDiff, trTimeStamp, binPath, null);
    }

    /**
     * Like createTrainingRecordByGPX, with the GPX text itself sent as gpx_content (UTF-8); the
     * paths may be "" when there are no files.
     */
    public RetVal createTrainingRecordByGPXNew(TrainingRecord tr, String gpxPath, long timeDiff, long trTimeStamp, String binPath, String gpxContent) {
        return createByGPX(tr, gpxPath, timeDiff, trTimeStamp, binPath, gpxContent);
    }

    private RetVal createByGPX(TrainingRecord tr, String gpxPath, long timeDiff, long trTimeStamp, String binPath, String gpxContent) {
        if (!hasLogin())
            return fail();
        MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            mpEntity.addPart("auth", new StringBody(getAuth()));
            mpEntity.addPart("token", new StringBody(getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            mpEntity.addPart("uid", new StringBody(_mw_pref.getUid()));
            for (NameValuePair pair : recordPairs(tr)) {
                mpEntity.addPart(pair.getName(), new StringBody(pair.getValue(), "text/plain", Charset.forName("UTF-8")));
            }
            mpEntity.addPart("time_diff", new StringBody(String.valueOf(timeDiff)));
            mpEntity.addPart("tr_timestamp", new StringBody(String.valueOf(trTimeStamp)));
            if (gpxPath != null && new File(gpxPath).isFile()) {
                mpEntity.addPart("gpx_file", new FileBody(new File(gpxPath)));
            }
            if (binPath != null && new File(binPath).isFile()) {
                mpEntity.addPart("bin_file", new FileBody(new File(binPath)));
            }
            if (gpxContent != null) {
                mpEntity.addPart("gpx_content", new StringBody(gpxContent, "text/plain", Charset.forName("UTF-8")));
            }
            RetVal ret = runCommand(CREATE_TRAINING_RECORD_BY_GPX, mpEntity);
            if (ret.isOK())
                cleanUserStatic();
            return ret;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return fail();
        }
    }

    /**
     * Saves the edited fields of the record tr._id. fullUpdate goes out as full_update "1" or "0".
     */
    public RetVal updateTrainingRecord(TrainingRecord tr, boolean fullUpdate) {
        if (!hasLogin())
            return fail();
        List<NameValuePair> nameValuePairs = AuthPairs();
        nameValuePairs.add(new BasicNameValuePair("rid", value(tr._id)));
        nameValuePairs.addAll(recordPairs(tr));
        nameValuePairs.add(new BasicNameValuePair("full_update", fullUpdate ? "1" : "0"));
        return runCommand(UPDATE_TRAINING_RECORD, nameValuePairs);
    }

    /**
     * Uploads the photo file at pi.urlThumbnail to the record (a race record when isCert, the
     * photo then being its certificate) as a multipart form, with its description and rotation and
     * the peak it was taken at (0 for none). A path that is not an existing regular file returns
     * FAIL without a request.
     */
    public RetVal createRecordPhoto(String rid, PhotoItem pi, boolean isCert, long peakId) {
        if (!hasLogin() || pi.urlThumbnail == null || !new File(pi.urlThumbnail).isFile())
            return fail();
        MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            mpEntity.addPart("auth", new StringBody(getAuth()));
            mpEntity.addPart("token", new StringBody(getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            mpEntity.addPart("uid", new StringBody(_mw_pref.getUid()));
            mpEntity.addPart("rid", new StringBody(String.valueOf(rid)));
            mpEntity.addPart("is_cert", new StringBody(isCert ? "1" : "0"));
            mpEntity.addPart("peak_id", new StringBody(String.valueOf(peakId)));
            if (pi.description != null) {
                mpEntity.addPart("description", new StringBody(pi.description, "text/plain", Charset.forName("UTF-8")));
            }
            mpEntity.addPart("rotate", new StringBody(String.valueOf(pi.rotateValue)));
            mpEntity.addPart("file", new FileBody(new File(pi.urlThumbnail)));
            return runCommand(CREATE_RECORD_PHOTO, mpEntity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return fail();
        }
    }

    public RetVal updateRecordPhotoNew(String photoId, String description, int rotate) {
        if (!hasLogin())
            return fail();
        List<NameValuePair> nameValuePairs = AuthPairs();
        nameValuePairs.add(new BasicNameValuePair("photo_id", photoId));
        nameValuePairs.add(new BasicNameValuePair("description", value(description)));
        nameValuePairs.add(new BasicNameValuePair("rotate", String.valueOf(rotate)));
        return runCommand(UPDATE_RECORD_PHOTO, nameValuePairs);
    }

    public RetVal deleteRecordPhoto(String photoId) {
        if (!hasLogin())
            return fail();
        List<NameValuePair> nameValuePairs = AuthPairs();
        nameValuePairs.add(new BasicNameValuePair("photo_id", photoId));
        return runCommand(DELETE_RECORD_PHOTO, nameValuePairs);
    }

    /**
     * Creates the race record of a race item with its official time (seconds) and ranks; the
     * answer carries race_record_id.
     */
    public RetVal createRaceRecord(RaceRecord rr) {
        if (!hasLogin())
            return fail();
        List<NameValuePair> nameValuePairs = AuthPairs();
        nameValuePairs.add(new BasicNameValuePair("race_item_id", value(rr._item_id)));
        nameValuePairs.add(new BasicNameValuePair("description", value(rr._description)));
        nameValuePairs.add(new BasicNameValuePair("official_time", String.valueOf(rr._offical_time_interval)));
        nameValuePairs.add(new BasicNameValuePair("total_people", String.valueOf(rr._total_people)));
        nameValuePairs.add(new BasicNameValuePair("total_rank", String.valueOf(rr._total_rank)));
        nameValuePairs.add(new BasicNameValuePair("grp_people", String.valueOf(rr._grp_people)));
        nameValuePairs.add(new BasicNameValuePair("grp_rank", String.valueOf(rr._grp_rank)));
        return runCommand(CREATE_RACE_RECORD, nameValuePairs);
    }

    public RetVal getTrainingRecord(String rid) {
        return byRid(GET_TRAINING_RECORD, rid);
    }

    public RetVal getRecordMap(String rid) {
        return byRid(GET_RECORD_MAP, rid);
    }

    public RetVal getRecordWPT(String rid) {
        return byRid(GET_RECORD_WPT, rid);
    }

    public RetVal getRecordComments(String rid) {
        return byRid(GET_RECORD_COMMENTS, rid);
    }

    /**
     * Likes the record, or takes the like back when the user already likes it; the answer tells
     * the new state in isLike.
     */
    public RetVal setRecordLike(String rid) {
        return byRid(SET_RECORD_LIKE, rid);
    }

    private RetVal byRid(String command, String rid) {
        if (!hasLogin())
            return fail();
        List<NameValuePair> nameValuePairs = AuthPairs();
        nameValuePairs.add(new BasicNameValuePair("rid", rid));
        return runCommand(command, nameValuePairs);
    }

    /**
     * Ids and dates of up to limit records older than startTime (epoch seconds) of the list
     * rtype; query_uid is sent only when non-null.
     */
    public RetVal queryTrainingRecordByDate(long startTime, int rtype, String queryUid, int limit) {
        if (!hasLogin())
            return fail();
        List<NameValuePair> nameValuePairs = AuthPairs();
        nameValuePairs.add(new BasicNameValuePair("start_time", String.valueOf(startTime)));
        nameValuePairs.add(new BasicNameValuePair("rtype", String.valueOf(rtype)));
        if (queryUid != null) {
            nameValuePairs.add(new BasicNameValuePair("query_uid", queryUid));
        }
        nameValuePairs.add(new BasicNameValuePair("limit", String.valueOf(limit)));
        return runCommand(QUERY_TRAINING_RECORD_BY_DATE, nameValuePairs);
    }

    /**
     * Ids and dates of up to limit records of the race older than startTime (epoch seconds).
     */
    public RetVal queryRaceTrainingRecordByDate(String raceId, long startTime, int limit) {
        if (!hasLogin())
            return fail();
        List<NameValuePair> nameValuePairs = AuthPairs();
        nameValuePairs.add(new BasicNameValuePair("race_id", raceId));
        nameValuePairs.add(new BasicNameValuePair("start_time", String.valueOf(startTime)));
        nameValuePairs.add(new BasicNameValuePair("limit", String.valueOf(limit)));
        return runCommand(QUERY_RACE_TRAINING_RECORD_BY_DATE, nameValuePairs);
    }

    /**
     * The full records of the ids; data is a JSON array of [record id, date] string pairs, e.g.
     * [["42","1700000000"]].
     */
    public RetVal loadTrainingRecords(ArrayList<TrainingRecord.TrainingRecordIDDate> idDates) {
        if (!hasLogin())
            return fail();
        JSONArray data = new JSONArray();
        for (TrainingRecord.TrainingRecordIDDate idDate : idDates) {
            JSONArray item = new JSONArray();
            item.put(value(idDate.id));
            item.put(value(idDate.date));
            data.put(item);
        }
        List<NameValuePair> nameValuePairs = AuthPairs();
        nameValuePairs.add(new BasicNameValuePair("data", data.toString()));
        return runCommand(PRELOAD_TRAINING_RECORDS, nameValuePairs);
    }

    /**
     * Likes a comment of a feedback report.
     */
    public RetVal setCommentLike(String commentId) {
        if (!hasLogin())
            return fail();
        List<NameValuePair> nameValuePairs = AuthPairs();
        nameValuePairs.add(new BasicNameValuePair("comment_id", commentId));
        return runCommand(SET_COMMENT_LIKE, nameValuePairs);
    }

    /**
     * privacy is passed through as given.
     */
    public RetVal setupRecordPrivacy(String rid, String privacy) {
        if (!hasLogin())
            return fail();
        List<NameValuePair> nameValuePairs = AuthPairs();
        nameValuePairs.add(new BasicNameValuePair("rid", rid));
        nameValuePairs.add(new BasicNameValuePair("privacy", privacy));
        return runCommand(SETUP_RECORD_PRIVACY, nameValuePairs);
    }

    private static final String ADD_RECORD_COMMENT = "addRecordComment.php";
    private static final String DELETE_TRAINING_RECORD = "deleteTrainingRecord.php";
    private static final String CHANGE_RECORD_LOG_STATE = "changeRecordLogState.php";
    private static final String GET_LAST_UPLOAD_TIME = "getLastUploadTime.php";
    private static final String GET_RECORD_LIKE_LIST = "getRecordLikeList.php";
    private static final String QUERY_TRAINING_RECORD_BY_MONTH = "queryTrainingRecordByMonth.php";

    /**
     * Comments on the record as a multipart form; the image is attached only when it is an
     * existing regular file. The answer carries the new comment under "comment".
     */
    public RetVal addRecordComment(String rid, String comment, File image) {
        if (!hasLogin())
            return fail();
        MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            mpEntity.addPart("auth", new StringBody(getAuth()));
            mpEntity.addPart("token", new StringBody(getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            mpEntity.addPart("uid", new StringBody(_mw_pref.getUid()));
            mpEntity.addPart("rid", new StringBody(String.valueOf(rid)));
            mpEntity.addPart("comment", new StringBody(value(comment), "text/plain", Charset.forName("UTF-8")));
            if (image != null && image.isFile()) {
                mpEntity.addPart("image", new FileBody(image));
            }
            return runCommand(ADD_RECORD_COMMENT, mpEntity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return fail();
        }
    }

    /**
     * Deletes the signed-in user's record.
     */
    public RetVal deleteTrainingRecord(String rid) {
        return byRid(DELETE_TRAINING_RECORD, rid);
    }

    /**
     * Moves the record log keyed by timestamp to the given state (19 the record editor opened,
     * 20 the recording stopped, 21 the record saved for upload).
     */
    public RetVal changeRecordLogState(long timestamp, int state) {
        if (!hasLogin())
            return fail();
        List<NameValuePair> nameValuePairs = AuthPairs();
        nameValuePairs.add(new BasicNameValuePair("timestamp", String.valueOf(timestamp)));
        nameValuePairs.add(new BasicNameValuePair("state", String.valueOf(state)));
        return runCommand(CHANGE_RECORD_LOG_STATE, nameValuePairs);
    }

    /**
     * The start of the user's latest record of the upload type, as GMT "yyyy-MM-dd HH:mm:ss"
     * under "last_upload_time".
     */
    public RetVal getLastUploadTime(String uploadType) {
        if (!hasLogin())
            return fail();
        List<NameValuePair> nameValuePairs = AuthPairs();
        nameValuePairs.add(new BasicNameValuePair("upload_type", uploadType));
        return runCommand(GET_LAST_UPLOAD_TIME, nameValuePairs);
    }

    /**
     * The users who like the record; likeType is the record type (1 a sport record, 2 an event
     * post, 3 a shared post).
     */
    public RetVal getRecordLikeList(String rid, int likeType) {
        if (!hasLogin())
            return fail();
        List<NameValuePair> nameValuePairs = AuthPairs();
        nameValuePairs.add(new BasicNameValuePair("rid", rid));
        nameValuePairs.add(new BasicNameValuePair("like_type", String.valueOf(likeType)));
        return runCommand(GET_RECORD_LIKE_LIST, nameValuePairs);
    }

    /**
     * The full records of the user that started in the month (1 to 12) of the year, oldest
     * first; query_uid is sent only when non-null.
     */
    public RetVal queryTrainingRecordByMonth(String queryUid, int year, int month) {
        if (!hasLogin())
            return fail();
        List<NameValuePair> nameValuePairs = AuthPairs();
        if (queryUid != null) {
            nameValuePairs.add(new BasicNameValuePair("query_uid", queryUid));
        }
        nameValuePairs.add(new BasicNameValuePair("year", String.valueOf(year)));
        nameValuePairs.add(new BasicNameValuePair("month", String.valueOf(month)));
        return runCommand(QUERY_TRAINING_RECORD_BY_MONTH, nameValuePairs);
    }
}
