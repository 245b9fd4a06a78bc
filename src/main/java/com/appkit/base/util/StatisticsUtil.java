package com.appkit.base.util;

import com.obsavel.videoeditor.VideoEditorApplication;

import analytics.AnalyticsTracker;

/**
 * Counts ad events. A call names no event: it is reported under the name of the method that made
 * it (e.g. "FaceBookAdShare_onAdLoaded"), with that method's class as its action.
 */
public class StatisticsUtil {

    public static void onEvent() {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        String className = caller.getClassName();
        String simpleName = className.substring(className.lastIndexOf('.') + 1);
        int inner = simpleName.indexOf('$');
        String owner = inner > 0 ? simpleName.substring(0, inner) : simpleName;
        AnalyticsTracker.getInstance(VideoEditorApplication.getInstance())
                .logAction(owner + "_" + caller.getMethodName(), simpleName);
    }
}
