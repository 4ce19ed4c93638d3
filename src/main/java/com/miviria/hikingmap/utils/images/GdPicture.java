package com.miviria.hikingmap.utils.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class GdPicture {

    /**
     * Decodes the file so that it fits within maxWidth x maxHeight, keeping its aspect ratio; a
     * smaller image keeps its own size. Returns null if the file is missing or cannot be decoded.
     */
    public static Bitmap getBitmap(String pathName, int maxWidth, int maxHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0)
            return null;

        // Power-of-two sampling first keeps the decoded bitmap small; the exact size comes from
        // the scaling below.
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= maxWidth && opts.outHeight / (sample * 2) >= maxHeight)
            sample *= 2;
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, opts);
        if (bitmap == null)
            return null;

        // The larger ratio decides, so both sides end up within the bounds. For example,
        // 1200x800 into 400x400 gives 3 and 2, so the result is 400x266.
        double scale = Math.max((double) bitmap.getWidth() / maxWidth, (double) bitmap.getHeight() / maxHeight);
        if (scale <= 1)
            return bitmap;
        int w = Math.max(1, (int) (bitmap.getWidth() / scale));
        int h = Math.max(1, (int) (bitmap.getHeight() / scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
        if (scaled != bitmap)
            bitmap.recycle();
        return scaled;
    }
}
