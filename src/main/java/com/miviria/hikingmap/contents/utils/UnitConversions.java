package com.miviria.hikingmap.contents.utils;

/**
 * 
 * A collection of constants used for doing various unit conversions.
 * 
 */
public abstract class UnitConversions {

  /**
   * Conversion value for converting meters to feet.
   */
  public static final double M_TO_FT = 3.2808399;

  /**
   * Conversion value for converting miles to feet.
   */
  public static final double MI_TO_FEET = 5280;

  /**
   * Conversion value for converting miles to meters.
   */
  public static final double MI_TO_M = 1609.344;

  /**
   * Conversion value for converting km to miles.
   */
  public static final double KM_TO_MI = 0.621371192;

  /**
   * Conversion value for converting km/h to mi/h.
   */
  public static final double KMH_TO_MPH = 0.6213711931818182;

  /**
   * Hidden constructor.
   */
  protected UnitConversions() {
  }

  /**
   * Multiply degrees by this to get radians, e.g. 180 * TO_RADIANS = PI. MyTracksUtils.distance
   * relies on it.
   */
  public static final double TO_RADIANS = Math.PI / 180;
  
  public static final double LANE_DISTANCE_DIFF = 7.6655;
}
