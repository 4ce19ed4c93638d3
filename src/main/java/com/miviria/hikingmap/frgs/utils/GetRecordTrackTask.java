/*
 * Fetches record tracks for a sport type and area in the background and reports them, with a
 * success flag, to an optional callback. doInBackground takes preferences from the hosting
 * MWMainActivity and calls MwUser.getRecordTracks with both ints. RecordTrack.getInstances parses
 * the reply into recordTracks. onPostExecute delivers the flag and the list on the UI thread.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.datas.RecordTrack;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetRecordTrackTask extends AsyncTask<Void, Void, Boolean> {

    public interface TaskCallback {
        void onFinish(boolean result, ArrayList<RecordTrack> recordTracks);
    }

    private TaskCallback callback = null;

    private Context mContext;
    /**
     * Passed to the server unchanged; this class does not check their ranges.
     */
    private int sportType;
    private int area;
    /**
     * Null until an OK reply has been parsed.
     */
    private ArrayList<RecordTrack> recordTracks;

    public GetRecordTrackTask(Context context, int sportType, int area) {
        this.mContext = context;
        this.sportType = sportType;
        this.area = area;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean ret = false;
        try{
            // Requires an MWMainActivity context; a failed cast is caught and reported as false.
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if(mwPref != null) {
                MwUser mwUser = new MwUser(mwPref);
                MwBase.RetVal retVal = mwUser.getRecordTracks(this.sportType, this.area);
                if(retVal.isOK()) {
                    // The flag is set before parsing, so a parse exception reports true with a
                    // null list.
                    ret = true;
                    this.recordTracks = RecordTrack.getInstances(retVal.ret_str);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            // Runs on the UI thread; with no callback set, nothing happens.
            callback.onFinish(result, recordTracks);
        }
    }
}
