package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwRace;
import com.miviria.hikingmap.datas.RaceModelSection;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetRaceNewTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private GetRaceNewCallback callback = null;
    /**
     * Null until parsing completes, and it stays null on failure or when
     * RaceModelSection.getInstance throws.
     */
    private ArrayList<RaceModelSection> sections;

    public GetRaceNewTask(Context context) {
        super();

        this.mContext = context;
    }

    public void setupGetRaceNewCallback(GetRaceNewCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean isOK = false;
        try {
            MWMainActivity activity = (MWMainActivity)mContext;
            MwPref pref = activity.getPref();
            if (pref != null) {
                MwRace mwRace = new MwRace(pref);
                MwBase.RetVal retVal = mwRace.getRaceNew();
                if (retVal.isOK()) {
                    // The flag is set before parsing, so a parse exception still reports true with
                    // a null list.
                    isOK = true;
                    sections = RaceModelSection.getInstance(retVal.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isOK;
    }

    @Override
    protected void onPostExecute(Boolean isOK) {
        super.onPostExecute(isOK);

        if (callback!=null) {
            callback.onFinish(isOK, sections);
        }
    }

    public interface GetRaceNewCallback {
        void onFinish(boolean isOK, ArrayList<RaceModelSection> sections);
    }
}
