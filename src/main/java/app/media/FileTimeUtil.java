package app.media;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times for file names and for measuring intervals.
 */
public class FileTimeUtil {

    /** Wall-clock time in ms. */
    public static long now() {
        return System.currentTimeMillis();
    }

    /** Monotonic time in ms, for intervals. */
    public static long currentTime() {
        return android.os.SystemClock.uptimeMillis();
    }

    /**
     * A file name stamp of the time: "yyyyMMddHHmmss", with milliseconds appended
     * ("yyyyMMddHHmmssSSS") when {@code withMillis}.
     */
    public static String format(long time, boolean withMillis) {
        return new SimpleDateFormat(withMillis ? "yyyyMMddHHmmssSSS" : "yyyyMMddHHmmss", Locale.US)
                .format(new Date(time));
    }
}
