/*
 * Parses a JSON string into one year's activity summary for a user. The top-level getInstances
 * needs "uid", "year" and "summary" and builds SummaryYearDetail from "summary". It builds
 * SummaryMonthly from the optional "monthly" object. The detail holds totals plus YearBestItem
 * records, and the monthly part holds lists of SummaryChart points. Each parser catches
 * JSONException and prints it, so bad input gives null or partly filled objects rather than an
 * exception.
 */
package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SummaryYear {

	private static final String TAG = SummaryYear.class.getSimpleName();

	/**
	 * Copied from the top-level "uid" and "year" keys.
	 */
	long uid;
	long year;

	/**
	 * detail is set whenever the object exists. summaryMonthly stays null when "monthly" is
	 * missing, or when SummaryMonthly.getInstances finds none of its keys.
	 */
	SummaryYearDetail detail;
	SummaryMonthly summaryMonthly;

	public void setSummaryMonthly(SummaryMonthly summaryMonthly) {
		this.summaryMonthly = summaryMonthly;
	}

	public SummaryMonthly getSummaryMonthly() {
		return summaryMonthly;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public long getUid() {
		return uid;
	}

	public void setYear(long year) {
		this.year = year;
	}

	public long getYear() {
		return year;
	}

	public void setDetail(SummaryYearDetail detail) {
		this.detail = detail;
	}

	public SummaryYearDetail getDetail() {
		return detail;
	}

	// For Summary Year Detail
	public static class SummaryYearDetail {
		/**
		 * Totals keep their zero defaults when their key is missing or null.
		 */
		double totalRun = 0;
		double totalRide = 0;
		double totalSwim = 0;
		long totalDays = 0;
		long totalCount = 0;
		long totalTime = 0;
		long totalCalories = 0;
		long totalLike = 0;
		long totalComment = 0;
		/**
		 * Each best record is null when its key is absent, or when YearBestItem.newInstances
		 * rejects the object.
		 */
		YearBestItem longestRunDistance;
		YearBestItem longestRunTime;
		YearBestItem longestRideDistance;
		YearBestItem longestRideTime;
		YearBestItem longestSwimTime;
		YearBestItem longestSwimDistance;
		/**
		 * The detail keeps only 5K, 21K and 42K fastest records; a 10K series appears only in the
		 * monthly charts.
		 */
		YearBestItem fastest5K;
		YearBestItem fastest21K;
		YearBestItem fastest42K;

		public void setLongestRunDistance(YearBestItem longestRunDistance) {
			this.longestRunDistance = longestRunDistance;
		}

		public YearBestItem getLongestRunDistance() {
			return longestRunDistance;
		}

		public void setLongestRunTime(YearBestItem longestRunTime) {
			this.longestRunTime = longestRunTime;
		}

		public YearBestItem getLongestRunTime() {
			return longestRunTime;
		}

		public void setLongestRideDistance(YearBestItem longestRideDistance) {
			this.longestRideDistance = longestRideDistance;
		}

		public YearBestItem getLongestRideDistance() {
			return longestRideDistance;
		}

		public void setLongestRideTime(YearBestItem longestRideTime) {
			this.longestRideTime = longestRideTime;
		}

		public YearBestItem getLongestRideTime() {
			return longestRideTime;
		}

		public void setLongestSwimTime(YearBestItem longestSwimTime) {
			this.longestSwimTime = longestSwimTime;
		}

		public YearBestItem getLongestSwimTime() {
			return longestSwimTime;
		}

		public void setLongestSwimDistance(YearBestItem longestSwimDistance) {
			this.longestSwimDistance = longestSwimDistance;
		}

		public YearBestItem getLongestSwimDistance() {
			return longestSwimDistance;
		}

		public void setFastest5K(YearBestItem fastest5K) {
			this.fastest5K = fastest5K;
		}

		public YearBestItem getFastest5K() {
			return fastest5K;
		}

		public void setFastest21K(YearBestItem fastest21K) {
			this.fastest21K = fastest21K;
		}

		public YearBestItem getFastest21K() {
			return fastest21K;
		}

		public void setFastest42K(YearBestItem fastest42K) {
			this.fastest42K = fastest42K;
		}

		public YearBestItem getFastest42K() {
			return fastest42K;
		}

		public void setTotalRun(double totalRun) {
			this.totalRun = totalRun;
		}

		public double getTotalRun() {
			return totalRun;
		}

		public void setTotalRide(double totalRide) {
			this.totalRide = totalRide;
		}

		public double getTotalRide() {
			return totalRide;
		}

		public void setTotalSwim(double totalSwim) {
			this.totalSwim = totalSwim;
		}

		public double getTotalSwim() {
			return totalSwim;
		}

		public void setTotalDays(long totalDays) {
			this.totalDays = totalDays;
		}

		public long getTotalDays() {
			return totalDays;
		}

		public void setTotalCount(long totalCount) {
			this.totalCount = totalCount;
		}

		public long getTotalCount() {
			return totalCount;
		}

		public void setTotalCalories(long totalCalories) {
			this.totalCalories = totalCalories;
		}

		public long getTotalCalories() {
			return totalCalories;
		}

		public void setTotalTime(long totalTime) {
			this.totalTime = totalTime;
		}

		public long getTotalTime() {
			return totalTime;
		}

		public void setTotalComment(long totalComment) {
			this.totalComment = totalComment;
		}

		public long getTotalComment() {
			return totalComment;
		}

		public void setTotalLike(long totalLike) {
			this.totalLike = totalLike;
		}

		public long getTotalLike() {
			return totalLike;
		}

		/**
		 * Maps each JSON key to a field: "total_bike" fills the ride total and "total_cal" fills
		 * the calories. Keys whose value is missing or JSON null are skipped.
		 */
		public static SummaryYearDetail getInstances(JSONObject json) {
			SummaryYearDetail detail = new SummaryYearDetail();
			// One try block covers every key. A value of the wrong type, such as a string where a
			// number is read, stops parsing at that key. Fields read before it keep their values,
			// and the ones after keep their defaults.
			try {
				if (!json.isNull("total_run")) {
					detail.setTotalRun(json.getDouble("total_run"));
				}
				if (!json.isNull("total_bike")) {
					detail.setTotalRide(json.getDouble("total_bike"));
				}
				if (!json.isNull("total_swim")) {
					detail.setTotalSwim(json.getDouble("total_swim"));
				}
				if (!json.isNull("total_days")) {
					detail.setTotalDays(json.getLong("total_days"));
				}
				if (!json.isNull("total_count")) {
					detail.setTotalCount(json.getLong("total_count"));
				}
				if (!json.isNull("total_time")) {
					detail.setTotalTime(json.getLong("total_time"));
				}
				if (!json.isNull("total_cal")) {
					detail.setTotalCalories(json.getLong("total_cal"));
				}
				if (!json.isNull("total_like")) {
					detail.setTotalLike(json.getLong("total_like"));
				}
				if (!json.isNull("total_comment")) {
					detail.setTotalComment(json.getLong("total_comment"));
				}
				if (!json.isNull("longest_run_dist")) {
					// Distance records are read with TYPE_DIST, so the value lands in
					// valueDistance. The longest-time and fastest records use TYPE_TIME, so it
					// lands in valueTime.
					detail.setLongestRunDistance(YearBestItem.newInstances(json.getJSONObject("longest_run_dist"), YearBestItem.TYPE_DIST));
				}
				if (!json.isNull("longest_run_time")) {
					detail.setLongestRunTime(YearBestItem.newInstances(json.getJSONObject("longest_run_time"), YearBestItem.TYPE_TIME));
				}
				if (!json.isNull("longest_bike_dist")) {
					detail.setLongestRideDistance(YearBestItem.newInstances(json.getJSONObject("longest_bike_dist"),
							YearBestItem.TYPE_DIST));
				}
				if (!json.isNull("longest_bike_time")) {
					detail.setLongestRideTime(YearBestItem.newInstances(json.getJSONObject("longest_bike_time"),
							YearBestItem.TYPE_TIME));
				}
				if (!json.isNull("longest_swim_dist")) {
					detail.setLongestSwimDistance(YearBestItem.newInstances(json.getJSONObject("longest_swim_dist"),
							YearBestItem.TYPE_DIST));
				}
				if (!json.isNull("longest_swim_time")) {
					detail.setLongestSwimTime(YearBestItem.newInstances(json.getJSONObject("longest_swim_time"),
							YearBestItem.TYPE_TIME));
				}
				if (!json.isNull("fastest_5k")) {
					detail.setFastest5K(YearBestItem.newInstances(json.getJSONObject("fastest_5k"), YearBestItem.TYPE_TIME));
				}
				if (!json.isNull("fastest_21k")) {
					detail.setFastest21K(YearBestItem.newInstances(json.getJSONObject("fastest_21k"), YearBestItem.TYPE_TIME));
				}
				if (!json.isNull("fastest_42k")) {
					detail.setFastest42K(YearBestItem.newInstances(json.getJSONObject("fastest_42k"), YearBestItem.TYPE_TIME));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return detail;
		}
	}

	/**
	 * Per-month series for running only, each a list of month/value points.
	 */
	public static class SummaryMonthly {
		ArrayList<SummaryChart> chartTotalRun;
		ArrayList<SummaryChart> chartTotalDays;
		ArrayList<SummaryChart> chartLongestRunDistance;
		ArrayList<SummaryChart> chartLongestRunTime;
		ArrayList<SummaryChart> chartFastest5K;
		ArrayList<SummaryChart> chartFastest10K;

		public void setChartTotalRun(ArrayList<SummaryChart> chartTotalRun) {
			this.chartTotalRun = chartTotalRun;
		}

		public ArrayList<SummaryChart> getChartTotalRun() {
			return chartTotalRun;
		}

		public void setChartTotalDays(ArrayList<SummaryChart> chartTotalDays) {
			this.chartTotalDays = chartTotalDays;
		}

		public ArrayList<SummaryChart> getChartTotalDays() {
			return chartTotalDays;
		}

		public void setChartLongestRunDistance(ArrayList<SummaryChart> chartLongestRunDistance) {
			this.chartLongestRunDistance = chartLongestRunDistance;
		}

		public ArrayList<SummaryChart> getChartLongestRunDistance() {
			return chartLongestRunDistance;
		}

		public void setChartLongestRunTime(ArrayList<SummaryChart> chartLongestRunTime) {
			this.chartLongestRunTime = chartLongestRunTime;
		}

		public ArrayList<SummaryChart> getChartLongestRunTime() {
			return chartLongestRunTime;
		}

		public void setChartFastest5K(ArrayList<SummaryChart> chartFastest5K) {
			this.chartFastest5K = chartFastest5K;
		}

		public ArrayList<SummaryChart> getChartFastest5K() {
			return chartFastest5K;
		}

		public void setChartFastest10K(ArrayList<SummaryChart> chartFastest10K) {
			this.chartFastest10K = chartFastest10K;
		}

		public ArrayList<SummaryChart> getChartFastest10K() {
			return chartFastest10K;
		}

		public static SummaryMonthly getInstances(JSONObject json) {
			// Returns null when all six series keys are missing or null. If at least one is
			// present, an object is returned and the absent series stay null.
			if (json.isNull("total_run") && json.isNull("total_days") && json.isNull("longest_run_dist")
					&& json.isNull("longest_run_time") && json.isNull("fastest_5k") && json.isNull("fastest_10k")) {
				return null;
			} else {
				SummaryMonthly summary = new SummaryMonthly();
				if (!json.isNull("total_run")) {
					summary.setChartTotalRun(SummaryChart.getInstances(json, "total_run"));
				}
				if (!json.isNull("total_days")) {
					summary.setChartTotalDays(SummaryChart.getInstances(json, "total_days"));
				}
				if (!json.isNull("longest_run_dist")) {
					summary.setChartLongestRunDistance(SummaryChart.getInstances(json, "longest_run_dist"));
				}
				if (!json.isNull("longest_run_time")) {
					summary.setChartLongestRunTime(SummaryChart.getInstances(json, "longest_run_time"));
				}
				if (!json.isNull("fastest_5k")) {
					summary.setChartFastest5K(SummaryChart.getInstances(json, "fastest_5k"));
				}
				if (!json.isNull("fastest_10k")) {
					summary.setChartFastest10K(SummaryChart.getInstances(json, "fastest_10k"));
				}

				return summary;
			}
		}
	}

	/**
	 * One point of a monthly chart.
	 */
	public static class SummaryChart {
		/**
		 * Month is read with getDouble, so it is stored as a double like the value.
		 */
		double month = 0;
		double value = 0;

		public void setMonth(double month) {
			this.month = month;
		}

		public double getMonth() {
			return month;
		}

		public void setValue(double value) {
			this.value = value;
		}

		public double getValue() {
			return value;
		}

		/**
		 * Always returns a list, never null. If the key does not hold an array, the list is empty.
		 * If an element is not an object, the loop stops and the points gathered so far are kept.
		 */
		public static ArrayList<SummaryChart> getInstances(JSONObject json, String key) {
			ArrayList<SummaryChart> list = new ArrayList<SummaryChart>();
			try {
				JSONArray array = json.getJSONArray(key);
				for (int i = 0; i < array.length(); i++) {
					SummaryChart item = newInstance(array.getJSONObject(i));
					// Elements lacking "month" or "value" are dropped, so the list can be shorter
					// than the JSON array.
					if (item != null) {
						list.add(item);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return list;
		}

		private static SummaryChart newInstance(JSONObject json) {
			SummaryChart item = null;
			try {
				// Missing or null fields make the whole point null. If a field is present but not
				// numeric, the exception is printed and the partly set item is still returned.
				if (json.isNull("month") || json.isNull("value")) {
					return null;
				}

				item = new SummaryChart();
				item.setMonth(json.getDouble("month"));
				item.setValue(json.getDouble("value"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return item;
		}
	}

	/**
	 * A single best-of-year record: one measured value plus the "utc" and "rid" numbers copied
	 * from the same JSON object.
	 */
	public static class YearBestItem {
		/**
		 * Selectors for newInstances; they decide which of the three value fields receives
		 * "value".
		 */
		public static final int TYPE_DIST = 0;
		public static final int TYPE_TIME = 1;
		public static final int TYPE_SPEED = 2;

		long valueTime;
		double valueDistance;
		double valueSpeed;
		long utc;
		long rid;

		public void setValueTime(long valueTime) {
			this.valueTime = valueTime;
		}

		public long getValueTime() {
			return valueTime;
		}

		public void setValueDistance(double valueDistance) {
			this.valueDistance = valueDistance;
		}

		public double getValueDistance() {
			return valueDistance;
		}

		public void setValueSpeed(double valueSpeed) {
			this.valueSpeed = valueSpeed;
		}

		public double getValueSpeed() {
			return valueSpeed;
		}

		public void setUtc(long utc) {
			this.utc = utc;
		}

		public long getUtc() {
			return utc;
		}

		public void setRid(long rid) {
			this.rid = rid;
		}

		public long getRid() {
			return rid;
		}

		/**
		 * All three of "value", "rid" and "utc" must be present and non-null, or the result is
		 * null. Only the field chosen by type is filled; the other two stay zero.
		 */
		public static YearBestItem newInstances(JSONObject json, int type) {
			YearBestItem item = null;
			try {
				if (json.isNull("value") || json.isNull("rid") || json.isNull("utc")) {
					return null;
				}

				item = new YearBestItem();
				item.setUtc(json.getLong("utc"));
				item.setRid(json.getLong("rid"));
				// An unknown type falls through to the distance branch.
				switch (type) {
				case TYPE_TIME:
					item.setValueTime(json.getLong("value"));
					break;
				case TYPE_SPEED:
					// The speed value is read with getLong before being stored in the double
					// field.
					item.setValueSpeed(json.getLong("value"));
					break;
				case TYPE_DIST:
				default:
					item.setValueDistance(json.getDouble("value"));
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return item;
		}
	}

	/**
	 * Returns null for a null or empty string, for text that is not a JSON object, or when "uid",
	 * "year" or "summary" is missing or null.
	 */
	public static SummaryYear getInstances(String jsonStr) {
		SummaryYear summary = null;

		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				JSONObject json = new JSONObject(jsonStr);
				if (!json.isNull("uid") && !json.isNull("year") && !json.isNull("summary")) {
					summary = new SummaryYear();
					summary.setUid(json.getLong("uid"));
					summary.setYear(json.getLong("year"));
					// "summary" must be an object; otherwise the JSONException is caught and null
					// is returned, because summary is only handed back if this line succeeds.
					summary.setDetail(SummaryYearDetail.getInstances(json.getJSONObject("summary")));

					// A failure while building the monthly part cannot affect the fields set
					// above, since SummaryMonthly handles its own errors.
					if (!json.isNull("monthly")) {
						summary.setSummaryMonthly(SummaryMonthly.getInstances(json.getJSONObject("monthly")));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return summary;
	}
}
