/*
 * Holds app-wide constants: a map key string and a debug logging flag.
 */
package com.miviria.hikingmap.utils;

public class GdCONSTS {
  public static final String MAP_DEBUG_KEY = "YOUR_MAP_DEBUG_KEY";
  public static final boolean ENABLE_DEBUG_LOG = true;
}
