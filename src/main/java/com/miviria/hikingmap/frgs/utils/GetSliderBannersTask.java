/*
 * Requests the slider banners through MwUser.getSliderBanners in the background, parses them with
 * SlideBanner.getInstances and hands the flag and the list to the callback on the UI thread. Needs
 * an MWMainActivity context; set the callback before the task completes.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.datas.SlideBanner;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

/**
 * Loads the banners of the wall's sliding strip.
 */
public class GetSliderBannersTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private TaskCallback callback = null;

    /**
     * Null until a successful request has been parsed, which is what the callback receives on
     * failure.
     */
    private ArrayList<SlideBanner> banners;

    public interface TaskCallback {
        void onFinish(boolean success, ArrayList<SlideBanner> banners);
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public GetSliderBannersTask(Context context) {
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean result = false;
        try {
            // A context that isn't an MWMainActivity throws ClassCastException here, which the
            // catch below takes, so the task reports false.
            MwPref mPref = ((MWMainActivity) mContext).getPref();
            if (mPref != null) {
                MwUser mUser = new MwUser(mPref);
                MwBase.RetVal retVal = mUser.getSliderBanners();
                if (retVal.isOK()) {
                    // Set ahead of parsing, so a throw from getInstances still reports true, with
                    // banners null.
                    result = true;
                    banners = SlideBanner.getInstances(retVal.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onFinish(result, banners);
        }
    }
}
