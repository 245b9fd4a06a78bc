package media;

/**
 * What probing a GIF tells: its size, frame count and the length of one loop.
 */
public class GifInfo {
    public int width;
    public int height;
    public int frameCount;
    /** Length of one loop in milliseconds; 0 when unknown. */
    public int durationMs;
}
