package com.miviria.hikingmap.utils;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logs to logcat under the given class's simple name and, when a file path is given, appends each
 * line with its time to that file (MWApplication.getDebugContent reads it back). A null path logs
 * to logcat only.
 */
public class M1Logger {
    private final String tag;
    private final String fileName;

    public M1Logger(Class<?> cls, String fileName) {
        this.tag = cls.getSimpleName();
        this.fileName = fileName;
    }

    public void error(String msg) {
        Log.e(tag, msg);
        if (fileName == null)
            return;
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // Appends, so the file keeps every line until someone deletes it. Write failures are only
        // printed.
        synchronized (M1Logger.class) {
            try (FileWriter writer = new FileWriter(fileName, true)) {
                writer.write(time + " E/" + tag + ": " + msg + "\n");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
