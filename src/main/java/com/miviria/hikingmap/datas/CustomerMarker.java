package com.miviria.hikingmap.datas;

import com.google.android.gms.maps.model.Marker;

/**
 * A marker placed on the map for a track, peak or point of interest, kept with the record id
 * and map it stands for so it can be found and removed again.
 */
public class CustomerMarker {
    private long rid;
    private Marker marker;
    private TrainingRecord.Map map;

    public void setRid(long rid) {
        this.rid = rid;
    }

    public long getRid() {
        return rid;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setMap(TrainingRecord.Map map) {
        this.map = map;
    }

    public TrainingRecord.Map getMap() {
        return map;
    }
}
