package com.miviria.hikingmap.datas;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The workout settings a recording starts with, handed to the trainer as one object. Switches
 * are ints, above 0 meaning on, so the object crosses to the recording service as a Parcelable.
 */
public class WorkoutPref implements Parcelable {
    /**
     * 6 is a plain run; other values are the workout types of the setup screen.
     */
    public int _workout_type_selected;
    /**
     * 1 km, anything else miles.
     */
    public int _user_distance_unit = 1;
    public int _enable_auto_pause_mode;
    public int _is_lap_mode;
    public int _lap_type_selected;
    /**
     * 0 to 4 distances (400 m, 500 m, 1 km, 0.5 mi, 1 mi), 5 to 7 times (5, 10, 15 min).
     */
    public int _lap_cond_selected;
    public int _is_voice_prompt;
    public int _is_speed_monitor;
    /**
     * 0 to 3: every 30 s, 1, 2 or 3 min.
     */
    public int _speed_monitor_selected;
    public int _metronome_on_off;
    /**
     * Steps per minute of the metronome; must be above 0.
     */
    public int _metronome_running_step = 180;

    public WorkoutPref() {
    }

    protected WorkoutPref(Parcel in) {
        _workout_type_selected = in.readInt();
        _user_distance_unit = in.readInt();
        _enable_auto_pause_mode = in.readInt();
        _is_lap_mode = in.readInt();
        _lap_type_selected = in.readInt();
        _lap_cond_selected = in.readInt();
        _is_voice_prompt = in.readInt();
        _is_speed_monitor = in.readInt();
        _speed_monitor_selected = in.readInt();
        _metronome_on_off = in.readInt();
        _metronome_running_step = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor.
        dest.writeInt(_workout_type_selected);
        dest.writeInt(_user_distance_unit);
        dest.writeInt(_enable_auto_pause_mode);
        dest.writeInt(_is_lap_mode);
        dest.writeInt(_lap_type_selected);
        dest.writeInt(_lap_cond_selected);
        dest.writeInt(_is_voice_prompt);
        dest.writeInt(_is_speed_monitor);
        dest.writeInt(_speed_monitor_selected);
        dest.writeInt(_metronome_on_off);
        dest.writeInt(_metronome_running_step);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<WorkoutPref> CREATOR = new Parcelable.Creator<WorkoutPref>() {
        @Override
        public WorkoutPref createFromParcel(Parcel in) {
            return new WorkoutPref(in);
        }

        @Override
        public WorkoutPref[] newArray(int size) {
            return new WorkoutPref[size];
        }
    };
}
