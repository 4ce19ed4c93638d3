/*
 * Fetches medals with MwUser.getUserMedal on a background thread and parses the answer with
 * Medal.getInstances. The list is handed to the MedalsView on the main thread. Every failure path
 * returns null, and that null is still passed to the view.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.datas.Medal;
import com.miviria.hikingmap.utils.prefs.MwPref;
import com.miviria.hikingmap.views.MedalsView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Loads a user's medals (a null uid asks for the signed-in user's) into a MedalsView. A failed
 * load hands the view null, which hides it.
 */
public class UrLoadMedalsTask extends AsyncTask<Void, Void, ArrayList<Medal>> {
    private Context mContext;
    private String uid;
    /**
     * The weak reference keeps a pending load from holding a closed screen's view alive. If the
     * view is collected before the load ends, the result is dropped.
     */
    final WeakReference<MedalsView> _medals_view_ref;

    public UrLoadMedalsTask(Context context, MedalsView medalsView, String uid) {
        this.mContext = context;
        this.uid = uid;
        _medals_view_ref = new WeakReference<>(medalsView);
    }

    @Override
    protected ArrayList<Medal> doInBackground(Void... voids) {
        try {
            // A context that is not an MWMainActivity throws here and ends in null.
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if (mwPref != null) {
                MwUser mwUser = new MwUser(mwPref);
                MwBase.RetVal retVal = mwUser.getUserMedal(uid);
                if (retVal.isOK()) {
                    // A parsing exception is caught below and also yields null.
                    return Medal.getInstances(retVal.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<Medal> medals) {
        super.onPostExecute(medals);
        MedalsView medalsView = _medals_view_ref.get();
        if (medalsView != null) {
            // Medals may be null here; the view itself decides how to show that.
            medalsView.setMedals(medals);
        }
    }
}
