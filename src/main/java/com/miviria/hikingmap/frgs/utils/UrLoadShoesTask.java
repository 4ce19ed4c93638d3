package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.LinearLayout;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwEquipment;
import com.miviria.hikingmap.utils.prefs.MwPref;
import com.miviria.hikingmap.views.PersonalEditShoesView;

import java.lang.ref.WeakReference;

/**
 * Loads a user's shoes (a null uid asks for the signed-in user's) into the PersonalEditShoesView
 * whose layout is given; the view keeps itself in the layout's tag. A failed load leaves the view
 * as it is.
 */
public class UrLoadShoesTask extends AsyncTask<Void, Void, String> {
    private Context mContext;
    private String uid;
    final WeakReference<LinearLayout> _layout_ref;

    public UrLoadShoesTask(Context context, LinearLayout shoesLayout, String uid) {
        this.mContext = context;
        this.uid = uid;
        _layout_ref = new WeakReference<>(shoesLayout);
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if (mwPref != null) {
                MwEquipment mwEquipment = new MwEquipment(mwPref);
                MwBase.RetVal retVal = mwEquipment.getOwnerShoes(uid);
                if (retVal.isOK()) {
                    return retVal.ret_str;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String json) {
        super.onPostExecute(json);
        if (json == null) {
            return;
        }
        LinearLayout layout = _layout_ref.get();
        if (layout != null && layout.getTag() instanceof PersonalEditShoesView) {
            ((PersonalEditShoesView) layout.getTag()).setShoes(json);
        }
    }
}
