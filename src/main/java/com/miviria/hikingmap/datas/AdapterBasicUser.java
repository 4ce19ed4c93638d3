/*
 * Shows a list of UserBasicInfo entries as cards built from view_basic_user, each with an icon
 * loaded through Glide and a name. A null entry is drawn as a "more" card, and tapping it calls
 * the registered AdapterListener.seeMore. Tapping any other card asks the hosting MWMainActivity
 * to open the MEDAL_NEW fragment with that entry. A positive width and height given at
 * construction resize each card and its image when it is bound. add appends to or replaces the
 * backing list and rebinds every row.
 */
package com.miviria.hikingmap.datas;

import android.content.Context;
import android.util.Log;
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

public class AdapterBasicUser extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Holds the caller's list by reference, so add changes that same list. It may be null:
     * getItemCount then reports 0, and add creates a new list.
     */
    private ArrayList<UserBasicInfo> mList;
    private LayoutInflater mInflater;
    private AdapterListener adapterListener = null;
    /**
     * mWidth and mHeight go straight into LayoutParams as pixels; zero or a negative value keeps
     * the layout's own size.
     */
    private int mWidth;
    private int mHeight;

    public interface AdapterListener {
        void seeMore();
    }

    /**
     * The context must be an MWMainActivity, because a tap on a user card casts it to one.
     */
    public AdapterBasicUser(Context context, ArrayList<UserBasicInfo> list, int width, int height) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(context);
        mWidth = width;
        mHeight = height;
    }

    public void setupAdapterListener(AdapterListener listener) {
        adapterListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.view_basic_user, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            // Both values must be positive before the card width is set, but only the width is
            // applied; the card height stays wrap_content.
            boolean sizeOk = (mWidth > 0) & (mHeight > 0);
            if (sizeOk) {
                LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((ViewHolder) holder).layoutContent.setLayoutParams(buttonLayoutParams);
            }
            if (mHeight > 0) {
                // The image size comes only from the width: mWidth 200 gives an image of 160 by
                // 140 pixels.
                RelativeLayout.LayoutParams paramsImage = new RelativeLayout.LayoutParams((int)(mWidth * 0.8), (int)(mWidth * 0.7));
                ((ViewHolder) holder).imageViewIcon.setLayoutParams(paramsImage);
            }
            final UserBasicInfo info = mList.get(position);
            // A null entry is the "more" item at the end of the list
            if (info == null) {
                // A recycled holder may still have an icon load in flight for an earlier user, so
                // that load is cleared before the "more" drawable is set.
                Glide.clear(((ViewHolder) holder).imageViewIcon);
                ((ViewHolder) holder).imageViewIcon.setImageResource(R.drawable.daily_item_more);
                ((ViewHolder) holder).textViewName.setText(mContext.getString(R.string.more));
                ((ViewHolder) holder).layoutContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (adapterListener != null) {
                            adapterListener.seeMore();
                        }
                    }
                });
            } else {
                // skipMemoryCache(true) makes Glide skip its memory cache for this icon, and the
                // placeholder shows until the load finishes.
                Glide.with(mContext).load(info.getIcon()).skipMemoryCache(true).placeholder(R.drawable.person_image_empty).into(((ViewHolder) holder).imageViewIcon);
                ((ViewHolder) holder).textViewName.setText(info.getName());
                ((ViewHolder) holder).layoutContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.MEDAL_NEW, false, true, info);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        if (mList != null) {
            return mList.size();
        } else {
            return 0;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout layoutContent;
        protected BezelImageView imageViewIcon;
        protected TextView textViewName;

        public ViewHolder(View view) {
            super(view);
            layoutContent = (LinearLayout) view.findViewById(R.id.viewBasicUser_frame);
            imageViewIcon = (BezelImageView) view.findViewById(R.id.viewBasicUser_image);
            textViewName = (TextView) view.findViewById(R.id.viewBasicUser_name);
        }
    }

    /**
     * With renew true the current rows are replaced, and with false the new ones are appended.
     * list must not be null, because its size is read for the log call.
     */
    public void add(ArrayList<UserBasicInfo> list, boolean renew) {
        Log.e("Debug123", "add>> " + list.size());
        if (mList == null) {
            mList = new ArrayList<>();
        }

        if (renew) {
            mList.clear();
        }
        mList.addAll(list);
        // Every row is rebound, since no item range is reported.
        notifyDataSetChanged();
    }
}
