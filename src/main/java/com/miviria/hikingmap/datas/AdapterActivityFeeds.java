/*
 * Shows a scrolling list whose first row is an auto-scrolling banner pager and whose other rows
 * are feed entries. getItemViewType picks the row type from the position, and onCreateViewHolder
 * inflates the matching layout. onBindViewHolder hands the banner holder the whole banner list, or
 * hands a feed holder one feed, offset by one for the banner row. BannerHolder keeps its current
 * page, its page callback and a main-thread Handler loop that advances the pager every 5000 ms;
 * onViewAttachedToWindow restarts that loop when the banner returns to the screen. FeedViewHolder
 * fills text, avatar and like state and sends like requests through SetRecordLikeNewTask.
 */
package com.miviria.hikingmap.datas;

import android.graphics.Outline;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.SetRecordLikeNewTask;

import java.util.List;

public class AdapterActivityFeeds extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "AdapterActivityFeeds";
    private static final int TYPE_BANNER = 0;
    private static final int TYPE_FEED = 1;
    private final List<Banner> bannerData;
    private final List<Feed> feedData;

    public AdapterActivityFeeds(List<Banner> bannerData, List<Feed> feedData) {
        this.bannerData = bannerData;
        this.feedData = feedData;
    }

    @Override
    public int getItemCount() {
        // With three feeds the count is 4; with an empty feed list the banner row is still shown
        // on its own.
        return 1 + feedData.size(); // 第一個位置留給 banner
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == TYPE_BANNER) {
            View bannerView = inflater.inflate(R.layout.item_banner_row, parent, false);
            return new BannerHolder(bannerView);
        } else {
            View feedView = inflater.inflate(R.layout.item_feed_row, parent, false);
            return new FeedViewHolder(feedView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // For a feed row at position 2, the feed bound is feedData.get(1).
        if (viewType == TYPE_BANNER) {
            ((BannerHolder) holder).setBannerData(bannerData);
        } else {
            ((FeedViewHolder) holder).setFeedData(feedData.get(position - 1)); // -1 因為第 0 格為 Banner
        }
    }

    @Override
    public int getItemViewType(int position) {
        return (position == 0) ? TYPE_BANNER : TYPE_FEED;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof BannerHolder) {
            BannerHolder b = (BannerHolder) holder;
            // Only a holder that has already been bound has a handler. The pending runnable is
            // removed first, so re-attaching keeps a single 5000 ms chain instead of adding a
            // second one that would double the scroll rate.
            if (b.autoScrollHandler != null) {
                b.autoScrollHandler.removeCallbacks(b.autoScrollRunnable);
                b.autoScrollHandler.postDelayed(b.autoScrollRunnable, 5000);
            }
        }
    }

    // ---------------------------------------------
    // Banner ViewHolder
    // ---------------------------------------------
    static class BannerHolder extends RecyclerView.ViewHolder {
        private final ViewPager2 bannerViewPager;
        /**
         * Starts at 1 to match setCurrentItem(1) in setBannerData; both the page callback and the
         * auto-scroll loop update it.
         */
        private int currentPage = 1;
        private Handler autoScrollHandler;
        private Runnable autoScrollRunnable;
        private ViewPager2.OnPageChangeCallback pageChangeCallback;

        public BannerHolder(@NonNull View itemView) {
            super(itemView);
            bannerViewPager = itemView.findViewById(R.id.bannerViewPager);
        }

        public void setBannerData(List<Banner> bannerData) {
            // Each bind builds a fresh BannerAdapter, so rebinding the banner row resets the pager
            // to page 1.
            BannerAdapter bannerAdapter = new BannerAdapter(bannerData);
            bannerViewPager.setAdapter(bannerAdapter);

            bannerViewPager.setOffscreenPageLimit(3);
            bannerViewPager.setCurrentItem(1, false); // 從中間開始,才能左右無限滑

            bannerViewPager.setClipToPadding(false);
            bannerViewPager.setClipChildren(false);
            bannerViewPager.setPageTransformer(new MarginPageTransformer(16));

            // Removing the previous callback before registering a new one stops rebinds from
            // stacking callbacks that each hold an older adapter.
            if (pageChangeCallback != null) bannerViewPager.unregisterOnPageChangeCallback(pageChangeCallback);
            pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    currentPage = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Once scrolling settles, landing on either end page is swapped without
                    // animation for its counterpart. With 6 items, settling on 0 jumps to 4 and
                    // settling on 5 jumps to 1; the jump fires onPageSelected again, which keeps
                    // currentPage in step.
                    if (state == ViewPager2.SCROLL_STATE_IDLE) {
                        int itemCount = bannerAdapter.getItemCount();
                        if (currentPage == 0) {
                            bannerViewPager.setCurrentItem(itemCount - 2, false);
                        } else if (currentPage == itemCount - 1) {
                            bannerViewPager.setCurrentItem(1, false);
                        }
                    }
                }
            };
            bannerViewPager.registerOnPageChangeCallback(pageChangeCallback);

            // The old handler's pending runnable is cancelled before the fields are replaced;
            // otherwise the old chain would keep running alongside the new one.
            if (autoScrollHandler != null) autoScrollHandler.removeCallbacks(autoScrollRunnable);
            autoScrollHandler = new Handler(Looper.getMainLooper());
            autoScrollRunnable = new Runnable() {
                @Override
                public void run() {
                    // The page advances every 5000 ms on the main thread. Reaching the last page
                    // triggers the wrap jump above. The early return on an empty adapter avoids
                    // modulo by zero; on a banner no longer on screen it ends the loop, which
                    // onViewAttachedToWindow starts again.
                    if (bannerAdapter.getItemCount() == 0 || !itemView.isAttachedToWindow()) return;
                    // With 6 items, page 5 becomes 0 here, and the idle callback then turns 0 into
                    // page 4.
                    currentPage = (currentPage + 1) % bannerAdapter.getItemCount();
                    bannerViewPager.setCurrentItem(currentPage, true);
                    autoScrollHandler.postDelayed(this, 5000);
                }
            };
            autoScrollHandler.postDelayed(autoScrollRunnable, 5000);
        }
    }

    // ---------------------------------------------
    // Feed ViewHolder
    // ---------------------------------------------
    static class FeedViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbImageView;
        public TextView labTitle;
        public TextView labSubtitle;
        public TextView labLikeCnt;
        public TextView labCommentCnt;
        public ImageButton btnLike;
        public ImageButton btnComment;
        /**
         * Records which feed this recycled holder currently shows, so a late like reply updates
         * only a row that still shows that same feed.
         */
        private Feed boundFeed;

        public FeedViewHolder(View itemView) {
            super(itemView);
            thumbImageView = itemView.findViewById(R.id.thumbImageView);
            labTitle = itemView.findViewById(R.id.labTitle);
            labSubtitle = itemView.findViewById(R.id.labSubtitle);
            labLikeCnt = itemView.findViewById(R.id.labLikeCnt);
            labCommentCnt = itemView.findViewById(R.id.labCommentCnt);
            btnLike = itemView.findViewById(R.id.btnLike);
            btnComment = itemView.findViewById(R.id.btnComment);

            // The oval spans the view's full width and height, so a 48 by 48 thumbnail is clipped
            // to a circle and a wider view to an ellipse.
            thumbImageView.post(() -> {
                thumbImageView.setClipToOutline(true);
                thumbImageView.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        outline.setOval(0, 0, view.getWidth(), view.getHeight());
                    }
                });
            });
        }

        public void setFeedData(Feed feed) {
            boundFeed = feed;
            // Re-enabling here clears a disabled state left by a like request that began while the
            // holder showed another feed.
            btnLike.setEnabled(true);
            Glide.with(thumbImageView.getContext())
                    .load(feed.userPicUrl)
                    .into(thumbImageView);

            labTitle.setText(feed.strDesc);
            labSubtitle.setText(feed.strDate);
            labLikeCnt.setText(String.valueOf(feed.like_cnt));
            labCommentCnt.setText(String.valueOf(feed.comment_cnt));

            btnLike.setImageResource(feed.bIsLiked ? R.drawable.ic_liked1 : R.drawable.ic_like1);
            btnComment.setImageResource(R.drawable.ic_comment1);

            itemView.setOnClickListener((View v) -> {
                // The row and the comment button both open the record screen. The context must be
                // an MWMainActivity for the cast to succeed, and record_id is narrowed to int.
                MWMainActivity act = (MWMainActivity) itemView.getContext();
                act.replaceFragment(FragUtils.FragID.RECORD, true, true, (int) feed.record_id);
            });

            btnLike.setOnClickListener(v -> {
                // A feed that is already liked ignores taps. Otherwise the button stays disabled
                // until onFinish, so repeated taps cannot send duplicate requests.
                if (feed.bIsLiked) return;
                btnLike.setEnabled(false);
                SetRecordLikeNewTask task = new SetRecordLikeNewTask(
                        itemView.getContext(), String.valueOf(feed.record_id));
                task.setLikeRecordCallback(new SetRecordLikeNewTask.LikeRecordCallback() {
                    @Override
                    public void onFinish(boolean bIsSuccess, boolean bIsLiked) {
                        // The feed object is updated even after the holder has moved on, so the
                        // new count appears on its next bind; a count of 12 becomes 13 on a reply
                        // reporting liked. Only bIsLiked is read, and a reply that is not liked
                        // changes nothing but the button state.
                        if (bIsLiked) {
                            feed.bIsLiked = true;
                            feed.like_cnt++;
                            if (boundFeed == feed) {
                                labLikeCnt.setText(String.valueOf(feed.like_cnt));
                                btnLike.setImageResource(R.drawable.ic_liked1);
                            }
                        }
                        if (boundFeed == feed) btnLike.setEnabled(true);
                    }
                });
                task.execute();
            });

            btnComment.setOnClickListener(v -> {
                MWMainActivity act = (MWMainActivity) itemView.getContext();
                act.replaceFragment(FragUtils.FragID.RECORD, true, true, (int) feed.record_id);
            });
        }
    }
}
