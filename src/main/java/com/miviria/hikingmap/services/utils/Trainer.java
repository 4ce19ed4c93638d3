/*
 * Runs the live coaching side of a recorded workout. Each GPS fix goes into trip statistics. Laps
 * are detected either by distance or by crossing a track beacon. Voice prompts are queued through
 * the shared VoicePrompt at track start, pause, resume and end, on each lap, and at timed
 * intervals. setTrainer copies the user's workout settings into fields and turns the chosen lap
 * and speed-monitor options into millisecond or metre marks; addLocation and the voiceBy methods
 * compare active time or total distance with those marks and advance them by a fixed step each
 * time one fires. Active time is the statistics' total time minus the pause time counted by
 * PauseUtils.
 */
package com.miviria.hikingmap.services.utils;

import android.content.Context;
import android.location.Location;

import com.miviria.hikingmap.datas.WorkoutPref;
import com.miviria.hikingmap.services.stats.TripStatistics;
import com.miviria.hikingmap.utils.prefs.MwPref;
import com.miviria.hikingmap.voices.VoicePrompt;

/**
 * Holds the settings copied by setTrainer together with running lap, distance and threshold state,
 * so a caller configures it first and then drives it with newTrack, addLocation, the voiceBy
 * polls, pauseOn/pauseOff, endTrack and onDestroy.
 */
public class Trainer {

    /**
     * Result of addLocation: whether the fix was stored in the statistics and whether it began a
     * lap. As an inner (non-static) class, each instance belongs to an enclosing Trainer.
     */
    public class AddLocationRetValue {
        public boolean keep_this_location;
        public boolean is_lap_start;
        public AddLocationRetValue(boolean keep, boolean lap_start) {
            keep_this_location = keep;
            is_lap_start = lap_start;
        }
    };

    /**
     * Compared with 6 in setTrainer to pick voice sport type 0, otherwise 1; it starts at 6 until
     * setTrainer overwrites it.
     */
    double _workout_type;

    Context _ctx;
    MwPref _mw_pref;
    TripStatistics _stats;
    PauseUtils _pause_util;
    RunTrackBeacon _run_track_beacon;

    boolean _enable_auto_pause_mode = false;

    boolean _lap_mode = false;
    /**
     * Lap type 0 with condition 2 matches the 1 km case in setTrainer, but the distance and time
     * marks stay zero until setTrainer runs.
     */
    int _lap_type = 0;
    int _lap_cond = 2;
    int _voice_sport_type;
    int _voice_unit_type;
    int _finish_lap_count = 0;
    int _cur_lap_distance = 0;

    boolean _en_voice_prompt = false;

    /**
     * Next active-time mark in milliseconds for an interval prompt, and the step added after each
     * prompt; a zero step keeps voiceByDistance and voiceByTime silent.
     */
    long _voice_time_thread = 0;
    long _voice_time_inc = 0;

    /**
     * Next total-distance mark in metres for a distance lap and its step, set only by lap
     * conditions 0 to 4.
     */
    double _voice_distance_thread = 0;
    double _voice_distance_inc = 0;
    boolean _voice_en = false;
    VoicePrompt _voice_prompt;

    boolean _speed_monitor = false;
    int _speed_monitor_type = 0;
    /**
     * Next active-time mark and step for the speed check, in milliseconds; three minutes until
     * setTrainer picks another interval.
     */
    long _speed_monitor_time_thread = 3*60*1000;
    long _speed_monitor_time_inc = 3*60*1000;

    Metronome _metronome;
    boolean _metronome_on = false;
    boolean _metronome_c = true;
    /**
     * Milliseconds between metronome beats, derived from the step rate in setTrainer; zero keeps
     * startMetronome from starting anything.
     */
    int _metronome_ms = 0;

    /**
     * _last_location is the last kept fix and _last_check_location the kept fix at the previous
     * speed check; _check_length sums distances kept since that check and _length sums all kept
     * distances.
     */
    Location _last_location;
    Location _last_check_location;
    double _length = 0;
    double _check_length = 0;

