/*
 * Shows a scrolling list of banners and activity feeds, filled by two background tasks. Their JSON
 * results are parsed into bannerData and feedData, which the adapter reads. Opening the view and
 * pulling to refresh each start both queries and show a progress bar. Each query calls
 * checkToHideLoadingIndicator when it ends, and the bar goes away once the second one has
 * reported. Scrolling near the end appends the next page of feeds, and bLoadingMore keeps a new
 * page request from starting while one is outstanding.
 */
package com.miviria.hikingmap.frgs;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.AdapterActivityFeeds;
import com.miviria.hikingmap.datas.Banner;
import com.miviria.hikingmap.datas.Feed;
import com.miviria.hikingmap.frgs.utils.GetBannerTask;
import com.miviria.hikingmap.frgs.utils.GetFeedsTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.PageConsts;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class ActivityFeedsFragment extends MWFragment
{
    private static final String TAG = "ActivityFeedsFragment";

    SwipeRefreshLayout swipeRefreshLayout;

    private RecyclerView recyclerView;

    /**
     * Both lists are handed to the adapter once and never replaced. Updates go through clear and
     * addAll on these same objects, followed by notifyDataSetChanged.
     */
    private final List<Banner> bannerData = new ArrayList<>();
    private final List<Feed> feedData = new ArrayList<>();

    ProgressBar loadingIndicator;

    private AdapterActivityFeeds adapterActivityFeeds;

    /**
     * Counts finished banner and feed queries since the last start. It is reset in fetchFeeds, and
     * the bar hides when it reaches 2.
     */
    private int nQueryCnt = 0;

    /**
     * True while a feed request is in flight. The scroll listener checks it so that only one page
     * load runs at a time.
     */
    private boolean bLoadingMore = false;

    public ActivityFeedsFragment()
    {
        // Required empty public constructor
    }

    public static ActivityFeedsFragment newInstance()
    {
        ActivityFeedsFragment fragment = new ActivityFeedsFragment();
        return fragment;
    }

    @Override
    public void msgDispatch(Message msg)
    {
    }

    @Override
    public int msgId()
    {
        return PageConsts.PAGE_ID_ACTIVITY_FEED_SEGMENT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_activity_feeds, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);

        initViews();

        // Shown before both queries start. nQueryCnt is still 0 from its initializer, so the first
        // two finished queries hide it.
        loadingIndicator.setVisibility(View.VISIBLE);
        queryBanner();
        queryFeeds();
    }

    private void findViews(View view)
    {
        swipeRefreshLayout = (SwipeRefreshLayout)  view.findViewById(R.id.activityFeedsSwipeRefreshLayout);
        recyclerView = (RecyclerView)  view.findViewById(R.id.activityFeedsRecyclerView);
        loadingIndicator = (ProgressBar)  view.findViewById(R.id.loadingIndicator);
    }

    private void initViews()
    {
        // Pull-to-refresh re-runs both queries through fetchFeeds.
        swipeRefreshLayout.setOnRefreshListener(this::fetchFeeds);
        adapterActivityFeeds = new AdapterActivityFeeds(bannerData, feedData);
        recyclerView.setAdapter(adapterActivityFeeds);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!bLoadingMore) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        View lastView = layoutManager.findViewByPosition(layoutManager.findLastVisibleItemPosition());
                        // Triggers when the last visible item's bottom lies less than 200 px above
                        // the list's bottom edge, or below that edge, which gives a negative
                        // difference. Example: a list 1600 px high with the last item's bottom at
                        // 1450 gives 150, so more feeds load. A bottom at 1300 gives 300, and
                        // nothing happens.
                        if (lastView != null && (recyclerView.getHeight() - lastView.getBottom()) < 200 && !bLoadingMore) {
                            loadMoreFeeds();
                        }
                    }
                }
            }
        });
    }

    private void queryBanner()
    {
        GetBannerTask task = new GetBannerTask(getContext());
        task.setTaskCallback(new GetBannerTask.TaskCallback()
        {
            @Override
            public void onFinish(JSONObject result)
            {
                if (result != null)
                {
                    List<Banner> banners = new ArrayList<>();
                    int error_type = result.optInt("error_type"); /* 0-complete Otherwise an error occurred */
                    if (error_type == 0)
                    {
                        JSONArray jsonBanners = result.optJSONArray("banners");
                        // A successful reply without a banners array returns here after counting
                        // the query, leaving the previous banners in place.
                        if (jsonBanners == null)
                        {
                            checkToHideLoadingIndicator();
                            return;
                        }

                        for (int i = 0; i < jsonBanners.length(); i++)
                        {
                            JSONObject jsonBanner = jsonBanners.optJSONObject(i);
                            // Only entries with show_hiking above 0 are kept; a missing key reads
                            // as 0 and drops the banner.
                            if (jsonBanner.optInt("show_hiking") > 0)
                            {
                                Banner banner = new Banner();
                                banner.imgUrl = jsonBanner.optString("image");
                                banner.linkUrl = jsonBanner.optString("click_action");
                                banners.add(banner);
                            }
                        }
                    }

                    // Also reached for a non-zero error_type, with banners empty, so an error
                    // reply clears the shown banners. A null result leaves them untouched.
                    bannerData.clear();
                    bannerData.addAll(banners);
                    adapterActivityFeeds.notifyDataSetChanged();
                }

                checkToHideLoadingIndicator();
            }
        });
        task.execute();
    }

    private void queryFeeds()
    {
        // Starts from index 0. loadMoreFeeds passes the current list size instead, so later pages
        // follow the loaded ones; it waits until this page is in.
        bLoadingMore = true;
        GetFeedsTask task = new GetFeedsTask(getContext(), 0, 100);
        task.setTaskCallback(new GetFeedsTask.TaskCallback()
        {
            @Override
            public void onFinish(JSONObject result)
            {
                // Cleared first, so every exit below, including the early return, allows loading
                // more again.
                bLoadingMore = false;
                if (result != null)
                {
                    List<Feed> feeds = new ArrayList<>();
                    int error_type = result.optInt("error_type"); /* 0-complete Otherwise an error occurred */
                    if (error_type == 0)
                    {
                        JSONArray jsonFeeds = result.optJSONArray("feeds");
                        if (jsonFeeds == null)
                        {
                            checkToHideLoadingIndicator();
                            return;
                        }

                        for (int i = 0; i < jsonFeeds.length(); i++)
                        {
                            JSONObject jsonFeed = jsonFeeds.optJSONObject(i);
                            String strFeedJson = jsonFeed.optString("json");
                            JSONObject jsonFeedDetail = null;
                            // An empty or unparsable json string leaves jsonFeedDetail null, so
                            // that feed gets no description or user picture. The parse error is
                            // only printed.
                            if (!strFeedJson.isEmpty()) {
                                try {
                                    jsonFeedDetail = new JSONObject(strFeedJson);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            Feed feed = new Feed();
                            feed.record_id = jsonFeed.optLong("record_id");
                            feed.like_cnt = jsonFeed.optInt("like_cnt");
                            feed.comment_cnt = jsonFeed.optInt("comment_cnt");
                            // Only the integer 1 counts as liked; a missing key or any other value
                            // reads as not liked.
                            feed.bIsLiked = jsonFeed.optInt("is_liked") == 1;
                            // date_time is read as seconds since the epoch and shown in the
                            // device's default time zone as yyyy/MM/dd HH:mm. A missing value
                            // reads as 0, which is the epoch itself.
                            feed.strDate = Instant.ofEpochSecond(jsonFeed.optLong("date_time"))
                                    .atZone(ZoneId.systemDefault())
                                    .format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm"));
                            if (jsonFeedDetail != null) {
                                feed.strDesc = jsonFeedDetail.optString("desc");
                                feed.userPicUrl = jsonFeedDetail.optString("user_pic");
                            }
                            feeds.add(feed);
                        }
                    }

                    // This first page replaces the whole list, so a refresh drops any pages that
                    // loadMoreFeeds appended. An error reply empties the list.
                    feedData.clear();
                    feedData.addAll(feeds);
                    adapterActivityFeeds.notifyDataSetChanged();

                }

                checkToHideLoadingIndicator();
            }
        });
        task.execute();
    }

    private void checkToHideLoadingIndicator()
    {
        nQueryCnt++;
        // Compares for exactly 2. With the counter at 0, the banner and feed callbacks bring it to
        // 2, in either order.
        if (nQueryCnt == 2)
            loadingIndicator.setVisibility(View.GONE);
    }

    void fetchFeeds()
    {
        // The swipe spinner stops at once, and loadingIndicator shows the progress instead.
        swipeRefreshLayout.setRefreshing(false);
        nQueryCnt = 0;
        loadingIndicator.setVisibility(View.VISIBLE);
        queryBanner();
        queryFeeds();
    }

    private void loadMoreFeeds()
    {
        bLoadingMore = true;

        // The offset is the number of feeds already held, so with 100 loaded, the request starts
        // at 100 and its results are appended.
        GetFeedsTask task = new GetFeedsTask(getContext(), feedData.size(), 100);
        task.setTaskCallback(new GetFeedsTask.TaskCallback()
        {
            @Override
            public void onFinish(JSONObject result)
            {
                if (result != null)
                {
                    List<Feed> feeds = new ArrayList<>();
                    int error_type = result.optInt("error_type"); /* 0-complete Otherwise an error occurred */
                    if (error_type == 0)
                    {
                        JSONArray jsonFeeds = result.optJSONArray("feeds");
                        if (jsonFeeds == null)
                        {
                            // This early return skips the reset at the end of the callback, so the
                            // flag is cleared here.
                            bLoadingMore = false;
                            return;
                        }

                        for (int i = 0; i < jsonFeeds.length(); i++)
                        {
                            JSONObject jsonFeed = jsonFeeds.optJSONObject(i);
                            String strFeedJson = jsonFeed.optString("json");
                            JSONObject jsonFeedDetail = null;
                            if (!strFeedJson.isEmpty()) {
                                try {
                                    jsonFeedDetail = new JSONObject(strFeedJson);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            Feed feed = new Feed();
                            feed.record_id = jsonFeed.optLong("record_id");
                            feed.like_cnt = jsonFeed.optInt("like_cnt");
                            feed.comment_cnt = jsonFeed.optInt("comment_cnt");
                            feed.bIsLiked = jsonFeed.optInt("is_liked") == 1;
                            feed.strDate = Instant.ofEpochSecond(jsonFeed.optLong("date_time"))
                                    .atZone(ZoneId.systemDefault())
                                    .format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm"));
                            if (jsonFeedDetail != null) {
                                feed.strDesc = jsonFeedDetail.optString("desc");
                                feed.userPicUrl = jsonFeedDetail.optString("user_pic");
                            }
                            feeds.add(feed);
                        }
                    }

                    // Appends instead of replacing. An error reply or an empty array adds nothing,
                    // so the next scroll near the end requests the same offset again.
                    feedData.addAll(feeds);
                    adapterActivityFeeds.notifyDataSetChanged();

                }

                bLoadingMore = false;
            }
        });
        task.execute();
    }
}
