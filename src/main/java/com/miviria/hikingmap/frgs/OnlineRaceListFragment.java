/*
 * Shows a vertical list of active online races fetched from the network. When the view is created,
 * initViews first checks connectivity. With no connection it shows a short toast, hides the
 * progress bar and stops. Otherwise it attaches an empty adapter to the RecyclerView and starts
 * GetActiveOnlineRaceTask, whose callback fills the adapter and hides the progress bar. While
 * resumed, the fragment is registered with MWMainActivity, and it reports PAGE_ID_ONLINE_RACE as
 * its message id.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.AdapterOnlineRace;
import com.miviria.hikingmap.datas.OnlineRace;
import com.miviria.hikingmap.frgs.utils.GetActiveOnlineRaceTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.internets.GdInternet;

import java.util.ArrayList;

public class OnlineRaceListFragment extends MWFragment {

    private static final String TAG = OnlineRaceListFragment.class.getSimpleName();

    /**
     * Assigned in onAttach, which runs before onViewCreated, so initViews and the task can use it.
     */
    private Context mContext;
    private RecyclerView recyclerList;
    private AdapterOnlineRace adapterOnlineRace;
    private ProgressBar loadingProgress;

    public OnlineRaceListFragment(){

    }

    public static OnlineRaceListFragment newInstance(){
        OnlineRaceListFragment fragment = new OnlineRaceListFragment();
        return fragment;
    }

    @Override
    public void onResume() {
        // The activity holds this fragment only between onResume and onPause; the cast requires
        // the host to be MWMainActivity.
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity)getActivity()).removeFrag(this);
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_online_race_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        initViews();
    }

    private void findViews(View view){
        recyclerList = view.findViewById(R.id.fragOnlineRace_list);
        loadingProgress = view.findViewById(R.id.fragOnlineRace_loading);

    }

    private void initViews(){
        // Offline, the adapter stays null and no task starts, so the list stays empty until the
        // view is created again.
        if(!GdInternet.isConnect(mContext)) {
            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            loadingProgress.setVisibility(View.GONE);
            return;
        }

        // Starts empty so the RecyclerView has an adapter before any results arrive.
        adapterOnlineRace = new AdapterOnlineRace(mContext, new ArrayList<>());
        recyclerList.setHasFixedSize(true);
        recyclerList.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerList.setAdapter(adapterOnlineRace);

        getActiveOnlineRace();
    }

    private void getActiveOnlineRace(){
        GetActiveOnlineRaceTask task = new GetActiveOnlineRaceTask(mContext);
        task.setTaskCallback(new GetActiveOnlineRaceTask.TaskCallback() {
            @Override
            public void onFinish(boolean status, ArrayList<OnlineRace> objArr) {
                // On failure the list is left unchanged, but the progress bar below is still
                // hidden, so the screen does not stay in a loading state.
                if(status){
                    adapterOnlineRace.add(objArr, true);
                }
                loadingProgress.setVisibility(View.GONE);
            }
        });
        task.execute();
    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_ONLINE_RACE;
    }

    /**
     * Messages sent to this page are ignored.
     */
    @Override
    public void msgDispatch(Message msg) {

    }
}
