/*
 * Loads map records from osm.json into the local track database in the background. doInBackground
 * first requires the downloaded file named by fileName to exist. With unzipFlag set, it unpacks
 * that archive and parses only if unpacking succeeds; otherwise it parses osm.json directly.
 * parseOsmFile turns each line into a TrainingRecord.Map, reports progress through the callback,
 * then writes the whole list for userId in one bulk call. onPostExecute passes the result to the
 * callback on the UI thread.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.hikingmap.datas.DBMyTrack;
import com.miviria.hikingmap.datas.TrainingRecord;
import com.miviria.hikingmap.utils.consts.Consts;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class ParseOsmTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = ParseOsmTask.class.getSimpleName();
    private Context mContext;
    private String fileName;
    private DBMyTrack dbMyTrack;
    private boolean unzipFlag;
    /**
     * Expected line count of osm.json, used only as the progress denominator; zero or negative
     * turns progress reporting off.
     */
    private long totalOsm;
    private long userId;
    /**
     * Last percent stored; it only ever grows, because it is replaced only by a larger value.
     */
    private int processPercent = 0;

    private TaskCallback callback = null;

    public void setTaskCallback(TaskCallback taskCallback) {
        this.callback = taskCallback;
    }

    public ParseOsmTask(Context context, String fileName, DBMyTrack dbMyTrack, boolean unzipFlag, long totalOsm, long userId) {
        this.mContext = context;
        this.fileName = fileName;
        this.dbMyTrack = dbMyTrack;
        this.unzipFlag = unzipFlag;
        this.totalOsm = totalOsm;
        this.userId = userId;
        Log.e(TAG, "totalOsm: " + totalOsm);
    }

    public interface TaskCallback {
        public void onFinish(boolean success);
        public void updateProcess(int percent);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean ret = false;

        if (Consts.isDownloadFileExists(mContext, fileName)) {
            if (unzipFlag) {
                Log.e(TAG, "unpackOsmFile unpackZip");
                File file = Consts.getFile(mContext, fileName);
                // A null or non-regular file, or a failed unpack, leaves ret false and nothing is
                // parsed.
                if (file != null && file.isFile() && Consts.unpackZip(file)) {
                    ret = parseOsmFile(Consts.getFile(mContext, "osm.json"));
                }
            } else {
                Log.e(TAG, "parseOsmFile");
                ret = parseOsmFile(Consts.getFile(mContext, "osm.json"));
            }
        } else {
            Log.e(TAG, "unpackOsmFile file not exist.");
        }

        return ret;
    }

    private boolean parseOsmFile(File file) {
        boolean ret = false;

        if (file.exists()) {
            if (dbMyTrack != null) {
                // Stored rows are wiped only on the unpack path, before any line is read; without
                // unpacking they are not cleared here.
                if (unzipFlag)
                    dbMyTrack.cleanDB();
            }

            Log.e(TAG, "prepare parseOsmFile");
            ArrayList<TrainingRecord.Map> allMaps = new ArrayList<>();
            try {
                BufferedReader in = new BufferedReader(new FileReader(file));

                String mapInfo;
                long count = 0;
                while ((mapInfo = in.readLine()) != null) {
                    // Lines that yield null are skipped but still counted below, so progress
                    // follows lines read, not maps kept.
                    TrainingRecord.Map m = TrainingRecord.Map.getInstanceFromFile(mapInfo);
                    if (m != null) {
                        if (totalOsm > 0) {
                            // Example: totalOsm 200 and count 50 give 50 * 100 / 200 = 25.
                            int learned = (int)( count * 100 / totalOsm);
                            if (learned > processPercent) {
                                if (callback != null)
                                    callback.updateProcess(processPercent);

                                processPercent = learned;
                            }
                        }
                        allMaps.add(m);
                    }

                    count++;
                }
                in.close();

                // Maps are held in memory and written in a single call. An IOException while
                // reading skips this write and returns false.
                updateMyTracks(allMaps);
                ret = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "error! parseOsmFile not found.");
        }

        return ret;
    }

    @Override
    protected void onPostExecute(Boolean ret) {
        super.onPostExecute(ret);

        if (callback != null)
            callback.onFinish(ret);
    }

    private void updateMyTracks(ArrayList<TrainingRecord.Map> maps) {
        Log.e(TAG, "updateMyTracks: " + maps.size() + ", totalOsm: " + totalOsm);
        if (maps.size() > 0 && dbMyTrack != null) {
            dbMyTrack.bulkMaps(userId, maps);
        }
    }
}
