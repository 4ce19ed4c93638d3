/*
 * Shows the user's training plan as a list, and its options menu opens the setup screen or resets
 * the plan. onViewCreated creates the adapter and starts loadPlan. loadPlan's background task
 * passes its sessions to PlanAdapter.setPlan, which flattens them into two parallel lists, row
 * types and rows, that getView reads by position. Reset runs a delete task whose callback calls
 * loadPlan again, so the list then shows either what remains or the single set-up row. Each task
 * callback checks isAdded first, because it may arrive after the fragment has left its activity.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.contents.TrainingPlan;
import com.miviria.hikingmap.frgs.utils.DeleteTrainingPlanTask;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.GetTrainingPlanTask;
import com.miviria.hikingmap.frgs.utils.GetUserRunLevel;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.frgs.utils.TaskResult;

import java.util.ArrayList;

/**
 * The user's training plan: its workouts by date under phase and week headers, each opening its
 * sessions. Without a plan the list offers to set one up. The menu sets up a plan or resets the
 * current one (deleted on the phone and the server).
 */
public class TrainingPlanFragment extends MWFragment {

    private static final String TAG = TrainingPlanFragment.class.getSimpleName();

    /**
     * Set in onAttach and cast to MWMainActivity for every screen change, so this fragment works
     * only inside that activity. The adapter also inflates its rows with it.
     */
    private Context mContext;
    private ListView listView;
    private ProgressBar loadingBar;
    /**
     * Created once per view in onViewCreated. loadPlan's callback feeds it, so loadPlan must not
     * run before this is set.
     */
    private PlanAdapter adapter;

    public TrainingPlanFragment() {

    }

    public static TrainingPlanFragment newInstance() {
        return new TrainingPlanFragment();
    }

