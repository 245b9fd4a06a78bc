package com.obsavel.videoeditor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obsavel.videoeditor.tool.AppSettings;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.windowmanager.AnalyticsTracker;

public class StorageMountReceiver extends BroadcastReceiver {

	private static final String TAG = StorageMountReceiver.class
			.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {

		Logger.logInfo(TAG, intent.getAction());

		if (AppSettings.isRecordingEnabled(context)) {
			if (Intent.ACTION_MEDIA_UNMOUNTED.equals(intent.getAction())) {
				AnalyticsTracker
						.getInstance(context)
						.logEvent("RECORDING_LOC_DROPPED",
								"android.intent.action.MEDIA_UNMOUNTED");
			} else if (Intent.ACTION_MEDIA_BAD_REMOVAL.equals(intent
					.getAction())) {
				AnalyticsTracker.getInstance(context).logEvent(
						"RECORDING_LOC_DROPPED",
						"android.intent.action.MEDIA_BAD_REMOVAL");
			}
		}

	}

}
