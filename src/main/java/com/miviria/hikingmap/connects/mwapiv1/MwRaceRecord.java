/*
 * Looks up a user's record summary on the server. Each method checks the stored credentials,
 * starts from the pairs that AuthPairs() returns and adds one query_uid pair. It then passes the
 * endpoint name and pairs to runCommand and returns that RetVal unchanged.
 */
package com.miviria.hikingmap.connects.mwapiv1;

import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Client for the record summary endpoints. Requests need the signed-in credentials; without them
 * they return FAIL and send nothing.
 */
public class MwRaceRecord extends MwBase {
    public MwRaceRecord(MwPref pref) {
        super(pref);
    }

    private static final String GET_RECORD_SUMMARY = "getRecordSummary.php";
    private static final String GET_RECORD_SUMMARY_NEW = "getRecordSummaryNew.php";

    /**
     * The long id goes out as its decimal text, so 42 is sent as "42". Because a primitive can't
     * be null, this variant has no fallback to the signed-in uid.
     */
    public RetVal getRecordSummary(long queryId) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("query_uid", String.valueOf(queryId)));
            return runCommand(GET_RECORD_SUMMARY, nameValuePairs);
        } else {
            // Only err_type is set on this RetVal; every other field keeps the default that
            // RetVal's constructor gives it.
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * query_uid defaults to the signed-in uid when queryId is null.
     */
    public RetVal getRecordSummaryNew(String queryId) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            if (queryId != null) {
                nameValuePairs.add(new BasicNameValuePair("query_uid", queryId));
            } else {
                // The fallback uses the uid already checked non-null above, so query_uid is never
                // sent as a null value.
                nameValuePairs.add(new BasicNameValuePair("query_uid", _mw_pref.getUid()));
            }
            return runCommand(GET_RECORD_SUMMARY_NEW, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }
}
