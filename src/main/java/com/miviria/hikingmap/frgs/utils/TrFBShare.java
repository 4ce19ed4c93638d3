package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.miviria.hikingmap.R;
import com.miviria.hikingmap.connects.FbApi;
import com.miviria.hikingmap.contents.Training;

/**
 * Posts a training to the user's Facebook timeline through FbApi (a photo post when the training
 * carries a share photo, a run or bike course with a map, a plain post otherwise) and tells the
 * user whether it worked.
 */
public class TrFBShare extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = TrFBShare.class.getSimpleName();

    private Context mContext;
    private FbApi fbApi;
    private Training training;

    public TrFBShare(Context context, FbApi fbApi, Training training) {
        this.mContext = context;
        this.fbApi = fbApi;
        this.training = training;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            // publishTraining waits for Facebook's answer, so it runs here, off the main thread.
            if (fbApi != null && training != null) {
                return fbApi.publishTraining(training);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        Log.d(TAG, "publishTraining>> " + result);
        if (mContext != null) {
            Toast.makeText(mContext, result ? R.string.share_fb_success : R.string.share_fb_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
