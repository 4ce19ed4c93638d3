/*
 * Uploads locally stored training records to the remote record API as a WorkManager job. doWork
 * starts a background HandlerThread, builds the provider, preference and API helpers, and
 * prepareUpload posts run_uploadAll to that thread only when the provider reports pending uploads;
 * otherwise the thread is quit at once. run_uploadAll walks the upload cursor and hands each
 * Training to doProcessTraining, a loop driven by the stored status that calls one step method per
 * status. Each step writes the new status, failure count and last attempt time back through
 * providerUtils.updateTraining. The static Consts.isUploading flag keeps two passes from
 * overlapping, and progress text is broadcast as intents.
 */
package com.miviria.hikingmap.services;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.miviria.hikingmap.connects.FbApi;
import com.miviria.hikingmap.connects.mwapiv1.MwBase.RetVal;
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

public class TrUploadWorker extends Worker {

    private NotificationManager notificationManager;

    private MyTracksProviderUtils providerUtils;
    private MwPref pref;
    private MwRecord mwapi;
    private FbApi fbapi;
    private static final String TAG = "TrUploadWorker";
    private static final Boolean DEBUG = true;
    private Context mContext;

    /**
     * Minimum gap between two upload attempts on one training in uploadTR and uploadTRByMyWatch;
     * an attempt 30 seconds after the stored upTime is skipped.
     */
    private static final long TIME_INTERVAL = 60 * 1000; //60 seconds
    /**
     * One day in milliseconds (86,400,000). The failure counter only grows when the stored upTime
     * is 0 or older than this, so repeated failures within one day count once.
     */
    static final long _FAILED_TIME_INC_THREAD = 24 * 60 * 60 * 1000;

    // ---- Background -----
    private HandlerThread _bg_ht;
    /**
     * Bound to _bg_ht's looper; prepareUpload posts to it, so doWork must create it before calling
     * prepareUpload.
     */
    private Handler _bg_h;

    private TrackWriter trackWriter;

    /**
     * The context is kept for building the helpers in doWork and for every broadcast this class
     * sends.
     */
    public TrUploadWorker(Context context, WorkerParameters params) {
        super(context, params);
        mContext = context;
    }

