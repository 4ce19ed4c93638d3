/*
 * Edits a club's name, logo and privacy setting, then sends them to the server. onViewCreated
 * fills the form from the group's ClubInfo where it has a value and from the Group's own fields
 * otherwise, then wires the logo, cancel and complete taps. A logo picked through
 * ChatTakePictureFragment arrives in onActivityResult, is saved to a local file and kept in
 * logoFile, which save() hands to the Group before UpdateClubTask runs. On success the fragment
 * sends a PREF_REFRESH_CLUBINFO local broadcast and pops itself off the back stack; on failure it
 * stays on screen with the form intact.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.ClubInfo;
import com.miviria.hikingmap.datas.Group;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.frgs.utils.UpdateClubTask;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;
import com.miviria.hikingmap.views.ImageViews.BezelImageView;

import java.io.File;

/**
 * A club's setup: its name, logo and privacy, saved to the server; the club screens reload after
 * a save.
 */
public class GroupSetupFragment extends MWFragment {
    private static final String TAG = "GroupSetupFragment";
    /**
     * Request code that links the picker result in onActivityResult back to a logo pick started
     * from either the logo or the camera view.
     */
    private static final int REQ_CHOOSE_LOGO = 20006;

    private Context mContext;
    private Group mGroup;
    /**
     * Local copy of the picked logo, null until a pick succeeds. It is a field, not a view, so a
     * recreated view shows the picked image instead of the server's logo; save() passes it to the
     * Group whether or not it is null.
     */
    private File logoFile = null;

    private TextView textViewCancel;
    private TextView textViewComplete;
    private BezelImageView imageViewLogo;
    private ImageView imageViewCamera;
    private EditText editTextName;
    private RadioButton radioButtonPublic;
    private RadioButton radioButtonPrivate;
    private ProgressBar progressBar;

    /**
     * mGroup is set directly rather than through arguments, and onViewCreated reads it without a
     * null check, so a non-null group must be given here.
     */
    public static GroupSetupFragment newInstance(Group group) {
        GroupSetupFragment frag = new GroupSetupFragment();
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
        return inflater.inflate(R.layout.frag_group_setup, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textViewCancel = view.findViewById(R.id.fragGroupSetup_cancel);
        textViewComplete = view.findViewById(R.id.fragGroupSetup_complete);
        imageViewLogo = view.findViewById(R.id.fragGroupSetup_clubLogo);
        imageViewCamera = view.findViewById(R.id.fragGroupSetup_camera);
        editTextName = view.findViewById(R.id.fragGroupSetup_groupName);
        radioButtonPublic = view.findViewById(R.id.fragGroupSetup_privacyPublic);
        radioButtonPrivate = view.findViewById(R.id.fragGroupSetup_privacyPrivate);
        progressBar = view.findViewById(R.id.fragGroupSetup_progressBar);
        progressBar.setVisibility(View.GONE);

        // The full club information is the current one when the club screen has it.
        ClubInfo info = mGroup.getClubInfo();
        // Each of the three values falls back on its own: a ClubInfo with a name but a null logo
        // shows its name together with the Group's club_logo.
        String name = info != null && info.getClubName() != null ? info.getClubName() : mGroup.getName();
        String logo = info != null && info.getClubLogo() != null ? info.getClubLogo() : mGroup.getClub_logo();
        String permission = info != null && info.getClubPermission() != null ? info.getClubPermission() : mGroup.getClub_permission();

        // The stored name is parsed as HTML so that entities become plain characters before
        // editing; a null name leaves the field empty.
        editTextName.setText(name != null ? Html.fromHtml(name).toString() : "");
        if (logoFile != null) {
            logo = "file://" + logoFile.getAbsolutePath();
        }
        if (!TextUtils.isEmpty(logo)) {
            UtilsMgr.getImageLoader(mContext).displayImage(logo, imageViewLogo, UtilsMgr.getDisplayOptions(), null);
        } else {
            imageViewLogo.setImageResource(R.drawable.group_empty_image);
        }
        // Only an exact CLUB_PRIVATE value selects private; a null or any other permission shows
        // public, so one of the two buttons is always checked.
        radioButtonPrivate.setChecked(Group.CLUB_PRIVATE.equals(permission));
        radioButtonPublic.setChecked(!Group.CLUB_PRIVATE.equals(permission));

        View.OnClickListener logoListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatTakePictureFragment.pickPicture(GroupSetupFragment.this, REQ_CHOOSE_LOGO);
            }
        };
        imageViewCamera.setOnClickListener(logoListener);
        imageViewLogo.setOnClickListener(logoListener);

        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without writing to mGroup, because nothing is copied into the Group
                // before save().
                getFragmentManager().popBackStack();
            }
        });
        textViewComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    public void onResume() {
        // Pairs with removeFrag in onPause, so the activity lists this fragment only while it is
        // resumed.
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
        return PageConsts.PAGE_ID_GROUP_SETUP;
    }

    /**
     * No activity messages are handled; the save result comes back through the task callback
     * instead.
     */
    @Override
    public void msgDispatch(Message msg) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, empty intents and other request codes are ignored, leaving any earlier
        // logoFile in place.
        if (requestCode == REQ_CHOOSE_LOGO && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            File file = ChatTakePictureFragment.savePickedPicture(mContext, data.getData());
            // If the picked picture cannot be saved, the previous logo and logoFile stay as they
            // were.
            if (file != null) {
                logoFile = file;
                UtilsMgr.getImageLoader(mContext).displayImage("file://" + file.getAbsolutePath(), imageViewLogo, UtilsMgr.getDisplayOptions(), null);
            }
        }
    }

    private void save() {
        // The text is trimmed, so a name of only spaces counts as empty and the error is shown on
        // the field itself.
        String name = editTextName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            editTextName.setError(mContext.getString(R.string.error_message_shall_not_empty));
            return;
        }
        // The Group passed to newInstance is changed before the request, so after a failed save it
        // still holds the edited values.
        mGroup.setName(name);
        mGroup.setClub_permission(radioButtonPrivate.isChecked() ? Group.CLUB_PRIVATE : Group.CLUB_PUBLIC);
        mGroup.setBackgroundFile(logoFile);

        // The complete button stays disabled while the task runs, so a second tap cannot start
        // another update; the callback enables it again.
        textViewComplete.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        UpdateClubTask task = new UpdateClubTask(mContext, mGroup);
        task.setTaskCallback(new UpdateClubTask.TaskCallback() {
            @Override
            public void onFinish(boolean success) {
                // The task can finish after the view is destroyed, and the result is then dropped
                // instead of touching views that are gone.
                if (getView() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                textViewComplete.setEnabled(true);
                if (success) {
                    // The broadcast goes out before the pop, so the club screens are told to
                    // reload their info as this page leaves.
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(MwPref.PREF_REFRESH_CLUBINFO));
                    getFragmentManager().popBackStack();
                } else {
                    ((MWMainActivity) mContext).showMsg(R.string.no_network);
                }
            }
        });
        task.execute();
    }
}
