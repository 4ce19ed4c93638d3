// Replaces MPAndroidChart's CombinedData (the library is served by no registry): bar data and line
// data drawn in one chart, the bars under the lines.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;

public class CombinedData extends ChartData<IDataSet<? extends Entry>> {
    private LineData lineData;
    private BarData barData;

    public CombinedData() {
        super(new ArrayList<IDataSet<? extends Entry>>());
    }

    public void setData(LineData data) {
        lineData = data;
        rebuild();
    }

    public void setData(BarData data) {
        barData = data;
        rebuild();
    }

    public BarData getBarData() {
        return barData;
    }

    private void rebuild() {
        dataSets.clear();
        if (barData != null) {
            dataSets.addAll(barData.getDataSets());
        }
        if (lineData != null) {
            dataSets.addAll(lineData.getDataSets());
        }
    }
}
