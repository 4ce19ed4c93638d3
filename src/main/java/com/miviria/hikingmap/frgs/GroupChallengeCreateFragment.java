/*
 * Collects a challenge name, type, optional goal and date range, checks them, and sends them for
 * the club through CreateChallengeTask. The club id travels in the arguments Bundle and is read
 * back in onAttach. The spinner position indexes both TYPE_HAS_GOAL and TYPE_UNITS, so their
 * entries must follow the order of R.array.challenge_types. startDate and endDate are changed by
 * the date pickers and shown through refreshDates. create turns them into a whole-day range in
 * seconds, and on success broadcasts a club refresh and pops back.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.frgs.utils.CreateChallengeTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.Calendar;

/**
 * Creates a challenge in a club: a name, a type (R.array.challenge_types), a goal for the types
 * that race to one, and the days it runs. The start may not be before today nor after the end.
 */
public class GroupChallengeCreateFragment extends MWFragment {
    private static final String TAG = "GroupChallengeCreateFragment";
    /**
     * Bundle key under which newInstance stores the club id and onAttach reads it back.
     */
    private static final String ARG_CLUB_ID = "clubId";

    /** Per challenge type: whether it has a goal, and the unit of its goal or of what counts. */
    private static final boolean[] TYPE_HAS_GOAL = {true, true, true, true, false, false, false, false};
    /**
     * Eight entries each, indexed by spinner position. Types without a goal still have a unit,
     * which create passes to the task.
     */
    private static final int[] TYPE_UNITS = {R.string.km, R.string.km, R.string.day, R.string.times,
            R.string.km, R.string.day, R.string.times, R.string.training_plan_kg};

    private Context mContext;
    private String clubId;

    private EditText editTextName;
    private Spinner spinnerType;
    private LinearLayout layoutGoal;
    private EditText editTextGoalValue;
    private TextView textViewGoalUnit;
    private TextView textViewStartDate;
    private TextView textViewEndDate;
    private TextView textViewCreate;
    private TextView textViewCancel;
    private LinearLayout layoutLoading;

    /**
     * Both begin at the moment of creation; create drops the time of day through dayStart.
     */
    private final Calendar startDate = Calendar.getInstance();
    private final Calendar endDate = Calendar.getInstance();

