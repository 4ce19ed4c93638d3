package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.datas.Medal;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

/**
 * Loads a user's medals; a null uid asks for the signed-in user's. Every medal carries the queried
 * uid as its queryId. A failed load is passed on as null.
 */
public class GetMedalsTask extends AsyncTask<Void, Void, ArrayList<Medal>> {
    private Context mContext;
    private String uid;
    private TaskCallback callback = null;

    public interface TaskCallback {
        void onFinish(ArrayList<Medal> medals);
    }

    public GetMedalsTask(Context context, String uid) {
        this.mContext = context;
        this.uid = uid;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected ArrayList<Medal> doInBackground(Void... voids) {
        try {
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if (mwPref != null) {
                MwUser mwUser = new MwUser(mwPref);
                MwBase.RetVal retVal = mwUser.getUserMedal(uid);
                if (retVal.isOK()) {
                    // getUserMedal asks for the signed-in user when uid is null, so that is the
                    // query id then.
                    String queryId = uid != null ? uid : mwPref.getUid();
                    return Medal.getInstancesNew(retVal.ret_str, queryId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<Medal> medals) {
        super.onPostExecute(medals);
        if (callback != null) {
            callback.onFinish(medals);
        }
    }
}
