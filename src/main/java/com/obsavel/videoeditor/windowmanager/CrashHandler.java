/*
 * Process-wide handler for uncaught exceptions. install keeps a weak reference to a Context and
 * registers a new instance as the default handler, and setMessageHandler can supply a Handler that
 * receives the crash text. On a crash it records the exception to Crashlytics, logs a formatted
 * report and forwards it to that Handler. With a live Context it also logs an analytics action
 * and, while recording, stops the foreground notification. It kills the process only when the
 * crashing thread is named main.
 */
package com.obsavel.videoeditor.windowmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obsavel.videoeditor.tool.Logger;

import analytics.AnalyticsTracker;

import java.lang.ref.WeakReference;

import util.ForegroundUtil;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录发送错误报告.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private CrashHandler() {
	}

	/**
	 * Both are weak references, so this static state does not keep a Context or Handler alive, and
	 * either may later read as null.
	 */
	private static WeakReference<Context> contextRef;
	private static WeakReference<Handler> handlerRef;

	public static void install(Context ctx) {
		contextRef = new WeakReference<>(ctx);
		Thread.getDefaultUncaughtExceptionHandler();

		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
	}

	public static void setMessageHandler(Handler msgHandler){
		handlerRef = new WeakReference<>(msgHandler);
	}

	/**
	 * 当UncaughtException发生时会转入该重写的方法来处理
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		//记录错误到firebase
		FirebaseCrashlytics.getInstance().recordException(ex);
		Logger.info("CrashHandler", "thread =" + thread + "==ex =" + ex);
		String str="At thread:"
				+ thread.getName()
				+ "\n"
				+ "Exception cause:"
				+ ex.getMessage()
				+ "\n"+"Stack callback trace: \n"+
				Logger.stackTraceToString(ex);
		Logger.error("UnExceptionManager",str);
		if (handlerRef != null && handlerRef.get() != null) {
			Message msg = Message.obtain();
			// what = -1 marks the message as a crash report; obj carries the same text that was
			// just logged.
			msg.what = -1;
			msg.obj = str;
			handlerRef.get().sendMessage(msg);
		}
		if (contextRef.get() != null) {
			AnalyticsTracker.forContext(contextRef.get()).logAction("RECORD_SUSPEND", "CrashHandler");
			if (ForegroundUtil.isRecording()) {
				ForegroundNotifier.stopForegroundNotification(contextRef.get());
			}
		}
		// Only a crash on the main thread ends the process here; for any other thread the handler
		// just writes a log line and returns.
		if ("main".equals(thread.getName())) {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		} else if (thread.getName().startsWith("AdWorker")) {
			Logger.error("Admob","Admob Error");
		} else {
			Logger.error("Unkown","Unknow Error threadName:"+thread.getName());
		}
	}
}
