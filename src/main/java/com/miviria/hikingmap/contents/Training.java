package com.miviria.hikingmap.contents;

import com.miviria.hikingmap.datas.PhotoItem;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A workout kept on the phone until it is uploaded: one row of the trainings table. The upload
 * services walk it through its trStatus steps and save it back after each one.
 */
public class Training implements Serializable {
    /**
     * Row id in the trainings table, -1 until stored.
     */
    private long id = -1;
    /**
     * 0 for a recorded (GPX) training, 1 for a watch file, 2 for a change to a record already on
     * the server.
     */
    private int trType;
    /**
     * Upload step: 0 create the record log, 1 upload, 2 photos, 3 confirm, 4 cancel, 5 done; 100
     * for a training that is not to be uploaded.
     */
    private int trStatus = 0;
    /**
     * 0 while the upload goes on, 1 when it ended, 2 when it was given up.
     */
    private int trGiveup = 0;
    /**
     * The server record-log time stamp, the key of the upload calls.
     */
    private long trTimeStamp = 0;
    /**
     * For watch files: the file id on the watch.
     */
    private long trExtraId = 0;
    /**
     * For watch files: the path of the downloaded file.
     */
    private String trExtraPath = null;
    /**
     * The server record id once uploaded.
     */
    private String rid = null;
    private int workoutType = 0;
    private int condType = 0;
    /**
     * Time zone offset in minutes.
     */
    private int timeDiff = 0;
    private int cadence = 0;
    /**
     * Start time, UTC ms.
     */
    private long dateTime = 0;
    private double distance = 0;
    /**
     * Duration in seconds.
     */
    private long interval = 0;
    private int status = 0;
    private String weather = null;
    private String place = null;
    private int viewLevel = 0;
    private String shoesId = null;
    private long bikeId = 0;
    private String description = null;
    /**
     * Id of the recorded track, -1 for none.
     */
    private long trackId = -1;
    private ArrayList<PhotoItem> photoItems = new ArrayList<PhotoItem>();
    /**
     * 1 when the record has a GPS map.
     */
    private int hasMap = 0;
    /**
     * Text posted with a Facebook share.
     */
    private String fbShareDsc = null;
    /**
     * Counted upload failures.
     */
    private int failedUpNum = 0;
    /**
     * System time of the last upload attempt, 0 for none.
     */
    private long upTime = 0;
    private String raceItemId = null;
    private long raceOfficialTime = 0;
    /**
     * Read by the uploader and FbApi; nothing in the app sets them, so they keep these values and
     * are not stored.
     */
    private int fbUp = 0;
    private byte[] fbSharePhoto = null;

    public Training(int trType) {
        this.trType = trType;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getTrType() {
        return trType;
    }

    public void setTrType(int trType) {
        this.trType = trType;
    }

    public int getTrStatus() {
        return trStatus;
    }

    public void setTrStatus(int trStatus) {
        this.trStatus = trStatus;
    }

    public int getTrGiveup() {
        return trGiveup;
    }

    public void setTrGiveup(int trGiveup) {
        this.trGiveup = trGiveup;
    }

    public long getTrTimeStamp() {
        return trTimeStamp;
    }

    public void setTrTimeStamp(long trTimeStamp) {
        this.trTimeStamp = trTimeStamp;
    }

    public long getTrExtraId() {
        return trExtraId;
    }

    public void setTrExtraId(long trExtraId) {
        this.trExtraId = trExtraId;
    }

    public String getTrExtraPath() {
        return trExtraPath;
    }

    public void setTrExtraPath(String trExtraPath) {
        this.trExtraPath = trExtraPath;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public int getWorkoutType() {
        return workoutType;
    }

    public void setWorkoutType(int workoutType) {
        this.workoutType = workoutType;
    }

    public int getCondType() {
        return condType;
    }

    public void setCondType(int condType) {
        this.condType = condType;
    }

    public int getTimeDiff() {
        return timeDiff;
    }

    public void setTimeDiff(int timeDiff) {
        this.timeDiff = timeDiff;
    }

    public int getCadence() {
        return cadence;
    }

    public void setCadence(int cadence) {
        this.cadence = cadence;
    }

    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public int getViewLevel() {
        return viewLevel;
    }

    public void setViewLevel(int viewLevel) {
        this.viewLevel = viewLevel;
    }

    public String getShoesId() {
        return shoesId;
    }

    public void setShoesId(String shoesId) {
        this.shoesId = shoesId;
    }

    public long getBikeId() {
        return bikeId;
    }

    public void setBikeId(long bikeId) {
        this.bikeId = bikeId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getTrackId() {
        return trackId;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }

    public ArrayList<PhotoItem> getPhotoItems() {
        return photoItems;
    }

    public void setPhotoItems(ArrayList<PhotoItem> photoItems) {
        this.photoItems = photoItems;
    }

    public int getHasMap() {
        return hasMap;
    }

    public void setHasMap(int hasMap) {
        this.hasMap = hasMap;
    }

    public String getFBShareDsc() {
        return fbShareDsc;
    }

    public void setFBShareDsc(String fbShareDsc) {
        this.fbShareDsc = fbShareDsc;
    }

    public int getFailedUpNum() {
        return failedUpNum;
    }

    public void setFailedUpNum(int failedUpNum) {
        this.failedUpNum = failedUpNum;
    }

    public long getUpTime() {
        return upTime;
    }

    public void setUpTime(long upTime) {
        this.upTime = upTime;
    }

    public String getRaceItemId() {
        return raceItemId;
    }

    public void setRaceItemId(String raceItemId) {
        this.raceItemId = raceItemId;
    }

    public long getRaceOfficialTime() {
        return raceOfficialTime;
    }

    public void setRaceOfficialTime(long raceOfficialTime) {
        this.raceOfficialTime = raceOfficialTime;
    }

    public int getFBUp() {
        return fbUp;
    }

    public byte[] getFbSharePhoto() {
        return fbSharePhoto;
    }
}
