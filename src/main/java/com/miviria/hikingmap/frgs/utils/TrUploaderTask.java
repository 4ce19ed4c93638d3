/*
 * Starts the training upload unless its service is already running. The background step only
 * checks service state by class name, and onPostExecute launches the work. On Android 12 and newer
 * it enqueues a tagged, expedited WorkManager request; on older versions it starts the upload
 * service in the foreground.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkManager;

import com.miviria.hikingmap.services.TrUploadWorker;
import com.miviria.hikingmap.services.TrainingUploadService;
import com.miviria.hikingmap.utils.services.GdService;

public class TrUploaderTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = TrUploaderTask.class.getSimpleName();

    private final Context mContext;

    /**
     * from only labels the caller in the log.
     */
    public TrUploaderTask(Context ctx, String from) {
        mContext=ctx;
        Log.e(TAG, "TrUploaderTask from: " + from);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        // Only start an upload when the upload service isn't already running
        if (mContext != null &&
                !GdService.isServiceRunning("com.miviria.hikingmap.services.TrainingUploadService", mContext)) {
            return true;
        }

        // A null context and an already running service both end here, and onPostExecute then only
        // logs.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean run) {
        super.onPostExecute(run);

        if (run) {
            try {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // When the expedited quota is used up, the request runs as ordinary work
                    // instead of being rejected.
                    OneTimeWorkRequest mUploadWorkRequest = new OneTimeWorkRequest.Builder(TrUploadWorker.class)
                            .addTag("TrUploadWorker")
                            .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                            .build();
                    WorkManager
                            .getInstance(mContext)
                            .enqueue(mUploadWorkRequest);
                    Log.e(TAG, ">> OneTimeWorkRequest");
                } else {
                    Intent intent1 = new Intent(mContext, TrainingUploadService.class);
                    mContext.startForegroundService(intent1);
                    Log.e(TAG, ">> startForegroundService");
                }

            } catch(SecurityException e) {
                // A SecurityException from either start path is printed, and nothing is retried
                // here.
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "onPostExecute false");
        }
    }
}
