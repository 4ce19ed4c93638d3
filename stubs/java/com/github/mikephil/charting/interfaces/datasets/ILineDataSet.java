// Replaces MPAndroidChart's ILineDataSet (the library is served by no registry): what a chart
// reads from a line data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

public interface ILineDataSet extends IDataSet<Entry> {
    /** In dp. */
    float getLineWidth();

    /** In dp. */
    float getCircleRadius();

    int getCircleColor();

    int getCircleHoleColor();

    boolean isDrawCirclesEnabled();

    boolean isDrawCircleHoleEnabled();

    LineDataSet.Mode getMode();
}
