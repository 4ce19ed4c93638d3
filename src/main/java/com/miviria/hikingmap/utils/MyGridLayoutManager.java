/*
 * GridLayoutManager that measures its own height as the sum of one item per row, so the grid can
 * size itself to fit all its content. For the measured width it takes the size from the incoming
 * width spec as it is.
 */
package com.miviria.hikingmap.utils;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MyGridLayoutManager extends GridLayoutManager {

    /**
     * Only this constructor turns on auto-measure; the four-argument one leaves the default.
     */
    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        setAutoMeasureEnabled(true);
    }

    public MyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        try {
            int height = 0;
            Log.i("msg", "onMeasure---MeasureSpec-" + View.MeasureSpec.getSize(heightSpec));
            final int count = getItemCount();
            for (int i = 0; i < count; i++) {
                View view = recycler.getViewForPosition(i);
                measureChild(view, 0, 0);
                // Example: 5 items with span 2 add the heights of items 0, 2 and 4, giving three
                // rows; this assumes the first item is as tall as the rest of its row.
                if (i % getSpanCount() == 0) {
                    // only the first item of each row adds to the height
                    height = height + getDecoratedMeasuredHeight(view);
                }
            }
            Log.i("msg", "onMeasure---height-" + height);
            int measuredWidth = View.MeasureSpec.getSize(widthSpec);
            int measuredHeight = height;
            setMeasuredDimension(measuredWidth, measuredHeight);

        }catch (Exception e) {
            // Any exception, such as a failed view lookup, falls back to the standard
            // GridLayoutManager measurement.
            super.onMeasure(recycler, state, widthSpec, heightSpec);
        }
    }

}
