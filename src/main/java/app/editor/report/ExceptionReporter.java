package app.editor.report;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Sends a caught exception to Crashlytics as a non-fatal report (and to the log).
 */
public class ExceptionReporter {

    private static final String TAG = "ExceptionReporter";

    public static void record(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        Log.w(TAG, "non-fatal", throwable);
        try {
            FirebaseCrashlytics.getInstance().recordException(throwable);
        } catch (IllegalStateException e) {
            // Firebase not initialised in this process: the log line above is all there is
            Log.w(TAG, "crash reporting unavailable: " + e.getMessage());
        }
    }
}
