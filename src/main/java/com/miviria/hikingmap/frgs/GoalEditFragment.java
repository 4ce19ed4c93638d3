/*
 * Lets the signed-in user edit three monthly distance goals and send them to the server. One of
 * three factory methods picks the starting state: no data, a home-screen Personal whose profile
 * goal fills the fields, or a message shown in a banner above them. onAttach must run before
 * onViewCreated, because getGoal falls back to the MwPref obtained from the hosting
 * MWMainActivity. saveGoal builds a goal for the current year and month and runs SetUserGoalTask.
 * On success it copies the values into the Personal, shows a message and goes back.
 */
package com.miviria.hikingmap.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.UserProfile;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.frgs.utils.SetUserGoalTask;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;

/**
 * Edits the month's distance goals (run, ride, swim, in km) of the signed-in user. Opened from the
 * home screen with its Personal, or by GetUserGoalMsgTask with the server's cheer-up text, which
 * is then shown above the goals. Saving sends the goal to the server and goes back.
 */
public class GoalEditFragment extends MWFragment {
    private static final String TAG = "GoalEditFragment";

    private Context mContext;
    private MwPref mwPref;
    /**
     * Set only by newInstance(Personal). After a successful save, its profile goal is overwritten
     * field by field.
     */
    private HomeFragment.Personal personal;
    /**
     * Set only by newInstance(String). When it is null or empty, the banner is hidden.
     */
    private String cheerUpMsg;

    private LinearLayout layoutBack;
    private LinearLayout layoutCheerUp;
    private TextView textViewCheerUp;
    private EditText editRunGoal;
    private EditText editBikeGoal;
    private EditText editSwimGoal;
    private TextView textViewComplete;
    private LinearLayout layoutLoading;

    public static GoalEditFragment newInstance() {
        return new GoalEditFragment();
    }

    public static GoalEditFragment newInstance(HomeFragment.Personal personal) {
        GoalEditFragment fragment = new GoalEditFragment();
        // Kept in a plain field rather than the arguments Bundle, so it exists only on this
        // instance.
        fragment.personal = personal;
        return fragment;
    }

    public static GoalEditFragment newInstance(String msg) {
        GoalEditFragment fragment = new GoalEditFragment();
        fragment.cheerUpMsg = msg;
        return fragment;
    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_GOALEDIT;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The cast requires the host to be MWMainActivity. Its prefs give the stored profile that
        // getGoal falls back to.
        mwPref = ((MWMainActivity) context).getPref();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_goal_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        layoutBack = view.findViewById(R.id.goalEditFrag_backLayout);
        layoutCheerUp = view.findViewById(R.id.goalEditFrag_cheerUpLayout);
        textViewCheerUp = view.findViewById(R.id.goalEditFrag_cheerUpText);
        editRunGoal = view.findViewById(R.id.goalEditFrag_runGoalText);
        editBikeGoal = view.findViewById(R.id.goalEditFrag_bikeGoalText);
        editSwimGoal = view.findViewById(R.id.goalEditFrag_swimGoalText);
        textViewComplete = view.findViewById(R.id.goalEditFrag_complete);
        layoutLoading = view.findViewById(R.id.goalEditFrag_loading);

        if (!TextUtils.isEmpty(cheerUpMsg)) {
            layoutCheerUp.setVisibility(View.VISIBLE);
            textViewCheerUp.setText(cheerUpMsg);
        } else {
            layoutCheerUp.setVisibility(View.GONE);
        }

        // getGoal never returns null, so the three fields always get text; a new Goal shows its
        // default values.
        UserProfile.Goal goal = getGoal();
        editRunGoal.setText(String.valueOf(goal.run_goal));
        editBikeGoal.setText(String.valueOf(goal.bike_goal));
        editSwimGoal.setText(String.valueOf(goal.swimming_goal));

        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        textViewComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveGoal();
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

    /** The goal the home screen handed over, else the one kept in the prefs. */
    private UserProfile.Goal getGoal() {
        // Prefers the goal handed over by the home screen, then the stored profile, then an empty
        // goal.
        if (personal != null && personal._user_profile != null && personal._user_profile.goal != null) {
            return personal._user_profile.goal;
        }
        UserProfile profile = mwPref.getUserProfile();
        if (profile != null && profile.goal != null) {
            return profile.goal;
        }
        return new UserProfile.Goal();
    }

    private void saveGoal() {
        // Time.month is 0-based, hence the +1 below: a month stored as 2 in Time is sent as 3.
        Time time = new Time();
        time.setToNow();
        // Final so the task callback can read it when copying into the Personal.
        final UserProfile.Goal goal = new UserProfile.Goal();
        goal.year = time.year;
        goal.month = time.month + 1;
        goal.run_goal = parseGoal(editRunGoal);
        goal.bike_goal = parseGoal(editBikeGoal);
        goal.swimming_goal = parseGoal(editSwimGoal);

        // Stays visible until onFinish hides it.
        layoutLoading.setVisibility(View.VISIBLE);
        SetUserGoalTask task = new SetUserGoalTask(mContext, goal);
        task.setTaskCallback(new SetUserGoalTask.TaskCallback() {
            @Override
            public void onFinish(boolean success) {
                // Hidden before the activity check, so it clears even when the fragment has since
                // been detached.
                layoutLoading.setVisibility(View.GONE);
                // The fragment may have left its activity while the request ran; in that case
                // nothing more is done.
                if (getActivity() == null) {
                    return;
                }
                if (success) {
                    if (personal != null && personal._user_profile != null) {
                        if (personal._user_profile.goal == null) {
                            personal._user_profile.goal = new UserProfile.Goal();
                        }
                        // Copies into the existing object instead of replacing it, so the
                        // reference the home screen holds sees the new values.
                        UserProfile.Goal shown = personal._user_profile.goal;
                        shown.year = goal.year;
                        shown.month = goal.month;
                        shown.run_goal = goal.run_goal;
                        shown.bike_goal = goal.bike_goal;
                        shown.swimming_goal = goal.swimming_goal;
                    }
                    ((MWMainActivity) getActivity()).showMsg(R.string.save_success);
                    // Goes back only on success; after a failure the screen stays open with the
                    // entered values.
                    getActivity().onBackPressed();
                } else {
                    ((MWMainActivity) getActivity()).showMsg(R.string.save_failed);
                }
            }
        });
        task.execute();
    }

    /** An empty or unreadable entry counts as no goal (0 km). */
    private int parseGoal(EditText editText) {
        try {
            // trim lets " 12 " read as 12. "1.5" throws, because parseInt accepts whole numbers
            // only, so it becomes 0.
            return Integer.parseInt(editText.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
