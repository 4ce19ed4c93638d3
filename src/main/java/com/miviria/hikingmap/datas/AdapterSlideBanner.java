package com.miviria.hikingmap.datas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.utils.UtilsMgr;

import java.util.ArrayList;

/**
 * Banner strip that never ends: position p shows banner p % size, so the strip can keep
 * scrolling forward. Tapping a banner sends its app command.
 */
public class AdapterSlideBanner extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<SlideBanner> mList;

    public AdapterSlideBanner(Context context, ArrayList<SlideBanner> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_slider_banner, parent, false);
        return new BannerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SlideBanner banner = mList.get(position % mList.size());
        ImageView imageView = ((BannerViewHolder) holder).imageView;
        Glide.with(mContext).load(banner.getImage()).into(imageView);
        // The listener is set on every bind, so a recycled row sends the command of the banner it
        // now shows. A banner without a link does nothing.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (banner.getLink() != null) {
                    UtilsMgr.sendMwAppCmd(mContext, banner.getLink());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // No banners gives no rows; otherwise the banners repeat without end.
        if (mList == null || mList.size() == 0) {
            return 0;
        }
        return Integer.MAX_VALUE;
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {
        protected ImageView imageView;

        public BannerViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.itemSliderBanner_image);
        }
    }
}
