/*
 * Shows one club as a list: GroupInfoView becomes the header of a RecordView that loads the club's
 * records into the ListView. onViewCreated shows the club at once if newInstance received a Group;
 * otherwise GetClubTask fetches it by clubId first. showGroup then builds both views and starts
 * GetClubInfoTask, whose result is attached to mGroup. Header buttons reach other screens through
 * openFunction. Picked comment photos come back through onActivityResult into prepareLeaveComment,
 * which forwards them to the record item that asked last, held in recordItemView or
 * eventRecordItemView.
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
import android.widget.ListView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.contents.Training;
import com.miviria.hikingmap.datas.ChallengeInfo;
import com.miviria.hikingmap.datas.ClubInfo;
import com.miviria.hikingmap.datas.Group;
import com.miviria.hikingmap.datas.MyMessage;
import com.miviria.hikingmap.datas.MyMessageChannel;
import com.miviria.hikingmap.datas.TrainingRecord;
import com.miviria.hikingmap.frgs.utils.FragUtils.FragID;
import com.miviria.hikingmap.frgs.utils.GetClubInfoTask;
import com.miviria.hikingmap.frgs.utils.GetClubTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;
import com.miviria.hikingmap.views.EventRecordItemView;
import com.miviria.hikingmap.views.GroupInfoView;
import com.miviria.hikingmap.views.RecordItemView;
import com.miviria.hikingmap.views.RecordView;

import java.io.File;

/**
 * One club: its information and function buttons (GroupInfoView) above the club members' records.
 * Opened with the club itself, or with a club id that is looked up first; an unknown id is
 * reported and the screen closes.
 */
public class GroupDetailFragmentNew extends MWFragment implements ChatTakePictureFragment.PictureTarget {
    private static final String TAG = "GroupDetailFragmentNew";
    /**
     * Differs from the 20005 of GroupCreateFragment, so this onActivityResult reacts only to its
     * own photo pick.
     */
    private static final int REQ_CHOOSE_PHOTO = 20004;
    /**
     * Both factories store clubId in the arguments under this key so onAttach can read it back;
     * mGroup is not stored there.
     */
    private static final String ARG_CLUB_ID = "clubId";

    private Context mContext;
    private MwPref mwPref;

    private ListView list;
    private GroupInfoView groupInfoView;
    private RecordView recordView;

    private String clubId;
    /**
     * Null when opened by id until GetClubTask returns a group; showGroup and openFunction read
     * it.
     */
    private Group mGroup;
    /** The record item that asked for a comment photo. */
    private RecordItemView recordItemView;
    /**
     * Counterpart of recordItemView for event records; each photo request sets one and clears the
     * other.
     */
    private EventRecordItemView eventRecordItemView;

    public static GroupDetailFragmentNew newInstance(Group group) {
        GroupDetailFragmentNew frag = new GroupDetailFragmentNew();
        frag.mGroup = group;
        frag.clubId = group.getClub_id();
        Bundle args = new Bundle();
        args.putString(ARG_CLUB_ID, frag.clubId);
        frag.setArguments(args);
        return frag;
    }

