/*
 * Lets the user record the day's weight and shows a line chart of recent weights. On view creation
 * it fixes currentTimeStamp in seconds, fetches the entries from 90 days back up to that time
 * through GetWeightTask, then pads missing days and redraws the chart. Saving goes through
 * AddWeightTask and, on success, fetches again, so the chart and the button state come from the
 * same refresh path. inputMethodManager comes from onAttach and currentView from onViewCreated;
 * both must be set before onPause or a save hides the keyboard.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.github.mikephil.charting.data.Entry;
import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.UserWeight;
import com.miviria.hikingmap.frgs.utils.AddWeightTask;
import com.miviria.hikingmap.frgs.utils.GetWeightTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.views.utils.CustomLineChartNew;

import java.util.ArrayList;
import java.util.List;

public class WeightManageFragment extends MWFragment {
    private static final String TAG = WeightManageFragment.class.getSimpleName();

    /**
     * Number of days before now passed to Consts.getLongDateBefore as the start of the weight
     * query.
     */
    private static final int DATE_BEFORE = 90;

    private Context mContext;
    private InputMethodManager inputMethodManager;
    private View currentView;

    private EditText editTextWeight;
    private TextView textViewDate;
    private Button buttonAdd;
    private LinearLayout layoutWeightChart;
    private CustomLineChartNew customLineChartNew;

    /**
     * In seconds; set once when the views are set up, and used as both the save date and the query
     * end.
     */
    private long currentTimeStamp;

    public static WeightManageFragment newInstance() {
        WeightManageFragment fragment = new WeightManageFragment();
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard using the window token of the view stored in onViewCreated.
        inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_weight_management, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        currentView = view;

        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        editTextWeight = (EditText) view.findViewById(R.id.fragWeightManagement_weightEdit);
        textViewDate = (TextView) view.findViewById(R.id.fragWeightManagement_date);
        buttonAdd = (Button) view.findViewById(R.id.fragWeightManagement_weightAdd);
        layoutWeightChart = (LinearLayout) view.findViewById(R.id.fragWeightManagement_weightChart);
    }

    private void initViews() {
        // Milliseconds are divided by 1000 because the tasks and the date helpers work in seconds.
        currentTimeStamp = System.currentTimeMillis() / 1000;
        textViewDate.setText(Consts.getDateFormatWithType(currentTimeStamp, 0));
        prepareGetWeight();

        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareAddWeight();
            }
        });

        editTextWeight.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The keyboard's Done action saves the same way the button does.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    prepareAddWeight();
                    return true;
                }
                return false;
            }
        });
    }

    private void prepareAddWeight() {
        inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);

        String weight = editTextWeight.getText().toString();
        // Empty input shows an error and returns before the button is locked.
        if (TextUtils.isEmpty(weight)) {
            editTextWeight.setError(mContext.getString(R.string.error_message_shall_not_empty));
            return;
        }

        // The button is locked once a save starts. It is unlocked when refreshWeight finds a
        // newest entry with a day difference of 1; a failed save restores its previous state.
        final CharSequence previousText = buttonAdd.getText();
        final Drawable previousBackground = buttonAdd.getBackground();
        buttonAdd.setText(mContext.getString(R.string.complete));
        buttonAdd.setBackgroundResource(R.drawable.shape_message_self);
        buttonAdd.setClickable(false);

        AddWeightTask task = new AddWeightTask(mContext, weight, currentTimeStamp);
        task.setupTaskCallback(new AddWeightTask.TaskCallback() {
            @Override
            public void onFinish(boolean success, ArrayList<UserWeight> userWeights) {
                if (success) {
                    // A successful save refetches; refreshWeight may then unlock the button in its
                    // modify state.
                    prepareGetWeight();
                } else {
                    buttonAdd.setText(previousText);
                    buttonAdd.setBackgroundDrawable(previousBackground);
                    buttonAdd.setClickable(true);
                }
            }
        });
        task.execute();
    }

    private void prepareGetWeight() {
        long startDate = Consts.getLongDateBefore(DATE_BEFORE);
        GetWeightTask task = new GetWeightTask(mContext, startDate, currentTimeStamp);
        task.setupTaskCallback(new GetWeightTask.TaskCallback() {
            @Override
            public void onFinish(boolean success, ArrayList<UserWeight> userWeights) {
                // A failed fetch leaves the chart and the button as they were.
                if (success) {
                    refreshWeight(userWeights);
                }
            }
        });
        task.execute();
    }

    /**
     * Takes the last element as the newest entry, so the list must be in ascending date order.
     */
    private void refreshWeight(ArrayList<UserWeight> userWeights) {
        if ((userWeights != null) && (userWeights.size() > 0)) {
            UserWeight userWeight = userWeights.get(userWeights.size() - 1);
            long lastTimeStamp = userWeight.getTimeStamp();
            int diff = Consts.dayOfYearDiff(currentTimeStamp, lastTimeStamp);
            // With a day difference of 1, the newest weight is put in the field with one decimal,
            // for example 70.46 becomes "70.5", and the button turns into a green modify button.
            if (diff == 1) {
                editTextWeight.setText(String.format("%.1f", userWeight.getWeight()));
                buttonAdd.setText(mContext.getString(R.string.item_modify));
                buttonAdd.setBackgroundResource(R.drawable.shape_radius_green);
                buttonAdd.setClickable(true);
            }

            // An empty or null list draws no chart at all.
            supplementWeight(userWeights);
        }
    }

    /**
     * Builds a list with one point per day. When two neighbouring entries differ by more than 2,
     * copies of the earlier entry are inserted; for example a diff of 5 adds 3 copies dated 1, 2
     * and 3 days after it.
     */
    private void supplementWeight(ArrayList<UserWeight> userWeights) {
        ArrayList<UserWeight> supplementWeights = new ArrayList<>();
        UserWeight previousUserWeight = null;
        for (int i = 0; i < userWeights.size(); i++) {
            UserWeight userWeight = userWeights.get(i);
            if ((i > 0) && (i < userWeights.size()) && (previousUserWeight != null)) {
                int diff = Consts.dayOfYearDiff(userWeight.getTimeStamp(), previousUserWeight.getTimeStamp());
                if (diff > 2) {
                    for (int number = 0; number < diff - 2; number++) {
                        supplementWeights.add(makeDiffWeight(previousUserWeight, number + 1));
                    }
                }
            }

            supplementWeights.add(userWeight);

            // After the last entry, the same padding runs up to the actual current time rather
            // than currentTimeStamp.
            if (i == (userWeights.size() - 1)) {
                long timeStamp = userWeight.getTimeStamp();
                int diff = Consts.dayOfYearDiff(System.currentTimeMillis() / 1000, timeStamp);
                if (diff > 2) {
                    for (int number = 0; number < diff - 2; number++) {
                        supplementWeights.add(makeDiffWeight(userWeight, number + 1));
                    }
                }
            }

            previousUserWeight = userWeight;
        }

        createChart(supplementWeights);
    }

    /**
     * The copy keeps the source's weight and BMI; only the timestamp moves forward by diffDay days
     * through Consts.getNextDay.
     */
    private UserWeight makeDiffWeight(UserWeight userWeight, int diffDay) {
        long timeStamp = userWeight.getTimeStamp();
        long diffTimeStamp = Consts.getNextDay(timeStamp, diffDay);
        UserWeight weight = new UserWeight();
        weight.setWeight(userWeight.getWeight());
        weight.setBmi(userWeight.getBmi());
        weight.setTimeStamp(diffTimeStamp);
        return weight;
    }

    private void createChart(ArrayList<UserWeight> userWeights) {
        ArrayList<Entry> entries = new ArrayList<Entry>();
        List<String> dates = new ArrayList<String>();
        for (int i = 0; i < userWeights.size(); i++) {
            UserWeight uWeight = userWeights.get(i);
            // X is the list index, not the date, so padded days sit one step apart and dates
            // appear only as labels.
            entries.add(new Entry(i, uWeight.getWeight()));
            dates.add(Consts.getDateFormatWithType(uWeight.getTimeStamp(), 2));
        }
        customLineChartNew = new CustomLineChartNew(mContext, null, mContext.getString(R.string.item_weight_change),
                dates, entries, 4, -1, 0);
        // Any chart from an earlier refresh is removed, so a refetch replaces it instead of
        // stacking.
        if (layoutWeightChart.getChildCount() > 0) {
            layoutWeightChart.removeAllViews();
        }
        layoutWeightChart.addView(customLineChartNew);
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_WEIGHT_MANAGE;
    }
}
