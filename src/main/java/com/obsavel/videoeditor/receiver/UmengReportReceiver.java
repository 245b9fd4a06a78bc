/*
 * On every broadcast, checks whether the app's two badge service processes are running and logs an
 * analytics event for each. It also appends a line to the shared file bgDaemon.txt. A service
 * whose process is absent is started again. Afterwards it asks the application to make sure
 * UADActivity is running. ReportHandler, when sent a message, launches UADActivity from a weakly
 * held context.
 */
package com.obsavel.videoeditor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.UADActivity;
import app.download.MaterialCache;
import com.obsavel.videoeditor.service.BadgesService;
import com.obsavel.videoeditor.service.BadgesServiceProt;
import com.obsavel.videoeditor.tool.Logger;
import app.util.FileWriterUtil;
import com.obsavel.videoeditor.windowmanager.AnalyticsHelper;

import java.lang.ref.WeakReference;

public class UmengReportReceiver extends BroadcastReceiver  {

	private final String tag = "UmengReportReceiver";
	Context context = null;
	private final ReportHandler handler = new ReportHandler(context);
	@Override
	public void onReceive(Context context, Intent intent) {

		Logger.info(tag, "UmengReportReceiver onReceive is called!");
		// Must be stored before ensureServicesAlive runs, since that method reads only this field.
		this.context = context;
		ensureServicesAlive();
	}

	private void ensureServicesAlive() {
		// Process names are the package name plus a suffix, matching processes declared for the
		// services.
		String badgesProcess  = context.getPackageName() + ":servicebadges" ;
		if (MaterialCache.isProcessRunning(context,badgesProcess)) {//Badges进程存活
			AnalyticsHelper.logEvent(context, "BGS_UMENG_REPORTER_BGS_ALIVE");
			FileWriterUtil.getInstance().writeToSharedFile("bgDaemon.txt", "UmengReportReceiver onReceive---> " + "servicebadges is alive");
		} else {
			AnalyticsHelper.logEvent(context, "BGS_UMENG_REPORTER_BGS_NO_ALIVE");
			Intent startIntent = new Intent(context, BadgesService.class);
			// The action string marks this receiver as the source of the start request.
			startIntent.setAction("com.obsavel.videoeditor.receiver.UmengReportReceiver.servicebadges");
			context.startService(startIntent);
			FileWriterUtil.getInstance().writeToSharedFile("bgDaemon.txt", "UmengReportReceiver onReceive---> " + "servicebadges is not alive and restart");
		}

		String badgesProtProcess  = context.getPackageName() + ":servicebadgesprot" ;
		if (MaterialCache.isProcessRunning(context,badgesProtProcess)) {//Badges保护进程存活
			AnalyticsHelper.logEvent(context, "BGS_UMENG_REPORTER_BGSPROT_ALIVE");
			FileWriterUtil.getInstance().writeToSharedFile("bgDaemon.txt", "UmengReportReceiver onReceive---> " + "servicebadgesprot is alive");
		} else {
			AnalyticsHelper.logEvent(context, "BGS_UMENG_REPORTER_BGSPROT_NO_ALIVE");
			Intent startIntent = new Intent(context, BadgesServiceProt.class);
			startIntent.setAction("com.obsavel.videoeditor.receiver.UmengReportReceiver.servicebadgesprot");
			context.startService(startIntent);
			FileWriterUtil.getInstance().writeToSharedFile("bgDaemon.txt", "UmengReportReceiver onReceive---> " + "servicebadgesprot is not alive and restart");
		}
		// Uses the application instance instead of the broadcast context.
		VideoEditorApplication.ensureActivityRunning(VideoEditorApplication.getInstance(), "UADActivity");

	}


	private static class ReportHandler extends Handler {

		/**
		 * The weak reference keeps queued messages from holding the context alive. handleMessage
		 * does nothing if the context has been collected.
		 */
		private WeakReference<Context> contextRef;

		public ReportHandler(Context context) {
			contextRef = new WeakReference<Context>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			final Context context = contextRef.get();
			if (context != null) {
				Intent intent = new Intent(context , UADActivity.class) ;
				// NEW_TASK is needed to start an activity from a context that is not an activity.
				// NO_HISTORY keeps UADActivity off the back stack once the user leaves it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				context.startActivity(intent) ;
			}
		}
	}
	/**
	 * Each run starts a new thread whose body does nothing.
	 */
	private final Runnable idleRunnable = new Runnable() {
		@Override
		public void run() {
			new Thread(new Runnable() {
				@Override
				public void run() {
				}
			}).start();

		}
	};
}
