/*
 * Fetches the users who liked a record with MwRecord.getRecordLikeList on a background thread and
 * parses them with Like.getInstances. The result is added to the given adapter on the main thread.
 * A null result means failure and leaves the adapter untouched.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwRecord;
import com.miviria.hikingmap.datas.Like;
import com.miviria.hikingmap.utils.prefs.MwPref;
import com.miviria.hikingmap.views.LikeListView;

import java.util.ArrayList;

/**
 * Loads the users who like a record (likeType is the record type: 1 a sport record, 2 an event
 * post, 3 a shared post) into the like list's adapter. A failed load leaves the list empty.
 */
public class getLikeListRecordTask extends AsyncTask<Void, Void, ArrayList<Like>> {
    private Context mContext;
    /**
     * The adapter is held strongly until the task ends and is updated from onPostExecute on the
     * main thread.
     */
    private LikeListView.LikeAdapter mAdapter;
    private String rid;
    private int likeType;

    public getLikeListRecordTask(Context context, LikeListView.LikeAdapter adapter, String rid, int likeType) {
        this.mContext = context;
        this.mAdapter = adapter;
        this.rid = rid;
        this.likeType = likeType;
    }

    @Override
    protected ArrayList<Like> doInBackground(Void... voids) {
        try {
            // A context that is not an MWMainActivity throws here, and the catch below returns
            // null.
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if (mwPref != null) {
                MwRecord mwRecord = new MwRecord(mwPref);
                // The rid and likeType are passed on unchanged; the server's answer decides what a
                // bad pair returns.
                MwBase.RetVal retVal = mwRecord.getRecordLikeList(rid, likeType);
                if (retVal.isOK()) {
                    return Like.getInstances(retVal.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<Like> likes) {
        super.onPostExecute(likes);
        // A failed load adds nothing, so rows already in the adapter remain.
        if (likes != null) {
            mAdapter.add(likes, true);
            // The adapter must be told its data changed, or the list keeps drawing its old rows.
            mAdapter.notifyDataSetChanged();
        }
    }
}
