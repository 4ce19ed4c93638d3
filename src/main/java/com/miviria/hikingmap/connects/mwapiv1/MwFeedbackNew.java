/*
 * Sends the two feedback requests: a signed fetch of the report list and a multipart upload of one
 * report that may carry a photo. Both methods first check the stored signature, uid and password
 * on the inherited _mw_pref. They then pass the request to the inherited runCommand, the list
 * request as name/value pairs and the upload as a multipart entity. Without an earlier sign-in
 * that filled these three values, both calls stop at the guard.
 */
package com.miviria.hikingmap.connects.mwapiv1;

import com.miviria.hikingmap.connects.mwapiv1.data.MdbReport;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

/**
 * Client for the feedback report list. Requests need the signed-in credentials; without them they
 * return FAIL and send nothing.
 */
public class MwFeedbackNew extends MwBase {
    /**
     * pref goes to MwBase; both requests later read the signed-in credentials back through
     * _mw_pref.
     */
    public MwFeedbackNew(MwPref pref) {
        super(pref);
    }

    private static final String GET_FEEDBACK_REPORTS = "getFeedbackReports.php";

    public RetVal getFeedbackReports() {
        // All three stored values must be non-null; with the uid set but the password null, for
        // example, the else branch answers FAIL.
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            return runCommand(GET_FEEDBACK_REPORTS, nameValuePairs);
        } else {
            // Only err_type is set on this fresh RetVal, so callers must test it before reading
            // anything else from the result.
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    private static final String COMMIT_FEEDBACK = "commitFeedback.php";

    /**
     * Files a feedback report as a multipart form: its type, the reported user (report_uid, for
     * type 8), phone and description, each sent only when set, and the photo at photoPath when it
     * is an existing regular file. The report then shows in getFeedbackReports.
     */
    public RetVal commitFeedback(MdbReport report, String photoPath) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            try {
                // The credentials are added as form parts one by one because this request is a
                // multipart entity, not the name/value list that AuthPairs builds.
                mpEntity.addPart("auth", new StringBody(getAuth()));
                // The token is made by getToken from the stored signature and password.
                mpEntity.addPart("token", new StringBody(getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
                mpEntity.addPart("uid", new StringBody(_mw_pref.getUid()));
                if (report.getType() != null) {
                    mpEntity.addPart("type", new StringBody(report.getType()));
                }
                if (report.getReport_uid() != null) {
                    mpEntity.addPart("report_uid", new StringBody(report.getReport_uid()));
                }
                // Phone and description get an explicit UTF-8 text/plain body so free text keeps
                // any non-ASCII characters; type and report_uid use StringBody's default charset.
                if (report.getPhone() != null) {
                    mpEntity.addPart("phone", new StringBody(report.getPhone(), "text/plain", Charset.forName("UTF-8")));
                }
                if (report.getDescription() != null) {
                    mpEntity.addPart("description", new StringBody(report.getDescription(), "text/plain", Charset.forName("UTF-8")));
                }
                // isFile is false for a missing path or a directory, so the image part is then
                // left out and the rest of the report still goes out.
                if (photoPath != null && new File(photoPath).isFile()) {
                    mpEntity.addPart("image", new FileBody(new File(photoPath)));
                }
                return runCommand(COMMIT_FEEDBACK, mpEntity);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                RetVal ret_val = new RetVal();
                ret_val.err_type = ErrorType.FAIL;
                return ret_val;
            }
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }
}
