package com.miviria.hikingmap.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The binder interface of TrackRecordingService, in the shape AIDL gives it. The service runs in
 * the app's process, so Stub is an in-process binder and asInterface hands back the service's own
 * implementation.
 */
public interface ITrackRecordingService extends IInterface {

    boolean isRecording() throws RemoteException;

    /**
     * Id of the track being recorded, -1 when not recording.
     */
    long getRecordingTrackId() throws RemoteException;

    /**
     * Ends the track being recorded and saves it with its statistics.
     */
    void endCurrentTrack() throws RemoteException;

    void pauseOn() throws RemoteException;

    void pauseOff() throws RemoteException;

    /**
     * True during a pause asked for with pauseOn.
     */
    boolean isPause() throws RemoteException;

    /**
     * System time the current pause began, 0 when not paused.
     */
    long getPauseStartTime() throws RemoteException;

    /**
     * Time spent paused so far in ms, the running pause included.
     */
    long getPauseTotalTime() throws RemoteException;

    /**
     * Brings auto pause in line with the setting; called on every tick of the recording screen.
     */
    void autoPause() throws RemoteException;

    abstract class Stub extends Binder implements ITrackRecordingService {
        private static final String DESCRIPTOR = "com.miviria.hikingmap.services.ITrackRecordingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service's implementation behind the binder, or null for a binder of another process.
         */
        public static ITrackRecordingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ITrackRecordingService) {
                return (ITrackRecordingService) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
