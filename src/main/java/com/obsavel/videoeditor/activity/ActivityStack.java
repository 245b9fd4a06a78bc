/*
 * Keeps a static list of activities, adds each one only once, and removes an activity on request,
 * optionally finishing it as well.
 */
package com.obsavel.videoeditor.activity;

import android.annotation.TargetApi;
import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

import app.util.DeviceUtil;

public class ActivityStack {

    public static List<Activity> activities = new LinkedList<Activity>();

    public static void addActivity(Activity activity) {

        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /**
     * The activity leaves the list even when needFinish is false. finish is skipped if the
     * activity is already finishing. On API 17 and up it is also skipped if the activity is
     * already destroyed, since isDestroyed exists only from that level.
     */
    @TargetApi(17)
    public static void finishActivity(Activity activity,
                                      boolean needFinish) {
        if (activity != null) {
            if (activities.contains(activity)) {
                activities.remove(activity);
            }

            if (!needFinish || activity.isFinishing()) {
                return;
            }

            if (DeviceUtil.getSdkVersion() >= 17) {
                if (!activity.isDestroyed()) {
                    activity.finish();
                }
            } else {
                activity.finish();
            }

        }
    }
}
