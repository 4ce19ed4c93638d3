/*
 * Runs on a worker thread: adds or updates the shoes through MwEquipment.addOwnerShoes, reads a
 * new id from the answer, then fetches the owner's whole shoe list and stores it in the
 * preferences. The same Shoes object is changed in place and handed to the callback on the main
 * thread. The Context must be the MWMainActivity that holds the preferences.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwEquipment;
import com.miviria.hikingmap.datas.Shoes;
import com.miviria.hikingmap.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds the shoes (no id yet) or saves them (with an id), then reloads the owner's shoes into the
 * prefs. New shoes get the id the server answers with. The callback gets the shoes back either way.
 */
public class UpdateShoesTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private Shoes mShoes;
    private TaskCallback callback = null;

    public interface TaskCallback {
        void onFinish(boolean success, Shoes shoes);
    }

    public UpdateShoesTask(Context context, Shoes shoes) {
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
            if (pref == null) {
                return false;
            }
            MwEquipment mwEquipment = new MwEquipment(pref);
            // A null or empty id counts as new; the second argument of addOwnerShoes is true only
            // for shoes that already have an id.
            boolean isNew = TextUtils.isEmpty(mShoes.getId());
            MwBase.RetVal rv = mwEquipment.addOwnerShoes(mShoes, !isNew);
            if (rv.isOK()) {
                if (isNew) {
                    try {
                        JSONObject obj = new JSONObject(rv.ret_str);
                        // An answer without an id, or a body that is not JSON, leaves the new
                        // shoes without an id while the task still succeeds.
                        if (!obj.isNull("id")) {
                            mShoes.setId(obj.getString("id"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                rv = mwEquipment.getOwnerShoes(null);
                if (rv.isOK()) {
                    pref.setOwnerShoes(rv.ret_str);
                }
                // True once the add or update was OK, whether or not reloading the list worked.
                return true;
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
