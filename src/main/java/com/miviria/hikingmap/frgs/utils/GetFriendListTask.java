package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwFriend;
import com.miviria.hikingmap.datas.Friend;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

/**
 * Loads the friends (the users followed) of one user, or of the signed-in user when the query uid
 * is null, and hands them to the callback. The list is null when the load failed.
 */
public class GetFriendListTask extends AsyncTask<Void, Void, ArrayList<Friend>> {

    private Context mContext;
    private String queryUid;
    private TaskCallback callback = null;

    public interface TaskCallback {
        void onFinish(ArrayList<Friend> friends);
    }

    public GetFriendListTask(Context context, String queryUid) {
        mContext = context;
        this.queryUid = queryUid;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected ArrayList<Friend> doInBackground(Void... voids) {
        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {
                MwFriend mwFriend = new MwFriend(pref);
                MwBase.RetVal retVal = mwFriend.getFriendList(queryUid);
                if (retVal.isOK()) {
                    return Friend.getInstances(retVal.ret_str, queryUid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<Friend> friends) {
        super.onPostExecute(friends);
        if (callback != null) {
            callback.onFinish(friends);
        }
    }
}
