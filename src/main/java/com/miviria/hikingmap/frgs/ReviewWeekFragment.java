/*
 * Shows a weekly activity report. The layout is built hidden, then GetLastWeekReportTask is
 * created with this fragment as its callback. When onGetReviewTaskFinish gets a JSON result, it
 * fills in a date range, a level badge and metric rows that compare last_week with compare_week.
 * findViews stores each widget in a package-private field that the callback reads later. Each row
 * is hidden when its value is zero, its percentage is hidden when the comparison value is zero,
 * and setFontSize enlarges the numbers inside each formatted string.
 */
package com.miviria.hikingmap.frgs;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.miviria.hikingmap.R;
import com.miviria.hikingmap.frgs.utils.GetLastWeekReportTask;
import com.miviria.hikingmap.frgs.utils.TaskResult;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * Implements the task's callback interface, so the fragment itself can be passed to the task.
 * Apart from the cached widget fields it keeps no state.
 */
public class ReviewWeekFragment extends Fragment implements GetLastWeekReportTask.TaskCallback {
    /**
     * Takes no arguments and stores nothing in a Bundle, so what the fragment shows depends only
     * on the task's result.
     */
    public static ReviewWeekFragment newInstance() {
        ReviewWeekFragment f = new ReviewWeekFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot set to false, so the container attaches the view. findViews
        // must run before initViews, because initViews reads a field that findViews assigns.
        View view = inflater.inflate(R.layout.frag_review_week, container, false);
        findViews(view);
        initViews();

        // A new task is built and executed on each call to onCreateView, with getActivity() as its
        // constructor argument.
        GetLastWeekReportTask getLastWeekReportTask = new GetLastWeekReportTask(getActivity());
        // The fragment is hooked in as the callback before execute() is called, so the result has
        // somewhere to go.
        getLastWeekReportTask.hook(this);
        getLastWeekReportTask.execute();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Only delegates to the superclass; all view setup happens in onCreateView.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onGetReviewTaskFinish(TaskResult result, JSONObject resultObj) {

        if (resultObj == null || !isAdded())
            return;

        // The content is shown for any non-null result, whether or not the week has records.
        reviewChildFragLayout.setVisibility(View.VISIBLE);

        // compare_week is read only when record_count is non-zero, for the percentage rows.
        JSONObject data = resultObj.optJSONObject("data");
        JSONObject lastWeekData = data.optJSONObject("last_week");
        JSONObject c2Week = data.optJSONObject("compare_week");
        Resources res = getActivity().getResources();

        Calendar startCal = Calendar.getInstance();
        // start_date and end_date are multiplied by 1000 because setTimeInMillis takes
        // milliseconds, so the JSON values are read as seconds. Calendar.getInstance applies the
        // device's default time zone.
        startCal.setTimeInMillis(lastWeekData.optLong("start_date")*1000);
        Calendar endCal = Calendar.getInstance();
        // Subtracting one millisecond makes an end value that falls exactly on midnight show the
        // previous day. An exclusive end boundary therefore displays the last day inside the
        // range.
        endCal.setTimeInMillis(lastWeekData.optLong("end_date")*1000 - 1);
        // Calendar.MONTH counts from zero, hence the + 1. The format receives year, month and day
        // for the start, then the same three for the end.
        String dateRangeString = String.format(res.getString(R.string.reviewChildFrag_range),
                startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH) + 1, startCal.get(Calendar.DAY_OF_MONTH),
                endCal.get(Calendar.YEAR), endCal.get(Calendar.MONTH) + 1, endCal.get(Calendar.DAY_OF_MONTH));
        // Only substrings in the zero-padded month-day form, such as 03-07, are enlarged by 1.4.
        // If the resource string writes dates differently, setFontSize finds no match and the text
        // stays plain size.
        SpannableString dateRangeStringSpan = setFontSize(dateRangeString, 1.4f,
                String.format("%02d-%02d", startCal.get(Calendar.MONTH) + 1, startCal.get(Calendar.DAY_OF_MONTH)),
                String.format("%02d-%02d", endCal.get(Calendar.MONTH) + 1, endCal.get(Calendar.DAY_OF_MONTH)));
        reviewChildFrag_range.setText(dateRangeStringSpan);

        // The level badge appears only for a full seven-day week. A workout_days value of 0 or 1
        // picks level 3, 2 picks level 2, and 3 or more picks level 1.
        if (lastWeekData.optInt("total_days") == 7) {
            int levelIndex = lastWeekData.optInt("workout_days");
            if (levelIndex <= 1) {
                reviewChildFrag_levelImage.setImageResource(R.drawable.ic_report_level_3);
                reviewChildFrag_levelText.setText(res.getString(R.string.reviewChildFrag_level_3));
            } else if (levelIndex == 2) {
                reviewChildFrag_levelImage.setImageResource(R.drawable.ic_report_level_2);
                reviewChildFrag_levelText.setText(res.getString(R.string.reviewChildFrag_level_2));
            } else {
                reviewChildFrag_levelImage.setImageResource(R.drawable.ic_report_level_1);
                reviewChildFrag_levelText.setText(res.getString(R.string.reviewChildFrag_level_1));
            }
        } else {
            // Any other total_days hides the whole level row. That includes 0, which optInt
            // returns when the key is absent.
            reviewChildFrag_level.setVisibility(View.GONE);
        }

        // optInt returns 0 for a missing record_count, so an absent count takes the no-record
        // branch.
        if (lastWeekData.optInt("record_count") != 0) {
            double runDistanceData = lastWeekData.optDouble("total_record_distance");
            double runDistanceC2Data = c2Week.optDouble("total_record_distance");
            // The percentages are read from the top-level data object rather than from either
            // week. They are shown as received, with no recalculation here.
            double runDistancePercent = data.optDouble("total_record_distance_percentage");

            double bikeDistanceData = lastWeekData.optDouble("total_record_dist_bike");
            double bikeDistanceC2Data = c2Week.optDouble("total_record_dist_bike");
            double bikeDistancePercent = data.optDouble("total_record_dist_bike_percentage");

            double swimDistanceData = lastWeekData.optDouble("total_record_dist_swim");
            double swimDistanceC2Data = c2Week.optDouble("total_record_dist_swim");
            double swimDistancePercent = data.optDouble("total_record_dist_swim_percentage");

            int caloriesData = lastWeekData.optInt("total_record_calories");
            int caloriesC2Data = c2Week.optInt("total_record_calories");
            double caloriesPercent = data.optDouble("total_record_calories_percentage");

            double totalTimeData = lastWeekData.optDouble("total_record_total_time");
            double totalTimeC2Data = c2Week.optDouble("total_record_total_time");
            double totalTimePercent = data.optDouble("total_record_total_time_percentage");

            double longestDistanceData = lastWeekData.optDouble("max_record_distance");
            double longestDistanceC2Data = c2Week.optDouble("max_record_distance");
            double longestDistancePercent = data.optDouble("max_record_distance_percentage");

            // The count is enlarged 3.2 times. setFontSize enlarges every occurrence of its
            // digits, so a count of 3 would also enlarge any other 3 in the formatted text.
            String sportTimesText = String.format(res.getString(R.string.reviewChildFrag_sportTimes), lastWeekData.optInt("record_count"));
            reviewChildFrag_sportTimes.setText(setFontSize(sportTimesText, 3.2f, String.valueOf(lastWeekData.optInt("record_count"))));

            // running
            if (runDistanceData == 0) {
                // A zero distance hides the whole running row, percentage included.
                reviewChildFrag_runLayout.setVisibility(View.GONE);
            } else {
                String runDistanceText = String.format(res.getString(R.string.reviewChildFrag_runDistance), runDistanceData);
                reviewChildFrag_runDistance.setText(setFontSize(runDistanceText, 3.2f, String.format("%.1f", runDistanceData)));
                // A zero comparison value hides only the percentage; this week's distance stays
                // visible.
                if (runDistanceC2Data == 0) {
                    reviewChildFrag_runDistancePercentage.setVisibility(View.GONE);
                } else {
                    // Worked example: 12.345 becomes "+12.3", -4.56 becomes "-4.6" through
                    // String.format, and 0 stays "0.0" because the plus sign is added only above
                    // zero.
                    String runDistancePercentString = String.format("%.1f", runDistancePercent);
                    if (runDistancePercent > 0)
                        runDistancePercentString = "+" + runDistancePercentString;
                    reviewChildFrag_runDistancePercentage.setText(String.format(res.getString(R.string.reviewChildFrag_runDistancePercentage), runDistancePercentString));
                    // Zero and gains share the action bar colour; only a negative change uses the
                    // minus colour.
                    if (runDistancePercent >= 0)
                        reviewChildFrag_runDistancePercentage.setTextColor(res.getColor(R.color.action_bar_bg_color));
                    else
                        reviewChildFrag_runDistancePercentage.setTextColor(res.getColor(R.color.review_percentage_minus));
                }
            }

            // cycling
            if (bikeDistanceData == 0) {
                // Cycling follows the running pattern: a zero distance hides the row, and a zero
                // comparison hides only the percentage.
                reviewChildFrag_bikeDistanceLayout.setVisibility(View.GONE);
            } else {
                String bikeDistanceText = String.format(res.getString(R.string.reviewChildFrag_bikeDistance), bikeDistanceData);
                reviewChildFrag_bikeDistance.setText(setFontSize(bikeDistanceText, 3.2f, String.format("%.1f", bikeDistanceData)));
                if (bikeDistanceC2Data == 0) {
                    reviewChildFrag_bikeDistancePercentage.setVisibility(View.GONE);
                } else {
                    String bikeDistancePercentString = String.format("%.1f", bikeDistancePercent);
                    if (bikeDistancePercent > 0)
                        bikeDistancePercentString = "+" + bikeDistancePercentString;
                    reviewChildFrag_bikeDistancePercentage.setText(String.format(res.getString(R.string.reviewChildFrag_runDistancePercentage), bikeDistancePercentString));
                    if (bikeDistancePercent >= 0)
                        reviewChildFrag_bikeDistancePercentage.setTextColor(res.getColor(R.color.action_bar_bg_color));
                    else
                        reviewChildFrag_bikeDistancePercentage.setTextColor(res.getColor(R.color.review_percentage_minus));
                }
            }

            // swimming
            if (swimDistanceData == 0) {
                // Swimming uses the same row, percentage and colour rules as running.
                reviewChildFrag_swimDistanceLayout.setVisibility(View.GONE);
            } else {
                String swimDistanceText = String.format(res.getString(R.string.reviewChildFrag_swimDistance), swimDistanceData);
                reviewChildFrag_swimDistance.setText(setFontSize(swimDistanceText, 3.2f, String.format("%.1f", swimDistanceData)));
                if (swimDistanceC2Data == 0) {
                    reviewChildFrag_swimDistancePercentage.setVisibility(View.GONE);
                } else {
                    String swimDistancePercentString = String.format("%.1f", swimDistancePercent);
                    if (swimDistancePercent > 0)
                        swimDistancePercentString = "+" + swimDistancePercentString;
                    reviewChildFrag_swimDistancePercentage.setText(String.format(res.getString(R.string.reviewChildFrag_runDistancePercentage), swimDistancePercentString));
                    if (swimDistancePercent >= 0)
                        reviewChildFrag_swimDistancePercentage.setTextColor(res.getColor(R.color.action_bar_bg_color));
                    else
                        reviewChildFrag_swimDistancePercentage.setTextColor(res.getColor(R.color.review_percentage_minus));
                }
            }

            // calories
            if (caloriesData == 0) {
                reviewChildFrag_caloriesLayout.setVisibility(View.GONE);
            } else {
                // The second format argument is calories divided by 7700 as a double, so 3850
                // gives 0.5. The enlarged part is the plain integer, so it only matches if the
                // resource prints the count without grouping or padding.
                String caloriesText = String.format(res.getString(R.string.reviewChildFrag_calories), caloriesData, (double)caloriesData/(double)7700);
                reviewChildFrag_calories.setText(setFontSize(caloriesText, 3.2f, String.valueOf(caloriesData)));
                // caloriesC2Data is an int, so the comparison with zero is exact.
                if (caloriesC2Data == 0) {
                    reviewChildFrag_caloriesPercentage.setVisibility(View.GONE);
                } else {
                    String caloriesPercentString = String.format("%.1f", caloriesPercent);
                    if (caloriesPercent > 0)
                        caloriesPercentString = "+" + caloriesPercentString;
                    reviewChildFrag_caloriesPercentage.setText(String.format(res.getString(R.string.reviewChildFrag_runDistancePercentage), caloriesPercentString));
                    if (caloriesPercent >= 0)
                        reviewChildFrag_caloriesPercentage.setTextColor(res.getColor(R.color.action_bar_bg_color));
                    else
                        reviewChildFrag_caloriesPercentage.setTextColor(res.getColor(R.color.review_percentage_minus));
                }
            }

            // total time
            if (totalTimeData == 0) {
                reviewChildFrag_totalTimeLayout.setVisibility(View.GONE);
            } else {
                // Total time is divided by 3600 before display, so 5400 gives 1.5. The enlarged
                // text uses %.1f, so it matches only if the resource also prints one decimal
                // place.
                String totalTimeText = String.format(res.getString(R.string.reviewChildFrag_totalTime), totalTimeData/(double)3600);
                reviewChildFrag_totalTime.setText(setFontSize(totalTimeText, 3.2f, String.format("%.1f", totalTimeData/(double)3600)));
                if (totalTimeC2Data == 0) {
                    reviewChildFrag_totalTimePercentage.setVisibility(View.GONE);
                } else {
                    String totalTimePercentString = String.format("%.1f", totalTimePercent);
                    if (totalTimePercent > 0)
                        totalTimePercentString = "+" + totalTimePercentString;
                    reviewChildFrag_totalTimePercentage.setText(String.format(res.getString(R.string.reviewChildFrag_runDistancePercentage), totalTimePercentString));
                    if (totalTimePercent >= 0)
                        reviewChildFrag_totalTimePercentage.setTextColor(res.getColor(R.color.action_bar_bg_color));
                    else
                        reviewChildFrag_totalTimePercentage.setTextColor(res.getColor(R.color.review_percentage_minus));
                }
            }

            // longest distance
            if (longestDistanceData == 0) {
                // A zero longest distance hides its row; otherwise it is shown and compared
                // exactly like the other distances.
                reviewChildFrag_longestDistanceLayout.setVisibility(View.GONE);
            } else {
                String longestDistanceText = String.format(res.getString(R.string.reviewChildFrag_longestDistance), longestDistanceData);
                reviewChildFrag_longestDistance.setText(setFontSize(longestDistanceText, 3.2f, String.format("%.1f", longestDistanceData)));
                if (longestDistanceC2Data == 0) {
                    reviewChildFrag_longestDistancePercentage.setVisibility(View.GONE);
                } else {
                    String longestDistancePercentString = String.format("%.1f", longestDistancePercent);
                    if (longestDistancePercent > 0)
                        longestDistancePercentString = "+" + longestDistancePercentString;
                    reviewChildFrag_longestDistancePercentage.setText(String.format(res.getString(R.string.reviewChildFrag_runDistancePercentage), longestDistancePercentString));
                    if (longestDistancePercent >= 0)
                        reviewChildFrag_longestDistancePercentage.setTextColor(res.getColor(R.color.action_bar_bg_color));
                    else
                        reviewChildFrag_longestDistancePercentage.setTextColor(res.getColor(R.color.review_percentage_minus));
                }
            }

            // longest time
            int longestTime = lastWeekData.optInt("max_record_total_time");
            // Integer division splits the value into whole hours and leftover minutes, and any
            // remaining seconds are dropped. For example, 3725 gives 1 hour and 2 minutes.
            int longestTimeHour = longestTime/3600;
            int longestTimeMin = (longestTime - longestTimeHour*3600)/60;
            // With no full hour, the minutes-only string is used, so 59 minutes shows as 59 rather
            // than 0 and 59. A value under 60 shows 0 minutes.
            if (longestTimeHour == 0) {
                String longestTimeText = String.format(res.getString(R.string.reviewChildFrag_longestTime_mins), longestTimeMin);
                reviewChildFrag_longestTime.setText(setFontSize(longestTimeText, 3.2f, String.valueOf(longestTimeMin)));
            } else {
                String longestTimeText = String.format(res.getString(R.string.reviewChildFrag_longestTime), longestTimeHour, longestTimeMin);
                // Both the hour and minute digits are passed for enlargement. When they are equal,
                // such as 5 and 5, both spans fall on the same characters.
                reviewChildFrag_longestTime.setText(setFontSize(longestTimeText, 3.2f, String.valueOf(longestTimeHour), String.valueOf(longestTimeMin)));
            }

            // fastest
            double fastestData = lastWeekData.optDouble("max_record_avg_speed");
            int fastestTimeMin = 0;
            int fastestTimeSec = 0;
            // 3600 divided by the speed gives seconds per unit of distance. A speed of 7 gives
            // 514.28 seconds, which truncates to 8 minutes and 34 seconds. A zero speed skips the
            // division and leaves the pace at 00:00.
            if (fastestData != 0) {
                double fastestTime = (double)3600/fastestData;
                fastestTimeMin = (int)(fastestTime / 60);
                fastestTimeSec = (int)(fastestTime - (double)fastestTimeMin*60);
            }
            String fastestText = String.format(res.getString(R.string.reviewChildFrag_fastest), fastestTimeMin, fastestTimeSec);
            // The enlarged part is the zero-padded mm:ss form, such as 05:00 for a speed of 12.
            reviewChildFrag_fastest.setText(setFontSize(fastestText, 3.2f, String.format("%02d:%02d", fastestTimeMin, fastestTimeSec)));
            // The no-record text is hidden only here, after every metric row has been filled in or
            // hidden.
            reviewChildFrag_noRecord.setVisibility(View.GONE);
        } else {
            // no record
            reviewChildFrag_sportTimes.setVisibility(View.GONE);
            // Every metric row and the count are hidden, and the placeholder is shown. The date
            // range and level row set above stay as they are.
            reviewChildFrag_runLayout.setVisibility(View.GONE);
            reviewChildFrag_bikeDistanceLayout.setVisibility(View.GONE);
            reviewChildFrag_swimDistanceLayout.setVisibility(View.GONE);
            reviewChildFrag_caloriesLayout.setVisibility(View.GONE);
            reviewChildFrag_totalTimeLayout.setVisibility(View.GONE);
            reviewChildFrag_longestDistanceLayout.setVisibility(View.GONE);
            reviewChildFrag_longestTimeLayout.setVisibility(View.GONE);
            reviewChildFrag_fastestLayout.setVisibility(View.GONE);
            reviewChildFrag_noRecord.setVisibility(View.VISIBLE);
        }

        // Both branches reach this line, so the loading bar stays visible only when the method
        // returned early.
        reviewFrag_loading.setVisibility(View.GONE);
    }

