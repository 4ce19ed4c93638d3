/*
 * Binds climbing photos into RecyclerView rows and lets the user like a photo, follow its poster,
 * open their profile or open the comment screen. Each bind first fills the row from the ClimbPhoto
 * it already holds. It then starts GetPhotoInfoTask, whose callback redraws the row through
 * refreshView only if the row still shows the same photo. The like and follow actions run their
 * own tasks. A successful like adds the current user to the photo's likers and redraws the row
 * through updateList, while a successful follow flips isFollowed and restyles the button directly.
 * The Context must be an MWMainActivity, which supplies the preferences and fragment navigation.
 */
package com.miviria.hikingmap.datas;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.frgs.utils.FollowFriendNewTask;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.GetPhotoInfoTask;
import com.miviria.hikingmap.frgs.utils.SetRecordLikeNewTask;
import com.miviria.hikingmap.utils.prefs.MwPref;
import com.miviria.hikingmap.views.ImageViews.BezelImageView;
import com.miviria.hikingmap.views.utils.CommentView;

import java.util.ArrayList;
import java.util.Collections;

public class AdapterClimbPhotoNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "AdapterClimbPhotoNew";
    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * Photos shown by the adapter. onBindViewHolder reads them by row position, and updateList
     * writes back by the photo's own index.
     */
    private ArrayList<ClimbPhoto> mList;
    /**
     * Preferences from the hosting activity, read for the signed-in user's profile when drawing
     * the follow button and when adding a like.
     */
    private MwPref mwPref;

    public AdapterClimbPhotoNew(Context context, ArrayList<ClimbPhoto> list) {
        this.mContext = context;
        this.mList = list;
        // The cast throws ClassCastException unless the context is an MWMainActivity.
        mwPref = ((MWMainActivity) mContext).getPref();
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_climb_photo_frag, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof ViewHolder)) {
            return;
        }

        final ClimbPhoto climbPhoto = mList.get(position);
        // The fetch starts before the row is filled. Its result can arrive after the lines below,
        // and it then overwrites the name, follow button, like line and comments.
        getPhotoInfo(climbPhoto, holder);

        String link = climbPhoto.getPhotoLink();
        // A null or empty link clears the image view. The memory cache is skipped, so
        // each bind loads the image again.
        if (!TextUtils.isEmpty(link)) {
            Glide.with(mContext)
                    .load(link)
                    .skipMemoryCache( true )
                    .placeholder(R.drawable.ic_loading_product)
                    .into(((ViewHolder) holder).imageViewShot);
        } else {
            Glide.clear(((ViewHolder) holder).imageViewShot);
            ((ViewHolder) holder).imageViewShot.setImageDrawable(null);
        }

        // Shows the numeric user id until refreshView replaces it with the user name. The follow
        // button is then hidden, because only refreshView knows whether the poster is someone
        // else.
        String userName = "" + climbPhoto.getUserId();
        ((ViewHolder) holder).textViewUserName.setText(userName);

        ((ViewHolder) holder).buttonFollow.setVisibility(View.GONE);

        ((ViewHolder) holder).buttonFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the holder so the callback can restyle this row's button.
                followUser(holder, climbPhoto);
            }
        });

        ((ViewHolder) holder).imageViewLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLikeNew(holder, climbPhoto);
            }
        });

        ((ViewHolder) holder).imageViewUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toUser(climbPhoto);
            }
        });

        ((ViewHolder) holder).imageComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.TOP_SHOT_MSG, false, true, climbPhoto);
            }
        });

        ((ViewHolder) holder).textViewComments.setOnClickListener(new View.OnClickListener() {
            // Tapping the comment count opens the same TOP_SHOT_MSG fragment as the comment icon,
            // with this photo as the argument.
            @Override
            public void onClick(View view) {
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.TOP_SHOT_MSG, false, true, climbPhoto);
            }
        });
    }

    /**
     * Sends a like for the photo's race record. Local state changes only on a successful reply
     * with isLike true: the signed-in user is appended to the like list, which is created when
     * absent, and the row is redrawn. On failure, or when the reply reports no like, nothing
     * changes.
     */
    private void setLikeNew(final RecyclerView.ViewHolder holder, final ClimbPhoto climbPhoto) {
        String raceRecordId = climbPhoto.getRaceRecordId();
        SetRecordLikeNewTask setRecordLikeNewTask = new SetRecordLikeNewTask(mContext, raceRecordId);
        setRecordLikeNewTask.setLikeRecordCallback(new SetRecordLikeNewTask.LikeRecordCallback() {
            @Override
            public void onFinish(boolean isSuccess, boolean isLike) {
                if (!isSuccess || !isLike)
                    return;

                UserProfile userProfile = mwPref.getUserProfile();
                UserBasicInfo info = new UserBasicInfo();
                // Long.parseLong throws NumberFormatException if the stored uid is not a decimal
                // number.
                info.setUid(Long.parseLong(userProfile.uid));
                info.setName(userProfile.name);
                info.setIcon(userProfile.img_path);
                ArrayList<UserBasicInfo> like_usr = climbPhoto.getLikeUsers();
                if (like_usr == null) {
                    like_usr = new ArrayList<>();
                }
                like_usr.add(info);
                climbPhoto.setLikeUsers(like_usr);

                updateList(climbPhoto);
            }
        });
        setRecordLikeNewTask.execute();
    }

    /**
     * Writes the photo back at climbPhoto.getIdx() and notifies that single row, which rebinds it
     * and starts a fresh info fetch. The index must be a valid position in mList, or set throws
     * IndexOutOfBoundsException. For example, idx 3 replaces and redraws the fourth row.
     */
    private void updateList(ClimbPhoto climbPhoto) {
        int index = climbPhoto.getIdx();
        Log.e(TAG, "updateList>> " + index);
        mList.set(index, climbPhoto);
        notifyItemRangeChanged(index, 1);
    }

    /**
     * Sends the current follow state. On success the callback stores the opposite state in
     * climbPhoto.isFollowed and shows it on the button.
     */
    private void followUser(final RecyclerView.ViewHolder holder, final ClimbPhoto climbPhoto) {
        final long followUserId = climbPhoto.getUserId();
        final boolean isFollowed = climbPhoto.isFollowed;
        Log.e(TAG, "followUser " + followUserId + ", isFollowed>> " + isFollowed);

        /* call api to follow user */
        FollowFriendNewTask task = new FollowFriendNewTask(mContext, followUserId, isFollowed);
        task.setTaskCallback(new FollowFriendNewTask.TaskCallback() {
            @Override
            public void onFinish(boolean isSuccess) {
                if (!isSuccess)
                    return;
                climbPhoto.isFollowed = !isFollowed;
                updateFollowStatus(holder, !isFollowed);
            }
        });
        task.execute();
    }

    /**
     * Styles the button for the given state: pressed and labelled unfollow when true, unpressed
     * and labelled follow when false. The text colour is black in both cases.
     */
    private void updateFollowStatus(RecyclerView.ViewHolder holder, boolean follow) {
        ViewHolder viewHolder = (ViewHolder) holder;
        String follow_str = mContext.getString(R.string.follow);
        String unfollow_str = mContext.getString(R.string.unfollow);
        String text = follow_str;
        int color = Color.BLACK;
        viewHolder.buttonFollow.setPressed(follow);

        if (follow) {
            text = unfollow_str;
        }
        viewHolder.buttonFollow.setTextColor(color);
        viewHolder.buttonFollow.setText(text);
    }

    /**
     * Opens the MEDAL_NEW fragment, passing the whole photo rather than only its user id.
     */
    private void toUser(ClimbPhoto climbPhoto) {
        ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.MEDAL_NEW, false, true, climbPhoto);
    }

    private void getPhotoInfo(ClimbPhoto climbPhoto, final RecyclerView.ViewHolder holder) {
        final ClimbPhoto requested = climbPhoto;
        // Tags the row with the photo object it is being bound to. A later bind of the recycled
        // row replaces the tag.
        holder.itemView.setTag(R.id.climbPhotoFrag_img, requested);
        GetPhotoInfoTask task = new GetPhotoInfoTask(mContext, climbPhoto, false);
        task.setTaskCallback(new GetPhotoInfoTask.TaskCallback() {
            @Override
            public void onFinish(boolean isSuccess, ClimbPhoto climbPhoto) {
                // The identity check drops a result whose row has since been rebound to another
                // photo, so a slow reply cannot paint the wrong row. A failed fetch leaves the row
                // as first bound.
                if (isSuccess && holder.itemView.getTag(R.id.climbPhotoFrag_img) == requested) {
                    refreshView(climbPhoto, holder);
                }
            }
        });
        task.execute();
    }

    /**
     * Redraws the row from the fetched photo data. The like views are reset to their unliked look
     * before isLike is checked, because the row may be recycled from a liked photo.
     */
    private void refreshView(ClimbPhoto climbPhoto, RecyclerView.ViewHolder holder) {
        // The follow button appears only when the poster is not the signed-in user.
        if (Long.parseLong(mwPref.getUserProfile().uid) != climbPhoto.getUserId()) {
            ((ViewHolder) holder).buttonFollow.setVisibility(View.VISIBLE);
        }

        boolean isFollowed = climbPhoto.isFollowed;
        String follow_str = mContext.getString(R.string.follow);
        String unfollow_str = mContext.getString(R.string.unfollow);
        String text = follow_str;
        int color = Color.BLACK;
        ((ViewHolder) holder).buttonFollow.setPressed(isFollowed);

        if (isFollowed) {
            text = unfollow_str;
        }
        ((ViewHolder) holder).buttonFollow.setTextColor(color);
        ((ViewHolder) holder).buttonFollow.setText(text);

        ((ViewHolder) holder).textViewLike.setTextColor(mContext.getResources().getColor(R.color.dark_green));
        ((ViewHolder) holder).imageViewLike.setImageResource(R.drawable._ic_like);

        // A liked photo shows grey text and the liked icon. Its like icon also stops taking
        // clicks, so a second like cannot be sent from this row.
        if (climbPhoto.isLike()) {
            ((ViewHolder) holder).textViewLike.setTextColor(mContext.getResources().getColor(R.color.gray));
            ((ViewHolder) holder).imageViewLike.setImageResource(R.drawable._ic_liked);
            ((ViewHolder) holder).imageViewLike.setClickable(false);
        }
        ((ViewHolder) holder).textViewLike.setVisibility(View.GONE);
        // The like line is shown only when a like list gives some text. With three likers including you it
        // reads you + and + 2 + people + say_like. With three likers not including you it reads
        // first name + 2 + people + say_like. With you as the only liker it reads you + say_like.
        ArrayList like_usr = climbPhoto.getLikeUsers();
        if (like_usr != null) {
            String like = "";
            int size = like_usr.size();
            if (climbPhoto.isLike()) {
                like += mContext.getString(R.string.item_you);
                if (size > 1) {
                    like += mContext.getString(R.string.and) + (size - 1) + mContext.getString(R.string.people);
                }
            } else {
                if (size > 0) {
                    like += ((UserBasicInfo) like_usr.get(0)).getName();
                }
                if (size > 1) {
                    like += (size - 1) + mContext.getString(R.string.people);
                }
            }
            if (like != "") {
                String to = mContext.getString(R.string.say_like);
                like += to;
                ((ViewHolder) holder).textViewLike.setText(like);
                ((ViewHolder) holder).textViewLike.setVisibility(View.VISIBLE);
            }
        }

        ((ViewHolder) holder).textViewUserName.setText(climbPhoto.getUserName());

        // With no icon path, the user image is left as it was.
        String path = climbPhoto.getIconPath();
        if (!TextUtils.isEmpty(path)) {
            Glide.with(mContext)
                    .load(path)
                    .skipMemoryCache( true )
                    .placeholder(R.drawable.person_image_empty)
                    .into(((ViewHolder) holder).imageViewUser);
        }

        // Comments are cleared and the view-all line and its layout hidden first, so a recycled
        // row starts with no comments shown.
        ArrayList<ObjectComment> comments = climbPhoto.getObjectComments();
        ((ViewHolder) holder).layoutComments.removeAllViews();
        ((ViewHolder) holder).textViewComments.setVisibility(View.GONE);
        ((ViewHolder) holder).layoutSeeMore.setVisibility(View.GONE);
        if (comments != null) {
            Log.e(TAG, "displayComments>> " + comments.size());
            int totalComments = climbPhoto.getComment_cnt();
            if (comments.size() > 0) {
                // Reverses the fetched list in place, so the single CommentView below shows what
                // was the last comment before reversing.
                Collections.reverse(comments);
                CommentView v = new CommentView(mContext, null,
                        comments.get(0));
                ((ViewHolder) holder).layoutComments.addView(v);
                ((ViewHolder) holder).layoutComments.setVisibility(View.VISIBLE);

                // The view-all line uses the total comment count, not the fetched list size. With
                // a total of 5, the view_comments_showall string is formatted with 5. A total of 1
                // shows only the single comment.
                if(totalComments > 1) {
                    ((ViewHolder) holder).textViewComments.setText(String.format(
                            mContext.getString(R.string.view_comments_showall), totalComments));
                    ((ViewHolder) holder).textViewComments.setVisibility(View.VISIBLE);
                    ((ViewHolder) holder).layoutSeeMore.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (mList != null) ? mList.size() : 0;
    }

    /**
     * Clears first when isReset is true, otherwise appends, then redraws every row. The list
     * argument must not be null, or addAll throws. An adapter created with a null list gets a new
     * one here.
     */
    public void add(ArrayList<ClimbPhoto> list, boolean isReset) {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        if (isReset) {
            mList.clear();
        }
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Holds the row views, found once when the row is created, so binding does not search the
     * layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        protected BezelImageView imageViewShot, imageViewUser;
        protected Button buttonFollow;
        protected ImageView imageViewLike,imageComment;
        protected TextView textViewUserName, textViewLike, textViewComments;
        protected LinearLayout layoutComments, layoutSeeMore;

        public ViewHolder(View view) {
            super(view);
            imageViewShot = (BezelImageView) view.findViewById(R.id.climbPhotoFrag_img);
            imageViewUser = (BezelImageView) view.findViewById(R.id.climbPhotoFrag_userIcon);
            textViewUserName = (TextView) view.findViewById(R.id.climbPhotoFrag_userName);
            buttonFollow = (Button) view.findViewById(R.id.climbPhotoFrag_followUser);
            imageViewLike = (ImageView) view.findViewById(R.id.climbPhotoFrag_like);
            textViewLike = (TextView) view.findViewById(R.id.climbPhotoFrag_likeText);
            imageComment = (ImageView) view.findViewById(R.id.climbPhotoFrag_comment);
            layoutComments = (LinearLayout) view.findViewById(R.id.climbPhotoFrag_commentList);
            layoutSeeMore = (LinearLayout) view.findViewById(R.id.climbPhotoFrag_seeMoreLayout);
            textViewComments = (TextView) view.findViewById(R.id.climbPhotoFrag_moreComments);
        }
    }
}
