package com.miviria.hikingmap.views;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.Like;
import com.miviria.hikingmap.datas.LikeInfo;
import com.miviria.hikingmap.datas.TrainingRecord;
import com.miviria.hikingmap.frgs.utils.AddCommentToRecordTask;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.SetRecordLikeTask;
import com.miviria.hikingmap.utils.UtilsMgr;

import java.io.File;

/**
 * One event or share on the wall (a TrainingRecord whose recordType is not 1): who posted it and
 * when, its text, its first photo (with how many more), and the like and comment bar, whose
 * more-detail action opens the event on its own. Choosing or
 * taking a photo for a comment is passed to the listener, which later calls prepareLeaveComment.
 */
public class EventRecordItemView {

    private Context context;
    private RelativeLayout _parent_layout;
    private ViewHolder viewHolder;

    private TrainingRecord _tr;
    private long _user_id;
    private String _user_name;
    private String _user_icon_url;
    /**
     * True when the list holds only this record: it is then the detail, so it offers no way to
     * open its detail.
     */
    private boolean _detail_mode;

    private EventActionListener listener = null;

    /**
     * Lets anonymous listeners pass this instance on, since inside them this means the listener.
     */
    private EventRecordItemView currentView = this;

    public interface EventActionListener {
        void choosePhoto(TrainingRecord training_record, EventRecordItemView event_record_item);

        void takePicture(TrainingRecord training_record, EventRecordItemView event_record_item);
    }

    /**
     * A new row stores its ViewHolder as the tag; a recycled convertView must carry that tag.
     */
    public EventRecordItemView(ViewGroup parent, TrainingRecord record, View convertView, long user_id, String user_name, String user_icon_url, boolean detail_mode) {
        _tr = record;
        _user_id = user_id;
        _user_name = user_name;
        _user_icon_url = user_icon_url;
        _detail_mode = detail_mode;
        context = parent.getContext();

        if (convertView == null) {
            View mview = LayoutInflater.from(context).inflate(R.layout.item_event_record, null);
            viewHolder = new ViewHolder();
            _parent_layout = (RelativeLayout) mview;
            findViews();
            mview.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            _parent_layout = (RelativeLayout) convertView;
        }

        initViews();
    }

    public View getView() {
        return _parent_layout;
    }

    public void setupActionListener(EventActionListener listener) {
        this.listener = listener;
    }

    void findViews() {
        viewHolder.profileImage = (ImageView) _parent_layout.findViewById(R.id.eventRecordItem_profileImage);
        viewHolder.profileText = (TextView) _parent_layout.findViewById(R.id.eventRecordItem_profileText);
        viewHolder.uploadTime = (TextView) _parent_layout.findViewById(R.id.eventRecordItem_uploadTime);
        viewHolder.descText = (TextView) _parent_layout.findViewById(R.id.eventRecordItem_descText);
        viewHolder.picLayout = (RelativeLayout) _parent_layout.findViewById(R.id.eventRecordItem_picLayout);
        viewHolder.pic = (ImageView) _parent_layout.findViewById(R.id.eventRecordItem_pic);
        viewHolder.morePic = (TextView) _parent_layout.findViewById(R.id.eventRecordItem_morePic);
        viewHolder.actionLikeCommentView = (ActionLikeCommentView) _parent_layout.findViewById(R.id.eventRecordItem_actionLikeComment);
    }

