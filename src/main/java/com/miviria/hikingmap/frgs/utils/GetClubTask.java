/*
 * Fetches one club by id using a supplied MwPref and builds a Group from the club_info object of
 * the reply. It reports a success flag and the group to a callback. Unlike the context-based
 * tasks, it needs no activity and takes the preferences directly.
 */
package com.miviria.hikingmap.frgs.utils;

import android.os.AsyncTask;

import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwClub;
import com.miviria.hikingmap.datas.Group;
import com.miviria.hikingmap.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class GetClubTask extends AsyncTask<Void, Void, Boolean> {

  public interface TaskCallback {
    void onFinish(boolean aBoolean, Group group);
  }

  private MwPref pref;
  private String clubId;
  private Group mGroup;

  public GetClubTask(MwPref pref, String clubId) {
    this.pref = pref;
    this.clubId = clubId;
  }

  public void setupTaskCallback(TaskCallback callback) {
    this.callback = callback;
  }

  private TaskCallback callback = null;

  @Override
  protected Boolean doInBackground(Void... params) {
    boolean ret = false;

    MwClub mwClub = new MwClub(pref);
    MwBase.RetVal retVal = mwClub.getClub(clubId);
    if (retVal.isOK()) {
      try {
        JSONObject jsonObject = new JSONObject(retVal.ret_str);
        // getJSONObject throws when club_info is absent, and the catch below leaves mGroup null.
        mGroup = Group.newInstance(jsonObject.getJSONObject("club_info"));
      } catch (JSONException e) {
        e.printStackTrace();
      }
      // Success follows from the OK reply alone, so a JSON error still reports true with a null
      // group.
      ret = true;
    }

    return ret;
  }

  @Override
  protected void onPostExecute(Boolean aBoolean) {
    super.onPostExecute(aBoolean);

    if (callback != null) {
      callback.onFinish(aBoolean, mGroup);
    }
  }
}
