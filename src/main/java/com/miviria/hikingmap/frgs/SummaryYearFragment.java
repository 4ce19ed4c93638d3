/*
 * Loads one user's summary for a year in the background and fills three areas from it: totals,
 * bests and a tabbed monthly chart. The user comes from newInstance(Data), or, while uid is still
 * -1, from the stored profile that preCheck copies in onCreateView. initViews hides every area and
 * loadSummary shows a loading block. The task callback then removes the block and runs
 * refreshTotals, refreshBests and refreshCharts, and each of these reveals only the parts that
 * have data. Bests open their record page, and chart tabs redraw the one chart from the matching
 * series.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.contents.utils.StringUtils;
import com.miviria.hikingmap.datas.SummaryYear;
import com.miviria.hikingmap.datas.UserProfile;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.GetYearSummaryTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;
import com.miviria.hikingmap.views.utils.CustomLineChart;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One year of a user's sport: totals, the year's bests (a tapped best opens its record) and a
 * month by month chart picked by tab. Without a user it shows the signed-in user's current year.
 */
public class SummaryYearFragment extends MWFragment {

    private static final String TAG = "SummaryYearFragment";

    /**
     * The chart tabs, in tab order: their titles and whether their values are seconds.
     */
    private static final int[] CHART_TITLES = {R.string.tab_total_run_distance, R.string.tab_total_run_day,
            R.string.tab_longest_run_distance, R.string.tab_longest_run_time, R.string.tab_fastest_5k,
            R.string.tab_fastest_10k};
    /**
     * Indexed in parallel with CHART_TITLES and with the series list that refreshCharts builds;
     * index 3, longest run time, is the first time series, and the three fastest and longest-time
     * tabs after it are also times.
     */
    private static final boolean[] CHART_IS_TIME = {false, false, false, true, true, true};

    private Context mContext;
    private MwPref mwPref;

    private TextView textViewTitle;
    private LinearLayout layoutLoading, layoutNormalInfo, layoutBest;
    private LinearLayout frameRun, frameBike, frameSwim, frameCalories, frameLike, frameComment;
    private TextView valueRun, valueRide, valueSwim, valueDay, dayOfYear, valueRatio, valueCount, valueTimes,
            valueCalories, valueLike, valueComment;
    private RadioGroup radioGroupTab;
    private CustomLineChart chart;

    /**
     * -1 means no user was passed in. preCheck then uses the stored profile.
     */
    long uid = -1;
    String userName;
    /**
     * Starts true, is copied from the caller's data, and is set to false by preCheck when the
     * stored profile is used.
     */
    boolean isPersonal = true;
    UserProfile userProfile;
    int year;

    /**
     * Leaves uid at -1 so that preCheck later fills in the signed-in user, and sets year to
     * today's calendar year.
     */
    public static SummaryYearFragment newInstance() {
        SummaryYearFragment fragment = new SummaryYearFragment();
        fragment.year = Calendar.getInstance().get(Calendar.YEAR);
        return fragment;
    }

