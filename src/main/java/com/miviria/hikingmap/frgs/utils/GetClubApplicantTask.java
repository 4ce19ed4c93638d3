/*
 * Loads the pending applicants of a club and pushes them into the UI on the main thread.
 * doInBackground takes the club id from the Group and queries MwClub. onPostExecute then does one
 * of two things: it appends the list to the given verify-list adapter and refreshes it, or, when
 * no adapter was passed, it stores the list on the Group. In both cases it then notifies the
 * optional delegate with the same list.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwClub;
import com.miviria.hikingmap.datas.ClubApplicants;
import com.miviria.hikingmap.datas.Group;
import com.miviria.hikingmap.frgs.GroupInviteVerifyFragment;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetClubApplicantTask extends AsyncTask<Void, Void, ArrayList<ClubApplicants>> {

  public interface TaskCallback {
    void onFinish(ArrayList<ClubApplicants> results);
  }

  /**
   * Public field the caller assigns before execute; null means nobody is notified.
   */
  public GetClubApplicantTask.TaskCallback delegate = null;

  private Context mContext;
  private Group mGroup;
  private GroupInviteVerifyFragment.VerifyListAdapter mAdapter;

  public GetClubApplicantTask(Context context, Group group, GroupInviteVerifyFragment.VerifyListAdapter adapter) {
    mContext = context;
    mGroup = group;
    mAdapter = adapter;
  }

  @Override
  protected ArrayList<ClubApplicants> doInBackground(Void... params) {
    // Starts empty, so missing preferences, a reply that is not OK or an exception all yield an
    // empty list for onPostExecute.
    ArrayList<ClubApplicants> applicants = new ArrayList<>();

    try {
      MWMainActivity activity = (MWMainActivity) mContext;
      MwPref pref = activity.getPref();
      if (pref != null) {
        MwClub mwClub = new MwClub(pref);
        MwBase.RetVal retVal = mwClub.getClubApplicant(mGroup.getClub_id());

        if (retVal.isOK()) {
          applicants = ClubApplicants.getInstances(retVal.ret_str);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return applicants;
  }

  @Override
  protected void onPostExecute(ArrayList<ClubApplicants> applicants) {
    super.onPostExecute(applicants);

    // With an adapter, the UI list is updated and the Group is left untouched.
    if (mAdapter != null) {
      mAdapter.add(applicants, true);
      mAdapter.notifyDataSetChanged();
    } else {
      // Without an adapter the list goes onto the group instead; mGroup must be non-null here, as
      // it already had to be for the club id lookup.
      mGroup.setClubApplicantsList(applicants);
    }

    if (delegate != null)
      delegate.onFinish(applicants);
  }
}
