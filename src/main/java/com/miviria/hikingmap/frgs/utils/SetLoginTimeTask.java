/*
 * Reports the user's login time to the server on a background thread, using preferences from the
 * context cast to MWMainActivity; the task has no result and no callback.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class SetLoginTimeTask extends AsyncTask<Void, Void, Void> {
    public static final String TAG = "SetLoginTimeTask";
    private Context mContext;

    public SetLoginTimeTask(Context context) {
        mContext = context;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // No exception is caught in this method, so a context that is not an MWMainActivity throws
        // here.
        final MWMainActivity mWMainActivity = (MWMainActivity) mContext;
        final MwPref pref = mWMainActivity.getPref();
        // When preferences are null, no request is sent.
        if (pref != null) {
            MwUser mrecord = new MwUser(pref);
            MwBase.RetVal res = mrecord.setLoginTime();
            res.isOK();
        }
        return null;
    }
}