    @Override
    public Result doWork() {

        Log.e(TAG, "doWork");

        // The thread and its handler are created only when no thread exists on this instance, so
        // the handler always belongs to the thread started here.
        if (_bg_ht==null) {
            _bg_ht = new HandlerThread("background_hander");
            _bg_ht.start();
            // OBJ:: Handler Here!!
            if (_bg_h==null) {
                // Runnables posted to this handler run on the background thread, not on the thread
                // that called doWork.
                _bg_h = new Handler(_bg_ht.getLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.arg1 == 1) {

                        }
                    }
                };
            }
        }

        // All four helpers must be set before prepareUpload, because run_uploadAll and every step
        // method use them.
        providerUtils = MyTracksProviderUtils.Factory.get(mContext);
        pref = new MwPref(mContext);
        mwapi = new MwRecord(pref);
        fbapi = new FbApi(mContext, pref);
        prepareUpload();

        // Returns success as soon as the pass is posted; the upload result never reaches the
        // returned Result.
        return Result.success();
    }

    /**
     * Set by run_uploadAll when a cursor row cannot be turned into a Training; it stops the cursor
     * loop.
     */
    boolean _error_occurred = false;
    /**
     * Re-dispatches on the stored status after every step, so one call can carry a training
     * through several stages. Example for type 0 with a track: status 0 runs createTRLog (sets 1),
     * then uploadTRGPX (sets 2), uploadPhoto (sets 3), confirmTRLog (sets 5 and giveup 1), and the
     * giveup check ends the loop. The return value is true when a step failed, not on success.
     */
    boolean doProcessTraining(Training tr) {
        // Built once per training; upload steps store the server record id in type_tr._id, which
        // uploadPhoto later uses in the same loop.
        TrainingRecord type_tr = toTrainingRecord(tr);
        int tr_type = tr.getTrType();
        int tr_status = tr.getTrStatus();
        uploadTrackIntent("doProcessTraining type: " + tr_type + ", status: " + tr_status);
        boolean err = false;
        if (DEBUG) {
            Log.e(TAG, "doProcessTraining err>> " + err + ", getTrGiveup>> " + tr.getTrGiveup() + ", tr_status>> " + tr_status);
        }
        // The loop ends on a failed step, on any non-zero giveup flag, or on status 100.
        while (true) {
            if (err || tr.getTrGiveup()!=0)
                break;

            if (tr_status==100)
                break;

            if (DEBUG) {
                Log.e(TAG, "doProcessTraining tr_type>> " + tr_type);
            }
            boolean result;
            // Type 2 takes the update path: status 0 runs updateTR, status 2 uploads photos, and
            // status 3 marks the training as given up so the next check ends the loop.
            if (tr_type == 2) {
                switch (tr_status) {
                    case 0: {
                        if (checkTR(tr, type_tr, "L: 562")) {
                            result = updateTR(tr, type_tr);
                            err = !result;
                        } else
                            err = true;
                        break;
                    }
                    case 2: {
                        result = uploadPhoto(tr, type_tr);
                        err = !result;
                        break;
                    }
                    case 3: {
                        tr.setTrGiveup(1);
                        providerUtils.updateTraining(tr);
                        break;
                    }
                    case 100: {
                        err = true;
                        break;
                    }
                    default:
                        break;
                }
            } else {
                switch (tr_status) {
                    // When checkTR fails here err stays false, but checkTR has set the giveup
                    // flag, so the loop still ends on its next check.
                    case 0: {
                        if (checkTR(tr, type_tr, "L: 582")) {
                            result = createTRLog(tr, type_tr);
                            err = !result;
                        }
                        break;
                    }
                    case 1: {
                        if (checkTR(tr, type_tr, "L: 587")) {
                            // Type 0 with a track id sends a GPX built from the stored track;
                            // without one only the record data is sent. Type 1 converts the
                            // watch's bin file.
                            if (tr_type == 0) { // GPX Training
                                if (tr.getTrackId() > 0)
                                    result = uploadTRGPX(tr, type_tr);
                                else
                                    result = uploadTR(tr, type_tr);
                                err = !result;
                            } else if (tr_type == 1) { //bin file, my watch!
                                result = uploadTRByMyWatch(tr, type_tr);
                                err = !result;
                            }
                            // Publishing through fbapi runs only after a successful upload when
                            // getFBUp() is positive; its result does not change err.
                            if (!err && tr.getFBUp()>0)
                                uploadFB(tr, type_tr);
                        }
                        break;
                    }
                    case 2: {
                        result = uploadPhoto(tr, type_tr);
                        err = !result;
                        break;
                    }
                    case 3: {
                        result = confirmTRLog(tr, type_tr);
                        err = !result;
                        break;
                    }
                    case 4: {
                        result = cancelTRLog(tr, type_tr);
                        err = !result;
                        break;
                    }
                    case 100: {
                        err = true;
                        break;
                    }
                    default:
                        break;
                }
            }

            // Step methods change the status on tr itself, so it is re-read here to pick the next
            // step.
            tr_status = tr.getTrStatus();
        }

        return err;
    }
    /**
     * A training needs a positive date time and either a positive interval or a positive official
     * race time. Otherwise it gets giveup flag 1, which is persisted so it is not tried again.
     * Example: dateTime 0 fails whatever the interval is. The from text is used only in the log.
     */
    boolean checkTR(Training tr, TrainingRecord type_tr, String from) {
        boolean result = true;

        if (tr!=null) {
            Log.e(TAG, "checkTR rid: " + tr.getRid() + ", dateTime: " + tr.getDateTime() + ", getInterval: " + tr.getInterval()+", getRaceOfficialTime: " + tr.getRaceOfficialTime());
        }

        if (tr.getDateTime()<=0 ||
                ( tr.getInterval()<=0 && tr.getRaceOfficialTime()<=0)) {

            tr.setTrGiveup(1);
            providerUtils.updateTraining(tr);
            result = false;
        }

        Log.e(TAG, "checkTR from: " + from +", result: " + result);

        return result;
    }

    /**
     * @param tr
     * @param type_tr
     * @return true: success false fail
     */
    boolean createTRLog(Training tr, TrainingRecord type_tr) {

        // Read before the attempt, so the retry bookkeeping below works on the values stored by
        // the previous attempt.
        int failNum = tr.getFailedUpNum();
        long upTime = tr.getUpTime();

        Log.e(TAG, "createTRLog");
        uploadTrackIntent("createTRLog FailedUpNum: " + failNum);
        boolean result = false;
        // A log is opened only when the training has no timestamp yet; the current time becomes
        // the timestamp that confirm, cancel and giveup later send. If a timestamp already exists
        // the method returns false and the status stays 0.
        if (tr.getTrTimeStamp() <= 0) {
            Time t = new Time();
            t.setToNow();
            long current = t.toMillis(false);

            RetVal rv = mwapi.createRecordLog(current, pref.getAppVersion(), null);
            if (rv.isOK()) {
                tr.setTrTimeStamp(current);
                tr.setTrStatus(1);

                uploadTrackIntent("createTRLog updateTraining");
                providerUtils.updateTraining(tr);
                result = true;
            }else{
                uploadTrackIntent("createTRLog !rv.isOK");
                // More than five counted failures (failNum 6 or higher) ends retries; giveupTRLog
                // returns false, so this step still reports failure.
                if (failNum>5) {
                    result = giveupTRLog(tr, type_tr);
                }else{
                    if (upTime==0 || System.currentTimeMillis()-upTime>_FAILED_TIME_INC_THREAD) {
                        tr.setFailedUpNum(failNum + 1);
                        tr.setUpTime(System.currentTimeMillis());
                        providerUtils.updateTraining(tr);
                    }
                }
            }
        }else{
            uploadTrackIntent("createTRLog training.getTrTimeStamp > 0");
        }
        uploadTrackIntent("createTRLog ret: " + result);
        return result;
    }

    boolean confirmTRLog(Training tr, TrainingRecord type_tr) {
        boolean result = false;

        int failNum = tr.getFailedUpNum();
        long upTime = tr.getUpTime();

        // On success status 5 together with giveup flag 1 ends all further processing of this
        // training.
        RetVal rv = mwapi.confirmRecordLog(tr.getTrTimeStamp());
        if (rv.isOK()) {
            tr.setTrStatus(5);
            tr.setTrGiveup(1);
            providerUtils.updateTraining(tr);
            result = true;
        }else{
            if (failNum>5) {
                result = giveupTRLog(tr, type_tr);
            }else{
                if (upTime==0 || System.currentTimeMillis()-upTime>_FAILED_TIME_INC_THREAD) {
                    tr.setFailedUpNum(failNum + 1);
                    tr.setUpTime(System.currentTimeMillis());
                    providerUtils.updateTraining(tr);
                }
            }
        }
        return result;
    }

    boolean cancelTRLog(Training tr, TrainingRecord type_tr) {
        boolean result = false;

        int failNum = tr.getFailedUpNum();
        long upTime = tr.getUpTime();

        // On success status 4 together with giveup flag 1 ends all further processing of this
        // training.
        RetVal rv = mwapi.cancalRecordLog(tr.getTrTimeStamp());
        if (rv.isOK()) {
            tr.setTrStatus(4);
            tr.setTrGiveup(1);
            providerUtils.updateTraining(tr);
            result = true;
        }else{
            if (failNum>5) {
                result = giveupTRLog(tr, type_tr);
            }else{
                if (upTime==0 || System.currentTimeMillis()-upTime>_FAILED_TIME_INC_THREAD) {
                    tr.setFailedUpNum(failNum + 1);
                    tr.setUpTime(System.currentTimeMillis());
                    providerUtils.updateTraining(tr);
                }
            }
        }
        return result;
    }

    /**
     * Sends the giveup call with the training's timestamp and ignores its reply, then stores
     * giveup flag 2, which differs from the flag 1 set elsewhere. It returns false, so callers
     * that return its result report failure.
     */
    boolean giveupTRLog(Training tr, TrainingRecord type_tr) {
        boolean result = false;
        mwapi.giveupRecordLog(tr.getTrTimeStamp());
        tr.setTrGiveup(2);
        providerUtils.updateTraining(tr);
        return result;
    }

    /**
     * On success the counters are cleared and the status moves to 2 (photos). After more than five
     * failures it sets giveup flag 1 without calling giveupTRLog.
     */
    boolean updateTR(Training tr, TrainingRecord type_tr) {
        boolean result = false;

        int failNum = tr.getFailedUpNum();
        long upTime = tr.getUpTime();
        RetVal rv;
        if ((rv = mwapi.updateTrainingRecord(type_tr, false)).isOK()) {
            tr.setFailedUpNum(0);
            tr.setUpTime(0);
            tr.setTrStatus(2);
            providerUtils.updateTraining(tr);
            result = true;
        }else{
            if (failNum>5) {
                tr.setTrGiveup(1);
                providerUtils.updateTraining(tr);
            }else{
                if (upTime==0 || System.currentTimeMillis()-upTime>_FAILED_TIME_INC_THREAD) {
                    tr.setFailedUpNum(failNum + 1);
                    tr.setUpTime(System.currentTimeMillis());
                    providerUtils.updateTraining(tr);
                }
            }
        }
        return result;
    }
    /**
     * Renders the stored track to a GPX string and sends it with the record data. A null string
     * returns false without touching the failure counters.
     */
    boolean uploadTRGPX(Training training, TrainingRecord type_tr) {

        int failNum = training.getFailedUpNum();
        long upTime = training.getUpTime();
        boolean result = false;
        uploadTrackIntent("uploadTRGPX newWriter2");
        TrackWriter2 w = TrackWriterFactory.newWriter2(mContext, providerUtils, training,
                TrackWriterFactory.TrackFileFormat.GPX);
        w.writeTrack();
        String gpxContent = w.getTrackString();
        if (gpxContent==null) {
            uploadTrackIntent("uploadTRGPX gpxContent null");
            uploadTrackIntent("uploadTRGPX result: " + result);
            return result;
        }

        long duration = 60*1000; //60 seconds
        // Throttles attempts to one per minute using the previously stored upTime.
        if (checkTrainingUpTime(upTime, duration)) {
            // This changes only the in-memory object; it is stored only when a later branch calls
            // updateTraining.
            training.setUpTime(System.currentTimeMillis());
            uploadTrackIntent("uploadTRGPX create by gpxContent");
            RetVal rv = mwapi.createTrainingRecordByGPXNew(type_tr, "", training.getTimeDiff(),
                    training.getTrTimeStamp(), "", gpxContent);
            uploadTrackIntent("rv: " + rv.ret_str);
            uploadTrackIntent("--------------------------------------------------");
            if (rv.isOK()) {

                try {
                    JSONObject obj = new JSONObject(rv.ret_str);
                    // Counts as success only when the reply carries a record_id; the id goes into
                    // both type_tr and the training, and the status moves to 2.
                    if (!obj.isNull("record_id"))  {
                        type_tr._id = obj.getString("record_id");
                        training.setRid(type_tr._id);
                        result = true;
                        training.setFailedUpNum(0);
                        training.setUpTime(0);
                        training.setTrStatus(2);
                        providerUtils.updateTraining(training);
                        pref.setLastUploadTrainingId(training.getId());
                        result = true;

                    } else {
                        giveupTRLog(training, type_tr);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (rv.isRecordAlreadyExist()) {
                giveupTRLog(training, type_tr);
            } else {
                if (failNum > 5) {
                    giveupTRLog(training, type_tr);
                } else {
                    if (checkTrainingUpTime(upTime, _FAILED_TIME_INC_THREAD)) {
                        training.setFailedUpNum(failNum + 1);
                        training.setUpTime(System.currentTimeMillis());
                        providerUtils.updateTraining(training);
                    }
                }
            }
        }
        uploadTrackIntent("uploadTRGPX result: " + result);
        return result;
    }

    /**
     * True when there was no previous attempt (0) or more than duration ms have passed. Example:
     * upTime = now − 90,000 with duration 60,000 gives true; now − 30,000 gives false.
     */
    private boolean checkTrainingUpTime(long upTime, long duration) {
        long current = System.currentTimeMillis();
        return upTime==0 || (current-upTime)>duration;
    }

    /**
     * Same flow as uploadTRGPX, but it sends only the record data and skips the GPX step; the
     * one-minute throttle and the retry rules are the same.
     */
    boolean uploadTR(Training tr, TrainingRecord type_tr) {

        int failNum = tr.getFailedUpNum();
        long upTime = tr.getUpTime();
        boolean result = false;
        if (checkTrainingUpTime(upTime, TIME_INTERVAL)) {
            tr.setUpTime(System.currentTimeMillis());
            RetVal rv = mwapi.createTrainingRecord(type_tr, tr.getTimeDiff(), tr.getTrTimeStamp());
            if (rv.isOK()) {

                try {
                    JSONObject obj = new JSONObject(rv.ret_str);
                    if (!obj.isNull("record_id"))  {
                        type_tr._id = obj.getString("record_id");
                        tr.setRid(type_tr._id);
                        result = true;
                        tr.setFailedUpNum(0);
                        tr.setUpTime(0);
                        tr.setTrStatus(2);
                        providerUtils.updateTraining(tr);
                        pref.setLastUploadTrainingId(tr.getId());
                        result = true;
                    }

                } catch (JSONException e) {
                    // Returns false here, so the status stays 1 and the counters are unchanged.
                    return result;
                }
            }else{
                if (rv.isRecordAlreadyExist()){
                    giveupTRLog(tr, type_tr);
                }else {

                    if (failNum > 5) {
                        giveupTRLog(tr, type_tr);
                    } else {
                        if (checkTrainingUpTime(upTime, _FAILED_TIME_INC_THREAD)) {
                            tr.setFailedUpNum(failNum + 1);
                            tr.setUpTime(System.currentTimeMillis());
                            providerUtils.updateTraining(tr);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Reads the watch's bin file at getTrExtraPath, writes it out as a GPX file at a path derived
     * from the training's date time, and uploads that file along with the bin path.
     */
    boolean uploadTRByMyWatch(Training tr, TrainingRecord type_tr) {
        debugUploadStatus("uploadTRByMyWatch start\n");
        Log.e(TAG, "uploadTRByMyWatch start");
        if (tr!=null) {
            Log.e(TAG, "uploadTRByMyWatch training: " + tr.getId());
        }

        int failNum = tr.getFailedUpNum();
        long upTime = tr.getUpTime();

        boolean result = false;
        MwBinReader mwBin = new MwBinReader();
        mwBin.setContext(mContext);

        Log.e(TAG, "uploadTRByMyWatch failed_up_num: " + failNum + ", uptime: " + upTime);
        if (checkTrainingUpTime(upTime, TIME_INTERVAL)) {

            String path = tr.getTrExtraPath();
            Log.e(TAG, "uploadTRByMyWatch bin_path: " + path);
            // readFile returns true when reading the bin file failed
            if(!mwBin.readFile(path)) {

                // The GPX file path comes from pref, keyed by the training's date time.
                String gpxPath = pref.newTrackGPXPath(tr.getDateTime());
                debugUploadStatus("uploadTRByMyWatch >> " + gpxPath+"\n" );
                if (mwBin.writeGPx(gpxPath)) {

                    debugUploadStatus("uploadTRByMyWatch writeGPx ok.\n");
                    // The multisport flag from the bin data is copied to the record before upload.
                    if (mwBin.isMultiSport() ) {
                        type_tr.isMultiSport = true;
                    }
                    type_tr._upload_type = "18";
                    tr.setUpTime(System.currentTimeMillis());
                    RetVal rv = mwapi.createTrainingRecordByGPX(type_tr, gpxPath, tr.getTimeDiff(), tr.getTrTimeStamp(), path);

                    if (rv.isOK()) {
                        debugUploadStatus("uploadTRByMyWatch create api ok.\n");

                        try {
                            JSONObject obj = new JSONObject(rv.ret_str);
                            if (!obj.isNull("record_id")) {
                                // Broadcasts the raw reply before the local state is updated.
                                uploadRecordDone(rv.ret_str);
                                type_tr._id = obj.getString("record_id");
                                tr.setRid(type_tr._id);
                                tr.setFailedUpNum(0);
                                tr.setUpTime(0);
                                tr.setTrStatus(2);
                                providerUtils.updateTraining(tr);
                            } else {
                                // Without a record_id the rid becomes "0" and the status 2 only on
                                // the in-memory object, and the call still reports success, so
                                // doProcessTraining goes on to the photo step.
                                tr.setRid("0");
                                tr.setFailedUpNum(0);
                                tr.setUpTime(0);
                                tr.setTrStatus(2);
                            }
                            result = true;
                        } catch (JSONException e) {
                            // result stays false
                        }
                    } else if (rv.isRecordAlreadyExist()) {
                        giveupTRLog(tr, type_tr);
                    } else {

                        if (failNum > 5) {
                            giveupTRLog(tr, type_tr);
                        } else {
                            if (checkTrainingUpTime(upTime, _FAILED_TIME_INC_THREAD)) {
                                tr.setFailedUpNum(failNum + 1);
                                tr.setUpTime(System.currentTimeMillis());
                                providerUtils.updateTraining(tr);
                            }
                        }
                    }
                }else{
                    // A failed GPX write returns false without changing the stored counters or
                    // upTime.
                    debugUploadStatus("uploadTRByMyWatch writeGPx false!\n");
                }
            }else{
                // A failed bin read returns false and leaves the stored state as it was.
                debugUploadStatus("uploadTRByMyWatch readFile Exception!\n");
                Log.e(TAG, "uploadTRByMyWatch readFile Exception!");
            }
        }else{
            debugUploadStatus("uploadTRByMyWatch checkTrainingUpTime false!\n");
            Log.e(TAG, "uploadTRByMyWatch checkTrainingUpTime false!");
        }
        debugUploadStatus("uploadTRByMyWatch done.\n");
        Log.e(TAG, "uploadTRByMyWatch done. result: " + result);
        return result;
    }

    /**
     * The publish result is not checked and true is always returned; doProcessTraining ignores it.
     */
    boolean uploadFB(Training tr, TrainingRecord type_tr) {
        fbapi.publishTraining(tr);

        return true;
    }

    /**
     * Photos with an empty _id are created under type_tr._id, so this must run after the record id
     * is known. The loop stops at the first failed create; delete and update replies are not
     * checked.
     */
    boolean uploadPhoto(Training tr, TrainingRecord type_tr) {
        boolean err = false;

        int failNum = tr.getFailedUpNum();
        long upTime = tr.getUpTime();

        for(int i=0; i<type_tr.photoNum() && err==false; i++) {
            PhotoItem pi = type_tr._photos.get(i);
            if (pi._id==null || TextUtils.isEmpty(pi._id)) {
                RetVal rv = mwapi.createRecordPhoto(type_tr._id, pi, false, pi.peakId);
                if (!rv.isOK()) {
                    err = true;
                }
            } else {
                if (pi._is_del) {
                    mwapi.deleteRecordPhoto(pi._id);
                } else {
                    mwapi.updateRecordPhotoNew(pi._id, pi.description, pi.rotateValue);
                }
            }
        }
        if (err==false) {
            tr.setFailedUpNum(0);
            tr.setUpTime(0);
            tr.setTrStatus(3);
            providerUtils.updateTraining(tr);
            return true;
        } else {
            // After more than five counted failures the step moves on to status 3 anyway, and the
            // missing photos are left unsent.
            if (failNum>5) {
                tr.setFailedUpNum(0);
                tr.setUpTime(0);
                tr.setTrStatus(3);
                providerUtils.updateTraining(tr);
                return true;
            }else{
                if (upTime==0 || System.currentTimeMillis()-upTime>_FAILED_TIME_INC_THREAD) {
                    tr.setFailedUpNum(failNum + 1);
                    tr.setUpTime(System.currentTimeMillis());
                    providerUtils.updateTraining(tr);
                }
                return false;
            }
        }
    }

    /**
     * Diagnostic only: reads the training count from the first cursor row and broadcasts it.
     */
    private void checkTrainingTable(){
        Cursor cur = providerUtils.countTrainingCursor();
        cur.moveToFirst();
        int nums = cur.getInt(0);
        cur.close();
        uploadTrackIntent("countTraining: " + nums);
    }

    /**
     * The message itself is the intent action, e.g. "upload_start".
     */
    private void sendIntent(String message) {
        if (DEBUG) {
            Log.e(TAG, "sendIntent>> " + message);
        }
        Intent intent = new Intent();
        intent.setAction(message);
        mContext.sendBroadcast(intent);
    }

    /**
     * All progress text goes out under the action and extra key UPLOAD_TRACK_STATUS.
     */
    private void uploadTrackIntent(String message) {

        Intent intent = new Intent();
        intent.setAction("UPLOAD_TRACK_STATUS");
        intent.putExtra("UPLOAD_TRACK_STATUS", message);
        mContext.sendBroadcast(intent);
    }

    /**
     * Rebroadcasts the raw reply only when error_type is 0 and both record_id and datetime_utc are
     * present. A missing error_type or bad JSON raises JSONException, which is caught, and nothing
     * is sent.
     */
    private void uploadRecordDone(String message) {
        Log.e(TAG, "uploadRecordDone: " + message);
        int error_type;
        try {
            JSONObject json = new JSONObject(message);
            error_type = json.getInt("error_type");
            if (error_type==0) {
                if (!json.isNull("record_id") && !json.isNull("datetime_utc")) {

                    Intent intent = new Intent();
                    intent.setAction("UPLOAD_RECORD_STATUS");
                    intent.putExtra("UPLOAD_RECORD_STATUS", message);
                    mContext.sendBroadcast(intent);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the background thread. When another pass holds Consts.isUploading it does nothing
     * except quit the thread.
     */
    private Runnable run_uploadAll = new Runnable() {
        @Override
        public void run() {
            Log.e(TAG, "isUploading>> " + Consts.isUploading);
            if (!Consts.isUploading) {

                Consts.isUploading = true;

                sendIntent("upload_start");
                uploadTrackIntent("--------------------------------------------------");
                Cursor cur = providerUtils.getUploadTrainingCursor();
                if (DEBUG) {
                    Log.e(TAG, "getUploadTrainingCursor>> " + cur);
                }
                if (cur != null) {
                    int total_count = cur.getCount();
                    uploadTrackIntent("getUploadTrainingCursor: "+ total_count);
                    if (cur.moveToFirst()) {
                        do {
                            // A row that cannot be read as a Training stops the whole pass.
                            Training tr = providerUtils.getTrainingByCursor(cur);
                            if (DEBUG) {
                                Log.e(TAG, "getTrainingByCursor>> " + tr);
                            }
                            if (tr == null) {
                                _error_occurred = true;
                                break;
                            }
                            // The result is ignored, so a failure on one training does not stop
                            // the next.
                            doProcessTraining(tr);
                        } while (_error_occurred==false && cur.moveToNext());
                    }
                    cur.close();
                } else {
                    uploadTrackIntent("getUploadTrainingCursor " + "null!");
                }

                // Cleared before the thread quits so that a later pass can run.
                Consts.isUploading = false;
            }

            // Quitting ends the background looper; anything posted to _bg_h after this does not
            // run.
            _bg_ht.quit();
        }
    };

    /**
     * Must run after doWork has created _bg_h. When nothing is pending it clears the busy flag and
     * quits the thread itself.
     */
    void prepareUpload() {
        checkTrainingTable();
        boolean needToUpload = providerUtils.needToUpload();
        Log.e(TAG, "prepareUpload needToUpload>> " + needToUpload);

        if (needToUpload) {
            _bg_h.post(run_uploadAll);
        } else {
            Consts.isUploading = false;
            _bg_ht.quit();
        }

    }
    TrainingRecord toTrainingRecord(Training training) {
        TrainingRecord trRecord = new TrainingRecord(training);
        return trRecord;
    }

    /**
     * Progress text from the watch upload path is sent under the DEBUG_BLE_STATUS action and extra
     * key.
     */
    private void debugUploadStatus(String message) {
        Intent intent = new Intent();
        intent.setAction("DEBUG_BLE_STATUS");
        intent.putExtra("DEBUG_BLE_STATUS", message);
        mContext.sendBroadcast(intent);
    }

}
