/*
 * Shows a running-fitness summary. When the view is created, two background tasks start: one
 * fetches the summary and one fetches training load, and each result is drawn on the main looper.
 * The summary JSON fills the stamina level with a tier label, VO2max, the lthr and ltsp values,
 * training status and the 10/21/42 km time estimates, and its stamina history feeds a line chart.
 * The training-load JSON becomes a combined bar and line chart of the last ten days. The container
 * layout becomes visible once either chart has been drawn.
 */
package com.miviria.hikingmap.frgs;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.UserProfile;
import com.miviria.hikingmap.frgs.utils.GetGomoreSummaryTask;
import com.miviria.hikingmap.frgs.utils.GetGomoreTrainingLoadTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GomoreSummaryFragment extends MWFragment {
    private static final String TAG = "GomoreSummaryFragment";
    /**
     * Size of the training-load window in days. Only entries whose day difference from today is 0
     * through RECENTLY_DAYS-1 (0..9) are plotted.
     */
    private static final int RECENTLY_DAYS = 10;

    private Context mContext;
    private MwPref _pref;

    private LinearLayout gomoreEntryLayout;
    private CombinedChart combinedChartStamina;
    private CombinedChart combinedChartTrainingLoad;
    private TextView trainingStatusValue;
    private TextView staminaLevelValue;
    private TextView vo2maxValue;
    private TextView lthrValue;
    private TextView ltspValue;
    private TextView estTime10km;
    private TextView estTime10kmValue;
    private TextView estTime21km;
    private TextView estTime21kmValue;
    private TextView estTime42km;
    private TextView estTime42kmValue;
    private ImageView imageViewVo2maxInfo;
    /**
     * Read once in onAttach. Only its gender field is used, to pick the VO2max level image.
     */
    private UserProfile userProfile = null;

    /**
     * Caches the context, preferences and profile. The cast means the host must be an
     * MWMainActivity, or attaching throws ClassCastException. The profile is read here, before any
     * view exists, so the VO2max click handler can see it.
     */
    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        mContext = context;
        _pref = ((MWMainActivity)context).getPref();
        userProfile = _pref.getUserProfile();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_gomore_summay,container,false);
    }

    /**
     * Views are looked up first because initViews sets text on them, and the tasks it starts later
     * write into them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        findViews(view);
        initViews();
    }

    /**
     * Registration with the activity lasts only from resume to pause, and onPause removes it
     * again.
     */
    @Override
    public void onResume(){
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        ((MWMainActivity)getActivity()).removeFrag(this);
    }

    /**
     * Every dispatched message is ignored; this fragment updates only through its own task
     * callbacks.
     */
    @Override
    public void msgDispatch(Message msg) {

    }

    /**
     * Returns 0 as its id rather than a PageConsts page id.
     */
    @Override
    public int msgId() {
        return 0;
    }

    private void findViews(View view) {
        gomoreEntryLayout = view.findViewById(R.id.fragGomoreSummary_trainingLoad);
        combinedChartStamina = view.findViewById(R.id.fragGomoreSummary_combinedChartStamina);
        combinedChartTrainingLoad = view.findViewById(R.id.fragGomoreSummary_combinedChartTrainingLoad);
        lthrValue = view.findViewById(R.id.fragGomoreSummary_lthrValue);
        ltspValue = view.findViewById(R.id.fragGomoreSummary_ltspValue);
        staminaLevelValue = view.findViewById(R.id.fragGomoreSummary_staminaLevelValue);
        vo2maxValue = view.findViewById(R.id.fragGomoreSummary_vo2maxValue);
        trainingStatusValue = view.findViewById(R.id.fragGomoreSummary_trainingStatusValue);
        estTime10km = view.findViewById(R.id.fragGomoreSummary_estTime10km);
        estTime10kmValue = view.findViewById(R.id.fragGomoreSummary_estTime10kmValue);
        estTime21km = view.findViewById(R.id.fragGomoreSummary_estTime21km);
        estTime21kmValue = view.findViewById(R.id.fragGomoreSummary_estTime21kmValue);
        estTime42km = view.findViewById(R.id.fragGomoreSummary_estTime42km);
        estTime42kmValue = view.findViewById(R.id.fragGomoreSummary_estTime42kmValue);
        imageViewVo2maxInfo = view.findViewById(R.id.fragGomoreSummary_vo2maxTip);
    }

    /**
     * The info icon stays hidden until refreshSummary has parsed a VO2max value. The three
     * distance headers are filled from one format string, then both fetches start. Their results
     * may arrive in either order, since each writes only to its own views.
     */
    private void initViews() {
        imageViewVo2maxInfo.setVisibility(View.GONE);
        imageViewVo2maxInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int levelRes = R.drawable.ic_vo2max_m;
                // Gender 1 selects ic_vo2max_f; any other value, or no profile, keeps ic_vo2max_m.
                if (null != userProfile && userProfile.gender == 1) {
                    levelRes = R.drawable.ic_vo2max_f;
                }
                showLevelDialog(levelRes);
            }
        });
        estTime10km.setText(String.format(getString(R.string.est_running_time), "10KM"));
        estTime21km.setText(String.format(getString(R.string.est_running_time), "21KM"));
        estTime42km.setText(String.format(getString(R.string.est_running_time), "42KM"));
        getGomoreTrainingLoad();
        getGomoreSummary();
    }

    /**
     * Shows the chosen drawable in a DialogFragmentImageView, through the activity's support
     * fragment manager, under the tag "DialogFragmentImageView".
     */
    private void showLevelDialog(int levelRes) {
        FragmentManager supportFragmentManager = ((MWMainActivity)mContext).getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction ft = supportFragmentManager.beginTransaction();

        DialogFragmentImageView dialogFragment = new DialogFragmentImageView();
        dialogFragment.setupContentResource(mContext, levelRes);
        dialogFragment.show(ft, "DialogFragmentImageView");
    }

    /**
     * The callback hands the result straight to refreshSummary, which posts to the main looper
     * itself, so the views are only touched on the main thread whichever thread the task calls
     * back on.
     */
    private void getGomoreSummary() {
        GetGomoreSummaryTask task = new GetGomoreSummaryTask(mContext);
        task.setTaskCallback(new GetGomoreSummaryTask.TaskCallback() {
            @Override
            public void onFinish(JSONObject result) {
                refreshSummary(result);
            }
        });
        task.execute();
    }

    /**
     * Expects result.data to be an array whose first object holds the arrays
     * summary_stamina_level, summary_vo2max, summary_lthr2 and summary_ltsp2, each with the latest
     * value at index 0. The fields training_status and the three *_est_time values sit on result
     * itself. A missing key throws JSONException, which is only logged, so every view after the
     * failing step keeps its previous text.
     */
    private void refreshSummary(JSONObject result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                try {
                    JSONObject data = result.getJSONArray("data").getJSONObject(0);

                    // stamina
                    JSONArray summary_stamina_array = data.getJSONArray("summary_stamina_level");
                    // Tiers use strict greater-than: up to 30 is beginners, 31 to 50 sports fan,
                    // 51 to 70 advanced athlete, and above 70 elite athlete. For example, 55
                    // passes the first two checks but not the third, giving advanced athlete.
                    int summary_stamina_level = summary_stamina_array.getInt(0);
                    String stamina_level = mContext.getString(R.string.stamina_correspond_beginners);
                    if (summary_stamina_level > 30) {
                        stamina_level = mContext.getString(R.string.stamina_correspond_sports_fan);
                        if (summary_stamina_level > 50) {
                            stamina_level = mContext.getString(R.string.stamina_correspond_advanced_athlete);
                            if (summary_stamina_level > 70) {
                                stamina_level = mContext.getString(R.string.stamina_correspond_elite_athlete);
                            }
                        }
                    }
                    // The same index-0 entry is read again as a string for display, so the shown
                    // number keeps the server's formatting.
                    String summary_stamina = summary_stamina_array.getString(0);
                    // Writes the value in star_yellow, then the tier label in black. Both are
                    // appended to staminaLevelValue rather than replacing its text.
                    Consts.appendColoredText(staminaLevelValue, summary_stamina, ContextCompat.getColor(mContext, R.color.star_yellow));
                    Consts.appendColoredText(staminaLevelValue, " " + stamina_level, Color.BLACK);
                    // The whole array, not just index 0, becomes the stamina trend chart.
                    drawChartStamina(summary_stamina_array);

                    // vo2max
                    JSONArray summary_vo2max_array = data.getJSONArray("summary_vo2max");
                    String summary_vo2max = summary_vo2max_array.getString(0);
                    Consts.appendColoredText(vo2maxValue, summary_vo2max, ContextCompat.getColor(mContext, R.color.star_yellow));
                    Consts.appendColoredText(vo2maxValue, "(ml/kg/min)", Color.BLACK);
                    // The icon is shown only now, so the level dialog cannot be opened before a
                    // VO2max value exists.
                    imageViewVo2maxInfo.setVisibility(View.VISIBLE);

                    // lthr
                    JSONArray summary_lthr_array = data.getJSONArray("summary_lthr2");
                    String summary_lthr = summary_lthr_array.getString(0);
                    lthrValue.setText(summary_lthr);

                    // ltsp
                    JSONArray summary_lsp_array = data.getJSONArray("summary_ltsp2");
                    // Read as a long and passed through Consts.strTime, like the race estimates
                    // below.
                    long summary_ltsp = summary_lsp_array.getLong(0);
                    ltspValue.setText(Consts.strTime(summary_ltsp));

                    // A null or absent training_status leaves the "same" text. A value of -1 maps
                    // to degrade and 1 maps to progress; any other number also stays "same".
                    String status_status_response = mContext.getString(R.string.training_status_same);
                    if(!result.isNull("training_status")) {
                        int training_status = result.getInt("training_status");
                        if (training_status != -1) {
                            if (training_status == 1) {
                                status_status_response = mContext.getString(R.string.training_status_progress);
                            }
                        } else {
                            status_status_response = mContext.getString(R.string.training_status_degrade);
                        }
                    }
                    trainingStatusValue.setText(status_status_response);

                    // est time
                    long compete_time_10km = result.getLong("10km_est_time");
                    // Each estimate is a long formatted by Consts.strTime. getLong throws if a key
                    // is missing, which skips the estimates after it.
                    estTime10kmValue.setText(Consts.strTime(compete_time_10km));

                    long compete_time_21km = result.getLong("21km_est_time");
                    estTime21kmValue.setText(Consts.strTime(compete_time_21km));

                    long compete_time_42km = result.getLong("42km_est_time");
                    estTime42kmValue.setText(Consts.strTime(compete_time_42km));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Takes no arguments, since all data is fetched after the view is created.
     */
    public static GomoreSummaryFragment newInstance() {
        GomoreSummaryFragment frag = new GomoreSummaryFragment();
        return frag;
    }

    /**
     * A null result is dropped before anything is posted, so the chart and container stay as they
     * were.
     */
    private void getGomoreTrainingLoad() {
        GetGomoreTrainingLoadTask task = new GetGomoreTrainingLoadTask(mContext);
        task.setTaskCallback(new GetGomoreTrainingLoadTask.TaskCallback() {

            @Override
            public void onFinish(JSONObject result) {
                if (null == result) {
                    return;
                }
                drawChartTrainingLoad(result);
            }
        });
        task.execute();
    }

    /**
     * Points are added from the array's end to its start, so index 0, the value shown as the
     * current level, lands at the rightmost x. For example, [60, 55, 50] plots x0=50, x1=55 and
     * x2=60. Each point gets an empty label, so the x-axis shows no text. This runs inside
     * refreshSummary's runnable and posts again, so the chart is drawn after the text updates.
     */
    private void drawChartStamina(JSONArray arrayStamina) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                try {

                    List<String> labels = new ArrayList<String>();
                    List<Entry> line = new ArrayList<Entry>();
                    int cnt = 0;
                    for (int i=arrayStamina.length()-1; i>=0; --i) {
                        float y = arrayStamina.getInt(i);
                        line.add(new Entry(cnt, y));
                        labels.add("");
                        ++cnt;
                    }

                    LineDataSet dataLine = new LineDataSet(line, "");
                    dataLine.setColor(ContextCompat.getColor(mContext, R.color.gray));
                    dataLine.setLineWidth(1.5f);
                    dataLine.setDrawCircles(false);
                    dataLine.setDrawValues(false);
                    LineData lineData = new LineData(dataLine);
                    lineData.setDrawValues(false);

                    CombinedData data = new CombinedData();
                    data.setData(lineData);

                    combinedChartStamina.setBackgroundColor(Color.WHITE);
                    combinedChartStamina.setDrawGridBackground(false);
                    combinedChartStamina.setDrawBarShadow(false);
                    combinedChartStamina.setTouchEnabled(false);
                    combinedChartStamina.setPinchZoom(false);
                    combinedChartStamina.setDoubleTapToZoomEnabled(false);

                    Description description = new Description();
                    description.setText("");
                    combinedChartStamina.setDescription(description);

                    XAxis xAxis = combinedChartStamina.getXAxis();
                    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                    xAxis.setDrawGridLines(false);
                    // One label slot per point. The formatter rounds the axis value to an index
                    // and returns an empty string for any value outside 0..size-1.
                    xAxis.setLabelCount(labels.size(), false);
                    xAxis.setValueFormatter(new ValueFormatter() {
                        public String getAxisLabel(float value) {
                            int index = Math.round(value);
                            if (index < 0 || index >= labels.size()) {
                                return "";
                            } else {
                                return labels.get(index);
                            }
                        }
                    });
                    combinedChartStamina.getLegend().setEnabled(false);
                    combinedChartStamina.getAxisLeft().setDrawLabels(true);
                    combinedChartStamina.getAxisLeft().setDrawAxisLine(true);
                    // Starting the y-axis at 0 keeps small differences in stamina from being
                    // stretched across the full height.
                    combinedChartStamina.getAxisLeft().setAxisMinimum(0f);
                    combinedChartStamina.getAxisRight().setEnabled(false);
                    combinedChartStamina.invalidate();

                    // The animation starts before setData, and the second invalidate redraws once
                    // the data is attached.
                    combinedChartStamina.animateY(1000, Easing.EaseInBack);
                    combinedChartStamina.setData(data);
                    combinedChartStamina.invalidate();

                    // Revealed by whichever chart finishes first, since both draw routines set it.
                    gomoreEntryLayout.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * todayDate is taken before posting, so every entry is compared against the same instant.
     * Entries are read from data.training_load, using their time, legacy_load_stamina and
     * work_load_stamina fields.
     */
    private void drawChartTrainingLoad(JSONObject result) {
        Date todayDate = new Date(System.currentTimeMillis());

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                try {
                    JSONObject resultData = result.getJSONObject("data");
                    JSONArray trainLoads = resultData.getJSONArray("training_load");
                    List<String> labels = new ArrayList<String>();
                    List<BarEntry> catBar = new ArrayList<BarEntry>();
                    List<Entry> line = new ArrayList<Entry>();
                    long lastDiffDay = -1;
                    int cnt = 0;
                    for (int i = 0; i < trainLoads.length(); i++) {
                        JSONObject entry = trainLoads.getJSONObject(i);
                        String date_roc = entry.getString("time");
                        Date tempDate = Consts.timeToDate(date_roc);
                        // Day difference from Consts.getDateDiff between the entry and now; only 0
                        // through 9 pass the range check.
                        long diffDay = Consts.getDateDiff(tempDate, todayDate, TimeUnit.DAYS);
                        if (diffDay < 0 || diffDay >= RECENTLY_DAYS) {
                            continue;
                        }
                        // An entry is skipped only when its day difference equals that of the last
                        // kept entry, so the first of several adjacent same-day entries wins. For
                        // example, differences 0, 0, 1 keep the first 0 and the 1. Repeats that
                        // are not adjacent are both plotted.
                        if (lastDiffDay == diffDay) {
                            continue;
                        }
                        // Line and bar share index cnt, so each day's legacy and work load sit at
                        // the same x, labelled with that date's weekday. x advances only for kept
                        // entries, so skipped days leave no gap.
                        float legacy_load_stamina = (float) entry.getDouble("legacy_load_stamina");
                        line.add(new Entry(cnt, legacy_load_stamina));

                        float work_load_stamina = (float) entry.getDouble("work_load_stamina");
                        catBar.add(new BarEntry(cnt, work_load_stamina));

                        labels.add(Consts.getDayOfWeek(tempDate));
                        ++cnt;

                        lastDiffDay = diffDay;
                    }

                    // The labels "Today" and "Past" appear in the legend, which stays enabled on
                    // this chart, unlike the stamina chart.
                    BarDataSet dataBar = new BarDataSet(catBar, "Today");
                    dataBar.setDrawValues(false);
                    dataBar.setColor(ContextCompat.getColor(mContext, R.color.star_yellow));
                    BarData barData = new BarData(dataBar);

                    LineDataSet dataLine = new LineDataSet(line, "Past");
                    dataLine.setColor(ContextCompat.getColor(mContext, R.color.gray));
                    dataLine.setLineWidth(1.5f);
                    dataLine.setDrawCircles(false);
                    dataLine.setDrawValues(false);
                    LineData lineData = new LineData(dataLine);
                    lineData.setDrawValues(false);

                    CombinedData data = new CombinedData();
                    data.setData(lineData);
                    data.setData(barData);

                    combinedChartTrainingLoad.setBackgroundColor(Color.WHITE);
                    combinedChartTrainingLoad.setDrawGridBackground(false);
                    combinedChartTrainingLoad.setDrawBarShadow(false);
                    combinedChartTrainingLoad.setTouchEnabled(false);
                    combinedChartTrainingLoad.setPinchZoom(false);
                    combinedChartTrainingLoad.setDoubleTapToZoomEnabled(false);

                    Description description = new Description();
                    description.setText("");
                    combinedChartTrainingLoad.setDescription(description);

                    XAxis xAxis = combinedChartTrainingLoad.getXAxis();
                    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                    xAxis.setDrawGridLines(false);
                    xAxis.setLabelCount(labels.size(), false);
                    xAxis.setValueFormatter(new ValueFormatter() {
                        public String getAxisLabel(float value) {
                            int index = Math.round(value);
                            if (index < 0 || index >= labels.size()) {
                                return "";
                            } else {
                                return labels.get(index);
                            }
                        }
                    });

                    combinedChartTrainingLoad.getAxisLeft().setDrawLabels(true);
                    combinedChartTrainingLoad.getAxisLeft().setDrawAxisLine(true);
                    // Caps the y-axis at 6 with up to 6 labels, so values above 6 fall outside the
                    // plot.
                    combinedChartTrainingLoad.getAxisLeft().setAxisMaximum(6f);
                    combinedChartTrainingLoad.getAxisLeft().setLabelCount(6, false);
                    combinedChartTrainingLoad.getAxisRight().setEnabled(false);
                    combinedChartTrainingLoad.invalidate();

                    combinedChartTrainingLoad.animateY(1000, Easing.EaseInBack);
                    combinedChartTrainingLoad.setData(data);
                    combinedChartTrainingLoad.invalidate();

                    gomoreEntryLayout.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
