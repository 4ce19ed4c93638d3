/*
 * Runs one name search from position offset on a background thread and returns the parsed friend
 * list as the task result, or null. onPostExecute passes that value to an optional callback on the
 * UI thread.
 */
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
 * Loads one page of the users whose name matches, from position offset on. A failed search is
 * passed on as null; an empty list means no more matches.
 */
public class SearchFriendSimpleTask extends AsyncTask<Void, Void, ArrayList<Friend>> {
    /**
     * Cast to MWMainActivity in doInBackground; another context ends as a null result.
     */
    private Context mContext;
    private String searchName;
    /**
     * Sent unchanged to searchFriendSimple; a new task is needed for each page.
     */
    private int offset;
    private TaskCallback callback = null;

    public interface TaskCallback {
        void onFinish(ArrayList<Friend> friendArrayList);
    }

    public SearchFriendSimpleTask(Context context, String searchName, int offset) {
        this.mContext = context;
        this.searchName = searchName;
        this.offset = offset;
    }

    public void setupTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected ArrayList<Friend> doInBackground(Void... voids) {
        try {
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if (mwPref != null) {
                MwFriend mwFriend = new MwFriend(mwPref);
                MwBase.RetVal retVal = mwFriend.searchFriendSimple(searchName, offset);
                if (retVal.isOK()) {
                    // The parser gets the answer body plus the uid held in the prefs.
                    return Friend.getInstancesNew(retVal.ret_str, mwPref.getUid());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the prefs are null, the answer is not OK, or anything in the try throws.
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
