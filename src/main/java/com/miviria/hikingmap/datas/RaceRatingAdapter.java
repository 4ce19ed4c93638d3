/*
 * Feeds a list view with RaceRating rows. Each row is a new RaceRatingView built for that rating
 * and position. A row's modify event is passed up to the listener registered on this adapter, with
 * the rating of that row attached. add appends a page of ratings or replaces the current ones,
 * then refreshes the view.
 */
package com.miviria.hikingmap.datas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miviria.hikingmap.views.RaceRatingView;

import java.util.ArrayList;

public class RaceRatingAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<RaceRating> mList;
    private RatingAdapterListener listener = null;
    /**
     * Holds only the row view built most recently; every getView call overwrites it.
     */
    private RaceRatingView raceRatingView;

    /**
     * Tells the owner of the adapter which rating the user asked to modify.
     */
    public interface RatingAdapterListener {
        void onRatingModify(RaceRating raceRating);
    }

    /**
     * Can be called before or after rows are built: each row's callback reads this field when it
     * fires, not when the row is created.
     */
    public void setupRatingAdapterListener(RatingAdapterListener ratingAdapterListener) {
        listener = ratingAdapterListener;
    }

    public RaceRatingAdapter(Context c) {
        mContext = c;
    }

    @Override
    public int getCount() {
        return (mList != null) ? mList.size() : 0;
    }

    @Override
    public RaceRating getItem(int position) {
        // Called only for positions below getCount, which stays 0 while mList is null.
        return (position >= 0 && position < mList.size()) ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Declared final so the anonymous listener below can capture it. Each row then reports its
        // own rating, not whichever row was drawn last.
        final RaceRating raceRating = getItem(position);

        raceRatingView = new RaceRatingView(mContext, null, raceRating, position);
        raceRatingView.setRatingViewListener(new RaceRatingView.RatingViewListener() {
            @Override
            public void onRatingModify() {
                // With no listener registered, modify events from the rows are dropped.
                if (listener != null) {
                    listener.onRatingModify(raceRating);
                }
            }
        });

        return raceRatingView.getView();
    }

    /**
     * The first call adopts the caller's list object and ignores isReset. Later calls clear and/or
     * append to that same object, so the caller's list changes too.
     */
    public void add(ArrayList<RaceRating> list, boolean isReset) {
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
