/*
 * Shows the races of one user, fetched in the background, in a list whose rows RaceItemView
 * builds. newInstance(Personal) stores the queried id both in a field and in the argument bundle,
 * and onViewCreated reads it back from the bundle, so the id survives when the framework recreates
 * the fragment through the empty constructor. initViews sets an empty adapter, checks the network,
 * then starts GetUserRacesTask; its callback fills the adapter and hides the spinner. The fragment
 * is registered with the main activity only between onResume and onPause.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.RaceItemNew;
import com.miviria.hikingmap.frgs.utils.GetUserRacesTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.internets.GdInternet;
import com.miviria.hikingmap.views.RaceItemView;

import java.util.ArrayList;

/**
 * The races a user took part in, grouped under their race type headers. Without a Personal the
 * list is the signed-in user's own; with one it is that user's.
 */
public class MyRaceListFragment extends MWFragment {

    private static final String TAG = MyRaceListFragment.class.getSimpleName();
    /**
     * Bundle key for the queried user id; written by newInstance(Personal) and read back in
     * onViewCreated.
     */
    private static final String ARG_QUERY_ID = "query_id";

    private Context mContext;
    private ListView listView;
    private ProgressBar loadBar;
    private RaceListAdapter adapter;

    /**
     * The user whose races are listed; null lists the signed-in user's races.
     */
    private String queryId = null;

    /**
     * The framework recreates fragments through this empty public constructor, so any state it
     * needs must come from the arguments, not from fields set by newInstance.
     */
    public MyRaceListFragment() {

    }

    public static MyRaceListFragment newInstance() {
        return new MyRaceListFragment();
    }

    /**
     * A home passes its Personal: another user's id lists that user's races, the own home's id -1
     * lists the signed-in user's.
     */
    public static MyRaceListFragment newInstance(HomeFragment.Personal personal) {
        MyRaceListFragment fragment = new MyRaceListFragment();
        // A null Personal or an id of -1 sets no arguments, so queryId stays null; for example
        // _personal_id 42 gives queryId "42" and a bundle holding "42".
        if (personal != null && personal._personal_id != -1) {
            fragment.queryId = String.valueOf(personal._personal_id);
            Bundle args = new Bundle();
            args.putString(ARG_QUERY_ID, fragment.queryId);
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * The two calls below cast getActivity(), so this fragment only works hosted by
     * MWMainActivity; onPause undoes this registration.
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
        // Kept for the network check, the toast, the task and the row views built by the adapter.
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_my_races_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The bundle is read here because after recreation only the arguments survive; queryId set
        // directly by newInstance would be lost.
        if (getArguments() != null) {
            queryId = getArguments().getString(ARG_QUERY_ID);
        }
        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        listView = (ListView) view.findViewById(R.id.fragMyRacesList_list);
        loadBar = (ProgressBar) view.findViewById(R.id.fragMyRacesList_loadBar);
    }

    private void initViews() {
        // The adapter is attached before any load so the list starts empty rather than having no
        // adapter at all.
        adapter = new RaceListAdapter();
        listView.setAdapter(adapter);

        // Offline, the list stays empty and the spinner is hidden.
        if (!GdInternet.isConnect(mContext)) {
            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            loadBar.setVisibility(View.GONE);
            return;
        }

        loadBar.setVisibility(View.VISIBLE);
        // A null queryId is passed as is, which the class comment ties to the signed-in user's own
        // races.
        GetUserRacesTask task = new GetUserRacesTask(mContext, queryId);
        task.setTaskCallback(new GetUserRacesTask.TaskCallback() {
            @Override
            public void refreshRaces(ArrayList<RaceItemNew> raceItems) {
                // A failed load gives null and leaves the list empty.
                if (raceItems != null) {
                    // setItems keeps the given list object itself and redraws.
                    adapter.setItems(raceItems);
                }
                loadBar.setVisibility(View.GONE);
            }
        });
        task.execute();
    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_MY_RACES_LIST;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    /**
     * Header and race rows alike are drawn by RaceItemView, which reuses the rows it built.
     */
    private class RaceListAdapter extends BaseAdapter {
        /**
         * Starts as an empty list so getCount returns 0 before a load and after a failed one.
         */
        private ArrayList<RaceItemNew> items = new ArrayList<>();

        void setItems(ArrayList<RaceItemNew> raceItems) {
            items = raceItems;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public RaceItemNew getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change when the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new RaceItemView is made for every row, handed the recycled convertView and the
            // item, and returns the view to show.
            RaceItemView itemView = new RaceItemView(mContext, convertView, getItem(position));
            return itemView.getView();
        }
    }
}
