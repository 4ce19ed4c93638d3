/*
 * Shows users in a RecyclerView as tiles with an icon and a name. Optional positive width and
 * height given at construction resize the tile and its icon on every bind. add appends or replaces
 * users before a full refresh.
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
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.views.ImageViews.BezelImageView;

import java.util.ArrayList;

public class AdapterMissionCompleted extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<UserBasicInfo> mList;
    private int mWidth;
    private int mHeight;

    /**
     * The passed list becomes the backing list directly, so outside changes to it show only after
     * a refresh.
     */
    public AdapterMissionCompleted(Context context, ArrayList<UserBasicInfo> list, int width, int height) {
        this.mContext = context;
        this.mList = list;
        this.mWidth = width;
        this.mHeight = height;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.view_mission_user, parent, false);
        RecyclerView.ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ViewHolder) {

            // The tile width is forced only when both sizes are positive; 300 by 400 gives a
            // 300-pixel-wide tile whose height stays wrap-content.
            boolean isCustomSetupSize = mWidth > 0 & mHeight > 0;

            if(isCustomSetupSize) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((ViewHolder) holder).layoutContent.setLayoutParams(layoutParams);
            }

            // The icon is sized from the width whenever the height is positive. A width of 300
            // yields 240 by 210 pixels, with fractions truncated by the int casts.
            if(mHeight > 0) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)(mWidth*0.8), (int)(mWidth*0.7));
                ((ViewHolder) holder).imageViewIcon.setLayoutParams(layoutParams);
            }

            // Every bind restarts the icon load with a placeholder and skips Glide's memory cache,
            // so a recycled holder shows the placeholder while the new picture loads instead of
            // the previous user's picture.
            UserBasicInfo completedUser = mList.get(position);
            Glide.with(mContext)
                    .load(completedUser.getIcon())
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.person_image_empty)
                    .into(((ViewHolder) holder).imageViewIcon);

            ((ViewHolder) holder).textViewName.setText(completedUser.getName());
        }
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    /**
     * A missing backing list becomes a new empty one, and isReset clears it before the append. The
     * passed list must be non-null. The call ends with a full refresh.
     */
    public void add(ArrayList<UserBasicInfo> list, boolean isReset) {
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
     * Holds the tile's views, looked up once per inflated layout so each bind avoids findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        protected LinearLayout layoutContent;
        protected BezelImageView imageViewIcon;
        protected TextView textViewName;
        protected TextView textViewDetail;

        public ViewHolder(View itemView) {
            super(itemView);
            layoutContent = (LinearLayout) itemView.findViewById(R.id.viewMissionUser_frame);
            imageViewIcon = (BezelImageView) itemView.findViewById(R.id.viewMissionUser_image);

            textViewName = (TextView) itemView.findViewById(R.id.viewMissionUser_name);
            textViewDetail = (TextView) itemView.findViewById(R.id.viewMissionUser_detail);
        }
    }
}
