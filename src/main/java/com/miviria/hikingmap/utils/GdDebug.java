/*
 * Wraps android.util.Log behind the ENABLED switch and reports whether the installed app is built
 * debuggable. The d and w helpers log only while ENABLED is true, while e always logs and then
 * throws while ENABLED is true.
 */
package com.miviria.hikingmap.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class GdDebug {
  public static final boolean ENABLED = true;
  /**
   * Reads the debuggable flag from this app's own ApplicationInfo, looked up by package name.
   */
  public static boolean isDebugMode(Context ctx) {
    try {
      PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
      ApplicationInfo ai = pinfo.applicationInfo;
      // Masks FLAG_DEBUGGABLE out of the flags bit field; any nonzero result means debuggable.
      return (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    // Reached only when the package lookup fails, in which case the app is treated as not
    // debuggable.
    return false;
  }
  public static void d(String tag, String msg) {
    if (ENABLED) {
      android.util.Log.d(tag, msg);
    }
  }
  public static void d(String tag, String msg, Throwable tr) {
    if (ENABLED) {
      android.util.Log.d(tag, msg, tr);
    }
  }
  
  public static void w(String tag, String msg) {
    if (ENABLED) {
      android.util.Log.w(tag, msg);
    }
  }
  
  public static void w(String tag, String msg, Throwable tr) {
    if (ENABLED) {
      android.util.Log.w(tag, msg, tr);
    }
  }


  /**
   * Since ENABLED is true, each call logs the error and then throws an IllegalArgumentException
   * with no message, so code after a call to e does not run unless the caller catches it.
   */
  public static void e(String tag, String msg) {
    android.util.Log.e(tag, msg);
    if (ENABLED) {
      throw new IllegalArgumentException();
    }
  }
  public static void e(String tag, String msg, Throwable tr) {
    android.util.Log.e(tag, msg, tr);
    if (ENABLED) {
      throw new IllegalArgumentException();
    }
  }

  
}