    public Trainer(Context ctx, MwPref mw_pref) {
        _workout_type = 6;
        _ctx = ctx;
        _mw_pref = mw_pref;
        // The statistics take the workout type straight from preferences, independent of
        // _workout_type, which is still 6 here.
        _stats = new TripStatistics(_mw_pref.getGPSWorkoutTypeSelected());
        _pause_util = new PauseUtils(null);

        // setTrainer's lap type 8 branch calls reset on this beacon without a null check, so it
        // has to exist before the first setTrainer call.
        _run_track_beacon = new RunTrackBeacon(-1);

        _enable_auto_pause_mode = _mw_pref.getWorkoutAutoPauseMode();
        _lap_mode = _mw_pref.getWorkoutIsLapMode();
        _en_voice_prompt = _mw_pref.getWorkoutIsVoicePrompt();
        _voice_en = _mw_pref.getServiceWorkoutVoiceEncouragement();

        _speed_monitor = mw_pref.getWorkoutIsSpeedMonitor();

        _metronome_on = _mw_pref.getWorkoutMetronomeOnoff();
        _metronome_c = _mw_pref.getServiceWorkoutMetronomeContinue();

        // VoicePrompt speaks its prompts (it takes no clips from the assets); onDestroy releases
        // the shared instance.
        VoicePrompt.setting(ctx.getAssets());
        _voice_prompt = VoicePrompt.getInstance(_ctx);
        _voice_prompt.start();
    }

    public RunTrackBeacon getRunTrackBeacon() {return _run_track_beacon;}

    public void onDestroy() {
        VoicePrompt.freeInstance(_voice_prompt);
    }

    /**
     * Arms the pause tracker. For lap type 2 it gives a new or reset beacon, whose isFixed state
     * decides in addLocation whether fixes are collected or tested for crossings. It then starts
     * the metronome when enabled and queues the start prompt.
     */
    public void newTrack(PauseUtils.Event disable_beep_event) {
        _pause_util.trackOn(_enable_auto_pause_mode);
        if( _lap_mode && _lap_type == 2 ) {
            if( _run_track_beacon == null ) {
                _run_track_beacon = new RunTrackBeacon(-1);
            }
            else {
                _run_track_beacon.reset(-1);
            }
        }
        // Metronome
        startMetronome();
        // The fourth argument differs per event here and in endTrack, pauseOn and pauseOff (1
        // start, 2 pause, 3 resume, 4 end); only this start prompt passes the encouragement flag,
        // the others pass false.
        VoicePrompt.add(2, _voice_sport_type, _voice_unit_type, 1, 0, 0.0f, 0.0f, _voice_en, 0.0f, 0);
    }

    public void endTrack() {
        _pause_util.trackOff();
        stopMetronome();
        VoicePrompt.add(2, _voice_sport_type, _voice_unit_type, 4, 0, 0.0f, 0.0f, false, 0.0f, 0);
    }

    /**
     * Marks the pause in both PauseUtils and the statistics, holds the metronome beat and queues
     * the pause prompt; pauseOff mirrors each step.
     */
    public void pauseOn(boolean isDistancePause) {
        _pause_util.pauseOn(isDistancePause);
        _stats.pause();// Notify statistics that we paused
        pauseMetronome(true);
        VoicePrompt.add(2, _voice_sport_type, _voice_unit_type, 2, 0, 0.0f, 0.0f, false, 0.0f, 0);
    }

    /**
     * Both PauseUtils and the statistics must hear of the resume, because active time elsewhere is
     * the stats total minus PauseUtils' pause total.
     */
    public void pauseOff(boolean isDistanceBasedPause) {
        _pause_util.pauseOff(isDistanceBasedPause);
        _stats.resume(); // Notify statistics that we resumed from pause
        pauseMetronome(false);
        VoicePrompt.add(2, _voice_sport_type, _voice_unit_type, 3, 0, 0.0f, 0.0f, false, 0.0f, 0);
    }

