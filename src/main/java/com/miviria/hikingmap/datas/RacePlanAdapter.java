/*
 * Feeds a list view with RacePlan rows. Each row is drawn by a new RacePlanItemViewNew built from
 * the race given to the constructor and the plan at that position; convertView is not reused. add
 * either appends a page of plans or replaces the current ones, then refreshes the view.
 */
package com.miviria.hikingmap.datas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miviria.hikingmap.views.RacePlanItemViewNew;

import java.util.ArrayList;

public class RacePlanAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<RacePlan> mList;
    private Race mRace;

    public RacePlanAdapter(Context context, Race race) {
        mContext = context;
        mRace = race;
    }
    @Override
    public int getCount() {
        // Reports 0 until the first add call, so the list view asks for no rows while mList is
        // null.
        return (mList != null) ? mList.size() : 0;
    }

    @Override
    public RacePlan getItem(int position) {
        return (position >= 0 && position < mList.size()) ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RacePlan rp = getItem(position);
        RacePlanItemViewNew builder = new RacePlanItemViewNew(mContext, null, mRace, rp);
        return builder.getView();
    }

    /**
     * The first call adopts the caller's list object itself and ignores isReset. Later calls
     * change that same object in place by clearing it and/or appending to it. Passing null on the
     * first call leaves the adapter empty.
     */
    public void add(ArrayList<RacePlan> list, boolean isReset) {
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
