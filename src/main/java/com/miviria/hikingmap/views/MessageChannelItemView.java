package com.miviria.hikingmap.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.MyMessage;
import com.miviria.hikingmap.datas.MyMessageChannel;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.views.ImageViews.BezelImageView;

/**
 * One conversation in the message list: the channel's picture and name (a group channel also
 * shows its member count), the last message with its time, and the unread count. A tap opens the
 * conversation. A new instance is built on every getView call and reuses convertView when one is
 * given.
 */
public class MessageChannelItemView {

    private Context mContext;
    private MyMessageChannel mChannel;
    private RelativeLayout parentLayout;

    private BezelImageView imageViewChannel;
    private TextView textViewName;
    private TextView textViewMessage;
    private TextView textViewTime;
    private TextView textViewUnread;

    public MessageChannelItemView(Context context, View convertView, MyMessageChannel channel) {
        mContext = context;
        mChannel = channel;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_message_channel, null);
        }
        parentLayout = (RelativeLayout) convertView;

        findViews();
        initViews();
    }

    public View getView() {
        return parentLayout;
    }

    private void findViews() {
        imageViewChannel = (BezelImageView) parentLayout.findViewById(R.id.itemMessageChannel_image);
        textViewName = (TextView) parentLayout.findViewById(R.id.itemMessageChannel_name);
        textViewMessage = (TextView) parentLayout.findViewById(R.id.itemMessageChannel_message);
        textViewTime = (TextView) parentLayout.findViewById(R.id.itemMessageChannel_time);
        textViewUnread = (TextView) parentLayout.findViewById(R.id.itemMessageChannel_unread);
    }

    private void initViews() {
        UtilsMgr.getImageLoader(mContext).displayImage(mChannel.getChannelImage(), imageViewChannel, UtilsMgr.getDisplayOptions(), null);

        // A group channel shows its member count after the name, e.g. "Morning Runners (12)".
        String name = mChannel.getChannelName();
        if (mChannel.getChannelType() == MyMessage.POST_TYPE_USER_TO_GROUP) {
            name = name + " (" + mChannel.getChannelMemberCount() + ")";
        }
        textViewName.setText(name);

        MyMessage lastMessage = mChannel.getLastMessage();
        if (lastMessage != null) {
            textViewMessage.setText(getMessageText(lastMessage));
            textViewTime.setText(UtilsMgr.getUploadTimeString(mContext, lastMessage.getCreateTime()));
            textViewTime.setVisibility(View.VISIBLE);
        } else {
            textViewMessage.setText("");
            textViewTime.setVisibility(View.GONE);
        }

        long unread = mChannel.getChannelUnread();
        if (unread > 0) {
            // More than 99 shows as "99+".
            textViewUnread.setText(unread > 99 ? "99+" : String.valueOf(unread));
            textViewUnread.setVisibility(View.VISIBLE);
        } else {
            textViewUnread.setVisibility(View.GONE);
        }

        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.MESSAGE_NEW, false, true, mChannel);
            }
        });
    }

    /**
     * A message without text is a picture or a sticker, shown by a word.
     */
    private String getMessageText(MyMessage message) {
        String content = message.getContent();
        if (content != null && !TextUtils.isEmpty(content)) {
            return content;
        }
        if (message.getContentType() == MyMessage.TYPE_STICKER) {
            return mContext.getString(R.string.message_sticker);
        }
        return mContext.getString(R.string.message_picture);
    }
}
