/*
 * Edits and saves the race filter that the server uses to choose races for this user. initViews
 * first sets the race kinds and the sign-up choice from the stored filter, then, if online, asks
 * the server for the offered areas and groups. On success, showOptions fills the area spinner and
 * one check box per group. complete reads the widgets into a choice, keeps it through the
 * preferences, uploads it and pops back. The group check boxes and the server's group list share
 * one index order, which complete relies on. Offline, the spinner and groups stay empty and
 * complete reuses the stored area and groups.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.RaceCondition;
import com.miviria.hikingmap.frgs.utils.GetRaceConditionTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.frgs.utils.SetRaceConditionTask;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.internets.GdInternet;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

/**
 * The race preferences: the area, the race groups, the kinds of races and whether only races open
 * for sign-up are of interest. The areas and groups come from the server; the choice starts from
 * the one kept in the preferences. Complete keeps the choice, sends it to the server (which picks
 * the races of interest with it) and returns; cancel returns without changes.
 */
public class RaceConditionFragment extends MWFragment {

    private static final String TAG = RaceConditionFragment.class.getSimpleName();

    /**
     * Set in onAttach and used for strings, toasts, views and the tasks.
     */
    private Context mContext;
    /**
     * Taken from the activity in onCreate; savedCondition and complete still work when it is null.
     */
    private MwPref mwPref;

    private Spinner spinnerArea;
    private LinearLayout layoutRaceGroup;
    private CheckBox checkRun;
    private CheckBox checkBike;
    private CheckBox checkTriathlon;
    private RadioButton radioShowAll;
    private RadioButton radioShowSignUp;
    private TextView textViewCancel;
    private TextView textViewComplete;
    private ProgressBar progressBar;

    /**
     * The offered areas and groups; null until the server answers.
     */
    private RaceCondition condition;
    /**
     * Entry i belongs to condition.getRaceGroups().get(i); showOptions builds the list and
     * complete reads it.
     */
    private ArrayList<CheckBox> groupChecks = new ArrayList<>();

    public RaceConditionFragment() {

    }

    public static RaceConditionFragment newInstance() {
        return new RaceConditionFragment();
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
        // Read here so that initViews, which runs later in onViewCreated, can use the stored
        // filter.
        mwPref = ((MWMainActivity) getActivity()).getPref();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_race_condition, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are found before initViews uses them.
        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        spinnerArea = (Spinner) view.findViewById(R.id.fragRaceCondition_areaSpinner);
        layoutRaceGroup = (LinearLayout) view.findViewById(R.id.fragRaceCondition_raceGroup);
        checkRun = (CheckBox) view.findViewById(R.id.fragRaceCondition_itemRun);
        checkBike = (CheckBox) view.findViewById(R.id.fragRaceCondition_itemBike);
        checkTriathlon = (CheckBox) view.findViewById(R.id.fragRaceCondition_itemTriathlon);
        radioShowAll = (RadioButton) view.findViewById(R.id.fragRaceCondition_showAll);
        radioShowSignUp = (RadioButton) view.findViewById(R.id.fragRaceCondition_showSignUp);
        textViewCancel = (TextView) view.findViewById(R.id.fragRaceCondition_cancel);
        textViewComplete = (TextView) view.findViewById(R.id.fragRaceCondition_complete);
        progressBar = (ProgressBar) view.findViewById(R.id.fragRaceCondition_progress);
    }

