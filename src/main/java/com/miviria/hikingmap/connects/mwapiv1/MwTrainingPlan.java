/*
 * Sends the signed-in user's training plan requests. Each public method checks the signature, uid
 * and password first. If all three are set, it appends its own fields to the pairs from AuthPairs
 * and passes them, with its endpoint name, to runCommand, returning that RetVal unchanged.
 * createTrainingPlan and getTrainingPlanEstimate build the same five fields, so one set of
 * arguments gives both an estimate and a stored plan. The other three methods send only the auth
 * pairs.
 */
package com.miviria.hikingmap.connects.mwapiv1;

import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * Client for the training plan endpoints. Requests need the signed-in credentials; without them
 * they return FAIL and send nothing.
 */
public class MwTrainingPlan extends MwBase {
    /**
     * The constructor checks no credentials; each call checks them, so the object can be built
     * before sign-in.
     */
    public MwTrainingPlan(MwPref pref) {
        super(pref);
    }

    /**
     * Endpoint file names given to runCommand; each public method uses exactly one of them.
     */
    private static final String CREATE_TRAINING_PLAN = "createTrainingPlan.php";
    private static final String DELETE_TRAINING_PLAN = "deleteTrainingPlan.php";
    private static final String GET_TRAINING_PLAN = "getTrainingPlan.php";
    private static final String GET_TRAINING_PLAN_ESTIMATE = "getTrainingPlanEstimate.php";
    private static final String GET_USER_RUN_LEVEL = "getUserRunLevel.php";

    /**
     * trainingDays goes out as a JSON array of strings, e.g. ["1","3","5"]; null sends "[]".
     */
    public RetVal createTrainingPlan(int targetType, int gradeType, String grade, String endDate, ArrayList<String> trainingDays) {
        // The test is only for null, so an empty signature, uid or password passes and goes out as
        // it is.
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            // The numbers go out as decimal text, e.g. targetType 2 becomes "2". grade and endDate
            // are passed on unchanged.
            nameValuePairs.add(new BasicNameValuePair("target_type", String.valueOf(targetType)));
            nameValuePairs.add(new BasicNameValuePair("grade_type", String.valueOf(gradeType)));
            nameValuePairs.add(new BasicNameValuePair("grade", grade));
            nameValuePairs.add(new BasicNameValuePair("end_date", endDate));
            // A null list and an empty list both give "[]", so the server cannot tell them apart.
            JSONArray days = new JSONArray();
            if (trainingDays != null) {
                for (String day : trainingDays) {
                    // The order is kept and duplicates are not removed, so ["3","3"] goes out as
                    // ["3","3"].
                    days.put(day);
                }
            }
            nameValuePairs.add(new BasicNameValuePair("training_days", days.toString()));
            return runCommand(CREATE_TRAINING_PLAN, nameValuePairs);
        } else {
            // Only err_type is set on this fresh RetVal; every other field keeps the value RetVal
            // starts with.
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * Same fields as createTrainingPlan; the server only estimates, nothing is stored.
     */
    public RetVal getTrainingPlanEstimate(int targetType, int gradeType, String grade, String endDate, ArrayList<String> trainingDays) {
        // This builds the same fields as createTrainingPlan. A field added to one list has to be
        // added to the other, or the estimate and the stored plan are computed from different
        // input.
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("target_type", String.valueOf(targetType)));
            nameValuePairs.add(new BasicNameValuePair("grade_type", String.valueOf(gradeType)));
            nameValuePairs.add(new BasicNameValuePair("grade", grade));
            nameValuePairs.add(new BasicNameValuePair("end_date", endDate));
            JSONArray days = new JSONArray();
            if (trainingDays != null) {
                for (String day : trainingDays) {
                    days.put(day);
                }
            }
            nameValuePairs.add(new BasicNameValuePair("training_days", days.toString()));
            return runCommand(GET_TRAINING_PLAN_ESTIMATE, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * Sends only the auth pairs and returns runCommand's RetVal as it is.
     */
    public RetVal getTrainingPlan() {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            return runCommand(GET_TRAINING_PLAN, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * No plan id is sent, only the auth pairs, so the credentials alone decide which plan the
     * server removes.
     */
    public RetVal deleteTrainingPlan() {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            return runCommand(DELETE_TRAINING_PLAN, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * No answer is cached here, unlike the workout type list, so every call reaches runCommand.
     */
    public RetVal getUserRunLevel() {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            return runCommand(GET_USER_RUN_LEVEL, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }
}
