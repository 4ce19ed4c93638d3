// Replaces MPAndroidChart's BarChart (the library is served by no registry): a chart of bar data;
// bars always fit whole within the chart.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;

public class BarChart extends BarLineChartBase<BarData> {
    private boolean fitBars;
    private boolean drawBarShadow;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Stored only: the bars are always fitted. */
    public void setFitBars(boolean enabled) {
        fitBars = enabled;
    }

    /** Stored only: no shadow is drawn behind the bars. */
    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }
}
