/*
 * Downloads a file from a URL into the app's download folder on a background thread and reports
 * progress through a callback. The constructor resolves the MwPref from the activity.
 * doInBackground reads the content length, deletes any existing file with the same guessed name,
 * and copies the body in 1 KB chunks while computing a whole-number percentage. Progress is sent
 * only when that percentage rises and ends in 9. The method returns true once the copy completes
 * and false on any exception, and finally closes both streams and disconnects an HTTP connection.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.URLUtil;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFIleNewTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = DownloadFIleNewTask.class.getSimpleName();
    private String urlString;
    private Context mContext;
    private MwPref mwPref;
    /**
     * Highest percentage reached so far; it starts at 0, so a value is considered only when it
     * increases.
     */
    private int percent = 0;


    public interface TaskCallback {
        void updateProgress(int progress);
    }

    private TaskCallback callback = null;

    public void setTaskCallback(TaskCallback cb) {
        callback = cb;
    }

    public DownloadFIleNewTask(Context context, String url) {
        urlString = url;
        mContext = context;
        // Resolved in the constructor, so the context must already be an MWMainActivity when the
        // task is created, and a failed cast throws on the calling thread.
        mwPref = ((MWMainActivity) mContext).getPref();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        URLConnection conn = null;
        InputStream input = null;
        OutputStream output = null;
        try {
            URL url = new URL(urlString);
            conn = url.openConnection();
            conn.connect();

            int lenghtOfFile = conn.getContentLength();
            // url.openStream opens its own connection for the body; conn supplies only the content
            // length and is disconnected in finally.
            input = new BufferedInputStream(url.openStream(), 8192);

            // Only the URL is used to derive the name, because no content-disposition header or
            // MIME type is passed.
            String fileName = URLUtil.guessFileName(urlString, null, null);
            // Any earlier download with the same name is removed before the new file is written.
            if (Consts.isDownloadFileExists(mContext, fileName)) {
                Consts.deleteFile(mwPref, fileName);
            }

            String folder = mwPref.getDownloadFolder();
            output = new FileOutputStream(folder + File.separator + fileName);

            byte data[] = new byte[1024];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                total += count;
                // The product is computed as a long, so large files do not overflow an int before
                // the division; for example, 5,000 of 20,000 bytes gives 500,000 / 20,000 = 25.
                int p = (int) (total * 100L / lenghtOfFile);
                if (p > percent) {
                    percent = p;
                    if (callback != null) {
                        // Only 9, 19, ..., 99 can be sent, and a jump that skips one of them, such
                        // as 18 to 21, sends nothing for that step.
                        if (percent % 10 == 9) {  // report roughly once per 10%
                            callback.updateProgress(percent);
                        }
                    }
                }
                output.write(data, 0, count);
            }

            // These closes cover the normal path; the closeQuietly calls in finally cover paths
            // that throw before reaching them.
            output.flush();
            output.close();
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            Consts.closeQuietly(output);
            Consts.closeQuietly(input);
            // disconnect exists only on HttpURLConnection, so other connection types are left as
            // they are.
            if (conn instanceof HttpURLConnection) {
                ((HttpURLConnection) conn).disconnect();
            }
        }

        return true;
    }
}
