/*
 * Lists the applicants of one club and lets each row approve or refuse. onViewCreated builds the
 * adapter and, when a club was given, starts GetClubApplicantTask with that adapter. The task
 * hands its results to the adapter, and a row's refusal delegate removes that applicant from the
 * same list. The loading bar and the empty tip follow the adapter's count, which refreshTip reads.
 * The fragment is added to MWMainActivity while resumed and removed on pause.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.ClubApplicants;
import com.miviria.hikingmap.datas.Group;
import com.miviria.hikingmap.frgs.utils.GetClubApplicantTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.views.GroupVerifyItemView;

import java.util.ArrayList;

/**
 * The users who asked to join a club, each approved or refused in its row. A refused applicant
 * leaves the list. Without a club the list stays empty.
 */
public class GroupInviteVerifyFragment extends MWFragment {
    private static final String TAG = "GroupInviteVerifyFragment";

    private Context mContext;
    /**
     * Set only by newInstance(Group). It stays null after the no-argument newInstance, and
     * onViewCreated then shows the empty screen.
     */
    private Group mGroup = null;

    private LinearLayout layoutBack;
    private TextView textViewName;
    private ListView listView;
    private TextView textViewListTip;
    private ProgressBar loadBar;

    private VerifyListAdapter adapter;

    public static GroupInviteVerifyFragment newInstance() {
        return new GroupInviteVerifyFragment();
    }

    public static GroupInviteVerifyFragment newInstance(Group group) {
        GroupInviteVerifyFragment frag = new GroupInviteVerifyFragment();
        frag.mGroup = group;
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_group_invite_verify, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        layoutBack = view.findViewById(R.id.fragGroupInviteVerify_back);
        textViewName = view.findViewById(R.id.fragGroupInviteVerify_name);
        listView = view.findViewById(R.id.fragGroupInviteVerify_list);
        textViewListTip = view.findViewById(R.id.fragGroupInviteVerify_listTip);
        loadBar = view.findViewById(R.id.fragGroupInviteVerify_loadBar);

        adapter = new VerifyListAdapter();
        listView.setAdapter(adapter);
        // The tip starts hidden. It appears only when loading ends with no applicants, or at once
        // when there is no club.
        textViewListTip.setVisibility(View.GONE);

        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        // Without a club no request is made, so the loading bar is hidden here and the tip takes
        // its place; the adapter stays empty.
        if (mGroup == null) {
            loadBar.setVisibility(View.GONE);
            textViewListTip.setVisibility(View.VISIBLE);
            return;
        }
        // Html.fromHtml turns markup or entities in the club name into plain text before it is
        // shown.
        textViewName.setText(Html.fromHtml(mGroup.getName()).toString());
        // The task is started only past the null check, so every row the adapter draws can read
        // mGroup in getView.
        new GetClubApplicantTask(mContext, mGroup, adapter).execute();
    }

    @Override
    public void onResume() {
        // The activity holds this fragment only while it is resumed; onPause removes it again.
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
        return PageConsts.PAGE_ID_GROUP_APPLICANT;
    }

    @Override
    public void msgDispatch(Message msg) {
    }

    /**
     * Shows the tip exactly when the adapter holds no applicants, so it runs after every change to
     * the list.
     */
    private void refreshTip() {
        textViewListTip.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    public class VerifyListAdapter extends BaseAdapter {
        private final ArrayList<ClubApplicants> applicants = new ArrayList<>();

        /**
         * With isRefresh the earlier rows are dropped first. The loading bar goes away and the tip
         * shows when no one waits.
         */
        public void add(ArrayList<ClubApplicants> list, boolean isRefresh) {
            // With isRefresh false, new rows are appended after the current ones. A null list adds
            // nothing but still ends the loading state below.
            if (isRefresh) {
                applicants.clear();
            }
            if (list != null) {
                applicants.addAll(list);
            }
            // The answer may come after the screen was left. In that case the view fields belong
            // to a destroyed layout and are left alone.
            if (GroupInviteVerifyFragment.this.getView() != null) {
                loadBar.setVisibility(View.GONE);
                refreshTip();
            }
        }

        @Override
        public int getCount() {
            return applicants.size();
        }

        @Override
        public Object getItem(int position) {
            return applicants.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new GroupVerifyItemView is built on each call and handed convertView, the club id
            // and the applicant at this position.
            GroupVerifyItemView itemView = new GroupVerifyItemView(mContext, convertView, mGroup.getClub_id(), applicants.get(position));
            itemView.setVerifyDelegate(new GroupVerifyItemView.VerifyDelegate() {
                @Override
                public void verifyRefused(ClubApplicants refused) {
                    // ArrayList.remove(Object) drops the first element equal to refused by
                    // ClubApplicants.equals. The list is then redrawn and the tip updated, so
                    // refusing the last applicant shows the tip.
                    applicants.remove(refused);
                    notifyDataSetChanged();
                    refreshTip();
                }
            });
            return itemView.getView();
        }
    }
}
