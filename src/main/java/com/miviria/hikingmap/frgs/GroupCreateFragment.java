/*
 * Collects the first part of a new club (a trimmed name, an optional logo picked from the gallery,
 * and friends to invite) and hands it on as one Group. Once the view exists, findViews binds the
 * widgets and initViews wires the shared friendAdapter and the listeners. getFriends then loads
 * friends asynchronously into that adapter, which the search box filters and next() reads the
 * selection from. The logo arrives through onActivityResult: the picked picture becomes a file
 * kept in logoFile, is shown, and is later attached to the Group. The fragment is registered with
 * MWMainActivity only between onResume and onPause.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.Friend;
import com.miviria.hikingmap.datas.Group;
import com.miviria.hikingmap.datas.NewFriendListAdapter;
import com.miviria.hikingmap.frgs.utils.FragUtils.FragID;
import com.miviria.hikingmap.frgs.utils.GetFriendListTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.utils.consts.PageConsts;

import java.io.File;
import java.util.ArrayList;

/**
 * The first step of creating a club: its name, logo and the friends to invite. The next step
 * (GroupCreatePrivacyFragment) chooses the privacy and creates it.
 */
public class GroupCreateFragment extends MWFragment {
    private static final String TAG = "GroupCreateFragment";
    /**
     * Marks the logo pick so onActivityResult ignores results of other requests; it differs from
     * the 20004 that GroupDetailFragmentNew uses for its own picker.
     */
    private static final int REQ_CHOOSE_LOGO = 20005;

    /**
     * The host captured in onAttach; the code casts it to MWMainActivity for messages and
     * navigation, so the host must be that activity.
     */
    private Context mContext;

    private LinearLayout layoutBack;
    private EditText editTextName;
    private ImageView imageViewCamera;
    private ImageView imageViewLogo;
    private EditText editTextSearch;
    private ListView listViewFriends;
    private ProgressBar progressBarFriends;
    private TextView textViewNext;

    private NewFriendListAdapter friendAdapter;
    /**
     * Stays null until a picture is picked; with no logo chosen, null is what next() passes to
     * Group.setBackgroundFile.
     */
    private File logoFile = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_group_create, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initViews needs the widgets findViews sets, and getFriends fills the
        // adapter that initViews creates.
        findViews(view);
        initViews();
        getFriends();
    }

    @Override
    public void onResume() {
        // Registers with the main activity here and unregisters in onPause, so the fragment is
        // listed there only while it is in the foreground.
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
        // The page id this fragment reports; msgDispatch ignores every message it is given.
        return PageConsts.PAGE_ID_GROUP_CREATE;
    }

    @Override
    public void msgDispatch(Message msg) {
    }

    private void findViews(View view) {
        layoutBack = view.findViewById(R.id.fragGroupCreate_back);
        editTextName = view.findViewById(R.id.fragGroupCreate_groupName);
        imageViewCamera = view.findViewById(R.id.fragGroupCreate_camera);
        imageViewLogo = view.findViewById(R.id.fragGroupCreate_background);
        editTextSearch = view.findViewById(R.id.fragGroupCreate_searchFriend);
        listViewFriends = view.findViewById(R.id.fragGroupCreate_friendList);
        progressBarFriends = view.findViewById(R.id.fragGroupCreate_friendProgressBar);
        textViewNext = view.findViewById(R.id.fragGroupCreate_next);
    }

    private void initViews() {
        // The progress bar is handed to the adapter rather than shown or hidden by this fragment.
        friendAdapter = new NewFriendListAdapter(mContext, progressBarFriends);
        listViewFriends.setAdapter(friendAdapter);
        // When the view is rebuilt on the same instance, for example on coming back from the
        // privacy step, logoFile is still set, so the chosen logo is drawn again.
        if (logoFile != null) {
            showLogo();
        }

        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back leaves this step by popping the fragment back stack.
                getFragmentManager().popBackStack();
            }
        });

        // One listener serves both the camera icon and the logo image, so tapping either opens the
        // same picker under REQ_CHOOSE_LOGO.
        View.OnClickListener logoListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatTakePictureFragment.pickPicture(GroupCreateFragment.this, REQ_CHOOSE_LOGO);
            }
        };
        imageViewCamera.setOnClickListener(logoListener);
        imageViewLogo.setOnClickListener(logoListener);

        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The full current text, not just the changed part, goes to the adapter's filter
                // on each edit.
                friendAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        textViewNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
    }

    private void getFriends() {
        GetFriendListTask task = new GetFriendListTask(mContext, null);
        task.setTaskCallback(new GetFriendListTask.TaskCallback() {
            @Override
            public void onFinish(ArrayList<Friend> friends) {
                // The task finishes asynchronously; if the view was destroyed meanwhile, the
                // widgets are gone, so the result is dropped.
                if (getView() == null) {
                    return;
                }
                // A null list marks a failed load: it still goes to the adapter, and the
                // no-network message follows below.
                friendAdapter.add(friends, true);
                friendAdapter.notifyDataSetChanged();
                if (friends == null) {
                    ((MWMainActivity) mContext).showMsg(R.string.no_network);
                }
            }
        });
        task.execute();
    }

    /**
     * A club needs a name; the chosen friends are invited once it exists.
     */
    private void next() {
        // Trimming makes a name of only spaces count as empty; for example "  " becomes "" and is
        // rejected below.
        String name = editTextName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            // setError marks the field and the method stops, so no Group is built and nothing
            // moves on.
            editTextName.setError(mContext.getString(R.string.error_message_shall_not_empty));
            return;
        }
        Group group = new Group();
        group.setName(name);
        group.setBackgroundFile(logoFile);
        // getInviteFriends turns the ticked friends into the invite-id value that the privacy step
        // later checks for emptiness before running ClubInviteTask.
        group.setInvite_ids(group.getInviteFriends(friendAdapter.getSelectFriends()));
        ((MWMainActivity) mContext).replaceFragment(FragID.GROUP_CREATE_PRIVACY, false, true, group);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four checks must hold: this request, a confirmed result, and an Intent carrying a
        // URI; a cancelled pick leaves logoFile unchanged.
        if (requestCode == REQ_CHOOSE_LOGO && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            File file = ChatTakePictureFragment.savePickedPicture(mContext, data.getData());
            // A null file from savePickedPicture keeps the previous logo, so a failed save does
            // not clear one already chosen.
            if (file != null) {
                logoFile = file;
                showLogo();
            }
        }
    }

    private void showLogo() {
        UtilsMgr.getImageLoader(mContext).displayImage("file://" + logoFile.getAbsolutePath(), imageViewLogo, UtilsMgr.getDisplayOptions(), null);
    }
}
