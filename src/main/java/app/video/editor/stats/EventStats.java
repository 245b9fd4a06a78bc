package app.video.editor.stats;

import app.imageutil.AppLog;

/**
 * Counts ad events (loads and clicks of the material-store ads) for this run of the app.
 */
public class EventStats {

    private static int count;
    private static long lastTime;

    public static synchronized void record() {
        count++;
        lastTime = System.currentTimeMillis();
        AppLog.debug("EventStats", "ad event #" + count + " at " + lastTime);
    }

    public static synchronized int getCount() {
        return count;
    }
}
