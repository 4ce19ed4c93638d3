/*
 * Builds a month calendar of one user's training records, with the month's totals, and lets the
 * user step between months. The factories fill the user fields, and sometimes the month and its
 * summary row. onAttach must run before onCreateView, because preCheck reads the preferences to
 * fill in the signed-in user when no id was passed. onViewCreated then finds the views, and
 * initViews wires the buttons and calls loadMonth. loadMonth clears the screen and starts a
 * background load; its callback draws the calendar and totals only if year and month still match
 * the month it asked for. stepMonth changes the shared year and month and calls loadMonth again.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.RecordSummaryData;
import com.miviria.hikingmap.datas.RecordSummaryNew;
import com.miviria.hikingmap.datas.TrainingRecord;
import com.miviria.hikingmap.datas.UserProfile;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.frgs.utils.TrLoadMonthRecordsTask;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * A month of a user's records as a calendar: each day with records shows the icon of its first
 * workout (a tap opens that record), under the month's totals. The arrows step to the months
 * before and after, and the chart button opens the month's charts.
 */
public class PersonalSummaryFragment extends MWFragment {

    private static final String TAG = "PersonalSummaryFragment";

    /**
     * Set in onAttach and used for strings, resources and inflating.
     */
    private Context mContext;
    /**
     * Set in onAttach, before preCheck reads the stored profile.
     */
    private MwPref mwPref;

    private LinearLayout layoutBack, layoutWeek, layoutCalendar;
    private TextView textViewTitle, textViewMonth, textViewCount, textViewRun, textViewBike, textViewSwim;
    private ImageView imageViewPrev, imageViewNext;
    private Button buttonChart;
    private ProgressBar progressBar;

    /**
     * -1 means no user was passed in. preCheck then uses the stored profile.
     */
    long uid = -1;
    /**
     * Shown in the title and passed on to the chart page.
     */
    String userName;
    /**
     * Stays true unless preCheck finds no user was passed in, which sets it false.
     */
    boolean isPersonal = true;
    UserProfile userProfile;
    /**
     * month is 1 to 12, unlike Calendar.MONTH, so every Calendar call here subtracts or adds 1.
     */
    int year, month;
    /** The summary row of the month the screen was opened on, or null. */
    RecordSummaryNew recordSummary;

    /**
     * Defaults to the current year and month; the factories may overwrite the month.
     */
    public PersonalSummaryFragment() {
        Calendar now = Calendar.getInstance();
        year = now.get(Calendar.YEAR);
        month = now.get(Calendar.MONTH) + 1;
    }

    public static PersonalSummaryFragment newInstance() {
        return new PersonalSummaryFragment();
    }

    /**
     * Copies the user but keeps the current month from the constructor.
     */
    public static PersonalSummaryFragment newInstance(HomeFragment.Personal personal) {
        PersonalSummaryFragment fragment = new PersonalSummaryFragment();
        fragment.userProfile = personal._user_profile;
        fragment.userName = personal._personal_name;
        fragment.uid = personal._personal_id;
        fragment.isPersonal = personal._is_personal;
        return fragment;
    }

    /**
     * Also opens on the given month, and keeps that month's summary row so loadMonth can reuse it.
     */
    public static PersonalSummaryFragment newInstance(RecordSummaryData data) {
        PersonalSummaryFragment fragment = new PersonalSummaryFragment();
        fragment.userProfile = data._user_profile;
        fragment.userName = data._personal_name;
        fragment.uid = data._personal_id;
        fragment.isPersonal = data._is_personal;
        fragment.year = data.year;
        fragment.month = data.month;
        fragment.recordSummary = data.recordSummary;
        return fragment;
    }

