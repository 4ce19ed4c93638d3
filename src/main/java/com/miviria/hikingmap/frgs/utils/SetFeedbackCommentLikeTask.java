/*
 * Sends a like for one feedback comment on a background thread, then on the UI thread raises the
 * comment's local like count and updates the like icon and counter. The constructor stores the
 * context, the comment and the two views. doInBackground casts the context to MWMainActivity to
 * read its preferences and calls the record API with the comment id. onPostExecute changes nothing
 * unless that call succeeded. The views are held through weak references, so the task does not
 * keep them alive after their screen is gone.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwRecord;
import com.miviria.hikingmap.connects.mwapiv1.data.MdbReport;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.lang.ref.WeakReference;

public class SetFeedbackCommentLikeTask extends AsyncTask<Void, Void, Boolean> {
    Context mContext;
    WeakReference<ImageView> mMsgLikeImageRef;
    WeakReference<TextView> mMsgLikeTextRef;
    MdbReport.FeedbackComment mComment;

    public SetFeedbackCommentLikeTask(Context ctx, MdbReport.FeedbackComment comment, ImageView mImage, TextView mText) {
        this.mContext = ctx;
        this.mComment = comment;
        this.mMsgLikeImageRef = new WeakReference<>(mImage);
        this.mMsgLikeTextRef = new WeakReference<>(mText);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean isOk = false;
        try {
            // A context that is not an MWMainActivity throws ClassCastException here; the catch
            // below turns that into a false result, as does a null preference object.
            MWMainActivity mwMainAct = (MWMainActivity) mContext;
            MwPref mwPref = mwMainAct.getPref();
            if (mwPref != null) {
                MwRecord mrecord = new MwRecord(mwPref);
                MwBase.RetVal retVal = mrecord.setCommentLike(String.valueOf(mComment.comment_id));
                if(retVal.isOK())isOk=true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isOk;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (result){
            // The count is raised locally on the shared comment object, not taken from the server
            // reply; a count of 4 becomes 5 and the text shows "5".
            mComment.like_user_cnt++;
            final ImageView mImage = mMsgLikeImageRef.get();
            if (mImage != null) {
                mImage.setImageResource(R.drawable._ic_liked);
            }
            final TextView mText = mMsgLikeTextRef.get();
            if (mText != null) {
                mText.setText(String.valueOf(mComment.like_user_cnt));
                // The counter is set visible so the new count appears even if the view was hidden
                // before.
                mText.setVisibility(View.VISIBLE);
            }

        }
    }
}
