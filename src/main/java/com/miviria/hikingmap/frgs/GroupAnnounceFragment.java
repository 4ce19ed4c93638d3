/*
 * Shows a club's bulletin list. The club id passed to newInstance is kept in the fragment
 * arguments so it survives recreation. Once the view exists, the id is parsed to a long and
 * handed, with the list, to a RecordView of type CLUB_SPECIFIC_BULLETIN. The fragment registers
 * with its MWMainActivity host only while resumed, and it ignores dispatched messages.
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
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;
import com.miviria.hikingmap.views.RecordView;

public class GroupAnnounceFragment extends MWFragment {

    private static final String TAG = "GroupAnnounceFragment";
    private static final String ARG_CLUB_ID = "clubId";
    private Context mContext;
    private MwPref mwPref;

    private String clubId;
    private RecordView recordView;
    private ListView list;

    /**
     * A null clubId leaves both the field and the arguments unset.
     */
    public static GroupAnnounceFragment newInstance(String clubId) {

        GroupAnnounceFragment frag = new GroupAnnounceFragment();
        if (null != clubId) {
            frag.clubId = clubId;
            Bundle args = new Bundle();
            args.putString(ARG_CLUB_ID, clubId);
            frag.setArguments(args);
        }
        return frag;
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
    public int msgId() {
        return PageConsts.PAGE_ID_GROUP_ANNOUNCE;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        mwPref = ((MWMainActivity) activity).getPref();
    }

    /**
     * Restores clubId from the arguments after recreation, when the field set by newInstance has
     * been lost.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            clubId = getArguments().getString(ARG_CLUB_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_group_announce, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        list = view.findViewById(R.id.fragGroupAnnounce_list);
    }

    private void initViews() {
        list.addHeaderView(new View(mContext));
        // clubId must be a decimal number; Long.parseLong throws NumberFormatException otherwise,
        // including for null.
        recordView = new RecordView(mwPref, list, RecordView.RecordType.CLUB_SPECIFIC_BULLETIN, Long.parseLong(clubId), null);
    }
}
