/*
 * Posts a text comment on a race plan in the background. doInBackground sends the plan id, as a
 * string, and the text through MwRace.addRacePlanComment, and onPostExecute hands the OK flag and
 * the parsed ObjectComment to the callback on the UI thread. The comment field carries the parsed
 * comment from the one step to the other. No photo is sent, unlike the record comment tasks.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwRace;
import com.miviria.hikingmap.datas.ObjectComment;
import com.miviria.hikingmap.datas.RacePlan;
import com.miviria.hikingmap.utils.prefs.MwPref;

import org.json.JSONObject;

/**
 * Comments on a race plan and hands the comment the server made back to the callback.
 */
public class AddRacePlanCommentTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private RacePlan racePlan;
    private String text;
    private ObjectComment comment;
    private RacePlanCommentCallback callback = null;

    /**
     * Only read in onPostExecute, so set it before execute(); otherwise the result is dropped.
     */
    public void setRacePlanCommentCallback(RacePlanCommentCallback callback) {
        this.callback = callback;
    }

    public AddRacePlanCommentTask(Context context, RacePlan racePlan, String text) {
        mContext = context;
        this.racePlan = racePlan;
        this.text = text;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean isOk = false;
        try {
            // A context that is not an MWMainActivity throws here, and the catch makes the task
            // report false.
            final MWMainActivity mWMainActivity = (MWMainActivity) mContext;
            final MwPref pref = mWMainActivity.getPref();
            if (pref != null) {
                MwRace mwRace = new MwRace(pref);
                MwBase.RetVal res = mwRace.addRacePlanComment(String.valueOf(racePlan.getPlanId()), text);
                if (res.isOK()) {
                    // Success is set before the body is parsed, so a JSON error afterwards still
                    // reports true, with comment null.
                    isOk = true;
                    // A missing "comment" leaves comment null; the caller then changes nothing.
                    JSONObject jsonObject = new JSONObject(res.ret_str);
                    if (!jsonObject.isNull("comment")) {
                        comment = ObjectComment.newInstance(jsonObject.getJSONObject("comment"));
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isOk;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onFinish(result, comment);
        }
    }

    public interface RacePlanCommentCallback {
        /**
         * comment is null when the answer had none or could not be parsed, even if success is
         * true.
         */
        void onFinish(boolean success, ObjectComment comment);
    }
}
