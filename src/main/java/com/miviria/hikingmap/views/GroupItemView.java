/*
 * Binds one club entry into a list row. The constructor either inflates item_mwgroup and caches
 * its child views in a ViewHolder stored as the view's tag, or reuses a recycled row by reading
 * that tag; it then fills the row from the Group. While the row is touched it turns gray, and on
 * release it asks the main activity to open the group detail screen for the club id. The section
 * header is hidden on every bind, so a caller that wants it must call sectionHeader(true) after
 * construction and then take the row from getView().
 */
package com.miviria.hikingmap.views;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.Group;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.utils.MwTextView;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.views.ImageViews.BezelImageView;

/**
 * Class：GroupItemView
 */

public class GroupItemView {
    private static final String TAG = GroupItemView.class.getSimpleName();
    private static final Boolean DEBUG = true;

    private Context mContext;
    private Group mGroup;
    private RelativeLayout parentLayout;
    private ViewHolder viewHolder;

    /**
     * A non-null view must be a row this class built earlier, because its tag is cast to this
     * ViewHolder and the view itself to RelativeLayout; any other view fails with
     * ClassCastException. The context must be an MWMainActivity, because the touch handler casts
     * it to navigate.
     */
    public GroupItemView(Context context, View view, Group group) {
        mContext = context;
        mGroup = group;

        // Only a fresh inflation looks up the children; recycled rows skip findViewById and use
        // the holder saved by setTag below.
        if (view == null){
            view = LayoutInflater.from(context).inflate(R.layout.item_mwgroup, null);
            viewHolder = new ViewHolder();
            parentLayout = (RelativeLayout)view;
            findViews();
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)view.getTag();
            parentLayout = (RelativeLayout)view;
        }

        initViews();
    }

    /////////////////////////////////////////////////////////

    private void findViews() {
        viewHolder.layoutMwGroupItem = (LinearLayout)parentLayout.findViewById(R.id.mwGroupItem);
        viewHolder.bezelImageViewGroup = (BezelImageView)parentLayout.findViewById(R.id.mwGroupItem_logo);
        viewHolder.textViewGroupName = (MwTextView)parentLayout.findViewById(R.id.mwGroupItem_name);
        viewHolder.textViewNumbers = (MwTextView)parentLayout.findViewById(R.id.mwGroupItem_members);
        viewHolder.textViewMileage = (MwTextView)parentLayout.findViewById(R.id.mwGroupItem_mileage);
        viewHolder.layoutHeader = (LinearLayout)parentLayout.findViewById(R.id.mwGroupItem_header);
    }

    private void initViews() {
        // The header is reset first so that a recycled row shown earlier with a header does not
        // keep it; sectionHeader decides afterwards.
        viewHolder.layoutHeader.setVisibility(View.GONE);

        String club_logo = mGroup.getClub_logo();
        // A blank logo URL falls back to the placeholder drawable, which also replaces any logo a
        // recycled row was still showing.
        if (club_logo != null && !TextUtils.isEmpty(club_logo) && !club_logo.equals("")) {
            UtilsMgr.getImageLoader(parentLayout.getContext())
                    .displayImage(club_logo, viewHolder.bezelImageViewGroup, UtilsMgr.getDisplayOptions(), null);
        } else {
            viewHolder.bezelImageViewGroup.setImageResource(R.drawable.group_empty_image);
        }

        // fromHtml followed by toString strips markup and decodes entities, so a stored name like
        // "A &amp; B" shows as "A & B".
        viewHolder.textViewGroupName.setText(Html.fromHtml(mGroup.getName()).toString());
        viewHolder.textViewGroupName.setTypeface(UtilsMgr.getAvenirTf(parentLayout.getContext()));
        viewHolder.textViewNumbers.setText(String.format(mContext.getString(R.string.mwgroup_number_of_members), mGroup.getClub_member_num()));
        viewHolder.textViewMileage.setText(String.format(mContext.getString(R.string.mwgroup_total_mileage), mGroup.getClub_total_distance()));

        // The listener returns true for every event, which claims the gesture at ACTION_DOWN so
        // that the later UP or CANCEL is delivered here.
        LinearLayout.OnTouchListener TouchListener = new LinearLayout.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        viewHolder.layoutMwGroupItem.setBackgroundColor(mContext.getResources().getColor(R.color.light_gray));
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // Only a real release navigates; a CANCEL, such as when a parent list
                        // takes over the gesture to scroll, just restores the white background.
                        if (event.getAction() == MotionEvent.ACTION_UP)
                            ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.GROUP_DETAIL_NEW, false, true, mGroup.getClub_id());
                        viewHolder.layoutMwGroupItem.setBackgroundColor(Color.WHITE);
                        break;
                }

                return true;
            }
        };

        viewHolder.layoutMwGroupItem.setOnTouchListener(TouchListener);
    }

    public View getView() {
        return parentLayout;
    }

    public void sectionHeader(boolean flag) {
        if (flag) {
            viewHolder.layoutHeader.setVisibility(View.VISIBLE);
        } else {
            viewHolder.layoutHeader.setVisibility(View.GONE);
        }
    }

    ///////////////////////////////////////////////////

    class ViewHolder {
        LinearLayout layoutHeader;
        LinearLayout layoutMwGroupItem;
        BezelImageView bezelImageViewGroup;
        MwTextView textViewGroupName;
        MwTextView textViewNumbers;
        MwTextView textViewMileage;
    }
}
