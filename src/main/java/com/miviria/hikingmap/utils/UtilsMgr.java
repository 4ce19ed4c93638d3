/*
 * Static helpers for an Android app: dp/sp-to-pixel conversion, Universal Image Loader setup and
 * cache lookups, cached typefaces, reading a stream to bytes, parsing a custom parameter string
 * and signing URLs with auth parameters, relative "time ago" labels, and runtime permission checks
 * and requests. Shared state lives in static fields that the getters fill on the first call that
 * has a non-null Context and then reuse. getImageLoaderBitmap and getImageLoaderFilePath read the
 * imageLoader field directly, so getImageLoader must have run first. The three permission methods
 * all turn a request id into a permission array through getPermissions.
 */
package com.miviria.hikingmap.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.format.Time;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import androidx.core.app.ActivityCompat;

import com.miviria.hikingmap.R;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.prefs.MwPref;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UtilsMgr {
    
    private static final String TAG = "UtilsMgr";

    /**
     * Calendar units are approximated: a month is 30 days and a year is 12 such months (360 days).
     * That is 31,104,000 seconds, which still fits in the int arithmetic used to compute it.
     */
    public static final long YEAR_SEC = 12 * 30 * 24 * 3600;
    public static final long MONTH_SEC = 30 * 24 * 3600;
    public static final long DAY_SEC = 24 * 3600;
    public static final long HOUR_SEC = 3600;
    public static final long MINUTE_SEC = 60;

    /**
     * Lazily filled caches. They are set once and never cleared, so a later call with a different
     * Context gets the same objects.
     */
    private static ImageLoader imageLoader = null;
    private static ImageLoader imageLoaderSmall = null;
    private static DisplayImageOptions displayOptions = null;
    private static Typeface avenirTf = null;
    private static Typeface dinTf = null;

    /**
     * Returns 0 for a null context. applyDimension multiplies by the display density and the cast
     * truncates, so 3 dp at density 1.75 gives 5.25, which becomes 5.
     */
    public static int dpToPixel(Context context, int dp) {
        int pixel = 0;
        
        if (context != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
        }
        
        return pixel;
    }
    
    /**
     * Same as dpToPixel, but it uses the scaled density, which also includes the user's font-size
     * setting. A null context yields 0.
     */
    public static int spToPixel(Context context, int sp) {
        int pixel = 0;
        
        if (context != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics);
        }
        
        return pixel;
    }
    
    /**
     * Built once with a 2 MB LRU memory cache. If the first call has a null context, it returns
     * null and leaves nothing initialized. imageLoader and imageLoaderSmall both come from
     * getInstance(), so they refer to the library's single shared loader.
     */
    public static ImageLoader getImageLoader(Context context) {
        if (UtilsMgr.imageLoader == null && context != null) {
            ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
                    .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                    .memoryCacheSize(2 * 1024 * 1024)
                    .build();
            
            UtilsMgr.imageLoader = ImageLoader.getInstance();
            UtilsMgr.imageLoader.init(configuration);
        }

        return UtilsMgr.imageLoader;
    }
    
    /**
     * This configuration keeps only one size of each image in memory. The disk cache is limited to
     * 50 MB and 100 files, and images are resized to at most 480x800 before they are written to
     * disk; the null argument means no post-processing.
     */
    public static ImageLoader getImageLoaderSmall(Context context) {
        if (UtilsMgr.imageLoaderSmall == null && context != null) {
            ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                    .memoryCacheSize(2 * 1024 * 1024)
                    .diskCacheSize(50 * 1024 * 1024)
                    .diskCacheFileCount(100)
                    .diskCacheExtraOptions(480, 800, null)
                    .build();
            
            UtilsMgr.imageLoaderSmall = ImageLoader.getInstance();
            UtilsMgr.imageLoaderSmall.init(configuration);
        }

        return UtilsMgr.imageLoaderSmall;
    }

    /**
     * Checks the memory cache first, then falls back to decoding the disk-cache file. Only a disk
     * hit is copied to an immutable RGB_565 bitmap (2 bytes per pixel); a memory hit is returned
     * as stored. Returns null if getImageLoader has not run or the URL is in neither cache.
     */
    public static Bitmap getImageLoaderBitmap(String url) {
        Bitmap bitmap = null;

        if (UtilsMgr.imageLoader != null) {
            bitmap = UtilsMgr.imageLoader.getMemoryCache().get(url);
            if (bitmap == null) {
                File file = UtilsMgr.imageLoader.getDiskCache().get(url);
                if (file != null) {
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                }
                if (bitmap != null) {
                    bitmap = bitmap.copy(Bitmap.Config.RGB_565, false);
                }
            }
        }

        return bitmap;
    }

    /**
     * Needs the imageLoader field to be set by getImageLoader; getImageLoaderSmall fills only the
     * other field. Returns null when the URL has no disk-cache entry.
     */
    public static String getImageLoaderFilePath(String url) {
        String filePath = null;

        File file = UtilsMgr.imageLoader.getDiskCache().get(url);
        if (file != null)
            filePath = file.getAbsolutePath();
        Log.d(TAG, "getImageLoaderFilePath file path>> " + filePath);

        return filePath;
    }

    /**
     * Builds new options on every call, with the user placeholder for an empty URI or a failed
     * load. The second imageScaleType call replaces the first, so decoding subsamples by powers of
     * two. cornerRadiusPixels is in pixels, so convert dp values with dpToPixel first.
     */
    public static DisplayImageOptions getDisplayOptionsNew(int cornerRadiusPixels) {
        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.index_menu_user)
                .showImageOnFail(R.drawable.index_menu_user)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .resetViewBeforeLoading(true)
                .displayer(new RoundedBitmapDisplayer(cornerRadiusPixels))
                .build();
        
        return displayOptions;
    }
    
    /**
     * Same settings as getDisplayOptionsNew, but images are cropped to a circle instead of having
     * rounded corners.
     */
    public static DisplayImageOptions getDisplayOptionsCircle() {
        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.index_menu_user)
                .showImageOnFail(R.drawable.index_menu_user)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .resetViewBeforeLoading(true)
                .displayer(new CircleBitmapDisplayer())
                .build();
        
        return displayOptions;
    }
    
    /**
     * This is the only display-options getter that caches its result in the static field. The
     * locals with the same name in the other getters shadow that field and never change it. It
     * uses IN_SAMPLE_INT scaling and the library's default displayer.
     */
    public static DisplayImageOptions getDisplayOptions() {
        if (displayOptions == null) {
            displayOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.index_menu_user)
                    .showImageOnFail(R.drawable.index_menu_user)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .resetViewBeforeLoading(true)
                    .build();
        }

        return displayOptions;
    }
    
    /**
     * Uses its own placeholders: group_empty_image for an empty URI and ic_loading_product on
     * failure. A new instance is built on every call.
     */
    public static DisplayImageOptions getDisplayOptionsSmall() {
        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.group_empty_image)
                .showImageOnFail(R.drawable.ic_loading_product)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .resetViewBeforeLoading(true)
                .build();
        
        return displayOptions;
    }

    /**
     * Loads the font from assets once and reuses it afterwards. It stays null until a call
     * supplies a non-null context.
     */
    public static Typeface getAvenirTf(Context context) {
        if (UtilsMgr.avenirTf == null && context != null) {
            UtilsMgr.avenirTf = Typeface.createFromAsset(context.getAssets(), "AvenirNextCondensed-DemiBold.ttf");
        }
        return UtilsMgr.avenirTf;
    }

    public static Typeface getDinTf(Context context) {
        if (UtilsMgr.dinTf == null && context != null) {
            UtilsMgr.dinTf = Typeface.createFromAsset(context.getAssets(), "DIN Condensed Bold.ttf");
        }
        return UtilsMgr.dinTf;
    }

    /**
     * Reads the whole stream into memory in 1 KB chunks and closes the stream in every case. A
     * null stream yields an empty array.
     */
    public static byte[] getFile(InputStream is) throws IOException {
        if (is == null) {
            return new byte[0];
        }
        byte[] temp = new byte[1024];
        byte[] data = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int size = 0;
        boolean hasException = false;

        try {
            while ((size = is.read(temp)) > -1) {
                baos.write(temp, 0, size);
            }
        } catch (IOException exception) {
            hasException = true;
            throw exception;
        } catch (RuntimeException exception) {
            hasException = true;
            throw exception;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                // A failure to close is rethrown only when the read itself succeeded, so a close
                // error never hides the original read exception.
                if (!hasException) {
                    throw e;
                }
            }
        }
        baos.flush();
        data = baos.toByteArray();

        return data;
    }
    
    /**
     * Logs, at error level, one Base64 SHA-1 digest for each signing certificate of this package.
     * Base64.DEFAULT adds a trailing newline. Lookup failures are only printed, and nothing is
     * returned.
     */
    public static void getKeyHash(Context context) {
        if (context != null) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                for (Signature signature : info.signatures) {
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    Log.e(TAG, "KeyHash: " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Returns false when context is null. Otherwise it reports whether the device declares
     * Bluetooth LE support.
     */
    public static boolean isSupportBle(Context context) {
        boolean result = false;
        
        if (context != null) {
            result = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        }
        
        return result;
    }
    
    /**
     * Parses the custom format name===value joined by &&&; for example, "a===1&&&b===2" becomes
     * {a=1, b=2}. A later duplicate name overwrites the earlier one. An item without a non-empty
     * part after === throws ArrayIndexOutOfBoundsException, and a null url throws
     * NullPointerException.
     */
    public static Map<String, String> getParams(String url) {
        String[] splitUrl = url.split("&&&");
        Map<String, String> params = new HashMap<String, String>();
        
        for (String item : splitUrl) {
            params.put(item.split("===")[0], item.split("===")[1]);
        }
        
        return params;
    }
    
    /**
     * Appends auth, token and uid query parameters, taking the token from the preference's
     * signature and password; pref must be non-null. A null url returns null. An opaque URL makes
     * getQueryParameterNames throw UnsupportedOperationException.
     */
    public static String genUrlWithAuth(String url, MwPref pref) {
        String targetUrl = null;
        
        if (url != null) {
            Set<String> args = getQueryParameterNames(url);
            // The separator is "?" only when the URL has no query at all. A URL that already ends
            // in a bare "?" has one empty parameter name, so it gets "&".
            if (args != null && args.size() == 0) {
                targetUrl = url + "?";
            } else {
                targetUrl = url + "&";
            }
            
            Uri.Builder uriBuilder = Uri.parse(targetUrl).buildUpon();
            targetUrl = uriBuilder
                    .appendQueryParameter("auth", MwBase.getAuth())
                    .appendQueryParameter("token", MwBase.getToken(pref.getSignature(), pref.getPassword()))
                    .appendQueryParameter("uid", pref.getUid())
                    .build()
                    .toString();
        }
        
        return targetUrl;
    }
    
    /**
     * Walks the encoded query one &-separated segment at a time. Each name is the text before the
     * segment's first "=", or the whole segment if it has none. Names are decoded and kept in
     * first-seen order with duplicates collapsed, so "a=1&b&a=2" gives [a, b]. The returned set is
     * read-only, and a URL with no "?" returns an empty set.
     */
    public static Set<String> getQueryParameterNames(String url) {
        Uri uri = Uri.parse(url);
        if (uri.isOpaque()) {
            throw new UnsupportedOperationException("UnsupportedOperationException");
        }
        
        String query = uri.getEncodedQuery();
        if (query == null) {
            return Collections.emptySet();
        }
        
        Set<String> names = new LinkedHashSet<String>();
        int start = 0;
        do {
            int next = query.indexOf('&', start);
            int end = (next == -1) ? query.length() : next;
            int separator = query.indexOf('=', start);
            // An "=" found after end belongs to a later parameter. For the query "a&b=2", the
            // first segment ends at 1 while "=" is at 3, so the name is "a".
            if (separator > end || separator == -1) {
                separator = end;
            }
            
            String name = query.substring(start, separator);
            names.add(Uri.decode(name));
            
            // move start past the '&' to the next parameter
            start = end + 1;
        } while (start < query.length());
        
        return Collections.unmodifiableSet(names);
    }
    
    /**
     * The prefix check is case-sensitive, and a null url throws NullPointerException.
     */
    public static boolean isMwAppCmd(String url) {
        return  (url.startsWith("mwapp:") || 
                url.startsWith("mwhikingapp:"));
    }
    
    /**
     * Sends an implicit broadcast with action "do_cmd" and the command in the "cmd_info" extra.
     * Any receiver registered for that action gets it, and context must be non-null.
     */
    public static void sendMwAppCmd(Context context, String cmd) {
        Intent intent = new Intent();
        intent.setAction("do_cmd");
        intent.putExtra("cmd_info", cmd);
        context.sendBroadcast(intent);
    }
    
    /**
     * mwaltime is in seconds since the epoch. The current time is pushed 5 seconds ahead, so a
     * timestamp equal to now shows as 5 seconds ago. Future timestamps are clamped to 0.
     */
    public static String getUploadTimeString(Context context, long mwaltime) {
        String timeString = null;
        Time now = new Time();
        now.setToNow();
        long nowSec = now.toMillis(false)/1000L + 5L;
        long timeDiff = nowSec - mwaltime;
        if (timeDiff < 0) {
            timeDiff = 0;
        }
        
        // Picks the largest unit that fits at least once and truncates. For example, 90,000
        // seconds is at least DAY_SEC (86,400), so it gives "1" followed by the days_ago string.
        // The number is joined directly to the string resource.
        if (timeDiff >= YEAR_SEC) {
            //year
            timeString = String.valueOf(timeDiff/YEAR_SEC) + context.getString(R.string.years_ago);
        } else if (timeDiff >= MONTH_SEC) {
            //month
            timeString = String.valueOf(timeDiff/MONTH_SEC) + context.getString(R.string.months_ago);
        } else if (timeDiff >= DAY_SEC) {
            //day
            timeString = String.valueOf(timeDiff/DAY_SEC) + context.getString(R.string.days_ago);
        } else if (timeDiff >= HOUR_SEC) {
            //hour
            timeString = String.valueOf(timeDiff/HOUR_SEC) + context.getString(R.string.hours_ago);
        } else if (timeDiff >= MINUTE_SEC) {
            //minute
            timeString = String.valueOf(timeDiff/MINUTE_SEC) + context.getString(R.string.minutes_ago);
        } else {
            //second
            timeString = String.valueOf(timeDiff) + context.getString(R.string.seconds_ago);
        }

        return timeString;
    }

    /**
     * Returns true only when every permission in the set is granted. An unknown request id gives
     * null from getPermissions, so the result is false.
     */
    public static boolean checkPermissions(Context context, int requestId) {
        String[] permissions = getPermissions(requestId);
        boolean isAllGranted = true;

        if (permissions != null) {
            for (String permission :  permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                }
            }
        } else {
            isAllGranted = false;
        }

        return isAllGranted;
    }

    private static String[] getPermissions(int requestId) {
        String[] permissions;

        // The two "all" ids are delegated to Consts. The other ids choose a set by API level,
        // because newer platform levels need different permissions.
        if (requestId == Consts.REQUEST_PERMISSION_ALL || requestId == Consts.REQUEST_PERMISSION_ALL_2) {
            permissions = Consts.getPermissionAllArray(requestId);
        } else {
            switch (requestId) {
            case Consts.REQUEST_PERMISSION_LOCATION:
                permissions = Consts.PERMISSIONS_LOCATION;
                break;
            case Consts.REQUEST_PERMISSION_CAMERA:
                permissions = Consts.PERMISSIONS_CAMERA;
                break;
            case Consts.REQUEST_PERMISSION_STORAGE:
                // Three storage sets are used: one for API 33 and above, one for API 30 to 32, and
                // the original set below 30.
                if (Build.VERSION.SDK_INT >= 33) {
                    permissions = Consts.PERMISSIONS_STORAGE_NEW;
                } else if (Build.VERSION.SDK_INT >= 30) {
                    permissions = Consts.PERMISSIONS_STORAGE_11;
                } else {
                    permissions = Consts.PERMISSIONS_STORAGE;
                }
                break;
            case Consts.REQUEST_PERMISSION_BLE:
                // Devices at API 31 and above use the newer Bluetooth permission set.
                if (Build.VERSION.SDK_INT >= 31) {
                    permissions = Consts.PERMISSIONS_BLE_NEW;
                } else {
                    permissions = Consts.PERMISSIONS_BLE;
                }
                break;
            case Consts.REQUEST_PERMISSION_BACKGROUND_LOCATION:
                permissions = Consts.PERMISSION_BACKGROUND_LOCATION;
                break;
            // Returning null makes checkPermissions report false and makes both request methods do
            // nothing.
            default:
                permissions = null;
                break;
            }
        }

        return permissions;
    }

    /**
     * Requests only the permissions not yet granted, without duplicates. context must be an
     * Activity, or the cast throws ClassCastException. The result arrives in that Activity's
     * permission callback with requestId as the request code. When everything is already granted,
     * nothing is requested and no callback follows.
     */
    public static void requestPermissions(Context context, int requestId) {
        String[] permissions = getPermissions(requestId);

        if (permissions != null) {
            List<String> requestList = new ArrayList<>();
            for (String permission: permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED && !requestList.contains(permission)) {
                    requestList.add(permission);
                }
            }
            Log.e(TAG, "requestPermission>> " + requestList.size());

            if (requestList.size() > 0) {
                ActivityCompat.requestPermissions((Activity) context, requestList.toArray(new String[requestList.size()]), requestId);
            }
        }
    }

    /**
     * Unlike requestPermissions, this requests every permission in the set, deduplicated, whether
     * or not it is already granted. So any known request id always starts a request and a
     * callback.
     */
    public static void requestPermissionsNew(Context context, int requestId) {
        String[] permissions = getPermissions(requestId);

        if (permissions != null) {
            List<String> requestList = new ArrayList<>();
            for (String permission : permissions) {
                if (!requestList.contains(permission)) {
                    requestList.add(permission);
                }
            }
            Log.e(TAG, "requestPermission>> " + requestList.size());

            if (requestList.size() > 0) {
                ActivityCompat.requestPermissions((Activity) context, requestList.toArray(new String[requestList.size()]), requestId);
            }
        }
    }
}
