/*
 * Loads record summaries for a query id and appends them straight to a RecordSummaryFragment
 * adapter instead of using a callback. doInBackground fetches JSON through MwRaceRecord, reads the
 * "recordSummary" array and builds one RecordSummary per element. Elements for which newInstance
 * returns null are skipped. onPostExecute adds the list to the adapter and refreshes it on the UI
 * thread. Every return path yields a list, possibly empty.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwRaceRecord;
import com.miviria.hikingmap.datas.RecordSummary;
import com.miviria.hikingmap.frgs.RecordSummaryFragment;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRecordSummary extends AsyncTask<Void, Void, ArrayList<RecordSummary>> {
    private static final String TAG = GetRecordSummary.class.getSimpleName();
    /**
     * Held for the task's lifetime and updated in onPostExecute, so it must still be the adapter
     * shown when the task ends.
     */
    private RecordSummaryFragment.RecordSummaryAdapter mAdapter;
    private Context mContext;
    private long mQueryId;

    public GetRecordSummary(Context context, long id, RecordSummaryFragment.RecordSummaryAdapter a) {
        mContext = context;
        mQueryId = id;
        mAdapter = a;
    }

    @Override
    protected ArrayList<RecordSummary> doInBackground(Void... params) {
        // The cast requires an MWMainActivity context; only JSONException is caught in this
        // method.
        MwPref mwPref = ((MWMainActivity) mContext).getPref();
        ArrayList<RecordSummary> recordSummaries = new ArrayList<>();
        if(mwPref != null) {
            MwRaceRecord mwRaceRecord = new MwRaceRecord(mwPref);
            MwBase.RetVal retVal = mwRaceRecord.getRecordSummary(mQueryId);
            if(retVal.isOK()) {
                JSONObject object = null;
                try {
                    object = new JSONObject(retVal.ret_str);
                    // isNull is true both for a missing key and for a JSON null, so either case
                    // yields an empty list rather than an exception.
                    if(!object.isNull("recordSummary")) {
                        JSONArray jsonArray = object.getJSONArray("recordSummary");
                        for(int i =0; i < jsonArray.length(); ++i) {
                            // Each element is re-parsed from its string form, so an element that
                            // is not a JSON object, such as a plain number, raises JSONException.
                            JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                            RecordSummary recordSummary = RecordSummary.newInstance(jsonObject);
                            if(recordSummary != null)
                                recordSummaries.add(recordSummary);
                        }
                    }
                } catch (JSONException e) {
                    // A parse error ends the loop but keeps summaries added before it; for
                    // example, if element 2 of 5 fails, elements 0 and 1 are still returned.
                    e.printStackTrace();
                }
            }
        }
        return recordSummaries;
    }

    @Override
    protected void onPostExecute(ArrayList<RecordSummary> recordSummaries) {
        super.onPostExecute(recordSummaries);
        // Items are added before notifyDataSetChanged so the refresh shows them.
        mAdapter.add(recordSummaries);
        mAdapter.notifyDataSetChanged();
    }
}
