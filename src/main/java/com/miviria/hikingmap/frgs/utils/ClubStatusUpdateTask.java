/*
 * Applies one membership change to a club: sending a join request, leaving, or removing a member,
 * chosen by the ClubStatus given to the constructor. doInBackground maps that status to the
 * matching MwClub call and counts the task as successful only when the reply is OK. onPostExecute
 * logs the outcome while DEBUG is on and passes the status back with the success flag, so one
 * delegate can tell which kind of change finished.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Button;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwClub;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class ClubStatusUpdateTask extends AsyncTask<Void, Void, Boolean> {
	private final static String TAG = ClubStatusUpdateTask.class.getSimpleName();
	private final static Boolean DEBUG = true;

	private Context mContext;
	private String clubId;
	private ClubStatus mStatus;
	/**
	 * Read only for CLUB_KICK; the join and leave requests use just the club id.
	 */
	private String kickId;

	/**
	 * Selects which server request doInBackground sends.
	 */
	public enum ClubStatus {
		CLUB_JOIN,	//加入
		CLUB_LEAVE,		//離開
		CLUB_KICK	//踢出
	}

	public interface TaskDelegate {
		void onFinish(ClubStatus status, boolean success);
	}
	private TaskDelegate delegate = null;
	public ClubStatusUpdateTask(Context context, String club_id, ClubStatus status, String targetId) {
		mContext = context;
		this.clubId = club_id;
		this.mStatus = status;
		this.kickId = targetId;
	}
	public void setDelegate(TaskDelegate delegate) {
		this.delegate = delegate;
	}

	private boolean clubStatus;
	private Button buttonStatus;

	@Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;
        try {

			// The context must be an MWMainActivity, or the cast throws and the task reports
			// false.
			MwPref mwPref = ((MWMainActivity)mContext).getPref();
			MwClub mwClub = new MwClub(mwPref);

			MwBase.RetVal retVal = null;
			// Each of the three enum values assigns retVal, and a null status fails at the switch
			// itself, so every failure path ends in the catch as false.
			switch (mStatus) {
				case CLUB_JOIN: //申請加入
					retVal = mwClub.sendClubApply(this.clubId);
					break;
				case CLUB_LEAVE: //離開
					retVal = mwClub.leaveClub(this.clubId);
					break;
				case CLUB_KICK: //踢出
					retVal = mwClub.clubKickMember(this.clubId, this.kickId);
					break;
			}
			if (retVal.isOK()) {
				result = true;
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

	@Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
		if (DEBUG) {
			Log.d(TAG, "mStatus: " + mStatus + ", onPostExecute: " + result);
		}
        // Echoing mStatus lets a shared delegate distinguish a finished join from a leave or a
        // kick.
        if (delegate != null) {
        	delegate.onFinish(mStatus, result);
        }
	}
}
