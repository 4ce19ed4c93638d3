package com.miviria.hikingmap.utils.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads a remote image into an ImageView on a background thread. In CORRECT mode a view remembers
 * only its latest download: an earlier one for the same view is cancelled, and a result that
 * arrives for a view that has since asked for another URL is dropped, so a reused view never shows
 * a stale image.
 */
public class ImageDownloader {
    private static final String TAG = ImageDownloader.class.getSimpleName();

    public enum Mode { CORRECT }

    private static final Map<ImageView, BitmapDownloaderTask> pending = new WeakHashMap<>();
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private Mode mode = Mode.CORRECT;

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /**
     * With useCache, a bitmap already fetched for this URL is shown at once and a new one is kept
     * for later calls; without it the image is always fetched. A failed fetch leaves the view as it
     * is.
     */
    public void download(String url, ImageView imageView, boolean useCache) {
        if (useCache) {
            Bitmap cached = cache.get(url);
            if (cached != null) {
                forget(imageView);
                imageView.setImageBitmap(cached);
                return;
            }
        }
        forget(imageView);
        BitmapDownloaderTask task = new BitmapDownloaderTask(url, imageView, useCache);
        synchronized (pending) {
            pending.put(imageView, task);
        }
        task.execute();
    }

    private void forget(ImageView imageView) {
        synchronized (pending) {
            BitmapDownloaderTask old = pending.remove(imageView);
            if (old != null && mode == Mode.CORRECT)
                old.cancel(true);
        }
    }

    private static Bitmap fetch(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            InputStream is = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (Exception e) {
            Log.w(TAG, "fetch failed: " + url, e);
            return null;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    private static class BitmapDownloaderTask extends AsyncTask<Void, Void, Bitmap> {
        private final String url;
        private final WeakReference<ImageView> viewRef;
        private final boolean useCache;

        BitmapDownloaderTask(String url, ImageView imageView, boolean useCache) {
            this.url = url;
            this.viewRef = new WeakReference<>(imageView);
            this.useCache = useCache;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return fetch(url);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (isCancelled() || bitmap == null)
                return;
            if (useCache)
                cache.put(url, bitmap);
            ImageView imageView = viewRef.get();
            if (imageView == null)
                return;
            synchronized (pending) {
                // Only the view's latest request may set its image.
                if (pending.get(imageView) != this)
                    return;
                pending.remove(imageView);
            }
            imageView.setImageBitmap(bitmap);
        }
    }
}
