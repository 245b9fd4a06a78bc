package app.util;

public class ClickThrottle {
    private static long lastCheckTime;

    /**
     * One timestamp is shared by every caller. A rejected call does not move it.
     */
    public static boolean isRepeatedWithin(int thresholdMillis) {
        long now = System.currentTimeMillis();
        long deltaMs = now - lastCheckTime;
        if (0 < deltaMs && deltaMs < thresholdMillis) {
            return true;
        }

        lastCheckTime = now;
        return false;
    }

    /** True for a click within {@code thresholdMillis} of the last accepted one. */
    public static boolean isFastClick(int thresholdMillis) {
        return isRepeatedWithin(thresholdMillis);
    }
}
