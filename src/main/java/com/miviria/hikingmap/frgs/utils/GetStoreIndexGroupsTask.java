/*
 * Requests the store's home page once on a background thread, parses two lists from the same
 * answer, and delivers both with a success flag to an optional callback on the UI thread. State
 * passes through the groups and sliders fields: doInBackground writes them and onPostExecute reads
 * them. No callback is made if the task is cancelled.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwMall;
import com.miviria.hikingmap.datas.MallGroup;
import com.miviria.hikingmap.datas.MallSlider;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

/**
 * Loads the store's home page: its product groups and the slider banners of the same answer.
 */
public class GetStoreIndexGroupsTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Must be an MWMainActivity; any other context makes the cast throw, which ends as a false
     * result.
     */
    private Context mContext;
    private TaskCallback callback = null;

    /**
     * Written on the background thread and read in onPostExecute; AsyncTask makes these writes
     * visible there.
     */
    private ArrayList<MallGroup> groups;
    private ArrayList<MallSlider> sliders;

    public interface TaskCallback {
        void onFinish(boolean isSuccess, ArrayList<MallGroup> data, ArrayList<MallSlider> banners);
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public GetStoreIndexGroupsTask(Context context) {
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;
        try {
            MwPref mPref = ((MWMainActivity) mContext).getPref();
            if (mPref != null) {
                MwMall mMall = new MwMall(mPref);
                MwBase.RetVal retVal = mMall.getStoreIndexGroups();
                if (retVal.isOK()) {
                    result = true;
                    groups = MallGroup.getInstances(retVal.ret_str);
                    // Both parsers read the same body, groups first, so if the slider parse
                    // throws, the callback gets true with groups filled and banners null.
                    sliders = MallSlider.getInstances(retVal.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean successfull) {
        super.onPostExecute(successfull);
        if (callback != null) {
            callback.onFinish(successfull, groups, sliders);
        }
    }
}
