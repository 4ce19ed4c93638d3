/*
 * Lists the training records tied to one race. newInstance stores the race in the arguments, and
 * onCreateView reads it back, binds a RecordPageAdapter to the list, and starts LoadRaceRecordTask
 * with the adapter, the race id and 0. addRecords hides the progress bar and appends the incoming
 * records. Every row is built from the current user's profile in MwPref.
 */
package com.miviria.hikingmap.frgs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.Race;
import com.miviria.hikingmap.datas.TrainingRecord;
import com.miviria.hikingmap.frgs.utils.LoadRaceRecordTask;
import com.miviria.hikingmap.utils.prefs.MwPref;
import com.miviria.hikingmap.views.RecordItemView;

import java.util.ArrayList;

public class RaceRecordFragment extends Fragment
{
    private static final String ARG_RACE = "race";
    private MwPref pref;
    private ProgressBar loadRecordBar;

    public RaceRecordFragment(){}

    /**
     * Use this factory rather than the bare constructor. onCreateView reads the race from the
     * arguments without a null check.
     */
    public static Fragment newInstance(Race race){
        Fragment fragment = new RaceRecordFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_RACE, race);
        fragment.setArguments(args);
        return fragment;
    }

    public class RecordPageAdapter extends BaseAdapter
    {
        /**
         * Starts empty, so getCount is 0 until addRecords is called.
         */
        private ArrayList<TrainingRecord> trainingRecords = new ArrayList<TrainingRecord>();;

        @Override
        public int getCount() {
            return trainingRecords.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for every position; rows are produced only by getView.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds a new RecordItemView on each call and does not reuse convertView. The profile uid
         * is parsed with Long.parseLong, which throws NumberFormatException when the uid is not
         * numeric.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RecordItemView itemView= new RecordItemView(null, parent,null
                    , trainingRecords.get(position), Long.parseLong(pref.getUserProfile().uid),pref.getUserProfile().name, pref.getUserProfile().img_url,pref.getUserProfile().unit, pref.getStrMgr(), false);
            return itemView.getView();
        }

        /**
         * Hides the progress bar on any call, even an empty batch. It does not call
         * notifyDataSetChanged itself.
         */
        public void addRecords(ArrayList<TrainingRecord> trainingRecords)
        {
            loadRecordBar.setVisibility(View.GONE);
            if (this.trainingRecords == null)
                this.trainingRecords = trainingRecords;
            else
                this.trainingRecords.addAll(trainingRecords);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // pref must be set before any row is drawn, because getView reads the user profile and
        // string manager from it.
        pref = ((MWMainActivity)getActivity()).getPref();

        View recordView =  inflater.inflate(R.layout.frag_race_record, container, false);
        loadRecordBar = (ProgressBar)recordView.findViewById(R.id.raceRecordFrag_loadBar);
        ListView recordList = (ListView) recordView.findViewById(R.id.raceRecordFrag_list);
        RecordPageAdapter adapter = new RecordPageAdapter();

        recordList.setAdapter(adapter);

        Race race     = ( Race ) getArguments().getParcelable(ARG_RACE);
        // The adapter is passed in with the race id and a second id of 0.
        new LoadRaceRecordTask(getActivity(), adapter, race.getId(), (long)0).execute();

        return recordView;
    }
}
