/*
 * Calls MwEquipment.setDefaultBike on a worker thread with the bike's id and passes whether the
 * server answered OK to the callback on the main thread. The Context must be the hosting
 * MWMainActivity; a wrong context, a null bike or any other exception reports false.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwEquipment;
import com.miviria.hikingmap.datas.Bike;
import com.miviria.hikingmap.utils.prefs.MwPref;

/**
 * Makes the bike the user's default bike and reports whether the server answered OK.
 */
public class SetDefaultBikeTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private Bike bike;

    private TaskCallback callback = null;

    public void setTaskCallback(TaskCallback cb) {
        this.callback = cb;
    }

    public SetDefaultBikeTask(Context context, Bike bike) {
        this.mContext = context;
        this.bike = bike;
    }

    public interface TaskCallback {
        void onFinish(boolean isSuccess);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Stays false unless the call returns an OK answer.
        boolean ret = false;

        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {
                MwEquipment mwe = new MwEquipment(pref);
                // The id is sent in its string form, as String.valueOf gives it.
                MwBase.RetVal retVal = mwe.setDefaultBike(String.valueOf(bike.getId()));

                if (retVal.isOK())
                    ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    protected void onPostExecute(Boolean ret) {
        super.onPostExecute(ret);
        // Without a callback the outcome is not reported anywhere.
        if (callback != null)
            callback.onFinish(ret);
    }
}
