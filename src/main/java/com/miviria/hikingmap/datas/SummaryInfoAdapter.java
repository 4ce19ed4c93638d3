/*
 * Turns one SummaryInfo into the rows of a sectioned list for an Android list view, and hands row
 * taps back to a caller. add() flattens the summary through parseSummary() into header and content
 * rows held as string maps in arrayList, then calls notifyDataSetChanged(). The BaseAdapter
 * methods serve those rows by position. getView() wraps each row in a SummaryItemView and forwards
 * that view's click string to the registered AdapterListener.
 */
package com.miviria.hikingmap.datas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miviria.hikingmap.R;
import com.miviria.hikingmap.contents.utils.StringUtils;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.views.SummaryItemView;

import java.util.ArrayList;
import java.util.HashMap;

public class SummaryInfoAdapter extends BaseAdapter {
	private static final String TAG = "SportSummaryAdapter";

	private Context mContext = null;

	/**
	 * Header rows hold only the "HEADER" key; content rows hold "TITLE" and "VALUE", plus "UNIT"
	 * and "TYPE" when given. The list stays null until the first add() call.
	 */
	private ArrayList<HashMap<String, String>> arrayList = null;

	/**
	 * Optional; getView() checks it for null on every click.
	 */
	private AdapterListener listener = null;

	public interface AdapterListener {
		public void onClick(String parameter);
	}

	public SummaryInfoAdapter(Context context) {
		mContext = context;
	}

	public void setAdapterListener(AdapterListener listener) {
		this.listener = listener;
	}

	/**
	 * On the first call a fresh list is built, so isClearArray has no effect. Later calls either
	 * replace the rows or append to them. A null info adds nothing but still notifies observers,
	 * which makes add(null, true) empty the list and refresh it.
	 */
	public void add(SummaryInfo info, boolean isClearArray) {
		if (arrayList == null) {
			arrayList = info != null ? parseSummary(info) : new ArrayList<HashMap<String, String>>();
		} else {
			if (isClearArray) {
				arrayList.clear();
			}
			if (info != null) {
				arrayList.addAll(parseSummary(info));
			}
		}

		this.notifyDataSetChanged();
	}

