/*
 * Shows one race in a list header, with a plans tab and a records tab below it in the same list. A
 * race comes either as a parcel in the arguments, read in onCreate, or as an id, loaded in
 * initViews. showRace then fills the header, wires the buttons and picks a tab. The plans tab
 * reloads every time it is chosen, while the records tab pages back in time on scroll, using
 * nextRecordTime and isLoadingRecords. Both kinds of load share reloadBar. Planning and cancelling
 * go through tasks that receive the header and the attend button.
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
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.Race;
import com.miviria.hikingmap.datas.RaceItem;
import com.miviria.hikingmap.datas.RacePlan;
import com.miviria.hikingmap.datas.RacePlanAdapter;
import com.miviria.hikingmap.datas.RaceRecordAdapter;
import com.miviria.hikingmap.datas.TrainingRecord;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.GetRaceByIdTask;
import com.miviria.hikingmap.frgs.utils.GetRacePlansTask;
import com.miviria.hikingmap.frgs.utils.LoadRaceRecordTaskNew;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.frgs.utils.RaAddPlanTask;
import com.miviria.hikingmap.frgs.utils.RaRemovePlanTask;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;
import com.miviria.hikingmap.views.dlgs.SimpleDlg;

import java.util.ArrayList;

/**
 * One race: its date, place, organizer, sign-up period, score and items above a list of either
 * the plans users made for it or the records of it. The user can plan to attend (choosing the
 * item, with a comment) or cancel the plan, and open the race's more info, its ratings or a new
 * record of it. Opened with a race id, the race is loaded first.
 */
public class RaceDetailFragmentNew extends MWFragment {

    private static final String TAG = RaceDetailFragmentNew.class.getSimpleName();
    /**
     * Each factory sets only one of these two keys.
     */
    private static final String ARG_RACE = "ARG_RACE";
    private static final String ARG_RACE_ID = "ARG_RACE_ID";

    private Context mContext;
    private MwPref mwPref;
    /**
     * Null until read from the arguments or loaded by id; showRace and every list load require it.
     */
    private Race mRace;

    private TextView textViewRaceName;
    private ListView listView;
    /**
     * Shared by the race, plan and record loads.
     */
    private ProgressBar reloadBar;

    /**
     * Inflated by hand and added as the list's header, so it scrolls with the rows.
     */
    private RelativeLayout layoutInfo;
    private TextView textViewDate;
    private TextView textViewPlace;
    private TextView textViewHost;
    private TextView textViewSignUp;
    private LinearLayout layoutScore;
    private RatingBar ratingBarScore;
    private TextView textViewScore;
    private TextView textViewItems;
    private Button buttonAttend;
    private Button buttonMore;
    private Button buttonRating;
    private Button buttonAddRecord;
    private RadioGroup radioGroupTabs;

    /**
     * Both adapters are built in showRace; the list shows one at a time, by tab.
     */
    private RacePlanAdapter planAdapter;
    private RaceRecordAdapter recordAdapter;

    /**
     * Where the next page of records starts (seconds, 0 for now); -1 once a page came back empty.
     */
    private long nextRecordTime = 0;
    /**
     * Stops overlapping record requests, and keeps reloadBar up when the plans finish first.
     */
    private boolean isLoadingRecords = false;

    public RaceDetailFragmentNew() {

    }

