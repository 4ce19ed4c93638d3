/*
 * Tracks manual and automatic pauses during a recording and totals the paused time. trackOn and
 * trackOff reset all state, and pauseOn and pauseOff handle the user's pause. autoPause is fed
 * each location; when enabled, it compares speeds against a small buffer of fixes to enter or
 * leave auto pause and reports through Event. Both kinds of pause share _pause_at, so
 * getTotalPauseTime counts finished pauses plus any pause still running.
 */
package com.miviria.hikingmap.services.utils;

import android.location.Location;

import java.util.ArrayList;

public class PauseUtils {
    /**
     * Location speed is in m/s, so 0.28 m/s is about 1 km/h (0.28 × 3.6 = 1.008).
     */
    public final static double AUTO_PAUSE_SPEED_THREAD = 0.28;

    boolean _auto_pause_enabled = false;
    /**
     * Starts paused, so until trackOn runs, autoPause returns false and currentOnPause returns
     * true.
     */
    boolean _on_pause = true;
    boolean _on_auto_pause = true;
    long _pause_at = 0;
    long _total_pause_time = 0;
    /**
     * Consecutive fixes on the same side of the speed threshold, holding at most two.
     */
    ArrayList<Location> _auto_pause_locs = new ArrayList<>();

    public interface Event {
        void autoPauseOn();
        void autoPauseOff();
        void goodLocation(Location loc);
    }

    Event _evt;

    public PauseUtils(Event evt) {
        _evt  = evt;
    }

    public void setEvent(Event evt) {
        _evt = evt;
    }

    public void trackOn(boolean autoPause) {
        _auto_pause_enabled = autoPause;
        _on_pause = false;
        _on_auto_pause = false;
        _pause_at = 0;
        _total_pause_time = 0;
        _auto_pause_locs.clear();
    }

    public void trackOff() {
        _auto_pause_enabled = false;
        _on_pause = true;
        _on_auto_pause = true;
        _pause_at = 0;
        _total_pause_time = 0;
        _auto_pause_locs.clear();
    }

    public boolean onPause() {
        return _on_pause;
    }

    public void enableAutoPause(boolean enable) {
        if (_auto_pause_enabled == enable) {
            return;
        }

        // Turning auto pause off while it is active ends it and books the paused time; Event is
        // not called.
        if (!enable && _on_auto_pause) {
            autoPauseOff();
        }

        _auto_pause_enabled = enable;
    }

    public boolean onAutoPause() {
        return _on_auto_pause;
    }

    private void autoPauseOn() {
        if (_on_pause || _on_auto_pause) {
            return;
        }

        _on_auto_pause = true;
        _pause_at = System.currentTimeMillis();
        _auto_pause_locs.clear();
    }

    private void autoPauseOff() {
        if (_on_pause) {
            return;
        }

        _on_auto_pause = false;
        if (_pause_at > 0) {
            _total_pause_time += System.currentTimeMillis() - _pause_at;
        }
        _pause_at = 0;
        _auto_pause_locs.clear();
    }

    /**
     * With stopAutoPause true nothing changes. A running auto pause becomes a manual one and keeps
     * its _pause_at, so the time counts from the auto pause start: auto at 100 s, manual at 160 s
     * and pauseOff at 200 s add 100 s.
     */
    public void pauseOn(boolean stopAutoPause) {
        if (stopAutoPause) {
            return;
        }

        _on_pause = true;

        if (_on_auto_pause) {
            _on_auto_pause = false;
        }

        if (_pause_at == 0)
            _pause_at = System.currentTimeMillis();

        _auto_pause_locs.clear();
    }

    public void pauseOff(boolean stopAutoPause) {
        if (stopAutoPause) {
            return;
        }

        _on_auto_pause = false;

        _on_pause = false;
        if (_pause_at > 0) {
            _total_pause_time += System.currentTimeMillis() - _pause_at;
        }

        _pause_at = 0;
        _auto_pause_locs.clear();
    }

    /**
     * Returns true when loc counts as moving and tracking is active, and false while paused or
     * while fixes are buffered. Slow fixes at 0.1, 0.2 and 0.1 m/s buffer the first two; the third
     * passes the first buffered fix to goodLocation and enters auto pause. A fast fix before the
     * third clears the buffer and returns true.
     */
    public boolean autoPause(Location loc) {
        if (_on_pause) {
            return false;
        }

        if (!_auto_pause_enabled) {
            return true;
        }

        if (_on_auto_pause) {
            if (loc.getSpeed() < AUTO_PAUSE_SPEED_THREAD) {
                _auto_pause_locs.clear();
                return false;
            }

            // Leaving auto pause takes three fast fixes in a row. The two buffered fixes are
            // replayed through goodLocation, and the third falls through to return true.
            if (_auto_pause_locs.size() >= 2) {
                for (int idx = 0; idx < _auto_pause_locs.size(); ++idx) {
                    if (_evt != null) {
                        _evt.goodLocation(_auto_pause_locs.get(idx));
                    }
                }
                autoPauseOff();
                if (_evt != null) {
                    _evt.autoPauseOff();
                }
            } else {
                _auto_pause_locs.add(loc);
                return false;
            }
        } else {
            if (loc.getSpeed() >= AUTO_PAUSE_SPEED_THREAD) {
                _auto_pause_locs.clear();
                return true;
            }

            if (_auto_pause_locs.size() >= 2) {
                if (_evt != null) {
                    _evt.goodLocation(_auto_pause_locs.get(0));
                }
                autoPauseOn();
                if (_evt != null) {
                    _evt.autoPauseOn();
                }
                return false;
            } else {
                _auto_pause_locs.add(loc);
                return false;
            }
        }

        return true;
    }

    public boolean currentOnPause() {
        if (_on_pause || _on_auto_pause) {
            return true;
        }
        return false;
    }

    public long getPauseAt() {
        return _pause_at;
    }

    public long getTotalPauseTime() {
        if (_pause_at == 0) {
            return _total_pause_time;
        }
        // Adds the running pause: a total of 30000 ms and a pause started 5000 ms ago give 35000.
        return _total_pause_time + System.currentTimeMillis() - _pause_at;
    }

    public void clearAutoPauseLocs() {
        _auto_pause_locs.clear();
    }

    /**
     * Returns the live buffer itself, so a caller's changes affect auto pause detection.
     */
    public ArrayList<Location> getAutoPauseLocs() {
        return _auto_pause_locs;
    }
}
