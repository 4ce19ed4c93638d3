/*
 * Lists races page by page, driven by startMillis (the chosen day), nextMillis (where the next
 * page begins) and countryId. onCreate fixes the start day and the user's country; initViews wires
 * the date picker, search button, pull-to-refresh and end-of-list scrolling. Search, pull and
 * scroll each call loadRaces, which runs a GetRacesTask and feeds its result to EventRaceAdapter.
 * isLoading and loadGeneration keep page loads from overlapping and let a fresh load win over any
 * load still running. Countries load once on the activity's background handler and fill the
 * location spinner on its UI handler.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.datas.EventRaceAdapter;
import com.miviria.hikingmap.datas.Race;
import com.miviria.hikingmap.datas.mgrs.CountryMgr;
import com.miviria.hikingmap.frgs.utils.GetRacesTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.internets.GdInternet;
import com.miviria.hikingmap.utils.prefs.MwPref;
import com.miviria.hikingmap.views.DatePickerView;
import com.miviria.hikingmap.views.dlgs.SimpleDlg;

import java.util.ArrayList;
import java.util.Calendar;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Every race from a day on, under sticky date headers, in one country and optionally of one kind
 * (race_item_filter). The search button loads the list for the chosen country, kind and day;
 * pulling down loads it again; reaching the end loads the races after the last one shown.
 */
public class RaceListFragment extends MWFragment {

    private static final String TAG = RaceListFragment.class.getSimpleName();
    private static final String ARG_DATE = "ARG_DATE";
    /**
     * 86,400,000 ms, used to step the next page past the last race's day.
     */
    private static final long ONE_DAY_MILLIS = 24L * 60 * 60 * 1000;

    private Context mContext;
    private MwPref mwPref;

    private SwipeRefreshLayout swipeLayout;
    private StickyListHeadersListView listView;
    private Spinner spinnerLocation;
    private Spinner spinnerFilter;
    private TextView textViewDate;
    private ImageView imageViewSearch;

    private EventRaceAdapter adapter;
    private CountryMgr countryMgr;

    /**
     * The country sent with every load: 0 unless the user's profile has one, and replaced by the
     * spinner's choice on search.
     */
    private int countryId = 0;
    /**
     * Local midnight of the first day listed, in milliseconds.
     */
    private long startMillis;
    /**
     * Where the next page starts, in milliseconds; -1 when the last page was empty.
     */
    private long nextMillis = -1;
    /**
     * True from the start of any load until a result of the current generation arrives; while it
     * is set, scrolling asks for no further page.
     */
    private boolean isLoading = false;
    /**
     * Counts fresh loads; a result from an earlier one is dropped.
     */
    private int loadGeneration = 0;

    public RaceListFragment() {

    }

    public static RaceListFragment newInstance() {
        return new RaceListFragment();
    }

    /**
     * The list starts on the given day, "yyyy-MM-dd".
     */
    public static RaceListFragment newInstance(String date) {
        RaceListFragment fragment = new RaceListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DATE, date);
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
        if (mwPref != null && mwPref.getUserProfile() != null) {
            countryId = mwPref.getUserProfile().country_id;
        }

