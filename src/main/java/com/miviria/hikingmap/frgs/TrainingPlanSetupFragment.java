/*
 * Walks the user through a plan set-up wizard, showing one step at a time in the same views.
 * showStep records the current step and shows only that step's panel and button label. The Next
 * button calls next, which checks the step's input and then shows the following step, or on the
 * preview step calls createPlan. The choices live in fields shared by all steps (the two indexes,
 * the time fields, endDate, days), so moving back and forth keeps them. The three list steps share
 * one OptionAdapter whose checkboxes read isChosen for the current step, and both server calls
 * send the same derived values.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.frgs.utils.CreateTrainingPlanTask;
import com.miviria.hikingmap.frgs.utils.GetTrainingPlanEstimateTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.frgs.utils.TaskResult;
import com.miviria.hikingmap.views.DatePickerView;
import com.miviria.hikingmap.views.dlgs.SimpleDlg;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Sets up a training plan in six steps: the target distance, the distance of a recent result, that
 * result's time, the race day the plan ends on, the training days of the week, and a preview of
 * the run level and expected time the server estimates. The last step has the server make the
 * plan and returns to the plan.
 */
public class TrainingPlanSetupFragment extends MWFragment {

    private static final String TAG = TrainingPlanSetupFragment.class.getSimpleName();

    /**
     * Must equal the last step's number, because it is shown as the total in the step label.
     */
    private static final int STEP_COUNT = 6;
    /**
     * Steps are numbered from 1 in the order they are shown. next and the Prev button move by one,
     * so the numbers must stay consecutive.
     */
    private static final int STEP_TARGET = 1;
    private static final int STEP_GRADE_TYPE = 2;
    private static final int STEP_GRADE = 3;
    private static final int STEP_END_DATE = 4;
    private static final int STEP_DAYS = 5;
    private static final int STEP_PREVIEW = 6;

    /**
     * The plan needs at least this many weeks before its race day.
     */
    private static final int MIN_WEEKS = 4;
    /**
     * Inclusive range of training days per week that next accepts on the days step.
     */
    private static final int MIN_DAYS = 3;
    private static final int MAX_DAYS = 6;

    /**
     * Monday comes first, so index i matches days[i] and becomes day number i + 1 in trainingDays.
     */
    private static final int[] DAY_NAMES = {R.string.training_plan_mon, R.string.training_plan_tue,
            R.string.training_plan_wed, R.string.training_plan_thu, R.string.training_plan_fri,
            R.string.training_plan_sat, R.string.training_plan_sun};

    private Context mContext;

    private TextView textViewStep;
    private TextView textViewTitle;
    private TextView textViewSubtitle;
    private ListView listOptions;
    private LinearLayout layoutGrade;
    private EditText editHour;
    private EditText editMinute;
    private EditText editSecond;
    private LinearLayout layoutDate;
    private TextView textViewDate;
    private TextView textViewDuration;
    private LinearLayout layoutPreview;
    private TextView textViewLevel;
    private TextView textViewGrade;
    private ProgressBar progressBar;
    private Button buttonPrev;
    private Button buttonNext;

    private OptionAdapter optionAdapter;

    /**
     * Starts at the first step, and only showStep changes it.
     */
    private int step = STEP_TARGET;
    /**
     * Both indexes start at 0, so steps 1 and 2 always hold a choice and next needs no check for
     * them.
     */
    private int targetTypeIndex = 0;
    private int gradeTypeIndex = 0;
    /**
     * Set in onCreate and replaced by the date dialog. It is read for the label, the week check
     * and both requests.
     */
    private Calendar endDate;
    /**
     * Chosen days of the week, Monday 0 to Sunday 6.
     */
    private boolean[] days = new boolean[7];

    public TrainingPlanSetupFragment() {

    }

    public static TrainingPlanSetupFragment newInstance() {
        return new TrainingPlanSetupFragment();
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

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The race day starts at the earliest one allowed.
        endDate = Calendar.getInstance();
        // E.g. a fragment created at any hour today gets a race day 28 days later at that same
        // hour, which weeksToEndDate counts as exactly 4 weeks.
        endDate.add(Calendar.DAY_OF_YEAR, MIN_WEEKS * 7);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_training_plan_setup, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        // initViews uses the fields that findViews sets, so findViews must run first.
        initViews();
    }

