/*
 * Builds a vertical list of race sections whose row layout follows each RaceModelSection's type.
 * initViews shows any sections cached in MwPref at once. If the device is online, it then starts
 * GetRaceNewTask, which replaces and re-caches the sections, and GetActiveOnlineRaceTask, which
 * fills the single AdapterOnlineRace that every banner row reuses. The two tasks can finish in
 * either order: a banner binds whatever that adapter holds, and it is rebound when the online
 * races arrive. The options menu and the section links switch fragments through
 * MWMainActivity.replaceFragment.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.AdapterOnlineRace;
import com.miviria.hikingmap.datas.OnlineRace;
import com.miviria.hikingmap.datas.RaceModelSection;
import com.miviria.hikingmap.datas.SectionListDataAdapter;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.GetActiveOnlineRaceTask;
import com.miviria.hikingmap.frgs.utils.GetRaceNewTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.internets.GdInternet;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

/**
 * The races home: hot races, past hot races, races the app signs up for, the online races as a
 * banner and the races matching the user's race preferences, one RaceModelSection a row. The last
 * sections are kept in the preferences and shown at once while the new ones load.
 */
public class RaceListFragmentNew extends MWFragment {

    private static final String TAG = RaceListFragmentNew.class.getSimpleName();

    private Context mContext;
    private MwPref mwPref;
    private RecyclerView recyclerList;
    private LinearLayout loadingLayout;
    private SectionAdapter sectionAdapter;
    /**
     * One instance is shared by every banner row; online results land here and the outer adapter
     * is then notified, so banners rebind and update their visibility.
     */
    private AdapterOnlineRace adapterOnlineRace;

    public RaceListFragmentNew() {

    }

    public static RaceListFragmentNew newInstance() {
        return new RaceListFragmentNew();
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
        // Without this call onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_race_list_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        initViews();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.frag_races, menu);
    }

    /**
     * The menu leads to the full race list, the race calendar and the training plan.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each handled item returns true to consume the event; any other id goes to the
        // superclass.
        if (id == R.id.fragRaces_raceList) {
            ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.RACE_LIST, false, true, null);
            return true;
        } else if (id == R.id.fragRaces_events) {
            ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.EVENT_LIST, false, true, null);
            return true;
        } else if (id == R.id.fragRaces_trainingPlan) {
            ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.TRAINING_PLAN, false, true, null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void findViews(View view) {
        recyclerList = (RecyclerView) view.findViewById(R.id.fragRaceListNew_recycleList);
        loadingLayout = (LinearLayout) view.findViewById(R.id.fragRaceListNew_loadingLayout);
    }

    private void initViews() {
        adapterOnlineRace = new AdapterOnlineRace(mContext, new ArrayList<OnlineRace>());
        sectionAdapter = new SectionAdapter();
        recyclerList.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerList.setAdapter(sectionAdapter);

        // The sections of the last visit are shown while the new ones load.
        ArrayList<RaceModelSection> cached = mwPref != null ? mwPref.getRaceModelSection() : null;
        // With cached sections the loading indicator hides at once; without them it stays until
        // getRaceNew finishes or the network check fails.
        if (cached != null) {
            sectionAdapter.setSections(cached);
            loadingLayout.setVisibility(View.GONE);
        }

        if (!GdInternet.isConnect(mContext)) {
            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            // Offline, neither task runs, so only the cached sections, if any, are shown.
            loadingLayout.setVisibility(View.GONE);
            return;
        }

        // The two tasks are independent and their results do not depend on which finishes first.
        getRaceNew();
        getOnlineRaces();
    }

    private void getRaceNew() {
        GetRaceNewTask task = new GetRaceNewTask(mContext);
        task.setupGetRaceNewCallback(new GetRaceNewTask.GetRaceNewCallback() {
            @Override
            public void onFinish(boolean isOK, ArrayList<RaceModelSection> sections) {
                // A failed load keeps what is shown, the cached sections or nothing.
                if (isOK && sections != null) {
                    if (mwPref != null) {
                        // Storing the new sections here lets initViews show them right away on the
                        // next visit.
                        mwPref.tempRaceModelSection(sections);
                    }
                    sectionAdapter.setSections(sections);
                }
                // Hidden on success and on failure alike, so the indicator never stays up once the
                // load ends.
                loadingLayout.setVisibility(View.GONE);
            }
        });
        task.execute();
    }

    private void getOnlineRaces() {
        GetActiveOnlineRaceTask task = new GetActiveOnlineRaceTask(mContext);
        task.setTaskCallback(new GetActiveOnlineRaceTask.TaskCallback() {
            @Override
            public void onFinish(boolean status, ArrayList<OnlineRace> objArr) {
                // On failure the banner adapter keeps what it has, empty at first, so banner rows
                // stay folded away.
                if (status) {
                    adapterOnlineRace.add(objArr, true);
                    // The outer adapter is notified because banner visibility is set in its
                    // onBindViewHolder, not by the inner adapter.
                    sectionAdapter.notifyDataSetChanged();
                }
            }
        });
        task.execute();
    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_RACES;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    /**
     * The display text of a section header, which holds the JSON key it was read from.
     */
    private String headerTitle(String key) {
        // Known keys map to string resources and any other key is shown as it is. Example:
        // "race_hot" gives the race_hot string, while an unknown key such as "abc" is shown as
        // "abc".
        if (key == null) {
            return "";
        }
        switch (key) {
            case "race_hot":
                return mContext.getString(R.string.race_hot);
            case "race_hot_past":
                return mContext.getString(R.string.race_hot_past);
            case "race_one_key_signup":
                return mContext.getString(R.string.race_one_key_signup);
            case "race_interested":
                return mContext.getString(R.string.race_interested);
            default:
                return key;
        }
    }

