package com.miviria.hikingmap.contents;

import com.miviria.hikingmap.utils.locations.MyLocation;

import java.util.ArrayList;

/**
 * A recorded track: one row of the tracks table (see TracksColumns) and the points that have
 * been loaded into it. Points are not loaded by MyTracksProviderUtils.getTrack;
 * getTrackPoints or the map tasks add them.
 */
public class Track {
    private long id = -1;
    private String name = "";
    private String description = "";
    private String category = "";
    private long startTime = -1;
    private long stopTime = -1;
    private double totalDistance = 0;
    private long totalTime = 0;
    private int runTrackMode = 0;
    /**
     * Beacon points in millionths of a degree; 0 while the run-track beacons are not fixed.
     */
    private int beacon1Lat = 0;
    private int beacon1Lon = 0;
    private int beacon2Lat = 0;
    private int beacon2Lon = 0;
    /**
     * The server's record-log time stamp for this track, 0 until the log was created.
     */
    private long ckTimeStamp = 0;

    private ArrayList<MyLocation> locations = new ArrayList<MyLocation>();
    /**
     * Bounds of the loaded points in millionths of a degree.
     */
    private int top = Integer.MIN_VALUE;
    private int bottom = Integer.MAX_VALUE;
    private int left = Integer.MAX_VALUE;
    private int right = Integer.MIN_VALUE;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStopTime() {
        return stopTime;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }

    /**
     * In meters.
     */
    public double getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    /**
     * In milliseconds.
     */
    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public int getRunTrackMode() {
        return runTrackMode;
    }

    public void setRunTrackMode(int runTrackMode) {
        this.runTrackMode = runTrackMode;
    }

    public int getBeacon1Lat() {
        return beacon1Lat;
    }

    public int getBeacon1Lon() {
        return beacon1Lon;
    }

    public int getBeacon2Lat() {
        return beacon2Lat;
    }

    public int getBeacon2Lon() {
        return beacon2Lon;
    }

    public void setBeacon1(int lat, int lon) {
        beacon1Lat = lat;
        beacon1Lon = lon;
    }

    public void setBeacon2(int lat, int lon) {
        beacon2Lat = lat;
        beacon2Lon = lon;
    }

    public long getCkTimeStamp() {
        return ckTimeStamp;
    }

    public void setCkTimeStamp(long ckTimeStamp) {
        this.ckTimeStamp = ckTimeStamp;
    }

    public ArrayList<MyLocation> getLocations() {
        return locations;
    }

    public void setLocations(ArrayList<MyLocation> locations) {
        this.locations = locations;
    }

    public void addLocation(MyLocation l) {
        locations.add(l);
    }

    /**
     * Adds the point and widens the bounds of the loaded points to take it in.
     */
    public void addLocationWithBound(MyLocation l) {
        locations.add(l);
        int lat = (int) (l.getLatitude() * 1E6);
        int lon = (int) (l.getLongitude() * 1E6);
        top = Math.max(top, lat);
        bottom = Math.min(bottom, lat);
        left = Math.min(left, lon);
        right = Math.max(right, lon);
    }
}
