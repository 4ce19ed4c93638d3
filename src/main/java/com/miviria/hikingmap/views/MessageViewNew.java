package com.miviria.hikingmap.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.MyMessage;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.views.ImageViews.BezelImageView;

/**
 * One message of a conversation. The signed-in user's own messages sit on the right in their own
 * bubble; everyone else's sit on the left under their photo and name. A message holds a text or a
 * picture (its thumbnail is shown). Taps on the sender's photo and on a picture go to the
 * listener. A new instance is built on every getView call and reuses convertView when one is
 * given.
 */
public class MessageViewNew {

    private Context mContext;
    private MyMessage mMessage;
    private RelativeLayout parentLayout;

    private LinearLayout layoutOther;
    private BezelImageView imageViewOtherUser;
    private TextView textViewOtherName;
    private TextView textViewOtherContent;
    private ImageView imageViewOtherPicture;
    private TextView textViewOtherTime;

    private LinearLayout layoutSelf;
    private TextView textViewSelfContent;
    private ImageView imageViewSelfPicture;
    private TextView textViewSelfTime;

    private ImageClickListener listener = null;

    public interface ImageClickListener {
        void onClickMember(MyMessage myMessage);

        void onImageClick(MyMessage myMessage);
    }

    public MessageViewNew(Context context, View convertView, MyMessage message) {
        mContext = context;
        mMessage = message;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_message_view, null);
        }
        parentLayout = (RelativeLayout) convertView;

        findViews();
        initViews();
    }

    public void onImageClickListener(ImageClickListener listener) {
        this.listener = listener;
    }

    public View getView() {
        return parentLayout;
    }

    private void findViews() {
        layoutOther = (LinearLayout) parentLayout.findViewById(R.id.itemMessageView_other);
        imageViewOtherUser = (BezelImageView) parentLayout.findViewById(R.id.itemMessageView_otherUser);
        textViewOtherName = (TextView) parentLayout.findViewById(R.id.itemMessageView_otherName);
        textViewOtherContent = (TextView) parentLayout.findViewById(R.id.itemMessageView_otherContent);
        imageViewOtherPicture = (ImageView) parentLayout.findViewById(R.id.itemMessageView_otherPicture);
        textViewOtherTime = (TextView) parentLayout.findViewById(R.id.itemMessageView_otherTime);

        layoutSelf = (LinearLayout) parentLayout.findViewById(R.id.itemMessageView_self);
        textViewSelfContent = (TextView) parentLayout.findViewById(R.id.itemMessageView_selfContent);
        imageViewSelfPicture = (ImageView) parentLayout.findViewById(R.id.itemMessageView_selfPicture);
        textViewSelfTime = (TextView) parentLayout.findViewById(R.id.itemMessageView_selfTime);
    }

    private void initViews() {
        // The context must be an MWMainActivity, which holds the signed-in user's id.
        String uid = ((MWMainActivity) mContext).getPref().getUid();
        boolean isSelf = uid != null && uid.equals(String.valueOf(mMessage.getUserId()));

        String time = Consts.getDateFormatWithType(mMessage.getCreateTime(), Consts.DATEFORMAT_HM);

        if (isSelf) {
            layoutSelf.setVisibility(View.VISIBLE);
            layoutOther.setVisibility(View.GONE);
            showContent(textViewSelfContent, imageViewSelfPicture);
            textViewSelfTime.setText(time);
        } else {
            layoutOther.setVisibility(View.VISIBLE);
            layoutSelf.setVisibility(View.GONE);
            UtilsMgr.getImageLoader(mContext).displayImage(mMessage.getUserImage(), imageViewOtherUser, UtilsMgr.getDisplayOptions(), null);
            textViewOtherName.setText(mMessage.getUserName());
            showContent(textViewOtherContent, imageViewOtherPicture);
            textViewOtherTime.setText(time);

            imageViewOtherUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClickMember(mMessage);
                    }
                }
            });
        }
    }

    /**
     * A message with a picture shows its thumbnail (or the picture itself when no thumbnail was
     * sent), and its text as well when it has one (MyMessageFragment sends both in one message);
     * any other message shows its text.
     */
    private void showContent(TextView textViewContent, ImageView imageViewPicture) {
        String picture = mMessage.getThumbnailPath();
        if (picture == null || TextUtils.isEmpty(picture)) {
            picture = mMessage.getImagePath();
        }

        if (picture != null && !TextUtils.isEmpty(picture)) {
            boolean hasText = mMessage.getContent() != null && !TextUtils.isEmpty(mMessage.getContent());
            textViewContent.setVisibility(hasText ? View.VISIBLE : View.GONE);
            textViewContent.setText(mMessage.getContent());
            imageViewPicture.setVisibility(View.VISIBLE);
            UtilsMgr.getImageLoader(mContext).displayImage(picture, imageViewPicture, UtilsMgr.getDisplayOptions(), null);
            imageViewPicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageClick(mMessage);
                    }
                }
            });
        } else {
            imageViewPicture.setVisibility(View.GONE);
            textViewContent.setVisibility(View.VISIBLE);
            textViewContent.setText(mMessage.getContent());
        }
    }
}