    public boolean  voiceByDistance() {
        // Fires only while not paused, in lap mode with lap type 0 and a lap time, once active time
        // passes the current threshold. Distance laps are told by their lap prompt alone.
        if( _pause_util.currentOnPause() == false && _lap_mode && _lap_type == 0 && _voice_time_inc > 0 && _stats.getTotalTime() - _pause_util.getTotalPauseTime() > _voice_time_thread ) {
            // Example: 23 minutes of trip time with 3 minutes paused passes 1200 seconds of active
            // time.
            VoicePrompt.add(2, _voice_sport_type, _voice_unit_type, 0, (int)((_stats.getTotalTime() - _pause_util.getTotalPauseTime())/1000), _stats.getTotalDistance()/1000, _stats.getAverageSpeed()*3.6, false, 0.0f, 0);
            // One step per prompt means a long gap between calls yields catch-up prompts: with a
            // 300000 ms step and mark, a call at 700000 ms fires and moves the mark to 600000, so
            // the next call fires again.
            _voice_time_thread += _voice_time_inc;
            return true;
        }
        return false;
    }

    /**
     * Same check as voiceByDistance but for lap type 1; both advance the shared
     * _voice_time_thread, and only the one matching the current lap type can fire.
     */
    public boolean voiceByTime() {
        if( _pause_util.currentOnPause() == false && _lap_mode && _lap_type == 1 && _voice_time_inc > 0 && _stats.getTotalTime() - _pause_util.getTotalPauseTime() > _voice_time_thread ) {
            VoicePrompt.add(2, _voice_sport_type, _voice_unit_type, 0, (int)((_stats.getTotalTime() - _pause_util.getTotalPauseTime())/1000), _stats.getTotalDistance()/1000, _stats.getAverageSpeed()*3.6, false, 0.0f, 0);
            _voice_time_thread += _voice_time_inc;
            return true;
        }
        return false;
    }

    public boolean voiceBySpeed() {

        // Any type of zero or more passes here, including values the setTrainer switch does not
        // handle, which keep the previous interval.
        if( _pause_util.currentOnPause() == false && _speed_monitor && _speed_monitor_type >=0 && _stats.getTotalTime() - _pause_util.getTotalPauseTime() > _speed_monitor_time_thread ) {
            long dur = 0;
            // Without both reference fixes the duration stays 0, no speed is computed and nothing
            // is spoken for this window.
            if( _last_location != null && _last_check_location != null )
                dur = (_last_location.getTime() - _last_check_location.getTime());

            double avg_speed = 0;
            // Duration is taken in whole seconds
            if( dur >= 1000 )
                avg_speed = _check_length/(dur/1000);

            boolean ret = false;
            if( avg_speed > 0 ) {
                VoicePrompt.add(1, _voice_sport_type, _voice_unit_type, 6, (int) ((_stats.getTotalTime() - _pause_util.getTotalPauseTime()) / 1000), _stats.getTotalDistance() / 1000, avg_speed * 3.6, false, 0.0f, 0);
                ret = true;
            }
            // The mark, the distance sum and the reference fix advance even when no prompt is
            // queued, so each window measures only fixes kept since the previous check.
            _speed_monitor_time_thread += _speed_monitor_time_inc;
            _check_length = 0;
            _last_check_location = _last_location;
            return ret;
        }
        return false;
    }

    public TripStatistics getTripStat() { return _stats; }
    public PauseUtils getPauseUtil() { return _pause_util; }
    public boolean  lapMode() { return _lap_mode; }
    public int      lapType() { return _lap_type; }
    public boolean enableLapVoice() { return _en_voice_prompt; }

    public boolean enableSpeedMonitor() { return _speed_monitor; };
    public int getSpeedMonitorType() { return _speed_monitor_type; };
    public long getSpeedMonitorTimeThread() { return _speed_monitor_time_thread; };
    public int getFinishLapCount() { return _finish_lap_count; }
    public int getCurrentLapDistance() { return _cur_lap_distance; }

    public Location getLastLocation() { return _last_location; }

