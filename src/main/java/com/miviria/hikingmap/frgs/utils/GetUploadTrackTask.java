/*
 * Sends a list of track ids to the server and reports two results: track maps and ids of tracks to
 * delete. doInBackground parses the reply into the maps and deleteTrackIds fields. onPostExecute
 * then hands both, with the success flag, to the optional callback.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.datas.TrainingRecord;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUploadTrackTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = GetUploadTrackTask.class.getSimpleName();

    private Context mContext;
    private ArrayList<String> track_ids;
    /**
     * Starts as an empty list, so the callback gets an empty list rather than null when the
     * request fails or the reply has no "tracks". deleteTrackIds, by contrast, stays null in those
     * cases.
     */
    private ArrayList<TrainingRecord.Map> maps = new ArrayList<>();
    private ArrayList<String> deleteTrackIds;


    public interface TaskCallback {

        void onFinish(boolean success, ArrayList<TrainingRecord.Map> maps, ArrayList<String> deleteTrackIds);
    }

    private TaskCallback callback = null;

    public GetUploadTrackTask(Context c, ArrayList<String> track_ids) {
        mContext = c;
        this.track_ids = track_ids;
    }

    public void setupTaskCallback(TaskCallback cb) {
        this.callback = cb;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean isSuccess = false;
        try {
            final MwPref mwPref = ((MWMainActivity) mContext).getPref();

            if (mwPref != null) {
                MwUser mwUser = new MwUser(mwPref);
                MwBase.RetVal result = mwUser.getUploadTracks(track_ids);
                if (result.isOK()) {
                    // Success reflects only the request. A later JSON error is logged while the
                    // task still reports true with whatever was parsed before it.
                    isSuccess = true;
                    try {
                        JSONObject temp = new JSONObject(result.ret_str);
                        // isNull is true both for a missing key and for an explicit JSON null, and
                        // either case keeps the empty default.
                        if(!temp.isNull("tracks")) {
                            maps = TrainingRecord.Map.getInstanceUploadTracks(temp.getString("tracks"));
                        }

                        if(!temp.isNull("delete_track_ids")){
                            // The list is created only when the key is present, so the callback
                            // can tell an absent list (null) from an empty array (empty list).
                            deleteTrackIds = new ArrayList<>();
                            JSONArray array = temp.getJSONArray("delete_track_ids");
                            for(int i=0; i < array.length() ; i++){
                                String id = array.getString(i);
                                Log.e(TAG, "delete track id: " + id);
                                deleteTrackIds.add(id);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSuccess;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        super.onPostExecute(isSuccess);

        if(callback != null) {
            callback.onFinish(isSuccess, maps, deleteTrackIds);
        }
    }
}
