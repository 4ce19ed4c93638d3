/*
 * Shows one user's training summary for one month. onViewCreated reads year, month and user from
 * the fragment arguments, binds the views and starts TrLoadMonthRecordsTask. The task's callback
 * hands the record list to prepareSummaryChart. That method keeps workout types 0 to 6, fills the
 * summary text views with averages, the total, the longest distance and the fastest pace, then
 * passes one reversed list to drawDistanceChart, drawPaceChart and drawTable, so index x means the
 * same record in both charts and the table. The context captured in onAttach is needed by the
 * task, the chart colours and the table inflater.
 */
package com.miviria.hikingmap.frgs;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.RecordSummaryData;
import com.miviria.hikingmap.datas.RecordSummaryNew;
import com.miviria.hikingmap.datas.TrainingRecord;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.frgs.utils.TrLoadMonthRecordsTask;
import com.miviria.hikingmap.utils.consts.Consts;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SummaryChartFragment  extends MWFragment {

    // UI
    private ProgressBar bar;
    /**
     * Filled only by prepareSummaryChart, and only when at least one record passes its type
     * filter; otherwise they keep whatever text the layout gives them.
     */
    private TextView title, avgDistance, avgTime, avgPace, totalDistance, longestDistance, fastestPace;
    private BarChart distanceChart;
    private LineChart paceChart;
    private LinearLayout recordTable;
    /**
     * Set in onAttach, which runs before onViewCreated, so the load task, the colour lookups and
     * the row inflater always see a non-null context.
     */
    private Context context;


    // global variable
    int year, month;
    /**
     * Written both by newInstance and, from the arguments, by onViewCreated, so a fragment rebuilt
     * from its saved arguments still knows which user and month to load.
     */
    long userId;
    String userName;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_summary_chart, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Without arguments the fields keep their existing values, which for a bare constructor
        // are 0 and null.
        Bundle args = getArguments();
        if (args != null) {
            year = args.getInt("year");
            month = args.getInt("month");
            userId = args.getLong("userId");
            userName = args.getString("userName");
        }

        // bind ui
        bar = view.findViewById(R.id.summaryChartFrag_bar);
        avgDistance = view.findViewById(R.id.summaryChartFrag_avgDistance);
        avgTime = view.findViewById(R.id.summaryChartFrag_avgTime);
        avgPace = view.findViewById(R.id.summaryChartFrag_avgPace);
        totalDistance = view.findViewById(R.id.summaryChartFrag_totalDistance);
        longestDistance = view.findViewById(R.id.summaryChartFrag_longestDistance);
        fastestPace = view.findViewById(R.id.summaryChartFrag_fastestPace);
        title = view.findViewById(R.id.summaryChartFrag_title);
        distanceChart = view.findViewById(R.id.summaryChartFrag_distanceChart);
        paceChart = view.findViewById(R.id.summaryChartFrag_paceChart);
        recordTable = view.findViewById(R.id.summaryChartFrag_recordTable);

        // set to default title
        title.setText(String.format(getString(R.string.year_and_month), year, month));

        // An empty no-data text keeps the charts blank while the records load, instead of showing
        // the library's default message.
        distanceChart.setNoDataText("");
        distanceChart.invalidate();

        paceChart.setNoDataText("");
        paceChart.invalidate();

        // The user id is passed as a string, and year and month select which records the task
        // loads; the progress bar is handed to the task as well.
        TrLoadMonthRecordsTask task = new TrLoadMonthRecordsTask(context, null, String.valueOf(userId), year, month, bar);
        task.setTaskCallback(new TrLoadMonthRecordsTask.TaskCallback() {
            @Override
            public void onLoadRecordFinish(ArrayList<TrainingRecord> mList, RecordSummaryNew mRecord) {
                // Only the record list is used; the summary object from the task is ignored, and
                // prepareSummaryChart returns at once on a null list.
                prepareSummaryChart(mList);
            }
        });
        task.execute();
    }

    /**
     * Copies the summary's year, month and personal id and name into fields and the arguments of
     * the new fragment. onViewCreated restores the fields from the arguments.
     */
    public static SummaryChartFragment newInstance(RecordSummaryData recordSummaryData) {

        SummaryChartFragment fg = new SummaryChartFragment();

        // get arguments
        fg.month = recordSummaryData.month;
        fg.year = recordSummaryData.year;
        fg.userId = recordSummaryData._personal_id;
        fg.userName = recordSummaryData._personal_name;

        Bundle args = new Bundle();
        args.putInt("year", fg.year);
        args.putInt("month", fg.month);
        args.putLong("userId", fg.userId);
        args.putString("userName", fg.userName);
        fg.setArguments(args);

        return fg;
    }

    /**
     * Draws one bar per record at x equal to its list index, with height _distance_km; an empty
     * list gives an empty data set.
     */
    private void drawDistanceChart(ArrayList<TrainingRecord> mList) {

        ArrayList<BarEntry> entries = new ArrayList<>();

        for (int x = 0, mListSize = mList.size(); x < mListSize; x++) {
            entries.add(new BarEntry(x, (float) mList.get(x)._distance_km));
        }

        BarDataSet set = new BarDataSet(entries, "");
        set.setDrawValues(false);
        set.setColor(context.getResources().getColor(R.color.dark_green));
        set.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Truncates to a whole number, though values are not drawn because
                // setDrawValues(false) is set on this set.
                return String.valueOf((int)value);
            }
        });

        List<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set);

        Calendar calendar = Calendar.getInstance();
        final List<String> dates = new ArrayList<>();
        // Day-of-month labels are built in the same index order as the bars, using the device's
        // default time zone and calendar.
        for (int i = 0, mListSize = mList.size(); i < mListSize; i++) {
            calendar.setTimeInMillis(mList.get(i)._date_time_utc);
            dates.add(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        }

        // Data
        BarData barData = new BarData(dataSets);
        // Bars take half of each unit of x spacing, which leaves a gap between neighbours.
        barData.setBarWidth(0.5f);

        distanceChart.setTouchEnabled(false);
        distanceChart.getLegend().setEnabled(false);
        distanceChart.getAxisRight().setDrawLabels(false);
        distanceChart.getAxisRight().setDrawAxisLine(false);
        distanceChart.getAxisLeft().setDrawAxisLine(false);
        distanceChart.getXAxis().setDrawAxisLine(false);
        distanceChart.getDescription().setText("");
        distanceChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        distanceChart.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Rounds the axis position to the nearest index, e.g. 2.0 gives dates.get(2);
                // positions before the first or after the last record get an empty label.
                int idx = Math.round(value);
                if (idx >= 0 && idx < dates.size()) {
                    return dates.get(idx);
                }
                return "";
            }
        });
        distanceChart.setData(barData);
        distanceChart.getXAxis().setDrawGridLines(false);
        distanceChart.invalidate();
    }

    /**
     * Plots one point per record with y equal to _time_interval / _distance_km, truncated to whole
     * seconds per kilometre. For example, 1800 s over 5 km gives 360.
     */
    private void drawPaceChart(ArrayList<TrainingRecord> mList) {

        ArrayList<Entry> entries = new ArrayList<>();

        int size = mList.size();
        // An empty list clears the chart and shows a no-data message instead of drawing.
        // prepareSummaryChart never passes an empty list, so this branch is reached only by other
        // callers.
        if (size == 0) {
            paceChart.clear();
            paceChart.setNoDataText("沒有訓練數據可繪製圖表。");
            paceChart.invalidate();
            return;
        }

        for (int x = 0; x < size; x++) {
            double distance = mList.get(x)._distance_km;
            // A record with zero or negative distance is plotted at 0 instead of dividing by it.
            long pace = distance > 0 ? (long) (mList.get(x)._time_interval / distance) : 0;
            entries.add(new Entry(x, pace));
        }

        LineDataSet set = new LineDataSet(entries, "");
        set.setLineWidth(4f);
        set.setCircleRadius(6f);
        set.setCircleColor(Color.BLACK);
        set.setColor(context.getResources().getColor(R.color.dark_green));
        set.setDrawValues(false);
        set.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return String.valueOf((int)value);
            }
        });

        List<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set);

        Calendar calendar = Calendar.getInstance();
        final List<String> dates = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            calendar.setTimeInMillis(mList.get(i)._date_time_utc);
            dates.add(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        }

        // Data
        LineData lineData = new LineData(dataSets);

        paceChart.setTouchEnabled(false);
        paceChart.getLegend().setEnabled(false);
        paceChart.getAxisRight().setDrawLabels(false);
        paceChart.getAxisRight().setDrawAxisLine(false);
        paceChart.getAxisLeft().setDrawAxisLine(false);
        paceChart.getXAxis().setDrawAxisLine(false);
        paceChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        paceChart.getXAxis().setDrawGridLines(false);
        paceChart.getAxisLeft().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Formats seconds per km as mm:ss, e.g. 330 gives 5.5 minutes and "05:30". Any
                // value of 3600 or more is capped as "60:00+".
                float minutes = value / 60f;
                if (minutes >= 60) {
                    return "60:00+";
                }
                return String.format(Locale.getDefault(), "%02d:%02d", (int) (minutes % 60), (int) (value % 60));
            }
        });
        paceChart.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                int idx = Math.round(value);
                // Uses the same index-to-day mapping as the distance chart, so both charts label a
                // record with the same day.
                if (dates != null && idx >= 0 && idx < dates.size()) {
                    return dates.get(idx);
                }
                return "";
            }
        });
        paceChart.getDescription().setText("");

        paceChart.setData(lineData);
        paceChart.invalidate();
    }

    /**
     * Rebuilds the table from scratch on every call by removing old rows first. Each record gets
     * one inflated row showing its day of month, formatted duration, distance, pace and status
     * icon.
     */
    private void drawTable(ArrayList<TrainingRecord> mList) {
        // list content
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        Calendar calendar = Calendar.getInstance();

        // clear
        recordTable.removeAllViews();

        for (int i = 0; i < mList.size(); i++) {

            // variables
            LinearLayout subItem;

            // subItem
            subItem = (LinearLayout) layoutInflater.inflate(R.layout.subitem_summary_chart_table, null);
            TextView date = subItem.findViewById(R.id.summaryChartTableSubItem_date);
            TextView time = subItem.findViewById(R.id.summaryChartTableSubItem_time);
            TextView distance = subItem.findViewById(R.id.summaryChartTableSubItem_distance);
            TextView pace = subItem.findViewById(R.id.summaryChartTableSubItem_pace);
            ImageView status = subItem.findViewById(R.id.summaryChartTableSubItem_status);

            // date
            calendar.setTimeInMillis(mList.get(i)._date_time_utc);
            date.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));

            // time
            time.setText(Consts.strTime(mList.get(i)._time_interval));

            // distance
            double dist;
            // Chooses the distance field by workout type: 7 and 11 use _dist_bike, 8 uses
            // _dist_swim, and 0–6, 12 and 20 use _distance_km. Any other type counts as 0. Rows
            // built from prepareSummaryChart's filtered list always take _distance_km.
            switch (mList.get(i)._workout_type) {
                case 11:
                    // bike
                    dist = mList.get(i)._dist_bike;
                    break;

                case 7:
                    dist = mList.get(i)._dist_bike;
                    break;

                case 8:
                    // swim
                    dist = mList.get(i)._dist_swim;
                    break;


                case 12:
                case 20:
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    dist = mList.get(i)._distance_km;
                    break;

                default:
                    dist = 0;
                    break;
            }
            distance.setText(String.format("%.2f", dist));

            // pace
            if (dist <= 0) {
                pace.setText("--:--");
            } else {
                // sec/km
                long p = (long) (mList.get(i)._time_interval / dist);
                String pString;
                if (p / 60 >= 60) {
                    pString = "60:00+";
                } else {
                    pString = String.format("%02d:%02d", (int) ((p / 60) % 60), (int) (p % 60));
                }
                pace.setText(pString);
            }

            // status
            switch (mList.get(i)._status) {
                case 1:
                    status.setImageResource(R.drawable._ic_edit_sport_status_1_on);
                    break;

                case 2:
                    status.setImageResource(R.drawable._ic_edit_sport_status_2_on);
                    break;

                case 3:
                    status.setImageResource(R.drawable._ic_edit_sport_status_3_on);
                    break;

                case 4:
                    status.setImageResource(R.drawable._ic_edit_sport_status_4_on);
                    break;

                case 5:
                    status.setImageResource(R.drawable._ic_edit_sport_status_5_on);
                    break;

                case 0:
                default:
                    status.setVisibility(View.GONE);
                    break;
            }

            // add subItem into parentItem
            recordTable.addView(subItem);
        }
    }

    /**
     * Computes the summary figures from the filtered records and then drives the three drawing
     * methods. It does nothing on a null list.
     */
    private void prepareSummaryChart(ArrayList<TrainingRecord> mList) {

        if (mList == null) {
            return;
        }

        // keep only workout types 0 to 6
        ArrayList<TrainingRecord> data = new ArrayList<>();
        for (int x = 0; x < mList.size(); x++) {
            if (    mList.get(x)._workout_type == 0 ||
                    mList.get(x)._workout_type == 2 ||
                    mList.get(x)._workout_type == 1 ||
                    mList.get(x)._workout_type == 5 ||
                    mList.get(x)._workout_type == 4 ||
                    mList.get(x)._workout_type == 3 ||
                    mList.get(x)._workout_type == 6) {

                data.add(mList.get(x));
            }
        }

        // calculate
        if (data.size() > 0) {
            float dist = 0;
            long time = 0, tempTime;
            double max = 0, tempPace;
            // Starts at Long.MAX_VALUE so the first record's pace always replaces it; after the
            // loop it holds the smallest seconds-per-km value, which is the fastest pace.
            tempTime = Long.MAX_VALUE;
            for (int x = 0; x < data.size(); x++) {
                dist += data.get(x)._distance_km;
                time += data.get(x)._time_interval;

                if (data.get(x)._distance_km > max) {
                    max = data.get(x)._distance_km;
                }

                // The comparison is done in double, and only the winning pace is truncated to a
                // long.
                tempPace = data.get(x)._time_interval / data.get(x)._distance_km;
                if (tempPace < tempTime) {
                    tempTime = (long) (data.get(x)._time_interval / data.get(x)._distance_km);
                }
            }

            // set values
            avgDistance.setText(String.format("%.2f", dist / data.size()));
            totalDistance.setText(String.format("%.1f", dist));
            longestDistance.setText(String.format("%.2f", max));
            avgTime.setText(Consts.strTime(time / data.size()));
            // Average pace weights records by distance, using total time over total distance
            // rather than the mean of per-record paces. For example, 1800 s over 5 km plus 2520 s
            // over 7 km gives 4320 / 12 = 360, shown as "06:00".
            long pace = (long) (time / dist);
            avgPace.setText(pace / 60 >= 60 ? "60:00+" : String.format("%02d:%02d", (int) ((pace / 60) % 60), (int) (pace % 60)));
            fastestPace.setText(tempTime / 60 >= 60 ? "60:00+" : String.format("%02d:%02d", (int) ((tempTime / 60) % 60), (int) (tempTime % 60)));

            // records
            Collections.reverse(data);
            drawDistanceChart(data);
            drawPaceChart(data);
            drawTable(data);
        }
    }

    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public void msgDispatch(Message msg) {

    }
}
