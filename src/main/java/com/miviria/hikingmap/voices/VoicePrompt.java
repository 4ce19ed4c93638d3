package com.miviria.hikingmap.voices;

import android.content.Context;
import android.content.res.AssetManager;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import com.miviria.hikingmap.R;

import java.text.DecimalFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;

/**
 * Spoken workout prompts: the text of each prompt is put together from the app's strings and
 * spoken through Android's TextToSpeech, one prompt after another. Prompts given before the speech
 * engine is ready wait for it.
 *
 * add takes: priority (1 goes before prompts still waiting, 2 after them), sport type (0 running,
 * told as pace; 1 others, told as speed), unit (1 km, 2 mile), the prompt (0 status, 1 start,
 * 2 pause, 3 resume, 4 finish, 6 speed check, 7 lap), active seconds, distance in km, speed in
 * km/h, whether to add an encouragement, calories (told when above 0) and the lap number.
 */
public class VoicePrompt implements TextToSpeech.OnInitListener {
    private static VoicePrompt _instance = null;
    private static int _users = 0;

    private final Context _ctx;
    private final ArrayDeque<String> _queue = new ArrayDeque<>();
    private TextToSpeech _tts = null;
    private boolean _ready = false;

    private VoicePrompt(Context ctx) {
        _ctx = ctx.getApplicationContext();
    }

    /**
     * The prompts are spoken, not played from assets: nothing to set.
     */
    public static void setting(AssetManager assets) {
    }

    /**
     * The shared instance; every getInstance needs its freeInstance.
     */
    public static synchronized VoicePrompt getInstance(Context ctx) {
        if (_instance == null) {
            _instance = new VoicePrompt(ctx);
        }
        _users++;
        return _instance;
    }

    /**
     * When the last user frees it, the speech engine is shut down and waiting prompts are dropped.
     */
    public static synchronized void freeInstance(VoicePrompt vp) {
        if (vp == null || vp != _instance) {
            return;
        }
        _users--;
        if (_users <= 0) {
            _users = 0;
            _instance.stop();
            _instance = null;
        }
    }

    /**
     * Starts the speech engine.
     */
    public synchronized void start() {
        if (_tts == null) {
            _tts = new TextToSpeech(_ctx, this);
        }
    }

    @Override
    public synchronized void onInit(int status) {
        _ready = status == TextToSpeech.SUCCESS && _tts != null;
        speakWaiting();
    }

    private synchronized void stop() {
        if (_tts != null) {
            _tts.shutdown();
            _tts = null;
        }
        _ready = false;
        _queue.clear();
    }

    /**
     * Queues a prompt on the shared instance; without one the prompt is dropped.
     */
    public static void add(int priority, int sportType, int unitType, int prompt, int seconds, double distance,
                           double speed, boolean encourage, float calories, int lap) {
        VoicePrompt vp;
        synchronized (VoicePrompt.class) {
            vp = _instance;
        }
        if (vp == null) {
            return;
        }
        String text = vp.compose(sportType, unitType, prompt, seconds, distance, speed, encourage, calories, lap);
        if (text.isEmpty()) {
            return;
        }
        synchronized (vp) {
            if (priority <= 1) {
                vp._queue.addFirst(text);
            } else {
                vp._queue.addLast(text);
            }
            vp.speakWaiting();
        }
    }

    /**
     * Hands the waiting prompts to the engine, in order, once it is ready.
     */
    private synchronized void speakWaiting() {
        while (_ready && !_queue.isEmpty()) {
            _tts.speak(_queue.poll(), TextToSpeech.QUEUE_ADD, null, null);
        }
    }

    /**
     * The text of one prompt.
     */
    private String compose(int sportType, int unitType, int prompt, int seconds, double distance,
                           double speed, boolean encourage, float calories, int lap) {
        ArrayList<String> parts = new ArrayList<>();
        boolean mile = unitType == 2;
        if (mile) {
            distance *= 0.621371192;
            speed *= 0.621371192;
        }
        switch (prompt) {
            case 0:
            case 7:
                if (prompt == 7) {
                    parts.add(_ctx.getString(R.string.voice_prompt_lap, lap));
                }
                parts.add(_ctx.getString(R.string.voice_prompt_time, duration(seconds)));
                parts.add(_ctx.getString(mile ? R.string.voice_prompt_distance_mile : R.string.voice_prompt_distance_km,
                        decimal(distance)));
                pace(parts, sportType, speed, mile);
                break;
            case 1:
                parts.add(_ctx.getString(R.string.voice_prompt_start));
                break;
            case 2:
                parts.add(_ctx.getString(R.string.voice_prompt_pause));
                break;
            case 3:
                parts.add(_ctx.getString(R.string.voice_prompt_resume));
                break;
            case 4:
                parts.add(_ctx.getString(R.string.voice_prompt_finish));
                break;
            case 6:
                pace(parts, sportType, speed, mile);
                break;
            default:
                break;
        }
        if (calories > 0) {
            parts.add(_ctx.getString(R.string.voice_prompt_calories, (int) calories));
        }
        if (encourage) {
            parts.add(_ctx.getString(R.string.voice_prompt_encourage));
        }
        return TextUtils.join(" ", parts);
    }

    /**
     * Runners hear their pace per km (or mile), everyone else the speed.
     */
    private void pace(ArrayList<String> parts, int sportType, double speed, boolean mile) {
        if (speed <= 0) {
            return;
        }
        if (sportType == 0) {
            parts.add(_ctx.getString(mile ? R.string.voice_prompt_pace_mile : R.string.voice_prompt_pace_km,
                    duration((int) Math.round(3600 / speed))));
        } else {
            parts.add(_ctx.getString(mile ? R.string.voice_prompt_speed_mile : R.string.voice_prompt_speed_km,
                    decimal(speed)));
        }
    }

    private String duration(int seconds) {
        int h = seconds / 3600;
        int m = seconds / 60 % 60;
        int s = seconds % 60;
        ArrayList<String> parts = new ArrayList<>();
        if (h > 0) {
            parts.add(_ctx.getString(h == 1 ? R.string.voice_prompt_hour : R.string.voice_prompt_hours, h));
        }
        if (m > 0) {
            parts.add(_ctx.getString(m == 1 ? R.string.voice_prompt_minute : R.string.voice_prompt_minutes, m));
        }
        if (s > 0 || seconds == 0) {
            parts.add(_ctx.getString(s == 1 ? R.string.voice_prompt_second : R.string.voice_prompt_seconds, s));
        }
        return TextUtils.join(" ", parts);
    }

    /**
     * One decimal, e.g. 3.46 as "3.5" and 3.04 as "3".
     */
    private static String decimal(double value) {
        return new DecimalFormat("0.#").format(value);
    }
}
