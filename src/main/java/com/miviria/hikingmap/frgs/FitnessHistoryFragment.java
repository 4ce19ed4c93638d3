/*
 * Shows a user's fitness history. Once the view exists, it runs GetFitnessTssTask for the target
 * user and shows a loading overlay until the task's callback fires. It then parses the JSON reply
 * into two score labels, up to four tip texts, a curved line chart of fitness values and a bar
 * chart of weekly scores. Each series is collected in a TreeMap keyed by an eight-character date
 * string, so points come out in ascending key order. Their x positions are plain indexes 0, 1, 2…
 * into a parallel label list that the axis formatters read back. The fragment registers with
 * MWMainActivity while resumed, and it needs that activity as its host.
 */
package com.miviria.hikingmap.frgs;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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
import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.frgs.utils.GetFitnessTssTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FitnessHistoryFragment extends MWFragment {
    private Context mContext;
    private MwPref _pref;

    private TextView tvTopDesc;
    private TextView tvFitnessDesc;
    private TextView tvWeekTssDesc;
    private TextView tvBottomDesc;
    private TextView tvFitnessIndex;
    private TextView tvWeekTss;
    private LineChart lineChartFitness;
    private BarChart barChartWeekTss;
    private FrameLayout loadingLayout;
    private LinearLayout layoutBack;

    /**
     * Target user id, set either by newInstance or setUid. It is held only in this field, not in
     * the arguments bundle, and it may stay null.
     */
    private String uid;

    /**
     * A null uid leaves the field null, which getTargetUid then reports as no specific user.
     */
    public static FitnessHistoryFragment newInstance(String uid) {
        FitnessHistoryFragment instance = new FitnessHistoryFragment();
        if(uid != null) {
            instance.uid = uid;
        }
        return instance;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Null, empty and "0" are all treated as no specific user and give null, which is handed to
     * the task as is. For example, "0" gives null and "42" gives "42".
     */
    public String getTargetUid() {
        if(uid == null || uid.isEmpty() || "0".equals(uid)) {
            return null;
        } else {
            return uid;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MWMainActivity act = (MWMainActivity) getActivity();
        // Registered with the activity from resume until pause, so the activity only holds this
        // fragment while it is in the foreground.
        act.addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MWMainActivity act = (MWMainActivity) getActivity();
        act.removeFrag(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be MWMainActivity; any other activity makes this cast throw.
        _pref = ((MWMainActivity)getActivity()).getPref();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_fitness_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views must be looked up before initViews, because initViews starts loading at once
        // and the callback writes into these views.
        findViews(view);
        initViews();
    }

    private void findViews(View v) {
        tvTopDesc = v.findViewById(R.id.tv_top_desc);
        tvFitnessDesc = v.findViewById(R.id.tv_fitness_desc);
        tvWeekTssDesc = v.findViewById(R.id.tv_week_tss_desc);
        tvBottomDesc = v.findViewById(R.id.tv_bottom_desc);
        tvFitnessIndex = v.findViewById(R.id.tv_fitness_index);
        tvWeekTss = v.findViewById(R.id.tv_week_tss);
        lineChartFitness = v.findViewById(R.id.lineChart_fitness);
        barChartWeekTss = v.findViewById(R.id.barChart_week_tss);
        loadingLayout = v.findViewById(R.id.loading_layout);
        layoutBack = v.findViewById(R.id.fragFitnessHistory_back);
    }

    private void initViews() {
        getFitnessHistory();
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    /**
     * The overlay is shown before the task starts. The callback hides it whether the task
     * succeeded or not, but it parses only on success. A failed fetch leaves the labels, tips and
     * charts as the layout defined them.
     */
    private void getFitnessHistory() {
        if(loadingLayout != null) loadingLayout.setVisibility(View.VISIBLE);
        // mContext is set in onAttach, which runs before the view is created, so it is available
        // here.
        GetFitnessTssTask getFitnessTask = new GetFitnessTssTask(mContext, getTargetUid());
        getFitnessTask.setTaskCallback(new GetFitnessTssTask.TaskCallback() {
            @Override
            public void onFinish(boolean success, String responseJson) {
                if(loadingLayout != null) loadingLayout.setVisibility(View.GONE);
                if (success) {
                    parseResponse(responseJson);
                }
            }
        });
        getFitnessTask.execute();
    }

    /**
     * Any JSONException stops the rest of the parsing, but label updates made before the throw
     * stay on screen. For example, a "data" object without "tips" makes getJSONObject throw, so
     * neither chart is drawn.
     */
    private void parseResponse(String json) {
        try {
            JSONObject jObj = new JSONObject(json);

            // isNull is true both for a missing key and for a JSON null, so either case keeps the
            // label's old text. Otherwise the label reads as the localized prefix, then " = ",
            // then the raw value string.
            if(!jObj.isNull("fitness_run")) {
                tvFitnessIndex.setText(mContext.getText(R.string.fitness_index_label) + " = " + jObj.getString("fitness_run"));
            }

            if(!jObj.isNull("week_tss_run")) {
                tvWeekTss.setText(mContext.getText(R.string.weekly_score_label) + " = " + jObj.getString("week_tss_run"));
            }

            // A missing or non-object "data" skips the tips and both charts, without any error.
            JSONObject dataObj = jObj.optJSONObject("data");
            if(dataObj != null) {
                JSONObject tipsObj = dataObj.getJSONObject("tips");
                drawTips(tipsObj);

                JSONArray fitnessArray = dataObj.optJSONArray("fitness");
                // The TreeMap sorts by string. For fixed-width digit keys, as formatDateLabel
                // expects (year, month, day), that is chronological order. A repeated date keeps
                // only the last value read. A missing "fitness" value becomes 0, and a missing
                // "ymd_id" becomes the key "", which sorts first and gets an empty label.
                TreeMap<String, Float> fitnessMap = new TreeMap<>();
                if(fitnessArray != null) {
                    for(int i=0; i<fitnessArray.length(); i++) {
                        JSONObject oneObj = fitnessArray.getJSONObject(i);
                        fitnessMap.put(oneObj.optString("ymd_id"), (float) oneObj.optDouble("fitness", 0));
                    }
                }

                JSONArray weekTssArray = dataObj.optJSONArray("week_tss");
                TreeMap<String, Float> weekTssMap = new TreeMap<>();
                if(weekTssArray != null) {
                    for(int i=0; i<weekTssArray.length(); i++) {
                        JSONObject oneObj = weekTssArray.getJSONObject(i);
                        // A different key name, "ymd", is used here than for the fitness rows.
                        String date = oneObj.optString("ymd");
                        float weekTss = 0;
                        try {
                            // The score is read as a string and parsed. A missing value gives "0",
                            // and text that is not a number falls back to 0 through the empty
                            // catch.
                            weekTss = Float.parseFloat(oneObj.optString("week_tss", "0"));
                        } catch (Exception e){}
                        weekTssMap.put(date, weekTss);
                    }
                }

                // entries and x are built in step. The point at index i is drawn at x = i, and its
                // label is x.get(i).
                ArrayList<Entry> entries = new ArrayList<>();
                ArrayList<String> x = new ArrayList<>();
                Iterator iterator = fitnessMap.entrySet().iterator();
                while(iterator.hasNext()) {
                    Map.Entry<String, Float> entry = (Map.Entry<String, Float>)iterator.next();
                    x.add(formatDateLabel(entry.getKey()));
                    // The x position is the count of points added before this one. For example,
                    // the third sorted key gets x = 2, which the axis formatter turns back into
                    // the third label.
                    Entry e = new Entry(entries.size(), entry.getValue());
                    entries.add(e);
                }
                drawLineChart(entries, x);

                ArrayList<BarEntry> barEntries = new ArrayList<>();
                ArrayList<String> barX = new ArrayList<>();
                Iterator barIt = weekTssMap.entrySet().iterator();
                while(barIt.hasNext()) {
                    Map.Entry<String, Float> entry = (Map.Entry<String, Float>)barIt.next();
                    barX.add(formatDateLabel(entry.getKey()));
                    // The bars follow the same rule: the first sorted week is at x = 0, the next
                    // at x = 1, and so on.
                    BarEntry b = new BarEntry(barEntries.size(), entry.getValue());
                    barEntries.add(b);
                }
                drawBarChart(barEntries, barX);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * All four tips are hidden first, so a tip missing from this reply does not keep an older
     * text. optString gives "" for a missing key, so a missing tip and an empty tip both stay
     * hidden.
     */
    private void drawTips(JSONObject tipsObj) {
        tvTopDesc.setVisibility(View.GONE);
        tvFitnessDesc.setVisibility(View.GONE);
        tvWeekTssDesc.setVisibility(View.GONE);
        tvBottomDesc.setVisibility(View.GONE);

        String topText = tipsObj.optString("top");
        if(!topText.isEmpty()) {
            tvTopDesc.setText(topText);
            tvTopDesc.setVisibility(View.VISIBLE);
        }

        String fitnessText = tipsObj.optString("fitness");
        if(!fitnessText.isEmpty()) {
            tvFitnessDesc.setText(fitnessText);
            tvFitnessDesc.setVisibility(View.VISIBLE);
        }

        String weekText = tipsObj.optString("week_tss");
        if(!weekText.isEmpty()) {
            tvWeekTssDesc.setText(weekText);
            tvWeekTssDesc.setVisibility(View.VISIBLE);
        }

        String bottomText = tipsObj.optString("bottom");
        if(!bottomText.isEmpty()) {
            tvBottomDesc.setText(bottomText);
            tvBottomDesc.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The bar labels leave weeks with a zero score blank and cut other values to a whole number.
     * For example, 57.9 shows as "57".
     */
    private void drawBarChart(ArrayList<BarEntry> list, List<String> xValue) {
        BarDataSet dataSet = new BarDataSet(list, "");
        dataSet.setColor(mContext.getColor(R.color.dark_green));
        dataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getBarLabel(BarEntry entry) {
                float data = entry.getY();
                if(data == 0) {
                    return "";
                } else {
                    return String.valueOf((int)data);
                }
            }
        });

        List<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);

        BarData data = new BarData(dataSets);
        // Each bar takes 0.8 of one x step, which leaves a gap between neighbouring bars.
        data.setBarWidth(0.8f);
        barChartWeekTss.setData(data);
        barChartWeekTss.setFitBars(true);
        // At most 16 weeks show at once. Horizontal dragging reveals the rest, while all zoom and
        // scale gestures are switched off below.
        barChartWeekTss.setVisibleXRangeMaximum(16);
        barChartWeekTss.setTouchEnabled(true);
        barChartWeekTss.setDragEnabled(true);
        barChartWeekTss.setDragXEnabled(true);
        barChartWeekTss.setDragYEnabled(false);
        barChartWeekTss.setPinchZoom(false);
        barChartWeekTss.setScaleEnabled(false);
        barChartWeekTss.setScaleXEnabled(false);
        barChartWeekTss.setScaleYEnabled(false);
        barChartWeekTss.setDoubleTapToZoomEnabled(false);
        barChartWeekTss.setHighlightPerTapEnabled(false);
        barChartWeekTss.setHighlightPerDragEnabled(false);
        barChartWeekTss.getLegend().setEnabled(false);
        barChartWeekTss.getAxisRight().setDrawLabels(false);
        barChartWeekTss.getAxisRight().setDrawAxisLine(false);
        barChartWeekTss.getAxisLeft().setDrawAxisLine(false);
        barChartWeekTss.getXAxis().setDrawAxisLine(false);
        barChartWeekTss.getDescription().setText("");
        barChartWeekTss.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        XAxis xAxis = barChartWeekTss.getXAxis();
        xAxis.setDrawGridLines(false);
        // This maps an axis value back to its label by index. Values outside 0 to size − 1, which
        // the axis may produce at its edges, get no text.
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                int i = (int) value;
                if (i >= 0 && i < xValue.size()) {
                    return xValue.get(i);
                }
                return "";
            }
        });

        // This scrolls so the last, highest-key bar is in view. With no bars the target is −1.
        barChartWeekTss.moveViewToX(list.size() - 1);
        barChartWeekTss.invalidate();
    }

    /**
     * The values are drawn without point labels or circles, as one thick curved line through the
     * fitness points.
     */
    private void drawLineChart(ArrayList<Entry> entries, List<String> xValue) {
        LineDataSet dataSet = new LineDataSet(entries, "");
        dataSet.setLineWidth(4f);
        dataSet.setCircleRadius(4f);
        dataSet.setCircleColor(Color.BLACK);
        dataSet.setColor(mContext.getColor(R.color.dark_green));
        dataSet.setDrawCircles(false);
        dataSet.setDrawCircleHole(false);
        dataSet.setDrawValues(false);
        // The cubic mode smooths the line between points, so the curve between two days does not
        // show real data.
        dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        dataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getPointLabel(Entry entry) {
                float data = entry.getY();
                if(data == 0) {
                    return "";
                } else {
                    return String.valueOf((int)data);
                }
            }
        });

        List<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);

        LineData data = new LineData(dataSets);
        lineChartFitness.setTouchEnabled(true);
        lineChartFitness.setDragEnabled(true);
        lineChartFitness.setScaleEnabled(false);
        lineChartFitness.setScaleXEnabled(false);
        lineChartFitness.setScaleYEnabled(false);
        lineChartFitness.getLegend().setEnabled(false);
        lineChartFitness.getAxisRight().setDrawLabels(false);
        lineChartFitness.getAxisRight().setDrawAxisLine(false);
        lineChartFitness.getXAxis().setDrawAxisLine(false);
        lineChartFitness.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        lineChartFitness.getXAxis().setDrawGridLines(false);
        lineChartFitness.getAxisLeft().setDrawAxisLine(false);
        // The left axis shows whole numbers, cut toward zero. For example, 45.7 shows as "45".
        lineChartFitness.getAxisLeft().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.valueOf((int)value);
            }
        });
        lineChartFitness.getDescription().setText("");
        lineChartFitness.setData(data);
        // set after the data, as the limit is taken from the x range that the data gives
        lineChartFitness.setVisibleXRangeMaximum(60);
        // This uses the same index-to-label rule as the bar chart, over the fitness label list.
        lineChartFitness.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                int i = (int) value;
                if (i >= 0 && i < xValue.size()) {
                    return xValue.get(i);
                }
                return "";
            }
        });
        lineChartFitness.invalidate();
    }

    /**
     * Takes characters 4–5 as the month and 6–7 as the day, and parsing them as numbers drops
     * leading zeros; for example, "abcd0305" gives "3/5". Any other length, or null, gives "".
     * Characters that are not digits in those places throw NumberFormatException, which
     * parseResponse does not catch.
     */
    private String formatDateLabel(String dateStr) {
        if(dateStr != null && dateStr.length() == 8) {
            String month = dateStr.substring(4, 6);
            String day = dateStr.substring(6, 8);
            return (Integer.parseInt(month) + "/" + Integer.parseInt(day));
        } else {
            return "";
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
