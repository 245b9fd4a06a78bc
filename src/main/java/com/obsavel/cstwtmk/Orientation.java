/*
 * Names the two orientations WatermarkConfig tracks, vertical and horizontal.
 */
package com.obsavel.cstwtmk;

public enum Orientation {
  VERTICAL, HORIZONTAL
}