    /**
     * The race travels as a Parcelable, so showRace can run without a request.
     */
    public static RaceDetailFragmentNew newInstance(Race race) {
        RaceDetailFragmentNew fragment = new RaceDetailFragmentNew();
        Bundle args = new Bundle();
        args.putParcelable(ARG_RACE, race);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only the id is stored; initViews loads the race.
     */
    public static RaceDetailFragmentNew newInstance(String raceId) {
        RaceDetailFragmentNew fragment = new RaceDetailFragmentNew();
        Bundle args = new Bundle();
        args.putString(ARG_RACE_ID, raceId);
        fragment.setArguments(args);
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
        mwPref = ((MWMainActivity) getActivity()).getPref();
        // Read only when no race is held yet; with only an id in the arguments, this gives null.
        if (mRace == null && getArguments() != null) {
            mRace = getArguments().getParcelable(ARG_RACE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_race_detail_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        textViewRaceName = (TextView) view.findViewById(R.id.fragRaceDetailNew_raceName);
        listView = (ListView) view.findViewById(R.id.fragRaceDetailNew_list);
        reloadBar = (ProgressBar) view.findViewById(R.id.fragRaceDetailNew_reloadBar);

        // Inflated with the list as parent only for layout params; addHeaderView attaches it
        // later.
        layoutInfo = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.view_race_info, listView, false);
        textViewDate = (TextView) layoutInfo.findViewById(R.id.viewRaceInfo_date);
        textViewPlace = (TextView) layoutInfo.findViewById(R.id.viewRaceInfo_place);
        textViewHost = (TextView) layoutInfo.findViewById(R.id.viewRaceInfo_host);
        textViewSignUp = (TextView) layoutInfo.findViewById(R.id.viewRaceInfo_signUp);
        layoutScore = (LinearLayout) layoutInfo.findViewById(R.id.viewRaceInfo_scoreFrame);
        ratingBarScore = (RatingBar) layoutInfo.findViewById(R.id.viewRaceInfo_score);
        textViewScore = (TextView) layoutInfo.findViewById(R.id.viewRaceInfo_scoreText);
        textViewItems = (TextView) layoutInfo.findViewById(R.id.viewRaceInfo_items);
        buttonAttend = (Button) layoutInfo.findViewById(R.id.viewRaceInfo_attend);
        buttonMore = (Button) layoutInfo.findViewById(R.id.viewRaceInfo_more);
        buttonRating = (Button) layoutInfo.findViewById(R.id.viewRaceInfo_rating);
        buttonAddRecord = (Button) layoutInfo.findViewById(R.id.viewRaceInfo_addRecord);
        radioGroupTabs = (RadioGroup) layoutInfo.findViewById(R.id.viewRaceInfo_tabs);
    }

    private void initViews() {
        // The header cannot be selected, and it stays hidden until a race is shown.
        listView.addHeaderView(layoutInfo, null, false);
        layoutInfo.setVisibility(View.GONE);

        // A race passed in shows at once, without a request.
        if (mRace != null) {
            showRace();
            return;
        }

        String raceId = getArguments() != null ? getArguments().getString(ARG_RACE_ID) : null;
        // Without a race or an id, the screen stays empty.
        if (raceId == null) {
            return;
        }
        reloadBar.setVisibility(View.VISIBLE);
        GetRaceByIdTask task = new GetRaceByIdTask(mContext, raceId);
        task.setTaskCallback(new GetRaceByIdTask.TaskCallback() {
            @Override
            public void onFinish(Race race) {
                // A reply after the fragment has left is ignored.
                if (!isAdded()) {
                    return;
                }
                reloadBar.setVisibility(View.GONE);
                if (race != null) {
                    mRace = race;
                    showRace();
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.execute();
    }

    private void showRace() {
        textViewRaceName.setText(mRace.getName());
        layoutInfo.setVisibility(View.VISIBLE);

        textViewDate.setText(mRace.getDate());
        showOptionalText(textViewPlace, R.string.item_race_start_location, mRace.getPlace());
        showOptionalText(textViewHost, R.string.item_race_host, mRace.getRace_host());

        // The sign-up period shows when either end is set; a missing end stays blank.
        long start = Consts.getDateToLongNew(mRace.getSignupDate(), Consts.DATEFORMAT_YMD_HMS);
        long end = Consts.getDateToLongNew(mRace.getSignupEnd(), Consts.DATEFORMAT_YMD_HMS);
        // Only values above 0 count as a set date.
        if (start > 0 || end > 0) {
            textViewSignUp.setText(String.format(mContext.getString(R.string.item_race_apply),
                    start > 0 ? Consts.getDateFormatWithType(start, Consts.DATEFORMAT_YMD) : "",
                    end > 0 ? Consts.getDateFormatWithType(end, Consts.DATEFORMAT_YMD) : ""));
            textViewSignUp.setVisibility(View.VISIBLE);
        } else {
            textViewSignUp.setVisibility(View.GONE);
        }

        // The score block shows only for a positive average, with the rating count in its text.
        if (mRace.getAverage_score() > 0) {
            ratingBarScore.setRating(mRace.getAverage_score());
            textViewScore.setText(String.format(mContext.getString(R.string.item_score_description),
                    mRace.getAverage_score(), mRace.getRating_count()));
            layoutScore.setVisibility(View.VISIBLE);
        } else {
            layoutScore.setVisibility(View.GONE);
        }

        // Item names are joined with " / ", for example two items give "A / B".
        StringBuilder items = new StringBuilder();
        if (mRace.getRaceItems() != null) {
            for (RaceItem item : mRace.getRaceItems()) {
                if (items.length() > 0) {
                    items.append(" / ");
                }
                items.append(mRace.getRaceItemString(item.getId()));
            }
        }
        textViewItems.setText(items.toString());
        textViewItems.setVisibility(items.length() > 0 ? View.VISIBLE : View.GONE);

        // The button offers cancelling when a planned item exists, and attending otherwise.
        buttonAttend.setText(mRace.getPlanedRaceItem() != null ? R.string.cancel_attend : R.string.will_attend);
        buttonAttend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tasks change the button's text and the race's plan once the server agreed.
                if (mRace.getPlanedRaceItem() != null) {
                    // Cancels right away without asking, passing the header and the button for the
                    // task to update.
                    new RaRemovePlanTask(mContext, mRace, layoutInfo, buttonAttend).execute();
                } else {
                    showPlanDlg();
                }
            }
        });
        // The more info, rating and add-record buttons each open a page for this race through the
        // activity.
        buttonMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.RACE_INFO_MORE, false, true, mRace);
            }
        });
        buttonRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.RACE_RATING_LIST, false, true, mRace);
            }
        });
        buttonAddRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.RACE_RECORD_NEW, false, true, mRace);
            }
        });

        // showRace rebuilds both adapters and resets paging, so data from an earlier run is not
        // kept.
        planAdapter = new RacePlanAdapter(mContext, mRace);
        recordAdapter = new RaceRecordAdapter(mContext, mwPref);
        nextRecordTime = 0;

        radioGroupTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showTab(checkedId);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Records page on: the next page is asked for when the last record comes into view.
                if (radioGroupTabs.getCheckedRadioButtonId() == R.id.viewRaceInfo_tabRecord
                        && recordAdapter.getCount() > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount
                        && !isLoadingRecords && nextRecordTime > 0) {
                    loadRecords();
                }
            }
        });

        // Keeps the records tab if it is already checked; otherwise checks and shows the plans
        // tab.
        if (radioGroupTabs.getCheckedRadioButtonId() == R.id.viewRaceInfo_tabRecord) {
            showTab(R.id.viewRaceInfo_tabRecord);
        } else {
            radioGroupTabs.check(R.id.viewRaceInfo_tabPlan);
            showTab(R.id.viewRaceInfo_tabPlan);
        }
    }

    /**
     * Formats value into the string resource, and hides the view when value is null or empty.
     */
    private void showOptionalText(TextView textView, int formatRes, String value) {
        if (!TextUtils.isEmpty(value)) {
            textView.setText(String.format(mContext.getString(formatRes), value));
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * The plans are loaded each time their tab is chosen, so a plan made or cancelled shows; the
     * records load their first page once.
     */
    private void showTab(int checkedId) {
        if (checkedId == R.id.viewRaceInfo_tabRecord) {
            listView.setAdapter(recordAdapter);
            // The first page loads only while nothing is shown and paging has not started; -1,
            // meaning no more pages, also blocks it.
            if (recordAdapter.getCount() == 0 && nextRecordTime == 0 && !isLoadingRecords) {
                loadRecords();
            }
        } else {
            listView.setAdapter(planAdapter);
            loadPlans();
        }
    }

    private void loadPlans() {
        reloadBar.setVisibility(View.VISIBLE);
        GetRacePlansTask task = new GetRacePlansTask(mContext, mRace.getId());
        task.setTaskCallback(new GetRacePlansTask.TaskCallback() {
            @Override
            public void onFinish(ArrayList<RacePlan> plans) {
                if (!isAdded()) {
                    return;
                }
                // The bar stays up if a record page is still on its way.
                reloadBar.setVisibility(isLoadingRecords ? View.VISIBLE : View.GONE);
                if (plans != null) {
                    planAdapter.add(plans, true);
                }
            }
        });
        task.execute();
    }

    private void loadRecords() {
        // Set before the request starts, so onScroll cannot fire a second one for the same page.
        isLoadingRecords = true;
        reloadBar.setVisibility(View.VISIBLE);
        LoadRaceRecordTaskNew task = new LoadRaceRecordTaskNew(mContext, mRace.getId(), nextRecordTime);
        task.setTaskCallback(new LoadRaceRecordTaskNew.TaskCallback() {
            @Override
            public void onFinish(ArrayList<TrainingRecord> trainingRecords) {
                // Cleared even if the fragment has left, so the flag never sticks.
                isLoadingRecords = false;
                if (!isAdded()) {
                    return;
                }
                reloadBar.setVisibility(View.GONE);
                if (trainingRecords.size() > 0) {
                    // Pages go back in time: the next one ends just before the oldest record here.
                    nextRecordTime = trainingRecords.get(trainingRecords.size() - 1)._create_time - 1;
                    recordAdapter.add(trainingRecords, false);
                } else {
                    // An empty page ends paging, since onScroll needs a value above 0.
                    nextRecordTime = -1;
                }
            }
        });
        task.execute();
    }

    /**
     * The item to attend (preset to the first) and an optional comment; OK sends the plan.
     */
    private void showPlanDlg() {
        // items and names are filled in step, so a spinner position indexes both.
        final ArrayList<RaceItem> items = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        if (mRace.getRaceItems() != null) {
            for (RaceItem item : mRace.getRaceItems()) {
                items.add(item);
                names.add(mRace.getRaceItemString(item.getId()));
            }
        }

        View view = LayoutInflater.from(mContext).inflate(R.layout.dialogfrag_update_race_plan, null);
        final Spinner spinnerItem = (Spinner) view.findViewById(R.id.dialogFragUpdateRacePlan_item);
        final EditText editTextComment = (EditText) view.findViewById(R.id.dialogFragUpdateRacePlan_comment);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.text_spinner_race, names);
        adapter.setDropDownViewResource(R.layout.text_spinner_race);
        spinnerItem.setAdapter(adapter);

        SimpleDlg dlg = new SimpleDlg(mContext);
        dlg.setTitle(R.string.will_attend);
        dlg.setView(view);
        dlg.setOnOkClick(new SimpleDlg.onOKClick() {
            @Override
            public void okClick(View v) {
                int pos = spinnerItem.getSelectedItemPosition();
                // With no items, the spinner has no selection, so the position is out of range and
                // only a hint shows.
                if (pos < 0 || pos >= items.size()) {
                    Toast.makeText(mContext, mContext.getString(R.string.please_choose_race_item), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The comment is trimmed and may be empty.
                String comment = editTextComment.getText().toString().trim();
                new RaAddPlanTask(mContext, mRace, items.get(pos).getId(), comment, layoutInfo, buttonAttend).execute();
            }
        });

        // Any dialog left with the same tag is removed first, and the back stack entry lets Back
        // close this one.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("simple_dlg_tag");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        dlg.show(ft, "simple_dlg_tag");
    }

    /**
     * Page id this fragment answers to in the activity's message dispatch.
     */
    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_RACE_DETAIL;
    }

    @Override
    public void msgDispatch(Message msg) {

    }
}
