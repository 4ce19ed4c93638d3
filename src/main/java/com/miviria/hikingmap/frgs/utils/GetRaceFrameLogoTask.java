package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.RecordEditActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwRace;
import com.miviria.hikingmap.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRaceFrameLogoTask extends AsyncTask<Void, Void, Boolean>{
    private Context mContext;
    private GetRaceFrameLogoCallback callback = null;
    private long raceId;
    private String raceName, raceLogo;
    /**
     * Stay 0 unless the response reports a logo, so a width of 0 can mean there is no logo.
     */
    private int width, height;

    public GetRaceFrameLogoTask(Context context, long raceId) {
        super();

        this.mContext = context;
        this.raceId = raceId;
    }

    public void setupGetRaceFrameLogoCallback(GetRaceFrameLogoCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean isOK = false;
        try {
            // Only the two activity types supply a pref. Any other context leaves it null, and the
            // task returns false without a request.
            MwPref pref = null;
            if (mContext instanceof MWMainActivity) {
                pref = ((MWMainActivity) mContext).getPref();
            }
            if (mContext instanceof RecordEditActivity) {
                pref = ((RecordEditActivity) mContext).getPref();
            }
            if (pref != null) {
                MwRace mwRace = new MwRace(pref);
                MwBase.RetVal retVal = mwRace.getRaceFrameLogo(raceId);
                if (retVal.isOK()) {
                    // An empty body is still treated as success, and raceName and raceLogo stay
                    // null.
                    if (!TextUtils.isEmpty(retVal.ret_str)) {
                        try {
                            JSONObject jsonObject = new JSONObject(retVal.ret_str);
                            if (!jsonObject.isNull("race_name"))
                                raceName = jsonObject.getString("race_name");
                            if (!jsonObject.isNull("has_logo")) {
                                // When has_logo is greater than 0, race_logo, width and height are
                                // all required. If width is missing, getInt throws and raceLogo is
                                // already set while width and height stay 0.
                                if (jsonObject.getInt("has_logo") > 0) {
                                    raceLogo = jsonObject.getString("race_logo");
                                    width = jsonObject.getInt("width");
                                    height = jsonObject.getInt("height");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached after any JSON failure has been caught, so success reflects only the
                    // request status and not the parse.
                    isOK = true;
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
            callback.onFinish(isOK, raceName, raceLogo, width, height);
        }
    }

    public interface GetRaceFrameLogoCallback {
        void onFinish(boolean isOK, String raceName, String raceLogo, int width, int height);
    }
}
