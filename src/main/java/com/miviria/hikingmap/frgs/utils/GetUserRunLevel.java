/*
 * Fetches the user's run level and five pace strings from the server and saves them to the
 * "trainingPlanSetupMisc" shared preferences, the same file GetTrainingPlanTask flags. There is no
 * callback; other code reads the values from preferences afterwards.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwTrainingPlan;
import com.miviria.hikingmap.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserRunLevel extends AsyncTask {

    private Context mContext;
    public GetUserRunLevel(Context context){
        mContext = context;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // This cast is outside any try, so a context that is not an MWMainActivity fails the task.
        final MwPref mwPref = ((MWMainActivity) mContext).getPref();

        if(mwPref != null){
            MwTrainingPlan mwTrainingPlan = new MwTrainingPlan(mwPref);
            MwBase.RetVal result = mwTrainingPlan.getUserRunLevel();

            if(result.isOK()){
                try {
                    JSONObject temp = new JSONObject(result.ret_str);
                    // getInt and getString throw when a key is missing. Because the editor is
                    // opened only after all six reads succeed, a reply lacking any field stores
                    // nothing rather than a partial set.
                    int runLevel = temp.getInt("run_level");
                    String ePace = temp.getString("e_pace");
                    String mPace = temp.getString("m_pace");
                    String tPace = temp.getString("t_pace");
                    String iPace = temp.getString("i_pace");
                    String rPace = temp.getString("r_pace");

                    SharedPreferences.Editor sharedPreferences = mContext.getSharedPreferences("trainingPlanSetupMisc", Context.MODE_PRIVATE).edit();
                    sharedPreferences.putInt("runLevel", runLevel);
                    sharedPreferences.putString("ePace", ePace);
                    sharedPreferences.putString("mPace", mPace);
                    sharedPreferences.putString("tPace", tPace);
                    sharedPreferences.putString("iPace", iPace);
                    sharedPreferences.putString("rPace", rPace);
                    // commit blocks until the write finishes; running on the worker thread keeps
                    // that wait off the UI thread.
                    sharedPreferences.commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


        return null;
    }
}
