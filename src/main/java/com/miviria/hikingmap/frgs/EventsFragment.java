/*
 * Lists races for one country and month, with a month picker and a country spinner that both
 * reload the list. onCreate takes the starting country from the user profile and the starting
 * month from the current date. initViews shows the month and, when online, starts the country
 * fetch on the activity's background handler alongside the race load. When the country list
 * arrives, it may replace the starting country with the server's preselected one and reload. Every
 * reload goes through loadRaces, which reads the countryId, year and month fields at call time, so
 * those must be set before it runs.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.datas.Race;
import com.miviria.hikingmap.datas.mgrs.CountryMgr;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.frgs.utils.RaLoadRacesTask;
import com.miviria.hikingmap.utils.internets.GdInternet;
import com.miviria.hikingmap.utils.prefs.MwPref;
import com.miviria.hikingmap.views.DatePickerView;
import com.miviria.hikingmap.views.EventView;
import com.miviria.hikingmap.views.dlgs.SimpleDlg;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The race calendar: the races of one month in one country, the user's own country and the
 * current month at first. A tap on the month picks another one; the country spinner lists the
 * server's countries.
 */
public class EventsFragment extends MWFragment {

    private static final String TAG = EventsFragment.class.getSimpleName();

    private Context mContext;
    private MwPref mwPref;

    private TextView textViewTitle;
    private TextView textViewCount;
    private LinearLayout layoutDateSelector;
    private TextView textViewDate;
    private Spinner spinnerCountry;
    private ListView listView;

    /**
     * The same adapter stays attached to the list and is handed to every RaLoadRacesTask.
     */
    private EventView.RaceAdapter adapter;
    /**
     * Null until the country list has loaded; the spinner listener that reads it is attached only
     * after it is assigned.
     */
    private CountryMgr countryMgr;

    /**
     * Server id of the country being shown; it stays at its initial value until the profile
     * provides one or showCountries replaces it.
     */
    private int countryId = 0;
    /**
     * Calendar year of the listed month.
     */
    private int year;
    /**
     * 1 for January.
     */
    private int month;

    /**
     * Fragments are re-created through a public no-argument constructor, so this one has to stay.
     */
    public EventsFragment() {

    }

