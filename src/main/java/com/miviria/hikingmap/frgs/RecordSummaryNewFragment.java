/*
 * Lists a person's record summaries, taken from the month entries under each yearly entry of the
 * fetched result, and routes a tapped entry to a detail page chosen by its summary type. onAttach
 * caches the context and MwPref. onCreateView runs preCheck to default to the stored user profile,
 * and onViewCreated binds the views and calls initViews, which shows the loading panel, sets up
 * the header through initTab and starts GetRecordSummaryTask through initList. The task's callback
 * flattens the result into month entries, hands them to RecordSummaryNewAdapter and hides the
 * loading panel. For the user's own view, the header can also show a sync count from a separate
 * status task.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.RecordEditActivity;
import com.miviria.hikingmap.datas.RecordSummaryData;
import com.miviria.hikingmap.datas.RecordSummaryNew;
import com.miviria.hikingmap.datas.RecordSummaryNewAdapter;
import com.miviria.hikingmap.datas.UserProfile;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.GetEpsonSyncStatusTask;
import com.miviria.hikingmap.frgs.utils.GetRecordSummaryTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

public class RecordSummaryNewFragment extends MWFragment {
    private static final String TAG = RecordSummaryNewFragment.class.getSimpleName();

    /**
     * Navigation payload for the summary-info, best-documentary and summary-year pages: the person
     * fields plus the tapped entry's year, month and type, and the entry itself.
     */
    public class Data {
        int year, month;
        long _personal_id = -1;
        String _personal_name;
        boolean _is_personal = true;
        UserProfile _user_profile;
        int type;
        RecordSummaryNew recordSummary;
    }

    private Context mContext;

    private TextView textViewTitle;
    private ListView listView;
    private LinearLayout layoutAdd, layoutLoading, layoutBack;
    String userName;
    /**
     * Stays -1 until a person is supplied; preCheck replaces -1 with the stored profile's uid.
     */
    long uid = -1;
    /**
     * False marks the stored user's own view, as set by preCheck. initTab shows the add button and
     * starts the sync-status check only when it is false.
     */
    boolean isPersonal = true;
    private RecordSummaryNewAdapter recordSummaryNewAdapter;
    private MwPref mwPref;
    UserProfile userProfile;

    public static RecordSummaryNewFragment newInstance(HomeFragment.Personal personal) {
        RecordSummaryNewFragment f = new RecordSummaryNewFragment();
        if (personal != null) {
            f.userProfile = personal._user_profile;
            f.userName = personal._personal_name;
            f.uid = personal._personal_id;
            f.isPersonal = personal._is_personal;
        }
        return f;
    }

    public static RecordSummaryNewFragment newInstance() {
        return new RecordSummaryNewFragment();
    }

    /**
     * mwPref is set here because preCheck, run from onCreateView, reads it. The host must be
     * MWMainActivity for the cast.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        mwPref = ((MWMainActivity) getActivity()).getPref();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preCheck();
        return inflater.inflate(R.layout.frag_record_summary_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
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

    /**
     * Incoming messages are ignored; msgId below reports PAGE_ID_SPORT_SUMMARY as this page's id.
     */
    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_SPORT_SUMMARY;
    }

    private void findViews(View view) {
        textViewTitle = (TextView) view.findViewById(R.id.fragRecordSummaryNew_title);
        layoutAdd = (LinearLayout) view.findViewById(R.id.fragRecordSummaryNew_add);
        listView = (ListView) view.findViewById(R.id.fragRecordSummaryNew_list);
        layoutLoading = (LinearLayout) view.findViewById(R.id.fragRecordSummaryNew_loading);
        layoutBack = (LinearLayout) view.findViewById(R.id.fragRecordSummaryNew_back);
    }

    private void initViews() {
        // Shown before initList starts the load; refreshList hides it when the task reports back.
        layoutLoading.setVisibility(View.VISIBLE);
        initTab();
        initList();
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

    }

    /**
     * Only the syncing case changes the title. When no sync is running, the title set by initTab
     * stays.
     */
    private void checkEpsonStatus() {
        GetEpsonSyncStatusTask getEpsonSyncStatusTask = new GetEpsonSyncStatusTask(mContext);
        getEpsonSyncStatusTask.setupTaskCallback(new GetEpsonSyncStatusTask.TaskCallback() {
            @Override
            public void onFinish(boolean isSyncing, long total) {
                if (isSyncing)
                    refreshTitle("Epson", total);
            }
        });
        getEpsonSyncStatusTask.execute();
    }

    /**
     * A count of zero or below falls back to the plain own-records title. A count of 12, for
     * example, formats item_syncing_count with the platform name and 12.
     */
    private void refreshTitle(String platformName, long syncCount) {
        if (syncCount <= 0) {
            textViewTitle.setText(mContext.getString(R.string.tab_mydaily));
        } else {
            textViewTitle.setText(String.format(mContext.getString(R.string.item_syncing_count), platformName, syncCount));
        }
    }

    private void initList() {
        // The adapter is created and attached before loadSummary starts, so refreshList has a
        // non-null adapter to fill.
        recordSummaryNewAdapter = new RecordSummaryNewAdapter(mContext);
        listView.setAdapter(recordSummaryNewAdapter);
        loadSummary();
        recordSummaryNewAdapter.setAdapterListener(new RecordSummaryNewAdapter.AdapterListener() {
            @Override
            public void onClick(RecordSummaryNew recordSummaryNew) {
                // Routes by the summary type that parseSummaryNew assigned: 0 is the overall
                // entry, 1 a year, and anything else (months are 2) goes to the month selection
                // page.
                int type = recordSummaryNew.getSummaryType();
                Data d = prepareUserData(recordSummaryNew);
                switch (type) {
                    case 0:
                        // For the overall entry, Consts.NEW_SUMMARY_INFO chooses between the
                        // summary-info page and the best-documentary page.
                        if (Consts.NEW_SUMMARY_INFO) {
                            ((MWMainActivity) getActivity()).replaceFragment(FragUtils.FragID.SUMMARY_INFO, false, true, d);
                        } else {
                            ((MWMainActivity) getActivity()).replaceFragment(FragUtils.FragID.BEST_DOCUMENTARY, false, true, d);
                        }
                        break;
                    case 1:
                        ((MWMainActivity) getActivity()).replaceFragment(FragUtils.FragID.SUMMARY_YEAR, false, true, d);
                        break;
                    default:
                        // The month page receives a RecordSummaryData rather than Data, filled
                        // from the fragment's person fields and from d. Nothing opens when the
                        // context is not MWMainActivity.
                        if (mContext != null && mContext instanceof MWMainActivity) {
                            RecordSummaryData recordSummaryData = new RecordSummaryData();
                            recordSummaryData._personal_name = userName;
                            recordSummaryData._personal_id = uid;
                            recordSummaryData._is_personal = isPersonal;
                            recordSummaryData._user_profile = userProfile;
                            recordSummaryData.year = d.year;
                            recordSummaryData.month = d.month;
                            recordSummaryData.type = d.type;
                            recordSummaryData.recordSummary = d.recordSummary;
                            ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.SUMMARY_SELECT, false, true, recordSummaryData);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Snapshots the person fields at tap time together with the entry's year, month and type; the
     * entry object itself is passed by reference.
     */
    private Data prepareUserData(RecordSummaryNew recordSummaryNew) {
        Data d = new Data();
        d._personal_id = uid;
        d._personal_name = userName;
        d._is_personal = isPersonal;
        d._user_profile = userProfile;
        d.year = recordSummaryNew.getYear();
        d.month = recordSummaryNew.getMonth();
        d.type = recordSummaryNew.getSummaryType();
        d.recordSummary = recordSummaryNew;

        return d;
    }

    private void loadSummary() {
        // The uid is sent as text, and the callback passes the result to refreshList.
        GetRecordSummaryTask getRecordSummaryTask = new GetRecordSummaryTask(mContext, String.valueOf(uid));
        getRecordSummaryTask.setTaskCallback(new GetRecordSummaryTask.TaskCallback() {
            @Override
            public void onFinish(RecordSummaryNew recordSummaryNew) {
                refreshList(recordSummaryNew);
            }
        });
        getRecordSummaryTask.execute();
    }

    /**
     * The loading panel is hidden even when the result is null and nothing is added.
     */
    private void refreshList(RecordSummaryNew recordSummaryNew) {
        parseSummaryNew(recordSummaryNew);
        layoutLoading.setVisibility(View.GONE);
    }

    private void parseSummaryNew(RecordSummaryNew recordSummaryNew) {
        if (recordSummaryNew != null) {
            ArrayList<RecordSummaryNew> list = new ArrayList<>();
            // Each level is tagged for the click router: the root gets 0, each year 1 and each
            // month 2. Only months are collected into the list; the root and the years are tagged
            // but not added here.
            recordSummaryNew.setSummaryType(0);

            // Null or empty year and month lists are skipped, so a summary without months yields
            // an empty list. Months keep year order and then each year's own order; two years
            // holding 3 and 2 months give 5 entries.
            if (recordSummaryNew.getSummaryYears() != null && recordSummaryNew.getSummaryYears().size() > 0) {
                for (RecordSummaryNew.RecordSummaryYear recordSummaryYear : recordSummaryNew.getSummaryYears()) {
                    recordSummaryYear.setSummaryType(1);
                    if (recordSummaryYear.getSummaryMonth() != null && recordSummaryYear.getSummaryMonth().size() > 0) {
                        for (RecordSummaryNew m : recordSummaryYear.getSummaryMonth()) {
                            m.setSummaryType(2);
                            list.add(m);
                        }
                    }
                }
            }

            recordSummaryNewAdapter.add(list, true);
        }

    }


    private void initTab() {
        // The user's own view starts the sync-status check, shows the plain title and wires the
        // add button to back out of this page and then open RecordEditActivity. Someone else's
        // view hides the add button and puts the person's name in the title.
        if (!isPersonal) {
            checkEpsonStatus();
            textViewTitle.setText(mContext.getString(R.string.tab_mydaily));
            layoutAdd.setVisibility(View.VISIBLE);
            layoutAdd.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    getActivity().onBackPressed();
                    Intent intent = new Intent(getActivity(), RecordEditActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            layoutAdd.setVisibility(View.GONE);
            textViewTitle.setText(String.format(mContext.getString(R.string.personal_daily), userName));
        }
    }

    /**
     * Fallback for newInstance() or a null Personal: fills uid, name and profile from the stored
     * user profile and marks the view as the user's own. Long.parseLong throws
     * NumberFormatException if that uid is not numeric.
     */
    private void preCheck() {
        if (uid == -1) {
            UserProfile up = mwPref.getUserProfile();
            uid = Long.parseLong(up.uid);
            userName = up.name;
            isPersonal = false;
            this.userProfile = up;
        }
    }

}
