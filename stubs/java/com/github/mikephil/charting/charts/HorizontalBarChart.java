// Replaces MPAndroidChart's HorizontalBarChart (the library is served by no registry): a bar chart
// whose x axis runs up the left side, the first entry at the bottom, and whose bars grow to the
// right.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

public class HorizontalBarChart extends BarChart {
    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean isHorizontal() {
        return true;
    }
}
