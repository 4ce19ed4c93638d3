/*
 * A compound view that shows a like button, a summary of who liked an item, a comment entry bar
 * with photo options and a short comment list, bound to a race rating, race plan or training
 * record through its setup methods. Taps on the like, more-detail, modify, like-summary,
 * comment-confirm and photo controls are forwarded to one MyActionListener as MyAction values.
 * Opening the comment bar, the photo options and the comment list is handled locally. The open or
 * closed state of the comment bar and of the photo options is kept in the selected flag of
 * layoutComment and of imageButtonAdd. getComment returns and clears the typed text, and
 * dismissCommentLoading hides the spinner that confirming a comment shows.
 */
package com.miviria.hikingmap.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.ObjectComment;
import com.miviria.hikingmap.datas.RacePlan;
import com.miviria.hikingmap.datas.RaceRating;
import com.miviria.hikingmap.datas.TrainingRecord;
import com.miviria.hikingmap.datas.UserBasicInfo;
import com.miviria.hikingmap.frgs.utils.GetEventCommentsTask;
import com.miviria.hikingmap.frgs.utils.GetRecordCommentsTask;
import com.miviria.hikingmap.utils.prefs.MwPref;
import com.miviria.hikingmap.views.utils.CommentView;

import java.util.ArrayList;
import java.util.Collections;

public class ActionLikeCommentView extends RelativeLayout {
    private static final String TAG = ActionLikeCommentView.class.getSimpleName();
    private LinearLayout layoutMoreDetail, layoutLike, layoutComment, layoutLikeInfo, layoutSeeMore, layoutComments, layoutModify, layoutMessageBar, layoutLoading;
    private TextView textViewLike, textViewConfirm, textViewLikePeople, textViewLikeFirstName, textViewAnd, textViewComments, moreText;

    private RadioButton radioChoosePhoto, radioTakePicture;

    private ImageView imageViewLike;
    private ImageButton imageButtonAdd;
    private EditText editTextMessage;
    private RadioGroup radioFunctions;
    /**
     * Bound data source. Each setup method assigns only its own field and none clears the others,
     * so the see-more handler, which checks rating, then plan, then record, may find more than one
     * set.
     */
    private RaceRating mRaceRating = null;
    private RacePlan racePlan = null;
    private TrainingRecord trainingRecord = null;
    /**
     * May stay null; every handler checks it before forwarding an action.
     */
    private MyActionListener listener = null;
    private Context mContext;
    private View sepMoreComments;
    private MwPref mwPref;
    /**
     * One scale animation shared by the more-detail, like, comment and modify buttons, started on
     * the tapped view.
     */
    Animation animScale;
    /**
     * Kept so handlers can take this view's window token when hiding the soft keyboard.
     */
    private View currentView;
    private InputMethodManager inputMethodManager;

    public enum MyAction {
        ACTION_LIKE,
        ACTION_COMMENT,
        ACTION_MORE_DETAIL,
        ACTION_MODIFY,
        ACTION_SHOW_LIKE_LIST,
        ACTION_CHOOSE_PHOTO,
        ACTION_TAKE_PICTURE
    }

    public interface MyActionListener {
        void onClickAction(MyAction action);
    }

    public void setActionListener(MyActionListener listener) {
        this.listener = listener;
    }

