/*
 * Runs the profile update through MwUser on a background thread, using the prefs of the hosting
 * MWMainActivity. Only after the update succeeds does it fetch the profile again and store that
 * answer in the prefs. The callback then gets the result on the main thread. The result reflects
 * the update alone, so a failed re-read still reports true.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.datas.UserProfile;
import com.miviria.hikingmap.utils.prefs.MwPref;

/**
 * Saves the profile (and the new picture, when a path is given), then reads the profile back from
 * the server into the prefs, so that every screen shows the saved values. Reports success to the
 * callback.
 */
public class UpdateUserInfoTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private UserProfile mProfile;
    private String mPhotoPath;
    private TaskCallback callback = null;

    public interface TaskCallback {
        void onFinish(boolean success);
    }

    public UpdateUserInfoTask(Context context, UserProfile profile, String photoPath) {
        mContext = context;
        mProfile = profile;
        mPhotoPath = photoPath;
    }

    public void setTaskCallback(TaskCallback cb) {
        this.callback = cb;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean ret = false;
        try {
            // The context must be an MWMainActivity; any other context throws ClassCastException,
            // which the catch below turns into false.
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {
                MwUser user = new MwUser(pref);
                MwBase.RetVal rv = user.updateUserInfo(mProfile, mPhotoPath);
                if (rv.isOK()) {
                    // This is set before the re-read, so a failed getUserInfo cannot turn a saved
                    // profile into a failure.
                    ret = true;
                    rv = user.getUserInfo();
                    if (rv.isOK()) {
                        // The answer text is stored as it came; when the re-read fails, the old
                        // owner info stays in the prefs.
                        pref.setOwnerInfoStr(rv.ret_str);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    protected void onPostExecute(Boolean ret) {
        super.onPostExecute(ret);
        // A callback set only after this runs never hears the result.
        if (callback != null)
            callback.onFinish(ret);
    }
}
