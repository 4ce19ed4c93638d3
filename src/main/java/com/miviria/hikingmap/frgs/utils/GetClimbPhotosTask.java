/*
 * Loads the user's climb photos in the background, passing the showAll flag through to
 * MwUser.getClimbPhotos. It delivers the list and a success flag to a callback on the main thread.
 * The list lives in a field that doInBackground replaces on success and onPostExecute reads.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.datas.ClimbPhoto;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetClimbPhotosTask extends AsyncTask<Void, Void, Boolean> {

  private Context mContext;
  private boolean showAll;
  /**
   * Starts as an empty list, so a failed request delivers an empty list and false rather than
   * null.
   */
  ArrayList<ClimbPhoto> photos = new ArrayList<>();

  /**
   * Register before execute; callback is read only in onPostExecute.
   */
  public void setupTaskCallback(TaskCallback callback) {
    this.callback = callback;
  }

  private TaskCallback callback = null;

  public interface TaskCallback {
    void onFinish(boolean aBoolean, ArrayList<ClimbPhoto> photos);
  }

  public GetClimbPhotosTask(Context context, boolean showAll) {
    this.mContext = context;
    this.showAll = showAll;
  }

  @Override
  protected Boolean doInBackground(Void... params) {
    Boolean resultBool = false;
    MwBase.RetVal retVal;

    try {
      MWMainActivity activity = (MWMainActivity) mContext;
      MwPref pref = activity.getPref();
      if (pref != null) {
        MwUser mwUser = new MwUser(pref);
        retVal = mwUser.getClimbPhotos(showAll);

        if (retVal.isOK()) {
          resultBool = true;
          // Replaces the initial empty list with whatever getInstances returns for the reply text.
          photos = ClimbPhoto.getInstances(retVal.ret_str);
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
      callback.onFinish(aBoolean, photos);
    }
  }
}