    /**
     * The fragment is registered with the host while resumed, and onPause unregisters it.
     */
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
        // Without a profile, the country keeps its initial value until showCountries chooses one.
        if (mwPref != null && mwPref.getUserProfile() != null) {
            countryId = mwPref.getUserProfile().country_id;
        }
        Calendar now = Calendar.getInstance();
        year = now.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives the 1-based month this field keeps;
        // March is 2 in the Calendar and is stored as 3.
        month = now.get(Calendar.MONTH) + 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_event, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        textViewTitle = (TextView) view.findViewById(R.id.event_text);
        textViewCount = (TextView) view.findViewById(R.id.event_subtext);
        layoutDateSelector = (LinearLayout) view.findViewById(R.id.event_date_selector);
        textViewDate = (TextView) view.findViewById(R.id.event_date_txt);
        spinnerCountry = (Spinner) view.findViewById(R.id.event_spinner_country);
        listView = (ListView) view.findViewById(R.id.event_list);
    }

    private void initViews() {
        adapter = new EventView.RaceAdapter(mContext);
        listView.setAdapter(adapter);

        layoutDateSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonthDlg();
            }
        });

        textViewTitle.setText(R.string.race_calendar);
        // The month label is set before the network check, so it shows even when offline.
        showMonth();

        // Offline, neither countries nor races are fetched and the spinner stays empty until the
        // view is created again.
        if (!GdInternet.isConnect(mContext)) {
            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        // Both loads start right away: races load for the profile country before the country list
        // can change it, and showCountries reloads them if it does.
        loadCountries();
        loadRaces();
    }

    private void showMonth() {
        // Locale.US keeps ASCII digits whatever the device language, and %02d pads the month, so
        // month 3 shows as 03 after the year and a slash.
        textViewDate.setText(String.format(Locale.US, "%d/%02d", year, month));
    }

    private void loadRaces() {
        // The old count is cleared while the new one is loading.
        textViewCount.setText("");
        RaLoadRacesTask task = new RaLoadRacesTask(countryId, year, month, mContext, adapter);
        task.taskCallback = new RaLoadRacesTask.TaskCallback() {
            @Override
            public void raceLoadFinish(ArrayList<Race> races) {
                // The task can finish after the user has left, so the count is only written while
                // the fragment is attached.
                if (isAdded()) {
                    // A null result counts as 0; with 12 races, the format string receives 12.
                    textViewCount.setText(String.format(mContext.getString(R.string.event_race_count), races != null ? races.size() : 0));
                }
            }
        };
        task.execute();
    }

    /**
     * The country list is read on the activity's background thread (the client caches it) and
     * shown on the UI thread.
     */
    private void loadCountries() {
        final MWMainActivity activity = (MWMainActivity) mContext;
        Handler bg = activity.getBGHandler();
        // If either is missing, the spinner is never filled.
        if (bg == null || mwPref == null) {
            return;
        }
        bg.post(new Runnable() {
            @Override
            public void run() {
                // This runs on the background handler's thread, which keeps the network call off
                // the UI thread.
                MwBase.RetVal retVal = new MwUser(mwPref).getCountryList();
                // A failed request simply ends here, with no message shown.
                if (!retVal.isOK()) {
                    return;
                }
                final CountryMgr mgr = new CountryMgr(retVal.ret_str);
                Handler ui = activity.getUIHandler();
                if (ui != null) {
                    // Views may only be touched on the UI thread, hence the second post; if there
                    // is no UI handler, the result is dropped.
                    ui.post(new Runnable() {
                        @Override
                        public void run() {
                            // The user may have left before the list arrived.
                            if (isAdded()) {
                                showCountries(mgr);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Without the user's own country the server's preselected one is chosen, and the month is
     * loaded again for it.
     */
    private void showCountries(CountryMgr mgr) {
        // An empty list leaves the spinner and countryMgr as they were.
        if (mgr.getCountryNum() == 0) {
            return;
        }
        countryMgr = mgr;
        // For example, a profile country id that the list does not contain, together with a
        // preselect id that it does contain, switches countryId to that id and starts a second
        // race load; if the preselect is missing too, the current id stays.
        if (countryMgr.getCountryById(countryId) == null && countryMgr.getCountryById(countryMgr.getPreselectId()) != null) {
            countryId = countryMgr.getPreselectId();
            loadRaces();
        }

        ArrayAdapter<String> countryAdapter = new ArrayAdapter<>(mContext, R.layout.spinner_event, R.id.event_item_txt, countryMgr.getCountryNameArray());
        spinnerCountry.setAdapter(countryAdapter);
        // id2pos turns the server id into the spinner position of the same entry; pos2Id below
        // does the reverse.
        spinnerCountry.setSelection(countryMgr.id2pos(countryId));
        spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A result of -1, or the id already shown, causes no reload.
                int selectedId = countryMgr.pos2Id(position);
                // The first call reports the preselected country, which is already shown.
                if (selectedId != -1 && selectedId != countryId) {
                    countryId = selectedId;
                    loadRaces();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * The day of the picker is not used: the whole month is listed.
     */
    private void showMonthDlg() {
        // The picker starts at day 1 of the month being shown.
        final DatePickerView dpv = new DatePickerView(mContext);
        dpv.setDate(year, month, 1);

        SimpleDlg dlg = new SimpleDlg(mContext);
        dlg.setTitle(R.string.date);
        dlg.setView(dpv.getView());
        dlg.setOnOkClick(new SimpleDlg.onOKClick() {
            @Override
            public void okClick(View view) {
                // Only the year and month are taken from the picked date, with MONTH again shifted
                // by 1.
                Calendar calendar = dpv.getCalendar();
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH) + 1;
                showMonth();
                loadRaces();
            }
        });

        // Any dialog left under the same tag is removed in this same transaction, so at most one
        // is shown.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("simple_dlg_tag");
        if (prev != null) {
            ft.remove(prev);
        }
        // Because the transaction is on the back stack, the back key removes the dialog by popping
        // it.
        ft.addToBackStack(null);
        // show commits the transaction under the tag that is looked up above.
        dlg.show(ft, "simple_dlg_tag");
    }

    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public void msgDispatch(Message msg) {

    }
}
