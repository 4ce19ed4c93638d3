/*
 * Loads a club ranking for a type and date, appends it to a RankingAdapter, and tells a delegate
 * the outcome and which row to select. onPreExecute checks for an active network on the main
 * thread and sets NG_NO_NETWORK, which makes doInBackground skip the request. doInBackground keeps
 * the preferences in mwPref for the later self lookup. onPostExecute fills the adapter, turns an
 * empty result over an empty adapter into OK_NO_DATA, then calls onFinish and onSelection in that
 * order.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwClub;
import com.miviria.hikingmap.datas.RankingAdapter;
import com.miviria.hikingmap.datas.RankingItem;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetClubRankingTask extends AsyncTask<Void, Void, ArrayList<RankingItem>> {

  private static final String TAG = GetClubRankingTask.class.getSimpleName();

  private Context mContext;
  private RankingAdapter mAdapter;
  /**
   * Starts as NG and becomes OK only after an OK reply; it stays NG on missing preferences, a
   * reply that is not OK, or an exception.
   */
  private TaskResult mTaskResult = TaskResult.NG;
  private MwPref mwPref;
  private String clubId;
  private int rankingType;
  private int rankingDate;
  /**
   * Stays 0 when no items arrive, so onSelection(0) is still sent.
   */
  private int selfIndex = 0;

  public GetClubRankingTask(Context context, RankingAdapter adapter, String clubId, int rankingType, int rankingDate) {
    mContext = context;
    mAdapter = adapter;
    this.clubId = clubId;
    this.rankingType = rankingType;
    this.rankingDate = rankingDate;
  }

  public interface TaskCallback {
    void onFinish(TaskResult result);
    void onSelection(int position);
  }

  public GetClubRankingTask.TaskCallback delegate = null;

  @Override
  protected ArrayList<RankingItem> doInBackground(Void... params) {
    ArrayList<RankingItem> rankingItems = new ArrayList<>();

    // Set by onPreExecute, which AsyncTask always runs before this method.
    if (mTaskResult == TaskResult.NG_NO_NETWORK) {
      return rankingItems;
    }

    try {
      MWMainActivity activity = (MWMainActivity) mContext;
      mwPref = activity.getPref();
      if (mwPref != null) {
        MwClub mwClub = new MwClub(mwPref);
        // The date int is sent as its decimal string.
        MwBase.RetVal retVal = mwClub.getClubRanking(clubId, rankingType, String.valueOf(rankingDate));

        if (retVal.isOK()) {
          mTaskResult = TaskResult.OK;
          rankingItems = RankingItem.getInstances(retVal.ret_str);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return rankingItems;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();

    ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivityManager.getActiveNetworkInfo() == null) {
      mTaskResult = TaskResult.NG_NO_NETWORK;
    }
  }

  @Override
  protected void onPostExecute(ArrayList<RankingItem> rankingItems) {
    super.onPostExecute(rankingItems);

    // Items arrive only after an OK reply, which needed a non-null mwPref, so findSelfIndex can
    // read the uid safely here.
    if (!rankingItems.isEmpty()) {
      selfIndex = findSelfIndex(rankingItems);
      mAdapter.add(rankingItems, true);
      mAdapter.notifyDataSetChanged();
    }

    // OK_NO_DATA only when the adapter is still empty and nothing came back; with rows already
    // shown, or with no network, the result is left as it was.
    if (mAdapter.getCount() == 0 && rankingItems.isEmpty() && mTaskResult != TaskResult.NG_NO_NETWORK) {
      mTaskResult = TaskResult.OK_NO_DATA;
    }

    if (delegate != null) {
      delegate.onFinish(mTaskResult);
      delegate.onSelection(selfIndex);
    }
  }

  /**
   * Finds the user's row by uid and returns the row four above it, clamped at 0, or the row itself
   * if it is last. For example, self at 7 gives 3, self at 2 gives 0, last of 20 gives 19, and not
   * found gives 0.
   */
  private int findSelfIndex(ArrayList<RankingItem> rankingItems) {
    int index = 0;
    for (int i = 0; i < rankingItems.size(); i++) {
      // The stored uid is parsed as a long on each comparison; a non-numeric uid throws
      // NumberFormatException here, outside any catch.
      if (rankingItems.get(i).getUid() == Long.parseLong(mwPref.getUid())) {
        if (i == rankingItems.size() - 1) {
          index = i;
        } else {
          index = i - 4;
          if (index <= 0) {
            index = 0;
          }
        }

        break;
      }
    }

    return index;
  }
}
