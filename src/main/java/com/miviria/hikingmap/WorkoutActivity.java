/*
 * Screen that shows the workout layout with its action bar hidden. It exposes a background
 * handler, a main-thread handler and preferences through getters, and it sets up the handler pair
 * in onCreate and tears it down in onDestroy. Volume keys change the music stream volume directly
 * and the menu key is swallowed. Back always finishes the activity.
 */
package com.miviria.hikingmap;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.miviria.hikingmap.utils.prefs.MwPref;

public class WorkoutActivity extends AppCompatActivity {
    private static final String TAG = "WorkoutActivity";

    MwPref _pref;
    private HandlerThread _bg_ht;
    private Handler _bg_h;
    private Handler _ui_h;
    AudioManager _audio;

    public Handler getBGHandler() {
        return _bg_h;
    }

    public Handler getUIHandler() {
        return _ui_h;
    }

    public MwPref getPref() {
        return _pref;
    }

    /**
     * Starts the background thread once. Its handler ignores messages, so only posted Runnables
     * run there. _ui_h binds to the looper of the calling thread, which is the main thread when
     * called from onCreate.
     */
    private void startHandler() {
        if( _bg_ht == null ) {
            _bg_ht = new HandlerThread("background_hander");
            _bg_ht.start();
            if( _bg_h == null ) {
                _bg_h = new Handler(_bg_ht.getLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                    }
                };
            }
            _ui_h = new Handler();
        }
    }

    private void stopHandler() {
        if( _bg_ht != null ) {
            // quit drops every pending message and Runnable, even ones already due, and nulling
            // the fields makes the getters return null afterwards.
            _bg_ht.quit();
            _bg_ht = null;
            _bg_h = null;
            _ui_h = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        Log.e(TAG,"setContentView(R.layout.activity_mwsport)");
        setContentView(R.layout.activity_mwsport);
        _pref = new MwPref(this);
        _audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        ActionBar ab = getSupportActionBar();
        ab.setTitle( R.string.workout );
        ab.setIcon( R.drawable.title_logo );
        ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_bg_color)));
        ab.hide();
        startHandler();
        findViews();
    }

    @Override
    public void onBackPressed() {
        // Finishes the activity directly and skips the default back-stack handling.
        this.finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopHandler();
    }

    void findViews() {
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Raises the music stream volume and shows the system volume panel. The key is
            // consumed even when _audio is null, so the system default never runs.
            case KeyEvent.KEYCODE_VOLUME_UP:
                if( _audio != null ) {
                    _audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                }
                return true;
            // Lowers the music stream volume under the same rules as volume up.
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if( _audio != null ) {
                    _audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                }
                return true;
            case KeyEvent.KEYCODE_MENU:
                return true;
            default:
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        return super.dispatchKeyEvent(event);
    }
}
