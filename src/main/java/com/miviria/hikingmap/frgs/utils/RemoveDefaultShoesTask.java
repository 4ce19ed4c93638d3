/*
 * Sends the value "-1" through MwEquipment.setDefaultShoesNew in the background and reports
 * whether the server replied OK. The preferences come from the hosting MWMainActivity;
 * onPostExecute passes the flag to the optional callback on the UI thread.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwEquipment;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class RemoveDefaultShoesTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;

    private TaskCallback callback = null;

    public void setTaskCallback(TaskCallback cb) {
        this.callback = cb;
    }

    public RemoveDefaultShoesTask(Context context) {
        this.mContext = context;
    }

    public interface TaskCallback {
        void onFinish(boolean success);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean ret = false;

        try {
            // A context that is not an MWMainActivity, or any other exception, is caught and
            // leaves the result false, as does a null preference object.
            MwPref pref = ((MWMainActivity)mContext).getPref();
            if (pref != null) {
                MwEquipment mwe = new MwEquipment(pref);
                MwBase.RetVal retVal = mwe.setDefaultShoesNew("-1");

                if (retVal.isOK())
                    ret = true;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    protected void onPostExecute(Boolean ret) {
        super.onPostExecute(ret);
        if (callback != null)
            callback.onFinish(ret);
    }
}