    @Override
    public void onResume() {
        // Registers with the main activity while resumed and unregisters in onPause, so the two
        // calls stay paired.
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
        // Without this, onCreateOptionsMenu is never called, and neither the set-up item nor the
        // reset item appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_training_plan, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(R.id.fragTrainingPlan_list);
        loadingBar = (ProgressBar) view.findViewById(R.id.fragTrainingPlan_loading);

        adapter = new PlanAdapter();
        listView.setAdapter(adapter);
        // Runs on every new view, so returning here after the setup screen pops shows the new
        // plan.
        loadPlan();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.training_plan_setting, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Set-up opens the setup screen, reset deletes and reloads, and any other item goes to the
        // superclass.
        if (id == R.id.trainingPlanSetting_setup) {
            ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.TRAINING_PLAN_SETUP, false, true, null);
            return true;
        } else if (id == R.id.trainingPlanSetting_reset) {
            resetPlan();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The plan kept on the phone, or the server's when the phone has none. With a plan the run
     * level and paces are fetched as well, for the sessions' paces.
     */
    private void loadPlan() {
        // Stays visible until the callback below hides it. After a reset it also stays on until
        // this reload finishes.
        loadingBar.setVisibility(View.VISIBLE);
        GetTrainingPlanTask task = new GetTrainingPlanTask(mContext);
        task.hook(new GetTrainingPlanTask.TaskCallback() {
            @Override
            public void onGetTrainingPlanTaskFinish(TaskResult result, ArrayList<TrainingPlan> results) {
                // The task may finish after the fragment is detached, and then its views and
                // adapter must not be touched.
                if (!isAdded()) {
                    return;
                }
                loadingBar.setVisibility(View.GONE);
                // Also called with null or empty results, so the list then shows the set-up row
                // instead of the old plan.
                adapter.setPlan(results);
                if (results != null && results.size() > 0) {
                    // Only runs when there is at least one session. Its result is not read here.
                    new GetUserRunLevel(mContext).execute();
                }
            }
        });
        task.execute();
    }

    private void resetPlan() {
        loadingBar.setVisibility(View.VISIBLE);
        DeleteTrainingPlanTask task = new DeleteTrainingPlanTask(mContext);
        task.hook(new DeleteTrainingPlanTask.TaskCallback() {
            @Override
            public void onDeleteTrainingPlanTaskFinish() {
                // The delete's outcome is not checked: the list is reloaded either way and shows
                // whatever plan remains.
                if (isAdded()) {
                    loadPlan();
                }
            }
        });
        task.execute();
    }

    @Override
    public int msgId() {
        // This screen handles no messages; msgDispatch is empty.
        return 0;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    /**
     * One row a workout (its first session stands for it), with a header row wherever the phase
     * or the week changes; a single row to set up a plan when there is none.
     */
    private class PlanAdapter extends BaseAdapter {
        /**
         * Values 0 to 3 serve as view types, and ListView requires them to lie below
         * getViewTypeCount, so a recycled row always has the layout of its type.
         */
        private static final int TYPE_PHASE = 0;
        private static final int TYPE_WEEK = 1;
        private static final int TYPE_WORKOUT = 2;
        private static final int TYPE_ADD = 3;

        /**
         * Kept in step with rows: index i of both lists describes list position i.
         */
        private final ArrayList<Integer> types = new ArrayList<>();
        private final ArrayList<TrainingPlan> rows = new ArrayList<>();

        void setPlan(ArrayList<TrainingPlan> plan) {
            types.clear();
            rows.clear();
            if (plan == null || plan.isEmpty()) {
                types.add(TYPE_ADD);
                rows.add(null);
            } else {
                // -1 is taken to match no real id, phase or week, so the first session always
                // opens a phase header, a week header and a workout row.
                int lastWorkout = -1;
                int lastPhase = -1;
                int lastWeek = -1;
                for (TrainingPlan session : plan) {
                    // Only back-to-back sessions with the same workout id fold into one row, so
                    // the plan is expected to list each workout's sessions together. E.g. workout
                    // ids 5, 5, 6, all in phase 1 week 1, give phase 1, week 1, workout 5, workout
                    // 6.
                    if (session.getWorkoutId() == lastWorkout) {
                        continue;
                    }
                    lastWorkout = session.getWorkoutId();
                    if (session.getWorkoutPhase() != lastPhase) {
                        lastPhase = session.getWorkoutPhase();
                        // A new phase forces a week header even when the week number repeats, e.g.
                        // week 1 of phase 2 after week 1 of phase 1.
                        lastWeek = -1;
                        types.add(TYPE_PHASE);
                        rows.add(session);
                    }
                    if (session.getWorkoutWeek() != lastWeek) {
                        lastWeek = session.getWorkoutWeek();
                        types.add(TYPE_WEEK);
                        rows.add(session);
                    }
                    types.add(TYPE_WORKOUT);
                    rows.add(session);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Must stay equal to the number of TYPE_ constants.
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            return types.get(position);
        }

        @Override
        public boolean isEnabled(int position) {
            // No row takes list clicks. Workout rows and the set-up button get their own click
            // listeners in getView instead.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Null for the set-up row, and only that row's branch, which never reads it, sees it.
            final TrainingPlan session = rows.get(position);
            switch (types.get(position)) {
                case TYPE_PHASE:
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.item_training_plan_phase, parent, false);
                    }
                    ((TextView) convertView.findViewById(R.id.itemTrainingPlanPhase_title)).setText(
                            String.format(mContext.getString(R.string.training_plan_phase), session.getWorkoutPhase()));
                    break;
                case TYPE_WEEK:
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.item_training_plan_week, parent, false);
                    }
                    ((TextView) convertView.findViewById(R.id.itemTrainingPlanWeek_title)).setText(
                            String.format(mContext.getString(R.string.training_plan_week), session.getWorkoutWeek()));
                    break;
                case TYPE_WORKOUT:
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.item_training_plan_workout, parent, false);
                    }
                    bindWorkout(convertView, session);
                    break;
                case TYPE_ADD:
                // Any unknown type is also drawn as the set-up row.
                default:
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.item_add_training_plan, parent, false);
                    }
                    // The listener is set on every bind, so a recycled row always has it.
                    convertView.findViewById(R.id.itemAddTrainingPlan_add).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.TRAINING_PLAN_SETUP, false, true, null);
                        }
                    });
                    break;
            }
            return convertView;
        }

        /**
         * A muscle workout is titled by its purpose, any other by its total minutes, as on the
         * workout's own page.
         */
        private void bindWorkout(View row, final TrainingPlan session) {
            // This one check decides both the icon and the title. Any type other than MUSCLE is
            // shown as a run.
            boolean isMuscle = TrainingPlanDetailFragment.WorkoutRaceTypeIdEnum.valueOf(session.getWorkoutRaceTypeId())
                    == TrainingPlanDetailFragment.WorkoutRaceTypeIdEnum.MUSCLE;
            ((TextView) row.findViewById(R.id.itemTrainingPlanWorkout_date)).setText(session.getWorkoutDate());
            ((ImageView) row.findViewById(R.id.itemTrainingPlanWorkout_type)).setImageResource(
                    isMuscle ? R.drawable.ic_c4g_muscle : R.drawable.ic_c4g_run);
            ((TextView) row.findViewById(R.id.itemTrainingPlanWorkout_title)).setText(isMuscle
                    ? session.getWorkoutPurpose()
                    : String.format(mContext.getString(R.string.training_plan_workout_total_mins), session.getWorkoutMins()));
            ((TextView) row.findViewById(R.id.itemTrainingPlanWorkout_desc)).setText(session.getWorkoutDescription());
            // Set on every bind, so a recycled row opens its current workout; the workout id goes
            // to the detail screen.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.TRAINING_PLAN_DETAIL, false, true, session.getWorkoutId());
                }
            });
        }
    }
}
