// Replaces MPAndroidChart's CombinedChart (the library is served by no registry): a chart of bar
// and line data together, the lines over the bars.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.CombinedData;

public class CombinedChart extends BarLineChartBase<CombinedData> {
    private boolean drawBarShadow;

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CombinedChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Stored only: no shadow is drawn behind the bars. */
    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }
}
