/*
 * Composite view that inflates item_custom_line_chart, which holds a title TextView and a
 * LineChart. It draws one line from data passed to the constructor. Everything is set up once
 * during construction: findViews locates the two children, and initViews sets the title and then
 * builds the chart from the stored fields. The line width and circle radius can be overridden per
 * instance, and x positions are mapped to the xStrings list by index.
 */
package com.miviria.hikingmap.views.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.PeakInfo;

import java.util.ArrayList;
import java.util.List;

public class CustomLineChartNew extends RelativeLayout {
    private static final String TAG = "CustomLineChartNew";
    private Context mContext;

    private TextView textViewTitle;
    private LineChart lineChart;

    /**
     * Defaults that are used when the constructor receives -1 for either size.
     */
    private float lineWidth = 4f;
    private float circleRadius = 4f;

    private String chartTitle;
    private ArrayList<Entry> yEntrys;
    private List<String> xStrings;
    private int chartType;

    /**
     * The values are stored before findViews and initViews run, because initChart reads these
     * fields.
     */
    public CustomLineChartNew(Context context, AttributeSet attrs, String title, List<String> xStrings,
    ArrayList<Entry> yEntrys, int islocalTrajectory, float lineWidth, float circleSize) {
        super(context, attrs);
        inflate(context, R.layout.item_custom_line_chart, this);
        mContext = context;
        this.yEntrys = yEntrys;
        this.xStrings = xStrings;
        this.chartType = islocalTrajectory;
        chartTitle = title;

        // -1 keeps the default value
        if(lineWidth != -1)
            this.lineWidth = lineWidth;
        if(circleSize != -1)
            this.circleRadius = circleSize;

        findViews();
        initViews();
    }

    private void findViews() {
        textViewTitle = (TextView) findViewById(R.id.itemCustomLineChart_title);
        lineChart = (LineChart) findViewById(R.id.itemCustomLineChart_chart);
    }

    private void initViews() {
        textViewTitle.setText("");
        // A null or empty title leaves the title text blank.
        if(chartTitle != null && !TextUtils.isEmpty(chartTitle)) {
            textViewTitle.setText(chartTitle);
        }
        initChart();
    }

    private void initChart() {
        LineDataSet lineDataSet = new LineDataSet(yEntrys, "");
        lineDataSet.setLineWidth(lineWidth);
        // Context.getColor needs API level 23 or higher.
        int lineColor = mContext.getColor(R.color.dark_green);

        // A radius of 0 makes circles half the line width, filled with the line colour so they
        // blend into the line. For example, width 4 gives radius 2.
        if(circleRadius != 0) {
            lineDataSet.setCircleRadius(circleRadius);
        } else {
            lineDataSet.setCircleRadius(lineWidth/2f);
            lineDataSet.setCircleHoleColor(lineColor);
        }
        lineDataSet.setCircleColor(lineColor);
        lineDataSet.setColor(lineColor);
        lineDataSet.setDrawValues(false);
        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        // Zero values get no label and others are truncated, for example 7.6 becomes "7". Value
        // drawing itself is off.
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

        lineChart.setTouchEnabled(false);
        lineChart.getLegend().setEnabled(false);
        lineChart.getAxisRight().setDrawLabels(false);
        lineChart.getAxisRight().setDrawAxisLine(false);
        lineChart.getAxisLeft().setDrawAxisLine(false);
        lineChart.getAxisLeft().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.valueOf((int) value);
            }
        });
        lineChart.getXAxis().setDrawAxisLine(false);
        lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        lineChart.getXAxis().setDrawGridLines(false);
        // Maps an x position to xStrings by truncated index, so 2.8 shows xStrings[2]. Negative or
        // out-of-range positions, or a null list, show an empty label.
        lineChart.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                int index = (int) value;
                if (xStrings != null && index >= 0 && index < xStrings.size()) {
                    return xStrings.get(index);
                } else {
                    return "";
                }
            }
        });

        lineChart.getDescription().setText("");

        // Data is set last so that all the axis settings apply, and invalidate forces the redraw.
        lineChart.setData(lineData);
        lineChart.invalidate();
    }

    public void addPeakInfos(ArrayList<PeakInfo> peakInfos) {}
}
