/*
 * Sends a club invitation on a background thread and reports only whether it succeeded. Both the
 * club id and the invitee ids come from the Group passed to the constructor, and onPostExecute
 * forwards the outcome to the public delegate field, which callers assign directly before
 * executing.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwClub;
import com.miviria.hikingmap.datas.Group;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class ClubInviteTask extends AsyncTask<Void, Void, Boolean> {
	private final static String TAG = ClubStatusUpdateTask.class.getSimpleName();
	private final static Boolean DEBUG = true;

	private Context mContext;
	private Group mGroup;

	public interface TaskCallback {
		void onFinish(boolean success);
	}
	/**
	 * Public and assigned directly rather than through a setter; if it is left null, the result is
	 * silently dropped.
	 */
	public TaskCallback delegate = null;
	public ClubInviteTask(Context context, Group group) {
		mContext = context;
		mGroup = group;
	}
	@Override
	protected Boolean doInBackground(Void... params) {
		boolean result = false;
		try {
			// The context must be an MWMainActivity, or the cast throws and the task reports
			// false.
			MwPref mwPref = ((MWMainActivity)mContext).getPref();
			if (mwPref != null) {
				MwClub mwClub = new MwClub(mwPref);
				// A null group or an exception inside clubInvite lands in the catch and yields
				// false.
				MwBase.RetVal retVal = mwClub.clubInvite(mGroup.getClub_id(), mGroup.getInvite_ids());
				if (retVal.isOK()) {
					result = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (delegate != null) {
			delegate.onFinish(result);
		}
	}

}
