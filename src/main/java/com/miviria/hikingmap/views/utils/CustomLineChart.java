/*
 * A LineChart that stays blank until setupChart draws one smooth dark green line with black point
 * circles. The left axis shows whole numbers, or times when chartType is 1. The x axis uses the
 * given labels by index, or numbers when labels is null.
 */
package com.miviria.hikingmap.views.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.contents.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomLineChart extends LineChart {
    private Context mContext;

    public CustomLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public CustomLineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        mContext = context;

        // The no-data text is empty so nothing is drawn before setupChart supplies entries.
        setNoDataText("");
        invalidate();
    }

    public void setupChart(ArrayList<Entry> entries, List<String> labels, int chartType) {
        LineDataSet lineDataSet = new LineDataSet(entries, "");
        lineDataSet.setLineWidth(4f);
        lineDataSet.setCircleRadius(6f);
        lineDataSet.setCircleColor(Color.BLACK);
        lineDataSet.setColor(ContextCompat.getColor(mContext, R.color.dark_green));
        lineDataSet.setDrawValues(false);
        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        // Point labels leave out zero values and truncate the rest, so 12.9 becomes "12". Value
        // drawing is turned off just above.
        lineDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getPointLabel(Entry entry) {
                float value = entry.getY();
                if(value == 0)
                    return "";
                else
                    return String.valueOf((int)value);
            }
        });

        List<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(lineDataSet);
        LineData lineData = new LineData(dataSets);

        setTouchEnabled(false);
        getLegend().setEnabled(false);
        getAxisRight().setDrawLabels(false);
        getAxisRight().setDrawAxisLine(false);
        getAxisLeft().setDrawAxisLine(false);
        // This whole-number formatter is the default for the left axis. Type 1 replaces it below.
        getAxisLeft().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.valueOf((int) value);
            }
        });
        getXAxis().setDrawAxisLine(false);
        getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        getXAxis().setDrawGridLines(false);
        // With null labels the x axis keeps the library's numeric labels.
        if(labels != null) {
            // A granularity of 1 keeps x labels on whole steps, so each index maps to exactly one
            // label.
            getXAxis().setGranularity(1f);
            getXAxis().setValueFormatter(new IndexAxisValueFormatter(labels));
        }

        // type 1: left axis values are seconds, shown as time
        if(chartType == 1) {
            // The cast binds before the multiplication, so 90.6 becomes 90 and then 90000
            // milliseconds before it reaches StringUtils.formatTime.
            getAxisLeft().setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    return StringUtils.formatTime((long) value * 1000);
                }
            });
        }

        // A new Description with empty text stops any description label from being drawn in the
        // corner.
        Description description = new Description();
        description.setText("");
        setDescription(description);

        setData(lineData);
        invalidate();
    }
}
