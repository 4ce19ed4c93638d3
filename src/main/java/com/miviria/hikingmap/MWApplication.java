/*
 * Application object that holds lazily created per-process helpers: two file loggers, a reader for
 * the debug log, and one shared layout for an overlay window. Both loggers and getDebugContent
 * build their file location from the log subfolder stored in MwPref, so the debug log that
 * getDebugLogger writes to is the file that getDebugContent reads back. The static flag below is
 * set by activities from their resume and pause callbacks and is read through isActivityVisible.
 */
package com.miviria.hikingmap;

import android.graphics.PixelFormat;
import android.view.WindowManager;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.miviria.hikingmap.utils.M1Logger;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class MWApplication extends MultiDexApplication {

    private FirebaseAnalytics mFirebaseAnalytics;
    private M1Logger logger;
    private M1Logger debugLogger;
    private WindowManager.LayoutParams wmParams = null;

    /**
     * Creates the service logger on first call and returns the same instance after that. When no
     * log subfolder is set, it passes a null file name to M1Logger.
     */
    public M1Logger getLogger() {
        if( logger == null ) {
            MwPref pref = new MwPref(this);
            String file_name = null;
            if(pref.getLogSubFolder()!=null){
                file_name = pref.getLogSubFolder()+ File.separator+"m1log_service.log";
            }
            logger = new M1Logger(MWApplication.class,file_name);
        }
        return logger;
    }

    /**
     * Works like getLogger but writes to mw_debug.log. getDebugContent reads that same file name
     * from the same subfolder.
     */
    public M1Logger getDebugLogger() {
        if( debugLogger == null ) {
            MwPref pref = new MwPref(this);
            String file_name = null;
            if(pref.getLogSubFolder()!=null){
                file_name = pref.getLogSubFolder()+ File.separator+"mw_debug.log";
            }
            debugLogger = new M1Logger(MWApplication.class,file_name);
        }
        return debugLogger;
    }

    /**
     * Returns the whole debug log with each line ending in '\n'. If the file does not exist it
     * returns the fixed text "file not exists". If reading fails partway, it returns the text read
     * up to that point.
     */
    public String getDebugContent(){
        MwPref pref = new MwPref(this);
        // With a null subfolder, File(null, child) resolves to the bare relative name
        // "mw_debug.log".
        File log_file = new File(pref.getLogSubFolder(),"mw_debug.log");
        if( log_file.isFile()){
            StringBuilder text = new StringBuilder();
            try {
                BufferedReader br = new BufferedReader(new FileReader(log_file));

                String line;
                while ((line = br.readLine()) != null) {
                    text.append(line);
                    text.append('\n');
                }
                br.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            return text.toString();
        }else {
            return "file not exists";
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * Builds the overlay parameters once and hands the same object to every caller, so any change
     * a caller makes is seen by later callers. The window wraps its content, takes neither focus
     * nor touches, is placed in screen coordinates and is translucent. Adding an overlay window of
     * this type needs the draw-over-other-apps permission.
     */
    public WindowManager.LayoutParams getMywmParams() {
        if(wmParams == null){
            wmParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,        // Width
                    WindowManager.LayoutParams.WRAP_CONTENT,        // Height
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.TRANSLUCENT
            );
        }
        return wmParams;
    }

    /**
     * Static, so one value is shared by every activity that reports its state here.
     */
    private static boolean activityVisible;// Variable that will check the current activity state

    public static boolean isActivityVisible() {
        return activityVisible;// return true or false
    }

    public static void activityResumed() {
        activityVisible = true;// this will set true when activity resumed
    }

    public static void activityPaused() {
        activityVisible = false;// this will set false when activity paused
    }
}
