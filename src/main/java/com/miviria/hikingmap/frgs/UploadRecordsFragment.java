/*
 * Shows the upload records passed to newInstance in a vertical RecyclerView, with
 * AdapterUploadRecord drawing each row. The list is stored in a field when the fragment is built
 * and handed to the adapter once the view exists.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.AdapterUploadRecord;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.PageConsts;

import java.util.ArrayList;

/**
 * Lists the records a watch upload reported (one UPLOAD_RECORD_STATUS JSON string each), so that
 * each can be edited or given its privacy.
 */
public class UploadRecordsFragment extends MWFragment {
    private static final String TAG = "UploadRecordsFragment";

    private Context mContext;
    private RecyclerView recyclerViewList;
    private AdapterUploadRecord adapterUploadRecord;
    private ArrayList<String> uploadRecords;

    /**
     * The only way the list reaches this screen; a fragment built with the default constructor has
     * it null.
     */
    public static UploadRecordsFragment newInstance(ArrayList<String> uploadRecords) {
        UploadRecordsFragment f = new UploadRecordsFragment();
        f.uploadRecords = uploadRecords;
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_upload_records, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerViewList = view.findViewById(R.id.fragUploadRecords_list);

        // mContext comes from onAttach, which runs before the view is made.
        adapterUploadRecord = new AdapterUploadRecord(mContext, uploadRecords);
        recyclerViewList.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerViewList.setAdapter(adapterUploadRecord);
    }

    @Override
    public void onResume() {
        // Registered with the main activity only while resumed, and paired with removeFrag in
        // onPause.
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity)getActivity()).removeFrag(this);
    }

    @Override
    public int msgId() {
        // A page id from PageConsts, unlike the training screens' 0. msgDispatch still ignores
        // every message.
        return PageConsts.PAGE_ID_UPLOAD_RECORDS;
    }

    @Override
    public void msgDispatch(Message msg) {

    }
}
