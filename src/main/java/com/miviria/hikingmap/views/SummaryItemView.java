/*
 * Binds one summary list row from a string map, whose keys choose among three kinds of row: a
 * header row, a chart row built from SportBestDetail monthly data, or a title/value/unit row that
 * reports taps. When no view is passed, the constructor inflates the row layout and caches its
 * children in a ViewHolder stored as the view's tag. When a view is passed, it reuses the holder
 * from that tag. initViews then sets the visibility and content for the chosen row kind. getView
 * hands the root back to the host list, and taps go out through SummaryItemListener.
 */
package com.miviria.hikingmap.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.SportBestDetail;
import com.miviria.hikingmap.utils.MwTextView;
import com.miviria.hikingmap.views.utils.CustomBarChart;
import com.miviria.hikingmap.views.utils.CustomLineChart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SummaryItemView {
    private static final String TAG = "SummaryItemView";
    private static final int CHART_BAR = 0;
    private static final int CHART_LINE = 1;

    private Context mContext;
    private HashMap<String, String> hashMap = new HashMap<>();
    private SportBestDetail bestDetail;
    private RelativeLayout parentLayout;
    private ViewHolder viewHolder;
    private int chartType = CHART_LINE;

    private SummaryItemListener listener = null;

    /**
     * A reused view must come from this class, with a RelativeLayout root and a ViewHolder tag, or
     * the casts fail.
     */
    public SummaryItemView(Context context, View view, HashMap<String, String> map, SportBestDetail bestDetail) {
        mContext = context;
        hashMap = map;
        this.bestDetail = bestDetail;

        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_summary_view, null);
            viewHolder = new ViewHolder();
            parentLayout = (RelativeLayout) view;

            findViews();
            // Storing the holder as the tag lets a later instance reuse this view without calling
            // findViews again.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
            parentLayout = (RelativeLayout) view;
        }

        initViews();
    }

    public void setSummaryItemListener(SummaryItemListener listener) {
        this.listener = listener;
    }

    private void findViews() {
        viewHolder.layoutHeader = (RelativeLayout) parentLayout.findViewById(R.id.itemSummaryView_header);
        viewHolder.textViewHeader = (TextView) parentLayout.findViewById(R.id.itemSummaryView_headerText);
        viewHolder.layoutContent = (LinearLayout) parentLayout.findViewById(R.id.itemSummaryView_content);
        viewHolder.textViewTitle = (TextView) parentLayout.findViewById(R.id.itemSummaryView_title);
        viewHolder.textViewValue = (MwTextView) parentLayout.findViewById(R.id.itemSummaryView_value);
        viewHolder.textViewUnit = (TextView) parentLayout.findViewById(R.id.itemSummaryView_unit);
        viewHolder.customBarChart = (CustomBarChart) parentLayout.findViewById(R.id.itemSummaryView_customBarChart);
        viewHolder.customLineChart = (CustomLineChart) parentLayout.findViewById(R.id.itemSummaryView_customLineChart);
    }

    private void initViews() {
        // With a null map nothing is reset, so a recycled view keeps whatever the previous row
        // showed.
        if (hashMap != null) {
            // Visibilities are reset first because a recycled view may last have shown a different
            // row kind.
            viewHolder.layoutHeader.setVisibility(View.VISIBLE);
            viewHolder.layoutContent.setVisibility(View.VISIBLE);
            viewHolder.customBarChart.setVisibility(View.GONE);
            viewHolder.customLineChart.setVisibility(View.GONE);

            // Key precedence is HEADER, then CHART, then the plain title/value row. A map holding
            // both HEADER and CHART renders as a header.
            if (hashMap.containsKey("HEADER")) {
                viewHolder.layoutContent.setVisibility(View.GONE);
                String headerString = hashMap.get("HEADER");
                viewHolder.textViewHeader.setText(headerString);
            } else if (hashMap.containsKey("CHART")) {
                viewHolder.layoutHeader.setVisibility(View.GONE);
                viewHolder.layoutContent.setVisibility(View.GONE);

                parseMonthlyData();
            } else {
                viewHolder.layoutHeader.setVisibility(View.GONE);
                String title = hashMap.get("TITLE");
                viewHolder.textViewTitle.setText(title);
                String value = hashMap.get("VALUE");
                viewHolder.textViewValue.setText(value);

                // UNIT is optional. Hiding the unit view rather than just clearing it also clears
                // leftovers from a recycled row.
                if (hashMap.containsKey("UNIT")) {
                    String unit = hashMap.get("UNIT");
                    viewHolder.textViewUnit.setText(unit);
                    viewHolder.textViewUnit.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.textViewUnit.setVisibility(View.GONE);
                }

                // listener is read at tap time, so setSummaryItemListener may be called after
                // construction. If the map has both TYPE and RECORD_ID, onClick fires twice: first
                // with the type, then with the record id.
                viewHolder.layoutContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (hashMap.containsKey("TYPE")) {
                            String type = hashMap.get("TYPE");
                            if (listener != null) listener.onClick(type);
                        }
                        if (hashMap.containsKey("RECORD_ID")) {
                            String recordId = hashMap.get("RECORD_ID");
                            if (listener != null) listener.onClick(recordId);
                        }
                    }
                });
            }
        }
    }

    public interface SummaryItemListener {
        void onClick(String itemType);
    }

    private void parseMonthlyData() {
        // CHART rows require a non-null bestDetail. An empty or null monthly list leaves both
        // charts hidden.
        ArrayList<SportBestDetail.Monthly> monthlies = bestDetail.getMonthlies();
        if (monthlies != null && monthlies.size() > 0) {
            int size = monthlies.size();

            if (chartType == CHART_BAR) {
                ArrayList<BarEntry> entries = new ArrayList<>();
                List<String> labels = new ArrayList<>();
                int isLong = 0;
                for (int i = 0; i < size; i++) {
                    // The list is read back to front. With 3 months, x = 0 takes index 2 and x = 2
                    // takes index 0.
                    SportBestDetail.Monthly mtLy = monthlies.get(size - i - 1);
                    // A distance of -1 makes the month fall back to its time value. Once any month
                    // does so, isLong stays 1 for the whole chart that setupChart receives.
                    if (mtLy.getDist() != -1) {
                        entries.add(new BarEntry(i, (float) mtLy.getDist()));
                    } else {
                        entries.add(new BarEntry(i, mtLy.getTime()));
                        isLong = 1;
                    }
                    // Labels are the month numbers as text, in the same reversed order as the
                    // entries.
                    labels.add(String.valueOf(mtLy.getMonth()));
                }
                viewHolder.customBarChart.setupChart(entries, labels, isLong);
                viewHolder.customBarChart.setVisibility(View.VISIBLE);
            } else {
                ArrayList<Entry> entries = new ArrayList<>();
                List<String> labels = new ArrayList<>();
                int isLong = 0;
                for (int i = 0; i < size; i++) {
                    SportBestDetail.Monthly mtLy = monthlies.get(size - i - 1);
                    if (mtLy.getDist() != -1) {
                        entries.add(new Entry(i, (float) mtLy.getDist()));
                    } else {
                        // Same rules as the bar branch: reversed order, time used when the
                        // distance is -1, and the isLong flag.
                        entries.add(new Entry(i, mtLy.getTime()));
                        isLong = 1;
                    }
                    labels.add(String.valueOf(mtLy.getMonth()));
                }
                viewHolder.customLineChart.setupChart(entries, labels, isLong);
                viewHolder.customLineChart.setVisibility(View.VISIBLE);
            }
        }
    }

    public View getView() {
        return parentLayout;
    }

    class ViewHolder {
        RelativeLayout layoutHeader;
        TextView textViewHeader;
        LinearLayout layoutContent;
        TextView textViewTitle;
        MwTextView textViewValue;
        TextView textViewUnit;

        CustomBarChart customBarChart;
        CustomLineChart customLineChart;
    }
}
