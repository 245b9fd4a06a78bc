/*
 * Holds watermark settings in static, in-memory fields for the whole process: an enabled flag and
 * an orientation. They start as false and VERTICAL, and reset restores both.
 */
package com.obsavel.cstwtmk;

public class WatermarkConfig {
  private static Orientation orientation = Orientation.VERTICAL;
  private static Boolean enabled = false;

  public static boolean isEnabled() {
    return enabled;
  }

  public static void toggle() {
    enabled = !enabled;
  }

  public static boolean isVertical() {
    return getOrientation() == Orientation.VERTICAL;
  }

  public static Orientation getOrientation() {
    return orientation;
  }

  public static void setOrientation(Orientation orientation) {
    WatermarkConfig.orientation = orientation;
  }

  /**
   * Derived from isVertical, so any value other than VERTICAL, including null passed to
   * setOrientation, yields VERTICAL.
   */
  public static Orientation getOppositeOrientation() {
    return isVertical() ? Orientation.HORIZONTAL : Orientation.VERTICAL;
  }

  public static void reset() {
    orientation = Orientation.VERTICAL;
    enabled = false;
  }
}
