/*
 * Shows the comment thread of one ClimbPhoto and lets the signed-in user post to it. Once the view
 * exists, findViews binds the widgets, and initViews sets the avatar from the stored image path
 * (or starts a download and checks again later). It also wires the back and send buttons, then
 * fetches the photo with GetPhotoInfoTask. On success the returned photo replaces the field and
 * displayComments rebuilds the list. Sending runs AddCommentTask; a posted comment is added to the
 * photo's list, placed at the top of the view and announced with a "PREF_ADD_COMMENT" broadcast.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.datas.ClimbPhoto;
import com.miviria.hikingmap.datas.ObjectComment;
import com.miviria.hikingmap.datas.UserProfile;
import com.miviria.hikingmap.frgs.utils.AddCommentTask;
import com.miviria.hikingmap.frgs.utils.GetPhotoInfoTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.ios.GdFile;
import com.miviria.hikingmap.utils.prefs.MwPref;
import com.miviria.hikingmap.views.ImageViews.BezelImageView;
import com.miviria.hikingmap.views.utils.CommentView;

import java.util.ArrayList;
import java.util.Collections;

public class MessageFragment extends MWFragment {
    private static final String TAG = "MessageFragment";
    private LinearLayout layoutBack;
    private LinearLayout layoutComments;
    private BezelImageView imageViewUserIcon;
    private EditText editTextMessage;
    private TextView textViewSend;
    private Context mContext;
    private InputMethodManager inputMethodManager;
    private MwPref mwPref;
    private View currentView;

    /**
     * A null photo leaves the field null. addComment later calls getRaceRecordId on it, so the
     * photo must be non-null by the time send is tapped.
     */
    public static MessageFragment newInstance(ClimbPhoto climbPhoto) {

        MessageFragment myFragment = new MessageFragment();
        if (climbPhoto != null) {
            myFragment.climbPhoto = climbPhoto;
        }
        return myFragment;
    }

    /**
     * Starts as the caller's photo and is replaced by the copy returned from GetPhotoInfoTask.
     * Later comment posts use that copy's id and comment list.
     */
    private ClimbPhoto climbPhoto;
    Animation animScale;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // The cast requires the host activity to be MWMainActivity; the preferences supply the
        // avatar path and user profile.
        mwPref = ((MWMainActivity) getActivity()).getPref();

        animScale = AnimationUtils.loadAnimation(mContext, R.anim.anim_scale);
        // Kept so onPause can hide the soft keyboard.
        inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_climb_msg, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Stored only to supply a window token for hiding the keyboard in onPause.
        currentView = v;
        findViews(v);
        initViews();
    }

    private void findViews(View v) {
        layoutComments = (LinearLayout) v.findViewById(R.id.fragClimbMsg_comments);
        layoutBack = (LinearLayout) v.findViewById(R.id.fragClimbMsg_back);
        imageViewUserIcon = (BezelImageView) v.findViewById(R.id.fragClimbMsg_userIcon);
        editTextMessage = (EditText) v.findViewById(R.id.fragClimbMsg_message);
        textViewSend = (TextView) v.findViewById(R.id.fragClimbMsg_confirm);

    }

    private void initViews() {
        UserProfile userProfile = mwPref.getUserProfile();
        if (GdFile.isFileExist(mwPref.getUserImagePath())) {
            BitmapDrawable drawable = (BitmapDrawable) BitmapDrawable.createFromPath(mwPref.getUserImagePath());
            // createFromPath gives null when the file cannot be decoded, so the avatar is only set
            // when a usable, unrecycled bitmap came back.
            if (drawable != null && drawable.getBitmap() != null && !drawable.getBitmap().isRecycled()) {
                imageViewUserIcon.setImageDrawable(drawable);
            }
        } else {
            Log.e(TAG, "error! file not exist");
            Log.e(TAG, "   downloadImg >> " + userProfile.img_url);
            // No local file yet, so the image is downloaded from the profile URL and the view is
            // updated by a delayed check.
            refreshProfileImg(userProfile.img_url);
        }

        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        textViewSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = editTextMessage.getText().toString();
                // Blank input is ignored. The field is cleared as soon as the request starts, not
                // when it succeeds.
                if (!TextUtils.isEmpty(msg)) {
                    editTextMessage.setText("");
                    addComment(msg);
                }
            }
        });
        // Runs on every view creation, so returning to this fragment refetches the thread.
        getAllComments();
    }

    private void getAllComments() {
        GetPhotoInfoTask getPhotoInfo_task = new GetPhotoInfoTask(mContext, climbPhoto, true);
        getPhotoInfo_task.setTaskCallback(new GetPhotoInfoTask.TaskCallback() {
            @Override
            public void onFinish(boolean isSuccess, ClimbPhoto climbPhoto) {
                if (isSuccess) {
                    // Later posts append to this replacement object's list, not to the one passed
                    // to newInstance.
                    MessageFragment.this.climbPhoto = climbPhoto;
                    displayComments();
                }
            }
        });
        getPhotoInfo_task.execute();
    }

    private void addComment(String comment) {
        // Comments are posted against the photo's race record id, not a photo id.
        String id = climbPhoto.getRaceRecordId();
        AddCommentTask addComment_task = new AddCommentTask(mContext, id, comment, null);
        addComment_task.setupAddCommentTaskCallback(new AddCommentTask.TaskCallback() {
            @Override
            public void onFinish(boolean isSuccess, ObjectComment objectComment) {
                if (isSuccess)
                    updateCommentList(objectComment);
            }
        });
        addComment_task.execute();
    }

    private void updateCommentList(ObjectComment comment) {
        // Keeps the in-memory list in step with the views. Unlike displayComments, this does not
        // check the list for null.
        climbPhoto.getObjectComments().add(comment);
        CommentView cv = new CommentView(mContext, null, comment, Color.BLACK);
        // Index 0 places the new comment above all existing rows.
        layoutComments.addView(cv, 0);

        Intent intent = new Intent();
        // Carries no extras; it only signals that a comment was added.
        intent.setAction("PREF_ADD_COMMENT");
        mContext.sendBroadcast(intent);
    }

    private void displayComments() {
        // Clearing first keeps a repeated fetch from duplicating rows.
        if (layoutComments.getChildCount() > 0)
            layoutComments.removeAllViews();
        ArrayList<ObjectComment> comments = climbPhoto.getObjectComments();
        if (comments != null) {
            Log.e(TAG, "displayComments>> " + comments.size());
            // Reverses the photo's own list in place, not a copy. For example, [a, b, c] becomes
            // [c, b, a], rows show c, b, a, and later posts append to that reversed list.
            Collections.reverse(comments);
            for (int i = 0; i < comments.size(); i++) {
                CommentView cv = new CommentView(mContext, null, comments.get(i), Color.BLACK);
                layoutComments.addView(cv);
            }
        } else
            Log.e(TAG, "error! comments null");
    }

    /**
     * This page handles no dispatched messages.
     */
    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_MSG;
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
        // Uses the root view's window token, so it relies on onViewCreated having run.
        inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
    }

    /**
     * A background thread downloads the image while a main-thread handler checks for the file
     * once, after a fixed 1000 ms. The two are not joined: a slower download only logs an error,
     * and the avatar stays unchanged until the view is built again.
     */
    private void refreshProfileImg(String img_url) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MwBase base = new MwBase(mwPref);
                    // Any failure is only printed. The delayed check below then finds no file at
                    // mwPref.getUserImagePath().
                    base.downloadImg(img_url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();

        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (GdFile.isFileExist(mwPref.getUserImagePath())) {
                    BitmapDrawable drawable = (BitmapDrawable) BitmapDrawable.createFromPath(mwPref.getUserImagePath());
                    if (drawable != null && drawable.getBitmap() != null && !drawable.getBitmap().isRecycled()) {
                        imageViewUserIcon.setImageDrawable(drawable);
                    }
                } else {
                    Log.e(TAG, "Error! profile img still null");
                }
            }
        }, 1000);
    }
}
