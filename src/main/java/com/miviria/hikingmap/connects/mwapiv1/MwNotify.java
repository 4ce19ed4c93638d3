/*
 * Wraps the notification endpoints: an unread count, a page of notifications before a time,
 * marking one notification viewed, and the must-read list. Each method checks the stored
 * signature, uid and password. It then appends its parameters to the signing pairs from AuthPairs
 * and passes them to the inherited runCommand. The two query methods fill query_uid with the
 * signed-in uid when no uid is given.
 */
package com.miviria.hikingmap.connects.mwapiv1;

import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Client for the notification endpoints. Requests need the signed-in credentials; without them they
 * return FAIL and send nothing.
 */
public class MwNotify extends MwBase {
    /**
     * pref goes to MwBase; each guard here reads the credentials back through _mw_pref.
     */
    public MwNotify(MwPref pref) {
        super(pref);
    }

    private static final String GET_NOTIFY_UNREAD_COUNT = "getNotifyUnreadCount.php";
    private static final String QUERY_NOTIFY_LIST_BY_DATE = "queryNotifyListByDate.php";
    private static final String SET_NOTIFY_VIEWED = "setNotifyViewed.php";

    /**
     * query_uid defaults to the signed-in uid when qUid is null.
     */
    public RetVal getNotifyUnreadCount(String qUid) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            // With qUid null and the signed-in uid "42", query_uid goes out as "42", so the
            // parameter is never left out.
            if (qUid != null) {
                nameValuePairs.add(new BasicNameValuePair("query_uid", qUid));
            } else {
                nameValuePairs.add(new BasicNameValuePair("query_uid", _mw_pref.getUid()));
            }
            return runCommand(GET_NOTIFY_UNREAD_COUNT, nameValuePairs);
        } else {
            // Only err_type is set, to FAIL, and no request is made.
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * Up to limit notifications older than startTime (epoch seconds). query_uid defaults to the
     * signed-in uid when qUid is null.
     */
    public RetVal queryNotifyListByDate(String qUid, long startTime, int limit) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            if (qUid != null) {
                nameValuePairs.add(new BasicNameValuePair("query_uid", qUid));
            } else {
                nameValuePairs.add(new BasicNameValuePair("query_uid", _mw_pref.getUid()));
            }
            // Both numbers go out as decimal text; startTime 1000 and limit 20 send "1000" and
            // "20".
            nameValuePairs.add(new BasicNameValuePair("start_time", String.valueOf(startTime)));
            nameValuePairs.add(new BasicNameValuePair("limit", String.valueOf(limit)));
            return runCommand(QUERY_NOTIFY_LIST_BY_DATE, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    public RetVal setNotifyViewed(String notifyId) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            // notifyId is passed unchanged as notify_id; no other parameter is added.
            nameValuePairs.add(new BasicNameValuePair("notify_id", notifyId));
            return runCommand(SET_NOTIFY_VIEWED, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    private static final String GET_MUST_READ_NOTIFY = "getMustReadNotify.php";

    /**
     * The notifications the user must read, each carrying its app command in "extra".
     */
    public RetVal getMustReadNotify() {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            // No parameters beyond the signing pairs are sent.
            List<NameValuePair> nameValuePairs = AuthPairs();
            return runCommand(GET_MUST_READ_NOTIFY, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }
}
