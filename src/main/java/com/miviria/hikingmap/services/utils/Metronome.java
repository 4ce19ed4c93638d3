package com.miviria.hikingmap.services.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.IOException;

/**
 * Plays a beat sound from the app's assets every delay ms on its own thread, from start to stop.
 */
public class Metronome {
    private static final String TAG = "Metronome";

    private final Context _ctx;
    private final String _asset;
    private int _delay = 500;
    private float _left_vol = 1.0f;
    private float _right_vol = 1.0f;
    /**
     * When true the beat goes on while the workout is paused.
     */
    private boolean _continue = true;
    private volatile boolean _paused = false;

    private volatile SoundPool _pool;
    private volatile int _sound_id = 0;
    private HandlerThread _thread;
    private volatile Handler _handler;

    private final Runnable _beat = new Runnable() {
        @Override
        public void run() {
            Handler handler = _handler;
            SoundPool pool = _pool;
            if (handler == null || pool == null) {
                return;
            }
            if (!_paused && _sound_id != 0) {
                pool.play(_sound_id, _left_vol, _right_vol, 1, 0, 1.0f);
            }
            handler.postDelayed(this, _delay);
        }
    };

    public Metronome(Context ctx, String asset) {
        _ctx = ctx;
        _asset = asset;
    }

    public void setContiune(boolean c) {
        _continue = c;
    }

    /**
     * Milliseconds between beats.
     */
    public void setDelay(int delay) {
        _delay = delay;
    }

    /**
     * 0.0 to 1.0 for each channel.
     */
    public void setVolume(float left, float right) {
        _left_vol = left;
        _right_vol = right;
    }

    public void start() {
        if (_thread != null) {
            return;
        }
        _pool = new SoundPool.Builder().setMaxStreams(1)
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build())
                .build();
        try {
            AssetFileDescriptor afd = _ctx.getAssets().openFd(_asset);
            _sound_id = _pool.load(afd, 1);
            afd.close();
        } catch (IOException e) {
            Log.e(TAG, "Can't load " + _asset, e);
        }
        _thread = new HandlerThread("metronome");
        _thread.start();
        _handler = new Handler(_thread.getLooper());
        _handler.post(_beat);
    }

    /**
     * The pool is released on the beat thread, after the last beat.
     */
    public void stop() {
        if (_thread == null) {
            return;
        }
        final HandlerThread thread = _thread;
        final Handler handler = _handler;
        final SoundPool pool = _pool;
        _thread = null;
        _handler = null;
        _pool = null;
        _sound_id = 0;
        handler.removeCallbacks(_beat);
        handler.post(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(_beat);
                pool.release();
                thread.quit();
            }
        });
    }

    /**
     * Silences the beat while on, unless it is set to continue during pauses.
     */
    public void pause(boolean on) {
        _paused = on && !_continue;
    }
}
