/*
 * Shows the ranking list for one raceway, with a title that depends on the raceway's ranking type.
 * The raceway arrives through newInstance and is read back from the argument bundle in onCreate.
 * Once the view exists, findViews and initViews set up an empty list, show the loading layout,
 * pick the title and start GetRacewayRankingTask. The task's callback adds any returned items to
 * the adapter and hides the loading layout. While resumed, the fragment is registered with
 * MWMainActivity through addFrag and removeFrag, and it ignores any message dispatched to it.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.AdapterRacewayRanking;
import com.miviria.hikingmap.datas.Raceway;
import com.miviria.hikingmap.datas.RankingItem;
import com.miviria.hikingmap.frgs.utils.GetRacewayRankingTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

public class RacewayRankingFragment extends MWFragment{
    private final static String TAG = RacewayRankingFragment.class.getSimpleName();
    private final static String ARG_RACEWAY = "raceway";
    MwPref _pref;
    private Context mContext;
    private TextView textViewTitle;
    private LinearLayout layoutLoading;
    private RecyclerView rankList;
    private Raceway mRaceway;
    private AdapterRacewayRanking adapterRacewayRanking;

    /**
     * @param mRaceway Raceway
     * */
    public static RacewayRankingFragment newInstance(Raceway mRaceway) {
        RacewayRankingFragment fragment = new RacewayRankingFragment();
        // The field is set directly so the instance holds the raceway at once; onCreate then reads
        // it again from the arguments, which the framework keeps when it recreates the fragment.
        fragment.mRaceway = mRaceway;
        Bundle args = new Bundle();
        args.putSerializable(ARG_RACEWAY, mRaceway);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onResume(){
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        ((MWMainActivity)getActivity()).removeFrag(this);
    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_RACE_WAY_RANK;
    }

    @Override
    public void msgDispatch(Message message) {
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Kept for building the adapter, layout manager and task, and for string lookups in
        // initViews.
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mRaceway = (Raceway) getArguments().getSerializable(ARG_RACEWAY);
        }
        // The cast requires the host to be MWMainActivity; any other host throws
        // ClassCastException here.
        _pref = ((MWMainActivity)getActivity()).getPref();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_race_way_rank, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // findViews must run first because initViews uses every view field it sets.
        findViews(view);
        initViews();
    }

    private void findViews(View view){
        textViewTitle = view.findViewById(R.id.fragRacewayRank_title);
        rankList = view.findViewById(R.id.fragRacewayRank_recycle);
        layoutLoading = view.findViewById(R.id.fragRacewayRank_loading);
    }

    private void initViews(){
        // The loading layout stays visible until the task callback reaches dismissLoading, which
        // also happens when no rows come back.
        layoutLoading.setVisibility(View.VISIBLE);
        // The adapter starts with an empty list, and rows appear only when the ranking task
        // finishes.
        adapterRacewayRanking = new AdapterRacewayRanking(mContext, new ArrayList<>());
        rankList.setHasFixedSize(true);
        rankList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        rankList.setAdapter(adapterRacewayRanking);
        // Title depends on the ranking type: 2 all, 3 gender, 4 group, 5 year, otherwise own ranking
        switch (mRaceway.getRankingType()){
            case 2:
                textViewTitle.setText(mContext.getString(R.string.item_raceway_rank_all));
                break;
            case 3:
                textViewTitle.setText(mContext.getString(R.string.item_raceway_rank_gender));
                break;
            case 4:
                // For example, a group type of A shows the group title string followed by "(A)".
                String groupTypeText = "(" + mRaceway.getGroupType() + ")";
                textViewTitle.setText(mContext.getString(R.string.item_raceway_rank_group) + groupTypeText);
                break;
            case 5:
                textViewTitle.setText(mContext.getString(R.string.item_raceway_rank_year));
                break;
            default:
                textViewTitle.setText(mContext.getString(R.string.item_raceway_rank_self));
        }
        getRacewayRank();
    }

    private void getRacewayRank(){
        // The task gets the raceway so it can fetch that raceway's ranking; the result flag in the
        // callback is ignored, and the item list is used in every case.
        GetRacewayRankingTask getRacewayRankingTask = new GetRacewayRankingTask(mContext, mRaceway);
        getRacewayRankingTask.setTaskCallback(new GetRacewayRankingTask.TaskCallback() {
            @Override
            public void onFinish(boolean result, ArrayList<RankingItem> rankingItems) {
                refreshRankingList(rankingItems);
            }
        });
        getRacewayRankingTask.execute();
    }

    private void refreshRankingList(ArrayList<RankingItem> mList){
        // An empty result adds nothing to the adapter but still hides the loading layout.
        if(mList.size() > 0){
            adapterRacewayRanking.add(mList, true);
        }
        dismissLoading();
    }

    private void dismissLoading(){
        // Posting to the main looper lets dismissLoading run from whatever thread the task
        // callback uses, because view visibility must be changed on the UI thread.
        new Handler(Looper.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        layoutLoading.setVisibility(View.GONE);
                    }
                });
    }
}
