/*
 * Finds a pair of beacon points from a recorded track and then tests whether later movement
 * crosses the line between them. Callers feed locations to addRunPoint, which keeps them along
 * with a running distance. Once enough points and distance exist, calcBeacon derives both beacons
 * and marks the object fixed. After that, addRunPoint ignores input and isIntersect compares each
 * movement segment against the beacon segment. reset rearms collection for a new track distance.
 */
package com.miviria.hikingmap.services.utils;

import android.location.Location;

import java.util.ArrayList;

public class RunTrackBeacon {

	static final long  BIGNUM            = 10000000000L;
	static final double FRONT_DIST_THREAD = 15;
	/**
	 * Distance the collected points must cover before beacons are computed; -1 means no limit,
	 * since any running distance of zero or more passes.
	 */
	double _track_dist = -1;
	double _cur_dist = 0;
	boolean _fixed = false;
	ArrayList<RLocation> _run_point = new ArrayList<RLocation>();
	Location  _beacon_1;
	Location  _beacon_2;
	
	
	public RunTrackBeacon(double track_dist) {
		
		_beacon_1 = new Location((String) null);
		_beacon_2 = new Location((String) null);
		
		if(track_dist > 0){
			// Example: a 2000 m track gives a 1500 m threshold.
			_track_dist = (track_dist *3 /4); // beacons are fixed after 3/4 of the track distance
		}else{
			_track_dist = -1;
		}
	}
	
	public void reset(double track_dist){
		
		if(track_dist > 0){
			_track_dist = (track_dist *3 /4); // beacons are fixed after 3/4 of the track distance
		}else{
			_track_dist = -1;
		}
		
		// Beacon locations are not cleared here; they keep their last values until calcBeacon runs
		// again.
		_cur_dist = 0;
		_fixed = false;
		_run_point.clear();
	}
	
	public int getBeacon1Lat(){
		
		// Returns microdegrees, truncated toward zero by the int cast: 35.6812345 becomes
		// 35681234.
		return (int)(_beacon_1.getLatitude() * 1E6);
	}
	public int getBeacon1Lon(){
		
		return (int)(_beacon_1.getLongitude() * 1E6);
	}
	
	public int getBeacon2Lat(){
		
		return (int)(_beacon_2.getLatitude() * 1E6);
	}
	public int getBeacon2Lon(){
		
		return (int)(_beacon_2.getLongitude() * 1E6);
	}
	
	public boolean isFixed(){
		
		return _fixed;
		
	}
	
	
	// Collects track points until enough distance is covered, then fixes the beacons.
	public void addRunPoint(Location new_point){
		if(_fixed){
			return ;
		}
		
		
		// A point at exactly 0,0 latitude and longitude is treated like a missing fix and dropped.
		if(new_point == null || (new_point.getLatitude() == 0 && new_point.getLongitude() == 0 )){
			return;
		}
		
		if(_run_point.size() == 0){
			_run_point.add(new RLocation(new_point));
			return;
		}
		
		RLocation last_point = _run_point.get(_run_point.size() - 1);
		double dist = new_point.distanceTo(last_point); 
		// Points at zero distance from the last stored point are discarded, so repeated identical
		// fixes add nothing.
		if( dist  > 0){
			// test distance and time-dif
			RLocation new_location = new RLocation(new_point);
			
			// A flagged jump that arrives before 15 m has been gathered restarts collection, with
			// the new point as the new head.
			if(new_location.setDist(dist, new_point.getTime() - last_point.getTime())){
				// if the distance > threshold then reset the _run_point
				// else add location in threshold
				if(_cur_dist < FRONT_DIST_THREAD){
					// reset _run_point
					_run_point.clear();
					_cur_dist = 0;
					new_location.clearDist();
					_run_point.add(new_location);
					return;
				}
			}
			_run_point.add(new_location);
			_cur_dist = _cur_dist + dist;
			// Runs after every accepted step and returns early until both thresholds are met.
			calcBeacon();
		}
		
	}
	
	/**
	 * Once fixed, no more points are collected, so the stored ones are dropped.
	 */
	public void setFixed(){
		_fixed = true;
		_run_point.clear();
	}
	
