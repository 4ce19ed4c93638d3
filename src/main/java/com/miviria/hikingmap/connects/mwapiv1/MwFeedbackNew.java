package com.miviria.hikingmap.connects.mwapiv1;

import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Client for the feedback report list. Requests need the signed-in credentials; without them they
 * return FAIL and send nothing.
 */
public class MwFeedbackNew extends MwBase {
    public MwFeedbackNew(MwPref pref) {
        super(pref);
    }

    private static final String GET_FEEDBACK_REPORTS = "getFeedbackReports.php";

    public RetVal getFeedbackReports() {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            return runCommand(GET_FEEDBACK_REPORTS, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }
}
