package app.report;

import app.editor.report.ExceptionReporter;

/**
 * Reports a caught crash of the recorder (non-fatal) through ExceptionReporter.
 */
public class CrashReporter {

    public static void report(Throwable throwable) {
        ExceptionReporter.record(throwable);
    }
}
