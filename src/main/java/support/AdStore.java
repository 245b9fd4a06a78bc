package support;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the self-serve ad SDK keeps between runs: the queued event reports (a JSON array string)
 * with the time they were stored, and the next start id of each advert slot.
 */
public class AdStore {

    private static final String PREFS_NAME = "enjoy_ads";
    private static final String KEY_REPORT_DATA = "report_data";
    private static final String KEY_REPORT_TIME = "report_time";
    private static final String KEY_START_ID = "start_id_";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getReportData(Context context) {
        return prefs(context).getString(KEY_REPORT_DATA, "");
    }

    /** Stores the queued reports, and the current time with them. */
    public static void saveReportData(Context context, String data) {
        prefs(context).edit()
                .putString(KEY_REPORT_DATA, data)
                .putLong(KEY_REPORT_TIME, System.currentTimeMillis())
                .apply();
    }

    public static long getReportTime(Context context) {
        return prefs(context).getLong(KEY_REPORT_TIME, 0L);
    }

    public static int getStartId(Context context, String advertId) {
        return prefs(context).getInt(KEY_START_ID + advertId, 0);
    }

    public static void saveStartId(Context context, String advertId, int startId) {
        prefs(context).edit().putInt(KEY_START_ID + advertId, startId).apply();
    }
}
