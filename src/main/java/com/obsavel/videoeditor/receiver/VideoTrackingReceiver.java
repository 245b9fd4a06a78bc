package com.obsavel.videoeditor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

/**
 * Receives the install referrer broadcast and unlocks pro time when the
 * referrer comes from the lite edition.
 */
public class VideoTrackingReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.info("GAV3", "[xxw]com.android.vending.INSTALL_REFERRER");
		if (VideoEditorApplication.isScreenRecorderVersion()) {
			final String referrerString = intent.getStringExtra("referrer");
			if (referrerString != null) {
				// log the raw referrer before checking it
				WindowHelper.reportEventWithValue(context, "LITE_UNLOCK_PRO_TIME_INSTALL_REFERRER_BEFOR", referrerString);
				if (referrerString.startsWith("utm_source=lite&") || referrerString.startsWith("utm_source%3Dlite%26")) {
					WindowHelper.reportEvent(context, "LITE_UNLOCK_PRO_TIME_INSTALL_REFERRER");
					((VideoEditorApplication) context.getApplicationContext()).requestLiteUnlockPro(0);
				}
			}
		}
	}

}
