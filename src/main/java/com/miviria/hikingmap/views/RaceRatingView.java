/*
 * Binds one race rating row with the owner's photo and name, star score, optional comment and a
 * like/comment action bar. It uses the same holder pattern, inflating item_race_rating_new and
 * storing a ViewHolder as the tag, or reusing it on a recycled view. Action bar taps go through
 * prepareAction. Comments and likes start background tasks whose callbacks update the shared
 * RaceRating and redraw the bar. A modify tap is passed to the RatingViewListener.
 */
package com.miviria.hikingmap.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.ObjectComment;
import com.miviria.hikingmap.datas.RaceRating;
import com.miviria.hikingmap.frgs.DialogFragmentComment;
import com.miviria.hikingmap.frgs.utils.AddRaceRatingCommentTask;
import com.miviria.hikingmap.frgs.utils.SetLikeRaceRatingTask;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.utils.prefs.MwPref;
import com.miviria.hikingmap.views.ImageViews.BezelImageView;

public class RaceRatingView {

    private static final String TAG = RaceRatingView.class.getSimpleName();

    private Context mContext;
    private ViewHolder viewHolder;
    private RelativeLayout parentLayout;

    private int index;
    private MwPref mwPref;
    private RaceRating raceRating;
    private RatingViewListener listener = null;

    /**
     * Raised when the user picks modify on the action bar; this view does nothing else for that
     * action.
     */
    public interface RatingViewListener {
        void onRatingModify();
    }

    public RaceRatingView(Context context, View convertView, RaceRating rating, int index) {
        mContext = context;
        this.index = index;
        // The constructor casts the context to MWMainActivity, so any other context type throws
        // here.
        MWMainActivity mwMainActivity = (MWMainActivity) mContext;
        mwPref = mwMainActivity.getPref();

        raceRating = rating;

        // With no view to reuse, the row is inflated and its children looked up once into a new
        // holder.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.item_race_rating_new, null);
            viewHolder = new ViewHolder();
            parentLayout = (RelativeLayout) convertView;
            findViews();
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
            parentLayout = (RelativeLayout) convertView;
        }

        initViews();
    }

    /**
     * May stay null, and then modify taps are ignored.
     */
    public void setRatingViewListener(RatingViewListener l) {
        listener = l;
    }

    private void findViews() {
        viewHolder.userIcon = parentLayout.findViewById(R.id.itemRaceRatingNew_userIcon);
        viewHolder.userName = parentLayout.findViewById(R.id.itemRaceRatingNew_userName);
        viewHolder.userScore = parentLayout.findViewById(R.id.itemRaceRatingNew_score);
        viewHolder.userComment = parentLayout.findViewById(R.id.itemRaceRatingNew_userComment);
        viewHolder.likeCommentView = parentLayout.findViewById(R.id.itemRaceRatingNew_actionView);
    }

    private void initViews() {
        RaceRating.Owner owner = raceRating.getOwner();
        // A photo is loaded only when present; otherwise the icon keeps whatever a recycled row
        // last showed.
        if (owner != null && owner.photo_img != null && !TextUtils.isEmpty(owner.photo_img))
            UtilsMgr.getImageLoader(mContext).displayImage(owner.photo_img, viewHolder.userIcon, UtilsMgr.getDisplayOptions(), null);

        viewHolder.userName.setText(owner != null ? owner.name : null);
        // The RatingBar receives the score as given, so its star count and step size decide how it
        // is drawn.
        viewHolder.userScore.setRating(raceRating.getScore());
        String comment = raceRating.getComment();
        // Hidden first so a recycled row never shows an old comment.
        viewHolder.userComment.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(comment)) {
            viewHolder.userComment.setText(comment);
            viewHolder.userComment.setVisibility(View.VISIBLE);
        }

        viewHolder.likeCommentView.setupRaceRating(raceRating);
        // Replaced on each bind so taps act on the rating now shown.
        viewHolder.likeCommentView.setActionListener(new ActionLikeCommentView.MyActionListener() {
            @Override
            public void onClickAction(ActionLikeCommentView.MyAction action) {
                prepareAction(action);
            }
        });
    }

    private void prepareAction(ActionLikeCommentView.MyAction action) {
        // ACTION_COMMENT and ACTION_MODIFY have their own cases; any other action toggles the
        // like.
        switch (action) {
            case ACTION_COMMENT:
                addRatingComment(viewHolder.likeCommentView.getComment());
                break;
            case ACTION_MODIFY:
                prepareModifyRating();
                break;
            default:
                prepareSetLike();
                break;
        }
    }

    private void prepareModifyRating() {
        if (listener != null)
            listener.onRatingModify();
    }

    /**
     * Shows a comment dialog through the activity's fragment manager and sends the entered text to
     * addRatingComment. Like the constructor, it needs an MWMainActivity context.
     */
    private void prepareLeaveComment() {
        MWMainActivity at = (MWMainActivity) mContext;
        FragmentTransaction ft = at.getSupportFragmentManager().beginTransaction();
        DialogFragmentComment dialogFragment = new DialogFragmentComment();
        dialogFragment.setDialogListener(new DialogFragmentComment.DialogListener() {
            @Override
            public void leaveComment(String text) {
                addRatingComment(text);
            }
        });
        dialogFragment.show(ft, "DialogFragmentComment");
    }

    private void addRatingComment(String text) {
        // The text is passed to the task unchanged.
        AddRaceRatingCommentTask task = new AddRaceRatingCommentTask(mContext, raceRating, text);
        task.setRatingCommentCallback(new AddRaceRatingCommentTask.RatingCommentCallback() {
            @Override
            public void onFinish(boolean success, ObjectComment comment) {
                // On success the count is raised locally and the returned comment appended, so the
                // redrawn bar matches the server without a reload.
                if (success && comment != null) {
                    raceRating.setCommentCount(raceRating.getCommentCount() + 1);
                    raceRating.appendComment(comment);
                    viewHolder.likeCommentView.setupRaceRating(raceRating);
                }
            }
        });
        // Runs asynchronously; the callback may arrive after the row has been rebound.
        task.execute();
    }

    private void prepareSetLike() {
        SetLikeRaceRatingTask task = new SetLikeRaceRatingTask(mContext, raceRating);
        task.setLikeRaceRatingCallback(new SetLikeRaceRatingTask.LikeRaceRatingCallback() {
            @Override
            public void onFinish(boolean success, long like, long count) {
                if (success) {
                    // The returned liked state and count replace the local ones, then the bar is
                    // redrawn; a failure leaves them as they were.
                    raceRating.setIsLiked(like);
                    raceRating.setLikeCount(count);
                    viewHolder.likeCommentView.setupRaceRating(raceRating);
                }
            }
        });
        task.execute();
    }

    public View getView() {
        return parentLayout;
    }

    /**
     * Caches the child lookups for reuse by recycled rows.
     */
    class ViewHolder {
        RelativeLayout parentLayout;

        BezelImageView userIcon;
        TextView userName;
        RatingBar userScore;
        TextView userComment;

        ActionLikeCommentView likeCommentView;
    }

}
