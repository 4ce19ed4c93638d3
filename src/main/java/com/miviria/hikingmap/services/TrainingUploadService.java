/*
 * Android started service that uploads locally stored trainings to a remote record API on a
 * background HandlerThread. Each start runs prepareUpload, which shows a foreground notification
 * and, if the network is up and the provider reports pending work, posts run_uploadAll.
 * run_uploadAll walks the provider's upload cursor and hands each Training to doProcessTraining.
 * doProcessTraining is a status-driven loop that calls one step per status, and each step saves
 * the new status, failure count and retry time through providerUtils.updateTraining. Progress goes
 * out as broadcast intents, and the static Consts.isUploading flag keeps a second start from
 * stopping a run in progress.
 */
package com.miviria.hikingmap.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.miviria.hikingmap.connects.FbApi;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwRecord;
import com.miviria.hikingmap.contents.MyTracksProviderUtils;
import com.miviria.hikingmap.contents.Training;
import com.miviria.hikingmap.datas.PhotoItem;
import com.miviria.hikingmap.datas.TrainingRecord;
import com.miviria.hikingmap.datas.converts.MwBinReader;
import com.miviria.hikingmap.datas.converts.TrackWriter;
import com.miviria.hikingmap.datas.converts.TrackWriter2;
import com.miviria.hikingmap.datas.converts.TrackWriterFactory;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class TrainingUploadService extends Service {
    private static final String TAG = TrainingUploadService.class.getSimpleName();
    private static final Boolean DEBUG = true;
    /**
     * Minimum gap in milliseconds (60,000 = one minute) between upload attempts on the same
     * training, measured from the training's stored up time.
     */
    private static final long TIME_INTERVAL = 60 * 1000;
    /**
     * 24 hours in milliseconds (86,400,000). A failed step raises the training's failure counter
     * only when the stored up time is zero or older than this, so several failures within one day
     * count once.
     */
    static final long _FAILED_TIME_INC_THREAD = 24 * 60 * 60 * 1000L;

    /**
     * Assigned in onCreate and used by showNotification and stopNotification, so neither may run
     * before onCreate.
     */
    private NotificationManager notificationManager;

    /**
     * Local store of trainings: supplies the upload cursor and track data, and receives every
     * status change through updateTraining.
     */
    private MyTracksProviderUtils providerUtils;

    // gpx trail
    private TrackWriter trackWriter;

    // train record
    private MwPref pref;
    /**
     * Built from pref in onCreate; every remote call returns a RetVal whose isOK decides between
     * the success and retry branches below.
     */
    private MwRecord mwapi;

    /**
     * Bound to _bg_ht's looper, so run_uploadAll and all network calls run off the main thread;
     * prepareUpload treats a null value as "cannot upload".
     */
    Handler _bg_h;

    HandlerThread _bg_ht;
    /**
     * Set when a cursor row cannot be turned into a Training. It stops the cursor loop after that
     * row, and as a field it keeps its value for the life of this service instance.
     */
    boolean _error_occurred = false;

    private FbApi fbapi;
    /**
     * One full upload pass, run on the background thread. The static flag is set before any work,
     * so a prepareUpload arriving mid-run sees it and does not stop the service.
     */
    private Runnable run_uploadAll = new Runnable() {

        @Override
        public void run() {
            if(isConnect() && !Consts.isUploading) {
                Consts.isUploading = true;
                sendIntent("upload_start");
                uploadTrackIntent("--------------------------------------------------");

                // Each row is converted to a Training and driven through its whole status sequence
                // before the next row is read.
                Cursor cur = providerUtils.getUploadTrainingCursor();
                if (DEBUG) Log.e(TAG, "getUploadTrainingCursor>> " + cur);
                if (cur != null) {
                    int count = cur.getCount();
                    uploadTrackIntent("getUploadTrainingCursor: "+count);

                    if (cur.moveToFirst()) {
                        do {
                            Training t = providerUtils.getTrainingByCursor(cur);
                            if (DEBUG) Log.e(TAG, "getTrainingByCursor>> " + t);
                            if (t == null) {
                                _error_occurred = true;
                            } else {
                                doProcessTraining(t);
                            }

                            // stop when the connection is lost or an error occurred
                            if(isConnect() == false || _error_occurred == true) {
                                break;
                            }
                        } while (cur.moveToNext());
                    }

                    cur.close();
                } else {
                    uploadTrackIntent("getUploadTrainingCursor null!");
                }
            }
            // Reached whether or not the pass ran; it clears the flag, cancels the notifications
            // and stops the service.
            stopService();
        }
    };

    /**
     * Creates the thread and its handler only once per service instance. Work reaches this thread
     * through post(run_uploadAll), not through messages.
     */
    void startHandler() {
        if (_bg_ht == null) {
            _bg_ht = new HandlerThread("background_hander");
            _bg_ht.start();
            if (_bg_h == null) {
                _bg_h = new Handler(_bg_ht.getLooper()) {
                    public void handleMessage(Message msg) {
                        int what = msg.arg1;
                    }
                };
            }
        }
    }

    /**
     * quit drops any runnable still queued. The fields are nulled so a later prepareUpload reports
     * "BACKGROUND_HANDLE null!" instead of posting to a dead looper.
     */
    void stopHandler() {
        if (_bg_ht != null) {
            _bg_ht.quit();
            _bg_ht = null;
            _bg_h = null;
        }
    }

    /**
     * Validates the fields an upload needs; from is only a caller tag for the log. A failed check
     * marks the training given up (1) and saves it, which ends doProcessTraining's loop for it.
     */
    boolean checkTR(Training t, TrainingRecord tr, String from) {
        if (t != null) {
            Log.e(TAG, "checkTR"
                    + " rid: " + t.getRid()
                    + ", dateTime: " + t.getDateTime()
                    + ", getInterval: " + t.getInterval()
                    + ", getRaceOfficialTime: " + t.getRaceOfficialTime()
            );
        }

        boolean result = true;
        // Example: dateTime 0 fails; a positive dateTime with interval 0 and race official time 0
        // fails; interval 0 with race official time 120 passes.
        if (t.getDateTime() <= 0) {
            result = false;
        } else if(t.getInterval() <= 0 && t.getRaceOfficialTime() <= 0) {
            result = false;
        }

        if(result == false) {
            t.setTrGiveup(1);
            providerUtils.updateTraining(t);
        }
        Log.e(TAG, "checkTR from: "+from+", result: "+result);
        return result;
    }

    /**
     * Registers a record log whose key is the current time in milliseconds. That same timestamp is
     * later passed to the create, confirm, cancel and giveup calls. On success the status moves to
     * 1. When a timestamp already exists nothing is sent and false is returned, so
     * doProcessTraining stops with the status still 0.
     */
    boolean createTRLog(Training t, TrainingRecord tr) {
        int failed_up_num = t.getFailedUpNum();
        long uptime = t.getUpTime();
        Log.e(TAG, "createTRLog");
        uploadTrackIntent("createTRLog FailedUpNum: " + failed_up_num);
        boolean result = false;
        if (t.getTrTimeStamp() <= 0) {
            // timestamp
            Time time_now = new Time();
            time_now.setToNow();
            long datetime = time_now.toMillis(false);

            if (mwapi.createRecordLog(datetime, pref.getAppVersion(), null).isOK()) {
                t.setTrTimeStamp(datetime);
                t.setTrStatus(1);
                uploadTrackIntent("createTRLog updateTraining");
                providerUtils.updateTraining(t);
                result = true;
            } else {
                uploadTrackIntent("createTRLog !rv.isOK");
                // The counter only grows in the retry branch below, so giving up needs a failure
                // after the count has passed 5.
                if(failed_up_num > 5) {
                    giveupTRLog(t, tr);
                } else {
                    // Example: last attempt 3 h ago gives 10,800,000 ≤ 86,400,000, so nothing is
                    // saved; 25 h ago the counter goes up by one and the up time is reset to now.
                    if (uptime != 0 && System.currentTimeMillis() - uptime <= _FAILED_TIME_INC_THREAD) {
                        // wait next 1 day
                    } else {
                        failed_up_num++;
                        t.setFailedUpNum(failed_up_num);
                        t.setUpTime(System.currentTimeMillis());
                        providerUtils.updateTraining(t);
                    }
                }
            }
        } else {
            uploadTrackIntent("createTRLog training.getTrTimeStamp > 0");
        }
        uploadTrackIntent("createTRLog ret: " + result);
        return result;
    }

    /**
     * Handles status 3. On success the status becomes 5 and giveup becomes 1, and the nonzero
     * giveup alone ends doProcessTraining's loop. Failure follows the same counter and one-day
     * rule as createTRLog.
     */
    boolean confirmTRLog(Training t, TrainingRecord tr) {
        int failed_up_num = t.getFailedUpNum();
        long uptime = t.getUpTime();
        if (mwapi.confirmRecordLog(t.getTrTimeStamp()).isOK()) {
            t.setTrStatus(5);
            t.setTrGiveup(1);
            providerUtils.updateTraining(t);
            return true;
        } else {
            if (failed_up_num > 5) {
                giveupTRLog(t, tr);
            } else {
                if (uptime != 0 && System.currentTimeMillis() - uptime <= _FAILED_TIME_INC_THREAD) {
                    // wait next 1 day
                } else {
                    failed_up_num++;
                    t.setFailedUpNum(failed_up_num);
                    t.setUpTime(System.currentTimeMillis());
                    providerUtils.updateTraining(t);
                }
            }
        }
        return false;
    }

    /**
     * Handles status 4. On success giveup becomes 1 so the loop ends; the status stays 4.
     */
    boolean cancelTRLog(Training t, TrainingRecord tr) {
        int failed_up_num = t.getFailedUpNum();
        long uptime = t.getUpTime();
        if (mwapi.cancalRecordLog(t.getTrTimeStamp()).isOK()) {
            t.setTrStatus(4);
            t.setTrGiveup(1);
            providerUtils.updateTraining(t);
            return true;
        } else {
            if (failed_up_num > 5) {
                giveupTRLog(t, tr);
            } else {
                if (uptime != 0 && System.currentTimeMillis() - uptime <= _FAILED_TIME_INC_THREAD) {
                    // wait next 1 day
                } else {
                    failed_up_num++;
                    t.setFailedUpNum(failed_up_num);
                    t.setUpTime(System.currentTimeMillis());
                    providerUtils.updateTraining(t);
                }
            }
        }
        return false;
    }

    /**
     * The remote result is ignored. Giveup 2 marks an abandoned training, distinct from the 1 set
     * by checkTR and by successful confirm or cancel. It returns false so the caller's loop
     * finishes.
     */
    boolean giveupTRLog(Training t, TrainingRecord tr) {
        mwapi.giveupRecordLog(t.getTrTimeStamp());
        t.setTrGiveup(2);
        providerUtils.updateTraining(t);
        return false;
    }

    /**
     * Sends the record as an update rather than a create. Success moves the status to 2 so photos
     * go next. After more than five counted failures it sets giveup 1 locally only, with no remote
     * giveup call.
     */
    boolean updateTR(Training t, TrainingRecord tr) {
        int failed_up_num = t.getFailedUpNum();
        long uptime = t.getUpTime();
        MwBase.RetVal rv = mwapi.updateTrainingRecord(tr, false);
        if (rv.isOK()) {
            t.setFailedUpNum(0);
            t.setUpTime(0);
            t.setTrStatus(2);
            providerUtils.updateTraining(t);
            return true;
        } else {
            if (failed_up_num > 5) {
                t.setTrGiveup(1);
                providerUtils.updateTraining(t);
            } else {
                if (uptime != 0 && System.currentTimeMillis() - uptime <= _FAILED_TIME_INC_THREAD) {
                    // wait next 1 day
                } else {
                    failed_up_num++;
                    t.setFailedUpNum(failed_up_num);
                    t.setUpTime(System.currentTimeMillis());
                    providerUtils.updateTraining(t);
                }
            }
        }
        return false;
    }

    /**
     * Path for type 0 trainings that have a track. TrackWriter2 renders the track to a GPX string
     * in memory and the string is posted directly. It returns false without calling the API when
     * the string is null or the last attempt was under a minute ago.
     */
    boolean uploadTRGPX(Training t, TrainingRecord tr) {
        int failed_up_num = t.getFailedUpNum();
        long uptime = t.getUpTime();

        uploadTrackIntent("uploadTRGPX newWriter2");
        TrackWriter2 writer = TrackWriterFactory.newWriter2(
                this, providerUtils,
                t, TrackWriterFactory.TrackFileFormat.GPX
        );
        writer.writeTrack();
        String gpxContent = writer.getTrackString();
        if(gpxContent != null) {
            boolean result_ok = false;
            long time_now = System.currentTimeMillis();
            // Example: up time 30,000 ms ago ≤ 60,000, so this attempt is skipped and false is
            // returned.
            if (uptime != 0 && time_now - uptime <= TIME_INTERVAL) {
                // wait next
            } else {
                // Changed in memory only; it reaches the store only through a later updateTraining
                // in the branches below.
                t.setUpTime(System.currentTimeMillis());
                uploadTrackIntent("uploadTRGPX create by gpxContent");
                MwBase.RetVal rv = mwapi.createTrainingRecordByGPXNew(tr, "", t.getTimeDiff(), t.getTrTimeStamp(), "", gpxContent);
                uploadTrackIntent("rv: "+rv.ret_str);
                uploadTrackIntent("--------------------------------------------------");
                if (rv.isOK()) {
                    try {
                        JSONObject jobj = new JSONObject(rv.ret_str);
                        // An OK reply without record_id cannot be linked to later photo uploads,
                        // so the training is given up.
                        if (!jobj.isNull("record_id")) {
                            tr._id = jobj.getString("record_id");
                            t.setRid(tr._id);
                            result_ok = true;

                            t.setFailedUpNum(0);
                            t.setUpTime(0);
                            t.setTrStatus(2);
                            providerUtils.updateTraining(t);

                            // The ID of the most recently uploaded training is saved in
                            // preferences.
                            pref.setLastUploadTrainingId(t.getId());
                            result_ok = true;
                        } else {
                            giveupTRLog(t, tr);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // record already exists: give up
                    if (rv.isRecordAlreadyExist()) {
                        giveupTRLog(t, tr);
                    } else {
                        if (failed_up_num > 5) {
                            giveupTRLog(t, tr);
                        } else {
                            if (uptime != 0 && time_now - uptime <= _FAILED_TIME_INC_THREAD) {
                                // wait next 1 day
                            } else {
                                failed_up_num++;
                                t.setFailedUpNum(failed_up_num);
                                t.setUpTime(System.currentTimeMillis());
                                providerUtils.updateTraining(t);
                            }
                        }
                    }
                }
            }

            uploadTrackIntent("uploadTRGPX result: "+result_ok);
            return result_ok;
        } else {
            uploadTrackIntent("uploadTRGPX gpxContent null");
        }
        uploadTrackIntent("uploadTRGPX result: false");
        return false;
    }

    /**
     * Returns true when an attempt may run: either up time is 0 (reset after success or never set)
     * or more than timeInterval has passed. Example: up time 90,000 ms ago with interval 60,000
     * gives true.
     */
    private boolean checkTrainingUpTime(long uptime, long timeInterval) {
        long time_now = System.currentTimeMillis();
        if (uptime != 0 && time_now - uptime <= timeInterval) {
            return false;
        }
        return true;
    }

    /**
     * Path for type 0 trainings with no track ID: the record is created from its own fields. It
     * returns false when throttled, when the reply has no record_id (nothing saved, no giveup), or
     * on a JSON error.
     */
    boolean uploadTR(Training t, TrainingRecord tr) {
        int failed_up_num = t.getFailedUpNum();
        long uptime = t.getUpTime();
        if(checkTrainingUpTime(uptime, TIME_INTERVAL)) {
            t.setUpTime(System.currentTimeMillis());
            MwBase.RetVal rv = mwapi.createTrainingRecord(tr, t.getTimeDiff(), t.getTrTimeStamp());
            if (rv.isOK()) {
                try {
                    JSONObject jobj = new JSONObject(rv.ret_str);
                    if (!jobj.isNull("record_id")) {
                        // The server ID is written into both tr and t; uploadPhoto later attaches
                        // photos to tr._id.
                        tr._id = jobj.getString("record_id");
                        t.setRid(tr._id);

                        t.setFailedUpNum(0);
                        t.setUpTime(0);
                        t.setTrStatus(2);
                        providerUtils.updateTraining(t);

                        pref.setLastUploadTrainingId(t.getId());
                        return true;
                    }
                } catch (JSONException e) {
                    return false;
                }
            } else {
                if (rv.isRecordAlreadyExist()) {
                    giveupTRLog(t, tr);
                } else {
                    if (failed_up_num > 5) {
                        giveupTRLog(t, tr);
                    } else {
                        if(checkTrainingUpTime(uptime, _FAILED_TIME_INC_THREAD)) {
                            failed_up_num++;
                            t.setFailedUpNum(failed_up_num);
                            t.setUpTime(System.currentTimeMillis());
                            providerUtils.updateTraining(t);
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Path for type 1 trainings: reads the binary file at the training's extra path, writes it out
     * as a GPX file under a path derived from its dateTime, and uploads that file together with
     * the binary path. Only the create call counts toward the failure counter; read or write
     * problems just return false.
     */
    boolean uploadTRByMyWatch(Training t, TrainingRecord tr) {
        debugUploadStatus("uploadTRByMyWatch start\n");
        Log.e(TAG, "uploadTRByMyWatch start");
        if(t != null) {
            Log.e(TAG, "uploadTRByMyWatch training: "+t.getId());
        }
        int failed_up_num = t.getFailedUpNum();
        long uptime = t.getUpTime();

        MwBinReader reader = new MwBinReader();
        reader.setContext(this);
        boolean result = false;

        Log.e(TAG, "uploadTRByMyWatch failed_up_num: "+failed_up_num + ", uptime: "+uptime);
        if(checkTrainingUpTime(uptime, TIME_INTERVAL)) {
            String trExtraPath = t.getTrExtraPath();
            Log.e(TAG, "uploadTRByMyWatch bin_path: " + trExtraPath);

            // The upload continues only when readFile returns false. A true return is logged as a
            // read exception.
            if(reader.readFile(trExtraPath) == false) {
                String gpx_path = pref.newTrackGPXPath(t.getDateTime());
                Log.e(TAG, "uploadTRByMyWatch newTrackGPXPath: " + gpx_path);

                if (reader.writeGPx(gpx_path)) {
                    debugUploadStatus("uploadTRByMyWatch writeGPx ok.\n");

                    if (reader.isMultiSport()) {
                        tr.isMultiSport = true;
                    }
                    // The upload type is set on the record after a successful GPX write.
                    tr._upload_type = "18";
                    t.setUpTime(System.currentTimeMillis());

                    MwBase.RetVal rv = mwapi.createTrainingRecordByGPX(tr, gpx_path, t.getTimeDiff(), t.getTrTimeStamp(), trExtraPath);

                    if (rv.isOK()) {
                        debugUploadStatus("uploadTRByMyWatch create api ok.\n");

                        try {
                            JSONObject jobj = new JSONObject(rv.ret_str);
                            if (!jobj.isNull("record_id")) {
                                // Broadcasts the raw reply before local fields are updated.
                                uploadRecordDone(rv.ret_str);

                                tr._id = jobj.getString("record_id");
                                t.setRid(tr._id);

                                t.setFailedUpNum(0);
                                t.setUpTime(0);
                                t.setTrStatus(2);
                                providerUtils.updateTraining(t);
                            } else {
                                // An OK reply without record_id still counts as success. rid "0",
                                // status 2 and the reset counters are set in memory only, but
                                // doProcessTraining re-reads the status from this same object and
                                // moves on to photos.
                                t.setRid("0");

                                t.setFailedUpNum(0);
                                t.setUpTime(0);
                                t.setTrStatus(2);
                            }

                            result = true;
                        } catch (JSONException e) {
                            // result stays false
                        }
                    } else {
                        if (rv.isRecordAlreadyExist()) {
                            giveupTRLog(t, tr);
                        } else {
                            if (failed_up_num > 5) {
                                giveupTRLog(t, tr);
                            } else {
                                if(checkTrainingUpTime(uptime, _FAILED_TIME_INC_THREAD)) {
                                    failed_up_num++;
                                    t.setFailedUpNum(failed_up_num);
                                    t.setUpTime(System.currentTimeMillis());
                                    providerUtils.updateTraining(t);
                                }
                            }
                        }
                    }
                } else {
                    debugUploadStatus("uploadTRByMyWatch writeGPx false!\n");
                    Log.e(TAG, "uploadTRByMyWatch writeGPx false!");
                }
            } else {
                debugUploadStatus("uploadTRByMyWatch readFile Exception!\n");
                Log.e(TAG, "uploadTRByMyWatch readFile Exception!");
            }
        } else {
            debugUploadStatus("uploadTRByMyWatch checkTrainingUpTime false!\n");
            Log.e(TAG, "uploadTRByMyWatch checkTrainingUpTime false!");
        }

        debugUploadStatus("uploadTRByMyWatch done.\n");
        Log.e(TAG, "uploadTRByMyWatch done. result: " + result);
        return result;
    }

    /**
     * The publish outcome is not examined, and true is returned in every case.
     */
    boolean uploadFB(Training t, TrainingRecord tr) {

        fbapi.publishTraining(t);

        // assume this upload success
        return true;
    }

    /**
     * Handles status 2. Photos with a null or empty _id are created under tr._id, and the loop
     * stops at the first failed create. Photos with an id are deleted or updated, and those
     * results are ignored. Full success moves to status 3. After more than five counted failures
     * it also moves to status 3 and resets the counters, so confirmation proceeds without the
     * missing photos.
     */
    boolean uploadPhoto(Training t, TrainingRecord tr) {
        int failed_up_num = t.getFailedUpNum();
        long uptime = t.getUpTime();

        boolean isFinish = true;
        for(int p_idx=0; p_idx<tr.photoNum() && isFinish == true; p_idx++) {
            PhotoItem pi = tr._photos.get(p_idx);

            if(pi._id == null || TextUtils.isEmpty(pi._id)) {
                MwBase.RetVal rv = mwapi.createRecordPhoto(tr._id,
                        pi, false, pi.peakId);
                // if fail
                if (!rv.isOK()) {
                    isFinish = false;
                }
            } else {
                if(pi._is_del) {
                    mwapi.deleteRecordPhoto(pi._id);
                } else {
                    mwapi.updateRecordPhotoNew(pi._id, pi.description, pi.rotateValue);
                }
            }
        }

        if(isFinish) {
            t.setFailedUpNum(0);
            t.setUpTime(0);
            t.setTrStatus(3);
            providerUtils.updateTraining(t);
            return true;
        } else {
            if (failed_up_num > 5) {
                t.setFailedUpNum(0);
                t.setUpTime(0);
                t.setTrStatus(3);
                providerUtils.updateTraining(t);
                return true;
            } else {
                if(checkTrainingUpTime(uptime, _FAILED_TIME_INC_THREAD)) {
                    failed_up_num++;
                    t.setFailedUpNum(failed_up_num);
                    t.setUpTime(System.currentTimeMillis());
                    providerUtils.updateTraining(t);
                }
            }
        }
        return false;
    }

    /**
     * Runs one step per pass, then re-reads the status. It stops when a step reports failure,
     * giveup becomes nonzero, or status is 100. The returned value is true only when a step
     * failed. Example: type 0 at status 0 with every call succeeding goes 0→1→2→3→5, and confirm's
     * giveup 1 ends the loop, returning false.
     */
    boolean doProcessTraining(Training t) {
        TrainingRecord tr = toTrainingRecord(t);
        boolean isFinish = false;
        int type = t.getTrType();
        int tr_status = t.getTrStatus();

        uploadTrackIntent("doProcessTraining type: " + type + ", status: " + tr_status);
        if (DEBUG) {
            Log.e(TAG, "doProcessTraining err>> " + isFinish + ", getTrGiveup>> " + t.getTrGiveup() + ", tr_status>> " + tr_status);
        }

        // The loop also never starts for a training already given up or at status 100.
        while (!isFinish && t.getTrGiveup() == 0 && tr_status != 100) {
            if (DEBUG) Log.e(TAG, "doProcessTraining tr_type>> " + type);
            // Type 2 skips the record log: status 0 updates the record, status 2 uploads photos,
            // and status 3 ends the training by marking giveup 1 without a confirm call.
            if(type == 2) { // fix
                switch (tr_status) {
                    case 0:
                        if(checkTR(t, tr, "L: 562")) {
                            isFinish = !updateTR(t, tr);
                        } else {
                            isFinish = true;
                        }
                        break;
                    case 2:
                        isFinish = !uploadPhoto(t, tr);
                        break;
                    case 3:
                        t.setTrGiveup(1);
                        providerUtils.updateTraining(t);
                        break;
                    case 100:
                        isFinish = true;
                        break;
                    default:
                        break;
                }
            } else { // full
                switch (tr_status) {
                    case 0:
                        // If the check fails, giveup is already set and the loop condition ends
                        // processing.
                        if (checkTR(t, tr, "L: 582")) {
                            isFinish = !createTRLog(t, tr);
                        }
                        break;
                    case 1:
                        if (checkTR(t, tr, "L: 587")) {
                            boolean isNotSuccess;
                            // The inner case picks the upload method by training type: 0 with or
                            // without a track, 1 from the binary file, 2 as an update.
                            switch (type) {
                                case 0:
                                    if (t.getTrackId() <= 0) {
                                        isNotSuccess = !uploadTR(t, tr);
                                    } else {
                                        isNotSuccess = !uploadTRGPX(t, tr);
                                    }
                                    isFinish = isNotSuccess;
                                    break;
                                case 1:
                                    isNotSuccess = !uploadTRByMyWatch(t, tr);
                                    isFinish = isNotSuccess;
                                    break;
                                case 2:
                                    isNotSuccess = !updateTR(t, tr);
                                    isFinish = isNotSuccess;
                                    break;
                                default:
                                    break;
                            }
                            // Publishing happens only after an upload step reported success and
                            // the training has its FB up flag set; the upload result is not
                            // affected by it.
                            if (!isFinish && t.getFBUp() > 0) {
                                uploadFB(t, tr);
                            }
                        }
                        break;
                    case 2: // upload photo
                        isFinish = !uploadPhoto(t, tr);
                        break;
                    case 3: // confirm
                        isFinish = !confirmTRLog(t, tr);
                        break;
                    case 4: // cancel
                        isFinish = !cancelTRLog(t, tr);
                        break;
                    case 100:
                        isFinish = true;
                        break;
                    default:
                        break;
                }
            }

            // Re-reading lets the next pass dispatch on the status the step just stored on t.
            tr_status = t.getTrStatus();
        }
        return isFinish;
    }

    /**
     * Broadcasts the stored training count, read from column 0 of the count cursor's first row.
     */
    private void checkTrainingTable() {
        Cursor cur = providerUtils.countTrainingCursor();
        cur.moveToFirst();
        uploadTrackIntent("countTraining: "+cur.getInt(0));
        cur.close();
    }

    /**
     * The action is the given string itself, e.g. "upload_start" at the start of a pass.
     */
    private void sendIntent(String intent_string) {
        if (DEBUG) Log.e(TAG, "sendIntent>> " + intent_string);
        Intent intent = new Intent();
        intent.setAction(intent_string);
        sendBroadcast(intent);
    }

    /**
     * Every progress message shares one action and carries its text in an extra of the same name,
     * so a single receiver can follow the whole log.
     */
    private void uploadTrackIntent(String intent_string) {
        Intent intent = new Intent();
        intent.setAction("UPLOAD_TRACK_STATUS");
        intent.putExtra("UPLOAD_TRACK_STATUS", intent_string);
        sendBroadcast(intent);
    }

    /**
     * Rebroadcasts the reply only when error_type is 0 and both record_id and datetime_utc are
     * present. A reply without error_type throws JSONException, which is only printed.
     */
    private void uploadRecordDone(String ret_str) {
        Log.e(TAG, "uploadRecordDone: "+ret_str);
        try {
            JSONObject jobj = new JSONObject(ret_str);
            int error_type = jobj.getInt("error_type");
            if(error_type == 0 && !jobj.isNull("record_id") && !jobj.isNull("datetime_utc")) {
                Intent intent = new Intent();
                intent.setAction("UPLOAD_RECORD_STATUS");
                intent.putExtra("UPLOAD_RECORD_STATUS", ret_str);
                sendBroadcast(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The channel is created on first use, then the service is promoted to foreground with
     * notification ID 1 and empty title and text before any checks or upload work.
     */
    public void showNotification() {
        String channel_id = "mw_upload";
        if (notificationManager.getNotificationChannel(channel_id) == null) {
            NotificationChannel notificationChannel = new NotificationChannel(channel_id, channel_id, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Notification notification = new NotificationCompat.Builder(this, channel_id)
                                    .setContentTitle("")
                                    .setContentText("")
                                    .build();
        startForeground(1, notification);
    }

    /**
     * Cancels every notification this app has posted, not just ID 1.
     */
    public void stopNotification() {
        notificationManager.cancelAll();
    }

    /**
     * Order matters: the handler thread exists before any start can post to it, and mwapi and
     * fbapi are built from pref.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate");

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        startHandler();

        providerUtils = MyTracksProviderUtils.Factory.get(this);

        pref = new MwPref(this);
        mwapi = new MwRecord(pref);

        fbapi = new FbApi(this, pref);
    }

    /**
     * Quitting the thread drops a queued pass that has not started.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        stopHandler();
    }

    /**
     * Start-only service; binding is not supported.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Each start request, delivered through the default onStartCommand, triggers a new
     * prepareUpload.
     */
    @Override
    public void onStart(final Intent intent, int startId) {
        super.onStart(intent, startId);
        prepareUpload();
    }

    /**
     * Posts a pass only when connected, the provider reports pending uploads and the handler
     * exists. Otherwise it broadcasts each failed condition and stops the service unless a pass is
     * already running.
     */
    void prepareUpload() {

        showNotification();

        checkTrainingTable();
        Log.e(TAG, "onStart isConnect>> " + isConnect() + ", needToUpload>> " + providerUtils.needToUpload() + ", handle>> " + _bg_h);

        if (isConnect() && providerUtils.needToUpload() && _bg_h != null) {
            _bg_h.post(run_uploadAll);
        } else {
            if(!isConnect()) {
                uploadTrackIntent("Check connection!");
            }
            if (!providerUtils.needToUpload()) {
                uploadTrackIntent("needToUpload: false!");
            }
            if (_bg_h == null) {
                uploadTrackIntent("BACKGROUND_HANDLE null!");
            }
            // A running upload clears the flag and stops the service itself when it ends.
            if (!Consts.isUploading) {
                stopService();
            }
        }
    }

    /**
     * Called from both threads; clearing the static flag lets the next start begin a new pass.
     */
    void stopService() {

        Consts.isUploading = false;
        stopNotification();
        // Stop the service
        stopSelf();
    }

    /**
     * One record object is shared by all steps of a training, so IDs written in by an upload step
     * are visible to uploadPhoto.
     */
    TrainingRecord toTrainingRecord(Training t) {
        TrainingRecord tr = new TrainingRecord(t);

        return tr;
    }

    /**
     * Writes the training's track to a new GPX file at a path from pref and returns that path. It
     * returns null for a null training or when the writer reports failure. When the factory gives
     * no writer, the path is returned without writing.
     */
    String exportTrackGPX(Training training, long path_datetime) {
        if (training != null) {
            String book = pref.newTrackGPXPath(path_datetime);

            trackWriter = TrackWriterFactory.newWriter(this,
                    providerUtils,
                    training, TrackWriterFactory.TrackFileFormat.GPX, book);
            if (trackWriter != null) {
                trackWriter.writeTrack();
                if (!trackWriter.wasSuccess()) {
                    return null;
                }
            }

            return book;
        } else {
            return null;
        }
    }

    /**
     * A null active network counts as offline; connecting counts as connected. It is called again
     * after each training, so a lost link stops the pass early.
     */
    boolean isConnect() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }

    /**
     * Progress lines from uploadTRByMyWatch are broadcast under their own action,
     * DEBUG_BLE_STATUS, with the text in an extra of the same name.
     */
    private void debugUploadStatus(String msg) {
        Intent intent = new Intent();
        intent.setAction("DEBUG_BLE_STATUS");
        intent.putExtra("DEBUG_BLE_STATUS", msg);
        sendBroadcast(intent);
    }
}
