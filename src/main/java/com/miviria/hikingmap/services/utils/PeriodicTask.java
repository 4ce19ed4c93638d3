/*
 * Defines start and shutdown hooks, plus a run step that receives a TrackRecordingService.
 */
package com.miviria.hikingmap.services.utils;

import com.miviria.hikingmap.services.TrackRecordingService;

public interface PeriodicTask {
    void start();
    void run(TrackRecordingService l);
    void shutdown();
}
