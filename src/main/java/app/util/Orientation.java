/*
 * Four device orientations that getOrientationByAngle maps from 0, 90, 180 and 270 degrees.
 */
package app.util;

public enum Orientation {
    PORTRAIT,
    LANDSCAPE,
    PORTRAIT_REVERSE,
    LANDSCAPE_REVERSE;
}
