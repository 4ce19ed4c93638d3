/*
 * Sends the wall requests of the signed-in user: it reads record events, event feeds and shares
 * along with their comment lists, creates shares and uploads share photos. Most methods add their
 * fields to the credential pairs and return runCommand's answer. postNewSharePhoto builds a
 * multipart body by hand so the picture file can travel with it. Creating a share and adding its
 * photos are separate calls, made in that order.
 */
package com.miviria.hikingmap.connects.mwapiv1;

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
 * Client for the wall events and shares: the events of records, event feeds, shares with their
 * photos, and the comments of both. Requests need the signed-in credentials; without them they
 * return FAIL and send nothing.
 */
public class MwEvent extends MwBase {
    /**
     * The credentials are read through _mw_pref on each call, not stored here.
     */
    public MwEvent(MwPref pref) {
        super(pref);
    }

    /**
     * Endpoint names given to runCommand; each method below uses exactly one.
     */
    private static final String GET_RECORD_EVENT = "getRecordEvent.php";
    private static final String GET_EVENT_FEED_BY_ID = "getEventFeedById.php";
    private static final String GET_EVENT_COMMENT_LIST = "getEventCommentList.php";
    private static final String GET_SHARE_BY_ID = "getShareById.php";
    private static final String GET_SHARE_COMMENT_LIST = "getShareCommentList.php";
    private static final String POST_SHARE = "postShare.php";
    private static final String POST_NEW_SHARE_PHOTO = "postNewSharePhoto.php";

    /**
     * rids goes out as a JSON array of strings: "7" and "9" give ["7","9"].
     */
    public RetVal getRecordEvent(ArrayList<String> rids) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            // rids must be non-null, since size() is called on it; an empty list still sends the
            // request, with rids set to "[]".
            JSONArray jsonArr = new JSONArray();
            for (int i = 0; i < rids.size(); i++) {
                jsonArr.put(rids.get(i));
            }
            nameValuePairs.add(new BasicNameValuePair("rids", jsonArr.toString()));
            return runCommand(GET_RECORD_EVENT, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    public RetVal getEventFeedById(String eventId) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            // Feed and comment list both key on event_id; only the endpoint differs.
            nameValuePairs.add(new BasicNameValuePair("event_id", eventId));
            return runCommand(GET_EVENT_FEED_BY_ID, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    public RetVal getEventCommentList(String eventId) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("event_id", eventId));
            return runCommand(GET_EVENT_COMMENT_LIST, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    public RetVal getShareById(String shareId) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            // Share and comment list both key on share_id; only the endpoint differs.
            nameValuePairs.add(new BasicNameValuePair("share_id", shareId));
            return runCommand(GET_SHARE_BY_ID, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    public RetVal getShareCommentList(String shareId) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("share_id", shareId));
            return runCommand(GET_SHARE_COMMENT_LIST, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * Creates a share of the given type with its text; the new share's id comes back in the
     * answer, and its photos follow with postNewSharePhoto.
     */
    public RetVal postShare(int shareType, String content) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            // The int goes out as decimal text; content goes out as given.
            nameValuePairs.add(new BasicNameValuePair("share_type", String.valueOf(shareType)));
            nameValuePairs.add(new BasicNameValuePair("content", content));
            return runCommand(POST_SHARE, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * Uploads the picture file at photoPath to the share as a multipart form, with its description
     * (UTF-8) and rotation in degrees. Missing credentials or a path that is not an existing
     * regular file return FAIL without a request.
     */
    public RetVal postNewSharePhoto(String shareId, String photoPath, String description, int rotate) {
        // photoPath is tested for null before new File is built, because new File(null) throws;
        // isFile then turns away missing paths and directories.
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null
                || photoPath == null || !new File(photoPath).isFile()) {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }

        MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            // The credential parts are added by hand because the body is multipart, not the
            // name-value list that AuthPairs returns.
            mpEntity.addPart("auth", new StringBody(getAuth()));
            mpEntity.addPart("token", new StringBody(getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            mpEntity.addPart("uid", new StringBody(_mw_pref.getUid()));
            // String.valueOf turns a null shareId into the text "null" rather than leaving the
            // field out.
            mpEntity.addPart("share_id", new StringBody(String.valueOf(shareId)));
            // Unlike shareId, description is left out entirely when null.
            if (description != null) {
                mpEntity.addPart("description", new StringBody(description, "text/plain", Charset.forName("UTF-8")));
            }
            // rotate goes out as decimal text: 90 becomes "90".
            mpEntity.addPart("rotate", new StringBody(String.valueOf(rotate)));
            mpEntity.addPart("file", new FileBody(new File(photoPath)));
            return runCommand(POST_NEW_SHARE_PHOTO, mpEntity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }
}
