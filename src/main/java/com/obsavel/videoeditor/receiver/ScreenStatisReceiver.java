/*
 * On screen-off, if the power-connected screen feature is on and the country check passes, reads
 * the sticky battery broadcast and opens a full-screen activity with the battery level while the
 * device is charging or full. The package-added branch only logs. Both prefs are checked first, so
 * with either one off, every broadcast is ignored.
 */
package com.obsavel.videoeditor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.obsavel.videoeditor.activity.PowerContScreenStatusAdActivity;
import com.obsavel.videoeditor.tool.Logger;

import app.prefs2.UserInfoPrefs;

public class ScreenStatisReceiver extends BroadcastReceiver{
    /**
     * Only this action can open the activity.
     */
    private String screenOffAction = Intent.ACTION_SCREEN_OFF; //锁屏广播
    /**
     * Either this status or the full status below counts as being on charge.
     */
    private int chargingStatus=BatteryManager.BATTERY_STATUS_CHARGING;//充电中
    private int fullStatus=BatteryManager.BATTERY_STATUS_FULL;//已充满
    @Override
    public void onReceive(Context context, Intent intent) {
        if (UserInfoPrefs.getPowerContScreenStatus(context)&&UserInfoPrefs.isCharglockCountry(context)) {
        	if(intent==null){
        		return;
        	}
        	Logger.debug("PowerAdasd",intent.getAction());
        	if(intent.getAction().equals(screenOffAction)){
        		Logger.debug("ScreenStatisReceiver","变亮");
        		// Registering a null receiver returns the current sticky battery intent without
        		// registering anything, or null if there is none.
        		Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        		if(batteryStatus!=null){
        			// Defaults to unknown when the extra is missing, and unknown matches neither
        			// charging status.
        			int status=batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);//获取电池充电状态
        	        Logger.debug("ScreenStatisReceiver","status=="+status);
        	        if(status==chargingStatus||status==fullStatus){
        	        	Logger.debug("ScreenStatisReceiver","打开界面");
        	        	Intent mIntent=null;
						try {
								mIntent = new Intent(context, PowerContScreenStatusAdActivity.class);
								// NEW_TASK is needed to start an activity from a receiver context;
								// EXCLUDE_FROM_RECENTS keeps it out of the recents list.
								mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
								// Passes the raw level extra as "current", not a percentage scaled
								// by EXTRA_SCALE.
								mIntent.putExtra("current",
										batteryStatus.getExtras().getInt(
												BatteryManager.EXTRA_LEVEL));
								context.startActivity(mIntent);
						} catch (Exception e) {
							// Any failure while building or starting the activity is printed and
							// dropped.
							e.printStackTrace();
						}
        	        	
        	        }
        		}
        		
        	}else if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)){
        		Logger.debug("ScreenStatisReceiver","安装应用成功广告");
        		
        	}
        }
    }
}
