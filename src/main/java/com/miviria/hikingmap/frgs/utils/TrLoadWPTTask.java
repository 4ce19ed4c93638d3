/*
 * Fetches a training record's waypoint data in the background, then fills a pace table of up to
 * ten rows on the UI thread. doInBackground stores the parsed waypoint object on the shared
 * TrainingRecord, and onPostExecute reads it only after a successful fetch. For unit 1 and workout
 * type 7, onPostExecute first groups the altitude series into slope segments with a color tag
 * each; the unit 2 branch shows pace only. The table views are held weakly, so a closed screen is
 * skipped, and the optional callback receives the fetch status after any table work.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwRecord;
import com.miviria.hikingmap.datas.TrainingRecord;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class TrLoadWPTTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG=TrLoadWPTTask.class.getSimpleName();

    Context _ctx;
    TrainingRecord _tr;
    /**
     * Selects the table branch: 1 builds the per-kilometre table with slopes, 2 the per-mile table
     * without them, and any other value adds no rows.
     */
    int _user_unit;

    /**
     * Weak references, so this task does not keep the row container and table wrapper alive; each
     * is read again in onPostExecute and may be null by then.
     */
    final WeakReference<LinearLayout> _pt_row_layout_ref;
    final WeakReference<RelativeLayout> _pacetable_layout_ref;

    public TrLoadWPTTask(Context context, TrainingRecord tr, LinearLayout pt_rl, RelativeLayout pt_r, int user_unit) {
        _ctx = context;
        _tr = tr;

        _user_unit = user_unit;

        _pt_row_layout_ref = new WeakReference<>(pt_rl);
        _pacetable_layout_ref = new WeakReference<>(pt_r);
    }

    public interface TaskCallback {
        void onFinish(boolean status);
    }

    // Declare the interface. The callback will be invoked when our long-running task is finished.
    private TaskCallback callback = null;

    // Assign the listener implementing events interface that will receive the events
    public void setTaskCallback(TaskCallback cb) {
        // Only one listener is held; a later call replaces it, and null turns the notification
        // off.
        this.callback = cb;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {

            // The cast requires an MWMainActivity context; any other context throws, and the catch
            // below turns that into a false result.
            MWMainActivity mwMainActivity = (MWMainActivity) _ctx;
            MwPref pref = mwMainActivity.getPref();
            if (pref == null) {
                return false;
            }

            //record wpt
            MwRecord mwRecord = new MwRecord(pref);
            MwBase.RetVal rv = mwRecord.getRecordWPT(String.valueOf(_tr._id));
            if(rv.isOK()) {
                // The parsed waypoint data is written onto the shared record here, off the UI
                // thread; onPostExecute touches _tr._wpt only when this path returned true.
                _tr._wpt = TrainingRecord.WPT.getInstance(rv.ret_str);
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean status) {
        super.onPostExecute(status);

        // The status test comes before any _wpt access, so a failed fetch never reads the waypoint
        // fields.
        if (_user_unit == 1 && _tr._ana.lap_time_km != null && status == true &&
                _tr._workout_type == 7 && _tr._wpt._altitudes != null) {


            // Each step compares an altitude with the previous one; reading index 0 needs at least
            // one point, and a single point yields no slope groups.
            int start = _tr._wpt._altitudes[0];
            ArrayList<Integer> vga = new ArrayList<>();
            ArrayList<Integer> vgd = new ArrayList<>();

            int vg = 0;
            int vgdist = 0;
            int vl = 0;
            int vldist = 0;

            // Sum climbs and descents per group of 10 altitude points
            for (int i = 1; i < _tr._wpt._altitudes.length; i ++) {

                // Every step counts as 100 distance units: a rise of 5 adds 5 to vg and 100 to
                // vgdist, while zero and negative differences both go to the descent side.
                int diff = _tr._wpt._altitudes[i] - start;
                if (diff > 0) {
                    vg += diff;
                    vgdist += 100;
                } else {
                    vl += diff;
                    vldist += 100;

                }

                // Groups close at i = 9, 19, 29 and so on, so the first group holds nine
                // differences and later groups hold ten. The side with the larger absolute sum
                // wins, and ties go to descent. Example: steps +3, +2, -1 give vg 5 and vl -1, so
                // 5 over 200 is kept. The chosen distance is never zero, because a side can only
                // win with at least one step.
                if (i % 10 == 10 - 1) {
                    if (Math.abs(vg) > Math.abs(vl)) {
                        vga.add(vg);
                        vgd.add(vgdist);
                    } else {
                        vga.add(vl);
                        vgd.add(vldist);
                    }
                    // reset
                    vl = 0;
                    vg = 0;
                    vldist = 0;
                    vgdist = 0;
                } else if (i == _tr._wpt._altitudes.length - 1) {
                    //The last one
                    if (Math.abs(vg) > Math.abs(vl)) {
                        // A trailing partial group is flushed at the last index; when that index
                        // also ends a full group, the branch above has already added it, so
                        // nothing is added twice.
                        vga.add(vg);
                        vgd.add(vgdist);
                    } else {
                        vga.add(vl);
                        vgd.add(vldist);
                    }
                }

                start = _tr._wpt._altitudes[i];
            }


            //medium slope for-each pace table
            _tr._wpt._slope = new double[vga.size()];
            _tr._wpt._slope_tag = new String[vga.size()];

            for (int i = 0; i < vga.size(); i ++) {
                // Slope percent is the group sum divided by its distance, times 100; the group
                // above gives 5 / 200 * 100 = 2.5.
                _tr._wpt._slope[i] = (double) vga.get(i)/(double) vgd.get(i) * 100.0f;

                //color
                switch ((int)_tr._wpt._slope[i]) {
                    case -10:
                        _tr._wpt._slope_tag[i] = "#00FF00";
                        break;
                    case -9:
                        _tr._wpt._slope_tag[i] = "#1AFF00";
                        break;
                    case -8:
                        _tr._wpt._slope_tag[i] = "#34FF00";
                        break;
                    case -7:
                        _tr._wpt._slope_tag[i] = "#4EFF00";
                        break;
                    case -6:
                        _tr._wpt._slope_tag[i] = "#68FF00";
                        break;
                    case -5:
                        _tr._wpt._slope_tag[i] = "#82FF00";
                        break;
                    case -4:
                        _tr._wpt._slope_tag[i] = "#9CFF00";
                        break;
                    case -3:
                        _tr._wpt._slope_tag[i] = "#B6FF00";
                        break;
                    case -2:
                        _tr._wpt._slope_tag[i] = "#D0FF00";
                        break;
                    case -1:
                        _tr._wpt._slope_tag[i] = "#EAFF00";
                        break;
                    case 0:
                        _tr._wpt._slope_tag[i] = "#FFFF00";
                        break;
                    case 1:
                        _tr._wpt._slope_tag[i] = "#FFEA00";
                        break;
                    case 2:
                        _tr._wpt._slope_tag[i] = "#FFD000";
                        break;
                    case 3:
                        _tr._wpt._slope_tag[i] = "#FFB600";
                        break;
                    case 4:
                        _tr._wpt._slope_tag[i] = "#FF9C00";
                        break;
                    case 5:
                        _tr._wpt._slope_tag[i] = "#FF8200";
                        break;
                    case 6:
                        _tr._wpt._slope_tag[i] = "#FF6800";
                        break;
                    case 7:
                        _tr._wpt._slope_tag[i] = "#FF4E00";
                        break;
                    case 8:
                        _tr._wpt._slope_tag[i] = "#FF3400";
                        break;
                    case 9:
                        _tr._wpt._slope_tag[i] = "#FF1A00";
                        break;
                    case 10:
                        _tr._wpt._slope_tag[i] = "#FF0000";
                        break;
                    default:
                        _tr._wpt._slope_tag[i] = "#ffffff";
                        break;
                }

            }

            // Both views are read once. If the row container is gone, the loop condition stops
            // before inflating anything, though the wrapper may still be made visible.
            final LinearLayout rl = _pt_row_layout_ref.get();
            final RelativeLayout ptl = _pacetable_layout_ref.get();

            //display load pace tab
            if (ptl != null) {
                ptl.setVisibility(View.VISIBLE); //Table on
            }

            DecimalFormat df = new DecimalFormat("0.0");
            for (int i = 0; rl != null && i < _tr._ana.lap_time_km.length; i ++) {
                // Only the first ten laps get rows.
                if (i >= 10) {
                    break;
                }

                RelativeLayout rcrl = (RelativeLayout) LayoutInflater.from(rl.getContext()).inflate(R.layout.subitem_daily_record_pacetable, null);
                TextView tr_km_tv = rcrl.findViewById(R.id.pacetable_col0);
                TextView tr_pace_tv = rcrl.findViewById(R.id.pacetable_col1);
                TextView wpt_slope_tv = rcrl.findViewById(R.id.pacetable_col2);

                // Every row but the last is labelled with its lap number; the last row shows the
                // total distance to one decimal instead.
                if (i != _tr._ana.lap_time_km.length - 1) {
                    tr_km_tv.setText(String.valueOf(i + 1));
                } else {
                    tr_km_tv.setText(df.format(_tr._ana.total_distance));
                }
                tr_km_tv.getBackground().setAlpha(30);//transparency

                // Pace column is 3600 divided by the lap time value, so a lap value of 600 shows
                // 6.0.
                tr_pace_tv.setText(df.format(3600.0 / _tr._ana.lap_time_km[i]));

                //Slope
                if (i < _tr._wpt._slope.length) {
                    // Slope groups and laps are counted separately; laps past the end of the slope
                    // arrays show 0 % on a white background.
                    wpt_slope_tv.setText(df.format(_tr._wpt._slope[i]) + " %");
                } else {
                    wpt_slope_tv.setText("0 %");
                }

                if (i < _tr._wpt._slope_tag.length) {
                    wpt_slope_tv.setBackgroundColor(Color.parseColor(_tr._wpt._slope_tag[i]));
                } else {
                    wpt_slope_tv.setBackgroundColor(Color.WHITE);
                }
                // Alpha 90 out of 255 lets the slope color tint the cell instead of covering it.
                wpt_slope_tv.getBackground().setAlpha(90);//transparency


                // Add row view.
                rl.addView(rcrl);
            }
        } else if (_user_unit == 2 && _tr._ana.lap_time_mi != null && status == true &&
                _tr._workout_type == 7) {

            // This branch needs no waypoint data: it shows lap number and pace in the same layout,
            // with a dash in the slope column.
            final LinearLayout rl = _pt_row_layout_ref.get();

            //display load pace tab
            final RelativeLayout ptl = _pacetable_layout_ref.get();
            if (ptl != null) {
                ptl.setVisibility(View.VISIBLE); //Table on
            }

            DecimalFormat df = new DecimalFormat("0.0");
            for (int i = 0; rl != null && i < _tr._ana.lap_time_mi.length; i ++) {
                if (i >= 10) {
                    break;
                }

                RelativeLayout rcrl = (RelativeLayout) LayoutInflater.from(rl.getContext()).inflate(R.layout.subitem_daily_record_pacetable, null);
                TextView tr_km_tv = rcrl.findViewById(R.id.pacetable_col0);
                TextView tr_pace_tv = rcrl.findViewById(R.id.pacetable_col1);
                TextView wpt_slope_tv = rcrl.findViewById(R.id.pacetable_col2);

                if (i != _tr._ana.lap_time_mi.length - 1) {
                    tr_km_tv.setText(String.valueOf(i + 1));
                } else {
                    // For the last row, the total distance is scaled by the kilometre-to-mile
                    // factor.
                    tr_km_tv.setText(df.format(_tr._ana.total_distance * 0.621371192));
                }
                tr_km_tv.getBackground().setAlpha(30);//transparency

                tr_pace_tv.setText(df.format(3600.0 / _tr._ana.lap_time_mi[i]));

                //Slope
                wpt_slope_tv.setText("-");
                // Add row view.
                rl.addView(rcrl);

            }
        }


        //Notify the callback that we are done
        if (callback != null) {
            // Runs after either branch or neither and passes the raw fetch status, so the callback
            // fires even when no table was built.
            callback.onFinish(status);
        }
    }

}
