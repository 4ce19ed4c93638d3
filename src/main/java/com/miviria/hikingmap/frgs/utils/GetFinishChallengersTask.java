/*
 * Fetches the users who finished a given challenge from the club API on a background thread and
 * parses them with ChallengeUser.getInstances. The resulting list goes to the callback on the UI
 * thread. On any failure the callback still runs, receiving null.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwClub;
import com.miviria.hikingmap.datas.ChallengeUser;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetFinishChallengersTask extends AsyncTask<Void, Void, ArrayList<ChallengeUser>> {

    private static final String TAG = "GetFinishChallengersTask";
    private Context mContext;
    /**
     * Passed as-is to getFinishChallengers, with no check for null or empty.
     */
    private String challenge_id;
    private TaskCallback callback = null;

    public GetFinishChallengersTask(Context context, String id) {
        this.mContext = context;
        this.challenge_id = id;
    }

    public void setTaskCallback(TaskCallback taskCallback) {
        this.callback = taskCallback;
    }

    @Override
    protected ArrayList<ChallengeUser> doInBackground(Void... voids) {

        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {
                MwBase.RetVal ret = null;
                MwClub club = new MwClub(pref);

                ret = club.getFinishChallengers(challenge_id);

                if (ret.isOK()) {
                    // The parsed list is returned directly; only a non-OK response, a missing
                    // preference or an exception leads to the null below.
                    return ChallengeUser.getInstances(ret.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<ChallengeUser> challengeUsers) {
        super.onPostExecute(challengeUsers);

        if (callback != null) {
            // Runs for failures too, so the callback must handle a null list.
            callback.onFinish(challengeUsers);
        }
    }

    public interface TaskCallback {
        void onFinish(ArrayList<ChallengeUser> users);
    }
}
