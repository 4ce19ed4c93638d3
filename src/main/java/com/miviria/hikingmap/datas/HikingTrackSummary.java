/*
 * Plain holder for one track's totals and its running altitude range.
 */
package com.miviria.hikingmap.datas;

import android.util.Log;

public class HikingTrackSummary {
	public String name = "";
	public String startTime = "";
	public String finishTime = "";
	public long totalTime = 0;
	public double totalDist = 0.0;
	public double ascentAdd = 0.0;
	public double ascentSub = 0.0;
	public double altMax = 0.0;
	public double altMin = 0.0;
	private static final String TAG = "HikingTrackSummary";

	public HikingTrackSummary() {

	}

	/**
	 * A field equal to 0 counts as unset, so the next sample seeds it; after that, samples only
	 * widen the range. Each call logs at error level.
	 */
	public void updateAltMaxMin(double alt) {
		if (altMax == 0)
			altMax = alt;
		if (altMin == 0)
			altMin = alt;

		if (alt > altMax)
			altMax = alt;
		if (alt < altMin)
			altMin = alt;
		Log.e(TAG, "updateAltMaxMin max: " + altMax + ", min: " + altMin);
	}
}