    /**
     * Measures the step from the previous kept fix and updates lap state. The fix is stored in the
     * statistics when it is the first, starts a lap, or moved at all. A zero-distance fix is
     * dropped, so the reference fix remains the last one that moved.
     */
    public AddLocationRetValue addLocation(Location location) {
        boolean is_lap_start = false;

        // The statistics receive the device clock time, while voiceBySpeed measures duration from
        // the fixes' own times.
        long cur_time = System.currentTimeMillis();

        double dis = 0;

        if (_last_location == null) {
            // In case of first point
            dis = 0;
        } else {
            // distanceTo returns metres as a float.
            dis = location.distanceTo(_last_location);
            if( _lap_mode ) {
                switch(_lap_type) {
                    case 0:
                    {
                        // Compound assignment narrows each float sum into the int field and drops
                        // the fraction: three steps of 2.9 m give 2, 4, then 6, not 8.7.
                        _cur_lap_distance += dis;
                        // This is the total before the current fix is added, since
                        // _stats.addLocation runs below. With 400 m laps, a total of 401 m counts
                        // lap 1 and moves the mark to 800 m.
                        if( _stats.getTotalDistance() > _voice_distance_thread ) {
                            _finish_lap_count++;
                            is_lap_start = true;

                            _cur_lap_distance = 0;
                            _voice_distance_thread += _voice_distance_inc;
                        }
                    }
                    break;
                    case 2:
                    {
                        // Until the beacon reports fixed, fixes feed it; afterwards a lap starts
                        // when the segment from the previous kept fix to this one crosses it.
                        if( _run_track_beacon.isFixed() == false ) {
                            _run_track_beacon.addRunPoint(location);
                        }
                        else {
                            if (_run_track_beacon.isIntersect(_last_location, location) == true) {
                                is_lap_start = true;
                                _finish_lap_count++;
                                _cur_lap_distance = 0;
                            }
                        }
                    }
                    break;
                }

                // The lap prompt carries the finished lap count as its last argument.
                if( _en_voice_prompt && is_lap_start && _finish_lap_count > 0 ) {
                    VoicePrompt.add(2, _voice_sport_type, _voice_unit_type, 7, (int)((_stats.getTotalTime() - _pause_util.getTotalPauseTime())/1000), _stats.getTotalDistance()/1000, _stats.getAverageSpeed()*3.6, false, 0.0f, _finish_lap_count);
                }
            }
        }
        boolean keep_this_location = false;
        // A lap-starting fix is kept even at zero distance so the lap boundary reaches the
        // statistics.
        if( _last_location == null || is_lap_start || dis > 0 ) {
            keep_this_location = true;
        }
        
        if( keep_this_location ) {
            _stats.addLocation(location, cur_time);
            _length += dis;
            _check_length += dis;
            _last_location = location;
            // The first kept fix becomes the baseline for the first speed check.
            if (_last_check_location == null) _last_check_location = location;
        }
	    return new AddLocationRetValue(keep_this_location, is_lap_start);
    }


    /**
     * Builds a new Metronome from the bundled wav path on each call; the volume preference is
     * divided by 100, so 80 gives 0.8 on both channels.
     */
    public void startMetronome() {
        if( _metronome_on && _metronome_ms > 0 ) {
            _metronome = new Metronome(_ctx, "ch/metronome.wav");
            _metronome.setContiune(_metronome_c);
            _metronome.setDelay(_metronome_ms);
            float trainer_vol = (float)((float)_mw_pref.getWorkoutVoiceVolume() / 100.0);
            _metronome.setVolume(trainer_vol, trainer_vol);
            _metronome.start();
        }
    }

    /**
     * Clearing the reference makes pauseMetronome a no-op until the next start.
     */
    public void stopMetronome() {
        if( _metronome != null ) {
            _metronome.stop();
            _metronome = null;
        }
    }

    public void pauseMetronome(boolean on) {
        if( _metronome != null ) {
            _metronome.pause(on);
        }
    }

