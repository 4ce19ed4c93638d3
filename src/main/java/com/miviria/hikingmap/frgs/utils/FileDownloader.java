/*
 * Downloads a URL to a file path on a single background thread and reports progress, completion or
 * failure through a callback. Each callback method is posted through a handler bound to the main
 * looper. Every downloadFile call is queued on the same one-thread executor, so downloads run one
 * after another in submission order. The worker streams the body to the destination in 1024-byte
 * chunks, and each event crosses to the main thread through notifyProgress, notifyComplete or
 * notifyError.
 */
package com.miviria.hikingmap.frgs.utils;

import android.os.Handler;
import android.os.Looper;

import com.miviria.hikingmap.utils.consts.Consts;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileDownloader {
    private static String TAG = "FileDownloader";
    private static final int BUFFER_SIZE = 1024;
    private static final int THREAD_NUM = 1;

    /**
     * Has a single worker thread, so a queued download waits until the current one finishes.
     */
    private ExecutorService executorService;
    /**
     * Bound to the main looper, so posted callbacks run on the UI thread in the order they were
     * posted.
     */
    private Handler handler;

    public FileDownloader() {
        executorService = Executors.newFixedThreadPool(THREAD_NUM);
        handler = new Handler(Looper.getMainLooper());
    }

    public void downloadFile(final String fileUrl, final String destinationPath, final DownloadCallback callback) {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                InputStream inputStream = null;
                FileOutputStream outputStream = null;
                try {
                    URL url = new URL(fileUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();

                    // Returns -1 when the server sends no length. In that case no progress is
                    // reported, only completion or an error.
                    int fileSize = connection.getContentLength();
                    inputStream = new BufferedInputStream(url.openStream());
                    outputStream = new FileOutputStream(destinationPath);

                    byte[] buffer = new byte[BUFFER_SIZE];
                    int totalBytesRead = 0;
                    int bytesRead = 0;

                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        totalBytesRead += bytesRead;
                        outputStream.write(buffer, 0, bytesRead);

                        if (fileSize > 0) {
                            // Multiplying by 100L makes the product a long, so it cannot overflow
                            // before the division. For example, 51200 bytes read of 204800 gives
                            // 5120000 / 204800 = 25.
                            int progress = (int) ((totalBytesRead * 100L) / fileSize);
                            // When the size is known, one post is made per buffer read, so the same
                            // percentage can be reported many times.
                            notifyProgress(callback, progress);
                        }
                    }

                    outputStream.flush();
                    outputStream.close();
                    inputStream.close();
                    connection.disconnect();

                    // Posted only after the streams are flushed and closed, so the file is
                    // complete when the callback sees it.
                    notifyComplete(callback);
                } catch (IOException e) {
                    notifyError(callback, e);
                } finally {
                    Consts.closeQuietly(outputStream);
                    Consts.closeQuietly(inputStream);
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * The percentage is captured as a final value, so the posted runnable reports the figure from
     * this read even if later reads have moved on.
     */
    private void notifyProgress(final DownloadCallback callback, final int progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onProgressUpdate(progress);
            }
        });
    }

    private void notifyComplete(final DownloadCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onDownloadComplete();
            }
        });
    }

    private void notifyError(final DownloadCallback callback, final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(e);
            }
        });
    }

    /**
     * onProgressUpdate receives whole percentages of the reported content length and is only
     * called when that length is positive.
     */
    public interface DownloadCallback {
        void onProgressUpdate(int progress);
        void onDownloadComplete();
        void onError(Exception e);
    }



}
