/*
 * Loads photos as bitmaps sized to a target rectangle, from either a file path or an input stream,
 * and holds the fields of one photo entry. Each getBitmap first calls the matching getScale, which
 * reads only the image bounds. It turns that ratio into an integer inSampleSize and then decodes
 * the pixels. The path version also reads the EXIF orientation, swaps the target box for quarter
 * turns, and center-crops and rotates the decoded image. The stream version returns the subsampled
 * image without cropping.
 */
package com.miviria.hikingmap.datas;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;

import com.miviria.hikingmap.utils.ios.GdFile;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PhotoItem {
	public String _id;

	public int _idx;

	public String url;

	public String urlThumbnail;

	public int width;

	public int height;

	// / <summary>
	// / 照片的說明
	// / </summary>
	public String description;

	public boolean _is_cert = false;

	public boolean _is_del = false;

	public BitmapDrawable _bd = null;

	public Object _view_obj;

	// / <summary>
	// / 照片的旋轉角度
	// / </summary>
	public int rotateValue = 0;

	public long peakId = 0;

	// / <summary>
	// / 傳回所需要的縮小比率，檔案不存在或尺寸為 0 時傳回 0
	// / </summary>
	public static double getScale(String pathName, int maxWidth, int maxHeight) {
		double scale = 0;

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;

		if (!GdFile.isFileExist(pathName))
			return 0;
		// A zero width or height skips the bounds decode and returns 0, which getBitmap treats as
		// failure.
		if (maxWidth != 0 && maxHeight != 0) {
			BitmapFactory.decodeFile(pathName, opts);

			double scaleWidth = (double) opts.outWidth / (double) maxWidth;
			double scaleHeight = (double) opts.outHeight / (double) maxHeight;

			// The smaller of the two ratios is kept so the subsampled image still covers the box
			// in both directions. For a 4000x3000 file and a 1000x1000 box, the ratios 4.0 and 3.0
			// give 3.0, leaving about 1333x1000 pixels to crop from.
			if (scaleWidth > scaleHeight)
				scale = scaleHeight;
			else
				scale = scaleWidth;
			// A ratio below 1 means the file is already smaller than the box, so clamping to 1
			// makes it decode at full size.
			if (scale < 1)
				scale = 1;

		}

		return scale;
	}

	public static double getScale(String pathName, Rect rect) {
		return getScale(pathName, rect.width(), rect.height());
	}

	public static Bitmap getBitmap(String pathName, Rect rect) {
		double scale = 0;
		Bitmap bitmap = null;
		float degree = 0;
		// 依 EXIF 方向決定旋轉角度，len 為 1 表示寬高需對調
		int len = 0;
		try {
			ExifInterface exif = new ExifInterface(pathName);
			int orien = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
			switch (orien) {
			// Case 0 is the default returned when the tag is missing; any orientation value not
			// listed here also leaves degree 0, so the image is used as stored.
			case 0:
				len = 0;
				break;
			case 3:
				degree = 180;
				len = 0;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				len = 1;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				len = 1;
				break;
			}
		} catch (IOException e1) {
			// An unreadable EXIF block is only logged, and the image is then treated as unrotated.
			e1.printStackTrace();
		}
		Rect rect2 = new Rect(rect);
		// For a quarter turn the box is swapped before scaling and cropping, so that the rotated
		// result has the requested shape. An 800x600 box at the origin becomes 600x800, and that
		// crop rotated by 90 degrees ends up 800x600.
		if (len == 1)
			rect2.set(0, 0, rect.bottom, rect.right);
		// The ratio is truncated to an integer, so 3.7 becomes a sample size of 3. A 0 from
		// getScale means a missing file or an empty box, and yields null.
		scale = (int) getScale(pathName, rect2);
		if (scale == 0)
			return null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = (int) scale;
		Bitmap bitmapOrig = BitmapFactory.decodeFile(pathName, opts);
		if (bitmapOrig == null)
			return null;
		int last_width = rect2.width();
		int last_height = rect2.height();

		// 裁切大小不超過原圖
		if (bitmapOrig.getWidth() < last_width)
			last_width = bitmapOrig.getWidth();

		if (bitmapOrig.getHeight() < last_height)
			last_height = bitmapOrig.getHeight();

		// The crop is centered on the decoded image, and the matrix applies the EXIF rotation
		// while the pixels are copied.
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		if (len == 0)
			bitmap = Bitmap.createBitmap(bitmapOrig, bitmapOrig.getWidth() / 2 - last_width / 2,
					bitmapOrig.getHeight() / 2 - last_height / 2, last_width, last_height, matrix, false);
		else
			bitmap = Bitmap.createBitmap(bitmapOrig, bitmapOrig.getWidth() / 2 - last_width / 2,
					bitmapOrig.getHeight() / 2 - last_height / 2, last_width, last_height, matrix, false);
		// createBitmap hands back the original itself when the crop is the whole unrotated image.
		if (bitmap != bitmapOrig && !bitmapOrig.isRecycled()) {
			// Recycling frees the full decoded pixels at once, since only the cropped copy is
			// returned.
			bitmapOrig.recycle();
			System.gc();
		}
		return bitmap;
	}

	public static double getScale(InputStream is, int maxWidth, int maxHeight) {
		double scale = 0;

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;

		BitmapFactory.decodeStream(is, null, opts);

		// Uses the same smaller-ratio rule and clamp to 1 as the file version; the stream must be
		// positioned at the start of the image.
		double scaleWidth = (double) opts.outWidth / (double) maxWidth;
		double scaleHeight = (double) opts.outHeight / (double) maxHeight;

		if (scaleWidth > scaleHeight)
			scale = scaleHeight;
		else
			scale = scaleWidth;
		if (scale < 1)
			scale = 1;

		return scale;
	}

	public static double getScale(InputStream is, Rect rect) {
		return getScale(is, rect.width(), rect.height());
	}

	/**
	 * No EXIF rotation or cropping is applied here, so the result is only subsampled and can be
	 * larger than rect.
	 */
	public static Bitmap getBitmap(InputStream is, Rect rect) {
		double scale = 0;
		Bitmap bitmap = null;

		// The bounds pass reads the start of the stream, so the image is decoded from its mark.
		if (!is.markSupported())
			is = new BufferedInputStream(is);
		is.mark(Integer.MAX_VALUE);
		scale = (int) getScale(is, new Rect(rect));

		if (scale == 0)
			return null;

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = (int) scale;
		try {
			// If the stream cannot rewind to its mark, null is returned rather than decoding from
			// the wrong position.
			is.reset();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		bitmap = BitmapFactory.decodeStream(is, null, opts);

		return bitmap;

	}

	/**
	 * Returns the factor that makes the image cover the window. For a 200x100 image and a 400x400
	 * window, scaleW is 2 and scaleH is 4, so 4 is returned and the scaled image is 800x400,
	 * filling the window in both directions.
	 */
	public static double getScaleToMaxWindow(int image_width, int image_height, int max_width, int max_height) {
		double scale = 0d;

		double scaleW = (double) max_width / (double) image_width;
		double scaleH = (double) max_height / (double) image_height;

		// 取較大的比率
		if (scaleW < scaleH) {
			scale = scaleH;
		} else {
			scale = scaleW;
		}
		return scale;
	}

}
