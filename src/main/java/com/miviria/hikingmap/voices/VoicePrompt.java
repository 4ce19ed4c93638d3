package com.miviria.hikingmap.voices;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.Semaphore;

/**
 * Spoken workout prompts, put together from voice clips in the app's assets (VOICE_DIR) and played
 * one prompt after another on the shared instance's thread. A clip that is missing is skipped.
 *
 * add takes: priority (1 goes before waiting prompts, 2 after them), sport type (0 running, told
 * as pace; 1 others, told as speed), unit (1 km, 2 mile), the prompt (0 status, 1 start, 2 pause,
 * 3 resume, 4 finish, 6 speed check, 7 lap), active seconds, distance in km, speed in km/h,
 * whether to add an encouragement, calories (told when above 0) and the lap number.
 */
public class VoicePrompt {
    private static final String TAG = "VoicePrompt";
    public static final String VOICE_DIR = "ch/voice/";

    private static AssetManager _assets = null;
    private static VoicePrompt _instance = null;
    private static int _users = 0;

    private final LinkedBlockingDeque<ArrayList<String>> _queue = new LinkedBlockingDeque<>();
    private Thread _thread = null;

    private VoicePrompt() {
    }

    /**
     * The assets the clips are read from; call before getInstance.
     */
    public static void setting(AssetManager assets) {
        _assets = assets;
    }

    /**
     * The shared instance; every getInstance needs its freeInstance.
     */
    public static synchronized VoicePrompt getInstance(Context ctx) {
        if (_instance == null) {
            _instance = new VoicePrompt();
        }
        _users++;
        return _instance;
    }

    /**
     * When the last user frees it, the player thread stops and waiting prompts are dropped.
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

    public synchronized void start() {
        if (_thread != null) {
            return;
        }
        _thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        for (String clip : _queue.take()) {
                            play(clip);
                        }
                    }
                } catch (InterruptedException e) {
                    // stopped
                }
            }
        }, "voice_prompt");
        _thread.start();
    }

    private synchronized void stop() {
        if (_thread != null) {
            _thread.interrupt();
            _thread = null;
        }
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
        ArrayList<String> clips = compose(sportType, unitType, prompt, seconds, distance, speed, encourage, calories, lap);
        if (clips.isEmpty()) {
            return;
        }
        if (priority <= 1) {
            vp._queue.addFirst(clips);
        } else {
            vp._queue.addLast(clips);
        }
    }

    /**
     * The clip names of one prompt, in speaking order.
     */
    static ArrayList<String> compose(int sportType, int unitType, int prompt, int seconds, double distance,
                                     double speed, boolean encourage, float calories, int lap) {
        ArrayList<String> clips = new ArrayList<>();
        boolean mile = unitType == 2;
        if (mile) {
            distance *= 0.621371192;
            speed *= 0.621371192;
        }
        switch (prompt) {
            case 0:
            case 7:
                if (prompt == 7) {
                    clips.add("lap");
                    number(clips, lap);
                }
                clips.add("time");
                duration(clips, seconds);
                clips.add("distance");
                decimal(clips, distance);
                clips.add(mile ? "mile" : "km");
                pace(clips, sportType, speed, mile);
                break;
            case 1:
                clips.add("start");
                break;
            case 2:
                clips.add("pause");
                break;
            case 3:
                clips.add("resume");
                break;
            case 4:
                clips.add("finish");
                break;
            case 6:
                pace(clips, sportType, speed, mile);
                break;
            default:
                break;
        }
        if (calories > 0) {
            clips.add("calories");
            number(clips, (int) calories);
            clips.add("kcal");
        }
        if (encourage) {
            clips.add("encourage");
        }
        return clips;
    }

    /**
     * Runners hear their pace per km (or mile), everyone else the speed.
     */
    private static void pace(ArrayList<String> clips, int sportType, double speed, boolean mile) {
        if (speed <= 0) {
            return;
        }
        if (sportType == 0) {
            clips.add("pace");
            duration(clips, (int) Math.round(3600 / speed));
        } else {
            clips.add("speed");
            decimal(clips, speed);
            clips.add(mile ? "mph" : "kmh");
        }
    }

    private static void duration(ArrayList<String> clips, int seconds) {
        int h = seconds / 3600;
        int m = seconds / 60 % 60;
        int s = seconds % 60;
        if (h > 0) {
            number(clips, h);
            clips.add("hour");
        }
        if (m > 0) {
            number(clips, m);
            clips.add("minute");
        }
        if (s > 0 || seconds == 0) {
            number(clips, s);
            clips.add("second");
        }
    }

    /**
     * One decimal, e.g. 3.46 as "3 point 5".
     */
    private static void decimal(ArrayList<String> clips, double value) {
        long tenths = Math.round(value * 10);
        number(clips, (int) (tenths / 10));
        if (tenths % 10 != 0) {
            clips.add("point");
            clips.add("n" + (tenths % 10));
        }
    }

    /**
     * Read the Chinese way: 2305 as 2 thousand 3 hundred 0 5, 15 as ten 5.
     */
    private static void number(ArrayList<String> clips, int n) {
        if (n < 10) {
            clips.add("n" + Math.max(n, 0));
            return;
        }
        if (n >= 10000) {
            number(clips, n / 10000);
            clips.add("n10000");
            if (n % 10000 != 0) {
                if (n % 10000 < 1000) {
                    clips.add("n0");
                }
                number(clips, n % 10000);
            }
            return;
        }
        int[] units = { 1000, 100, 10 };
        boolean zero = false;
        boolean first = true;
        for (int unit : units) {
            int d = n / unit % 10;
            if (d == 0) {
                zero = !first;
                continue;
            }
            if (zero) {
                clips.add("n0");
                zero = false;
            }
            if (!(unit == 10 && d == 1 && first)) {
                clips.add("n" + d);
            }
            clips.add("n" + unit);
            first = false;
        }
        if (n % 10 != 0) {
            if (zero) {
                clips.add("n0");
            }
            clips.add("n" + (n % 10));
        }
    }

    /**
     * Plays one clip to its end on the calling thread.
     */
    private void play(String clip) throws InterruptedException {
        AssetManager assets = _assets;
        if (assets == null) {
            return;
        }
        AssetFileDescriptor afd;
        try {
            afd = assets.openFd(VOICE_DIR + clip + ".wav");
        } catch (IOException e) {
            Log.w(TAG, "No clip " + clip);
            return;
        }
        final Semaphore done = new Semaphore(0);
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    done.release();
                }
            });
            player.prepare();
            player.start();
            done.acquire();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Can't play " + clip, e);
        } finally {
            player.release();
            try {
                afd.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }
}
