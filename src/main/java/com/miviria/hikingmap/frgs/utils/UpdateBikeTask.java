/*
 * Saves a bike to the equipment API in the background: it adds the bike when its id is -1 and
 * updates it otherwise. The outcome and the same Bike object go to an optional callback. For a new
 * bike, the id from the server's JSON reply is written back onto that object before the callback
 * sees it.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.RecordEditActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwEquipment;
import com.miviria.hikingmap.datas.Bike;
import com.miviria.hikingmap.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateBikeTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private Bike mBike;

    public UpdateBikeTask(Context ctx, Bike bike) {
        mContext = ctx;
        mBike = bike;
    }

    public interface TaskCallback {
        void onFinish(boolean status, Bike bike);
    }

    // Declare the interface. The callback will be invoked when our long-running task is finished.
    private TaskCallback callback = null;

    // Assign the listener implementing events interface that will receive the events
    public void setTaskCallback(TaskCallback cb) {
        this.callback = cb;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            MwPref pref = null;
            // Preferences come from RecordEditActivity or, for any other context, from
            // MWMainActivity; a context of neither kind throws and yields false.
            if (mContext instanceof RecordEditActivity) {
                RecordEditActivity activity = (RecordEditActivity) mContext;
                pref = activity.getPref();
            } else {
                MWMainActivity activity = (MWMainActivity) mContext;
                pref = activity.getPref();
            }

            if (pref == null) {
                return false;
            }

            MwEquipment mwEquipment = new MwEquipment(pref);
            MwBase.RetVal rv;
            long bike_id = mBike.getId();
            // -1 marks a bike not yet stored; addOwnerBikes gets false for that case and true for
            // an existing id.
            if (bike_id == -1) {
                rv = mwEquipment.addOwnerBikes(mBike, false);
            } else {
                rv = mwEquipment.addOwnerBikes(mBike, true);
            }

            if (rv.isOK()) {

                //get bike id back
                if (bike_id == -1) {
                    try {
                        JSONObject obj = new JSONObject(rv.ret_str);
                        // A reply whose id is missing or null, or one that is not valid JSON,
                        // still counts as success and leaves the id at -1.
                        if (!obj.isNull("id")) {
                            try {
                                mBike.setId(obj.getLong("id"));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean status) {
        super.onPostExecute(status);

        //Notify the callback that we are done
        if (callback != null) {
            // The Bike instance handed back is the one passed in, carrying the new id after a
            // successful add.
            callback.onFinish(status, mBike);
        }
    }
}
