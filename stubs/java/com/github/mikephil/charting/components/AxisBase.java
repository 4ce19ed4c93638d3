// Replaces MPAndroidChart's AxisBase (the library is served by no registry): what an axis draws
// (labels, axis line, grid lines), how its labels are spaced and formatted, and fixed ends.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    private boolean drawLabels = true;
    private boolean drawAxisLine = true;
    private boolean drawGridLines = true;
    private ValueFormatter valueFormatter;
    private int labelCount = 6;
    private float granularity = 0f;
    private float axisMinimum = Float.NaN;
    private float axisMaximum = Float.NaN;

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    /** Without a formatter of its own, the axis gets the plain default labels. */
    public ValueFormatter getValueFormatter() {
        if (valueFormatter == null) {
            valueFormatter = new ValueFormatter() {
            };
        }
        return valueFormatter;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public int getLabelCount() {
        return labelCount;
    }

    /** About count labels are drawn, at round steps; force is not used: steps stay round. */
    public void setLabelCount(int count, boolean force) {
        labelCount = Math.max(2, count);
    }

    /** The smallest step between two labels, 0 for none. */
    public float getGranularity() {
        return granularity;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    /** NaN when the data decides. */
    public float getAxisMinimum() {
        return axisMinimum;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    /** NaN when the data decides. */
    public float getAxisMaximum() {
        return axisMaximum;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }
}
