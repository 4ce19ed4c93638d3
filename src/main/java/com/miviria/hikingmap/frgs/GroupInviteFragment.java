/*
 * Invites chosen friends to an existing club. onViewCreated binds the widgets, wires search
 * filtering and the Invite button, then starts two independent loads. showMembers fills the member
 * strip from the group's cached members or from ClubGetMembersTask, and getFriends fills
 * friendAdapter. invite() turns the adapter's selection into invite ids on mGroup and runs
 * ClubInviteTask, leaving the screen on success. With no group, as the no-argument newInstance
 * gives, no members are shown and Invite does nothing.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.ClubMember;
import com.miviria.hikingmap.datas.Friend;
import com.miviria.hikingmap.datas.Group;
import com.miviria.hikingmap.datas.MwUserInfo;
import com.miviria.hikingmap.datas.NewFriendListAdapter;
import com.miviria.hikingmap.frgs.utils.ClubGetMembersTask;
import com.miviria.hikingmap.frgs.utils.ClubInviteTask;
import com.miviria.hikingmap.frgs.utils.FragUtils.FragID;
import com.miviria.hikingmap.frgs.utils.GetFriendListTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.views.HorizontalListViewMembers;

import java.util.ArrayList;
import java.util.List;

/**
 * Invites friends to a club: the club's members in a strip above, the user's friends to choose
 * from (filtered by the search text) below. Without a club there is nothing to invite to.
 */
public class GroupInviteFragment extends MWFragment {
    private static final String TAG = "GroupInviteFragment";

    private Context mContext;
    /**
     * Null when made by the no-argument factory; showMembers and invite both check for that.
     */
    private Group mGroup = null;

    private LinearLayout layoutMembers;
    private EditText editTextSearch;
    private ListView listViewFriends;
    private ProgressBar progressBar;
    private TextView textViewInvite;

    private NewFriendListAdapter friendAdapter;

    public static GroupInviteFragment newInstance() {
        return new GroupInviteFragment();
    }

    public static GroupInviteFragment newInstance(Group group) {
        GroupInviteFragment frag = new GroupInviteFragment();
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
        return inflater.inflate(R.layout.frag_group_invite, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        layoutMembers = view.findViewById(R.id.fragGroupInvite_horizontalList);
        editTextSearch = view.findViewById(R.id.fragGroupInvite_searchFriend);
        listViewFriends = view.findViewById(R.id.fragGroupInvite_friendList);
        progressBar = view.findViewById(R.id.fragGroupInvite_progressBar);
        textViewInvite = view.findViewById(R.id.fragGroupInvite_invite);

        // The adapter gets the progress bar to control; this fragment never shows or hides it
        // itself.
        friendAdapter = new NewFriendListAdapter(mContext, progressBar);
        listViewFriends.setAdapter(friendAdapter);

        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The full current text is refiltered on every edit, not only the changed part.
                friendAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        textViewInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invite();
            }
        });

        // Both loads start together and neither waits for the other.
        showMembers();
        getFriends();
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
        return PageConsts.PAGE_ID_GROUP_INVITE;
    }

    @Override
    public void msgDispatch(Message msg) {
    }

    /**
     * The members the club screen loaded already, or loaded here.
     */
    private void showMembers() {
        if (mGroup == null) {
            return;
        }
        // Members already cached on the group are shown without a request.
        if (mGroup.getClubMembers() != null) {
            addMemberStrip(mGroup.getClubMembers());
            return;
        }
        ClubGetMembersTask task = new ClubGetMembersTask(mContext, mGroup.getClub_id());
        task.setTaskCallback(new ClubGetMembersTask.TaskCallback() {
            @Override
            public void onFinish(boolean success, ArrayList<MwUserInfo> result) {
                // On failure the strip stays empty and no message appears; on success the members
                // are cached on mGroup so a later call reuses them.
                if (success && getView() != null) {
                    mGroup.setClubMembers(result);
                    addMemberStrip(result);
                }
            }
        });
        task.execute();
    }

    private void addMemberStrip(ArrayList<MwUserInfo> members) {
        // Clearing first keeps a single strip if this runs more than once.
        layoutMembers.removeAllViews();
        HorizontalListViewMembers strip = new HorizontalListViewMembers(mContext, null, members);
        strip.setupHorizontalViewClickListener(new HorizontalListViewMembers.HorizontalViewClickListener() {
            @Override
            public void onClick(MwUserInfo user) {
                // Only ClubMember entries open the dashboard; taps on any other MwUserInfo are
                // ignored.
                if (user instanceof ClubMember) {
                    ((MWMainActivity) mContext).replaceFragment(FragID.DASHBOARD, false, true, user);
                }
            }
        });
        layoutMembers.addView(strip);
    }

    private void getFriends() {
        GetFriendListTask task = new GetFriendListTask(mContext, null);
        task.setTaskCallback(new GetFriendListTask.TaskCallback() {
            @Override
            public void onFinish(ArrayList<Friend> friends) {
                // The request may end after the view is destroyed; then its result is dropped.
                if (getView() == null) {
                    return;
                }
                // A null list marks a failed load: it still goes to the adapter, and the
                // no-network message follows.
                friendAdapter.add(friends, true);
                friendAdapter.notifyDataSetChanged();
                if (friends == null) {
                    ((MWMainActivity) mContext).showMsg(R.string.no_network);
                }
            }
        });
        task.execute();
    }

    private void invite() {
        List<Friend> selected = friendAdapter.getSelectFriends();
        // A missing group or an empty selection returns quietly, with no request and no message.
        if (mGroup == null || selected.isEmpty()) {
            return;
        }
        // Overwrites the invite ids on the Group object the caller passed in.
        mGroup.setInvite_ids(mGroup.getInviteFriends(selected));
        // Disabled while the request runs so repeated taps cannot send duplicate invites; the
        // callback enables it again on either outcome.
        textViewInvite.setEnabled(false);
        ClubInviteTask task = new ClubInviteTask(mContext, mGroup);
        // This task takes its callback through its public delegate field.
        task.delegate = new ClubInviteTask.TaskCallback() {
            @Override
            public void onFinish(boolean success) {
                if (getView() == null) {
                    return;
                }
                textViewInvite.setEnabled(true);
                if (success) {
                    // A successful invite closes this screen; a failure keeps it open with the
                    // selection so the user can retry.
                    getFragmentManager().popBackStack();
                } else {
                    ((MWMainActivity) mContext).showMsg(R.string.no_network);
                }
            }
        };
        task.execute();
    }
}
