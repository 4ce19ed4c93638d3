/*
 * Fetches one challenge's details in the background and hands them to a registered callback on the
 * main thread. The caller builds the task with an activity context and a challenge id, sets the
 * callback, then executes. doInBackground gets the preferences from the activity, asks MwClub for
 * the challenge and parses the reply into challengeInfo. onPostExecute then reports the success
 * flag together with that object.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwClub;
import com.miviria.hikingmap.datas.ChallengeInfo;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class GetChallengeInfoTask extends AsyncTask<Void, Void, Boolean> {

  private Context mContext;
  private String challengeId;
  private ChallengeInfo challengeInfo;

  public void setTaskCallback(TaskCallback callback) {
    this.callback = callback;
  }

  private TaskCallback callback = null;

  public interface TaskCallback {
    void onFinish(boolean success, ChallengeInfo challengeInfo);
  }

  public GetChallengeInfoTask(Context context, String challengeId) {
    this.mContext = context;
    this.challengeId = challengeId;
  }

  @Override
  protected Boolean doInBackground(Void... params) {
    // Stays false when preferences are missing, the reply is not OK or anything throws, and the
    // callback then gets false with a null challengeInfo.
    Boolean resultBool = false;
    MwBase.RetVal retVal;

    try {
      // The context must be an MWMainActivity; any other type throws ClassCastException, which the
      // catch turns into a false result.
      MWMainActivity activity = (MWMainActivity) mContext;
      MwPref pref = activity.getPref();
      if (pref != null) {
        MwClub mwClub = new MwClub(pref);
        retVal = mwClub.getChallengeInfo(challengeId);

        if (retVal.isOK()) {
          resultBool = true;
          challengeInfo = ChallengeInfo.newInstance(retVal.ret_str);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return resultBool;
  }

  @Override
  protected void onPostExecute(Boolean aBoolean) {
    super.onPostExecute(aBoolean);

    if (callback != null) {
      callback.onFinish(aBoolean, challengeInfo);
    }
  }
}
