/*
 * Shows plain or custom-layout toasts from the application context. For durations longer than 3500
 * ms, it re-shows the toast on a Timer so it stays on screen longer. All text entry points end in
 * showTextAt, while showCustomText builds its own view. The toast, timer, task and counters are
 * static and shared, and lock guards them where the timer thread touches them. Each toast that is
 * built and shown first cancels any running repeat.
 */
package com.obsavel.videoeditor.tool;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;

import java.util.Timer;
import java.util.TimerTask;

import app.util.TimeUtil;

public class ToastUtil {
	/**
	 * Zero-length array used only as the monitor for the timer state.
	 */
	private static final byte[] lock=new byte[0];
	private static Toast toast;
	/**
	 * True while toast holds the custom layout from showCustomText; showTextAt clears it and drops
	 * that toast.
	 */
	private static boolean useCustomView;
	private static Timer timer;
	private static TimerTask timerTask;
	/**
	 * shownCount counts the ticks of the current run, and repeatLimit is how many ticks that run
	 * may make before it stops.
	 */
	private static int shownCount;
	private static int repeatLimit;

	static void onTimerTick(){
		showCurrentToast();
	}
	/**
	 * Replaces any earlier run: repeatLimit is written first, cancelRepeat then zeroes shownCount,
	 * and a fresh Timer fires every gap ms after an initial delay of delay ms.
	 */
	private static void scheduleRepeat(int delay,int gap,int times){
		synchronized (lock){
		repeatLimit=times;
		cancelRepeat();
		timer=new Timer();
		timerTask=new TimerTask() {
			@Override
			public void run() {
				onTimerTick();
				synchronized (lock){
					// A task replaced by a newer scheduleRepeat cancels itself here instead of
					// counting, although it already showed the toast once in this tick.
					if (timerTask!=this){
						cancel();
						return;
					}
					shownCount++;
                    Logger.info("EdToast","Showing GapTime:"+ TimeUtil.elapsedSinceStart()+"ms");

					// After repeatLimit ticks the run tears down its own timer and resets the
					// counter, so the next call starts clean.
					if (shownCount>=repeatLimit){
						timerTask.cancel();
						timerTask=null;
						timer.cancel();
						timer=null;
						shownCount=0;
                        Logger.info("EdToast","Finished GapTime:"+ TimeUtil.elapsedSinceStart()+"ms");

					}
				}
			}
		};
		timer.schedule(timerTask,delay,gap);
		}
	}

	private static void cancelRepeat(){
		synchronized (lock){
			if (timerTask!=null){
				timerTask.cancel();
				timerTask=null;
			}
			if (timer!=null){
				timer.cancel();
				timer=null;
			}
			shownCount=0;
		}
	}

	private static void showCurrentToast(){
		if (toast!=null){
			try {
				toast.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void showResText(int resId){
		showText(VideoEditorApplication.getInstance().getResources().getString(resId));
	}

	public static void showResTextWithDuration(int resId,int duration){
		showTextWithDuration(VideoEditorApplication.getInstance().getResources().getString(resId),duration);
	}

	public static void showResTextWithGravity(int resId, int gravity, int duration){
		showTextWithGravity(VideoEditorApplication.getInstance().getResources().getString(resId),gravity,duration);
	}

	public static void showText(String text){
		showTextWithDuration(text, Toast.LENGTH_SHORT);
	}

	public static void showTextWithDuration(String text, int duration){
		showTextWithGravity(text, -1, duration);
	}

	public static void showTextWithGravity(String text, int gravity, int duration){
		showTextAt(text, gravity, duration, 0, 0);
	}

	/**
	 * 显示Toast，时长超过3500ms时用定时器重复显示
	 * @param text 显示的文字
	 * @param gravity 为-1时不设置位置
	 * @param duration 时长(ms)，或Toast.LENGTH_SHORT/Toast.LENGTH_LONG
	 */
    @SuppressLint("ShowToast")
	public static void showTextAt(String text, int gravity, int duration, int xOffset, int yOffset) {
        if (text == null) {
            return;
        }
        // Drops a toast built by showCustomText; makeText below builds a fresh standard toast in
        // any case.
        if (useCustomView) {
            useCustomView = false;
            toast = null;
        }
        try {
            // If makeText throws, toast keeps its previous value, which is null only after a
            // custom toast was dropped, and that older toast is then configured and shown.
            toast = Toast.makeText(VideoEditorApplication.getInstance(), text, Toast.LENGTH_SHORT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (toast == null) {
            return;
        }
        if (gravity != -1) {
            toast.setGravity(gravity, xOffset, yOffset);
        }
        cancelRepeat();
        // Values that are neither 0 nor 1 count as milliseconds, e.g. 2500 maps to LENGTH_LONG
        // with no repeats.
        if (1 == duration || duration == 0) {
            toast.setDuration(duration);
			showCurrentToast();
        } else {
            if (duration <= 2000) {
                toast.setDuration(Toast.LENGTH_SHORT);
				showCurrentToast();
            } else if (duration <= 3500) {
                toast.setDuration(Toast.LENGTH_LONG);
				showCurrentToast();
            } else {
                toast.setDuration(Toast.LENGTH_LONG);
				showCurrentToast();
				if ((double)duration * 1.0 / 3500.0 > 1.0) {
					// Time beyond one 3500 ms long toast, counted in 100 ms ticks and rounded half
					// up: 5000 gives 15.0, so 15 ticks, and 3560 gives 0.6, so 1 tick.
					double d = (double) (duration - 3500) * 1.0 / 100.0;
					int i = (int) d;
					double remain = d - i;
					if (remain >= 0.5) {
						i += 1;
					}
					synchronized (lock) {
						shownCount = 0;
					}
                    // Sets the start point for the elapsedSinceStart values that the timer task
                    // logs.
                    TimeUtil.markStart();

					scheduleRepeat(0, 100, i);

				}
            }
        }
    }

	/**
	 * Unlike showTextAt, a null text is not filtered out here. The flag tells the next showTextAt
	 * that the toast holds this layout.
	 */
	public static void showCustomText(String text,int gravity,int duration,int xOffset,int yOffset){
		useCustomView=true;
		TextView tvMsg;
		View view = LayoutInflater.from(VideoEditorApplication.getInstance()).inflate(R.layout.layout_toast_style_1, null);
		tvMsg=view.findViewById(R.id.tv_toast_content);
		toast = new Toast(VideoEditorApplication.getInstance());
		toast.setView(view);
		if (gravity != -1) {
			toast.setGravity(gravity, xOffset, yOffset);
		}
		tvMsg.setText(text);
		cancelRepeat();
		if (1 == duration || duration == 0) {
			toast.setDuration(duration);
			showCurrentToast();
		} else {
			if (duration <= 2000) {
				toast.setDuration(Toast.LENGTH_SHORT);
				showCurrentToast();
			} else if (duration <= 3500) {
				toast.setDuration(Toast.LENGTH_LONG);
				showCurrentToast();
			} else {
				toast.setDuration(Toast.LENGTH_LONG);
				showCurrentToast();
				if ((double)duration * 1.0 / 3500.0 > 1.0) {
					double d = (double) (duration - 3500) * 1.0 / 100.0;
					int i = (int) d;
					double remain = d - i;
					if (remain >= 0.5) {
						i += 1;
					}
					synchronized (lock) {
						shownCount = 0;
					}
                    TimeUtil.markStart();
					scheduleRepeat(0, 100, i);
				}
			}
		}
	}
}
