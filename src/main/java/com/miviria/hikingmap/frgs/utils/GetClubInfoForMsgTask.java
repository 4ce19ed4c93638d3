/*
 * Fetches a club's name and member count by numeric id and hands them to a callback as two
 * strings. doInBackground parses the club info JSON into a two-element list, name first and member
 * count second. onPostExecute unpacks that list by position.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwClub;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

import org.json.JSONObject;

public class GetClubInfoForMsgTask extends AsyncTask<Void, Void, ArrayList<String>> {

  private Context context;
  private long targetId;
  public GetFriendInfoForMsgTask.TaskCallback callback = null;

  public interface TaskCallback {
    void onFinish(String clubName, String memberNum);
  }

  public GetClubInfoForMsgTask(Context context, long targetId) {
    this.context = context;
    this.targetId = targetId;
  }

  @Override
  protected ArrayList<String> doInBackground(Void... voids) {
    // Order matters: index 0 holds club_name and index 1 holds club_member_num, matching get(0)
    // and get(1) in onPostExecute.
    ArrayList<String> nameList = new ArrayList<>();

    try {
      MWMainActivity activity = (MWMainActivity) context;
      MwPref pref = activity.getPref();
      if (pref != null) {
        MwClub mwClub = new MwClub(pref);
        // The numeric id is sent as its decimal string, so 42 becomes "42".
        MwBase.RetVal retVal = mwClub.getClubInfo(String.valueOf(targetId));

        if (retVal.isOK()) {
          JSONObject updateObj = new JSONObject(retVal.ret_str);

          // optString returns a default instead of throwing for a missing key, so an OK reply
          // always yields both entries.
          nameList.add(updateObj.optString("club_name"));
          nameList.add(updateObj.optString("club_member_num"));
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return nameList;
  }

  @Override
  protected void onPostExecute(ArrayList<String> strings) {
    super.onPostExecute(strings);

    // The list is empty when the request failed
    if (callback != null && strings.size() >= 2) {
      // The member count arrives as a string, exactly as optString read it.
      callback.onFinish(strings.get(0), strings.get(1));
    }
  }
}
