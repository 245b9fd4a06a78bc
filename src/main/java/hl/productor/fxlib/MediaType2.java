/*
 * Four kinds of media source: video, still image, camera, and an unknown fallback.
 */
package hl.productor.fxlib;

public enum MediaType2 {
    Video, Image, Camera, Unknown;
}
