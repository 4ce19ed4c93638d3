package com.miviria.hikingmap.contents;

import android.location.Location;

/**
 * A named point of a track, written by the track writers as a GPX wpt.
 */
public class Waypoint {
    private String name = "";
    private String description = "";
    private Location location;

    public Waypoint(String name, String description, Location location) {
        this.name = name;
        this.description = description;
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * May be null; such a waypoint is left out of the written file.
     */
    public Location getLocation() {
        return location;
    }
}