	/**
	 * Builds the rows in a fixed order: running, cycling, swimming, then other totals. Any value
	 * that is zero or negative is left out entirely.
	 */
	private ArrayList<HashMap<String, String>> parseSummary(SummaryInfo info) {
		ArrayList<HashMap<String, String>> listInfo = new ArrayList<HashMap<String, String>>();

		int totalSportCount = info.getSportCount();
		long totalSportTime = info.getSportTime();
		double totalDistRun = info.getDistanceRun();
		double totalDistBike = info.getDistanceBike();
		double totalDistSwim = info.getDistanceSwim();
		int totalLike = info.getTotalLike();
		int totalComment = info.getTotalComment();
		double longestDistanceRun = info.getLongestRunDistance();
		long longestTimeRun = info.getLongestRunTime();
		double lingestDistanceBike = info.getLongestRideDistance();
		long longestTimeBike = info.getLongestRideTime();
		double longestDistanceSwim = info.getLongestSwimDistance();
		long longestTimeSwim = info.getLongestSwimTime();
		double speedFastest5K = info.getSpeedFastest5k();
		double speedFastest10K = info.getSpeedFastest10k();
		double speedFastest21K = info.getSpeedFastest21k();
		double speedFastest42K = info.getSpeedFastest42k();

		// A section header is added only when that sport's total distance is positive. If the
		// total is zero but a longest value exists, that row lands under the previous section's
		// header.
		if (totalDistRun > 0) {
			listInfo.add(createHeader(mContext.getString(R.string.user_goal_running)));
			listInfo.add(createContent(mContext.getString(R.string.sport_summary_total_dist_run),
					String.format("%.1f", totalDistRun), "km", null));
		}

		if (longestDistanceRun > 0) {
			listInfo.add(createContent(mContext.getString(R.string.sport_best_longest_run_distance),
					Consts.formatDouble(longestDistanceRun), "km", "1"));
		}
		// The stored time is multiplied by 1000 before StringUtils.formatTime, the same scaling
		// the fastest-time rows apply.
		if (longestTimeRun > 0) {
			listInfo.add(createContent(mContext.getString(R.string.sport_best_longest_run_time),
					StringUtils.formatTime(longestTimeRun * 1000), null, "4"));
		}

		// The time is rebuilt from speed as 3600 × 5 / speed seconds, then converted to
		// milliseconds. For example, a speed of 10 gives 10/5 = 2, then 60/2 = 30, then 30 × 60 =
		// 1800, so 1,800,000 is passed in. The long cast drops any fraction of a second before the
		// × 1000.
		if (speedFastest5K > 0) {
			listInfo.add(createContent(mContext.getString(R.string.sport_best_fastest_5k),
					StringUtils.formatTime((long) (60 / (speedFastest5K / 5) * 60) * 1000), null, "7"));
		}
		if (speedFastest10K > 0) {
			listInfo.add(createContent(mContext.getString(R.string.sport_best_fastest_10k),
					StringUtils.formatTime((long) (60 / (speedFastest10K / 10) * 60) * 1000), null, "8"));
		}
		if (speedFastest21K > 0) {
			listInfo.add(createContent(mContext.getString(R.string.sport_best_fastest_half_marathon),
					StringUtils.formatTime((long) (60 / (speedFastest21K / 21) * 60) * 1000), null, "9"));
		}
		if (speedFastest42K > 0) {
			listInfo.add(createContent(mContext.getString(R.string.sport_best_fastest_marathon),
					StringUtils.formatTime((long) (60 / (speedFastest42K / 42) * 60) * 1000), null, "10"));
		}

		if (totalDistBike > 0) {
			listInfo.add(createHeader(mContext.getString(R.string.user_goal_cycling)));
			listInfo.add(createContent(mContext.getString(R.string.sport_summary_total_dist_bike),
					String.format("%.1f", totalDistBike), "km", null));
		}

		if (lingestDistanceBike > 0) {
			listInfo.add(createContent(mContext.getString(R.string.sport_best_longest_ride_distance),
					Consts.formatDouble(lingestDistanceBike), "km", "2"));
		}
		if (longestTimeBike > 0) {
			listInfo.add(createContent(mContext.getString(R.string.sport_best_longest_ride_time),
					StringUtils.formatTime(longestTimeBike * 1000), null, "5"));
		}

		if (totalDistSwim > 0) {
			listInfo.add(createHeader(mContext.getString(R.string.user_goal_swimming)));
			listInfo.add(createContent(mContext.getString(R.string.sport_summary_total_dist_swim),
					String.format("%.1f", totalDistSwim), "km", null));
		}

		if (longestDistanceSwim > 0) {
			listInfo.add(createContent(mContext.getString(R.string.sport_best_longest_swim_distance),
					Consts.formatDouble(longestDistanceSwim), "km", "3"));
		}
		if (longestTimeSwim > 0) {
			listInfo.add(createContent(mContext.getString(R.string.sport_best_longest_swim_time),
					StringUtils.formatTime(longestTimeSwim * 1000), null, "6"));
		}

		// The total sport time is shown as its raw number with the R.string.hr unit, with no time
		// formatting.
		if (totalSportTime > 0) {
			listInfo.add(createHeader(mContext.getString(R.string.sport_summary_header_other)));
			listInfo.add(createContent(mContext.getString(R.string.sport_summary_total_sport_time),
					String.valueOf(totalSportTime), mContext.getString(R.string.hr), null));
		}

		if (totalSportCount > 0) {
			listInfo.add(createContent(mContext.getString(R.string.sport_summary_total_sport_count),
					String.valueOf(totalSportCount), null, null));
		}

		if (totalLike > 0) {
			listInfo.add(createContent(mContext.getString(R.string.sport_summary_total_like), String.valueOf(totalLike),
					null, null));
		}

		if (totalComment > 0) {
			listInfo.add(createContent(mContext.getString(R.string.sport_summary_total_comment),
					String.valueOf(totalComment), null, null));
		}

		return listInfo;
	}

	private HashMap<String, String> createHeader(String title) {
		HashMap<String, String> item = new HashMap<String, String>();
		item.put("HEADER", title);
		return item;
	}

	/**
	 * A null units or parameter leaves that key out of the map rather than storing null.
	 */
	private HashMap<String, String> createContent(String title, String value, String units, String parameter) {
		HashMap<String, String> item = new HashMap<String, String>();
		item.put("TITLE", title);
		item.put("VALUE", value);
		if (units != null) {
			item.put("UNIT", units);
		}
		if (parameter != null) {
			item.put("TYPE", parameter);
		}
		return item;
	}

	/**
	 * Does not call notifyDataSetChanged(), so an attached list view is not told about the change
	 * until add() runs.
	 */
	public void clear() {
		if (arrayList != null) {
			arrayList.clear();
		}
	}

	@Override
	public int getCount() {
		if (arrayList != null) {
			return arrayList.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// A position outside the list yields null instead of throwing.
		if (position >= 0 && position < arrayList.size()) {
			return arrayList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever rows are added or cleared.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		@SuppressWarnings("unchecked")
		HashMap<String, String> item = (HashMap<String, String>) getItem(position);

		// A new SummaryItemView wrapper is built on every call and receives convertView.
		SummaryItemView sportSummaryItem = new SummaryItemView(mContext, convertView, item, null);
		// The listener field is read when the click happens, not when the view is built. A
		// listener set or replaced after the rows are drawn still receives the clicks.
		sportSummaryItem.setSummaryItemListener(new SummaryItemView.SummaryItemListener() {

			@Override
			public void onClick(String typeView) {
				if (listener != null) {
					listener.onClick(typeView);
				}
			}
		});

		return sportSummaryItem.getView();
	}
}
