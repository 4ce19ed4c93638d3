/*
 * Registers the user's plan to attend a race item on the server and, on success, updates the local
 * Race and the attend button. doInBackground calls MwRace.addRacePlan with the race id, item id
 * and comment. onPostExecute, back on the UI thread, records a PlanedRaceItem on the Race and
 * relabels the button.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwRace;
import com.miviria.hikingmap.datas.PlanedRaceItem;
import com.miviria.hikingmap.datas.Race;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.lang.ref.WeakReference;

public class RaAddPlanTask extends AsyncTask<Void, Void, Boolean> {
    final WeakReference<RelativeLayout> _info_layout_ref;
    /**
     * Weak references let the layout and button be collected if their screen goes away before the
     * request ends; a cleared button reference just skips the relabel.
     */
    final WeakReference<Button> willAttenButtonRef;
    Context _ctx;
    Race _race;
    String _race_item_id;
    String _comment;

    public RaAddPlanTask(Context ctx, Race r, String raceItemId, String comment, RelativeLayout layout, Button willAttenButton) {
        _ctx = ctx;
        _race = r;
        _race_item_id = raceItemId;
        _comment = comment;
        _info_layout_ref = new WeakReference<>(layout);
        willAttenButtonRef = new WeakReference<>(willAttenButton);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            // A context that is not an MWMainActivity throws here, is caught below, and the task
            // returns false.
            MwPref pref = ((MWMainActivity)_ctx).getPref();
            if (pref != null) {
                MwRace mr = new MwRace(pref);
                MwBase.ErrorType result = mr.addRacePlan(_race.getId(), _race_item_id, _comment);
                return result == MwBase.ErrorType.OK;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // On failure neither the Race nor the button is changed.
        if (!result)
            return;

        PlanedRaceItem prc = new PlanedRaceItem(_race_item_id, _comment);
        _race.setPlaned(prc);

        Button willAttenButton = willAttenButtonRef.get();
        if (willAttenButton != null)
            willAttenButton.setText(R.string.cancel_attend);
    }
}
