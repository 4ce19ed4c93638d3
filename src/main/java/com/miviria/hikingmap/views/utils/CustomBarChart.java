/*
 * A BarChart that shows nothing until setupChart is called. setupChart then draws one dark green
 * data set with untouchable, mostly unlabelled axes and text labels on the x axis.
 */
package com.miviria.hikingmap.views.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.miviria.hikingmap.R;

import java.util.ArrayList;
import java.util.List;

public class CustomBarChart extends BarChart {
    private Context mContext;

    public CustomBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomBarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;

        // An empty no-data text means the chart area stays blank before setupChart supplies data.
        setNoDataText("");
        invalidate();
    }

    /**
     * Each entry's x value should be an index into labels, because the x axis formatter looks
     * labels up by position.
     */
    public void setupChart(ArrayList<BarEntry> barEntries, List<String> labels, int type) {
        BarDataSet barDataSet = new BarDataSet(barEntries, "");
        barDataSet.setDrawValues(false);
        barDataSet.setColor(ContextCompat.getColor(mContext, R.color.dark_green));
        // Truncates the bar's y value to a whole number, so 3.7 becomes "3".
        barDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getBarLabel(BarEntry barEntry) {
                int value = (int) barEntry.getY();
                return String.valueOf(value);
            }
        });

        List<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(barDataSet);
        BarData barData = new BarData(dataSets);
        // Bar width is in x axis units, so with entries at whole-number x positions each bar fills
        // half the gap, 0.5 of 1.
        barData.setBarWidth(0.5f);

        // Touch is off, so the chart cannot be zoomed or dragged.
        setTouchEnabled(false);
        getLegend().setEnabled(false);
        getAxisRight().setDrawLabels(false);
        getAxisRight().setDrawAxisLine(false);
        getAxisLeft().setDrawAxisLine(false);
        getXAxis().setDrawAxisLine(false);
        getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        getXAxis().setValueFormatter(new IndexAxisValueFormatter(labels));

        // Data is set after the axes are configured, and invalidate then forces a redraw with the
        // new settings.
        setData(barData);
        getXAxis().setDrawGridLines(false);
        getDescription().setText("");
        invalidate();
    }
}
