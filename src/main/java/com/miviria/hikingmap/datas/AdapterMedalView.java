/*
 * Renders medal owners as tiles showing icon, VIP badge, name, peak count and rank. A null entry
 * in the list is drawn as a fixed "more" tile, and tapping it calls the AdapterListener's
 * seeMoreRanking. Tapping a real owner asks the MWMainActivity context to switch to the MEDAL_NEW
 * fragment with that owner. The width and height given at construction set tile and icon sizes on
 * each bind when they are positive, and add appends or replaces owners and refreshes the whole
 * list.
 */
package com.miviria.hikingmap.datas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.views.ImageViews.BezelImageView;

import java.util.ArrayList;

public class AdapterMedalView extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<MedalOwner> mList;
    private int mWidth;
    private int mHeight;

    /**
     * Callback for the "more" tile. It stays null until setupAdapterListener is called, and until
     * then taps on that tile do nothing.
     */
    private AdapterListener adapterListener = null;

    public void setupAdapterListener(AdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    /**
     * Width and height are pixel values, as LayoutParams takes them; they are read on every bind,
     * not here.
     */
    public AdapterMedalView(Context context, ArrayList<MedalOwner> list, int width, int height) {
        this.mContext = context;
        this.mList = list;
        this.mWidth = width;
        this.mHeight = height;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.view_medal_owner, parent, false);
        RecyclerView.ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ViewHolder) {

            // The tile width is forced only when both sizes are positive, and its height stays
            // wrap-content; for example, 200 by 300 gives a 200-pixel-wide tile.
            boolean isCustomSetupSize = mWidth > 0 & mHeight > 0;

            if(isCustomSetupSize) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((ViewHolder) holder).layoutContent.setLayoutParams(layoutParams);
            }

            // Once the height is positive, the icon size comes from the width alone. A width of
            // 200 gives a 160 by 140 icon, and the int casts drop any fraction.
            if(mHeight > 0) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)(mWidth*0.8), (int)(mWidth*0.7));
                ((ViewHolder) holder).imageViewIcon.setLayoutParams(layoutParams);
            }

            final MedalOwner medalOwner = mList.get(position);
            // A null entry marks the "more" tile. Clearing the Glide request first stops a pending
            // owner image from an earlier bind of this recycled holder from landing over the fixed
            // drawable.
            if(medalOwner == null) {
                Glide.clear(((ViewHolder) holder).imageViewIcon);
                ((ViewHolder) holder).imageViewIcon.setImageResource(R.drawable.daily_item_more);
                ((ViewHolder) holder).imageViewVip.setVisibility(View.GONE);

                ((ViewHolder) holder).textViewName.setText("更多");
                ((ViewHolder) holder).textViewPeakTimes.setText("");
                ((ViewHolder) holder).textViewRanking.setVisibility(View.GONE);

                ((ViewHolder) holder).layoutContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(adapterListener != null) {
                            adapterListener.seeMoreRanking();
                        }
                    }
                });
                // Returning here skips the owner binding below, where every call reads from the
                // owner.
                return;
            }
            // Each owner bind sets the icon, badge, texts and ranking visibility again, undoing
            // what the "more" tile hid when this holder last showed it. The icon load skips
            // Glide's memory cache. Peak times show with an "x" prefix, so 3 becomes "x3", and the
            // badge is visible only when getVip() is 1.
            Glide.with(mContext)
                    .load(medalOwner.getUserIcon())
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.person_image_empty)
                    .into(((ViewHolder) holder).imageViewIcon);

            ((ViewHolder) holder).imageViewVip.setVisibility(medalOwner.getVip() == 1 ? View.VISIBLE : View.GONE);
            ((ViewHolder) holder).textViewName.setText(medalOwner.getUserName());
            ((ViewHolder) holder).textViewPeakTimes.setText("x"+medalOwner.getPeakTimes());
            ((ViewHolder) holder).textViewRanking.setText(String.valueOf(medalOwner.getRanking()));
            ((ViewHolder) holder).textViewRanking.setVisibility(View.VISIBLE);

            ((ViewHolder) holder).layoutContent.setOnClickListener(new View.OnClickListener() {
                // The click opens MEDAL_NEW for the owner captured at this bind, so a recycled
                // tile always opens the owner it now shows.
                @Override
                public void onClick(View v) {
                    ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.MEDAL_NEW, false, true, medalOwner);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }


    /**
     * A missing backing list becomes a new empty one before the append, and isReset drops the old
     * owners first. The passed list must be non-null because addAll reads it. A full refresh
     * follows.
     */
    public void add(ArrayList<MedalOwner> list, boolean isReset) {
        if(mList == null) {
            mList = new ArrayList<>();
        }
        if(isReset) {
            mList.clear();
        }
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Implemented by the host to react when the "more" tile is tapped.
     */
    public interface AdapterListener {
        void seeMoreRanking();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        protected LinearLayout layoutContent;
        protected BezelImageView imageViewIcon;
        protected BezelImageView imageViewVip;
        protected TextView textViewName;
        protected TextView textViewPeakTimes;
        protected TextView textViewRanking;

        public ViewHolder(View itemView) {
            super(itemView);
            layoutContent = (LinearLayout) itemView.findViewById(R.id.viewMedalOwner_frame);
            imageViewIcon = (BezelImageView) itemView.findViewById(R.id.viewMedalOwner_image);
            imageViewVip = (BezelImageView) itemView.findViewById(R.id.viewMedalOwner_vip);

            textViewName = (TextView) itemView.findViewById(R.id.viewMedalOwner_name);
            textViewPeakTimes = (TextView) itemView.findViewById(R.id.viewMedalOwner_peakTimes);
            textViewRanking = (TextView) itemView.findViewById(R.id.viewMedalOwner_rank);
        }
    }


}