    /**
     * The context is cast to MWMainActivity to read preferences, so the view fails with
     * ClassCastException in any other host. Inflation must come before findViews, and findViews
     * before initViews, since initViews uses the looked-up fields.
     */
    public ActionLikeCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_like_comment, this);
        mContext = context;
        mwPref = ((MWMainActivity) mContext).getPref();
        animScale = AnimationUtils.loadAnimation(mContext, R.anim.anim_scale);
        currentView = this;
        inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        findViews();
        initViews();
    }

    private void findViews() {
        layoutMoreDetail = (LinearLayout) findViewById(R.id.viewLikeAndComment_moreDetail);
        moreText = findViewById(R.id.viewLikeAndComment_moreText);
        layoutLike = (LinearLayout) findViewById(R.id.viewLikeAndComment_likeFrame);
        layoutComment = (LinearLayout) findViewById(R.id.viewLikeAndComment_comment);
        layoutLikeInfo = (LinearLayout) findViewById(R.id.viewLikeAndComment_likeInfoLayout);
        layoutSeeMore = (LinearLayout) findViewById(R.id.viewLikeAndComment_seeMoreLayout);
        textViewLikeFirstName = (TextView) findViewById(R.id.viewLikeAndComment_likeFirstName);
        textViewLikePeople = (TextView) findViewById(R.id.viewLikeAndComment_likePeople);
        sepMoreComments = findViewById(R.id.viewLikeAndComment_moreCommentsSep);
        textViewComments = (TextView) findViewById(R.id.viewLikeAndComment_moreComments);
        imageViewLike = (ImageView) findViewById(R.id.viewLikeAndComment_like);
        textViewAnd = (TextView) findViewById(R.id.viewLikeAndComment_and);
        layoutComments = (LinearLayout) findViewById(R.id.viewLikeAndComment_commentList);
        textViewLike = (TextView) findViewById(R.id.viewLikeAndComment_likeText);
        layoutModify = (LinearLayout) findViewById(R.id.viewLikeAndComment_modify);
        layoutMessageBar = (LinearLayout) findViewById(R.id.viewLikeAndComment_commentBar);
        imageButtonAdd = (ImageButton) findViewById(R.id.viewLikeAndComment_add);
        editTextMessage = (EditText) findViewById(R.id.viewLikeAndComment_message);
        textViewConfirm = (TextView) findViewById(R.id.viewLikeAndComment_confirm);
        radioFunctions = (RadioGroup) findViewById(R.id.viewLikeAndComment_radioGroup);
        radioChoosePhoto = (RadioButton) findViewById(R.id.viewLikeAndComment_choosePhoto);
        radioTakePicture = (RadioButton) findViewById(R.id.viewLikeAndComment_takePicture);
        layoutLoading = (LinearLayout) findViewById(R.id.viewLikeAndComment_loading);
    }

    /**
     * Starts with the loading spinner, comment bar, more-detail button and modify button hidden,
     * then wires every click listener; setMoreLayoutEnable and the rating owner check can reveal
     * the hidden buttons later.
     */
    private void initViews() {
        layoutLoading.setVisibility(View.GONE);
        layoutMessageBar.setVisibility(View.GONE);
        layoutMoreDetail.setVisibility(View.GONE);
        layoutModify.setVisibility(View.GONE);

        layoutMoreDetail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animScale);
                if (listener != null) {
                    listener.onClickAction(MyAction.ACTION_MORE_DETAIL);
                }
            }
        });
        layoutLike.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animScale);
                if (listener != null) {
                    listener.onClickAction(MyAction.ACTION_LIKE);
                }
            }
        });
        // Toggles the comment bar locally instead of notifying the listener.
        layoutComment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animScale);
                refreshMessageBar();
            }
        });
        // Notifies the listener first, then shows the loading spinner, closes the photo options
        // and toggles the comment bar, closing it when open. The text field is cleared only by
        // getComment, and the spinner stays until dismissCommentLoading.
        textViewConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onClickAction(MyAction.ACTION_COMMENT);
                }
                layoutLoading.setVisibility(View.VISIBLE);
                hideFunctionBar();
                refreshMessageBar();
            }
        });
        // Expands the comment list. Views are added only when a training record is bound; with a
        // rating or plan the handler just reveals the list and hides the count text and separator.
        layoutSeeMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                textViewComments.setVisibility(View.GONE);
                sepMoreComments.setVisibility(View.GONE);
                layoutComments.setVisibility(View.VISIBLE);
                // The number of comment views already shown decides which branch runs below.
                int numberOfChildLayout = layoutComments.getChildCount();
                int remainCount = 0;
                ArrayList<ObjectComment> comments = null;
                if (mRaceRating != null) {
                    comments = mRaceRating.getObjectComments();
                    remainCount = (int) mRaceRating.getCommentCount();
                }
                if (racePlan != null) {
                    comments = racePlan.getObjectComments();
                    remainCount = (int) racePlan.getCommentCount();
                }
                if(trainingRecord != null) {
                    if(trainingRecord != null) {
                        // remainCount is the total comment count, taken from getCommentTotal for
                        // record types 2 and 3 and from _comment_cnt otherwise, while comments
                        // holds only those loaded locally.
                        remainCount = trainingRecord._comment_cnt;
                        if (trainingRecord.recordType == 2 || trainingRecord.recordType == 3)
                            remainCount = trainingRecord.getCommentTotal();
                        ArrayList<TrainingRecord.Comment> list = trainingRecord._comments;
                        if (list.size() > 0) {
                            comments = new ArrayList<>();
                            for( int i=0; i< list.size(); i++) {
                                comments.add(list.get(i).toObjectComment());
                            }
                        }
                        if (comments != null) {
                            // Reversed so index 0 is the last locally loaded comment; the branches
                            // below add views from the front of this reversed list.
                            Collections.reverse(comments);
                            int moreIndex = comments.size();
                            // Nothing shown yet: add at most 10 views and report the rest. For
                            // example, 25 loaded and a total of 40 give moreIndex 10, a count text
                            // of 30 and views for reversed indices 0 to 9.
                            if (numberOfChildLayout == 0) {
                                if (moreIndex > 10) moreIndex = 10;
                                if (remainCount > moreIndex) {
                                    textViewComments.setVisibility(View.VISIBLE);
                                    textViewComments.setText(String.format(mContext.getString(R.string.view_comments), remainCount - moreIndex));
                                }
                                for (int i = 0; i < moreIndex; i++) {
                                    CommentView cv = new CommentView(mContext, null, comments.get(i));
                                    layoutComments.addView(cv);
                                }
                            }else if(numberOfChildLayout < remainCount) {
                                if(numberOfChildLayout <= 10) {
                                    // Types 2 and 3 use the event comments task; all other types
                                    // use the record comments task.
                                    if (trainingRecord.recordType == 2 || trainingRecord.recordType == 3) {
                                        GetEventCommentsTask task = new GetEventCommentsTask(mContext, trainingRecord._id, trainingRecord.recordType);
                                        task.setTaskCallback(new GetEventCommentsTask.TaskCallback() {
                                            @Override
                                            public void onFinish(boolean result, ArrayList<TrainingRecord.Comment> comments) {
                                                if (result) {
                                                    displayMoreComments(comments);
                                                }
                                            }
                                        });
                                        task.execute();
                                    } else {
                                        GetRecordCommentsTask task = new GetRecordCommentsTask(mContext, trainingRecord._id);
                                        task.setupTaskCallback(new GetRecordCommentsTask.TaskCallback() {
                                            @Override
                                            public void onFinish(boolean result, ArrayList<TrainingRecord.Comment> comments) {
                                                if (result) {
                                                    displayMoreComments(comments);
                                                }
                                            }
                                        });
                                        task.execute();
                                    }
                                    return;
                                }
                                // More than 10 shown: add views from reversed index moreIndex -
                                // shown - 1 down to 0. With 15 loaded and 12 shown this adds
                                // indices 2, 1 and 0, and since 15 exceeds first (10) the count
                                // text shows 5; with 15 or more shown nothing is added.
                                int first = 10;
                                if (moreIndex <= 10)
                                    first = moreIndex;
                                for(int i = moreIndex - numberOfChildLayout - 1; i >= 0; i--) {
                                    CommentView cv = new CommentView(mContext, null, comments.get(i));
                                    layoutComments.addView(cv);
                                }
                                if(numberOfChildLayout < moreIndex) {
                                    textViewComments.setVisibility(View.VISIBLE);
                                    if(moreIndex > first)
                                        textViewComments.setText(String.format(mContext.getString(R.string.view_comments), moreIndex - first));
                                }
                            }
                        }
                    }
                }
            }
        });
        layoutModify.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animScale);
                if (listener != null) {
                    listener.onClickAction(MyAction.ACTION_MODIFY);
                }
            }
        });

        imageButtonAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshAddStatus();
            }
        });

        radioChoosePhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickAction(MyAction.ACTION_CHOOSE_PHOTO);
                }
                refreshAddStatus();
            }
        });

        radioTakePicture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickAction(MyAction.ACTION_TAKE_PICTURE);
                }
                refreshAddStatus();
            }
        });
    }

    /**
     * Posts through the main looper, so callers on any thread can hide the spinner that the
     * confirm button shows.
     */
    public void dismissCommentLoading() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                layoutLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Stores the fetched list on the record, so later see-more taps count it as loaded, then
     * rebuilds the list view from scratch. The list is reversed in place, so the record keeps it
     * in reversed order; a null list clears the record's comments and leaves the view empty.
     */
    private void displayMoreComments(ArrayList<TrainingRecord.Comment> comments) {
        trainingRecord._comments = comments;
        int numberOfCommentLayout = layoutComments.getChildCount();
        if(numberOfCommentLayout > 0)
            layoutComments.removeAllViews();
        ArrayList<ObjectComment> objectComments = new ArrayList<>();
        if(comments != null && comments.size() > 0) {
            Collections.reverse(comments);
            for(int i=0; i< comments.size(); i++) {
                objectComments.add(comments.get(i).toObjectComment());
            }
        }
        for(ObjectComment comment: objectComments) {
            CommentView cv = new CommentView(mContext, null, comment);
            layoutComments.addView(cv);
        }
    }

    /**
     * Toggles the photo options using the add button's selected flag: opening hides the soft
     * keyboard, closing just hides the options.
     */
    private void refreshAddStatus() {
        boolean status = imageButtonAdd.isSelected();
        if (status) {
            radioFunctions.setVisibility(View.GONE);
        } else {
            inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
            radioFunctions.setVisibility(View.VISIBLE);
        }
        imageButtonAdd.setSelected(!status);
    }

    /**
     * Returns the typed text, clearing the field only when it is non-empty; an empty field returns
     * an empty string.
     */
    public String getComment() {
        String comment = editTextMessage.getText().toString();
        if (!TextUtils.isEmpty(comment)) {
            editTextMessage.setText("");
        }
        return comment;
    }

    /**
     * Toggles the comment bar using layoutComment's selected flag: opening focuses the field and
     * shows the keyboard, closing drops focus and hides it.
     */
    private void refreshMessageBar() {
        boolean status = layoutComment.isSelected();
        if (status) {
            layoutMessageBar.setVisibility(View.GONE);
            editTextMessage.clearFocus();
            inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
        } else {
            layoutMessageBar.setVisibility(View.VISIBLE);
            editTextMessage.requestFocus();
            inputMethodManager.showSoftInput(editTextMessage, 0);
        }
        layoutComment.setSelected(!status);
    }

    /**
     * Clears the add button's selected flag as well, so its next tap opens the options rather than
     * closing them.
     */
    private void hideFunctionBar() {
        imageButtonAdd.setSelected(false);
        radioFunctions.setVisibility(View.GONE);
    }

    public void disableAddPhoto() {
        imageButtonAdd.setVisibility(View.GONE);
    }

    /**
     * Shows the modify button only when the rating owner matches the stored user id, then fills
     * the like status, like summary and comments. The like count is reduced by one for the
     * summary: 3 likes give 2 others, and 0 likes give -1, which hides the summary.
     */
    public void setupRaceRating(RaceRating raceRating) {
        checkRatingOwner(raceRating);
        mRaceRating = raceRating;
        boolean like = raceRating.getIsLiked();
        refreshLikeStatus(like);
        long countOfLike = raceRating.getLikeCount() - 1; //The count is for other users
        ArrayList<RaceRating.Owner> owners = raceRating.getLikeUsers();
        RaceRating.Owner owner = null;
        if (owners != null && owners.size() > 0) {
            owner = owners.get(0);
        }
        refreshLikeInfo(like, countOfLike, owner);
        refreshComments(raceRating.getCommentCount(), raceRating.getObjectComments());
    }

    /**
     * Works like setupRaceRating but with no owner check, so the modify button keeps its current
     * visibility. The first liking user's RacePlan.Owner fields are copied into a
     * RaceRating.Owner, the type refreshLikeInfo expects.
     */
    public void setupRacePlan(RacePlan plan) {
        racePlan = plan;
        boolean like = plan.getIsLiked();
        refreshLikeStatus(like);
        long countOfLike = plan.getLikeCount() - 1; //The count is for other users
        ArrayList<RacePlan.Owner> owners = plan.getLikeUsers();
        RaceRating.Owner owner = null;
        if (owners != null && owners.size() > 0) {
            RacePlan.Owner tmp = owners.get(0);
            owner = new RaceRating.Owner();
            owner.id = tmp.uid;
            owner.name = tmp.name;
            owner.photo_img = tmp.photo_img;
        }
        refreshLikeInfo(like, countOfLike, owner);
        refreshComments(plan.getCommentCount(), plan.getObjectComments());
    }

    /**
     * Copies the first liking user into a RaceRating.Owner and converts the loaded comments to
     * ObjectComment. The comment count is getCommentTotal for record types 2 and 3 and
     * _comment_cnt otherwise, matching the see-more handler.
     */
    public void setupTrainingRecord(TrainingRecord record) {
        trainingRecord = record;
        boolean like = trainingRecord._is_liked;
        refreshLikeStatus(like);
        long countOfLike = trainingRecord.get_like_cnt() - 1;
        ArrayList<UserBasicInfo> list = trainingRecord.getLikeUsers();
        RaceRating.Owner owner = null;
        if(list != null && list.size() > 0) {
            owner = new RaceRating.Owner();
            owner.id = list.get(0).getUid();
            owner.name = list.get(0).getName();
            owner.photo_img = list.get(0).getIcon();
        }
        refreshLikeInfo(like, countOfLike, owner);
        long commentCount;
        commentCount = trainingRecord._comment_cnt;
        if(trainingRecord.recordType == 2 || trainingRecord.recordType == 3)
            commentCount = trainingRecord.getCommentTotal();
        ArrayList<TrainingRecord.Comment> list1 = trainingRecord._comments;
        ArrayList<ObjectComment> objectComments = new ArrayList<>();
        if(list1 != null && list1.size() > 0) {
            for(int i=0; i< list1.size(); i++) {
                objectComments.add(list1.get(i).toObjectComment());
            }
        }
        refreshComments(commentCount, objectComments);
    }

    /**
     * Sets the not-liked color and icon first and overrides them when liked, so each call fully
     * resets both.
     */
    private void refreshLikeStatus(boolean like) {
        textViewLike.setTextColor(mContext.getResources().getColor(R.color.dark_green));
        imageViewLike.setImageResource(R.drawable._ic_like);
        if (like) {
            textViewLike.setTextColor(mContext.getResources().getColor(R.color.gray));
            imageViewLike.setImageResource(R.drawable._ic_liked);
        }
    }

    /**
     * Hiding sets the summary INVISIBLE, which keeps its space, but the button GONE.
     * refreshLikeInfo sets the summary's visibility itself, so a later setup call can show it
     * again.
     */
    public void setLikeLayoutEnable(boolean enable) {
        if (enable) {
            layoutLike.setVisibility(View.VISIBLE);
            layoutLikeInfo.setVisibility(View.VISIBLE);
        } else {
            layoutLike.setVisibility(View.GONE);
            layoutLikeInfo.setVisibility(View.INVISIBLE);
        }
    }

    public void setCommentLayoutEnable(boolean enable) {
        if (enable) {
            layoutComment.setVisibility(View.VISIBLE);
        } else {
            layoutComment.setVisibility(View.GONE);
        }
    }

    /**
     * The more-detail button starts hidden from initViews, so callers must enable it before it
     * appears.
     */
    public void setMoreLayoutEnable(boolean enable) {
        if (enable) {
            layoutMoreDetail.setVisibility(View.VISIBLE);
        } else {
            layoutMoreDetail.setVisibility(GONE);
        }
    }

    /**
     * A null or empty label keeps the text from the layout.
     */
    public void setMoreLabel(String label) {
        if (label != null && !label.isEmpty()) {
            moreText.setText(label);
        }
    }

    public LinearLayout getLikeLayout() {
        return layoutLike;
    }

    public LinearLayout getLikeInfoLayout() {
        return layoutLikeInfo;
    }

    public LinearLayout getSeeMoreLayout() {
        return layoutSeeMore;
    }

    /**
     * Hides the modify button, then shows it only when the rating owner's id equals the stored
     * user id. getUid must hold a decimal number, because Long.parseLong throws
     * NumberFormatException otherwise.
     */
    private void checkRatingOwner(RaceRating raceRating) {
        layoutModify.setVisibility(View.GONE);
        RaceRating.Owner owner = raceRating.getOwner();
        long uid = Long.parseLong(mwPref.getUid());
        if (owner.id == uid) {
            layoutModify.setVisibility(View.VISIBLE);
        }
    }

    /**
     * countOfLike counts likes other than the one name shown. Below 0 the summary is hidden; at 0
     * only one name appears; above 0 the name is followed by a count of others, so when liked with
     * 3 likes it reads as you and 2 others. When not liked and owner is null, the name text keeps
     * its previous value.
     */
    public void refreshLikeInfo(boolean like, long countOfLike, RaceRating.Owner owner) {
        layoutLikeInfo.setVisibility(View.GONE);
        if (countOfLike < 0) return;
        layoutLikeInfo.setVisibility(View.VISIBLE);
        // Each call replaces the click listener, so repeated setups do not stack handlers.
        layoutLikeInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickAction(MyAction.ACTION_SHOW_LIKE_LIST);
                }
            }
        });
        if (countOfLike == 0) {
            textViewAnd.setVisibility(View.GONE);
            textViewLikePeople.setVisibility(View.GONE);
            if (like) {
                textViewLikeFirstName.setText(mContext.getString(R.string.item_you));
            } else if (owner != null) {
                textViewLikeFirstName.setText(owner.name);
            }
        } else {
            textViewAnd.setVisibility(View.VISIBLE);
            textViewLikePeople.setVisibility(View.VISIBLE);
            if (like) {
                textViewLikeFirstName.setText(mContext.getString(R.string.item_you));
            } else if (owner != null) {
                textViewLikeFirstName.setText(owner.name);
            }
            textViewLikePeople.setText(String.format(mContext.getString(R.string.item_number_of_other_people), countOfLike));
        }
    }

    /**
     * Resets all comment widgets and views, then shows one comment. The passed list is reversed in
     * place and the element at its last index is shown, which was its first element before
     * reversal: [a, b, c] becomes [c, b, a] and a is shown. A count above 1 shows a count text of
     * count - 1; an empty or null list leaves see-more hidden.
     */
    private void refreshComments(long countOfComment, ArrayList<ObjectComment> objectComments) {
        layoutSeeMore.setVisibility(View.GONE);
        layoutComments.setVisibility(View.GONE);
        textViewComments.setVisibility(View.GONE);
        sepMoreComments.setVisibility(View.GONE);
        if (layoutComments.getChildCount() > 0) {
            layoutComments.removeAllViews();
        }
        if (objectComments != null) {
            int numberOfChild = objectComments.size();
            if (numberOfChild > 0) {
                Collections.reverse(objectComments);
                CommentView cv = new CommentView(mContext, null, objectComments.get(--numberOfChild));
                layoutComments.addView(cv);
                layoutComments.setVisibility(View.VISIBLE);
                if (countOfComment > 1) {
                    textViewComments.setText(String.format(mContext.getString(R.string.view_comments), countOfComment - 1));
                    textViewComments.setVisibility(View.VISIBLE);
                    sepMoreComments.setVisibility(View.VISIBLE);
                }
                layoutSeeMore.setVisibility(View.VISIBLE);
            }
        }
    }
}
