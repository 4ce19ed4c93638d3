package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.datas.PopularTrack;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetPopularTracksTask extends AsyncTask<Void, Void, Boolean>{
    private Context mContext;
    private TaskCallback callback = null;

    /**
     * Starts as an empty list, so the callback gets an empty list rather than null when the
     * request fails or throws before parsing.
     */
    private ArrayList<PopularTrack> tracks = new ArrayList<>();

    public GetPopularTracksTask(Context mContext) {
        super();

        this.mContext = mContext;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean isOK = false;
        try {
            MWMainActivity activity = (MWMainActivity)mContext;
            MwPref pref = activity.getPref();
            if (pref != null) {
                MwUser mwUser = new MwUser(pref);
                MwBase.RetVal retVal = mwUser.getPopularTracks();
                if (retVal.isOK()) {
                    // The flag is set before parsing. If PopularTrack.getInstances throws, the
                    // result is still true and tracks keeps its empty list.
                    isOK = true;
                    tracks = PopularTrack.getInstances(retVal.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isOK;
    }

    @Override
    protected void onPostExecute(Boolean isOK) {
        super.onPostExecute(isOK);
        if (callback != null) {
            callback.onFinish(isOK, tracks);
        }
    }

    public interface TaskCallback {
        void onFinish(boolean isOK, ArrayList<PopularTrack> tracks);
    }
}
