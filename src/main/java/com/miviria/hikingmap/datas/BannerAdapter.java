/*
 * Displays banner images in a RecyclerView, loading each with Glide and sending the banner's link
 * as an app command when it is tapped. The constructor stores a padded copy of the given list: the
 * last banner is repeated at the head and the first banner at the tail. As a result, adapter
 * positions are one ahead of the caller's list.
 */
package com.miviria.hikingmap.datas;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.utils.UtilsMgr;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.BannerViewHolder> {
    private final List<Banner> banners = new ArrayList<>();

    public BannerAdapter(List<Banner> list) {
        // Example: [A, B, C] is stored as [C, A, B, C, A], five items. A single banner A becomes
        // [A, A, A]. An empty list gives no items, and a null list throws.
        if (!list.isEmpty()) {
            // 加入最後一個元素在頭部
            banners.add(list.get(list.size() - 1));
            // 加入原始列表
            banners.addAll(list);
            // 加入第一個元素在尾部
            banners.add(list.get(0));
        }
    }

    @NonNull
    @Override
    public BannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_banner_image, parent, false);

        return new BannerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull BannerViewHolder holder, int position) {
        final Banner banner = banners.get(position);
        Glide.with(holder.imageView.getContext()).load(banner.imgUrl).into(holder.imageView);
        holder.imageView.setOnClickListener(view -> {
            // A banner without linkUrl still shows its image, but tapping it does nothing.
            if (banner.linkUrl != null) {
                UtilsMgr.sendMwAppCmd(holder.imageView.getContext(), banner.linkUrl);
            }
        });
    }

    @Override
    public int getItemCount() {
        return banners != null ? banners.size() : 0;
    }
    public int getRealCount() {
        return banners.size();
    }
    public static class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.bannerImage);
        }
    }
}