    // view
    LinearLayout reviewChildFragLayout;
    ProgressBar reviewFrag_loading;
    TextView reviewChildFrag_range;
    LinearLayout reviewChildFrag_level;
    ImageView reviewChildFrag_levelImage;
    TextView reviewChildFrag_levelText;
    TextView reviewChildFrag_sportTimes;

    /**
     * Each metric has a container row, a value TextView and a percentage TextView. The callback
     * hides the row or just the percentage independently.
     */
    LinearLayout reviewChildFrag_runLayout;
    TextView reviewChildFrag_runDistance;
    TextView reviewChildFrag_runDistancePercentage;
    LinearLayout reviewChildFrag_bikeDistanceLayout;
    TextView reviewChildFrag_bikeDistance;
    TextView reviewChildFrag_bikeDistancePercentage;
    LinearLayout reviewChildFrag_swimDistanceLayout;
    TextView reviewChildFrag_swimDistance;
    TextView reviewChildFrag_swimDistancePercentage;
    LinearLayout reviewChildFrag_caloriesLayout;
    TextView reviewChildFrag_calories;
    TextView reviewChildFrag_caloriesPercentage;
    LinearLayout reviewChildFrag_totalTimeLayout;
    TextView reviewChildFrag_totalTime;
    TextView reviewChildFrag_totalTimePercentage;
    LinearLayout reviewChildFrag_longestDistanceLayout;
    TextView reviewChildFrag_longestDistance;
    TextView reviewChildFrag_longestDistancePercentage;
    LinearLayout reviewChildFrag_longestTimeLayout;
    TextView reviewChildFrag_longestTime;
    TextView reviewChildFrag_longestTimePercentage;
    LinearLayout reviewChildFrag_fastestLayout;
    TextView reviewChildFrag_fastest;
    TextView reviewChildFrag_fastestPercentage;
    TextView reviewChildFrag_noRecord;

