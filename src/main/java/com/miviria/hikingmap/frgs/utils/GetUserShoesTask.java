/*
 * Fetches the shoes for a given id on a worker thread and passes the parsed list to an optional
 * callback on the UI thread, with null standing for any failure.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwEquipment;
import com.miviria.hikingmap.datas.Shoes;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetUserShoesTask extends AsyncTask<Void, Void, ArrayList<Shoes>> {

    private Context mContext;
    /**
     * Passed unchanged to getOwnerShoes.
     */
    private String queryId;
    private TaskCallback callback = null;

    public interface TaskCallback {
        void onFinish(ArrayList<Shoes> shoes);
    }

    public GetUserShoesTask(Context c, String id) {
        mContext = c;
        queryId = id;
    }

    public void setTaskCallback(TaskCallback cb) {
        this.callback = cb;
    }

    @Override
    protected ArrayList<Shoes> doInBackground(Void... params) {
        try {
            final MwPref mwPref = ((MWMainActivity) mContext).getPref();

            if (mwPref != null) {
                MwEquipment mwEquipment = new MwEquipment(mwPref);
                MwBase.RetVal result = mwEquipment.getOwnerShoes(queryId);
                if (result.isOK()) {
                    // Parsing runs inside the try, so a parse exception is logged and becomes a
                    // null result.
                    return Shoes.getInstances(result.ret_str);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<Shoes> shoes) {
        super.onPostExecute(shoes);

        // Receivers must handle null, which covers a missing pref, a failed request and any
        // exception.
        if(callback != null) {
            callback.onFinish(shoes);
        }
    }
}
