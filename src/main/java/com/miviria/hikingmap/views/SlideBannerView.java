/*
 * Shows a horizontal RecyclerView of banners that advances by one item every 2000 ms. A single
 * Runnable posted on the host activity's UI handler does the stepping and reposts itself, skipping
 * a step while a scroll is in progress. The scroll listener keeps scrollPosition in line with what
 * is on screen. Attaching to the window restarts the timer and detaching removes it.
 */
package com.miviria.hikingmap.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.AdapterSlideBanner;
import com.miviria.hikingmap.datas.SlideBanner;

import java.util.ArrayList;

public class SlideBannerView extends RelativeLayout {

	@SuppressWarnings("unused")
	private final static String TAG = "SlideBanner";
	private Context mContext;

	private ArrayList<SlideBanner> mList;
	private AdapterSlideBanner adapterSlideBanner;

	private RecyclerView recyclerView;
	private LinearLayoutManager recyclerViewLayoutManager;
	private Handler handlerScroll;

	/**
	 * Index of the next item to scroll to; it grows by one per step and is resynced after
	 * scrolling settles.
	 */
	private int scrollPosition = 0;
	private boolean isUserScroll = false;

	/**
	 * Reposts itself even when it skipped a step, so the timer keeps running while the list is
	 * being scrolled.
	 */
	private Runnable runnableScroll  = new Runnable() {
		public void run() {
			if (!isUserScroll) {
				scrollPosition++;
				recyclerView.smoothScrollToPosition(scrollPosition);
			}

			// Reset timer to scroll again
			if (handlerScroll != null) {
				handlerScroll.postDelayed(this, 2000);
			}
		}
	};

	public SlideBannerView(Context context, AttributeSet attrs, ArrayList<SlideBanner> list) {
		super(context, attrs);

		inflate(context, R.layout.view_slide_banner, this);

		mContext = context;
		mList = list;
		// The context must be an MWMainActivity; a null handler turns off auto scrolling.
		handlerScroll = ((MWMainActivity) context).getUIHandler();

		findViews();
		initViews();
	}

	private void findViews() {
		recyclerView = (RecyclerView) findViewById(R.id.viewSlideBanner_list);
	}

	private void initViews() {
		recyclerView.setHasFixedSize(true);

		adapterSlideBanner = new AdapterSlideBanner(mContext, mList);
		recyclerViewLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
		recyclerView.setLayoutManager(recyclerViewLayoutManager);
		recyclerView.setAdapter(adapterSlideBanner);

		// Auto scroll pauses while the list is being scrolled
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);

				// Any state change, including dragging or settling, pauses stepping until the list
				// is idle again.
				isUserScroll = true;
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					int firstVisibleItem = recyclerViewLayoutManager.findFirstVisibleItemPosition();
					// If the list settles on item 4 while scrollPosition is 2, scrollPosition
					// becomes 5, and the next step increments it before scrolling, so it goes to
					// item 6.
					if (firstVisibleItem != scrollPosition) {
						// Continue auto scroll from the item after the first visible one
						scrollPosition = firstVisibleItem + 1;
					}
					isUserScroll = false;
				}
			}
		});

		if (handlerScroll != null) {
			handlerScroll.postDelayed(runnableScroll, 2000);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (handlerScroll != null) {
			// Removing before posting keeps a single pending run, including the one already posted
			// by initViews.
			handlerScroll.removeCallbacks(runnableScroll);
			handlerScroll.postDelayed(runnableScroll, 2000);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (handlerScroll != null) {
			// Stops the timer so the runnable no longer scrolls this view after it leaves the
			// window.
			handlerScroll.removeCallbacks(runnableScroll);
		}
		super.onDetachedFromWindow();
	}

}
