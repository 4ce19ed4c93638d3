/*
 * Fetches the ad board for a named page on a background thread and hands the success flag and the
 * parsed AdsBoard to an optional callback on the UI thread. doInBackground gets preferences
 * through the context cast to MWMainActivity, calls the user API with the page name, and builds
 * the board from the reply text.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.datas.AdsBoard;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class ShowAdsBoardTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private String showPage;
    private AdsBoard adsBoard;
    private TaskCallback callback = null;

    public ShowAdsBoardTask(Context context, String showPage) {
        mContext = context;
        this.showPage = showPage;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean isOk = false;
        try {
            final MWMainActivity mWMainActivity = (MWMainActivity) mContext;
            final MwPref pref = mWMainActivity.getPref();
            if (pref != null) {
                MwUser mrecord = new MwUser(pref);
                MwBase.RetVal res = mrecord.showAdsBoard(showPage);
                if (res.isOK()) {
                    // Success is set before parsing, so if AdsBoard.getInstances throws, the catch
                    // below still leaves a true result with adsBoard null.
                    isOk = true;
                    adsBoard = AdsBoard.getInstances(res.ret_str);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isOk;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            // On failure adsBoard is still null, so the callback must handle a null board in both
            // cases.
            callback.onFinish(result, adsBoard);
        }
    }

    public interface TaskCallback {
        void onFinish(boolean isOk, AdsBoard adsBoard);
    }
}