    /**
     * Copies a WorkoutPref into the fields and rebuilds the marks; the encouragement and
     * metronome-continue flags still come from MwPref. Each matched case restarts its marks at the
     * first interval, so calling this mid-track restarts those counts.
     */
    public void setTrainer(WorkoutPref pref) {
        _workout_type = pref._workout_type_selected;
        if( _workout_type == 6 ) {
            _voice_sport_type = 0;
        }
        else {
            _voice_sport_type = 1;
        }

        // Unit 1 is used for distance unit 1 and unit 2 for every other value; lap conditions 0 to
        // 4 override it below.
        if( pref._user_distance_unit == 1 ) {
            _voice_unit_type = 1; // km/h
        }
        else {
            _voice_unit_type = 2; // mile/h
        }
        _voice_en = _mw_pref.getServiceWorkoutVoiceEncouragement();
        _metronome_c = _mw_pref.getServiceWorkoutMetronomeContinue();

        _enable_auto_pause_mode = pref._enable_auto_pause_mode > 0;
        _lap_mode = pref._is_lap_mode > 0;
        _lap_type = pref._lap_type_selected;
        _lap_cond = pref._lap_cond_selected;
        _en_voice_prompt = pref._is_voice_prompt > 0;

        _speed_monitor = pref._is_speed_monitor > 0;
        _speed_monitor_type = pref._speed_monitor_selected;

        _metronome_on = pref._metronome_on_off > 0;

        switch(_lap_type) {
            case 0:
            case 1:
            {
                // Conditions 0 to 4 set distance marks and force the voice unit to match (1
                // metric, 2 imperial); 5 to 7 set time marks and keep the user's unit. Each case
                // touches only one pair, so the other pair keeps its earlier values.
                switch (_lap_cond) {
                    case 0: // 400m
                        _voice_unit_type = 1;
                        _voice_distance_thread = 400;
                        _voice_distance_inc = 400;
                        break;

                    case 1: // 500m
                        _voice_unit_type = 1;
                        _voice_distance_thread = 500;
                        _voice_distance_inc = 500;
                        break;

                    case 2: // 1km
                        _voice_unit_type = 1;
                        _voice_distance_thread = 1000;
                        _voice_distance_inc = 1000;
                        break;

                    case 3: // 0.5 mile
                        _voice_unit_type = 2;
                        // Half of the 1609.344 m international mile.
                        _voice_distance_thread = 804.672;
                        _voice_distance_inc = 804.672;
                        break;

                    case 4: // 1 mile
                        _voice_unit_type = 2;
                        _voice_distance_thread = 1609.344;
                        _voice_distance_inc = 1609.344;
                        break;

                    case 5: // 5 mins
                        _voice_time_thread = 5 * 60 * 1000;
                        _voice_time_inc = 5 * 60 * 1000;
                        break;

                    case 6: // 10 mins
                        _voice_time_thread = 10 * 60 * 1000;
                        _voice_time_inc = 10 * 60 * 1000;
                        break;

                    case 7: // 15 mins
                        _voice_time_thread = 15 * 60 * 1000;
                        _voice_time_inc = 15 * 60 * 1000;
                        break;
                }
            }
            break;

            // Lap type 8 only resets the beacon; lap type 2 gets its beacon prepared in newTrack
            // instead.
            case 8:
            _run_track_beacon.reset(-1);
            break;
        }

        // Speed monitor interval: 180, 120, 60, 30 seconds
        switch (_speed_monitor_type) {
            // Types outside 0 to 3 leave the interval from earlier settings in place.
            case 3:
            {
                _speed_monitor_time_thread = 3*60*1000;
                _speed_monitor_time_inc = 3*60*1000;
            }
            break;

            case 2:
            {
                _speed_monitor_time_thread = 2*60*1000;
                _speed_monitor_time_inc = 2*60*1000;
            }
            break;

            case 1:
            {
                _speed_monitor_time_thread = 1*60*1000;
                _speed_monitor_time_inc = 1*60*1000;
            }
            break;

            case 0:
            {
                _speed_monitor_time_thread = (long)(0.5f*60*1000);
                _speed_monitor_time_inc = (long)(0.5f*60*1000);
            }
            break;
        }

        // Beat interval from steps per minute by integer division: 180 steps give 333 ms. The step
        // value must be nonzero, or the division throws ArithmeticException.
        _metronome_ms = 60000/pref._metronome_running_step;
        // PauseUtils gets the auto-pause setting at once; newTrack passes it again through
        // trackOn.
        _pause_util.enableAutoPause(_enable_auto_pause_mode);
    }

