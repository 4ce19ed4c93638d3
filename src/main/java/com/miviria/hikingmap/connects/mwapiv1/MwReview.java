/*
 * Fetches weekly and period reviews from the server. Both methods build on the pairs from
 * AuthPairs() and send them through runCommand under their endpoint name. getReviewPeriod adds its
 * four time fields in a fixed order: the period, then the period it is compared with.
 */
package com.miviria.hikingmap.connects.mwapiv1;

import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Client for the weekly review endpoints. Requests need the signed-in credentials; without them they
 * return FAIL and send nothing.
 */
public class MwReview extends MwBase {
    public MwReview(MwPref pref) {
        super(pref);
    }

    private static final String GET_LAST_WEEK_REPORT = "getLastWeekReport.php";
    private static final String GET_REVIEW_PERIOD = "getReviewPeriod.php";

    /**
     * The request holds only the auth pairs, so nothing sent from here chooses which week the
     * report covers.
     */
    public RetVal getLastWeekReport() {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            return runCommand(GET_LAST_WEEK_REPORT, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * The review of one period compared with another; the four times go out as decimal text.
     */
    public RetVal getReviewPeriod(long startTime, long endTime, long compareStartTime, long compareEndTime) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            // The times are sent exactly as passed. Nothing here checks that a start precedes its
            // end or that the ranges differ, and a negative value such as -1 goes out as "-1".
            nameValuePairs.add(new BasicNameValuePair("start_time", String.valueOf(startTime)));
            nameValuePairs.add(new BasicNameValuePair("end_time", String.valueOf(endTime)));
            nameValuePairs.add(new BasicNameValuePair("compare_start_time", String.valueOf(compareStartTime)));
            nameValuePairs.add(new BasicNameValuePair("compare_end_time", String.valueOf(compareEndTime)));
            return runCommand(GET_REVIEW_PERIOD, nameValuePairs);
        } else {
            // As in getLastWeekReport, this RetVal carries only err_type, with its other fields
            // left at their defaults.
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }
}
