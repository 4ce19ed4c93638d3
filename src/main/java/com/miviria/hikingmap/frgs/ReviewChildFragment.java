/*
 * Shows workout statistics for one time span next to a comparison span. newInstance stores four
 * second-based timestamps in the arguments. onCreateView inflates and hides the content, reads
 * those arguments and starts a GetReviewTask with this fragment as its callback. When the task
 * answers, onGetReviewTaskFinish fills every view from the "review_data" and "compare_data"
 * objects and then swaps the loading indicator for the content. startTime and endTime are saved in
 * onCreateView and read again in the callback, so they must be set before the task runs.
 */
package com.miviria.hikingmap.frgs;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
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
import com.miviria.hikingmap.frgs.utils.GetReviewTask;
import com.miviria.hikingmap.frgs.utils.TaskResult;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * Implements the task callback so GetReviewTask can hand its JSON result back to this fragment.
 */
public class ReviewChildFragment extends Fragment implements GetReviewTask.TaskCallback{
    LinearLayout reviewChildFragLayout;
    TextView reviewChildFrag_range;
    LinearLayout reviewChildFrag_level;
    ImageView reviewChildFrag_levelImage;
    TextView reviewChildFrag_levelText;
    TextView reviewChildFrag_sportTimes;
    LinearLayout reviewChildFrag_run;
    TextView reviewChildFrag_runDistance;
    TextView reviewChildFrag_runDistancePercentage;
    TextView reviewChildFrag_bikeDistance;
    TextView reviewChildFrag_swimDistance;
    TextView reviewChildFrag_calories;
    TextView reviewChildFrag_totalTime;
    TextView reviewChildFrag_longestDistance;
    TextView reviewChildFrag_longestTime;
    TextView reviewChildFrag_fastest;
    /**
     * Range start and end in seconds since the epoch, set from the arguments and reused by the
     * callback to build the date label; the callback multiplies them by 1000 for Calendar.
     */
    long startTime;
    long endTime;
    ProgressBar reviewFrag_loading;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_review_child, container, false);
        // findViews must run before initViews, because initViews uses the layout reference that
        // findViews fills in.
        findViews(view);
        initViews();
        // Arguments are expected to come from newInstance; these keys must match the ones it
        // writes.
        startTime = getArguments().getLong("start_time");
        endTime = getArguments().getLong("end_time");
        long compareStartTime = getArguments().getLong("compare_start_time");
        long compareEndTime = getArguments().getLong("compare_end_time");
        GetReviewTask task = new GetReviewTask(getActivity(), startTime, endTime, compareStartTime, compareEndTime);
        // The callback is hooked before execute so the result has a receiver when the task
        // finishes.
        task.hook(this);
        task.execute();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Packs the review span and the comparison span into the arguments bundle so the fragment can
     * be recreated with the same values.
     */
    public static ReviewChildFragment newInstance(long startTime, long endTime, long compareStartTime, long compareEndTime){
        ReviewChildFragment frag = new ReviewChildFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("start_time", startTime);
        bundle.putLong("end_time", endTime);
        bundle.putLong("compare_start_time", compareStartTime);
        bundle.putLong("compare_end_time", compareEndTime);
        frag.setArguments(bundle);
        return frag;
    }

    private void findViews(View view){
        reviewChildFragLayout = view.findViewById(R.id.reviewChildFragLayout);
        reviewFrag_loading = view.findViewById(R.id.reviewFrag_loading);
        reviewChildFrag_range = view.findViewById(R.id.reviewChildFrag_range);
        reviewChildFrag_level = view.findViewById(R.id.reviewChildFrag_level);
        reviewChildFrag_levelImage = view.findViewById(R.id.reviewChildFrag_levelImage);
        reviewChildFrag_levelText = view.findViewById(R.id.reviewChildFrag_levelText);
        reviewChildFrag_sportTimes = view.findViewById(R.id.reviewChildFrag_sportTimes);
        reviewChildFrag_run = view.findViewById(R.id.reviewChildFrag_run);
        reviewChildFrag_runDistance = view.findViewById(R.id.reviewChildFrag_runDistance);
        reviewChildFrag_runDistancePercentage = view.findViewById(R.id.reviewChildFrag_runDistancePercentage);
        reviewChildFrag_bikeDistance = view.findViewById(R.id.reviewChildFrag_bikeDistance);
        reviewChildFrag_swimDistance = view.findViewById(R.id.reviewChildFrag_swimDistance);
        reviewChildFrag_calories = view.findViewById(R.id.reviewChildFrag_calories);
        reviewChildFrag_totalTime = view.findViewById(R.id.reviewChildFrag_totalTime);
        reviewChildFrag_longestDistance = view.findViewById(R.id.reviewChildFrag_longestDistance);
        reviewChildFrag_longestTime = view.findViewById(R.id.reviewChildFrag_longestTime);
        reviewChildFrag_fastest = view.findViewById(R.id.reviewChildFrag_fastest);
    }

    private void initViews(){
        // Content stays hidden until onGetReviewTaskFinish fills it, so a half-filled screen is
        // never shown.
        reviewChildFragLayout.setVisibility(View.GONE);
    }

    @Override
    public void onGetReviewTaskFinish(TaskResult result, JSONObject jsonObject) {
        // Without JSON nothing is filled, so the loading indicator stays up and the content stays
        // hidden; the TaskResult argument is not checked.
        if(null == jsonObject)
            return;
        if(!isAdded())
            return; //頁面已經不屬於Fragment了，避免發生error 重要
        // The review span's figures come from review_data; compare_data is used only for the
        // running-distance percentage.
        JSONObject data = jsonObject.optJSONObject("review_data");
        JSONObject compareData = jsonObject.optJSONObject("compare_data");
        Resources res = getActivity().getResources();
        double totalRunDist = data.optDouble("total_record_distance");
        double totalRunDistCompare = compareData.optDouble("total_record_distance");
        // Percentage change of running distance, e.g. 12 against 10 gives (12 - 10) / 10 * 100 =
        // 20.0, shown as "+20.0"; 8 against 10 gives "-20.0".
        double disCompare = (totalRunDist - totalRunDistCompare) / totalRunDistCompare * 100;
        String displayDisCompare = String.format("%.1f", disCompare);
        //format會自動四捨五入，而且如果是負數會自動幫前面加上"-"，但正數需手動加"+"
        if(disCompare > 0)
            displayDisCompare = "+" + displayDisCompare;

        //取日期
        Calendar startCal = Calendar.getInstance();
        startCal.setTimeInMillis(startTime*1000);
        Calendar endCal = Calendar.getInstance();
        // For example, an endTime at midnight becomes 23:59:59.999 of the previous day, so that
        // day is the one shown.
        endCal.setTimeInMillis(endTime*1000 - 1); //扣掉1毫秒才是正確結束日期，計週不然會包含到下一週的第一天
        String rangeFormat = res.getString(R.string.reviewChildFrag_range);
        String range = String.format(rangeFormat, startCal.get(Calendar.YEAR),
                startCal.get(Calendar.MONTH) + 1,
                startCal.get(Calendar.DAY_OF_MONTH),
                endCal.get(Calendar.YEAR),
                endCal.get(Calendar.MONTH) + 1,
                endCal.get(Calendar.DAY_OF_MONTH));
        SpannableString ss = new SpannableString(range);
        //讓指定字串變色、變大，加到上面的ss中，設置完成後就可以再把ss套入view
        //開頭結尾日期抓出來各需執行一次
        String date = String.format("%04d-%02d-%02d", startCal.get(Calendar.YEAR),
                startCal.get(Calendar.MONTH) + 1,
                startCal.get(Calendar.DAY_OF_MONTH));
        // Finds every occurrence of the start date in the range text and gives it colour and size
        // spans; strPos moves past each match so the search ends. Only text in the zero-padded
        // yyyy-MM-dd form is matched, so a range string formatted another way gets no highlight.
        int strPos = 0;
        while(true) {
            strPos = range.indexOf(date, strPos);
            if(strPos < 0)
                break;
            int end = strPos + date.length();
            ss.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.action_bar_bg_color)),
                    strPos, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new RelativeSizeSpan(1.3f), strPos, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //1.3 倍大
            strPos = end;
        }
        //結尾日期
        date = String.format("%04d-%02d-%02d", endCal.get(Calendar.YEAR),
                endCal.get(Calendar.MONTH) + 1,
                endCal.get(Calendar.DAY_OF_MONTH));
        // Second pass does the same for the end date, starting again from the beginning of the
        // text.
        strPos = 0;
        while(true) {
            strPos = range.indexOf(date, strPos);
            if(strPos < 0)
                break;
            int end = strPos + date.length();
            ss.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.action_bar_bg_color)),
                    strPos, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new RelativeSizeSpan(1.3f), strPos, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //1.3 倍大
            strPos = end;
        }
        reviewChildFrag_range.setText(ss);

        // The level badge is only shown for a 7-day span: at most 1 workout day gives level 3,
        // exactly 2 gives level 2, and 3 or more gives level 1.
        if(data.optInt("total_days") == 7) {
            int workoutDays = data.optInt("workout_days");
            if(workoutDays <= 1) {
                reviewChildFrag_levelImage.setImageResource(R.drawable.ic_report_level_3);
                reviewChildFrag_levelText.setText(res.getString(R.string.reviewChildFrag_level_3));
            }
            else if(workoutDays == 2){
                reviewChildFrag_levelImage.setImageResource(R.drawable.ic_report_level_2);
                reviewChildFrag_levelText.setText(res.getString(R.string.reviewChildFrag_level_2));
            }
            else {
                reviewChildFrag_levelImage.setImageResource(R.drawable.ic_report_level_1);
                reviewChildFrag_levelText.setText(res.getString(R.string.reviewChildFrag_level_1));
            }
        }
        else
            reviewChildFrag_level.setVisibility(View.GONE);
        int sportTimes = data.optInt("record_count");
        reviewChildFrag_sportTimes.setText(String.format(res.getString(R.string.reviewChildFrag_sportTimes), sportTimes));
        // Running rows are hidden when there is no running distance.
        if(totalRunDist == 0)
            reviewChildFrag_run.setVisibility(View.GONE);
        else {
            reviewChildFrag_runDistance.setText(String.format(res.getString(R.string.reviewChildFrag_runDistance), totalRunDist));
            // When the comparison distance is 0 the percentage is hidden, which also keeps the
            // division-by-zero result off screen.
            if(totalRunDistCompare == 0)
                reviewChildFrag_runDistancePercentage.setVisibility(View.GONE);
            else {
                reviewChildFrag_runDistancePercentage.setText(
                        String.format(res.getString(R.string.reviewChildFrag_runDistancePercentage), displayDisCompare));
                // Colour follows the sign prefix: only a "+" gets the accent colour, so an
                // unchanged distance ("0.0") uses the minus colour.
                if(displayDisCompare.substring(0, 1).equals("+"))
                    reviewChildFrag_runDistancePercentage.setTextColor(res.getColor(R.color.action_bar_bg_color));
                else
                    reviewChildFrag_runDistancePercentage.setTextColor(res.getColor(R.color.review_percentage_minus));
            }
        }
        double bikeDistance = data.optDouble("total_record_dist_bike");
        // Bike and swim rows are each hidden when their distance is exactly 0.
        if(bikeDistance == 0)
            reviewChildFrag_bikeDistance.setVisibility(View.GONE);
        else
            reviewChildFrag_bikeDistance.setText(String.format(res.getString(R.string.reviewChildFrag_bikeDistance), bikeDistance));
        double swimDistance = data.optDouble("total_record_dist_swim");
        if(swimDistance == 0)
            reviewChildFrag_swimDistance.setVisibility(View.GONE);
        else
            reviewChildFrag_swimDistance.setText(String.format(res.getString(R.string.reviewChildFrag_swimDistance), swimDistance));
        // Second value is calories divided by 7700, e.g. 3850 gives 0.5.
        reviewChildFrag_calories.setText(String.format(res.getString(R.string.reviewChildFrag_calories),
                data.optInt("total_record_calories"), (double)data.optInt("total_record_calories") / 7700));

        // Total time arrives in seconds and is shown in hours, e.g. 5400 gives 1.5.
        double totalTime = data.optDouble("total_record_total_time") / 3600.0;
        reviewChildFrag_totalTime.setText(String.format(res.getString(R.string.reviewChildFrag_totalTime),  totalTime));
        reviewChildFrag_longestDistance.setText(String.format(res.getString(R.string.reviewChildFrag_longestDistance), data.optDouble("max_record_distance")));
        int maxTotalTime = data.optInt("max_record_total_time");
        // Splits the longest record into whole hours and minutes, dropping seconds, e.g. 5000 s
        // gives 1 h and (5000 - 3600) / 60 = 23 min.
        int maxTotalHour = maxTotalTime / 3600;
        int maxTotalMinute = (maxTotalTime - (maxTotalHour * 3600)) / 60;
        reviewChildFrag_longestTime.setText(String.format(res.getString(R.string.reviewChildFrag_longestTime),
                maxTotalHour, maxTotalMinute));

        int speedMinute = 0;
        int speedSecond = 0;
        double maxRecordAvgSpeed = data.optDouble("max_record_avg_speed");
        // Turns average speed per hour into a pace of seconds per unit, e.g. 8 gives 3600 / 8 =
        // 450 s, shown as 7 min 30 s; a speed of 0 skips the division and shows 0 and 0.
        if(maxRecordAvgSpeed != 0){
            double time = 3600 / maxRecordAvgSpeed;
            speedMinute = (int)(time / 60);
            speedSecond = (int)(time - (speedMinute*60));
        }
        reviewChildFrag_fastest.setText(String.format(res.getString(R.string.reviewChildFrag_fastest), speedMinute, speedSecond));

        // Swapped only after all views are filled, so the content appears all at once.
        reviewFrag_loading.setVisibility(View.GONE);
        reviewChildFragLayout.setVisibility(View.VISIBLE);
    }
}
