/*
 * Shows a single wall entry in a pull-to-refresh list and routes photo comments for it. A factory
 * sets the entry id and record type. showEntry hands both, with the list, to a new RecordView on
 * creation and on each refresh. When an item asks for a photo, that item view is remembered; the
 * picture comes back either through onActivityResult from the gallery or through
 * prepareLeaveComment from the camera screen, and is passed to that item. The fragment is
 * registered with the main activity while it is resumed.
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

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.TrainingRecord;
import com.miviria.hikingmap.frgs.utils.FragUtils.FragID;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.views.EventRecordItemView;
import com.miviria.hikingmap.views.RecordView;

import java.io.File;

/**
 * One event post or shared post of the wall on its own, with its likes and comments. Opened with
 * a share's id, or with the wall entry itself (an event post, record type 2, is loaded as an event
 * feed, anything else as a share).
 */
public class EventShareFragment extends MWFragment implements ChatTakePictureFragment.PictureTarget {
    /**
     * Passed as the tag when the camera screen is opened.
     */
    private static final String TAG = "EventShareFragment";
    /**
     * Request code that marks a gallery result as meant for this screen in onActivityResult.
     */
    private static final int REQ_CHOOSE_PHOTO = 20009;

    private Context mContext;
    /**
     * Stays EVENT_SHARE unless the record factory is given an event post.
     */
    private RecordView.RecordType recordType = RecordView.RecordType.EVENT_SHARE;
    private long entryId;

    private ListView list;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The item that last asked for a photo; picture results are delivered to it.
     */
    private EventRecordItemView eventRecordItemView;

    public static EventShareFragment newInstance(String shareId) {
        EventShareFragment frag = new EventShareFragment();
        // Long.parseLong throws NumberFormatException for an id that is not a plain decimal
        // number, such as "" or "12a".
        frag.entryId = Long.parseLong(shareId);
        return frag;
    }

    public static EventShareFragment newInstance(TrainingRecord record) {
        EventShareFragment frag = new EventShareFragment();
        frag.entryId = Long.parseLong(record._id);
        if (record.recordType == 2) {
            frag.recordType = RecordView.RecordType.EVENT_FEED;
        }
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_wall_record, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        list = view.findViewById(R.id.wallRecordFrag_list);
        swipeRefreshLayout = view.findViewById(R.id.wallRecordFrag_swipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each refresh builds a fresh RecordView on the same list, and the spinner is
                // turned off as soon as showEntry returns.
                showEntry();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        showEntry();
    }

    /**
     * The fragment is registered with the main activity only while resumed, and onPause undoes
     * this; both casts require the host to be MWMainActivity.
     */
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
        return PageConsts.PAGE_ID_EVENT_SHARE;
    }

    @Override
    public void msgDispatch(Message msg) {
    }

    private void showEntry() {
        // The preferences come from the host activity, which has to be MWMainActivity for this
        // cast.
        RecordView recordView = new RecordView(((MWMainActivity) mContext).getPref(), list, recordType, entryId, null);
        recordView.setupViewListener(new RecordView.RecordViewListener() {
            @Override
            public void choosePhoto(TrainingRecord record, EventRecordItemView view) {
                // The item is remembered before the gallery opens, so the result can be matched to
                // it.
                eventRecordItemView = view;
                ChatTakePictureFragment.pickPicture(EventShareFragment.this, REQ_CHOOSE_PHOTO);
            }

            @Override
            public void takePicture(TrainingRecord record, EventRecordItemView view) {
                // The camera screen replaces this one; because this fragment is a PictureTarget,
                // its picture returns through prepareLeaveComment to the remembered item.
                eventRecordItemView = view;
                ((MWMainActivity) mContext).replaceFragment(FragID.CHAT_TAKE_PICTURE, true, true, TAG);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that carries a content URI is handled; a cancelled pick or
        // another request code falls through.
        if (requestCode == REQ_CHOOSE_PHOTO && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // The picked image is first copied to a file; null means saving failed, and nothing is
            // posted.
            File photo = ChatTakePictureFragment.savePickedPicture(mContext, data.getData());
            if (photo != null) {
                // The empty text makes this a photo-only comment.
                prepareLeaveComment("", photo);
            }
        }
    }

    /**
     * Posts a comment photo to the entry.
     */
    @Override
    public void prepareLeaveComment(String content, File file) {
        // If no item has asked for a photo since this fragment was created, the picture is
        // dropped.
        if (eventRecordItemView != null) {
            eventRecordItemView.prepareLeaveComment(content, file);
        }
    }
}