    public static GroupDetailFragmentNew newInstance(String clubId) {
        GroupDetailFragmentNew frag = new GroupDetailFragmentNew();
        frag.clubId = clubId;
        Bundle args = new Bundle();
        args.putString(ARG_CLUB_ID, clubId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // Requires the host to be MWMainActivity, which supplies the preferences that GetClubTask
        // and RecordView take.
        mwPref = ((MWMainActivity) activity).getPref();
        // The id from the arguments replaces the field value; both factories write the same id
        // into each.
        if (getArguments() != null) {
            clubId = getArguments().getString(ARG_CLUB_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_group_detail_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        list = view.findViewById(R.id.fragGroupDetailNew_list);
        // A group handed in by newInstance is shown at once; otherwise it must be fetched first.
        if (mGroup != null) {
            showGroup();
        } else {
            getClub();
        }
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
        return PageConsts.PAGE_ID_GROUP_DETAIL_NEW;
    }

    @Override
    public void msgDispatch(Message msg) {
    }

    private void getClub() {
        GetClubTask task = new GetClubTask(mwPref, clubId);
        task.setupTaskCallback(new GetClubTask.TaskCallback() {
            @Override
            public void onFinish(boolean aBoolean, Group group) {
                if (getView() == null) {
                    return;
                }
                // Both a true flag and a non-null group are needed; anything else shows the
                // not-found message and pops this screen.
                if (aBoolean && group != null) {
                    mGroup = group;
                    showGroup();
                } else {
                    ((MWMainActivity) mContext).showMsg(R.string.toast_msg_cannot_find_club);
                    getFragmentManager().popBackStack();
                }
            }
        });
        task.execute();
    }

    private void showGroup() {
        // Each call builds a new header and a new record view around the current mGroup.
        groupInfoView = new GroupInfoView(mContext, null, mGroup);
        groupInfoView.setGroupInfoViewListener(new GroupInfoView.GroupInfoViewListener() {
            @Override
            public void onClick(ChallengeInfo challengeInfo) {
                ((MWMainActivity) mContext).replaceFragment(FragID.CHALLENGE_DETAIL, false, true, challengeInfo);
            }

            @Override
            public void onClickFunction(FragID id) {
                openFunction(id);
            }

            @Override
            public void confirmRefused() {
                // The user left the club or refused its invitation.
                getFragmentManager().popBackStack();
            }
        });

        // Long.parseLong needs clubId to be decimal digits, for example "42" gives 42; other text
        // throws NumberFormatException here. doFBShare and doAction are empty, so those events do
        // nothing on this screen.
        recordView = new RecordView(mwPref, list, RecordView.RecordType.CLUB_SPECIFIC, Long.parseLong(clubId), new RecordView.Event() {
            @Override
            public void doFBShare(Training training) {
            }

            @Override
            public void doAction(RecordView.EventType evt) {
            }

            @Override
            public void choosePhoto(TrainingRecord trainingRecord, RecordItemView itemView) {
                // Remember the asking item and clear the event item, so the photo goes to this one
                // only.
                recordItemView = itemView;
                eventRecordItemView = null;
                ChatTakePictureFragment.pickPicture(GroupDetailFragmentNew.this, REQ_CHOOSE_PHOTO);
            }

            @Override
            public void takePicture(TrainingRecord trainingRecord, RecordItemView itemView) {
                // The camera path opens CHAT_TAKE_PICTURE with this fragment's TAG instead of
                // going through onActivityResult.
                recordItemView = itemView;
                eventRecordItemView = null;
                ((MWMainActivity) mContext).replaceFragment(FragID.CHAT_TAKE_PICTURE, true, true, TAG);
            }
        });
        recordView.setupViewListener(new RecordView.RecordViewListener() {
            @Override
            public void choosePhoto(TrainingRecord record, EventRecordItemView view) {
                // Same bookkeeping as for plain records, with the roles of the two fields swapped.
                eventRecordItemView = view;
                recordItemView = null;
                ChatTakePictureFragment.pickPicture(GroupDetailFragmentNew.this, REQ_CHOOSE_PHOTO);
            }

            @Override
            public void takePicture(TrainingRecord record, EventRecordItemView view) {
                eventRecordItemView = view;
                recordItemView = null;
                ((MWMainActivity) mContext).replaceFragment(FragID.CHAT_TAKE_PICTURE, true, true, TAG);
            }
        });
        // GroupInfoView becomes the list header above the records.
        recordView.addHeaderView(groupInfoView);

        // Members and setup need the full club information.
        GetClubInfoTask task = new GetClubInfoTask(mContext, clubId);
        task.setTaskCallback(new GetClubInfoTask.TaskCallback() {
            @Override
            public void onFinish(boolean success, ClubInfo clubInfo) {
                // On failure mGroup keeps no club info and nothing is reported; only mGroup is
                // touched, so no view check is made.
                if (success) {
                    mGroup.setClubInfo(clubInfo);
                }
            }
        });
        task.execute();
    }

    /**
     * Opens a club function with the argument its screen takes.
     */
    private void openFunction(FragID id) {
        Object arg;
        // Three functions take only the id string, MESSAGE_NEW takes a channel built from the
        // group, and every other id takes the whole Group.
        switch (id) {
            case GROUP_FUNCTION_ANNOUNCE:
            case GROUP_FUNCTION_CHALLENGE_LIST:
            case GROUP_FUNCTION_NOTIFICATION:
                arg = clubId;
                break;
            case MESSAGE_NEW:
                // For example clubId "42" gives channel id 42, carrying the club's name, logo and
                // member count and typed as user-to-group.
                MyMessageChannel channel = new MyMessageChannel(Long.parseLong(clubId));
                channel.setChannelName(mGroup.getName());
                channel.setChannelType(MyMessage.POST_TYPE_USER_TO_GROUP);
                channel.setChannelImage(mGroup.getClub_logo());
                channel.setChannelMemberCount(mGroup.getClub_member_num());
                arg = channel;
                break;
            default:
                arg = mGroup;
                break;
        }
        ((MWMainActivity) mContext).replaceFragment(id, false, true, arg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four checks must hold: this request, a confirmed result, and an Intent carrying a
        // URI; a cancelled pick does nothing.
        if (requestCode == REQ_CHOOSE_PHOTO && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            File photo = ChatTakePictureFragment.savePickedPicture(mContext, data.getData());
            if (photo != null) {
                // A picked photo is posted with empty text; a null file from the save step is
                // dropped.
                prepareLeaveComment("", photo);
            }
        }
    }

    /**
     * Posts a comment photo to the record that asked for it.
     */
    @Override
    public void prepareLeaveComment(String content, File file) {
        // recordItemView is tried first; if neither item is set, the comment is dropped without
        // notice.
        if (recordItemView != null) {
            recordItemView.prepareLeaveComment(content, file);
        } else if (eventRecordItemView != null) {
            eventRecordItemView.prepareLeaveComment(content, file);
        }
    }
}
