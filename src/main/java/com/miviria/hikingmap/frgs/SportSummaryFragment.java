/*
 * Lists one user's sport summary, fetched in the background by uid, and turns a tap on a best row
 * into navigation to that best's detail page. The user arrives through newInstance and is restored
 * in onAttach. onViewCreated sets up the list, its adapter and the tap handler, then loadSummary
 * runs the task, whose result feeds the adapter.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.SummaryInfo;
import com.miviria.hikingmap.datas.SummaryInfoAdapter;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.GetSportSummaryTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.PageConsts;

/**
 * The summary page of the best documentary: a user's sport totals and bests. A tapped best opens
 * its detail page.
 */
public class SportSummaryFragment extends MWFragment {

    private static final String TAG = "SportSummaryFragment";
    private static final String ARG_UID = "uid";
    private static final String ARG_USER_NAME = "userName";

    private Context mContext;
    private ListView listView;
    private SummaryInfoAdapter summaryAdapter;

    long uid;
    String userName;

    private SportBestFragment.GetBestDetail bestDetail;

    /**
     * The host has already resolved the user, so uid is never the -1 placeholder here.
     */
    public static SportSummaryFragment newInstance(BestDocumentaryFragment.Data data) {
        SportSummaryFragment fragment = new SportSummaryFragment();
        fragment.uid = data.uid;
        fragment.userName = data.userName;
        // The values are also written to the arguments Bundle, which the framework keeps when it
        // recreates the fragment, unlike plain fields.
        Bundle args = new Bundle();
        args.putLong(ARG_UID, data.uid);
        args.putString(ARG_USER_NAME, data.userName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_SPORT_SUMMARY;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // Reading the arguments here means uid and userName are set even for an instance the
        // framework rebuilt with the empty constructor.
        if (getArguments() != null) {
            uid = getArguments().getLong(ARG_UID);
            userName = getArguments().getString(ARG_USER_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_sport_summary, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.fragSportSummary_list);

        // There is one GetBestDetail per view: queryId is fixed to the uid, and each tap
        // overwrites queryType on that same object before passing it on.
        bestDetail = new SportBestFragment.GetBestDetail();
        bestDetail.queryId = String.valueOf(uid);

        summaryAdapter = new SummaryInfoAdapter(mContext);
        listView.setAdapter(summaryAdapter);
        // Only best rows carry a type, so only they open the detail page.
        summaryAdapter.setAdapterListener(new SummaryInfoAdapter.AdapterListener() {
            @Override
            public void onClick(String queryType) {
                bestDetail.queryType = queryType;
                ((MWMainActivity) getActivity()).replaceFragment(FragUtils.FragID.SPORT_BEST_DETAIL, false, true, bestDetail);
            }
        });

        loadSummary();
    }

    private void loadSummary() {
        // The uid goes to the task as a decimal string, so 42 becomes "42", the same form used for
        // queryId.
        GetSportSummaryTask task = new GetSportSummaryTask(mContext, String.valueOf(uid));
        // The task may finish after the user has left the page, so the adapter is only updated
        // while isAdded() is true.
        task.setTaskCallback(new GetSportSummaryTask.TaskCallback() {
            @Override
            public void onFinish(SummaryInfo summaryInfo) {
                // A null result leaves the list unchanged.
                if (summaryInfo != null && isAdded()) {
                    summaryAdapter.add(summaryInfo, true);
                }
            }
        });
        task.execute();
    }
}
