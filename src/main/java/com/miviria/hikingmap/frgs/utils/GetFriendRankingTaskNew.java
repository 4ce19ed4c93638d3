/*
 * Loads a friend ranking for a date and query uid, fills a RankingAdapter and reports a TaskResult
 * and a list position through TaskCallback. onPreExecute checks connectivity on the UI thread and
 * marks NG_NO_NETWORK, so that doInBackground skips the request. doInBackground sets OK only for
 * an OK response, and also stores mwPref, which findSelfIndex later reads. onPostExecute may turn
 * the result into OK_NO_DATA, finds the current user's row and then calls the callback methods.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwFriend;
import com.miviria.hikingmap.datas.RankingAdapter;
import com.miviria.hikingmap.datas.RankingItem;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetFriendRankingTaskNew extends AsyncTask<Void, Void, ArrayList<RankingItem>> {
    private static final String TAG = GetFriendRankingTaskNew.class.getSimpleName();
    private Context mContext;
    private RankingAdapter mAdapter;
    private MwPref mwPref;
    /**
     * Starts as NG; onPreExecute may set NG_NO_NETWORK, doInBackground may set OK, and
     * onPostExecute may set OK_NO_DATA.
     */
    private TaskResult mTaskResult = TaskResult.NG;
    /**
     * The position passed to onSelection; it stays 0 unless a non-empty list arrives.
     */
    private int selfIndex = 0;

    private int rankingDate;
    private String query_uid;
    private TaskCallback callback = null;

    /**
     * After each run these three methods are called in this order, but only if setCallback was
     * called before onPostExecute.
     */
    public interface TaskCallback {
        void onFinish(TaskResult result);

        void onSelection(int degree);

        void updateRankingUI(ArrayList<RankingItem> rankings);
    }

    public GetFriendRankingTaskNew(Context context, RankingAdapter adapter, int date, String queryUid) {
        mContext = context;
        mAdapter = adapter;
        rankingDate = date;
        query_uid = queryUid;
    }

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected ArrayList<RankingItem> doInBackground(Void... voids) {
        ArrayList<RankingItem> list = new ArrayList<RankingItem>();

        // With no active network the request is skipped and an empty list is returned, so the
        // result stays NG_NO_NETWORK.
        if (mTaskResult != TaskResult.NG_NO_NETWORK) {
            try {
                mwPref = ((MWMainActivity) mContext).getPref();
                if (mwPref != null) {
                    MwFriend mwfriend = new MwFriend(mwPref);
                    MwBase.RetVal response = mwfriend.getFriendRankingNew(String.valueOf(rankingDate), query_uid);
                    if (response.isOK()) {
                        mTaskResult = TaskResult.OK;
                        // The parsed list may be empty even though the result is already OK.
                        return RankingItem.getInstances(response.ret_str);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only a null active network counts as offline here.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // 沒有網路
        if (networkInfo == null) {
            mTaskResult = TaskResult.NG_NO_NETWORK;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<RankingItem> rankingItems) {
        super.onPostExecute(rankingItems);

        // An empty result leaves the adapter and selfIndex untouched.
        if (!rankingItems.isEmpty() && mAdapter != null) {
            selfIndex = findSelfIndex(rankingItems);
            mAdapter.add(rankingItems, true);
            mAdapter.notifyDataSetChanged();
        }

        // This needs an empty adapter, an empty result and a network: for example, a failed
        // request (NG) with an adapter holding 0 items also ends as OK_NO_DATA, while a null
        // adapter leaves the result unchanged.
        if (mAdapter != null && mAdapter.getCount() == 0 && rankingItems.isEmpty() && mTaskResult != TaskResult.NG_NO_NETWORK) {
            mTaskResult = TaskResult.OK_NO_DATA;
        }

        if (callback != null) {
            callback.onFinish(mTaskResult);
            callback.onSelection(selfIndex);
            callback.updateRankingUI(rankingItems);
        }
    }

    /**
     * Compares each item's uid with the signed-in uid parsed as a long; mwPref is set here because
     * non-empty items only come from a run that fetched it.
     */
    private int findSelfIndex(ArrayList<RankingItem> rankingItems) {
        int selection = 0;
        for (int i = 0; i < rankingItems.size(); i++) {
            RankingItem item = rankingItems.get(i);
            if (item.getUid() == Long.parseLong(mwPref.getUid())) {
                // Examples: the user at the last index i is selected directly; otherwise the user
                // at index 10 gives 6, at index 3 or 4 gives 0, and a missing user gives 0.
                if (i == rankingItems.size() - 1) {
                    // last
                    selection = i;
                } else {
                    int index = i - 4;
                    if (index > 0) {
                        selection = index;
                    }
                }
                break;
            }
        }
        return selection;
    }

}