    /**
     * The signed-in user's calendar for the given month (1 to 12) of the current year.
     */
    public static PersonalSummaryFragment newInstance(Integer month) {
        // The year stays the current one set by the constructor.
        PersonalSummaryFragment fragment = new PersonalSummaryFragment();
        fragment.month = month;
        return fragment;
    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_PERSONALSUMMARY;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    /**
     * Runs before onCreateView, so both fields are ready when preCheck and initViews need them.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // preCheck in onCreateView reads mwPref.
        mwPref = ((MWMainActivity) getActivity()).getPref();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // preCheck runs before the view exists so that uid and userName are final when initViews
        // reads them.
        preCheck();
        return inflater.inflate(R.layout.frag_personal_summary, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViews must come first; initViews uses every field it sets.
        findViews(view);
        initViews();
    }

    /**
     * The fragment is registered with the activity only while resumed; onPause removes it again.
     */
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

    /**
     * Caches each view by id. The ids must exist in frag_personal_summary, or the casts and later
     * calls fail.
     */
    private void findViews(View view) {
        layoutBack = (LinearLayout) view.findViewById(R.id.fragPersonalSummary_back);
        textViewTitle = (TextView) view.findViewById(R.id.fragPersonalSummary_title);
        imageViewPrev = (ImageView) view.findViewById(R.id.fragPersonalSummary_prev);
        textViewMonth = (TextView) view.findViewById(R.id.fragPersonalSummary_month);
        imageViewNext = (ImageView) view.findViewById(R.id.fragPersonalSummary_next);
        layoutWeek = (LinearLayout) view.findViewById(R.id.fragPersonalSummary_week);
        layoutCalendar = (LinearLayout) view.findViewById(R.id.fragPersonalSummary_calendar);
        textViewCount = (TextView) view.findViewById(R.id.fragPersonalSummary_count);
        textViewRun = (TextView) view.findViewById(R.id.fragPersonalSummary_run);
        textViewBike = (TextView) view.findViewById(R.id.fragPersonalSummary_bike);
        textViewSwim = (TextView) view.findViewById(R.id.fragPersonalSummary_swim);
        buttonChart = (Button) view.findViewById(R.id.fragPersonalSummary_chart);
        progressBar = (ProgressBar) view.findViewById(R.id.fragPersonalSummary_loading);
    }

    private void initViews() {
        // Someone else's calendar carries their name; the own one is "my daily".
        if (!isPersonal) {
            textViewTitle.setText(mContext.getString(R.string.tab_mydaily));
        } else {
            textViewTitle.setText(String.format(mContext.getString(R.string.personal_daily), userName));
        }

        // The week header, Sunday first, as the calendar rows are laid out.
        String[] week = mContext.getResources().getStringArray(R.array.calendar_week);
        // Bounded by both the array and the layout's children, so a size mismatch leaves extra
        // cells untouched instead of overrunning.
        for (int i = 0; i < week.length && i < layoutWeek.getChildCount(); i++) {
            ((TextView) layoutWeek.getChildAt(i)).setText(week[i]);
        }

        // Back just pops the back stack; no state is saved.
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        // Both arrows go through stepMonth, which also reloads.
        imageViewPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stepMonth(-1);
            }
        });
        imageViewNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stepMonth(1);
            }
        });
        buttonChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chart gets the month on screen at click time, which may differ from the
                // month the page opened on.
                RecordSummaryData data = new RecordSummaryData();
                data._personal_id = uid;
                data._personal_name = userName;
                data._is_personal = isPersonal;
                data._user_profile = userProfile;
                data.year = year;
                data.month = month;
                ((MWMainActivity) getActivity()).replaceFragment(FragUtils.FragID.SUMMARY_CHART, false, true, data);
            }
        });

        // First load, for the month set by the constructor or a factory.
        loadMonth();
    }

    /**
     * Moves by whole months across year ends: a step back from January 2020 gives December 2019.
     */
    private void stepMonth(int step) {
        // Clearing first drops the time of day and other fields, so only year, month and day 1
        // remain. For example, December 2020 with step 1 becomes January 2021.
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, 1);
        cal.add(Calendar.MONTH, step);
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH) + 1;
        loadMonth();
    }

    private void loadMonth() {
        // The year and month are formatted into the header label before any data arrives.
        textViewMonth.setText(String.format(mContext.getString(R.string.year_and_month), year, month));
        // The old month is cleared at once, so stale days never show under the new month.
        drawCalendar(new ArrayList<TrainingRecord>());
        // A null summary writes zeros into all totals.
        refreshTotals(null);

        // Copies of the requested month, which the callback compares with the fields after the
        // reply.
        final int loadYear = year, loadMonth = month;
        // The opening month's totals come from its summary row; other months have none.
        RecordSummaryNew summary = recordSummary != null && recordSummary.getYear() == year
                && recordSummary.getMonth() == month ? recordSummary : null;
        // uid goes as text and is "-1" when preCheck found no stored id.
        TrLoadMonthRecordsTask task = new TrLoadMonthRecordsTask(mContext, summary, String.valueOf(uid), year, month, progressBar);
        task.setTaskCallback(new TrLoadMonthRecordsTask.TaskCallback() {
            @Override
            public void onLoadRecordFinish(ArrayList<TrainingRecord> mList, RecordSummaryNew mRecord) {
                // A reply for a month the user has already stepped away from is dropped.
                if (!isAdded() || loadYear != year || loadMonth != month) {
                    return;
                }
                // A null list leaves the empty calendar drawn above, while the totals are still
                // refreshed.
                if (mList != null) {
                    drawCalendar(mList);
                }
                refreshTotals(mRecord);
            }
        });
        task.execute();
    }

    /**
     * Without a summary every total shows 0.
     */
    private void refreshTotals(RecordSummaryNew summary) {
        // The count is appended after the localized label with one space between them.
        textViewCount.setText(mContext.getString(R.string.sport_times) + " " + (summary != null ? summary.getSportCount() : 0));
        // Locale.US keeps a dot as the decimal mark in every language; for example, 12.345 shows
        // as "12.3 km".
        textViewRun.setText(String.format(Locale.US, "%.1f km", summary != null ? summary.getRunDistance() : 0));
        textViewBike.setText(String.format(Locale.US, "%.1f km", summary != null ? summary.getBikeDistance() : 0));
        textViewSwim.setText(String.format(Locale.US, "%.1f km", summary != null ? summary.getSwimDistance() : 0));
    }

    /**
     * One row a week, Sunday first; cells before the 1st and after the last day stay blank.
     * Records are put on the day of their start time in the local time zone.
     */
    private void drawCalendar(ArrayList<TrainingRecord> records) {
        // Old rows are removed first, so a redraw never stacks two months.
        layoutCalendar.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mContext);

        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, 1);
        // Column of the 1st, with Sunday as 0. A month starting on a Wednesday gives 4 - 1 = 3.
        int firstColumn = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        // The days in this month, 28 to 31, leap years included.
        int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

        // The first record of each day, by day of month.
        TrainingRecord[] firstOfDay = new TrainingRecord[days + 1];
        // Both arrays have days + 1 slots, so the day of the month is the index and slot 0 is
        // unused.
        boolean[] raceDay = new boolean[days + 1];
        Calendar recordCal = Calendar.getInstance();
        for (TrainingRecord record : records) {
            recordCal.setTimeInMillis(record._date_time_utc);
            // Records whose start falls outside the shown year and month are skipped.
            if (recordCal.get(Calendar.YEAR) != year || recordCal.get(Calendar.MONTH) != month - 1) {
                continue;
            }
            int day = recordCal.get(Calendar.DAY_OF_MONTH);
            // The earliest start wins; with equal times, the first one seen stays.
            if (firstOfDay[day] == null || record._date_time_utc < firstOfDay[day]._date_time_utc) {
                firstOfDay[day] = record;
            }
            // The day is marked as a race if any of its records is a race, not only the first.
            raceDay[day] |= record._is_race;
        }

        int cells = firstColumn + days;
        // Rounds up to whole weeks. For example, 3 leading blanks plus 31 days gives 34 cells and
        // (34 + 6) / 7 = 5 rows.
        int rows = (cells + 6) / 7;
        for (int r = 0; r < rows; r++) {
            LinearLayout row = (LinearLayout) inflater.inflate(R.layout.subitem_personal_summary_calendar_row, layoutCalendar, false);
            for (int c = 0; c < 7; c++) {
                // Maps a cell to its day: with firstColumn 3, row 0 and column 3 give day 1, and
                // columns 0 to 2 give day 0 or less, which stay blank.
                int day = r * 7 + c - firstColumn + 1;
                View cell = inflater.inflate(R.layout.view_calendar_item, row, false);
                TextView textViewDay = (TextView) cell.findViewById(R.id.viewCalendarItem_day);
                ImageView imageViewIcon = (ImageView) cell.findViewById(R.id.viewCalendarItem_icon);
                // INVISIBLE rather than GONE, so cells without an icon keep the same size.
                imageViewIcon.setVisibility(View.INVISIBLE);
                if (day >= 1 && day <= days) {
                    textViewDay.setText(String.valueOf(day));
                    final TrainingRecord record = firstOfDay[day];
                    if (record != null) {
                        imageViewIcon.setImageResource(getWorkoutIcon(record._workout_type));
                        imageViewIcon.setVisibility(View.VISIBLE);
                        // Only days with records get a background, chosen by the race mark.
                        cell.setBackgroundResource(raceDay[day] ? R.drawable.bg_calendar_race : R.drawable.bg_calendar_normal);
                        // A tap opens only that day's first record.
                        cell.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((MWMainActivity) getActivity()).replaceFragment(FragUtils.FragID.RECORD, false, true, record);
                            }
                        });
                    }
                } else {
                    // Cells before the 1st and after the last day get an empty label.
                    textViewDay.setText("");
                }
                row.addView(cell);
            }
            layoutCalendar.addView(row);
        }
    }

    /**
     * Running types are 0 to 6, cycling 7 and 11, swimming 8 and hiking 12; the indoor workouts 9
     * and 13 to 20 share one icon, and anything else is "others".
     */
    private int getWorkoutIcon(int workoutType) {
        switch (workoutType) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                return R.drawable.ic_calendar_run;
            case 7:
            case 11:
                return R.drawable.ic_calendar_bike;
            case 8:
                return R.drawable.ic_calendar_swim;
            case 12:
                return R.drawable.ic_calendar_hike;
            case 9:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
                return R.drawable.ic_calendar_workout;
            // Type 10, any negative type and any type above 20 land here.
            default:
                return R.drawable.ic_calendar_others;
        }
    }

    /**
     * Fills every user field from the stored profile when none was passed in, and marks the data
     * as not personal.
     */
    private void preCheck() {
        // -1 is the marker for "no user passed in".
        if (uid == -1) {
            UserProfile up = mwPref.getUserProfile();
            // The flag is cleared even when no stored profile is found.
            isPersonal = false;
            // Without a stored profile, uid stays -1 and userName stays null.
            if (up == null) {
                return;
            }
            if (up.uid != null && !up.uid.isEmpty()) {
                // A null or empty stored id leaves uid at -1.
                uid = Long.parseLong(up.uid);
            }
            userName = up.name;
            userProfile = up;
        }
    }
}
