/*
 * Fetches the mall checkout fields in the background and reports them, with a success flag, to a
 * callback on the main thread. doInBackground stores the parsed object in checkoutField, and
 * onPostExecute reads it, which AsyncTask runs only after the background work has ended.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwMall;
import com.miviria.hikingmap.datas.MallCartCheckoutField;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class GetCheckoutFieldsTask extends AsyncTask<Void, Void, Boolean> {

  private Context mContext;
  private MallCartCheckoutField checkoutField;

  public void setTaskCallback(TaskCallback callback) {
    this.callback = callback;
  }

  private TaskCallback callback = null;

  public interface TaskCallback {
    void onFinish(boolean aBoolean, MallCartCheckoutField field);
  }

  public GetCheckoutFieldsTask(Context context) {
    this.mContext = context;
  }

  @Override
  protected Boolean doInBackground(Void... params) {
    // False unless the reply is OK; in that case checkoutField stays null and the callback gets
    // false with null.
    Boolean resultBool = false;
    MwBase.RetVal retVal;

    try {
      MWMainActivity activity = (MWMainActivity) mContext;
      MwPref pref = activity.getPref();
      if (pref != null) {
        MwMall mwMall = new MwMall(pref);
        retVal = mwMall.getCheckoutFields();

        if (retVal.isOK()) {
          resultBool = true;
          // resultBool is already true here, so if getInstances throws, the callback still
          // receives true with checkoutField left null.
          checkoutField = MallCartCheckoutField.getInstances(retVal.ret_str);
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
      callback.onFinish(aBoolean, checkoutField);
    }
  }
}
