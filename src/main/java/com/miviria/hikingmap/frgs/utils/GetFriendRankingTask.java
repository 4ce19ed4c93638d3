/*
 * Fetches the friend ranking in the background and appends it to a FriendRankingFragment adapter
 * on the UI thread. A class-wide static flag lets only one instance at a time make the request. An
 * instance that finds the flag already set skips the request and returns an empty list, which
 * still reaches the adapter. Only the instance that set the flag clears it, in onPostExecute, and
 * isRunning exposes the flag to callers.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwFriend;
import com.miviria.hikingmap.datas.FriendRanking;
import com.miviria.hikingmap.frgs.FriendRankingFragment;
import com.miviria.hikingmap.frgs.HomeFragment;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetFriendRankingTask extends AsyncTask<Void, Void, ArrayList<FriendRanking>> {
    private Context mContext;
    private final HomeFragment _frag;
    private FriendRankingFragment.FriendRankingAdapter mAdapter;
    /**
     * Shared by every instance; it is claimed under the class lock in doInBackground and released
     * in onPostExecute by the claiming instance.
     */
    private static boolean mIsRunning = false;
    /**
     * True only for the instance that claimed the shared flag; it decides both whether this task
     * fetches and whether it releases the flag.
     */
    private boolean mOwnsFlag = false;

    public GetFriendRankingTask(Context context, FriendRankingFragment.FriendRankingAdapter adapter, HomeFragment frag) {
        mContext = context;
        mAdapter = adapter;
        _frag = frag;
    }

    @Override
    protected ArrayList<FriendRanking> doInBackground(Void... voids) {
        ArrayList<FriendRanking> rankings = new ArrayList<FriendRanking>();

        // Check-and-set under the class lock, so two tasks on different threads cannot both claim
        // the flag.
        synchronized (GetFriendRankingTask.class) {
            if (!mIsRunning) {
                mIsRunning = true;
                mOwnsFlag = true;
            }
        }
        if(mOwnsFlag) {
            try {
                MwPref pref = ((MWMainActivity) mContext).getPref();
                if (pref != null) {
                    MwFriend mwfriend = new MwFriend(pref);
                    MwBase.RetVal response = mwfriend.getFriendRanking();
                    if (response.isOK()) {
                        // A non-OK response, a null pref or any caught exception falls through to
                        // the empty list below.
                        return FriendRanking.getInstances(response.ret_str);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("EA_DEMO", "getFriendRankingTask error");
            }
        }

        return rankings;
    }

    @Override
    protected void onPostExecute(ArrayList<FriendRanking> friendRankings) {
        super.onPostExecute(friendRankings);

        if (mAdapter != null) {
            mAdapter.addFriendRankings(friendRankings);
            mAdapter.notifyDataSetChanged();
        }

        // A task that skipped the fetch must not clear the flag, or it would release it while the
        // owning task is still fetching.
        if (mOwnsFlag) {
            synchronized (GetFriendRankingTask.class) {
                mIsRunning = false;
            }
        }
    }

    public static boolean isRunning(){
        return mIsRunning;
    }

}