	private void calcBeacon(){
		
		int point_num = _run_point.size();
		
		if(point_num < 10){
			return; // not enought data
		}
		
		if(_cur_dist < _track_dist){
			return; // not enought distance
		}
		
		//////////////////////////////////////////
		// Beacon point-1 is the center of gravity of all points,
		// with the first and the last point weighted by point_num/8 each.
		// Beacon point-2 is Beacon point-1 mirrored through the first point.
		//////////////////////////////////////////
		
		double head_lat = _run_point.get(0).getLatitude();
		double head_lon = _run_point.get(0).getLongitude();
		
		double last_lat = _run_point.get(point_num - 1).getLatitude();
		double last_lon = _run_point.get(point_num - 1).getLongitude();
		
		double gravity_lat = 0.0;
		double gravity_lon = 0.0;
		for(int i=0; i<point_num; i++){
			RLocation trail = _run_point.get(i);
			gravity_lat += trail.getLatitude();
			gravity_lon += trail.getLongitude();
		}
		
		// Example: 16 points give weight 2 and divisor 16 + 4 = 20; 10 to 15 points give weight 1.
		int weight = point_num / 8;
		gravity_lat = (head_lat * weight + gravity_lat + last_lat * weight)/(point_num + weight * 2);
		gravity_lon = (head_lon * weight + gravity_lon + last_lon * weight)/(point_num + weight * 2);
		
		_beacon_1.setLatitude(gravity_lat);
		_beacon_1.setLongitude(gravity_lon);
		
		// Reflecting through the head puts the first point at the midpoint of the beacon segment.
		_beacon_2.setLatitude((head_lat * 2) - gravity_lat);
		_beacon_2.setLongitude((head_lon * 2) - gravity_lon);
		
		setFixed();
	}
	
	
    public boolean isIntersect(Location point1, Location point2) {
		
    	if(!_fixed){
    		return false;
    	}
    	
    	double a1_x = _beacon_1.getLongitude();
    	double a1_y = _beacon_1.getLatitude();
    	
    	double a2_x = _beacon_2.getLongitude();
    	double a2_y = _beacon_2.getLatitude();
    	
    	double b1_x = point1.getLongitude();
    	double b1_y = point1.getLatitude();
    	
    	double b2_x = point2.getLongitude();
    	double b2_y = point2.getLatitude();
    	
    	    	
    	// Quick rejection: if both ends of the movement segment lie past the same end of the
    	// beacon segment's latitude range, the segments cannot cross.
    	if(a1_y > a2_y){
    		if(a1_y < b1_y && a1_y < b2_y)return false;
    		if(a2_y > b1_y && a2_y > b2_y)return false;
    	}else{
    		if(a1_y > b1_y && a1_y > b2_y)return false;
    		if(a2_y < b1_y && a2_y < b2_y)return false;

    	}
    	
    	// Same rejection on longitude, which serves as x.
    	if(a1_x > a2_x){
    		if(a1_x < b1_x && a1_x < b2_x)return false;
    		if(a2_x > b1_x && a2_x > b2_x)return false;
    	}else{
    		if(a1_x > b1_x && a1_x > b2_x)return false;
    		if(a2_x < b1_x && a2_x < b2_x)return false;

    	}
    	
    	if(doLineSegmentsIntersect(a1_x, a1_y, a2_x, a2_y, b1_x, b1_y, b2_x, b2_y)){
    		
    		return true; // can detect the intersect
    		
    	}
    	
    	return false; // not intersect
        
    }
    
    
    static boolean isOnSegment(double xi, double yi, double xj, double yj,
            double xk, double yk) {
    	// True when xk lies between xi and xj and yk lies between yi and yj, inclusive and in
    	// either order; it is only consulted after a zero direction, when the point is collinear.
    	return (xi <= xk || xj <= xk) && (xk <= xi || xk <= xj)
    			&& (yi <= yk || yj <= yk) && (yk <= yi || yk <= yj);
    }

    static int computeDirection(double xi, double yi, double xj, double yj,
            double xk, double yk) {
    	double a = (xk - xi) * (yj - yi);
    	double b = (xj - xi) * (yk - yi);
    	// Sign of the cross product of (j - i) and (k - i), giving the side of line i-j on which k
    	// falls; 0 means collinear.
    	return a < b ? -1 : a > b ? 1 : 0;
    }
    
    static boolean doLineSegmentsIntersect(double x1, double y1, double x2, double y2,
            double x3, double y3, double x4, double y4) {
		int d1 = computeDirection(x3, y3, x4, y4, x1, y1);
		int d2 = computeDirection(x3, y3, x4, y4, x2, y2);
		int d3 = computeDirection(x1, y1, x2, y2, x3, y3);
		int d4 = computeDirection(x1, y1, x2, y2, x4, y4);
		// Segments cross when each one's endpoints fall on opposite sides of the other; a
		// collinear endpoint counts when it lies within the other segment's range, so touching
		// counts as intersecting.
		return (((d1 > 0 && d2 < 0) || (d1 < 0 && d2 > 0)) &&
		((d3 > 0 && d4 < 0) || (d3 < 0 && d4 > 0))) ||
		(d1 == 0 && isOnSegment(x3, y3, x4, y4, x1, y1)) ||
		(d2 == 0 && isOnSegment(x3, y3, x4, y4, x2, y2)) ||
		(d3 == 0 && isOnSegment(x1, y1, x2, y2, x3, y3)) ||
		(d4 == 0 && isOnSegment(x1, y1, x2, y2, x4, y4));
    }
	
	
	
	/**
	 * Location that also remembers its step distance from the previous stored point and whether
	 * that step was a flagged jump.
	 */
	class RLocation  extends Location{

		private double _dist = 0;
		private boolean _notify_flag = false;
		final static double NOTIFY_DIST = 50; // at or beyond 50m the step is flagged
		final static long TIME_DIF_THREAD = 20000;
		public RLocation(Location location) {
			super(location);
		}
		
		public boolean setDist(double dist, long time_dif){
			_dist = dist;
			
			// Example: 60 m in 5000 ms is flagged; 60 m in 25000 ms, 40 m, or a non-positive time
			// difference is not.
			if(_dist < NOTIFY_DIST || time_dif <= 0 || time_dif >= TIME_DIF_THREAD){
				_notify_flag = false;
			}else{
				_notify_flag = true;
			}
			
			return _notify_flag;
		}
		
		public void clearDist(){
			_dist = 0;
			_notify_flag = false;
		}
		
		public double getDist(){
			return _dist;
		}
		
		public boolean isNotify(){
			return _notify_flag;
		}
		
	}
	
	
}
