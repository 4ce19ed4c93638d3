/*
 * Shows one club's members in a grid and lets the club's supervisor remove them. onViewCreated
 * sets up the UserInfoAdapter, whose click listener sends every tap to onMemberClick, and starts
 * ClubGetMembersTask. The edit text flips the editing flag, which onMemberClick reads to choose
 * between opening a member's dashboard and asking to remove the member. A confirmed removal runs
 * ClubStatusUpdateTask with CLUB_KICK, broadcasts PREF_REFRESH_CLUBINFO for the club list, and
 * reloads the members. mGroup must come from newInstance(Group), since onViewCreated reads it at
 * once.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.ClubMember;
import com.miviria.hikingmap.datas.Group;
import com.miviria.hikingmap.datas.MwUserInfo;
import com.miviria.hikingmap.datas.UserInfoAdapter;
import com.miviria.hikingmap.frgs.utils.ClubGetMembersTask;
import com.miviria.hikingmap.frgs.utils.ClubStatusUpdateTask;
import com.miviria.hikingmap.frgs.utils.FragUtils.FragID;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

/**
 * A club's members. A tap opens the member's home; the club's supervisor can switch to editing,
 * where a tap removes the member from the club after a confirmation.
 */
public class GroupMembersFragment extends MWFragment {
    private static final String TAG = "GroupMembersFragment";

    private Context mContext;
    private Group mGroup;
    /**
     * Held in the fragment rather than the view. Only the edit text toggles it, and only a
     * supervisor can see that text.
     */
    private boolean editing = false;

    private LinearLayout layoutBack;
    private TextView textViewEdit;
    private GridView gridViewMembers;
    private ProgressBar progressBar;
    private UserInfoAdapter adapter;

    public static GroupMembersFragment newInstance(Group group) {
        GroupMembersFragment frag = new GroupMembersFragment();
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
        return inflater.inflate(R.layout.frag_group_members, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        layoutBack = view.findViewById(R.id.fragGroupMember_back);
        textViewEdit = view.findViewById(R.id.fragGroupMember_edit);
        gridViewMembers = view.findViewById(R.id.fragGroupMember_memberList);
        progressBar = view.findViewById(R.id.fragGroupMember_progressBar);

        adapter = new UserInfoAdapter(mContext);
        gridViewMembers.setAdapter(adapter);
        adapter.setupUserInfoAdapterListener(new UserInfoAdapter.UserInfoAdapterListener() {
            @Override
            public void onClick(MwUserInfo item) {
                onMemberClick(item);
            }
        });

        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        // Only the supervisor may remove members.
        textViewEdit.setVisibility(mGroup.getLevel_in_club() == Group.CLUB_SUPERVISOR ? View.VISIBLE : View.GONE);
        // Sets the label to match the flag: edit when not editing, complete when editing.
        refreshEditText();
        textViewEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editing = !editing;
                refreshEditText();
            }
        });

        getMembers();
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
        return PageConsts.PAGE_ID_GROUP_MEMBERS;
    }

    @Override
    public void msgDispatch(Message msg) {
    }

    private void refreshEditText() {
        textViewEdit.setText(editing ? R.string.complete : R.string.edit);
    }

    private void getMembers() {
        // Shown again on each reload, including the one after a removal. It is hidden when the
        // answer arrives, if the view still exists.
        progressBar.setVisibility(View.VISIBLE);
        ClubGetMembersTask task = new ClubGetMembersTask(mContext, mGroup.getClub_id());
        task.setTaskCallback(new ClubGetMembersTask.TaskCallback() {
            @Override
            public void onFinish(boolean success, ArrayList<MwUserInfo> result) {
                if (getView() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                if (success) {
                    // The fetched list is stored on the Group passed in as well as shown, so that
                    // object carries the current members.
                    mGroup.setClubMembers(result);
                    adapter.add(result, true);
                } else {
                    ((MWMainActivity) mContext).showMsg(R.string.no_network);
                }
            }
        });
        task.execute();
    }

    private void onMemberClick(final MwUserInfo member) {
        String selfUid = ((MWMainActivity) mContext).getPref().getUid();
        // The user's own entry can never be removed; in editing mode a tap on it does nothing.
        // Outside editing, only ClubMember entries open the dashboard, with the member as the
        // argument, and other entries ignore the tap.
        if (editing && !selfUid.equals(member.getUserId())) {
            SimpleConfirmDialogFragment dialog = new SimpleConfirmDialogFragment();
            dialog.setDisplayContent(mContext.getString(R.string.dlg_msg_kick_member), null, null);
            dialog.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener() {
                @Override
                public void onClick(boolean isConfirmed) {
                    if (isConfirmed) {
                        kickMember(member);
                    }
                }
            });
            dialog.show(getFragmentManager(), "SimpleConfirmDialogFragment");
        } else if (!editing && member instanceof ClubMember) {
            ((MWMainActivity) mContext).replaceFragment(FragID.DASHBOARD, false, true, member);
        }
    }

    private void kickMember(MwUserInfo member) {
        // The member's user id tells the update task whom to kick from this club.
        ClubStatusUpdateTask task = new ClubStatusUpdateTask(mContext, mGroup.getClub_id(),
                ClubStatusUpdateTask.ClubStatus.CLUB_KICK, member.getUserId());
        task.setDelegate(new ClubStatusUpdateTask.TaskDelegate() {
            @Override
            public void onFinish(ClubStatusUpdateTask.ClubStatus status, boolean success) {
                if (success) {
                    // The broadcast goes out even if this screen is gone, so GroupListFragment
                    // still reloads the club list; the member reload waits for a live view.
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(MwPref.PREF_REFRESH_CLUBINFO));
                    if (getView() != null) {
                        getMembers();
                    }
                } else {
                    ((MWMainActivity) mContext).showMsg(R.string.no_network);
                }
            }
        });
        task.execute();
    }
}
