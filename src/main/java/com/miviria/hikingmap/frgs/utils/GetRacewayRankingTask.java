/*
 * Fetches the ranking list for one raceway off the main thread and hands it to an optional
 * listener. doInBackground reads the preferences from the hosting activity, asks MwUser for
 * rankings by the raceway's id and ranking type, and parses the reply into rankingItems.
 * onPostExecute then passes the success flag and that list to the callback on the UI thread. A
 * callback set after the task finishes is never told anything.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.datas.Raceway;
import com.miviria.hikingmap.datas.RankingItem;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetRacewayRankingTask extends AsyncTask<Void, Void, Boolean> {

    public interface TaskCallback {
        void onFinish(boolean result, ArrayList<RankingItem> rankingItems);
    }

    private TaskCallback callback = null;

    private Context mContext;
    private Raceway raceway;
    /**
     * Filled only when the server reply is OK and parsing completes; otherwise it stays null, so
     * callers get null alongside the flag.
     */
    private ArrayList<RankingItem> rankingItems;

    public GetRacewayRankingTask(Context context, Raceway raceway) {
        this.mContext = context;
        this.raceway = raceway;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean ret = false;
        try{
            // The context must be an MWMainActivity; any other context throws here, and the catch
            // below turns that into a false result.
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if(mwPref != null) {
                MwUser mwUser = new MwUser(mwPref);
                MwBase.RetVal retVal = mwUser.getRacewayRanking(this.raceway.getRacewayId(),
                        this.raceway.getRankingType());
                if(retVal.isOK()) {
                    // The flag marks an OK server reply and is set before parsing, so an exception
                    // from getInstances leaves the result true with a null list.
                    ret = true;
                    this.rankingItems = RankingItem.getInstances(retVal.ret_str);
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
                // Runs on the UI thread; when no callback is set, the result is discarded.
                callback.onFinish(result, rankingItems);
            }
    }
}
