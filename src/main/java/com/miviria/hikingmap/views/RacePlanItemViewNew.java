/*
 * Binds a row for a race plan with the owner's photo and name, the planned race item, an optional
 * comment and a like/comment action bar. The constructor uses the holder pattern: it inflates
 * item_race_plan_new and tags it with a ViewHolder, or reuses the holder from a recycled view.
 * Taps on the action bar go through prepareAction to a background task. Each task's callback
 * updates the shared RacePlan and redraws the action bar from it, so the counts shown always come
 * from the model.
 */
package com.miviria.hikingmap.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.ObjectComment;
import com.miviria.hikingmap.datas.Race;
import com.miviria.hikingmap.datas.RacePlan;
import com.miviria.hikingmap.frgs.utils.AddRacePlanCommentTask;
import com.miviria.hikingmap.frgs.utils.SetLikeRacePlanTask;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.views.ImageViews.BezelImageView;

public class RacePlanItemViewNew {

    private static final String TAG = RacePlanItemView.class.getSimpleName();

    private Context mContext;
    private ViewHolder viewHolder;
    private RelativeLayout parentLayout;

    private Race mRace;
    private RacePlan racePlan;

    public RacePlanItemViewNew(Context context, View convertView, Race race, RacePlan item) {
        mContext = context;
        mRace = race;
        racePlan = item;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with no parent, so layout params come only from the list when the row is
            // attached.
            convertView = inflater.inflate(R.layout.item_race_plan_new, null);
            viewHolder = new ViewHolder();
            parentLayout = (RelativeLayout) convertView;
            findViews();
            convertView.setTag(viewHolder);
        }
        else {
            // Assumes a recycled view was built here; otherwise there is no ViewHolder tag to
            // read.
            viewHolder = (ViewHolder) convertView.getTag();
            parentLayout = (RelativeLayout) convertView;
        }

        initViews();
    }

    private void findViews() {
        viewHolder.userIcon = parentLayout.findViewById(R.id.itemRacePlanNew_userIcon);
        viewHolder.textViewName = parentLayout.findViewById(R.id.itemRacePlanNew_userName);
        viewHolder.textViewRaceItem = parentLayout.findViewById(R.id.itemRacePlanNew_item);
        viewHolder.textViewComment = parentLayout.findViewById(R.id.itemRacePlanNew_comment);
        viewHolder.likeCommentView = parentLayout.findViewById(R.id.itemRacePlanNew_actionView);
    }

    private void initViews() {
        RacePlan.Owner owner = racePlan.getOwner();
        // The icon is only loaded when a photo string is present; without one, the image from the
        // last bind stays.
        if (owner != null && owner.photo_img != null && !TextUtils.isEmpty(owner.photo_img))
            UtilsMgr.getImageLoader(mContext).displayImage(owner.photo_img, viewHolder.userIcon, UtilsMgr.getDisplayOptions(), null);

        viewHolder.textViewName.setText(owner != null ? owner.name : null);

        // The text is the upcoming-status label, a space, then the race item name; the numeric
        // item id is turned into a String for the lookup.
        String text = String.format("%s %s", mContext.getString(R.string.item_race_upcoming_status), mRace.getRaceItemString(String.valueOf(racePlan.getRaceItemId())));
        viewHolder.textViewRaceItem.setText(text);

        String comment = racePlan.getComment();

        // Hidden first so a recycled row never keeps an earlier comment; it is shown again only
        // for non-empty text.
        viewHolder.textViewComment.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(comment)) {
            viewHolder.textViewComment.setText(comment);
            viewHolder.textViewComment.setVisibility(View.VISIBLE);
        }

        // The action bar is drawn from the plan before the listener is set. The listener is
        // replaced each bind, so taps act on the plan now shown.
        viewHolder.likeCommentView.setupRacePlan(racePlan);
        viewHolder.likeCommentView.setActionListener(new ActionLikeCommentView.MyActionListener() {
            @Override
            public void onClickAction(ActionLikeCommentView.MyAction action) {
                prepareAction(action);
            }
        });
    }

    private void prepareAction(ActionLikeCommentView.MyAction action) {
        // Only ACTION_COMMENT has its own case; every other action, whatever it is, runs the like
        // toggle.
        switch (action) {
            case ACTION_COMMENT:
                // The comment text is read from the action bar at tap time, not from the plan.
                addComment(viewHolder.likeCommentView.getComment());
                break;
            default:
                prepareSetLike();
                break;
        }
    }

    public View getView() {
        return parentLayout;
    }

    class ViewHolder {
        RelativeLayout parentLayout;

        BezelImageView userIcon;
        TextView textViewName;
        TextView textViewRaceItem;
        TextView textViewComment;

        ActionLikeCommentView likeCommentView;
    }

    private void addComment(String text) {
        // Empty text starts no task, so no request is sent.
        if (TextUtils.isEmpty(text))
            return;

        AddRacePlanCommentTask task = new AddRacePlanCommentTask(mContext, racePlan, text);
        task.setRacePlanCommentCallback(new AddRacePlanCommentTask.RacePlanCommentCallback() {
            @Override
            public void onFinish(boolean success, ObjectComment comment) {
                // The count is raised locally by one and the returned comment appended, so the bar
                // can show the new state without reloading the plan. A failed or empty result
                // leaves both untouched.
                if (success && comment != null) {
                    racePlan.setCommentCount(racePlan.getCommentCount() + 1);
                    racePlan.appendComment(comment);
                    viewHolder.likeCommentView.setupRacePlan(racePlan);
                }
            }
        });
        // Runs asynchronously; the callback may arrive after this row has been rebound to another
        // plan.
        task.execute();
    }

    private void prepareSetLike() {
        SetLikeRacePlanTask task = new SetLikeRacePlanTask(mContext, racePlan);
        task.setLikeRacePlanCallback(new SetLikeRacePlanTask.LikeRacePlanCallback() {
            @Override
            public void onFinish(boolean success, long isLiked, long count) {
                // The server toggles the like and reports the plan's like state and count.
                if (success) {
                    racePlan.setIsLiked(isLiked);
                    racePlan.setLikeCount(count);
                    viewHolder.likeCommentView.setupRacePlan(racePlan);
                }
            }
        });
        task.execute();
    }
}
