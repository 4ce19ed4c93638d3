/*
 * Fetches a club's member list on a background thread and hands it to a callback on the main
 * thread. doInBackground asks MwClub for the members of the club id given to the constructor and
 * parses the reply text through ClubMember.getInstances into the members field. onPostExecute then
 * passes the success flag and that list to the callback registered with setTaskCallback; with no
 * callback set, the outcome is dropped.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwClub;
import com.miviria.hikingmap.datas.ClubMember;
import com.miviria.hikingmap.datas.MwUserInfo;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

public class ClubGetMembersTask extends AsyncTask<Void, Void, Boolean> {

	private Context mContext;
    private String targetId;
    /**
     * Stays null unless the server call reports success, so a failed run delivers a null list
     * together with false.
     */
    private ArrayList<MwUserInfo> members = null;

	public interface TaskCallback {
		void onFinish(boolean success, ArrayList<MwUserInfo> result);
	}
    public ClubGetMembersTask(Context context, String clubId) {
        mContext = context;
        this.targetId = clubId;
    }

	private TaskCallback taskCallback = null;

	public void setTaskCallback(TaskCallback cb) {
		taskCallback = cb;
	}

	@Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;
        try {
            // The context must be an MWMainActivity; any other type throws here, and the catch
            // below turns that into a false result.
            MwPref mwPref = ((MWMainActivity)mContext).getPref();
            if (mwPref != null) {
				MwClub mwClub = new MwClub(mwPref);
				MwBase.RetVal retVal = mwClub.getClubMembers(targetId);

                if (retVal.isOK()) {
                    result = true;
                    members = ClubMember.getInstances(retVal.ret_str);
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
        if (taskCallback != null) {
           taskCallback.onFinish(result, members);
        }
	}
}
