/*
 * Loads consecutive-sport data for a query id in the background and passes it to a callback only
 * when it loaded. doInBackground returns null on missing preferences, a reply that is not OK, or
 * an exception. onPostExecute then skips the callback entirely.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.datas.ConsecutiveSport;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class GetConsecutiveSportTask extends AsyncTask<Void, Void, ConsecutiveSport> {
  private Context mContext;
  private String queryId;
  private TaskCallback callback = null;
  private static final String TAG = "GetBestRacesTask";

  public void setTaskCallback(TaskCallback callback) { this.callback = callback; }

  public interface TaskCallback {
    void onFinish(ConsecutiveSport consecutiveSport);
  }

  public GetConsecutiveSportTask(Context context, String queryId) {
    this.mContext = context;
    this.queryId = queryId;
  }

  /**
   * The context must be an MWMainActivity; another type throws inside the try and the task yields
   * null.
   */
  @Override protected ConsecutiveSport doInBackground(Void... params) {
    MwBase.RetVal retVal;

    try {
      MWMainActivity activity = (MWMainActivity) mContext;
      MwPref pref = activity.getPref();
      if (pref == null) return null;

      MwUser mwUser = new MwUser(pref);
      retVal = mwUser.getConsecutiveSportNew(queryId);

      if (retVal.isOK()) {
        // The parsed object is returned as it is; if getInstances itself returns null, this is
        // treated the same as a failure.
        return ConsecutiveSport.getInstances(retVal.ret_str);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  @Override protected void onPostExecute(ConsecutiveSport consecutiveSport) {
    super.onPostExecute(consecutiveSport);

    if (callback != null) {
      // A null result is dropped without notifying the callback, so callers get no failure signal.
      if (consecutiveSport != null) {
        callback.onFinish(consecutiveSport);
      }
    }
  }
}
