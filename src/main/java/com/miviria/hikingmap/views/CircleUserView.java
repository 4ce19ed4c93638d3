package com.miviria.hikingmap.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.MwUserInfo;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.views.ImageViews.BezelImageView;

/**
 * One member in a sideways member strip: round photo with the name below. A tap is passed to the
 * listener with the member. A new instance is built on every getView call and reuses convertView
 * when one is given.
 */
public class CircleUserView {

    private Context mContext;
    private MwUserInfo mUser;
    private LinearLayout parentLayout;

    private BezelImageView imageViewIcon;
    private TextView textViewName;

    private ViewClickListener listener = null;

    public interface ViewClickListener {
        void onClick(MwUserInfo item);
    }

    public CircleUserView(Context context, View convertView, MwUserInfo user) {
        mContext = context;
        mUser = user;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_circle_profile, null);
        }
        parentLayout = (LinearLayout) convertView;

        findViews();
        initViews();
    }

    public void setupViewClickListener(ViewClickListener listener) {
        this.listener = listener;
    }

    public View getView() {
        return parentLayout;
    }

    private void findViews() {
        imageViewIcon = (BezelImageView) parentLayout.findViewById(R.id.itemCircleProfile_userIcon);
        textViewName = (TextView) parentLayout.findViewById(R.id.itemCircleProfile_userName);
    }

    private void initViews() {
        // An empty url shows the loader's default photo, so a reused view never keeps the last one.
        UtilsMgr.getImageLoader(mContext).displayImage(mUser.getUserIconPath(), imageViewIcon, UtilsMgr.getDisplayOptions(), null);
        textViewName.setText(mUser.getUserName());

        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after construction still gets it.
                if (listener != null) {
                    listener.onClick(mUser);
                }
            }
        });
    }
}