        // A day that does not parse, or none, starts the list today.
        long startSec = 0;
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString(ARG_DATE))) {
            startSec = Consts.getDateToLongNew(getArguments().getString(ARG_DATE), Consts.DATEFORMAT_YMD_2);
        }
        Calendar start = Calendar.getInstance();
        if (startSec > 0) {
            // The value from getDateToLongNew is treated here as seconds, hence the factor of
            // 1000; setStartDay then drops the time of day.
            start.setTimeInMillis(startSec * 1000);
        }
        setStartDay(start);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_race_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragRaceList_swipeLayout);
        listView = (StickyListHeadersListView) view.findViewById(R.id.fragRaceList_stickyListView);
        spinnerLocation = (Spinner) view.findViewById(R.id.fragRaceList_spinnerLocation);
        spinnerFilter = (Spinner) view.findViewById(R.id.fragRaceList_filterItem);
        textViewDate = (TextView) view.findViewById(R.id.fragRaceList_date);
        imageViewSearch = (ImageView) view.findViewById(R.id.fragRaceList_search);
    }

    private void initViews() {
        // The adapter exists before any load starts, so every onFinish has one to add to.
        adapter = new EventRaceAdapter(mContext);
        listView.setAdapter(adapter);

        ArrayAdapter<CharSequence> filterAdapter = ArrayAdapter.createFromResource(mContext, R.array.race_item_filter, R.layout.text_spinner_race);
        filterAdapter.setDropDownViewResource(R.layout.text_spinner_race);
        spinnerFilter.setAdapter(filterAdapter);

        showDate();
        textViewDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDlg();
            }
        });

        imageViewSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the countries arrive, countryMgr is null and the search keeps the current
                // countryId; a position that maps to -1 keeps it as well.
                if (countryMgr != null) {
                    int id = countryMgr.pos2Id(spinnerLocation.getSelectedItemPosition());
                    if (id != -1) {
                        countryId = id;
                    }
                }
                // A search always loads from startMillis, so a day picked in the dialog takes
                // effect here or on the next pull.
                loadRaces(startMillis, true);
            }
        });

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRaces(startMillis, true);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The next page is asked for once the last race comes into view.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && !isLoading && nextMillis > 0) {
                    // nextMillis is -1 before the first page and after an empty one, so scrolling
                    // alone never starts a list or pages past its end; isLoading stops the same
                    // page being asked for on every scroll callback while a load runs.
                    loadRaces(nextMillis, false);
                }
            }
        });

        // Without a network, neither countries nor races load; a later pull-to-refresh still calls
        // loadRaces directly.
        if (!GdInternet.isConnect(mContext)) {
            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        loadCountries();
        loadRaces(startMillis, true);
    }

    /**
     * Truncates the Calendar in place to local midnight, e.g. 15:42:10.500 becomes 00:00:00.000 of
     * the same day, and stores that as startMillis.
     */
    private void setStartDay(Calendar day) {
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        startMillis = day.getTimeInMillis();
    }

    private void showDate() {
        // startMillis is divided by 1000 because getDateFormatWithType is given seconds here.
        textViewDate.setText(Consts.getDateFormatWithType(startMillis / 1000, Consts.DATEFORMAT_YMD));
    }

    /**
     * Loads the races from fromMillis on. A fresh load replaces the list; a next page is appended.
     * The filter is applied (filter_apply 1) when a kind other than the first, every race, is
     * chosen.
     */
    private void loadRaces(long fromMillis, final boolean isFresh) {
        // isLoading is set for both kinds of load; only a fresh load bumps loadGeneration and
        // shows the refresh spinner.
        isLoading = true;
        if (isFresh) {
            loadGeneration++;
            swipeLayout.setRefreshing(true);
        }
        // Captured so the callback can tell whether a newer fresh load has started meanwhile; page
        // loads share the generation of the fresh load before them.
        final int generation = loadGeneration;
        // getSelectedItemPosition gives -1 when nothing is selected, so it is clamped to 0.
        // Example: the third entry gives filterIndex 2 and filterApply 1; the first gives 0 and 0.
        int filterIndex = Math.max(spinnerFilter.getSelectedItemPosition(), 0);
        int filterApply = filterIndex > 0 ? 1 : 0;

        GetRacesTask task = new GetRacesTask(mContext, fromMillis, countryId, filterIndex, filterApply);
        task.setTaskCallback(new GetRacesTask.TaskCallback() {
            @Override
            public void onFinish(ArrayList<Race> races) {
                // A stale result returns before touching isLoading, leaving the flag to the newer
                // load that set it.
                if (generation != loadGeneration) {
                    return;
                }
                isLoading = false;
                // isLoading is cleared before this check, so a result that arrives after the
                // fragment has left its activity still unblocks paging; views are touched only
                // while the fragment is added.
                if (!isAdded()) {
                    return;
                }
                swipeLayout.setRefreshing(false);
                adapter.add(races, isFresh);
                // The next page starts the day after the last race; an empty page ends the list.
                if (races.size() > 0) {
                    String lastDate = races.get(races.size() - 1).getDate();
                    // Example: a last race on day D gives nextMillis = getDateToLong(D) +
                    // 86,400,000; a last race with no date sets -1 and stops paging.
                    nextMillis = lastDate != null ? Consts.getDateToLong(lastDate) + ONE_DAY_MILLIS : -1;
                } else {
                    nextMillis = -1;
                }
            }

            @Override
            public void onResult25() {
                if (generation != loadGeneration) {
                    return;
                }
                isLoading = false;
                if (!isAdded()) {
                    return;
                }
                swipeLayout.setRefreshing(false);
                // This path shows the no-network toast and leaves the list and nextMillis as they
                // were.
                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        });
        task.execute();
    }

    /**
     * The country list is read on the activity's background thread (the client caches it) and
     * shown on the UI thread, the user's country chosen.
     */
    private void loadCountries() {
        final MWMainActivity activity = (MWMainActivity) mContext;
        Handler bg = activity.getBGHandler();
        // Without the activity's background handler or the preferences, no country list is fetched
        // and the spinner stays empty.
        if (bg == null || mwPref == null) {
            return;
        }
        bg.post(new Runnable() {
            @Override
            public void run() {
                MwBase.RetVal retVal = new MwUser(mwPref).getCountryList();
                // On a failed request nothing is posted, and countryMgr stays null.
                if (!retVal.isOK()) {
                    return;
                }
                final CountryMgr mgr = new CountryMgr(retVal.ret_str);
                Handler ui = activity.getUIHandler();
                if (ui != null) {
                    ui.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked on the UI thread because the fragment may have been removed
                            // while the request ran; an empty list leaves countryMgr null.
                            if (isAdded() && mgr.getCountryNum() > 0) {
                                countryMgr = mgr;
                                ArrayAdapter<String> countryAdapter = new ArrayAdapter<>(mContext, R.layout.text_spinner_race, countryMgr.getCountryNameArray());
                                countryAdapter.setDropDownViewResource(R.layout.text_spinner_race);
                                spinnerLocation.setAdapter(countryAdapter);
                                // The current countryId is selected if the list knows it;
                                // otherwise the list's preselected id is.
                                int id = countryMgr.getCountryById(countryId) != null ? countryId : countryMgr.getPreselectId();
                                spinnerLocation.setSelection(countryMgr.id2pos(id));
                            }
                        }
                    });
                }
            }
        });
    }

    private void showDateDlg() {
        final DatePickerView dpv = new DatePickerView(mContext);
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(startMillis);
        // Calendar.MONTH counts from 0, so one is added for the picker.
        dpv.setDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH) + 1, start.get(Calendar.DAY_OF_MONTH));

        SimpleDlg dlg = new SimpleDlg(mContext);
        dlg.setTitle(R.string.date);
        dlg.setView(dpv.getView());
        dlg.setOnOkClick(new SimpleDlg.onOKClick() {
            @Override
            public void okClick(View view) {
                // Only startMillis and the label change here; no load starts until a search or a
                // pull.
                setStartDay(dpv.getCalendar());
                showDate();
            }
        });

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // Any dialog still registered under the tag is removed in the same transaction, so only
        // one date dialog exists, and addToBackStack lets Back undo the show.
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("simple_dlg_tag");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        dlg.show(ft, "simple_dlg_tag");
    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_RACELIST;
    }

    @Override
    public void msgDispatch(Message msg) {

    }
}
