/*
 * Fetches extra details for one climbing photo on a background thread and copies them into the
 * ClimbPhoto the caller passed in. doInBackground gets the preferences from the hosting
 * MWMainActivity, asks MwUser for the photo info and sets each JSON field that is present and not
 * null. onPostExecute then hands the success flag and that same photo object to the callback, if
 * one was set.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.datas.ClimbPhoto;
import com.miviria.hikingmap.datas.ObjectComment;
import com.miviria.hikingmap.datas.UserBasicInfo;
import com.miviria.hikingmap.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPhotoInfoTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private ClimbPhoto climbPhoto;
    /**
     * Passed unchanged to MwUser.getClimbPhotoInfo with the photo.
     */
    private boolean showAll;
    private TaskCallback callback = null;

    public GetPhotoInfoTask(Context context, ClimbPhoto climbPhoto, boolean showAll) {
        super();
        this.mContext = context;
        this.climbPhoto = climbPhoto;
        this.showAll = showAll;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean isOK = false;
        try {
            // A context that is not an MWMainActivity throws ClassCastException here, and the
            // outer catch turns it into a false result.
            MWMainActivity activity = (MWMainActivity) mContext;
            MwPref pref = activity.getPref();
            if (pref != null) {
                MwUser mwUser = new MwUser(pref);
                MwBase.RetVal val;
                val = mwUser.getClimbPhotoInfo(climbPhoto, showAll);
                if (val.isOK()) {
                    // Success is set before parsing, so a malformed body still reports true and
                    // leaves the photo unchanged or only partly updated.
                    isOK = true;
                    try {
                        JSONObject jsonObject = new JSONObject(val.ret_str);
                        // Each key is checked with isNull, so a missing or null field keeps the
                        // photo's current value instead of throwing.
                        if (!jsonObject.isNull("user_name"))
                            climbPhoto.setUserName(jsonObject.getString("user_name"));
                        if (!jsonObject.isNull("user_img"))
                            climbPhoto.setIconPath(jsonObject.getString("user_img"));
                        if (!jsonObject.isNull("is_like"))
                            climbPhoto.setLike(jsonObject.getBoolean("is_like"));
                        if (!jsonObject.isNull("isFollowed"))
                            climbPhoto.setFollowed(Integer.parseInt(jsonObject.getString("isFollowed")) != 0);
                        if (!jsonObject.isNull("likes"))
                            climbPhoto.setLikeUsers(UserBasicInfo.getInstance(jsonObject.getJSONArray("likes")));
                        if (!jsonObject.isNull("comment_cnt"))
                            climbPhoto.setComment_cnt(jsonObject.getInt("comment_cnt"));
                        if (!jsonObject.isNull("comments"))
                            climbPhoto.setObjectComments(ObjectComment.getInstances(jsonObject.getJSONArray("comments")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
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
            // The callback gets the same ClimbPhoto instance the caller passed in, now changed in
            // place.
            callback.onFinish(isOK, climbPhoto);
        }
    }

    public interface TaskCallback {
        void onFinish(boolean isOK, ClimbPhoto climbPhoto);
    }

}