    private void findViews(View view) {
        textViewStep = (TextView) view.findViewById(R.id.fragTrainingPlanSetup_step);
        textViewTitle = (TextView) view.findViewById(R.id.fragTrainingPlanSetup_title);
        textViewSubtitle = (TextView) view.findViewById(R.id.fragTrainingPlanSetup_subtitle);
        listOptions = (ListView) view.findViewById(R.id.fragTrainingPlanSetup_options);
        layoutGrade = (LinearLayout) view.findViewById(R.id.fragTrainingPlanSetup_gradeLayout);
        editHour = (EditText) view.findViewById(R.id.fragTrainingPlanSetup_hour);
        editMinute = (EditText) view.findViewById(R.id.fragTrainingPlanSetup_minute);
        editSecond = (EditText) view.findViewById(R.id.fragTrainingPlanSetup_second);
        layoutDate = (LinearLayout) view.findViewById(R.id.fragTrainingPlanSetup_dateLayout);
        textViewDate = (TextView) view.findViewById(R.id.fragTrainingPlanSetup_date);
        textViewDuration = (TextView) view.findViewById(R.id.fragTrainingPlanSetup_duration);
        layoutPreview = (LinearLayout) view.findViewById(R.id.fragTrainingPlanSetup_previewLayout);
        textViewLevel = (TextView) view.findViewById(R.id.fragTrainingPlanSetup_level);
        textViewGrade = (TextView) view.findViewById(R.id.fragTrainingPlanSetup_grade);
        progressBar = (ProgressBar) view.findViewById(R.id.fragTrainingPlanSetup_progress);
        buttonPrev = (Button) view.findViewById(R.id.fragTrainingPlanSetup_prev);
        buttonNext = (Button) view.findViewById(R.id.fragTrainingPlanSetup_next);
    }

