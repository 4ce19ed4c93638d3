/*
 * Posts one photo to an existing share on the server in the background and reports the outcome
 * through an optional callback. doInBackground builds an MwEvent from the hosting MWMainActivity's
 * preferences and sends the photo's thumbnail URL, description and rotation for shareId.
 * onPostExecute forwards the flag on the UI thread.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwEvent;
import com.miviria.hikingmap.datas.PhotoItem;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class PostNewSharePhotoTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private String shareId;
    private PhotoItem photoItem;

    private TaskCallback taskCallback = null;

    public PostNewSharePhotoTask(Context context, String shareId, PhotoItem photoItem) {
        this.mContext = context;
        this.shareId = shareId;
        this.photoItem = photoItem;
    }

    public void setTaskCallback(TaskCallback tc) {
        taskCallback = tc;
    }

    public interface TaskCallback {
        void onFinish(Boolean success);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean ret = false;
        try {
            // These all yield false: a context that is not an MWMainActivity, a null photoItem,
            // any other exception (all are caught below), or a null preference object.
            MwPref pref = ((MWMainActivity)mContext).getPref();
            if (pref != null) {
                MwEvent mwe = new MwEvent(pref);
                MwBase.RetVal retVal = mwe.postNewSharePhoto(shareId, photoItem.urlThumbnail, photoItem.description, photoItem.rotateValue);
                ret = retVal.isOK();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    protected void onPostExecute(Boolean ret) {
        super.onPostExecute(ret);
        if (this.taskCallback != null)
            this.taskCallback.onFinish(ret);
    }
}
