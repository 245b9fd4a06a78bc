package app.util;

import android.view.View;

import com.obsavel.videoeditor.tool.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * A time utility.
 */
public class TimeUtil
{
    /**
     * Stays 0 until markStart runs, so elapsedSinceStart returns the whole epoch time before that.
     */
    private static long startTime;

    /**
     * Returns present time.
     */
    public static long nowMillis()
    {
        return System.currentTimeMillis();
    }

    /**
     * Returns a timestamp as a String, either with separators or compact.
     *
     * @param timestamp The timestamp.
     * @param readable Whether to use the pattern with separators.
     * @return The String.
     */
    public static String formatMillis(long timestamp, boolean readable)
    {
        // Uses the default locale and time zone. The compact form is always 17 digits.
        String pattern = readable ? "yyyy-MM-dd HH:mm:ss.SSS" : "yyyyMMddHHmmssSSS";
        return new SimpleDateFormat(pattern).format(new Date(timestamp));
    }

    /**
     * Returns the millisecond difference between present time and {@link TimeUtil#startTime}.
     */
    public static long elapsedSinceStart()
    {
        return TimeUtil.nowMillis() - startTime;
    }

    /**
     * Returns present time as a String formatted by given <var>pattern</var>.
     *
     * @param pattern The pattern, not null.
     * @return The String.
     */
    public static String formatNow(String pattern)
    {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(new Date(TimeUtil.nowMillis()));
    }

    /**
     * Returns a timestamp as a String formatted by given <var>pattern</var>.
     *
     * @param timestamp The timestamp.
     * @param pattern The pattern.
     * @return The String.
     */
    public static String formatTime(long timestamp, String pattern)
    {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(new Date(timestamp));
    }

    /**
     * Returns the time difference between two timestamps.
     *
     * @param oldTime The older time.
     * @param newTime The newer time.
     * @param pattern The time pattern.
     * @return The time difference in days.
     */
    public static long dateDiffDays(String oldTime, String newTime, String pattern)
    {
        long days = 0;
        SimpleDateFormat mydate = new SimpleDateFormat(pattern);
        try
        {
            long diff = mydate.parse(newTime).getTime() - mydate.parse(oldTime).getTime();
            // Integer division truncates: 47 hours gives 1 day. The result is negative when
            // newTime is earlier. A parse failure also returns 0.
            days = diff / (1000 * 60 * 60 * 24);
            // Splits the remainder for the log. Example: 90061000 ms logs 1 day, 1 hour, 1 minute,
            // 1 second.
            Logger.info(null, "TimeUtil.dateDiff 时间相差：" + days + "天" + ((diff % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000)) + "小时"
                    + ((diff % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000) / (60 * 1000)) + "分钟"
                    + ((diff % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000) % (60 * 1000) / 1000) + "秒");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return days;
    }

    /**
     * Sets the reference point read by elapsedSinceStart.
     */
    public static void markStart()
    {
        startTime = TimeUtil.nowMillis();
    }

    /**
     * 指定时间戳，返回日期格式。
     *
     * @param timeStamp 单位是s
     * @return 日期格式
     */
    public static String formatDate(long timeStamp)
    {
        String date;
        try
        {
            Calendar calendar = Calendar.getInstance();
            // The input is in seconds, so it is scaled to milliseconds.
            calendar.setTimeInMillis(timeStamp * 1000);
            SimpleDateFormat mdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            date = mdf.format(calendar.getTime());

        }
        catch (Exception e)
        {
            date = "2000-01-01";
        }
        return date;
    }

    /**
     * Created lazily on first call. The click records live as long as this instance and keep their
     * View keys.
     */
    public static TimeUtil getInstance()
    {
        if (instance == null)
        {
            instance = new TimeUtil();
        }
        return instance;
    }

    public static TimeUtil instance;
    HashMap<View, ClickRecord> viewClickRecords = new HashMap<View, ClickRecord>();

    class ClickRecord
    {
        View view;
        public long lastClickTime;
    }

    private static String TAG = "TimeUtil";
    public static long currentTimeMillis()
    {
        return System.currentTimeMillis();
    }

    /**
     * 判断控件是否重复点击
     *
     * @param v    控件
     * @param time 两次点击的最小间隔（毫秒）
     * @return 是否点击过快
     */
    public boolean isFastDoubleClick(View v, long time)
    {
        long lastClickTime = 0;
        ClickRecord clickRecord = viewClickRecords.get(v);
        long nowTime = currentTimeMillis();
        if (null == clickRecord)
        {
            clickRecord = new ClickRecord();
            clickRecord.view = v;
            clickRecord.lastClickTime = nowTime;
            viewClickRecords.put(v, clickRecord);
        }
        else
        {
            lastClickTime = clickRecord.lastClickTime;
        }

        long timeD = nowTime - lastClickTime;
        Logger.info(TAG, "isFastDoubleClick timeDouble:" + timeD);
        // Requiring a positive gap means a click in the same millisecond, or after the clock moves
        // back, is not treated as fast.
        if (0 < timeD && timeD < time)
        {
            Logger.info(TAG, "isFastDoubleClick " + v.getClass().getName() + " is clicked too faster,please slower more....");
            return true;
        }

        clickRecord.lastClickTime = nowTime;
        return false;
    }

    public static void startTimer()
    {
        markStart();
    }

    public static long getElapsedTime()
    {
        return elapsedSinceStart();
    }

    public static String formatTimestamp(long timestamp, boolean readable)
    {
        return formatMillis(timestamp, readable);
    }

    /** A millisecond timestamp as formatMillis gives it (unlike formatDate(long), which takes seconds). */
    public static String formatDate(long timestampMillis, boolean readable)
    {
        return formatMillis(timestampMillis, readable);
    }

    /** Now as "yyyy-MM-dd HH:mm:ss". */
    public static String getCurrentTimeString()
    {
        return formatNow("yyyy-MM-dd HH:mm:ss");
    }

    /** Today in the given pattern. */
    public static String getCurrentDate(String pattern)
    {
        return formatNow(pattern);
    }

    public static long daysBetween(String oldTime, String newTime, String pattern)
    {
        return dateDiffDays(oldTime, newTime, pattern);
    }

    public static long currentNanos()
    {
        return System.nanoTime();
    }
}
