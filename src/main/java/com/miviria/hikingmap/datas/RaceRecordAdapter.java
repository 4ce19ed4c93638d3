/*
 * Feeds a list view with TrainingRecord rows. Each row is a new RecordItemView built from the
 * record plus the current user's id, name, image and unit, all read from MwPref. add appends
 * records or replaces them, then refreshes the view.
 */
package com.miviria.hikingmap.datas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miviria.hikingmap.utils.prefs.MwPref;
import com.miviria.hikingmap.views.RecordItemView;

import java.util.ArrayList;

public class RaceRecordAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<TrainingRecord> mList;
    private MwPref mwPref;

    public RaceRecordAdapter(Context context, MwPref mwPref) {
        mContext = context;
        this.mwPref = mwPref;
    }
    @Override
    public int getCount() {
        return (mList != null) ? mList.size() : 0;
    }

    @Override
    public TrainingRecord getItem(int position) {
        return (position >= 0 && position < mList.size()) ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TrainingRecord trainingRecord = getItem(position);
        // The profile is read from MwPref for every row, so a profile change shows on the next
        // redraw. The uid string must parse as a long, or Long.parseLong throws.
        RecordItemView rov = new RecordItemView(null, parent, null, trainingRecord,
                Long.parseLong(mwPref.getUserProfile().uid), mwPref.getUserProfile().name, mwPref.getUserProfile().img_url, mwPref.getUserProfile().unit, mwPref.getStrMgr(), false);

        return rov.getView();
    }

    /**
     * The first call adopts the caller's list object and ignores isReset. Later calls clear and/or
     * append to that same object.
     */
    public void add(ArrayList<TrainingRecord> list, boolean isReset) {
        if (mList == null) {
            mList = list;
        } else {
            if (isReset) {
                mList.clear();
            }

            if (list != null) {
                mList.addAll(list);
            }
        }
        notifyDataSetChanged();
    }
}
