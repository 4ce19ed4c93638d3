package com.miviria.hikingmap.services.utils;

import android.content.Context;

import com.miviria.hikingmap.services.TrackRecordingService;

/**
 * Periodic task of the recording service that lets its trainer speak the lap, time and
 * speed-check prompts whose thresholds were passed since the last run.
 */
public class StatusAnnouncerTask implements PeriodicTask {
    public StatusAnnouncerTask(Context context) {
    }

    @Override
    public void start() {
    }

    @Override
    public void run(TrackRecordingService service) {
        Trainer trainer = service.getTrainer();
        if (trainer == null) {
            return;
        }
        trainer.voiceByDistance();
        trainer.voiceByTime();
        trainer.voiceBySpeed();
    }

    @Override
    public void shutdown() {
    }
}
