package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.datas.DragIcon;
import com.miviria.hikingmap.datas.OnlineMarathonStatus;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

/**
 * Fetches the home top-banner payload once and parses the same body twice, into a DragIcon list
 * and an OnlineMarathonStatus list. Both lists go to a callback with the success flag in
 * onPostExecute. Both are fields written on the background thread, so either may be null when the
 * callback runs.
 */
public class GetIndexTopBannerTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = GetIndexTopBannerTask.class.getSimpleName();

    public interface TaskCallback {
        void onFinish(boolean isSuccess, ArrayList<DragIcon> dragIcons, ArrayList<OnlineMarathonStatus> statuses);
    }

    private Context mContext;
    /**
     * Both lists stay null unless the response is OK.
     */
    private ArrayList<DragIcon> dragIcons;
    private ArrayList<OnlineMarathonStatus> statuses;
    private TaskCallback callback = null;

    public GetIndexTopBannerTask(Context context) {
        mContext = context;
    }

    public void setupTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean isOK = false;
        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {
                MwUser mwuser = new MwUser(pref);
                MwBase.RetVal response = mwuser.getIndexTopBanner();
                if (response.isOK()) {
                    isOK = true;
                    // If this parser throws, the second is not attempted and both lists stay null
                    // while isOK is already true. If only the second throws, dragIcons is set and
                    // statuses stays null.
                    dragIcons = DragIcon.getInstances(response.ret_str);
                    statuses = OnlineMarathonStatus.getInstances(response.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOK;
    }

    @Override
    protected void onPostExecute(Boolean status) {
        super.onPostExecute(status);
        if (callback != null) {
            callback.onFinish(status, dragIcons, statuses);
        }
    }

}