    /**
     * One row a section, its layout picked by the section's type: headers (the hot races' header
     * links to every race), the preferences header (links to the race preferences), horizontal
     * and vertical race rows drawn by SectionListDataAdapter, and the banner of online races.
     */
    private class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<RaceModelSection> sections = new ArrayList<>();

        void setSections(ArrayList<RaceModelSection> list) {
            // The given list becomes the adapter's list by reference, and every row is redrawn.
            sections = list;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // The section's type is the view type, so onCreateViewHolder picks the layout from it.
            return sections.get(position).getType();
        }

        @Override
        public int getItemCount() {
            return sections.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            switch (viewType) {
                case RaceModelSection.VIEW_TYPE_CONDITION:
                    return new ConditionHolder(inflater.inflate(R.layout.item_recycler_race_condition, parent, false));
                // All three horizontal types share one layout with a horizontal inner list; the
                // banner differs only in how it is bound.
                case RaceModelSection.VIEW_TYPE_HORIZON_ITEM:
                case RaceModelSection.VIEW_TYPE_HORIZON_APP_SIGNUP_ITEM:
                case RaceModelSection.VIEW_TYPE_BANNER:
                    return new ListHolder(inflater.inflate(R.layout.item_recycler_race, parent, false),
                            R.id.itemRecyclerRace_list, RecyclerView.HORIZONTAL);
                case RaceModelSection.VIEW_TYPE_VERTICAL_ITEM:
                    return new ListHolder(inflater.inflate(R.layout.list_recycle_race, parent, false),
                            R.id.listRecycleRace_list, RecyclerView.VERTICAL);
                // The hot-races header, plain headers and any unknown type all get the header
                // layout.
                case RaceModelSection.VIEW_TYPE_ALL_RACE:
                case RaceModelSection.VIEW_TYPE_HEADER:
                default:
                    return new HeaderHolder(inflater.inflate(R.layout.item_recycler_race_all, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RaceModelSection section = sections.get(position);
            // Binding branches on the holder's class, while the header branch still checks the
            // section type for its link.
            if (holder instanceof HeaderHolder) {
                HeaderHolder h = (HeaderHolder) holder;
                h.title.setText(headerTitle(section.getHeaderTitle()));
                // Only the hot races' header links to the full list.
                if (section.getType() == RaceModelSection.VIEW_TYPE_ALL_RACE) {
                    h.all.setVisibility(View.VISIBLE);
                    h.all.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.RACE_LIST, false, true, null);
                        }
                    });
                } else {
                    // Holders are recycled, so a header other than the hot races' must hide the
                    // link and drop any listener it carried from an earlier bind.
                    h.all.setVisibility(View.GONE);
                    h.all.setOnClickListener(null);
                }
            } else if (holder instanceof ConditionHolder) {
                ConditionHolder h = (ConditionHolder) holder;
                h.title.setText(headerTitle(section.getHeaderTitle()));
                h.setup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.SETUP_RACE_CONDITION, false, true, null);
                    }
                });
            } else if (holder instanceof ListHolder) {
                ListHolder h = (ListHolder) holder;
                if (section.getType() == RaceModelSection.VIEW_TYPE_BANNER) {
                    // The banner row shows the active online races and folds away without any.
                    h.list.setAdapter(adapterOnlineRace);
                    h.list.setVisibility(adapterOnlineRace.getItemCount() > 0 ? View.VISIBLE : View.GONE);
                } else {
                    // Each bind gets a fresh SectionListDataAdapter for its section; the inner
                    // list keeps the layout manager set when the holder was made.
                    h.list.setAdapter(new SectionListDataAdapter(mContext, section));
                    // Visibility is set on every bind, as in the banner branch, so a row's state
                    // depends only on the section being bound.
                    h.list.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private class HeaderHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView all;

        HeaderHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.itemRecyclerRaceAll_title);
            all = (TextView) view.findViewById(R.id.itemRecyclerRaceAll_all);
        }
    }

    private class ConditionHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView setup;

        ConditionHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.itemRecyclerRaceCondition_title);
            setup = (TextView) view.findViewById(R.id.itemRecyclerRaceCondition_setup);
        }
    }

    private class ListHolder extends RecyclerView.ViewHolder {
        RecyclerView list;

        ListHolder(View view, int listId, int orientation) {
            super(view);
            list = (RecyclerView) view.findViewById(listId);
            // The layout manager is set once per holder, horizontal or vertical according to the
            // view type that created it.
            list.setLayoutManager(new LinearLayoutManager(mContext, orientation, false));
        }
    }
}
