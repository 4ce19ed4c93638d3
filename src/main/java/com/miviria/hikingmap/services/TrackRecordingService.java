package com.miviria.hikingmap.services;

import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.format.DateFormat;
import android.util.Log;

import com.miviria.hikingmap.contents.MyTracksProviderUtils;
import com.miviria.hikingmap.contents.Track;
import com.miviria.hikingmap.contents.TracksColumns;
import com.miviria.hikingmap.contents.utils.MyTracksUtils;
import com.miviria.hikingmap.frgs.utils.TrRecordCreateTimeLog;
import com.miviria.hikingmap.services.stats.TripStatistics;
import com.miviria.hikingmap.services.utils.PauseUtils;
import com.miviria.hikingmap.services.utils.PeriodicTask;
import com.miviria.hikingmap.services.utils.RunTrackBeacon;
import com.miviria.hikingmap.services.utils.SafeStatusAnnouncerTask;
import com.miviria.hikingmap.services.utils.Trainer;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

/**
 * Records a workout. Binding creates it, and it starts a new track at once: every GPS fix it gets
 * goes through the trainer (auto pause, laps, statistics, voice prompts, metronome, as MwPref
 * says) into the track's points, and the track's row is brought up to date with the statistics.
 * The periodic tasks (the status announcer when voice prompts are on) run every second.
 * endCurrentTrack saves the track and stops recording.
 */
public class TrackRecordingService extends Service implements PauseUtils.Event {
    private static final String TAG = TrackRecordingService.class.getSimpleName();
    /**
     * Fix interval asked of the GPS and period of the periodic tasks, in ms.
     */
    private static final long FIX_INTERVAL = 1000;
    private static final long TASK_PERIOD = 1000;

    private MwPref _pref;
    private MyTracksProviderUtils _provider_utils;
    private LocationManager _location_manager;
    private Trainer _trainer;
    private Handler _handler;
    private final ArrayList<PeriodicTask> _tasks = new ArrayList<>();

    /**
     * The track being recorded, null when not recording.
     */
    private Track _track = null;
    private long _last_point_id = -1;