    /**
     * Same mapping as setTrainer(WorkoutPref), with every value read from MwPref, including the
     * workout type and the distance unit.
     */
    public void setTrainer() {
        _workout_type = _mw_pref.getGPSWorkoutTypeSelected();
        if( _workout_type == 6 ) {
            _voice_sport_type = 0;
        }
        else {
            _voice_sport_type = 1;
        }

        if( _mw_pref.getUserDistanceUnit() == 1 ) {
            _voice_unit_type = 1; // km/h
        }
        else {
            _voice_unit_type = 2; // mile/h
        }
        _voice_en = _mw_pref.getServiceWorkoutVoiceEncouragement();
        _metronome_c = _mw_pref.getServiceWorkoutMetronomeContinue();

        _enable_auto_pause_mode = _mw_pref.getWorkoutAutoPauseMode();
        _lap_mode = _mw_pref.getWorkoutIsLapMode();
        _lap_type = _mw_pref.getWorkoutLapTypeSelected();
        _lap_cond = _mw_pref.getWorkoutLapConditionSelected();
        _en_voice_prompt = _mw_pref.getWorkoutIsVoicePrompt();

        _speed_monitor = _mw_pref.getWorkoutIsSpeedMonitor();
        _speed_monitor_type = _mw_pref.getWorkoutSpeedMonitorTypeSelected();

        _metronome_on = _mw_pref.getWorkoutMetronomeOnoff();

        switch(_lap_type) {
            case 0:
            case 1:
            {
                switch (_lap_cond) {
                    case 0: // 400m
                        _voice_unit_type = 1;
                        _voice_distance_thread = 400;
                        _voice_distance_inc = 400;
                        break;

                    case 1: // 500m
                        _voice_unit_type = 1;
                        _voice_distance_thread = 500;
                        _voice_distance_inc = 500;
                        break;

                    case 2: // 1km
                        _voice_unit_type = 1;
                        _voice_distance_thread = 1000;
                        _voice_distance_inc = 1000;
                        break;

                    case 3: // 0.5 mile
                        _voice_unit_type = 2;
                        _voice_distance_thread = 804.672;
                        _voice_distance_inc = 804.672;
                        break;

                    case 4: // 1 mile
                        _voice_unit_type = 2;
                        _voice_distance_thread = 1609.344;
                        _voice_distance_inc = 1609.344;
                        break;

                    case 5: // 5 mins
                        _voice_time_thread = 5 * 60 * 1000;
                        _voice_time_inc = 5 * 60 * 1000;
                        break;

                    case 6: // 10 mins
                        _voice_time_thread = 10 * 60 * 1000;
                        _voice_time_inc = 10 * 60 * 1000;
                        break;

                    case 7: // 15 mins
                        _voice_time_thread = 15 * 60 * 1000;
                        _voice_time_inc = 15 * 60 * 1000;
                        break;
                }
            }
            break;

            case 8:
                _run_track_beacon.reset(-1);
            break;
        }

        // Speed monitor interval: 180, 120, 60, 30 seconds
        switch (_speed_monitor_type) {
            case 3:
            {
                _speed_monitor_time_thread = 3*60*1000;
                _speed_monitor_time_inc = 3*60*1000;
            }
            break;

            case 2:
            {
                _speed_monitor_time_thread = 2*60*1000;
                _speed_monitor_time_inc = 2*60*1000;
            }
            break;

            case 1:
            {
                _speed_monitor_time_thread = 1*60*1000;
                _speed_monitor_time_inc = 1*60*1000;
            }
            break;

            case 0:
            {
                _speed_monitor_time_thread = (long)(0.5f*60*1000);
                _speed_monitor_time_inc = (long)(0.5f*60*1000);
            }
            break;
        }

        // Same beat formula; the stored running step must be nonzero here as well.
        _metronome_ms = 60000/_mw_pref.getWorkoutMetronomeRunningStep();
        _pause_util.enableAutoPause(_enable_auto_pause_mode);
    }
}
