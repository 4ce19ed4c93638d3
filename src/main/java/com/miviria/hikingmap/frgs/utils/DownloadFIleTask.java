/*
 * Downloads the resource at a given URL on a background thread and saves it in the folder that
 * MwPref.getM1Folder() returns. The constructor decides the local file name up front. URLs
 * containing the firmware download path are saved under one fixed temporary zip name, and other
 * URLs keep their last path segment. doInBackground returns true once the input stream reaches its
 * end and false if any exception is thrown, and the finally block closes both streams either way.
 */
package com.miviria.hikingmap.frgs.utils;

import android.os.AsyncTask;

import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFIleTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "DownloadFIleTask";
    private MwPref mwPref;
    private String urlString;
    private boolean isDownloadFirmware = false;
    public DownloadFIleTask(MwPref mwPref, String urlString) {
        super();
        this.mwPref = mwPref;
        this.urlString = urlString;
        // This is a plain substring match, so the marker counts wherever it appears in the URL,
        // including the query string.
        if (urlString.contains("/download/firmware/"))
            isDownloadFirmware = true;
    }
    @Override
    protected Boolean doInBackground(Void... voids) {
        InputStream input = null;
        OutputStream output = null;
        try {
            URL url = new URL(urlString);
            URLConnection conexion = url.openConnection();
            conexion.connect();
            conexion.getContentLength();
            input = new BufferedInputStream(url.openStream(), 8192);

            if (!isDownloadFirmware) {
                // Takes everything after the last slash. For example, a URL ending in
                // /maps/area.map is saved as area.map.
                String strFile = urlString.substring(urlString.lastIndexOf('/') + 1);
                output = new FileOutputStream(mwPref.getM1Folder() + File.separator + strFile);
            }
            else {
                // Each firmware download reuses this one name, so a new firmware download
                // overwrites the previous file.
                output = new FileOutputStream(mwPref.getM1Folder() + File.separator + "tempfile.zip");
            }
            byte data[] = new byte[1024];
            int count;
            while ((count = input.read(data)) != -1)
                output.write(data, 0, count);

            output.flush();
            output.close();
            input.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on both the success and the failure path, so the streams of a partly written
            // file are still released when the copy throws.
            Consts.closeQuietly(output);
            Consts.closeQuietly(input);
        }
    }
}
