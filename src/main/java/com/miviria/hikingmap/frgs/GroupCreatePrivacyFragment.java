/*
 * Finishes club creation from the Group built by GroupCreateFragment: newInstance stores it, and
 * onViewCreated preselects a radio button from its permission. createClub writes the chosen
 * permission back and runs CreateClubTask. On success the callback starts ClubInviteTask when
 * invite ids are present, broadcasts a club-info refresh, removes both creation steps from the
 * back stack and opens the new club by its id. On failure the Complete button is enabled again so
 * the user can retry.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.Group;
import com.miviria.hikingmap.frgs.utils.ClubInviteTask;
import com.miviria.hikingmap.frgs.utils.CreateClubTask;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.FragUtils.FragID;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;

/**
 * The last step of creating a club: public (anyone may join) or closed (joining needs approval).
 * Completing creates the club, invites the friends chosen before and opens the new club.
 */
public class GroupCreatePrivacyFragment extends MWFragment {
    private static final String TAG = "GroupCreatePrivacyFragment";

    private Context mContext;
    /**
     * Supplied only by newInstance; onViewCreated and createClub dereference it without a check,
     * so the fragment must be made through newInstance.
     */
    private Group mGroup;

    private LinearLayout layoutBack;
    private RadioButton radioButtonPublic;
    private RadioButton radioButtonClosed;
    private TextView textViewComplete;
    private ProgressBar progressBar;

    public static GroupCreatePrivacyFragment newInstance(Group group) {
        GroupCreatePrivacyFragment frag = new GroupCreatePrivacyFragment();
        // The group is kept in a field only, not in an arguments Bundle.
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
        return inflater.inflate(R.layout.frag_group_create_privacy, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        layoutBack = view.findViewById(R.id.fragGroupCreatePrivacy_back);
        radioButtonPublic = view.findViewById(R.id.fragGroupCreatePrivacy_public);
        radioButtonClosed = view.findViewById(R.id.fragGroupCreatePrivacy_closed);
        textViewComplete = view.findViewById(R.id.fragGroupCreatePrivacy_complete);
        progressBar = view.findViewById(R.id.fragGroupCreatePrivacy_createProgressBar);

        // The two buttons always get opposite states: closed only when the permission equals
        // CLUB_PRIVATE, so null or any other value selects public.
        radioButtonPublic.setChecked(!Group.CLUB_PRIVATE.equals(mGroup.getClub_permission()));
        radioButtonClosed.setChecked(Group.CLUB_PRIVATE.equals(mGroup.getClub_permission()));
        // Hidden until createClub starts a request.
        progressBar.setVisibility(View.GONE);

        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        textViewComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createClub();
            }
        });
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
        return PageConsts.PAGE_ID_GROUP_CREATE_PRIVACY;
    }

    @Override
    public void msgDispatch(Message msg) {
    }

    private void createClub() {
        // Exactly two outcomes: a checked closed button gives CLUB_PRIVATE, anything else
        // CLUB_PUBLIC.
        mGroup.setClub_permission(radioButtonClosed.isChecked() ? Group.CLUB_PRIVATE : Group.CLUB_PUBLIC);
        // Disabling Complete stops a second tap from starting a second CreateClubTask while the
        // first is running.
        textViewComplete.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);

        CreateClubTask task = new CreateClubTask(mContext, mGroup);
        task.setTaskCallback(new CreateClubTask.TaskCallback() {
            @Override
            public void onFinish(boolean success, Group group) {
                // The request may end after the view is destroyed; then the widgets are gone and
                // the result is ignored.
                if (getView() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                if (!success) {
                    // Enabled again only on failure, so the user can retry; on success the screen
                    // is left instead.
                    textViewComplete.setEnabled(true);
                    ((MWMainActivity) mContext).showMsg(R.string.no_network);
                    return;
                }
                // Invites use the group returned by the task, after the club exists; a null or
                // empty invite value skips ClubInviteTask, and its result is not awaited.
                if (!TextUtils.isEmpty(group.getInvite_ids())) {
                    new ClubInviteTask(mContext, group).execute();
                }
                // Notifies local receivers registered for PREF_REFRESH_CLUBINFO that club data has
                // changed.
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(MwPref.PREF_REFRESH_CLUBINFO));
                // Both creation steps leave the back stack; back from the new club returns to
                // where the creation began.
                getFragmentManager().popBackStack(FragUtils.getName(FragID.GROUP_CREATE), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                ((MWMainActivity) mContext).replaceFragment(FragID.GROUP_DETAIL_NEW, false, true, group.getClub_id());
            }
        });
        task.execute();
    }
}
