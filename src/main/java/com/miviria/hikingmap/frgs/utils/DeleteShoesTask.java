/*
 * Deletes one pair of shoes and refreshes the stored list. doInBackground calls
 * MwEquipment.deleteOwnerShoes, then getOwnerShoes, and stores that answer with
 * pref.setOwnerShoes, so the prefs hold the list as it stands after the delete. onPostExecute
 * hands the result and the same Shoes object to the callback.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwEquipment;
import com.miviria.hikingmap.datas.Shoes;
import com.miviria.hikingmap.utils.prefs.MwPref;

/**
 * Removes the shoes on the server, then reloads the owner's shoes into the prefs, and reports
 * success to the callback.
 */
public class DeleteShoesTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private Shoes mShoes;
    private TaskCallback callback = null;

    public interface TaskCallback {
        /**
         * shoes is the object given to the constructor, passed back unchanged.
         */
        void onFinish(boolean success, Shoes shoes);
    }

    public DeleteShoesTask(Context context, Shoes shoes) {
        mContext = context;
        mShoes = shoes;
    }

    public void setTaskCallback(TaskCallback cb) {
        this.callback = cb;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {
                MwEquipment mwEquipment = new MwEquipment(pref);
                MwBase.RetVal rv = mwEquipment.deleteOwnerShoes(mShoes.getId());
                if (rv.isOK()) {
                    // The reload runs only after the delete succeeded. If it fails, the stored
                    // list keeps the deleted shoes, but the task still reports true because the
                    // delete itself went through.
                    rv = mwEquipment.getOwnerShoes(null);
                    if (rv.isOK()) {
                        pref.setOwnerShoes(rv.ret_str);
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (callback != null) {
            callback.onFinish(success, mShoes);
        }
    }
}