    private void initViews() {
        optionAdapter = new OptionAdapter();
        listOptions.setAdapter(optionAdapter);
        listOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chooseOption(position);
            }
        });

        textViewDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDlg();
            }
        });

        buttonPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving back skips the input checks, which only run on Next. The button is also
                // hidden on the first step.
                if (step > STEP_TARGET) {
                    showStep(step - 1);
                }
            }
        });
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });

        // Hidden until a server call starts in estimate or createPlan.
        progressBar.setVisibility(View.GONE);
        // Shows the stored step, which is the first one on a new fragment.
        showStep(step);
    }

    private void showStep(int newStep) {
        step = newStep;
        textViewStep.setText(String.format(mContext.getString(R.string.training_plan_step_text), step, STEP_COUNT));

        // Every panel is hidden and the button label reset first, so each case only turns on what
        // its own step needs.
        listOptions.setVisibility(View.GONE);
        layoutGrade.setVisibility(View.GONE);
        layoutDate.setVisibility(View.GONE);
        layoutPreview.setVisibility(View.GONE);
        textViewSubtitle.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the button's space in the layout on step 1.
        buttonPrev.setVisibility(step > STEP_TARGET ? View.VISIBLE : View.INVISIBLE);
        buttonNext.setText(R.string.training_plan_next_step_button);

        switch (step) {
            case STEP_TARGET:
                textViewTitle.setText(R.string.training_plan_step_1_title);
                textViewSubtitle.setText(R.string.training_plan_step_1_subtitle);
                // Setting new options redraws the list, and its checkboxes then follow isChosen
                // for this step.
                optionAdapter.setOptions(mContext.getResources().getStringArray(R.array.training_plan_target_type));
                listOptions.setVisibility(View.VISIBLE);
                break;
            case STEP_GRADE_TYPE:
                textViewTitle.setText(R.string.training_plan_step_2_title);
                textViewSubtitle.setText(R.string.training_plan_step_2_subtitle);
                optionAdapter.setOptions(mContext.getResources().getStringArray(R.array.training_plan_grade_type));
                listOptions.setVisibility(View.VISIBLE);
                break;
            case STEP_GRADE:
                textViewTitle.setText(R.string.training_plan_step_3_title);
                textViewSubtitle.setText(R.string.training_plan_step_3_subtitle);
                layoutGrade.setVisibility(View.VISIBLE);
                break;
            case STEP_END_DATE:
                textViewTitle.setText(R.string.training_plan_step_4_title);
                textViewSubtitle.setText(R.string.training_plan_step_4_subtitle);
                showEndDate();
                layoutDate.setVisibility(View.VISIBLE);
                break;
            case STEP_DAYS:
                textViewTitle.setText(R.string.training_plan_step_5_title);
                textViewSubtitle.setText(R.string.training_plan_step_5_subtitle);
                // The day names are looked up each time the step shows, in DAY_NAMES order.
                String[] names = new String[DAY_NAMES.length];
                for (int i = 0; i < DAY_NAMES.length; i++) {
                    names[i] = mContext.getString(DAY_NAMES[i]);
                }
                optionAdapter.setOptions(names);
                listOptions.setVisibility(View.VISIBLE);
                buttonNext.setText(R.string.training_plan_preview_button);
                break;
            case STEP_PREVIEW:
            default:
                textViewTitle.setText(R.string.training_plan_step_6_title);
                textViewSubtitle.setVisibility(View.GONE);
                layoutPreview.setVisibility(View.VISIBLE);
                buttonNext.setText(R.string.training_plan_get_my_plan_button);
                // The estimate is requested on every visit to the preview, so it reflects any
                // change made on the earlier steps.
                estimate();
                break;
        }
    }

    private boolean isChosen(int position) {
        switch (step) {
            case STEP_TARGET:
                return position == targetTypeIndex;
            case STEP_GRADE_TYPE:
                return position == gradeTypeIndex;
            case STEP_DAYS:
                // Several days may be chosen, while the two earlier steps allow one choice each.
                return days[position];
            default:
                return false;
        }
    }

    private void chooseOption(int position) {
        switch (step) {
            case STEP_TARGET:
                targetTypeIndex = position;
                break;
            case STEP_GRADE_TYPE:
                gradeTypeIndex = position;
                break;
            case STEP_DAYS:
                // Tapping a chosen day again unchecks it.
                days[position] = !days[position];
                break;
        }
        optionAdapter.notifyDataSetChanged();
    }

    /**
     * Each step checks its input before the next one shows; the last step makes the plan.
     */
    private void next() {
        switch (step) {
            case STEP_GRADE:
                // An empty or unreadable time counts as 0 seconds and is refused. The step's
                // subtitle doubles as the message.
                if (gradeSeconds() <= 0) {
                    Toast.makeText(mContext, mContext.getString(R.string.training_plan_step_3_subtitle), Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case STEP_END_DATE:
                // E.g. a race day 27 days off gives 3 weeks and is refused, while 28 days gives 4
                // weeks and passes.
                if (weeksToEndDate() < MIN_WEEKS) {
                    Toast.makeText(mContext, mContext.getString(R.string.training_plan_end_date_warning), Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case STEP_DAYS:
                // E.g. Monday, Wednesday and Friday give 3 and pass, while all 7 days are refused.
                int count = trainingDays().size();
                if (count < MIN_DAYS) {
                    Toast.makeText(mContext, mContext.getString(R.string.training_plan_days_warning_1), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (count > MAX_DAYS) {
                    Toast.makeText(mContext, mContext.getString(R.string.training_plan_days_warning_2), Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case STEP_PREVIEW:
                // Returns without calling showStep; on success, createPlan's callback leaves the
                // screen.
                createPlan();
                return;
        }
        // Steps 1 and 2 reach this line with no check.
        showStep(step + 1);
    }

    /**
     * Leading and trailing spaces are trimmed first. Blank or non-numeric text such as "abc" gives
     * 0.
     */
    private int fieldValue(EditText editText) {
        String text = editText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private int gradeSeconds() {
        // E.g. 1 h 2 min 3 s gives 3600 + 120 + 3 = 3723.
        return fieldValue(editHour) * 3600 + fieldValue(editMinute) * 60 + fieldValue(editSecond);
    }

    /**
     * The result's time as "HH:MM:SS", minutes and seconds carried over, e.g. 0 h 75 min 0 s gives
     * "01:15:00".
     */
    private String grade() {
        int secs = gradeSeconds();
        // %02d only sets a minimum width, so 100 hours still give "100:00:00".
        return String.format(Locale.US, "%02d:%02d:%02d", secs / 3600, secs / 60 % 60, secs % 60);
    }

    private String endDateText() {
        // Calendar months count from 0, hence the + 1. Locale.US keeps the digits ASCII whatever
        // the device's language.
        return String.format(Locale.US, "%d-%02d-%02d", endDate.get(Calendar.YEAR),
                endDate.get(Calendar.MONTH) + 1, endDate.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Whole weeks from today to the race day.
     */
    private long weeksToEndDate() {
        // Today is cut to midnight while endDate keeps its time of day, so the race day still
        // counts in full days.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long days = (endDate.getTimeInMillis() - today.getTimeInMillis()) / (24L * 60 * 60 * 1000);
        // Integer division truncates toward zero, e.g. 34 days give 4 weeks. A past race day gives
        // 0 or a negative count, both below MIN_WEEKS.
        return days / 7;
    }

    /**
     * The chosen days as "1" (Monday) to "7" (Sunday).
     */
    private ArrayList<String> trainingDays() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < days.length; i++) {
            if (days[i]) {
                // E.g. Monday, Wednesday and Friday chosen give "1", "3", "5". next counts this
                // list, and both requests send it.
                list.add(String.valueOf(i + 1));
            }
        }
        return list;
    }

    private void showEndDate() {
        textViewDate.setText(endDateText());
        // Clamped at 0 so a past race day never shows a negative week count; next still refuses
        // it.
        textViewDuration.setText(String.format(mContext.getString(R.string.training_plan_weeks), Math.max(weeksToEndDate(), 0)));
    }

    private void showDateDlg() {
        final DatePickerView dpv = new DatePickerView(mContext);
        // The picker is given a month counted from 1, unlike Calendar.
        dpv.setDate(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH) + 1, endDate.get(Calendar.DAY_OF_MONTH));

        SimpleDlg dlg = new SimpleDlg(mContext);
        dlg.setTitle(R.string.date);
        dlg.setView(dpv.getView());
        dlg.setOnOkClick(new SimpleDlg.onOKClick() {
            @Override
            public void okClick(View view) {
                // The date is not checked here; the week count is checked only when Next is
                // pressed.
                endDate = dpv.getCalendar();
                showEndDate();
            }
        });

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // Any dialog already shown under the same tag is removed in the same transaction, so only
        // one stays open.
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("simple_dlg_tag");
        if (prev != null) {
            ft.remove(prev);
        }
        // On the back stack, so Back closes the dialog.
        ft.addToBackStack(null);
        dlg.show(ft, "simple_dlg_tag");
    }

    private void estimate() {
        // Cleared first so values from an earlier visit do not show while the request runs.
        textViewLevel.setText("");
        textViewGrade.setText("");
        progressBar.setVisibility(View.VISIBLE);
        // Sends the option indexes, not their labels, with the same derived values that createPlan
        // sends.
        GetTrainingPlanEstimateTask task = new GetTrainingPlanEstimateTask(mContext, targetTypeIndex, gradeTypeIndex,
                grade(), endDateText(), trainingDays());
        task.hook(new GetTrainingPlanEstimateTask.TaskCallback() {
            @Override
            public void onGetTrainingPlanEstimateTaskFinish(int level, String grade) {
                // The reply may arrive after the user has left the screen, and the views must then
                // not be touched.
                if (!isAdded()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                textViewLevel.setText(String.format(mContext.getString(R.string.training_plan_level), level));
                // The expected time is shown only when the server returns one, while the level is
                // always shown.
                if (!TextUtils.isEmpty(grade)) {
                    textViewGrade.setText(String.format(mContext.getString(R.string.training_plan_target_grade), grade));
                }
            }
        });
        task.execute();
    }

    private void createPlan() {
        // Disabled until the reply comes, so repeated taps cannot start a second request.
        buttonNext.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        CreateTrainingPlanTask task = new CreateTrainingPlanTask(mContext, targetTypeIndex, gradeTypeIndex,
                grade(), endDateText(), trainingDays());
        task.hook(new CreateTrainingPlanTask.TaskCallback() {
            @Override
            public void onCreateTrainingPlanTaskFinish(TaskResult result, int status) {
                if (!isAdded()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                buttonNext.setEnabled(true);
                if (result == TaskResult.OK) {
                    // The plan screen below loads the new plan from the server.
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    // errorText turns the server's status into the message.
                    Toast.makeText(mContext, mContext.getString(errorText(status)), Toast.LENGTH_LONG).show();
                }
            }
        });
        task.execute();
    }

    /**
     * The server's status when no plan was made: 1 a plan exists already, 2 the user is unknown,
     * 3 the race day is too far off, 4 no plan suits the input; anything else a general failure.
     */
    private int errorText(int status) {
        switch (status) {
            case 1:
                return R.string.training_plan_error_already_have;
            case 2:
                return R.string.training_plan_error_id_not_found;
            case 3:
                return R.string.training_plan_error_out_of_bound;
            case 4:
                return R.string.training_plan_error_no_plan_suit_you;
            default:
                return R.string.training_plan_error_general_failed;
        }
    }

    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    /**
     * The choices of the current step, each checked when chosen.
     */
    private class OptionAdapter extends BaseAdapter {
        /**
         * Starts empty, so the list has no rows before the first setOptions.
         */
        private String[] options = new String[0];

        void setOptions(String[] list) {
            options = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return options.length;
        }

        @Override
        public String getItem(int position) {
            return options[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, and both the text and the checkbox are set on every bind, so an
            // old row never keeps a stale check.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_training_plan_setup, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.itemTrainingPlanSetup_text)).setText(options[position]);
            ((CheckBox) convertView.findViewById(R.id.itemTrainingPlanSetup_check)).setChecked(isChosen(position));
            return convertView;
        }
    }
}
