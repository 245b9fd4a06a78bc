/*
 * Logs the action of every storage broadcast it receives. While FloatWindowManager reports an
 * active recording, a media unmount or a bad removal is sent to analytics as a dropped recording
 * location, tagged with the matching action string.
 */
package com.obsavel.videoeditor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obsavel.videoeditor.windowmanager.FloatWindowManager;
import com.obsavel.videoeditor.tool.Logger;
import analytics.AnalyticsTracker;

public class StorageMountReceiver extends BroadcastReceiver {

	private static final String TAG = StorageMountReceiver.class
			.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {

		Logger.info(TAG, intent.getAction());

		// Outside a recording, nothing is reported beyond the log line.
		if (FloatWindowManager.isRecording) {
			if (Intent.ACTION_MEDIA_UNMOUNTED.equals(intent.getAction())) {
				AnalyticsTracker
						.forContext(context)
						.logAction("RECORDING_LOC_DROPPED",
								"android.intent.action.MEDIA_UNMOUNTED");
			} else if (Intent.ACTION_MEDIA_BAD_REMOVAL.equals(intent
					.getAction())) {
				AnalyticsTracker.forContext(context).logAction(
						"RECORDING_LOC_DROPPED",
						"android.intent.action.MEDIA_BAD_REMOVAL");
			}
		}

	}

}
