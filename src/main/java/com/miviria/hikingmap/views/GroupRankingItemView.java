/*
 * Binds one member's entry in a group ranking list into a row, reusing a recycled row's ViewHolder
 * tag. Each bind reads the signed-in user's uid from the main activity's preferences. It styles
 * the row green with white text when the entry is that user's and gray-on-white otherwise, then
 * shows the rank, name and avatar. Depending on the ranking type it shows either days or
 * kilometres. Rows for other members open the dashboard screen for that entry on release, and the
 * user's own row gets no touch handler.
 */
package com.miviria.hikingmap.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.RankingItem;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.utils.MwTextView;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.views.ImageViews.BezelImageView;

/**
 * Class：GroupRankingItemView
 */

public class GroupRankingItemView {
    private static final String TAG = GroupRankingItemView.class.getSimpleName();
    private static final Boolean DEBUG = true;

    private Context mContext;
    private RelativeLayout parentLayout;
    private RankingItem rankingItem;
    private ViewHolder viewHolder;
    /**
     * Placeholder until initViews loads the real uid from preferences; initViews sets it before
     * any comparison reads it.
     */
    private long selfUid = -1;
    /**
     * 1 selects the duration-in-days display; every other value shows distance in km.
     */
    private int rankingType;

    /**
     * A non-null view must have been built by this class so that its tag casts to this ViewHolder.
     * The context must be an MWMainActivity, because initViews casts it to read preferences.
     */
    public GroupRankingItemView(Context context, View view, int type, RankingItem item) {
        mContext = context;
        rankingItem = item;
        rankingType = type;

        if (view == null){
            view = LayoutInflater.from(mContext).inflate(R.layout.item_group_ranking, null);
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

    public View getView() {
        return parentLayout;
    }

    class ViewHolder {
        LinearLayout personalItem;
        BezelImageView personalImage;
        ImageView personalImageBorder;
        ImageView rankTrend;
        MwTextView newRank;
        MwTextView oldRank;
        MwTextView personalName;
        MwTextView rankingValue;
        MwTextView rankingUnit;
    }

    void findViews() {
        viewHolder.personalItem = (LinearLayout) parentLayout.findViewById(R.id.itemGroupRanking_item);
        viewHolder.personalImage = (BezelImageView) parentLayout.findViewById(R.id.itemGroupRanking_personalImage);
        viewHolder.personalImageBorder = (ImageView) parentLayout.findViewById(R.id.itemGroupRanking_border);
        viewHolder.rankTrend = (ImageView) parentLayout.findViewById(R.id.itemGroupRanking_trend);
        viewHolder.newRank = (MwTextView) parentLayout.findViewById(R.id.itemGroupRanking_newRank);
        viewHolder.oldRank = (MwTextView) parentLayout.findViewById(R.id.itemGroupRanking_oldRank);
        viewHolder.personalName = (MwTextView) parentLayout.findViewById(R.id.itemGroupRanking_personalName);
        viewHolder.rankingValue = (MwTextView) parentLayout.findViewById(R.id.itemGroupRanking_value);
        viewHolder.rankingUnit = (MwTextView) parentLayout.findViewById(R.id.itemGroupRanking_unit);
    }

    void initViews() {
        // The stored uid must be a decimal string, or Long.parseLong throws NumberFormatException.
        // This line must run before isViewSelf and the listener check, which both compare against
        // it.
        selfUid = Long.parseLong(((MWMainActivity)mContext).getPref().getUid());
        isViewSelf(rankingItem.getUid());

        String iconUrl = rankingItem.getUser_icon();
        // Both branches go through the loader; an empty or null icon URL is passed on as null, so
        // what appears is left to the display options.
        if (iconUrl != null && !TextUtils.isEmpty(iconUrl)) {
            UtilsMgr.getImageLoader(parentLayout.getContext())
                    .displayImage(iconUrl, viewHolder.personalImage, UtilsMgr.getDisplayOptions(), null);
        } else {
            UtilsMgr.getImageLoader(parentLayout.getContext())
                    .displayImage(null, viewHolder.personalImage, UtilsMgr.getDisplayOptions(), null);
        }

        String name = Html.fromHtml(rankingItem.getUser_name()).toString();
        viewHolder.personalName.setText(name);
        viewHolder.personalName.setTypeface(UtilsMgr.getAvenirTf(parentLayout.getContext()));
        // %.0f rounds the ranking to a whole number, so 4.0 gives "4" and 2.6 gives "3"; the
        // formatting uses the default locale.
        String rankStr = String.format("%.0f", rankingItem.getRanking());
        viewHolder.newRank.setText(rankStr);
        viewHolder.newRank.setTypeface(UtilsMgr.getAvenirTf(parentLayout.getContext()));

        // Value and unit switch together. Type 1 formats days with no decimals, so 12.0 shows "12"
        // with the day unit. Any other type formats distance with one decimal, so 7.84 shows "7.8"
        // with km.
        if (rankingType == 1) {
            viewHolder.rankingValue.setText(String.format("%.0f", rankingItem.getDuration_days()));
            viewHolder.rankingUnit.setText(mContext.getString(R.string.day));
        } else {
            viewHolder.rankingValue.setText(String.format("%.1f", rankingItem.getDist()));
            viewHolder.rankingUnit.setText(mContext.getString(R.string.km));
        }

        viewHolder.rankingValue.setTypeface(UtilsMgr.getAvenirTf(parentLayout.getContext()));

        // Because the else branch explicitly clears the own row's listener, a recycled row that
        // belonged to another member cannot keep its old handler.
        if(rankingItem.getUid() != selfUid) {
            LinearLayout.OnTouchListener TouchListener = new LinearLayout.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            viewHolder.personalItem.
                                    setBackgroundColor(mContext.getResources().
                                            getColor(R.color.light_gray));
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            // A release on another member's row opens the dashboard with the whole
                            // RankingItem; a CANCEL only restores the white background.
                            if (event.getAction() == MotionEvent.ACTION_UP)
                                ((MWMainActivity)parentLayout.getContext()).
                                        replaceFragment(FragUtils.FragID.DASHBOARD, false, true, rankingItem);
                            viewHolder.personalItem.setBackgroundColor(Color.WHITE);
                            break;
                    }

                    return true;
                }
            };

            viewHolder.personalItem.setOnTouchListener(TouchListener);
        } else {
            viewHolder.personalItem.setOnTouchListener(null);
        }
    }

    /**
     * Both branches set every colored element, so a recycled row switches fully between self and
     * non-self styling. For the user's own row, the border drawable is tinted white with SRC_ATOP,
     * which recolors its drawn pixels and keeps transparent areas clear; other rows get the
     * drawable untinted.
     */
    private void isViewSelf(long uid) {

        if(selfUid == uid) {
            viewHolder.personalItem.setBackgroundColor(mContext.getResources().getColor(R.color.press_green));
            viewHolder.newRank.setTextColor(Color.WHITE);
            viewHolder.personalName.setTextColor(Color.WHITE);
            Drawable d = ContextCompat.getDrawable(mContext, R.drawable.circle_border);
            d.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            viewHolder.personalImageBorder.setImageDrawable(d);
            viewHolder.rankingValue.setTextColor(Color.WHITE);
            viewHolder.rankingUnit.setTextColor(Color.WHITE);
        } else {
            viewHolder.personalItem.setBackgroundColor(Color.WHITE);
            viewHolder.newRank.setTextColor(mContext.getResources().getColor(R.color.gray));
            viewHolder.personalName.setTextColor(mContext.getResources().getColor(R.color.gray));
            viewHolder.personalImageBorder.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.circle_border));
            viewHolder.rankingValue.setTextColor(mContext.getResources().getColor(R.color.gray));
            viewHolder.rankingUnit.setTextColor(mContext.getResources().getColor(R.color.gray));
        }
    }
}
