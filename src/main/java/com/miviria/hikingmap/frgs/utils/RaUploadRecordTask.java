/*
 * Creates a race record on the server and then uploads its certificate and photos, all in the
 * background. doInBackground calls createRaceRecord and stores the returned race_record_id in the
 * record's _id field. Only after that does it send photos, which reference that id. onPostExecute
 * does nothing beyond the superclass, so no caller is told the outcome.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwRecord;
import com.miviria.hikingmap.datas.PhotoItem;
import com.miviria.hikingmap.datas.RaceRecord;
import com.miviria.hikingmap.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class RaUploadRecordTask extends AsyncTask<Void, Void, Boolean> {
    private final Context mContext;
    RaceRecord _race_record;

    public RaUploadRecordTask(Context context, RaceRecord record) {
        mContext = context;
        _race_record = record;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            MwPref pref = ((MWMainActivity)mContext).getPref();
            MwRecord mr = new MwRecord(pref);

            MwBase.RetVal retVal = mr.createRaceRecord(_race_record);
            if (retVal.isOK()) {
                JSONObject json = null;
                try {
                    json = new JSONObject(retVal.ret_str);
                    if (!json.isNull("race_record_id"))
                        _race_record._id = json.getString("race_record_id");
                } catch (JSONException e) {
                    // the record id stays unset and the upload counts as failed
                }

                // The task counts as successful once an id is present; the results of the photo
                // uploads are not checked.
                if (_race_record._id != null) {
                    // Photos are sent only when a certificate exists. The certificate goes first,
                    // flagged true with peak id 0, then each photo in index order, flagged false
                    // with its own peakId.
                    if (_race_record._cert != null) {
                        mr.createRecordPhoto(_race_record._id, _race_record._cert, true, 0);

                        for (int i = 0; i < _race_record.photoNum(); i++) {
                            PhotoItem item = _race_record._photos.get(i);
                            mr.createRecordPhoto(_race_record._id, item, false, item.peakId);
                        }
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e("EA_DEMO", "Error fetching product list", e);
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
    }
}
