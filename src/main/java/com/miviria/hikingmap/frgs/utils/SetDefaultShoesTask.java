/*
 * Calls MwEquipment.setDefaultShoesNew with the shoes' id on a worker thread and hands the OK flag
 * to the callback on the main thread. The preferences come from the Context cast to
 * MWMainActivity.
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
 * Makes the shoes the user's default pair and reports success to the callback.
 * RemoveDefaultShoesTask clears the default instead.
 */
public class SetDefaultShoesTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private Shoes mShoes;
    private TaskCallback callback = null;

    public interface TaskCallback {
        void onFinish(boolean success);
    }

    public SetDefaultShoesTask(Context context, Shoes shoes) {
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
                // The answer body is ignored; only the OK flag is returned, straight from inside
                // the try.
                MwBase.RetVal rv = new MwEquipment(pref).setDefaultShoesNew(mShoes.getId());
                return rv.isOK();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the pref is null or anything above threw, including for a null shoes
        // object.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (callback != null) {
            // Runs on the main thread, so the callback may touch views.
            callback.onFinish(success);
        }
    }
}