    public static GroupChallengeCreateFragment newInstance(String clubId) {
        GroupChallengeCreateFragment frag = new GroupChallengeCreateFragment();
        // Set directly and also in the arguments, so onAttach can restore it on an instance built
        // without newInstance.
        frag.clubId = clubId;
        Bundle args = new Bundle();
        args.putString(ARG_CLUB_ID, clubId);
        frag.setArguments(args);
        // A week from today by default.
        frag.endDate.add(Calendar.DAY_OF_MONTH, 7);
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        if (getArguments() != null) {
            // Overwrites the field with the saved argument, so both creation paths end with the
            // same id.
            clubId = getArguments().getString(ARG_CLUB_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_challenge_create, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        editTextName = view.findViewById(R.id.fragChallengeCreate_name);
        spinnerType = view.findViewById(R.id.fragChallengeCreate_type);
        layoutGoal = view.findViewById(R.id.fragChallengeCreate_goalFrame);
        editTextGoalValue = view.findViewById(R.id.fragChallengeCreate_goalValue);
        textViewGoalUnit = view.findViewById(R.id.fragChallengeCreate_goalUnit);
        textViewStartDate = view.findViewById(R.id.fragChallengeCreate_startDate);
        textViewEndDate = view.findViewById(R.id.fragChallengeCreate_endDate);
        textViewCreate = view.findViewById(R.id.fragChallengeCreate_create);
        textViewCancel = view.findViewById(R.id.fragChallengeCreate_cancel);
        layoutLoading = view.findViewById(R.id.fragChallengeCreate_loadingLayout);
        // Hidden until create starts a request.
        layoutLoading.setVisibility(View.GONE);

        ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter.createFromResource(mContext,
                R.array.challenge_types, android.R.layout.simple_spinner_item);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerType.setAdapter(typeAdapter);
        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                refreshGoal(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Applies the initial selection at once, so the goal row and unit are right before the
        // listener first fires.
        refreshGoal(spinnerType.getSelectedItemPosition());

        refreshDates();
        textViewStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(startDate);
            }
        });
        textViewEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(endDate);
            }
        });

        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without sending anything.
                getFragmentManager().popBackStack();
            }
        });
        textViewCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                create();
            }
        });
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
    public int msgId() {
        return PageConsts.PAGE_ID_GROUP_GHALLENGE_CREATE;
    }

    @Override
    public void msgDispatch(Message msg) {
    }

    private void refreshGoal(int type) {
        // Guards positions outside both arrays, such as AdapterView.INVALID_POSITION (-1) when
        // nothing is selected.
        if (type < 0 || type >= TYPE_UNITS.length) {
            return;
        }
        layoutGoal.setVisibility(TYPE_HAS_GOAL[type] ? View.VISIBLE : View.GONE);
        // Trimmed so spaces around the string resource do not reach the label; create trims the
        // unit it sends the same way.
        textViewGoalUnit.setText(mContext.getString(TYPE_UNITS[type]).trim());
    }

    private void refreshDates() {
        // Calendar milliseconds are divided by 1000 to give the seconds passed to the formatter
        // here.
        textViewStartDate.setText(Consts.getDateFormatWithType(startDate.getTimeInMillis() / 1000, Consts.DATEFORMAT_YMD));
        textViewEndDate.setText(Consts.getDateFormatWithType(endDate.getTimeInMillis() / 1000, Consts.DATEFORMAT_YMD));
    }

    private void pickDate(final Calendar date) {
        new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are 0-based like Calendar's. set keeps the time of day, and
                // the picked value is not checked until create.
                date.set(year, month, dayOfMonth);
                refreshDates();
            }
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** The day's first second. */
    private static Calendar dayStart(Calendar date) {
        // Works on a clone so the field Calendars keep their time. Comparisons then run on whole
        // days.
        Calendar day = (Calendar) date.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    private void create() {
        String name = editTextName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            editTextName.setError(mContext.getString(R.string.error_message_shall_not_empty));
            return;
        }
        int type = spinnerType.getSelectedItemPosition();
        // Types without a goal send 0.
        double goal = 0;
        if (TYPE_HAS_GOAL[type]) {
            try {
                // An empty entry or text such as "abc" throws and becomes 0. That value, and any
                // negative one such as "-3", is then rejected by the check below.
                goal = Double.parseDouble(editTextGoalValue.getText().toString().trim());
            } catch (NumberFormatException e) {
                goal = 0;
            }
            if (goal <= 0) {
                editTextGoalValue.setError(mContext.getString(R.string.error_message_shall_not_empty));
                return;
            }
        }
        Calendar start = dayStart(startDate);
        Calendar end = dayStart(endDate);
        // Comparing day starts accepts a start of today even when its time has already passed, as
        // with the default startDate.
        if (start.before(dayStart(Calendar.getInstance()))) {
            ((MWMainActivity) mContext).showMsg(R.string.error_message_start_before_today);
            return;
        }
        // Equal days pass, so a one-day challenge is allowed.
        if (start.after(end)) {
            ((MWMainActivity) mContext).showMsg(R.string.error_message_start_behind_end);
            return;
        }
        // The challenge runs to the end of its last day.
        end.add(Calendar.DAY_OF_MONTH, 1);
        // With a start on day 1 and an end on day 7: end becomes day 8 at 00:00, and the minus one
        // second makes the end day 7 at 23:59:59.
        long startSec = start.getTimeInMillis() / 1000;
        long endSec = end.getTimeInMillis() / 1000 - 1;

        layoutLoading.setVisibility(View.VISIBLE);
        // Disabled so further taps cannot send more requests while this one runs; it is re-enabled
        // in onFinish.
        textViewCreate.setEnabled(false);
        CreateChallengeTask task = new CreateChallengeTask(mContext, clubId, name, type, goal,
                mContext.getString(TYPE_UNITS[type]).trim(), startSec, endSec);
        task.setTaskCallback(new CreateChallengeTask.TaskCallback() {
            @Override
            public void onFinish(boolean success) {
                // Once the view has been destroyed, the result is dropped and no views are
                // touched.
                if (getView() == null) {
                    return;
                }
                layoutLoading.setVisibility(View.GONE);
                textViewCreate.setEnabled(true);
                if (success) {
                    // The club screen shows the running challenges again.
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(MwPref.PREF_REFRESH_CLUBINFO));
                    getFragmentManager().popBackStack();
                } else {
                    ((MWMainActivity) mContext).showMsg(R.string.no_network);
                }
            }
        });
        task.execute();
    }
}
