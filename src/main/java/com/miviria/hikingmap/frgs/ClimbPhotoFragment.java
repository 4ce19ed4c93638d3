/*
 * Shows one climb photo with its owner, a follow button, the like state, a summary of likers and
 * the latest comment. From here the user can follow, like, open the owner's page or open the
 * comment screen. newInstance hands in the ClimbPhoto. initViews draws what that object already
 * holds, wires the clicks and asks GetPhotoInfoTask for fresh data; that result replaces
 * climbPhoto and refreshStatus redraws it. onResume also redraws and registers a receiver that
 * redraws the comments on a PREF_ADD_COMMENT broadcast, and onPause unregisters it. The fields
 * isLiked and isFollowed carry local like and follow state between task callbacks and redraws.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.ClimbPhoto;
import com.miviria.hikingmap.datas.ObjectComment;
import com.miviria.hikingmap.datas.UserBasicInfo;
import com.miviria.hikingmap.datas.UserProfile;
import com.miviria.hikingmap.frgs.utils.FollowFriendNewTask;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.GetPhotoInfoTask;
import com.miviria.hikingmap.frgs.utils.GetUserFollowTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.frgs.utils.SetRecordLikeNewTask;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;
import com.miviria.hikingmap.views.ImageViews.BezelImageView;
import com.miviria.hikingmap.views.utils.CommentView;

import java.util.ArrayList;

public class ClimbPhotoFragment extends MWFragment {

    private static final String TAG = "ClimbPhotoFragment";
    private LinearLayout layoutBack;
    private BezelImageView imageViewShot, imageViewUser;
    private TextView textViewUserName;
    private Button buttonFollow;
    private ImageView imageViewLike, imageComment;
    private TextView textViewLike;
    private LinearLayout layoutSeeMore;
    private LinearLayout layoutComments;
    private TextView textViewComments;
    /**
     * Must be non-null once the view is built, because initViews, refreshStatus and the click
     * handlers read it without a null check. A successful GetPhotoInfoTask replaces it whole.
     */
    private ClimbPhoto climbPhoto;
    private Context mContext;
    private AddCommentReceiver addCommentReceiver;

    MwPref mwPref;
    /**
     * Set by refreshLike. It is ORed with the photo's own flag, so a like made on this screen
     * still shows after a redraw from older data.
     */
    boolean isLiked = false;

    public static ClimbPhotoFragment newInstance(ClimbPhoto climbPhoto) {
        ClimbPhotoFragment f = new ClimbPhotoFragment();
        if (climbPhoto != null) {
            f.climbPhoto = climbPhoto;
        }

        return f;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        mwPref = ((MWMainActivity) getActivity()).getPref();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_climb_photo, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_IG_WALL;
    }

    private void refreshStatus() {

        final boolean isFollow = climbPhoto.isFollowed();
        isFollowed = isFollow;
        String followText = mContext.getString(R.string.follow);
        int followTextColor = Color.WHITE;
        // Following shows the unfollow label in black text, and not following shows the follow
        // label in white; updateFollowStatus repeats the same steps.
        buttonFollow.setPressed(isFollow);
        if (isFollow) {
            followText = mContext.getString(R.string.unfollow);
            followTextColor = Color.BLACK;
        }
        buttonFollow.setTextColor(followTextColor);
        buttonFollow.setText(followText);

        // The like is drawn if either the photo data or this screen has recorded one.
        boolean islike = climbPhoto.isLike() || isLiked;
        refreshLike(islike);

        textViewUserName.setText(climbPhoto.getUserName());

        String iconUrl = climbPhoto.getIconPath();
        if (!TextUtils.isEmpty(iconUrl)) {
            // Glide's memory cache is skipped, so each redraw loads the icon again. An empty URL
            // leaves whatever the view already shows.
            Glide.with(mContext)
                    .load(iconUrl)
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.person_image_empty)
                    .into(imageViewUser);
        }

        showLikers();


        // refresh comments;
        displayComments();


    }

    private void showLikers() {
        // Builds the text names + say_like. If the current user likes the photo, they are counted
        // as one of the likers: with three likers it reads item_you + and + 2 + people. Otherwise
        // the first liker's name leads, followed by 2 and the people text for three likers.
        ArrayList<UserBasicInfo> likeUsers = climbPhoto.getLikeUsers();
        if (likeUsers != null) {
            int likeUsersSize = likeUsers.size();
            String likerText = "";
            String names = "";
            if (climbPhoto.isLike() || isLiked) {
                names = mContext.getString(R.string.item_you);
                if (likeUsersSize > 1) {
                    names = names +
                            mContext.getString(R.string.and) +
                            (likeUsersSize - 1) +
                            mContext.getString(R.string.people);
                }
            } else {
                if (likeUsersSize > 0) {
                    names = likeUsers.get(0).getName() + "";
                }
                if (likeUsersSize > 1) {
                    names = names + (likeUsersSize - 1) + mContext.getString(R.string.people);
                }
            }

            // With no likers and no like from this user, names stays empty and the text view keeps
            // its previous text; a null list also changes nothing.
            if (!TextUtils.isEmpty(names)) {
                likerText = names + mContext.getString(R.string.say_like);

                textViewLike.setText(likerText);
            }
        }
    }

    //--region broadcast about add comment

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter("PREF_ADD_COMMENT");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app.
        mContext.registerReceiver(getReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);

    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
        registerReceiver();
        // Redraws from the current climbPhoto each time the screen returns, for example after
        // coming back from the comment screen opened here.
        refreshStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
        mContext.unregisterReceiver(getReceiver());
    }

    /**
     * Creates the receiver once and reuses it, because unregisterReceiver in onPause needs the
     * same object that onResume registered.
     */
    public AddCommentReceiver getReceiver() {
        if (addCommentReceiver == null) {
            addCommentReceiver = new AddCommentReceiver();
        }
        return addCommentReceiver;
    }

    public class AddCommentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e(TAG, "action>> " + action);
            // Redraws only from climbPhoto's current comment list; this receiver fetches nothing
            // itself.
            if (action.equals("PREF_ADD_COMMENT")) {
                displayComments();
            }
        }
    }
    //--endregion

    private void findViews(View view) {
        layoutBack = (LinearLayout) view.findViewById(R.id.fragClimbPhoto_back);

        imageViewShot = (BezelImageView) view.findViewById(R.id.fragClimbPhoto_img);
        imageViewUser = (BezelImageView) view.findViewById(R.id.fragClimbPhoto_userIcon);
        textViewUserName = (TextView) view.findViewById(R.id.fragClimbPhoto_userName);
        buttonFollow = (Button) view.findViewById(R.id.fragClimbPhoto_followUser);
        imageViewLike = (ImageView) view.findViewById(R.id.fragClimbPhoto_like);
        textViewLike = (TextView) view.findViewById(R.id.fragClimbPhoto_likeText);
        imageComment = (ImageView) view.findViewById(R.id.fragClimbPhoto_comment);
        layoutComments = (LinearLayout) view.findViewById(R.id.fragClimbPhoto_commentList);
        layoutSeeMore = (LinearLayout) view.findViewById(R.id.fragClimbPhoto_seeMoreLayout);
        textViewComments = (TextView) view.findViewById(R.id.fragClimbPhoto_moreComments);

    }

    private void initViews() {
        // Stays hidden until displayComments sees a comment count above one.
        layoutSeeMore.setVisibility(View.GONE);
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // Runs in the background while the rest of setup draws the data climbPhoto already holds.
        getPhotoInfo(climbPhoto);

        // The record id and user id are captured once here. The like and follow clicks keep using
        // them even after getPhotoInfo replaces climbPhoto.
        String rid = climbPhoto.getRaceRecordId();
        long uid = climbPhoto.getUserId();
        String url = climbPhoto.getPhotoLink();
        if (!TextUtils.isEmpty(url)) {
            Glide.with(mContext)
                    .load(url)
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.ic_loading_product)
                    .into(imageViewShot);
        }
        // The name view shows the numeric user id until refreshStatus writes getUserName().
        String userName = climbPhoto.getUserId() + "";
        textViewUserName.setText(userName);


        buttonFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                followUser(uid);
            }
        });

        imageViewLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLike(rid);
            }
        });

        imageViewUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toUser();
            }
        });


        // The comment icon and the more-comments text both open the TOP_SHOT_MSG screen with this
        // photo.
        imageComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.TOP_SHOT_MSG, false, true, climbPhoto);
            }
        });

        textViewComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.TOP_SHOT_MSG, false, true, climbPhoto);
            }
        });


    }

    private void displayComments() {
        ArrayList<ObjectComment> objectComments = climbPhoto.getObjectComments();
        // A null or empty list leaves the comment area as it was.
        if (objectComments != null) {
            Log.e(TAG, "displayComments>> " + objectComments.size());
            // The count comes from the photo's comment counter, not from the list size. With a
            // counter of 5, the see-more text is view_comments_showall formatted with 5.
            int comment_cnt = climbPhoto.getComment_cnt();
            if (objectComments.size() > 0) {
                // The last entry of the photo's list is shown; the list keeps its order.
                layoutComments.removeAllViews();
                CommentView commentView = new CommentView(mContext, null, objectComments.get(objectComments.size() - 1));
                layoutComments.addView(commentView);
                layoutComments.setVisibility(View.VISIBLE);

                // At a count of one or less the see-more row is left alone, so it stays as
                // initViews or an earlier call set it.
                if (comment_cnt > 1) {
                    int seeMore = R.string.view_comments_showall;
                    textViewComments.setText(String.format(mContext.getString(seeMore), (Integer) comment_cnt));
                    textViewComments.setVisibility(View.VISIBLE);
                    layoutSeeMore.setVisibility(View.VISIBLE);
                }

            }
        }

    }

    private void getPhotoInfo(ClimbPhoto photo) {
        GetPhotoInfoTask task = new GetPhotoInfoTask(mContext, photo, false);
        task.setTaskCallback(new GetPhotoInfoTask.TaskCallback() {
            @Override
            public void onFinish(boolean success, ClimbPhoto info) {
                // On failure the photo passed to newInstance stays in place and nothing is
                // redrawn.
                if (success) {
                    climbPhoto = info;
                    refreshStatus();
                }
            }
        });

        task.execute();
    }

    private void toUser() {

        ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.MEDAL_NEW, false, true, climbPhoto);

    }

    private void setLike(String rid) {
        SetRecordLikeNewTask task = new SetRecordLikeNewTask(mContext, rid);
        task.setLikeRecordCallback(new SetRecordLikeNewTask.LikeRecordCallback() {
            @Override
            public void onFinish(boolean success, boolean isLiked) {
                if (success) {
                    // The current user is appended to the liker list before refreshLike, so
                    // showLikers counts them as the item_you entry. The callback's isLiked
                    // parameter shadows the field of the same name.
                    if (isLiked) {
                        addLike();
                    }
                    refreshLike(isLiked);
                }
            }
        });

        task.execute();

    }

    private void refreshLike(boolean isLiked) {
        // First draws the unliked look, then overrides it when liked. Once liked, the icon stops
        // taking clicks; a later false value restores the colors and icon but does not make it
        // clickable again.
        this.isLiked = isLiked;
        textViewLike.setTextColor(mContext.getResources().getColor(R.color.dark_green));
        imageViewLike.setImageResource(R.drawable._ic_like);
        if (isLiked) {
            textViewLike.setTextColor(mContext.getResources().getColor(R.color.gray));
            imageViewLike.setImageResource(R.drawable._ic_liked);
            imageViewLike.setClickable(false);
        }


        showLikers();
    }

    private void addLike() {
        UserProfile userProfile = mwPref.getUserProfile();
        UserBasicInfo userBasicInfo = new UserBasicInfo();
        // Long.parseLong throws NumberFormatException when the stored uid is not a decimal number.
        userBasicInfo.setUid(Long.parseLong(userProfile.uid));
        userBasicInfo.setName(userProfile.name);
        userBasicInfo.setIcon(userProfile.img_path);
        ArrayList<UserBasicInfo> userBasicInfos = climbPhoto.getLikeUsers();
        // A missing liker list is created here and stored back on the photo.
        if (userBasicInfos == null) {
            userBasicInfos = new ArrayList<>();
        }

        userBasicInfos.add(userBasicInfo);
        climbPhoto.setLikeUsers(userBasicInfos);

    }

    /**
     * This flag tells FollowFriendNewTask which direction to go. refreshStatus sets it from
     * climbPhoto.isFollowed(), and it flips after each successful request.
     */
    private boolean isFollowed = false;

    private void checkFollow(long uid) {
        GetUserFollowTask task = new GetUserFollowTask(mContext, uid);
        task.setTaskCallback(new GetUserFollowTask.TaskCallback() {
            @Override
            public void onFinish(boolean success, boolean isfollow) {
                if (success) {
                    updateFollowStatus(isfollow);
                }
            }
        });

        task.execute();
    }

    private void updateFollowStatus(boolean isfollow) {
        isFollowed = isfollow;
        String followText = mContext.getString(R.string.follow);
        int followTextColor = Color.WHITE;
        buttonFollow.setPressed(isfollow);
        if (isfollow) {
            followText = mContext.getString(R.string.unfollow);
            followTextColor = Color.BLACK;
        }
        buttonFollow.setTextColor(followTextColor);
        buttonFollow.setText(followText);
    }

    private void followUser(long tuid) {
        Log.e(TAG, "followUser " + tuid + ", isFollowed>> " + isFollowed);
        // The current isFollowed value tells the task which way to go. On success the callback
        // reads isFollowed again and flips it through updateFollowStatus.
        FollowFriendNewTask task = new FollowFriendNewTask(mContext, tuid, isFollowed);
        task.setTaskCallback(new FollowFriendNewTask.TaskCallback() {
            @Override
            public void onFinish(boolean success) {
                if (success) {
                    updateFollowStatus(!isFollowed);
                }
            }
        });

        task.execute();


    }
}
