// Replaces MPAndroidChart's BarEntry (the library is served by no registry): one bar at x, y high.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }
}
