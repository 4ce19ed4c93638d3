/*
 * Wraps one medal-owner cell using the view-holder pattern. The constructor either inflates
 * view_medal_owner and caches its children in a ViewHolder stored as the view's tag, or reuses a
 * recycled view together with its tag. In both cases it then binds the owner's data, and callers
 * take the result from getView. A null owner makes the cell a "more" tile that reports clicks
 * through ViewListener. A real owner opens the medal page through MWMainActivity.
 */
package com.miviria.hikingmap.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.MedalOwner;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.views.ImageViews.BezelImageView;

public class MedalOwnerView {

    private static final String TAG = MedalOwnerView.class.getSimpleName();

    private MedalOwner medalOwner;
    private Context mContext;
    private ViewHolder viewHolder;
    private LinearLayout parentLayout;

    private int mWidth;
    private int mHeight;

    public interface ViewListener {
        void seeMoreRanking();
    }

    /**
     * A non-null convertView must come from this class. Its tag is cast to ViewHolder and its root
     * to LinearLayout.
     */
    public MedalOwnerView(Context mContext, View convertView, MedalOwner medalOwner, int mWidth, int mHeight) {
        this.mContext = mContext;
        this.medalOwner = medalOwner;

        this.mWidth = mWidth;
        this.mHeight = mHeight;

        if (convertView == null) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_medal_owner, null);

            viewHolder = new ViewHolder();

            parentLayout = (LinearLayout) view;

            findViews();

            // Storing the holder as the tag lets a later construction with this view as
            // convertView skip the findViewById lookups.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

            parentLayout = (LinearLayout) convertView;
        }

        initViews();

    }

    /**
     * The listener is read when the tile is clicked, not when it is bound. Setting it after
     * construction therefore still takes effect.
     */
    private ViewListener listener = null;

    public void setupViewListener(ViewListener viewListener) {
        listener = viewListener;
    }

    public View getView(){
        return parentLayout;
    }

    void findViews() {
        viewHolder.layoutContent = (LinearLayout) parentLayout.findViewById(R.id.viewMedalOwner_frame);
        viewHolder.imageViewIcon = (BezelImageView) parentLayout.findViewById(R.id.viewMedalOwner_image);
        viewHolder.textViewName = (TextView) parentLayout.findViewById(R.id.viewMedalOwner_name);
        viewHolder.textViewPeakTimes = (TextView) parentLayout.findViewById(R.id.viewMedalOwner_peakTimes);
        viewHolder.textViewRanking = (TextView) parentLayout.findViewById(R.id.viewMedalOwner_rank);
    }

    void initViews() {
        // The cell width is fixed only when both sizes are positive. The height wraps its content.
        if (mWidth > 0 & mHeight > 0) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            viewHolder.layoutContent.setLayoutParams(layoutParams);
        }

        if (mHeight > 0) {
            // The icon size depends only on the width, at 80% by 70% of it. A width of 100 gives
            // an 80 by 70 icon. mHeight only decides whether the icon is resized.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (mWidth * 0.8), (int) (mWidth * 0.7));
            viewHolder.imageViewIcon.setLayoutParams(layoutParams);
        }

        if (medalOwner == null) {
            // A null owner stands for the "more" entry
            viewHolder.imageViewIcon.setImageResource(R.drawable.daily_item_more);

            viewHolder.textViewName.setText("更多");
            // The count and ranking are cleared because a reused view may still show a previous
            // owner's values.
            viewHolder.textViewPeakTimes.setText("");
            viewHolder.textViewRanking.setText("");

            viewHolder.layoutContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null){
                        listener.seeMoreRanking();
                    }
                }
            });
        } else {
            UtilsMgr.getImageLoader(mContext).displayImage(medalOwner.getUserIcon(),
                    viewHolder.imageViewIcon, UtilsMgr.getDisplayOptionsCircle(), null);

            viewHolder.textViewName.setText(medalOwner.getUserName());
            viewHolder.textViewPeakTimes.setText("x" + medalOwner.getPeakTimes());
            // The ranking is shown as a plain number. The peak count is shown with an "x" prefix,
            // so a count of 3 reads "x3".
            viewHolder.textViewRanking.setText(String.valueOf(medalOwner.getRanking()));

            viewHolder.layoutContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MWMainActivity activity = (MWMainActivity) mContext;
                    // This cast requires the context to be an MWMainActivity. The clicked owner is
                    // passed to the new fragment.
                    activity.replaceFragment(FragUtils.FragID.MEDAL_NEW, false, true, medalOwner);
                }
            });
        }
    }

    /**
     * Caches the looked-up children so that reused views skip findViewById.
     */
    class ViewHolder {
        LinearLayout layoutContent;

        BezelImageView imageViewIcon;
        TextView textViewName;
        TextView textViewPeakTimes;
        TextView textViewRanking;
    }
}
