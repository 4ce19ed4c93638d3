package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwClub;
import com.miviria.hikingmap.utils.prefs.MwPref;

/**
 * Answers a club invitation or a request to join: reply "1" accepts, "2" refuses. With a null
 * applicant uid the signed-in user answers the club's invitation; with one, a manager answers
 * that applicant. The delegate gets the same reply string back.
 */
public class ReplyClubInviteTask extends AsyncTask<Void, Void, Boolean> {
    private final static String TAG = ReplyClubInviteTask.class.getSimpleName();

    private Context mContext;
    private String clubId;
    private String reply;
    private String applyUid;

    public interface ReplyDelegate {
        void replyCallback(boolean isSuccess, String reply);
    }

    public ReplyDelegate delegate = null;

    public ReplyClubInviteTask(Context context, String clubId, String reply, String applyUid) {
        mContext = context;
        this.clubId = clubId;
        this.reply = reply;
        this.applyUid = applyUid;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;
        try {
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if (mwPref != null) {
                MwClub mwClub = new MwClub(mwPref);
                MwBase.RetVal retVal = mwClub.replyClubInvite(clubId, reply, applyUid);
                result = retVal.isOK();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        Log.d(TAG, "clubId: " + clubId + ", reply: " + reply + ", onPostExecute: " + result);
        if (delegate != null) {
            delegate.replyCallback(result, reply);
        }
    }
}