    /**
     * Looks up each widget by id in the freshly inflated view. Until this runs, the fields are
     * null; initViews and the task callback both rely on them.
     */
    private void findViews(View view) {
        reviewChildFragLayout = view.findViewById(R.id.reviewChildFragLayout);
        reviewFrag_loading = view.findViewById(R.id.reviewFrag_loading);
        reviewChildFrag_range = view.findViewById(R.id.reviewChildFrag_range);
        reviewChildFrag_level = view.findViewById(R.id.reviewChildFrag_level);
        reviewChildFrag_levelImage = view.findViewById(R.id.reviewChildFrag_levelImage);
        reviewChildFrag_levelText = view.findViewById(R.id.reviewChildFrag_levelText);
        reviewChildFrag_sportTimes = view.findViewById(R.id.reviewChildFrag_sportTimes);

        reviewChildFrag_runLayout = view.findViewById(R.id.reviewChildFrag_runLayout);
        reviewChildFrag_runDistance = view.findViewById(R.id.reviewChildFrag_runDistance);
        reviewChildFrag_runDistancePercentage = view.findViewById(R.id.reviewChildFrag_runDistancePercentage);
        reviewChildFrag_bikeDistanceLayout = view.findViewById(R.id.reviewChildFrag_bikeDistanceLayout);
        reviewChildFrag_bikeDistance = view.findViewById(R.id.reviewChildFrag_bikeDistance);
        reviewChildFrag_bikeDistancePercentage = view.findViewById(R.id.reviewChildFrag_bikeDistancePercentage);
        reviewChildFrag_swimDistanceLayout = view.findViewById(R.id.reviewChildFrag_swimDistanceLayout);
        reviewChildFrag_swimDistance = view.findViewById(R.id.reviewChildFrag_swimDistance);
        reviewChildFrag_swimDistancePercentage = view.findViewById(R.id.reviewChildFrag_swimDistancePercentage);
        reviewChildFrag_caloriesLayout = view.findViewById(R.id.reviewChildFrag_caloriesLayout);
        reviewChildFrag_calories = view.findViewById(R.id.reviewChildFrag_calories);
        reviewChildFrag_caloriesPercentage = view.findViewById(R.id.reviewChildFrag_caloriesPercentage);
        reviewChildFrag_totalTimeLayout = view.findViewById(R.id.reviewChildFrag_totalTimeLayout);
        reviewChildFrag_totalTime = view.findViewById(R.id.reviewChildFrag_totalTime);
        reviewChildFrag_totalTimePercentage = view.findViewById(R.id.reviewChildFrag_totalTimePercentage);
        reviewChildFrag_longestDistanceLayout = view.findViewById(R.id.reviewChildFrag_longestDistanceLayout);
        reviewChildFrag_longestDistance = view.findViewById(R.id.reviewChildFrag_longestDistance);
        reviewChildFrag_longestDistancePercentage = view.findViewById(R.id.reviewChildFrag_longestDistancePercentage);
        reviewChildFrag_longestTimeLayout = view.findViewById(R.id.reviewChildFrag_longestTimeLayout);
        reviewChildFrag_longestTime = view.findViewById(R.id.reviewChildFrag_longestTime);
        reviewChildFrag_longestTimePercentage = view.findViewById(R.id.reviewChildFrag_longestTimePercentage);
        reviewChildFrag_fastestLayout = view.findViewById(R.id.reviewChildFrag_fastestLayout);
        reviewChildFrag_fastest = view.findViewById(R.id.reviewChildFrag_fastest);
        reviewChildFrag_fastestPercentage = view.findViewById(R.id.reviewChildFrag_fastestPercentage);
        reviewChildFrag_noRecord = view.findViewById(R.id.reviewChildFrag_noRecord);
    }

