package com.miviria.hikingmap.utils.locations;

import android.location.Location;

/**
 * A stored track point: a Location that also carries the lap and pause marks it was recorded with.
 */
public class MyLocation extends Location {
    private boolean lap = false;
    private boolean pause = false;

    public MyLocation(String provider) {
        super(provider);
    }

    /**
     * True for the first point of a new lap.
     */
    public boolean isLap() {
        return lap;
    }

    public void setLap(boolean lap) {
        this.lap = lap;
    }

    /**
     * True for the point where a pause (manual or automatic) began.
     */
    public boolean isPause() {
        return pause;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }
}
