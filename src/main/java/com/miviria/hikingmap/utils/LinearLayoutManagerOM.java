package com.miviria.hikingmap.utils;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager with its own onMeasure, like MyGridLayoutManager: a vertical list that is not
 * given an exact height is as tall as all its rows together, so it can sit inside a scrolling
 * parent. Any failure falls back to the normal measure.
 */
public class LinearLayoutManagerOM extends LinearLayoutManager {

    public LinearLayoutManagerOM(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        // RecyclerView only leaves the size to onMeasure when auto-measure is off.
        return false;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        if (getOrientation() != VERTICAL) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }
        try {
            int height = getPaddingTop() + getPaddingBottom();
            final int count = state.getItemCount();
            for (int i = 0; i < count; i++) {
                View view = recycler.getViewForPosition(i);
                measureChildWithMargins(view, 0, 0);
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                height += getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
                recycler.recycleView(view);
            }
            int measuredWidth = View.MeasureSpec.getSize(widthSpec);
            // An exact height (match_parent or a fixed size) is kept; otherwise the rows decide.
            setMeasuredDimension(measuredWidth, chooseSize(heightSpec, height, getMinimumHeight()));
        } catch (Exception e) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
        }
    }
}