    /**
     * Copies the caller's user and year into fields only, so they must be set before onCreateView
     * and onViewCreated read them.
     */
    public static SummaryYearFragment newInstance(RecordSummaryNewFragment.Data data) {
        SummaryYearFragment fragment = new SummaryYearFragment();
        fragment.userProfile = data._user_profile;
        fragment.userName = data._personal_name;
        fragment.uid = data._personal_id;
        fragment.isPersonal = data._is_personal;
        fragment.year = data.year;
        return fragment;
    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_SUMMARY_YEAR;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // preCheck in onCreateView reads mwPref.
        mwPref = ((MWMainActivity) getActivity()).getPref();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before onViewCreated, so uid is settled by the time loadSummary builds its task
        // from it.
        preCheck();
        return inflater.inflate(R.layout.frag_summary_year, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViews must run first, because initViews and every refresh method use the fields it
        // sets.
        findViews(view);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    private void findViews(View view) {
        textViewTitle = (TextView) view.findViewById(R.id.fragSummaryYear_title);
        layoutLoading = (LinearLayout) view.findViewById(R.id.fragSummaryYear_loading);
        layoutNormalInfo = (LinearLayout) view.findViewById(R.id.fragSummaryYear_normalInfo);
        layoutBest = (LinearLayout) view.findViewById(R.id.fragSummaryYear_best);
        frameRun = (LinearLayout) view.findViewById(R.id.fragSummaryYear_frameRun);
        frameBike = (LinearLayout) view.findViewById(R.id.fragSummaryYear_frameBike);
        frameSwim = (LinearLayout) view.findViewById(R.id.fragSummaryYear_frameSwim);
        frameCalories = (LinearLayout) view.findViewById(R.id.fragSummaryYear_frameCalories);
        frameLike = (LinearLayout) view.findViewById(R.id.fragSummaryYear_frameLike);
        frameComment = (LinearLayout) view.findViewById(R.id.fragSummaryYear_frameComment);
        valueRun = (TextView) view.findViewById(R.id.fragSummaryYear_valueRun);
        valueRide = (TextView) view.findViewById(R.id.fragSummaryYear_valueRide);
        valueSwim = (TextView) view.findViewById(R.id.fragSummaryYear_valueSwim);
        valueDay = (TextView) view.findViewById(R.id.fragSummaryYear_valueDay);
        dayOfYear = (TextView) view.findViewById(R.id.fragSummaryYear_dayOfYear);
        valueRatio = (TextView) view.findViewById(R.id.fragSummaryYear_valueRatio);
        valueCount = (TextView) view.findViewById(R.id.fragSummaryYear_valueCount);
        valueTimes = (TextView) view.findViewById(R.id.fragSummaryYear_valueTimes);
        valueCalories = (TextView) view.findViewById(R.id.fragSummaryYear_valueCalories);
        valueLike = (TextView) view.findViewById(R.id.fragSummaryYear_valueLike);
        valueComment = (TextView) view.findViewById(R.id.fragSummaryYear_valueComment);
        radioGroupTab = (RadioGroup) view.findViewById(R.id.fragSummaryYear_tab);
        chart = (CustomLineChart) view.findViewById(R.id.fragSummaryYear_chartsNew);
    }

    private void initViews() {
        textViewTitle.setText(String.format(mContext.getString(R.string.tab_summary_year), year));
        // Every data area starts hidden, and each refresh method unhides only its own area, so a
        // failed or partial load leaves those areas hidden.
        layoutNormalInfo.setVisibility(View.GONE);
        layoutBest.setVisibility(View.GONE);
        radioGroupTab.setVisibility(View.GONE);
        chart.setVisibility(View.GONE);
        loadSummary();
    }

    private void loadSummary() {
        layoutLoading.setVisibility(View.VISIBLE);
        GetYearSummaryTask task = new GetYearSummaryTask(mContext, String.valueOf(uid), year);
        task.setTaskCallback(new GetYearSummaryTask.TaskCallback() {
            @Override
            public void onFinish(SummaryYear result) {
                // The callback can run after the user has left the page; views are only touched
                // while the fragment is attached.
                if (!isAdded()) {
                    return;
                }
                layoutLoading.setVisibility(View.GONE);
                // A failed load leaves the page empty under its title.
                if (result != null) {
                    // getDetail feeds both totals and bests and may be null, which each of them
                    // checks before doing anything.
                    refreshTotals(result.getDetail());
                    refreshBests(result.getDetail());
                    refreshCharts(result.getSummaryMonthly());
                }
            }
        });
        task.execute();
    }

    /**
     * A sport, calories, likes or comments total of 0 hides its frame. The ratio is the share of
     * the year's days so far (all of them for a past year) with a workout: 73 of 365 gives 20%.
     */
    private void refreshTotals(SummaryYear.SummaryYearDetail detail) {
        if (detail == null) {
            return;
        }
        layoutNormalInfo.setVisibility(View.VISIBLE);

        // Only a total above 0 shows its frame; %.1f rounds to one decimal in the default locale,
        // so 12.34 shows as 12.3 km, and a locale with a decimal comma shows 12,3.
        showTotal(frameRun, valueRun, detail.getTotalRun() > 0, R.string.sport_summary_total_dist_run,
                String.format("%.1f km", detail.getTotalRun()));
        showTotal(frameBike, valueRide, detail.getTotalRide() > 0, R.string.sport_summary_total_dist_bike,
                String.format("%.1f km", detail.getTotalRide()));
        showTotal(frameSwim, valueSwim, detail.getTotalSwim() > 0, R.string.sport_summary_total_dist_swim,
                String.format("%.1f km", detail.getTotalSwim()));
        showTotal(frameCalories, valueCalories, detail.getTotalCalories() > 0, R.string.calorie,
                String.valueOf(detail.getTotalCalories()));
        showTotal(frameLike, valueLike, detail.getTotalLike() > 0, R.string.sport_summary_total_like,
                String.valueOf(detail.getTotalLike()));
        showTotal(frameComment, valueComment, detail.getTotalComment() > 0, R.string.sport_summary_total_comment,
                String.valueOf(detail.getTotalComment()));

        Calendar now = Calendar.getInstance();
        int days;
        // Only the current year divides by today's day of year; any other year, earlier or later,
        // uses its full length of 365 or 366.
        if (now.get(Calendar.YEAR) == year) {
            days = now.get(Calendar.DAY_OF_YEAR);
        } else {
            Calendar cal = Calendar.getInstance();
            // clear() drops today's month and day, so only the year that is set decides the
            // maximum.
            cal.clear();
            cal.set(Calendar.YEAR, year);
            days = cal.getActualMaximum(Calendar.DAY_OF_YEAR);
        }
        valueDay.setText(String.valueOf(detail.getTotalDays()));
        dayOfYear.setText("/ " + days + " " + mContext.getString(R.string.day));
        // days is at least 1 in both branches, so this division is never by zero.
        valueRatio.setText(String.format("%d%%", detail.getTotalDays() * 100 / days));
        valueCount.setText(mContext.getString(R.string.sport_summary_total_sport_count) + " " + detail.getTotalCount());
        // total_time is in seconds and is shown in hours, e.g. 5400 gives 1.5.
        valueTimes.setText(mContext.getString(R.string.sport_summary_total_sport_time) + " "
                + String.format("%.1f", detail.getTotalTime() / 3600.0) + " " + mContext.getString(R.string.hr));
    }

    /**
     * The frame's visibility follows show, and the value line is the localized title, a space and
     * the text, such as the title followed by 12.3 km; a hidden frame keeps whatever text it had
     * before.
     */
    private void showTotal(LinearLayout frame, TextView value, boolean show, int titleRes, String text) {
        if (show) {
            frame.setVisibility(View.VISIBLE);
            value.setText(mContext.getString(titleRes) + " " + text);
        } else {
            frame.setVisibility(View.GONE);
        }
    }

    /**
     * Each best of the year shows its title and value; a missing best hides its row, and with no
     * best at all the block stays hidden.
     */
    private void refreshBests(SummaryYear.SummaryYearDetail detail) {
        if (detail == null) {
            return;
        }
        // Best rows are looked up by id in the fragment's root view on each refresh, rather than
        // cached by findViews.
        View view = getView();
        boolean any = false;
        // |= evaluates showBest every time, unlike ||, so every row is shown or hidden even after
        // one best has been found.
        any |= showBest(view, R.id.fragSummaryYear_longestRunDistance, R.id.fragSummaryYear_longestRunDistanceTitle,
                R.id.fragSummaryYear_longestRunDistanceValue, R.string.sport_best_longest_run_distance,
                detail.getLongestRunDistance(), SummaryYear.YearBestItem.TYPE_DIST);
        any |= showBest(view, R.id.fragSummaryYear_longestRunTime, R.id.fragSummaryYear_longestRunTimeTitle,
                R.id.fragSummaryYear_longestRunTimeValue, R.string.sport_best_longest_run_time,
                detail.getLongestRunTime(), SummaryYear.YearBestItem.TYPE_TIME);
        any |= showBest(view, R.id.fragSummaryYear_longestRideDistance, R.id.fragSummaryYear_longestRideDistanceTitle,
                R.id.fragSummaryYear_longestRideDistanceValue, R.string.sport_best_longest_ride_distance,
                detail.getLongestRideDistance(), SummaryYear.YearBestItem.TYPE_DIST);
        any |= showBest(view, R.id.fragSummaryYear_longestRideTime, R.id.fragSummaryYear_longestRideTimeTitle,
                R.id.fragSummaryYear_longestRideTimeValue, R.string.sport_best_longest_ride_time,
                detail.getLongestRideTime(), SummaryYear.YearBestItem.TYPE_TIME);
        any |= showBest(view, R.id.fragSummaryYear_longestSwimDistance, R.id.fragSummaryYear_longestSwimDistanceTitle,
                R.id.fragSummaryYear_longestSwimDistanceValue, R.string.sport_best_longest_swim_distance,
                detail.getLongestSwimDistance(), SummaryYear.YearBestItem.TYPE_DIST);
        any |= showBest(view, R.id.fragSummaryYear_longestSwimTime, R.id.fragSummaryYear_longestSwimTimeTitle,
                R.id.fragSummaryYear_longestSwimTimeValue, R.string.sport_best_longest_swim_time,
                detail.getLongestSwimTime(), SummaryYear.YearBestItem.TYPE_TIME);
        // The fastest rows hold times, so, like the longest times, they use TYPE_TIME.
        any |= showBest(view, R.id.fragSummaryYear_fastest5K, R.id.fragSummaryYear_fastest5KTitle,
                R.id.fragSummaryYear_fastest5KValue, R.string.sport_best_fastest_5k,
                detail.getFastest5K(), SummaryYear.YearBestItem.TYPE_TIME);
        any |= showBest(view, R.id.fragSummaryYear_fastest21K, R.id.fragSummaryYear_fastest21KTitle,
                R.id.fragSummaryYear_fastest21KValue, R.string.sport_best_fastest_half_marathon,
                detail.getFastest21K(), SummaryYear.YearBestItem.TYPE_TIME);
        any |= showBest(view, R.id.fragSummaryYear_fastest42K, R.id.fragSummaryYear_fastest42KTitle,
                R.id.fragSummaryYear_fastest42KValue, R.string.sport_best_fastest_marathon,
                detail.getFastest42K(), SummaryYear.YearBestItem.TYPE_TIME);
        layoutBest.setVisibility(any ? View.VISIBLE : View.GONE);
    }

    /**
     * Distances show in km like 21.1, times as h:mm:ss. A tap opens the record the best was set
     * in.
     */
    private boolean showBest(View view, int frameId, int titleId, int valueId, int titleRes,
                             final SummaryYear.YearBestItem item, int type) {
        // frameId, titleId and valueId must name views inside view, and type picks the value
        // format, so it has to match the kind of best the item holds.
        LinearLayout frame = (LinearLayout) view.findViewById(frameId);
        if (item == null) {
            frame.setVisibility(View.GONE);
            return false;
        }
        frame.setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(titleId)).setText(titleRes);
        String value;
        if (type == SummaryYear.YearBestItem.TYPE_DIST) {
            value = Consts.formatDouble(item.getValueDistance()) + " km";
        } else {
            // The time value is scaled by 1000 before formatTime, so 3725 reaches it as 3725000.
            value = StringUtils.formatTime(item.getValueTime() * 1000);
        }
        ((TextView) view.findViewById(valueId)).setText(value);
        // Each refresh sets a new listener that replaces the old one; it captures this item and
        // passes its rid, cast to int, as the argument for the RECORD page.
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MWMainActivity) getActivity()).replaceFragment(FragUtils.FragID.RECORD, false, true, (int) item.getRid());
            }
        });
        return true;
    }

    /**
     * One tab a monthly series the server sent; the first one is drawn at once. Without monthly
     * data the tabs and the chart stay hidden.
     */
    private void refreshCharts(SummaryYear.SummaryMonthly monthly) {
        if (monthly == null) {
            return;
        }
        // The six series are added in the same order as CHART_TITLES and CHART_IS_TIME, which the
        // tab tags index into.
        final List<ArrayList<SummaryYear.SummaryChart>> series = new ArrayList<>();
        series.add(monthly.getChartTotalRun());
        series.add(monthly.getChartTotalDays());
        series.add(monthly.getChartLongestRunDistance());
        series.add(monthly.getChartLongestRunTime());
        series.add(monthly.getChartFastest5K());
        series.add(monthly.getChartFastest10K());

        // The old tabs are removed and the old listener is detached, so rebuilding the group
        // triggers no redraw from a previous series.
        radioGroupTab.removeAllViews();
        radioGroupTab.setOnCheckedChangeListener(null);
        int first = -1;
        for (int i = 0; i < series.size(); i++) {
            // A null series gets no tab, so a tab's position can differ from its series index, and
            // the tag keeps that index: with total days missing, the second tab carries tag 2.
            if (series.get(i) == null) {
                continue;
            }
            RadioButton tab = new RadioButton(mContext);
            // RadioGroup.check and the listener work by view id, so each tab needs an id of its
            // own.
            tab.setId(View.generateViewId());
            tab.setText(CHART_TITLES[i]);
            tab.setTag(i);
            radioGroupTab.addView(tab);
            if (first == -1) {
                first = tab.getId();
            }
        }
        // When all six series are null, no tab was added, and the tabs and chart stay hidden.
        if (first == -1) {
            return;
        }
        radioGroupTab.setVisibility(View.VISIBLE);
        chart.setVisibility(View.VISIBLE);
        radioGroupTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The tag, not the view id, selects the series and its time flag.
                int index = (Integer) group.findViewById(checkedId).getTag();
                drawChart(series.get(index), CHART_IS_TIME[index]);
            }
        });
        // check runs after the listener is attached, so it fires and draws the first available
        // series.
        radioGroupTab.check(first);
    }

    /**
     * Points are plotted in list order, each labelled with its month.
     */
    private void drawChart(ArrayList<SummaryYear.SummaryChart> points, boolean isTime) {
        ArrayList<Entry> entries = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            // x is the position in the list, not the month, so missing months leave no gap: a list
            // for months 3 and 5 plots at x 0 and 1, labelled 3 and 5.
            entries.add(new Entry(i, (float) points.get(i).getValue()));
            labels.add(String.valueOf((int) points.get(i).getMonth()));
        }
        // The last argument is 1 for a time series and 0 otherwise.
        chart.setupChart(entries, labels, isTime ? 1 : 0);
    }

    /**
     * Fills every user field from the stored profile when none was passed in.
     */
    private void preCheck() {
        // preCheck runs on each onCreateView, but once it has filled the fields uid is no longer
        // -1, and later calls change nothing.
        if (uid == -1) {
            UserProfile up = mwPref.getUserProfile();
            // parseLong throws NumberFormatException if the stored uid is not a decimal number.
            uid = Long.parseLong(up.uid);
            userName = up.name;
            // isPersonal is set to false on this path, although its default is true.
            isPersonal = false;
            userProfile = up;
        }
    }
}
