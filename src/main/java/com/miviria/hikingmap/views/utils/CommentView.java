/*
 * Shows one comment from an ObjectComment inside the inflated subitem_daily_record layout: the
 * author's icon and name, either text or an image, the time, and a like button with a count. The
 * constructor inflates the layout, findViews looks up the child views, and initViews fills them,
 * in that order. Tapping the icon or the name opens the author's dashboard through the hosting
 * MWMainActivity. A like tap runs SetCommentLikeTask. When that task reports success, the current
 * user is added to the comment's like list, and refreshLikeInfo redraws from that shared
 * ObjectComment. The casts mean the context must be an MWMainActivity.
 */
package com.miviria.hikingmap.views.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.Like;
import com.miviria.hikingmap.datas.ObjectComment;
import com.miviria.hikingmap.datas.UserBasicInfo;
import com.miviria.hikingmap.datas.UserProfile;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.SetCommentLikeTask;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.views.ImageViews.BezelImageView;

import java.util.ArrayList;

public class CommentView extends RelativeLayout {
	private static final String TAG = "CommentView";
	private Context mContext;
	private ObjectComment mComment;

	int textColor = Color.BLACK;

	ImageView imageViewUserIcon;
	TextView textViewUserName;
	TextView textViewComment;
	TextView textViewCommentTime;

	BezelImageView imageView;
	
	ImageView imageViewLike;
	TextView textViewLikeCount;

	View divider;

	public CommentView(Context context, AttributeSet attrs, ObjectComment comment) {
		super(context, attrs);
		inflate(context, R.layout.subitem_daily_record, this);
		mContext = context;
		mComment = comment;
		findViews();
		initViews();
	}

	/**
	 * Same as the constructor above, except it stores textColor before initViews, which is where
	 * the colour is applied to all four text views.
	 */
	public CommentView(Context context, AttributeSet attrs, ObjectComment comment, int textColor) {
		super(context, attrs);
		inflate(context, R.layout.subitem_daily_record, this);
		mContext = context;
		mComment = comment;
		this.textColor = textColor;
		findViews();
		initViews();
	}

	private void findViews() {
		imageViewUserIcon = (ImageView) findViewById(R.id.commentItem_profileImage);
		textViewUserName = (TextView) findViewById(R.id.commentItem_profileText);
		textViewComment = (TextView) findViewById(R.id.commentItem_commentText);
		textViewCommentTime = (TextView) findViewById(R.id.commentItem_commentTime);
		
		imageViewLike = (ImageView) findViewById(R.id.commentItem_likeImage);
		textViewLikeCount = (TextView) findViewById(R.id.commentItem_likeText);
		
		divider = findViewById(R.id.commentItem_divider);
		
		imageView = (BezelImageView) findViewById(R.id.commentItem_commentImage);
	}

	private void initViews() {

		textViewUserName.setTextColor(textColor);
		textViewComment.setTextColor(textColor);
		textViewCommentTime.setTextColor(textColor);
		textViewLikeCount.setTextColor(textColor);
		
		refreshLikeInfo();
		
		String userIcon = mComment.getUserIcon();
		// With no icon URL, no load is started and the icon view keeps whatever the layout gives
		// it.
		if (userIcon != null && !TextUtils.isEmpty(userIcon)) {
			UtilsMgr.getImageLoader(mContext).displayImage(userIcon, imageViewUserIcon,
					UtilsMgr.getDisplayOptions(), null);
		}
		
		textViewUserName.setText(mComment.getUserName()+"  ");

		// Both content views are hidden first, and then only one is shown, so a comment never
		// shows both text and image.
		textViewComment.setVisibility(View.GONE);
		imageView.setVisibility(View.GONE);
		String commentContent = mComment.getUserComment();
		// content type 1 means the comment is an image URL
		if (mComment.getContentType() != 1) {
			textViewComment.setVisibility(View.VISIBLE);
			textViewComment.setText(commentContent);
		} else {
			imageView.setVisibility(View.VISIBLE);
			UtilsMgr.getImageLoader(mContext).displayImage(commentContent, imageView,
					UtilsMgr.getDisplayOptions(), null);
		}

		// The icon and the name share one tap action, replacePersonal.
		imageViewUserIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				replacePersonal();
			}
		});
		textViewUserName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				replacePersonal();
			}
		});
		
		textViewCommentTime.setText(Consts.getDateFormatWithType(mComment.getCommentTime(), 7));
		
	}
	
	/**
	 * Rebuilds the like UI from mComment alone, so it can run again after the like task changes
	 * the comment.
	 */
	private void refreshLikeInfo() {
		
		// The count is hidden unless at least one user liked the comment. A null or empty list
		// shows nothing, while a list of 3 users shows "3".
		textViewLikeCount.setVisibility(View.GONE);
		
		if(mComment.getLikeStatus()) {
			imageViewLike.setImageResource(R.drawable._ic_liked);
			// An already liked comment has no tap action, which also clears a listener left by an
			// earlier refresh.
			imageViewLike.setOnClickListener(null);
		} else {
			imageViewLike.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Removing the listener before starting the task stops repeated taps from
					// starting more tasks while one is running. If the like fails, refreshLikeInfo
					// puts the listener back.
					imageViewLike.setOnClickListener(null);
					prepareSetLike();
				}
			});
		}
		
		int likeCount = 0;
		if(mComment.getLikeUsers() != null) {
			likeCount = mComment.getLikeUsers().size();
		}
		if(likeCount > 0) {
			textViewLikeCount.setText(String.valueOf(likeCount));
			textViewLikeCount.setVisibility(View.VISIBLE);
		}
	}
	
	private void prepareSetLike() {
		SetCommentLikeTask task = new SetCommentLikeTask(mContext, String.valueOf(mComment.getCommentId()));
		task.setupTaskCallback(new SetCommentLikeTask.TaskCallback() {
			
			@Override
			public void onFinish(boolean ifLiked) {
				if(ifLiked) {
					// Builds a UserBasicInfo for the current user from the stored profile.
					// Long.parseLong throws if profile.uid is not a decimal number.
					UserProfile profile = ((MWMainActivity) mContext).getPref().getUserProfile();
					UserBasicInfo ubi = new UserBasicInfo();
					ubi.setUid(Long.parseLong(profile.uid));
					ubi.setName(profile.name);
					ubi.setIcon(profile.img_path);
					
					// A null like list is replaced by a new one, which is then stored back with
					// setLikeUsers so the count sees the added user.
					ArrayList<UserBasicInfo> likeUsers = mComment.getLikeUsers();
					if(likeUsers == null)
						likeUsers = new ArrayList<UserBasicInfo>();
					
					likeUsers.add(ubi);
					mComment.setLikeUsers(likeUsers);
					mComment.setIsLike(true);
				}
				// Also after a failed like, so the icon takes taps again.
				refreshLikeInfo();
			}
		});
		task.execute();
	}

	/**
	 * Passes the commenter's id, name and icon to the dashboard fragment, packed into a Like
	 * object.
	 */
	private void replacePersonal() {
		Like like = new Like();
		like.setId(String.valueOf(mComment.getUserId()));
		like.setName(mComment.getUserName());
		like.setImgUrl(mComment.getUserIcon());
		((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.DASHBOARD,
				false, true, like);
	}
}