    private final LocationListener _location_listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable _run_tasks = new Runnable() {
        @Override
        public void run() {
            for (PeriodicTask task : _tasks) {
                task.run(TrackRecordingService.this);
            }
            _handler.postDelayed(this, TASK_PERIOD);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        _pref = new MwPref(this);
        _provider_utils = MyTracksProviderUtils.Factory.get(this);
        _location_manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        _handler = new Handler(Looper.getMainLooper());
        _trainer = new Trainer(this, _pref);
        startNewTrack();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return _binder;
    }

    @Override
    public void onDestroy() {
        endCurrentTrack();
        _trainer.onDestroy();
        super.onDestroy();
    }

    /**
     * The trainer of the current recording, for the periodic tasks.
     */
    public Trainer getTrainer() {
        return _trainer;
    }

    public boolean isRecording() {
        return _track != null;
    }

    public long getRecordingTrackId() {
        return _track != null ? _track.getId() : -1;
    }

    private void startNewTrack() {
        _trainer.setTrainer();
        _trainer.getPauseUtil().setEvent(this);

        long now = System.currentTimeMillis();
        Track track = new Track();
        track.setName(DateFormat.format("yyyy-MM-dd HH:mm", now).toString());
        track.setStartTime(now);
        track.setStopTime(now);
        track.setRunTrackMode(_trainer.lapMode() && _trainer.lapType() == Consts.LAP_BY_LOCATION ? 1 : 0);
        Uri uri = _provider_utils.insertTrack(track);
        if (uri == null) {
            Log.e(TAG, "Can't insert a new track");
            return;
        }
        track.setId(ContentUris.parseId(uri));
        _track = track;
        _last_point_id = -1;
        // The server's record-log time stamp arrives on the track later and is saved with the row.
        new TrRecordCreateTimeLog(_pref, track).execute();

        _trainer.newTrack(this);

        if (_pref.getWorkoutIsVoicePrompt()) {
            try {
                SafeStatusAnnouncerTask.checkAvailable();
                _tasks.add(new SafeStatusAnnouncerTask(this));
            } catch (LinkageError e) {
                Log.w(TAG, "No status announcer", e);
            }
        }
        for (PeriodicTask task : _tasks) {
            task.start();
        }
        _handler.postDelayed(_run_tasks, TASK_PERIOD);

        try {
            _location_manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, FIX_INTERVAL, 0,
                    _location_listener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            Log.e(TAG, "Can't get location updates", e);
        }
        Log.d(TAG, "startNewTrack: " + track.getId());
    }

    /**
     * Stops recording and saves the track's row with its final statistics.
     */
    private void endCurrentTrack() {
        if (_track == null) {
            return;
        }
        _location_manager.removeUpdates(_location_listener);
        _handler.removeCallbacks(_run_tasks);
        for (PeriodicTask task : _tasks) {
            task.shutdown();
        }
        _tasks.clear();
        _trainer.endTrack();
        updateTrackRow();
        Log.d(TAG, "endCurrentTrack: " + _track.getId());
        _track = null;
    }

    private void onLocation(Location location) {
        if (_track == null || !MyTracksUtils.isValidLocation(location)) {
            return;
        }
        // Auto pause holds back or drops fixes; the ones it lets through later come in goodLocation.
        if (_trainer.getPauseUtil().autoPause(location)) {
            recordLocation(location, 0);
        }
    }

    /**
     * Gives the fix to the trainer and stores it when the trainer keeps it, or when it marks the
     * start of an automatic pause.
     */
    private void recordLocation(Location location, int autoPause) {
        Trainer.AddLocationRetValue ret = _trainer.addLocation(location);
        if (!ret.keep_this_location && autoPause == 0) {
            return;
        }
        insertPoint(location, 0, autoPause, ret.is_lap_start);
    }

    private void insertPoint(Location location, int pause, int autoPause, boolean isLap) {
        Uri uri = _provider_utils.insertTrackPoint(location, _track.getId(), pause, autoPause, isLap);
        if (uri != null) {
            _last_point_id = ContentUris.parseId(uri);
        }
        updateTrackRow();
    }

    /**
     * Writes the statistics so far into the track's row, which notifies the track's observers.
     */
    private void updateTrackRow() {
        TripStatistics stats = _trainer.getTripStat();
        PauseUtils pause = _trainer.getPauseUtil();
        ContentValues values = new ContentValues();
        if (_last_point_id >= 0) {
            values.put(TracksColumns.STOPID, _last_point_id);
        }
        values.put(TracksColumns.STOPTIME, System.currentTimeMillis());
        values.put(TracksColumns.TOTALDISTANCE, stats.getTotalDistance());
        values.put(TracksColumns.TOTALTIME, Math.max(0, stats.getTotalTime() - pause.getTotalPauseTime()));
        values.put(TracksColumns.MOVINGTIME, stats.getMovingTime());
        values.put(TracksColumns.AVGSPEED, stats.getAverageSpeed());
        values.put(TracksColumns.AVGMOVINGSPEED, stats.getAverageMovingSpeed());
        values.put(TracksColumns.MAXSPEED, stats.getMaxSpeed());
        values.put(TracksColumns.MINELEVATION, stats.getMinElevation());
        values.put(TracksColumns.MAXELEVATION, stats.getMaxElevation());
        values.put(TracksColumns.ELEVATIONGAIN, stats.getTotalElevationGain());
        values.put(TracksColumns.MINGRADE, stats.getMinGrade());
        values.put(TracksColumns.MAXGRADE, stats.getMaxGrade());
        values.put(TracksColumns.LAPCOUNT, _trainer.getFinishLapCount());
        RunTrackBeacon beacon = _trainer.getRunTrackBeacon();
        if (beacon != null && beacon.isFixed()) {
            values.put(TracksColumns.BEACON1LAT, beacon.getBeacon1Lat());
            values.put(TracksColumns.BEACON1LON, beacon.getBeacon1Lon());
            values.put(TracksColumns.BEACON2LAT, beacon.getBeacon2Lat());
            values.put(TracksColumns.BEACON2LON, beacon.getBeacon2Lon());
        }
        values.put(TracksColumns.CKTIMESTAMP, _track.getCkTimeStamp());
        getContentResolver().update(TracksColumns.CONTENT_URI, values, "_id=?",
                new String[] { String.valueOf(_track.getId()) });
    }

    // ---- PauseUtils.Event ----

    @Override
    public void autoPauseOn() {
        _trainer.pauseOn(true);
    }

    @Override
    public void autoPauseOff() {
        _trainer.pauseOff(true);
    }

    /**
     * A fix auto pause let through: before auto pause goes on it is the point where the pause
     * began, while auto pause is on it is one of the fixes that end it.
     */
    @Override
    public void goodLocation(Location loc) {
        if (_track != null) {
            recordLocation(loc, _trainer.getPauseUtil().onAutoPause() ? 0 : 1);
        }
    }

    // ---- binder ----

    private final ITrackRecordingService.Stub _binder = new ITrackRecordingService.Stub() {
        @Override
        public boolean isRecording() {
            return TrackRecordingService.this.isRecording();
        }

        @Override
        public long getRecordingTrackId() {
            return TrackRecordingService.this.getRecordingTrackId();
        }

        @Override
        public void endCurrentTrack() {
            TrackRecordingService.this.endCurrentTrack();
        }

        /**
         * Marks the last kept fix as the point where the pause began.
         */
        @Override
        public void pauseOn() {
            if (_track == null || _trainer.getPauseUtil().onPause()) {
                return;
            }
            Location last = _trainer.getLastLocation();
            _trainer.pauseOn(false);
            if (last != null) {
                Location mark = new Location(last);
                mark.setTime(System.currentTimeMillis());
                insertPoint(mark, 1, 0, false);
            }
        }

        @Override
        public void pauseOff() {
            if (_track == null || !_trainer.getPauseUtil().onPause()) {
                return;
            }
            _trainer.pauseOff(false);
        }

        @Override
        public boolean isPause() {
            return _track != null && _trainer.getPauseUtil().onPause();
        }

        @Override
        public long getPauseStartTime() {
            return _track != null ? _trainer.getPauseUtil().getPauseAt() : 0;
        }

        @Override
        public long getPauseTotalTime() {
            return _track != null ? _trainer.getPauseUtil().getTotalPauseTime() : 0;
        }

        @Override
        public void autoPause() {
            if (_track != null) {
                _trainer.getPauseUtil().enableAutoPause(_pref.getWorkoutAutoPauseMode());
            }
        }
    };
}
