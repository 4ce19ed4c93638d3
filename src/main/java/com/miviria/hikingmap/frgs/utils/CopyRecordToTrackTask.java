/*
 * Asks the server, through MwUser, to copy the record whose id was given to the constructor into a
 * track, on a background thread. The task counts as successful only when the server reply is OK;
 * missing preferences or any exception give false. onPostExecute passes the flag to the callback
 * set by setTaskCallback, if one is set.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class CopyRecordToTrackTask extends AsyncTask<Void, Void, Boolean> {
	private static final String TAG = CopyRecordToTrackTask.class.getSimpleName();
	private Context mContext;
	private String rid;

	public interface TaskCallback {
		public void onFinish(boolean success);
	}

	private TaskCallback callback = null;

	public void setTaskCallback(TaskCallback cb) {
		callback = cb;
	}
	public CopyRecordToTrackTask(Context context, String record_id) {
		this.mContext = context;
		this.rid = record_id;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean result = false;
		try {
			// The context must be an MWMainActivity; otherwise the cast throws and the catch turns
			// it into false.
			MwPref mwPref = ((MWMainActivity)mContext).getPref();
			if (mwPref != null) {
				MwUser mwUser = new MwUser(mwPref);
				MwBase.RetVal retVal = mwUser.copyRecordToTrack(this.rid);
				// Only the OK status is checked; the reply body is not read.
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
		if (callback != null) {
			callback.onFinish(result);
		}
	}

}
