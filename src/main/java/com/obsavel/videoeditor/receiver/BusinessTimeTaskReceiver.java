/*
 * Runs the daily file scan at most once per calendar day, on the first broadcast that arrives at
 * or after 20:00 local time. The date of the last run is stored as a yyyy-MM-dd string and
 * compared with today's.
 */
package com.obsavel.videoeditor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.AppPrefs;

import java.util.Calendar;

import app.util.TimeUtil;

public class BusinessTimeTaskReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int hours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        Logger.info("BusinessTimeTaskReceiver", "LoginRewardsReceiver Action:" + intent.getAction() + " | hours:" + hours);
        String nowDate = TimeUtil.formatNow("yyyy-MM-dd");
        try {
            // 20时以后，每天只执行一次
            if (hours >= 20 && !AppPrefs.getTimetaskFileScanExecDate(context, "").equals(nowDate)) {
                // 保存执行日期
                AppPrefs.saveTimetaskFileScanExecDate(context, nowDate);
                new FileScanReceiver().runDailyScan(context, intent);
            }
        } catch (Exception e) {
            // Exceptions from the prefs or the scan stop here, so the receiver still returns
            // normally.
            e.printStackTrace();
        }
    }
}
