/*
 * Loads Typefaces from app assets by path and keeps each one in a static map, so a font file is
 * read only once per process.
 */
package com.miviria.hikingmap.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

public class TypefaceCache {
	private static final String TAG = "TypefaceCache";
	  private static final Hashtable<String, Typeface> cache = new Hashtable<>();

	public static Typeface get(Context context, String path) {
		// Lock on the shared table so two threads cannot both load and put the same path.
		synchronized (cache) {
			if (!cache.containsKey(path)) {
				try {
					Typeface t = Typeface.createFromAsset(context.getAssets(), path);
					cache.put(path, t);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
					// A failed load is not cached, so a later call with the same path tries again.
					return null;
				}
			}
			return cache.get(path);
		}
	}
}
