/*
 * Cancels the user's plan to attend a race on the server and, on success, clears it locally and
 * relabels the attend button. doInBackground sends the race id and the planned item's id through
 * MwRace.removeRacePlan. onPostExecute, on the UI thread, sets the Race's plan to null and
 * restores the will-attend label if the button is still reachable.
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
import com.miviria.hikingmap.datas.Race;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.lang.ref.WeakReference;

public class RaRemovePlanTask extends AsyncTask<Void, Void, Boolean> {
    final WeakReference<RelativeLayout> _info_layout_ref;
    final WeakReference<Button> willAttendButtonRef;
    Context _ctx;
    Race _race;

    public RaRemovePlanTask(Context ctx, Race r, RelativeLayout layout, Button willAttendButton) {
        _ctx = ctx;
        _race = r;
        _info_layout_ref = new WeakReference<>(layout);
        willAttendButtonRef = new WeakReference<>(willAttendButton);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            MwPref pref = ((MWMainActivity)_ctx).getPref();
            if (pref != null) {
                MwRace mr = new MwRace(pref);
                // If getPlanedRaceItem returns null, the resulting exception is caught below and
                // the task returns false, leaving the Race unchanged.
                MwBase.ErrorType result = mr.removeRacePlan(_race.getId(), _race.getPlanedRaceItem().getRaceItemId());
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

        if (!result)
            return;

        _race.setPlaned(null);

        Button willAttenButton = willAttendButtonRef.get();
        if (willAttenButton != null)
            willAttenButton.setText(R.string.will_attend);
    }
}
