/*
 * Unfollows the owner of a training record through the friend API in the background. On success it
 * marks the owner as not followed and switches the follow icon and label back. The two views are
 * weak references and are updated only if still alive; the context is held strongly because
 * onPostExecute needs it for the label string.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwFriend;
import com.miviria.hikingmap.datas.TrainingRecord;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.lang.ref.WeakReference;

public class UnfriendTask extends AsyncTask<Void, Void, Boolean> {
    final WeakReference<ImageView> followImageRef;
    final WeakReference<TextView> followTextRef;

    TrainingRecord _tr;
    Context context;

    public UnfriendTask(Context ctx, TrainingRecord tr,
                        ImageView follow_i_iv,
                        TextView follow_tv) {
        context = ctx;
        _tr = tr;

        followImageRef = new WeakReference<>(follow_i_iv);
        followTextRef = new WeakReference<>(follow_tv);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {

            // Any context that is not MWMainActivity throws here and ends as false.
            MWMainActivity mwMainActivity = (MWMainActivity) context;
            MwPref pref = mwMainActivity.getPref();
            if (pref == null) {
                return false;
            }

            MwFriend mwFriend = new MwFriend(pref);
            MwBase.RetVal rv = mwFriend.unfollowFriend(String.valueOf(_tr._owner.id));

            if (rv.isOK()) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean updated) {
        super.onPostExecute(updated);

        if (updated) {
            // The flag on the shared record is cleared even when both views are gone, so other
            // readers of the record see the new state.
            _tr._owner.is_followed = false;

            ImageView follow_i_iv = followImageRef.get();
            if (follow_i_iv != null) {
                follow_i_iv.setImageResource(R.drawable._ic_follow);
            }

            TextView follow_tv = followTextRef.get();
            if (follow_tv != null) {
                follow_tv.setText(context.getString(R.string.friend));
            }
        }
    }
}
