package com.miviria.hikingmap.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.Friend;
import com.miviria.hikingmap.frgs.utils.FollowFriendNewTask;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.views.ImageViews.BezelImageView;

/**
 * One row of the friend search: photo, name, country and follower count, and a follow button.
 * The photo and name open the user's home screen; the button follows or unfollows the user. A
 * new instance is built on every getView call and reuses convertView when one is given.
 */
public class FriendItemView {

    private Context mContext;
    private Friend mFriend;
    private RelativeLayout parentLayout;

    private LinearLayout layoutProfile;
    private BezelImageView imageViewProfile;
    private TextView textViewProfile;
    private TextView textViewInfo;
    private LinearLayout layoutFollow;
    private ImageView imageViewFollow;
    private TextView textViewFollow;

    /**
     * Set while a follow request runs, so a second tap sends nothing.
     */
    private boolean isFollowRunning = false;

    public FriendItemView(Context context, View convertView, Friend friend) {
        mContext = context;
        mFriend = friend;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_friend, null);
        }
        parentLayout = (RelativeLayout) convertView;
        parentLayout.setTag(R.id.friendItem_followFrame, mFriend);

        findViews();
        initViews();
    }

    public View getView() {
        return parentLayout;
    }

    private void findViews() {
        layoutProfile = (LinearLayout) parentLayout.findViewById(R.id.friendItem_profileLayout);
        imageViewProfile = (BezelImageView) parentLayout.findViewById(R.id.friendItem_profileImage);
        textViewProfile = (TextView) parentLayout.findViewById(R.id.friendItem_profileText);
        textViewInfo = (TextView) parentLayout.findViewById(R.id.friendItem_infoText);
        layoutFollow = (LinearLayout) parentLayout.findViewById(R.id.friendItem_followFrame);
        imageViewFollow = (ImageView) parentLayout.findViewById(R.id.friendItem_followImage);
        textViewFollow = (TextView) parentLayout.findViewById(R.id.friendItem_followText);
    }

    private void initViews() {
        // An empty url shows the loader's default photo, so a reused row never keeps the last one.
        UtilsMgr.getImageLoader(mContext).displayImage(mFriend.getImgUrl(), imageViewProfile, UtilsMgr.getDisplayOptions(), null);
        textViewProfile.setText(mFriend.getName());
        textViewInfo.setText(getInfo());

        layoutProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.DASHBOARD, false, true, mFriend);
            }
        });

        refreshFollowStatus();
        layoutFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareFollow();
            }
        });
    }

    /**
     * Country and follower count, e.g. "Taiwan · 12 followers"; the country is left out when the
     * server sent none.
     */
    private String getInfo() {
        String followers = mFriend.getFollowerNum() + " " + mContext.getString(R.string.follower);
        String country = mFriend.getCountryName();
        if (country != null && !TextUtils.isEmpty(country)) {
            return country + " · " + followers;
        }
        return followers;
    }

    /**
     * A followed user offers unfollow, any other user offers follow.
     */
    private void refreshFollowStatus() {
        if (mFriend.isFriend()) {
            imageViewFollow.setImageResource(R.drawable.friend_unfollow);
            textViewFollow.setText(mContext.getString(R.string.unfollow));
        } else {
            imageViewFollow.setImageResource(R.drawable.friend_follow);
            textViewFollow.setText(mContext.getString(R.string.follow));
        }
    }

    /**
     * The row changes only after the server accepted; a failure shows the network message.
     */
    private void prepareFollow() {
        if (isFollowRunning) {
            return;
        }
        isFollowRunning = true;

        final boolean unfollow = mFriend.isFriend();
        FollowFriendNewTask task = new FollowFriendNewTask(mContext, Long.parseLong(mFriend.getId()), unfollow);
        task.setTaskCallback(new FollowFriendNewTask.TaskCallback() {
            @Override
            public void onFinish(boolean successfull) {
                isFollowRunning = false;
                if (successfull) {
                    mFriend.setIsFriend(!unfollow);
                    mFriend.setFollowerNum(mFriend.getFollowerNum() + (unfollow ? -1 : 1));
                    if (parentLayout.getTag(R.id.friendItem_followFrame) == mFriend) {
                        textViewInfo.setText(getInfo());
                        refreshFollowStatus();
                    }
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.execute();
    }
}
