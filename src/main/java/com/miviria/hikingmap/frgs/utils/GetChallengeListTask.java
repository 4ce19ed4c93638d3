/*
 * Loads the challenges of one club in the background and passes the parsed list to a callback on
 * the main thread. doInBackground reads preferences from the MWMainActivity context, requests the
 * club's challenges through MwClub and parses the reply. onPostExecute forwards whatever came
 * back.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwClub;
import com.miviria.hikingmap.datas.ChallengeInfo;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetChallengeListTask extends AsyncTask<Void, Void, ArrayList<ChallengeInfo>> {

  private Context mContext;
  private TaskCallback callback = null;
  private String clubId;

  public void setTaskCallback(TaskCallback callback) {
    this.callback = callback;
  }

  public interface TaskCallback {
    void onFinish(ArrayList<ChallengeInfo> challengeInfos);
  }

  public GetChallengeListTask(Context context, String clubId) {
    this.mContext = context;
    this.clubId = clubId;
  }

  @Override
  protected ArrayList<ChallengeInfo> doInBackground(Void... params) {
    try {
      MWMainActivity activity = (MWMainActivity) mContext;
      MwPref pref = activity.getPref();
      if (pref != null) {
        MwClub mwClub = new MwClub(pref);

        MwBase.RetVal retVal = mwClub.getClubChallenges(clubId);
        if (retVal.isOK()) {
          return ChallengeInfo.getInstances(retVal.ret_str);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Null, not an empty list, marks failure: missing preferences, a reply that is not OK, or any
    // exception. Callback implementations must therefore accept a null list.
    return null;
  }

  @Override
  protected void onPostExecute(ArrayList<ChallengeInfo> challengeInfos) {
    super.onPostExecute(challengeInfos);

    // The callback must be set through setTaskCallback before execute; without it the result is
    // dropped.
    if (callback != null) {
      callback.onFinish(challengeInfos);
    }
  }
}