    private void initViews() {
        // The kinds of races and the sign-up choice show the stored choice, or everything.
        RaceCondition saved = savedCondition();
        checkRun.setChecked(saved.isItemRun());
        checkBike.setChecked(saved.isItemBike());
        checkTriathlon.setChecked(saved.isItemTriathlon());
        radioShowSignUp.setChecked(saved.isShowSignUp());
        // Exactly one of the two radio buttons ends up checked.
        radioShowAll.setChecked(!saved.isShowSignUp());

        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves the stored filter untouched.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        textViewComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                complete();
            }
        });

        // Offline the server is never asked and condition stays null, but complete still works on
        // the stored filter.
        if (!GdInternet.isConnect(mContext)) {
            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.GONE);
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        GetRaceConditionTask task = new GetRaceConditionTask(mContext);
        task.setTaskCallback(new GetRaceConditionTask.TaskCallback() {
            @Override
            public void onFinish(boolean isOK, RaceCondition raceCondition) {
                // The progress bar is hidden whether the request succeeded or not.
                progressBar.setVisibility(View.GONE);
                // On failure condition stays null and the spinner and group list stay empty.
                if (isOK && raceCondition != null) {
                    condition = raceCondition;
                    showOptions();
                }
            }
        });
        task.execute();
    }

    /**
     * The stored choice, or a fresh one (everything) when none was kept.
     */
    private RaceCondition savedCondition() {
        // A missing preference or stored filter falls back to a new RaceCondition.
        RaceCondition saved = mwPref != null ? mwPref.getRaceCondition() : null;
        return saved != null ? saved : new RaceCondition();
    }

    /**
     * Fills the area spinner (first entry every area) and one check box a group, checked as
     * stored.
     */
    private void showOptions() {
        RaceCondition saved = savedCondition();

        ArrayList<String> areaNames = new ArrayList<>();
        // Entry 0 is "all areas", so each server area sits one place later in the spinner.
        areaNames.add(mContext.getString(R.string.item_all_area));
        int selection = 0;
        // Picks the stored area by id. If the stored area is the third offered one (i = 2), the
        // selection is 3; with no match it stays 0.
        for (int i = 0; i < condition.getAreas().size(); i++) {
            RaceCondition.Option area = condition.getAreas().get(i);
            areaNames.add(area.getName());
            if (area.getId().equals(saved.getAreaId())) {
                selection = i + 1;
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.text_spinner_race, areaNames);
        adapter.setDropDownViewResource(R.layout.text_spinner_race);
        spinnerArea.setAdapter(adapter);
        spinnerArea.setSelection(selection);

        // The layout and the list are cleared together so their indexes stay in step.
        layoutRaceGroup.removeAllViews();
        groupChecks.clear();
        for (RaceCondition.Option group : condition.getRaceGroups()) {
            CheckBox check = new CheckBox(mContext);
            check.setText(group.getName());
            // A stored filter without group ids leaves every box unchecked.
            check.setChecked(saved.getGroupIds() != null && saved.getGroupIds().contains(group.getId()));
            layoutRaceGroup.addView(check);
            groupChecks.add(check);
        }
    }

    /**
     * Keeps the choice on the offered areas and groups (the stored ones when the server did not
     * answer), sends it and returns.
     */
    private void complete() {
        // When the server answered, choice is the condition object itself, so the offered areas
        // and groups are stored and sent along with the user's picks.
        RaceCondition choice = condition != null ? condition : savedCondition();

        if (condition != null) {
            int pos = spinnerArea.getSelectedItemPosition();
            // Position 0 means all areas and stores null; position 2 stores the id of
            // areas.get(1).
            choice.setAreaId(pos > 0 ? condition.getAreas().get(pos - 1).getId() : null);
            ArrayList<String> groupIds = new ArrayList<>();
            // Group ids are collected by shared index, in the server's group order.
            for (int i = 0; i < groupChecks.size(); i++) {
                if (groupChecks.get(i).isChecked()) {
                    groupIds.add(condition.getRaceGroups().get(i).getId());
                }
            }
            choice.setGroupIds(groupIds);
        }
        // The kinds of races and the sign-up choice are read in both cases, online or not.
        choice.setItemRun(checkRun.isChecked());
        choice.setItemBike(checkBike.isChecked());
        choice.setItemTriathlon(checkTriathlon.isChecked());
        choice.setShowSignUp(radioShowSignUp.isChecked());

        if (mwPref != null) {
            // Kept on the phone before the upload starts, so the result of the upload does not
            // affect it.
            mwPref.tempRaceCondition(choice);
        }

        // Shown until the upload's callback hides it.
        progressBar.setVisibility(View.VISIBLE);
        SetRaceConditionTask task = new SetRaceConditionTask(mContext, choice);
        task.setTaskCallback(new SetRaceConditionTask.TaskCallback() {
            @Override
            public void onFinish(boolean isOK) {
                progressBar.setVisibility(View.GONE);
                // The choice stays kept on the phone even when the server did not take it.
                if (!isOK) {
                    Toast.makeText(mContext, mContext.getString(R.string.upload_failed), Toast.LENGTH_SHORT).show();
                }
                // The races home below builds its view again and loads the races for the choice.
                if (isAdded()) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });
        task.execute();
    }

    /**
     * Page id this fragment answers to in the activity's message dispatch.
     */
    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_SETUP_RACE_CONDITION;
    }

    @Override
    public void msgDispatch(Message msg) {

    }
}
