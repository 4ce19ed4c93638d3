/*
 * Lists the records of one peak, fetched by `GetPeakRecordsTask`, and shows the peak's name in the
 * header. `linkId` and `useDefineId` are stored in the arguments bundle and restored in
 * `onAttach`, so both survive re-creation. `initViews` builds the adapter before starting the
 * fetch, and the task callback then fills the header and the list through `refreshUi`.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.AdapterDownloadRecord;
import com.miviria.hikingmap.datas.PeakRecord;
import com.miviria.hikingmap.frgs.utils.GetPeakRecordsTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

public class PeakRecordsFragment extends MWFragment {
    private static final String TAG = PeakRecordsFragment.class.getSimpleName();
    private Context mContext;

    // UI
    private LinearLayout layoutBack;
    private TextView textViewPeakName;
    private RecyclerView recyclerView;
    private LinearLayout layoutLoading;

    /**
     * Boxed id, passed unchanged to the task. It is null if the bundle lacks it.
     */
    Long linkId;
    /**
     * True only when the fragment is built through `newInstanceMedal`. It is forwarded to the
     * task, which decides how the id is used.
     */
    boolean useDefineId = false;

    MwPref mwPref;

    private AdapterDownloadRecord adapterDownloadRecord;

    public PeakRecordsFragment() {
    }

    private static final String ARG_LINK_ID = "linkId";
    private static final String ARG_USE_DEFINE_ID = "useDefineId";

    /**
     * Standard entry point, which leaves `useDefineId` false.
     */
    public static PeakRecordsFragment newInstance(Long linkId) {
        PeakRecordsFragment pr = new PeakRecordsFragment();
        pr.linkId = linkId;
        Bundle args = new Bundle();
        args.putSerializable(ARG_LINK_ID, linkId);
        pr.setArguments(args);
        return pr;
    }

    /**
     * The same id, but with `useDefineId` set to true, both on the field and in the bundle.
     */
    public static PeakRecordsFragment newInstanceMedal(Long linkId) {
        PeakRecordsFragment pr = new PeakRecordsFragment();
        pr.linkId = linkId;
        pr.useDefineId = true;
        Bundle args = new Bundle();
        args.putSerializable(ARG_LINK_ID, linkId);
        args.putBoolean(ARG_USE_DEFINE_ID, true);
        pr.setArguments(args);
        return pr;
    }

    /**
     * Restores both values from the bundle. `useDefineId` defaults to false when the key is
     * missing.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        mwPref = ((MWMainActivity) getActivity()).getPref();
        Bundle args = getArguments();
        if (args != null) {
            linkId = (Long) args.getSerializable(ARG_LINK_ID);
            useDefineId = args.getBoolean(ARG_USE_DEFINE_ID, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_peak_records, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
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

    private void findViews(View view) {
        layoutBack = view.findViewById(R.id.fragPeakRecords_back);
        textViewPeakName = view.findViewById(R.id.fragPeakRecords_peakName);
        recyclerView = view.findViewById(R.id.fragPeakRecords_list);
        layoutLoading = view.findViewById(R.id.fragPeakRecords_loadingLayout);
    }

    /**
     * `initAdapter` must run before the fetch so that `refreshUi` finds an adapter.
     */
    private void initViews() {
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        initAdapter();
        getPeakRecords(linkId);
    }

    /**
     * The loader is hidden in the callback whatever the result. A failed fetch leaves the header
     * and the list empty.
     */
    private void getPeakRecords(Long linkId) {
        layoutLoading.setVisibility(View.VISIBLE);
        Log.e(TAG, "getPeakRecords: " + linkId);

        GetPeakRecordsTask task = new GetPeakRecordsTask(mContext, linkId, useDefineId);
        task.setTaskCallback(new GetPeakRecordsTask.TaskCallback() {
            @Override
            public void onFinish(boolean result, String peakName, ArrayList<PeakRecord> peakRecords) {
                if (result) {
                    refreshUi(peakName, peakRecords);
                }
                layoutLoading.setVisibility(View.GONE);
            }
        });
        task.execute();
    }

    /**
     * Sets the header from the name the task returned, then passes the records to the adapter.
     */
    private void refreshUi(String peakName, ArrayList<PeakRecord> peakRecords) {
        textViewPeakName.setText(peakName);
        if (adapterDownloadRecord != null) {
            adapterDownloadRecord.add(peakRecords, true);
        }
    }

    /**
     * Vertical list that starts with an empty adapter. Selecting a row only logs its `rid`.
     */
    private void initAdapter() {
        adapterDownloadRecord = new AdapterDownloadRecord(mContext, new ArrayList<>());
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapterDownloadRecord);
        adapterDownloadRecord.setupAdapterListener(new AdapterDownloadRecord.AdapterListener() {
            @Override
            public void onSelect(String rid) {
                Log.e(TAG, "rid>> " + rid);
            }
        });
    }

    /**
     * Page id that identifies this screen to the activity.
     */
    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_PEAK_RECORDS;
    }

    /**
     * No message ids are handled, so every message is ignored.
     */
    @Override
    public void msgDispatch(Message msg) {
        switch (msg.what) {
            default:
                break;
        }
    }
}
