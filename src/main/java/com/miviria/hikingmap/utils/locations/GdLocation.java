/*
 * Each source has its own Listener, and both share the _location field and the one Event.
 * requestUpdateLoc and onPause start and stop the updates, and _requested keeps either one from
 * acting twice in a row. onResume only calls requestUpdateLoc, so a screen pairs onResume with
 * onPause. getLocation reads the stored fix first and asks the LocationManager only when no fix
 * has come in yet.
 */
package com.miviria.hikingmap.utils.locations;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.miviria.hikingmap.R;

/**
 * Location updates for a screen: fixes from GPS and the network while resumed, passed to the
 * Event with the source they came from (GPS or NETWORK), and GPS status changes.
 */
public class GdLocation {
    private static final String TAG = "GdLocation";
    public static final int GPS = 1;
    public static final int NETWORK = 2;
    /**
     * Minimum time between updates, in ms. It is passed with a minimum distance of 0, so only time
     * limits how often fixes arrive.
     */
    private static final long MIN_TIME = 1000;

    public interface Event {
        void onLocationChanged(int what, Location location);
        void onProviderDisabled(int where);
        void onProviderEnabled(int where);
        void onStatusChanged(int what, int state, Bundle bundle);
        /**
         * One of GpsStatus.GPS_EVENT_STARTED, _STOPPED, _FIRST_FIX, _SATELLITE_STATUS.
         */
        void onGPSStatusEvent(int event);
    }

    private final Context _ctx;
    private final Event _evt;
    private final LocationManager _lm;
    /**
     * The newest fix from either source. onPause does not clear it, so getLocation can return a
     * fix from before the pause.
     */
    private Location _location = null;
    /**
     * True between a request that got through and the next onPause. A second requestUpdateLoc does
     * nothing, and onPause without a request removes nothing.
     */
    private boolean _requested = false;

    /**
     * The _what value tags every callback with GPS or NETWORK, so the Event can tell the sources
     * apart. The provider string given by the platform is not passed on.
     */
    private class Listener implements LocationListener {
        private final int _what;

        Listener(int what) {
            _what = what;
        }

        @Override
        public void onLocationChanged(Location location) {
            // Both listeners write here, so a network fix replaces a GPS fix and the reverse.
            _location = location;
            if (_evt != null) {
                _evt.onLocationChanged(_what, location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (_evt != null) {
                _evt.onStatusChanged(_what, status, extras);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            if (_evt != null) {
                _evt.onProviderEnabled(_what);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (_evt != null) {
                _evt.onProviderDisabled(_what);
            }
        }
    }

    private final Listener _gps_listener = new Listener(GPS);
    private final Listener _network_listener = new Listener(NETWORK);

    /**
     * Turns the GnssStatus callbacks into the older GpsStatus event codes, so Event gets one int
     * per change. The time to first fix is dropped.
     */
    private final GnssStatus.Callback _gnss_callback = new GnssStatus.Callback() {
        @Override
        public void onStarted() {
            gpsEvent(GpsStatus.GPS_EVENT_STARTED);
        }

        @Override
        public void onStopped() {
            gpsEvent(GpsStatus.GPS_EVENT_STOPPED);
        }

        @Override
        public void onFirstFix(int ttffMillis) {
            gpsEvent(GpsStatus.GPS_EVENT_FIRST_FIX);
        }

        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            gpsEvent(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
        }
    };

    public GdLocation(Context ctx, Event evt) {
        _ctx = ctx;
        _evt = evt;
        _lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
    }

    private void gpsEvent(int event) {
        if (_evt != null) {
            _evt.onGPSStatusEvent(event);
        }
    }

    public boolean isGPSEnable() {
        return _lm != null && _lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Asks the user to turn on GPS in the location settings.
     */
    public void createGpsDisabledAlert() {
        new AlertDialog.Builder(_ctx)
                .setMessage(R.string.gd_enable_gps)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        _ctx.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Starts the updates from every enabled source; without the location permission nothing
     * starts.
     */
    public void requestUpdateLoc() {
        if (_lm == null || _requested) {
            return;
        }
        try {
            if (_lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // Updates are delivered on the main looper, so the Event calls and the writes to
                // _location run on the main thread.
                _lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, 0, _gps_listener, Looper.getMainLooper());
                _lm.registerGnssStatusCallback(_gnss_callback);
            }
            if (_lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                _lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, 0, _network_listener, Looper.getMainLooper());
            }
            // This is set even when neither source was enabled. Turning GPS on later then starts
            // nothing until onPause and requestUpdateLoc run again.
            _requested = true;
        } catch (SecurityException e) {
            // _requested stays false here, so the next onResume tries again.
            Log.e(TAG, "No location permission", e);
        }
    }

    public void onResume() {
        requestUpdateLoc();
    }

    public void onPause() {
        if (_lm == null || !_requested) {
            return;
        }
        // Removing a listener that was never registered is allowed, so both sources are removed
        // whichever ones were started.
        _lm.removeUpdates(_gps_listener);
        _lm.removeUpdates(_network_listener);
        _lm.unregisterGnssStatusCallback(_gnss_callback);
        _requested = false;
    }

    /**
     * The latest fix received, else the last known GPS or network fix, or null.
     */
    public Location getLocation() {
        if (_location != null) {
            return _location;
        }
        if (_lm == null) {
            return null;
        }
        try {
            // GPS comes first. A network fix is used only when there is no last known GPS fix.
            Location gps = _lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return gps != null ? gps : _lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            // getLastKnownLocation throws without the location permission, and that case gives
            // null.
            return null;
        }
    }
}
