package com.miviria.hikingmap.contents.utils;

import android.location.Location;
import android.util.Log;

import com.miviria.hikingmap.contents.Track;
import com.miviria.hikingmap.utils.locations.MyLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 
 * Helpers for simplifying, cutting and splitting GPS tracks.
 * 
 */
public class MyTracksUtils {
	/**
	 * Compute the distance of a point to a segment.
	 * 
	 * @param p the point
	 * @param a an endpoint of a segment
	 * @param b the other endpoint of a segment
	 * @return distance in meters between point p and segment ab.
	 */
	public static double distance(Location p, Location a, Location b) {
		// Equal endpoints would give a zero denominator in the projection below, so the distance
		// to the single point is returned instead.
		if (a.equals(b)) {
			// The segment is just a point.
			return b.distanceTo(p);
		}
		// Coordinates are in radians and treated as flat x/y. This is used only to get the
		// projection fraction u; the returned distances come from Location.distanceTo.
		double px = p.getLatitude() * UnitConversions.TO_RADIANS;
		double py = p.getLongitude() * UnitConversions.TO_RADIANS;
		double ax = a.getLatitude() * UnitConversions.TO_RADIANS;
		double ay = a.getLongitude() * UnitConversions.TO_RADIANS;
		double bx = b.getLatitude() * UnitConversions.TO_RADIANS;
		double by = b.getLongitude() * UnitConversions.TO_RADIANS;
		double delta = (bx - ax) * (bx - ax) + (by - ay) * (by - ay);
		if (delta == 0) {
			// Distinct endpoints at the same position: the segment is just a point.
			return b.distanceTo(p);
		}
		// Projection of p onto ab, as a fraction of the segment length.
		double u = ((px - ax) * (bx - ax) + (py - ay) * (by - ay)) / delta;
		// A projection before a or past b means the nearest point of the segment is that endpoint.
		if (u <= 0) {
			return p.distanceTo(a);
		} else if (u >= 1) {
			return p.distanceTo(b);
		}
		// Both c and d are offsets from a in degrees: c to p, d to the projected point. Their
		// distance is the distance from p to the segment.
		Location c = new Location("");
		c.setLatitude(p.getLatitude() - a.getLatitude());
		c.setLongitude(p.getLongitude() - a.getLongitude());
		Location d = new Location("");
		d.setLatitude(u * (b.getLatitude() - a.getLatitude()));
		d.setLongitude(u * (b.getLongitude() - a.getLongitude()));
		return c.distanceTo(d);
	}

	/**
	 * Decimate the points with the Douglas-Peucker algorithm (Ramer-Douglas-Peucker).
	 * 
	 * @param tolerance the maximum deviation distance in meters.
	 * @param in the input points.
	 * @param out the decimated points.
	 */
	public static void decimate(double tolerance, ArrayList<MyLocation> in, ArrayList<MyLocation> out) {
		// An empty input returns at once and leaves out untouched. Otherwise out is cleared and
		// refilled.
		int n = in.size();
		if (n < 1) {
			return;
		}
		double maxDist;
		double dist;
		int farthestIndex = 0;
		// An explicit stack of [start, end] index ranges takes the place of recursion, so long
		// tracks cannot overflow the call stack.
		Stack<int[]> stack = new Stack<int[]>();
		// A nonzero entry marks a point that is kept. The endpoints are preset to 1, so they
		// always survive, and a single point is kept as is.
		double[] dists = new double[n];
		dists[0] = 1;
		dists[n - 1] = 1;
		if (n > 2) {
			int[] current = { 0, (n - 1) };
			stack.push(current);
			while (stack.size() > 0) {
				current = stack.pop();
				maxDist = 0;
				for (int i = current[0] + 1; i < current[1]; ++i) {
					dist = distance(in.get(i), in.get(current[0]), in.get(current[1]));
					if (dist > maxDist) {
						maxDist = dist;
						farthestIndex = i;
					}
				}
				// Only a deviation above tolerance splits the range. Otherwise every point inside
				// it stays at 0 and is dropped.
				if (maxDist > tolerance) {
					dists[farthestIndex] = maxDist;
					int[] left = { current[0], farthestIndex };
					stack.push(left);
					int[] right = { farthestIndex, current[1] };
					stack.push(right);
				}
			}
		}
		int index = 0;
		int count = 0;
		out.clear();
		for (final MyLocation l : in) {
			if (dists[index] != 0) {
				out.add(l);
				count++;
			}
			index++;
		}
		Log.d("MyTracks", "Decimating " + n + " points to " + count + " w/ tolerance = " + tolerance);
	}
	
	/**
	 * Decimate Track.
	 * 
	 * @param track the track to decimate
	 * @param tolerance the maximum deviation distance in meters.
	 */
	public static void decimate(Track track, double tolerance) {
		ArrayList<MyLocation> tmp = new ArrayList<MyLocation>();
		decimate(tolerance, track.getLocations(), tmp);
		track.setLocations(tmp);
	}
	
	/**
	 * Trims the track in place from the end until it has at most cutNumber points. A negative
	 * cutNumber empties it.
	 */
	public static void cut(Track track, int cutNumber) {
		ArrayList<MyLocation> locations = track.getLocations();
		int count = locations.size();
		while (count > cutNumber) {
			locations.remove(count - 1);
			count--;
		}
	}
	
	/**
	 * Splits into parts of at most trackNumPoints points, each copying id, name, description and
	 * category. For example, 10 points with trackNumPoints 4 give parts 0-3, 3-6 and 6-9. A part
	 * with fewer than 2 points is dropped, so trackNumPoints below 2 yields an empty list.
	 */
	public static ArrayList<Track> split(Track track, int trackNumPoints) {
		ArrayList<Track> list = new ArrayList<Track>();
		int count = track.getLocations().size();
		int begin = 0;
		Track tmp = null;
		while (true) {
			tmp = new Track();
			tmp.setId(track.getId());
			tmp.setName(track.getName());
			tmp.setDescription(track.getDescription());
			tmp.setCategory(track.getCategory());
			final List<MyLocation> tmpLocations = tmp.getLocations();
			for (int i = begin; i < count; i++) {
				if (tmpLocations.size() >= trackNumPoints) {
					break;
				}
				tmp.addLocation(track.getLocations().get(i));
			}
			
			int size = tmpLocations.size();
			if (size >= 2) {
				tmp.setStartTime(tmpLocations.get(0).getTime());
				tmp.setStopTime(tmpLocations.get(size - 1).getTime());
				list.add(tmp);
			}
			
			// Consecutive parts share their boundary point.
			begin += tmpLocations.size() - 1;
			// A part of one point or fewer cannot advance begin, so the loop stops there.
			if (begin >= count || tmp.getLocations().size() <= 1) break;
			
		}
		return list;
	}

	/**
	 * Computes whether the given location is valid.
	 */
	public static boolean isValidLocation(Location location) {
		// The bounds are inclusive. A NaN coordinate fails both comparisons and is rejected.
		return location != null && Math.abs(location.getLatitude()) <= 90 && Math.abs(location.getLongitude()) <= 180;
	}

	/**
	 * Hidden constructor.
	 */
	protected MyTracksUtils() {
	}
}