    private void initViews() {
        // Keeps the report content hidden until onGetReviewTaskFinish receives a non-null result
        // and makes it visible.
        reviewChildFragLayout.setVisibility(View.GONE);
    }

    // enlarges every occurrence of each given substring
    private SpannableString setFontSize(String string, float size, String ... replaceStr) {
        // The search runs over the plain string, while spans are added to the SpannableString
        // copy. The varargs may be empty, in which case the text is returned unstyled.
        SpannableString hintSpan = new SpannableString(string);
        // Each substring is searched separately across the whole string, so its spans may overlap
        // those of an earlier argument.
        for (int i=0; i<replaceStr.length; i++) {
            int startPos = 0;
            // After each match the search restarts at its end, so matches of one substring never
            // overlap. For example, "11" in "111" is enlarged once, at the start.
            while ((startPos = string.indexOf(replaceStr[i], startPos)) >= 0) {
                int endPos = startPos + replaceStr[i].length();
                RelativeSizeSpan sizeSpan = new RelativeSizeSpan(size);
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of a match from
                // taking the larger size.
                hintSpan.setSpan(sizeSpan, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                startPos = endPos;
            }
        }
        // A new SpannableString is built on each call, so callers can pass the result straight to
        // setText.
        return hintSpan;
    }

}
