package com.miviria.hikingmap.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.Friend;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.views.ImageViews.BezelImageView;

/**
 * One row of a friend picker: photo, name and a check box. A tap anywhere on the row toggles the
 * friend's selection, which the adapter later collects with getSelectFriends. A new instance is
 * built on every getView call and reuses convertView when one is given.
 */
public class FriendItemViewNew {

    private Context mContext;
    private Friend mFriend;
    private RelativeLayout parentLayout;

    private BezelImageView imageViewProfile;
    private TextView textViewName;
    private CheckBox checkBoxSelect;

    public FriendItemViewNew(Context context, View convertView, Friend friend) {
        mContext = context;
        mFriend = friend;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_friend_new, null);
        }
        parentLayout = (RelativeLayout) convertView;

        findViews();
        initViews();
    }

    public View getView() {
        return parentLayout;
    }

    private void findViews() {
        imageViewProfile = (BezelImageView) parentLayout.findViewById(R.id.itemFriendNew_image);
        textViewName = (TextView) parentLayout.findViewById(R.id.itemFriendNew_name);
        checkBoxSelect = (CheckBox) parentLayout.findViewById(R.id.itemFriendNew_check);
    }

    private void initViews() {
        // An empty url shows the loader's default photo, so a reused row never keeps the last one.
        UtilsMgr.getImageLoader(mContext).displayImage(mFriend.getImgUrl(), imageViewProfile, UtilsMgr.getDisplayOptions(), null);
        textViewName.setText(mFriend.getName());

        // A reused row shows the state of the friend it now holds.
        checkBoxSelect.setChecked(mFriend.getSelectStatus());

        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFriend.setSelectStatus(!mFriend.getSelectStatus());
                checkBoxSelect.setChecked(mFriend.getSelectStatus());
            }
        });
    }
}