    void initViews() {
        /*
         * Owner
         */
        String photo = _tr._owner != null ? _tr._owner.photo_img : null;
        UtilsMgr.getImageLoader(context).displayImage(photo, viewHolder.profileImage, UtilsMgr.getDisplayOptions(), null);
        if (_tr._owner != null && _tr._owner.name != null) {
            // Entities and tags in the name become plain text.
            viewHolder.profileText.setText(Html.fromHtml(_tr._owner.name).toString());
        } else {
            viewHolder.profileText.setText("");
        }
        View.OnClickListener ownerListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOwnerHome();
            }
        };
        viewHolder.profileImage.setOnClickListener(ownerListener);
        viewHolder.profileText.setOnClickListener(ownerListener);

        viewHolder.uploadTime.setText(UtilsMgr.getUploadTimeString(context, _tr._create_time));

        /*
         * Text
         */
        if (_tr._description != null && !TextUtils.isEmpty(_tr._description)) {
            viewHolder.descText.setText(_tr._description);
            viewHolder.descText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.descText.setVisibility(View.GONE);
        }

        /*
         * Photos: the first one is shown, the rest are counted on it, e.g. "+2".
         */
        if (_tr._photos != null && _tr._photos.size() > 0) {
            viewHolder.picLayout.setVisibility(View.VISIBLE);
            UtilsMgr.getImageLoader(context).displayImage(_tr._photos.get(0).url, viewHolder.pic, UtilsMgr.getDisplayOptions(), null);
            if (_tr._photos.size() > 1) {
                viewHolder.morePic.setText("+" + (_tr._photos.size() - 1));
                viewHolder.morePic.setVisibility(View.VISIBLE);
            } else {
                viewHolder.morePic.setVisibility(View.GONE);
            }
            viewHolder.pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The photos screen gets the whole record and opens at _photo_idx.
                    _tr._photo_idx = 0;
                    ((MWMainActivity) context).replaceFragment(FragUtils.FragID.PHOTOS, false, true, _tr);
                }
            });
        } else {
            viewHolder.picLayout.setVisibility(View.GONE);
        }

        /*
         * Likes and comments
         */
        viewHolder.actionLikeCommentView.setupTrainingRecord(_tr);
        // Only a row of a longer list offers the more-detail action, which opens this event on
        // its own.
        viewHolder.actionLikeCommentView.setMoreLayoutEnable(!_detail_mode);
        viewHolder.actionLikeCommentView.setActionListener(new ActionLikeCommentView.MyActionListener() {
            @Override
            public void onClickAction(ActionLikeCommentView.MyAction action) {
                switch (action) {
                    case ACTION_LIKE:
                        prepareSetLike();
                        break;
                    case ACTION_COMMENT:
                        prepareLeaveComment(viewHolder.actionLikeCommentView.getComment(), null);
                        break;
                    case ACTION_MORE_DETAIL:
                        ((MWMainActivity) context).replaceFragment(FragUtils.FragID.EVENT_SHARE, false, true, _tr);
                        break;
                    case ACTION_SHOW_LIKE_LIST:
                        prepareShowLikeList();
                        break;
                    case ACTION_CHOOSE_PHOTO:
                        if (listener != null) {
                            listener.choosePhoto(_tr, currentView);
                        }
                        break;
                    case ACTION_TAKE_PICTURE:
                        if (listener != null) {
                            listener.takePicture(_tr, currentView);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void openOwnerHome() {
        if (_tr._owner == null) {
            return;
        }
        Like like = new Like();
        like.setId(String.valueOf(_tr._owner.id));
        like.setName(_tr._owner.name);
        like.setImgUrl(_tr._owner.photo_img);
        ((MWMainActivity) context).replaceFragment(FragUtils.FragID.DASHBOARD, false, true, like);
    }

    /**
     * The like list is asked for with the record's own type, so events and shares list their own
     * likes.
     */
    private void prepareShowLikeList() {
        LikeInfo likeInfo = new LikeInfo();
        likeInfo.setLikeRecordId(_tr._id);
        likeInfo.setLikeType(_tr.recordType);
        ((MWMainActivity) context).replaceFragment(FragUtils.FragID.LIKE_LIST, false, true, likeInfo);
    }

    /**
     * Toggles the like on the server; the record follows the state the server returns.
     */
    private void prepareSetLike() {
        SetRecordLikeTask task = new SetRecordLikeTask(context, _tr);
        task.setLikeRecordCallback(new SetRecordLikeTask.LikeRecordCallback() {
            @Override
            public void onFinish(boolean success, boolean isLike) {
                _tr._is_liked = isLike;
                if (isLike) {
                    _tr.addLikeToFront(_user_id, _user_name, _user_icon_url);
                } else {
                    _tr.removeLike(_user_id);
                }
                viewHolder.actionLikeCommentView.setupTrainingRecord(_tr);
            }
        });
        task.execute();
    }

    /**
     * Posts a comment, with an optional photo. On success it is added to the record and the bar is
     * shown again; the loading row goes away either way.
     */
    public void prepareLeaveComment(String content, File photo) {
        AddCommentToRecordTask task = new AddCommentToRecordTask(context, _tr._id, content, photo);
        task.setupAddCommentTaskCallback(new AddCommentToRecordTask.TaskCallback() {
            @Override
            public void onFinish(boolean isCommentSent, TrainingRecord.Comment comment) {
                if (isCommentSent) {
                    _tr.addCommentByOwner(comment);
                    viewHolder.actionLikeCommentView.setupTrainingRecord(_tr);
                }
                viewHolder.actionLikeCommentView.dismissCommentLoading();
            }
        });
        task.execute();
    }

    static class ViewHolder {
        ImageView profileImage;
        TextView profileText;
        TextView uploadTime;
        TextView descText;
        RelativeLayout picLayout;
        ImageView pic;
        TextView morePic;
        ActionLikeCommentView actionLikeCommentView;
    }
}
