/*
 * Draggable floating bubble placed in a system window through WindowManager. A Handler slides and
 * fades the toggle toward its side after 3 s without touch, and a loop repaints it every 150 ms
 * from the recording state: elapsed time while recording, a logo otherwise. Touches go to a
 * GestureDetector first: a tap shows the bubble window and then hides this view. A drag past touch
 * slop shows the record window and moves this one, vibrating over the record view. A release snaps
 * to an edge and saves the side, then either removes all windows and signals FloatWindowService to
 * exit, or removes the record window. setParams must run before any touch.
 */
package com.obsavel.videoeditor.windowmanager;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.milelia.theme.ThemeManager;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.AppPrefs;

import java.lang.reflect.Field;

import analytics.AnalyticsTracker;

import app.report.CrashReporter;

import util.ForegroundUtil;

public class FloatWindowSmallView extends RelativeLayout {

    private static String TAG = FloatWindowSmallView.class.getSimpleName();

    /**
     * Handles single taps before onTouchEvent's own drag handling.
     */
    GestureDetector gestureDetector;

    private WindowManager.LayoutParams layoutParams;

    /**
     * Passed to animateToSide and showBubbleWindow; on release it becomes true when the window
     * snaps to x equal to the screen width and false when it snaps to x = 0.
     */
    public boolean isOnLeft = false;

    /**
     * Touch point inside the view at ACTION_DOWN; it is subtracted from raw screen coordinates so
     * the window keeps the same grip under the finger instead of jumping its corner to it.
     */
    private float touchOffsetX;

    private float touchOffsetY;

    /**
     * 记录系统状态栏的高度
     */
    private static int statusBarHeight;

    /**
     * Set once animateToSide has run; while true, every move replays resetToggleAnimation to undo
     * the shrink and fade.
     */
    private boolean toggleScaled = false;

    /**
     * 用于更新小悬浮窗的位置
     */
    private WindowManager windowManager;

    private final TextView toggleView;

    private final ImageView recordStateView;

    private View rootView;

    /**
     * Last icon-swap task scheduled after the edge animation; ACTION_DOWN removes it so the record
     * icon cannot replace the toggle during a touch.
     */
    private Runnable recordStateSwap;

    /**
     * Message 0 is the idle timeout that slides the toggle to its side. The handler is set to null
     * on detach, which is why every use checks it first.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                animateToSide(isOnLeft);
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Reposts itself every 150 ms, so the toggle follows recording state changes, and stops once
     * the handler is null.
     */
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            updateToggleView();

            if (handler != null) {
                handler.postDelayed(this, 150);
            }
        }

        void updateToggleView() {
            if (ForegroundUtil.isRecording()) {
                TypedValue typedValue = new TypedValue();
                // Attributes are resolved through the theme manager's context so colors and
                // backgrounds follow the current theme.
                ThemeManager.getInstance().getContext(FacebookSdk.getApplicationContext()).getTheme().resolveAttribute(R.attr.record_time, typedValue, true);
                toggleView.setTextColor(getContext().getResources().getColor(typedValue.resourceId));
                ThemeManager.getInstance().getContext(FacebookSdk.getApplicationContext()).getTheme().resolveAttribute(R.attr.btn_recording_icon, typedValue, true);
                toggleView.setBackgroundResource(typedValue.resourceId);

                // lastStopTime is in milliseconds and formatElapsedTime takes seconds; for example
                // 65000 ms gives 65, shown as "01:05".
                toggleView.setText("" + DateUtils.formatElapsedTime(StartRecorderBackgroundActivity.lastStopTime / 1000));
            } else {
                TypedValue typedValue = new TypedValue();
                ThemeManager.getInstance().getContext(FacebookSdk.getApplicationContext()).getTheme().resolveAttribute(R.attr.floating_ic_logo, typedValue, true);
                toggleView.setBackgroundResource(typedValue.resourceId);
                toggleView.setVisibility(VISIBLE);
                // When not recording, the small record-state image is always hidden in favour of
                // the toggle.
                recordStateView.setVisibility(GONE);
                toggleView.setText("");
                toggleView.setTextColor(getContext().getResources().getColor(R.color.transparent));
            }
        }
    };

    public FloatWindowSmallView(Context context, boolean isOnLeft) {
        super(context);
        this.isOnLeft = isOnLeft;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.context = context;

        // Inflating with this view as parent attaches the layout directly under it, so rootView is
        // this view itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.float_window_small, this);
        recordStateView = rootView.findViewById(R.id.iv_record_small_state);
        toggleView = rootView.findViewById(R.id.iv_toggle);

        // Clears any queued idle message, then arms a fresh 3 s idle slide and starts the repaint
        // loop after 50 ms.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 3000);
        handler.postDelayed(updateRunnable, 50);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // 获取点击的位置的原始屏幕坐标（相对于整个屏幕）
                float rawY = e.getRawY();

                // 传入原始 Y 坐标
                openMainFromTap(rawY);
                // A tap re-arms the idle slide and the repaint loop, just as a release does.
                resetHideTimer();
                return true;
            }
        });
    }

    private boolean vibrated;

    private boolean isDragging = false;

    private float downRawX;
    private float downRawY;

    /**
     * Compares this view's screen bounds with the record view's area, grown by 30 px on each side.
     * For example, a record view at (100, 500) with a window size of 200 x 100 gives a target of
     * (70, 470) to (330, 630). Any overlap counts as over; with no record view this returns false.
     */
    private boolean isOverRecordButton() {
        LinearLayout recordView = FloatWindowManager.floatRecordView;
        if (recordView == null) return false;

        int[] recordLoc = new int[2];
        recordView.getLocationOnScreen(recordLoc);

        int padding = 30;
        int width = padding + FloatBigWindowView.windowWidth;
        int height = padding + FloatBigWindowView.windowHeight;

        int[] toggleLoc = new int[2];
        getLocationOnScreen(toggleLoc);

        Rect targetRect = new Rect(
                recordLoc[0] - padding,
                recordLoc[1] - padding,
                recordLoc[0] + width,
                recordLoc[1] + height);

        Rect toggleRect = new Rect(
                toggleLoc[0],
                toggleLoc[1],
                toggleLoc[0] + this.getWidth(),
                toggleLoc[1] + this.getHeight());

        return targetRect.intersect(toggleRect);
    }


    /**
     * Called once per drag: shows the record window only when not recording, then removes the
     * bubble window.
     */
    private void syncRecordState() {
        if (!ForegroundUtil.isRecording()) {
            FloatWindowManager.showFloatRecordWindow(FacebookSdk.getApplicationContext());
        }
        FloatWindowManager.removeBubbleWindow(this.getContext());
    }

    private void postSyncRecordState() {
        // Posting runs the sync after the current touch event has finished being handled.
        post(this::syncRecordState);
    }

    private void openMainFromTap(float rawTouchY) {
        // Taps rejected by isQuickClick do nothing.
        if (!VideoEditorApplication.isQuickClick()) {
            FloatWindowManager.showBubbleWindow(FacebookSdk.getApplicationContext(), isOnLeft, rawTouchY);
            // The bubble is shown first; 300 ms later the record window is removed and this view
            // is hidden.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    FloatWindowManager.removeFloatRecordWindow(getContext());
                    FloatWindowManager.hideSmallWindow(getContext());
                }
            }, 300);
            AnalyticsTracker.forContext(getContext()).logAction("MAIN_CLICK_FLOAT", TAG);
        }
    }


    /**
     * Re-arms the 3 s idle slide and restarts the repaint loop 100 ms later.
     */
    private void resetHideTimer() {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(0, 3000);
            handler.postDelayed(updateRunnable, 100);
        }
    }


    private void showRecordIcon() {
        // vibrated makes entry into the target vibrate only once; updateWindowPosition clears it
        // when the toggle leaves the target.
        if (vibrated) return;
        vibrated = true;

        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(100);
        }

        FloatBigWindowView recordView = FloatWindowManager.floatRecordView;
        if (recordView != null) {
            View recordIV = recordView.getRecordIv();
            if (recordIV != null) {
                recordIV.setVisibility(VISIBLE);
                // The record view's icon replaces the toggle while the toggle is over the target.
                toggleView.setVisibility(INVISIBLE);
            }
        }
    }

    private void updateWindowPosition() {
        // Window position is the raw touch point minus the grip offset; for example, a raw (400,
        // 800) with offset (20, 30) places the window at (380, 770).
        layoutParams.x = (int) (rawX - touchOffsetX);
        layoutParams.y = (int) (rawY - touchOffsetY);

        try {
            windowManager.updateViewLayout(this, layoutParams);
        } catch (Exception e) {
            // A failed layout update is reported to the crash reporter rather than thrown, so the
            // drag goes on.
            CrashReporter.report(e);
        }

        if (isOverRecordButton()) {
            showRecordIcon();
        } else {
            // Icons are only restored if the toggle was hidden, which means the toggle has just
            // left the target.
            if (toggleView.getVisibility() == INVISIBLE || toggleView.getVisibility() == GONE) {
                if (vibrated) {
                    vibrated = false;
                }
                toggleView.setVisibility(VISIBLE);
                FloatBigWindowView recordView = FloatWindowManager.floatRecordView;
                if (recordView != null) {
                    recordView.getRecordIv().setVisibility(INVISIBLE);
                }
            }
        }
    }

    private float rawX;
    private float rawY;

    /**
     * Must be set before touches arrive, because both moves and releases write x and y into these
     * params.
     */
    public void setParams(WindowManager.LayoutParams p) {
        layoutParams = p;
    }

    //    3 秒，没有进行 setOnTouch 操作
    private void animateToSide(boolean isLeftSide) {
        // The 25 px slide toward the side runs first. Scale to 80% and fade to 0.7 alpha then run
        // together, each lasting 500 ms because the set's duration applies to all its children.
        // When the scale ends, a task 3 s later swaps the toggle for a side-specific record icon,
        // but only if recording is still on.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(toggleView, "scaleX", 1, 0.8f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(toggleView, "scaleY", 1, 0.8f);
        ObjectAnimator transY = ObjectAnimator.ofFloat(toggleView, "translationX", 0, isLeftSide ? 25 : -25);
        ObjectAnimator animAlpha = ObjectAnimator.ofFloat(toggleView, "alpha", 1f, 0.7f);

        AnimatorSet set = new AnimatorSet();//组合动画
        set.play(animatorX).with(animAlpha).with(animatorY).after(transY);
        animatorX.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (handler != null) {
                    handler.postDelayed(recordStateSwap = new Runnable() {
                        @Override
                        public void run() {
                            if (ForegroundUtil.isRecording()) {
                                toggleView.setVisibility(GONE);

                                recordStateView.setVisibility(VISIBLE);
                                TypedValue value = new TypedValue();
                                if (isLeftSide) {
                                    ThemeManager.getInstance().getContext(FacebookSdk.getApplicationContext()).getTheme().resolveAttribute(R.attr.btn_record_small_right, value, true);
                                    recordStateView.setImageResource(value.resourceId);
                                } else {
                                    ThemeManager.getInstance().getContext(FacebookSdk.getApplicationContext()).getTheme().resolveAttribute(R.attr.btn_record_small_left, value, true);
                                    recordStateView.setImageResource(value.resourceId);
                                }
                            }
                        }
                    }, 3000);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        set.setDuration(500);
        set.start();
        toggleScaled = true;
    }

    /**
     * Resets the toggle view to its normal scale, position and alpha.
     */
    private void resetToggleAnimation() {
        // From and to values are equal, so this 10 ms set snaps the toggle back to full size, no
        // offset and full alpha.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(toggleView, "scaleX", 1, 1f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(toggleView, "scaleY", 1, 1f);
        ObjectAnimator transY = ObjectAnimator.ofFloat(toggleView, "translationX", 0, 0);
        ObjectAnimator animAlpha = ObjectAnimator.ofFloat(toggleView, "alpha", 1f, 1f);

        AnimatorSet set = new AnimatorSet();//组合动画
        set.play(animatorX).with(animAlpha).with(animatorY).with(transY);
        set.setDuration(10);
        set.start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Logs every touch event before normal dispatch.
        Logger.info(TAG, "ev =" + ev);
        return super.dispatchTouchEvent(ev);
    }

    private Context context;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only events the detector consumes stop here, such as the up event that ends a single
        // tap, so a tap skips the snap logic below. Down and move events still reach the switch.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (handler != null) {
                    // A new touch cancels the pending idle slide and icon swap, and shows the
                    // toggle again.
                    handler.removeMessages(0);
                    handler.removeCallbacks(recordStateSwap);
                }
                toggleView.setVisibility(VISIBLE);
                recordStateView.setVisibility(GONE);
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                rawX = event.getRawX();
                rawY = event.getRawY();

                break;

            case MotionEvent.ACTION_MOVE:
                if (toggleScaled) {
                    resetToggleAnimation();
                }

                rawX = event.getRawX();
                rawY = event.getRawY(); // 不扣状态栏

                Logger.info("tag", rawX + "====" + rawY);

                // Distances are compared squared to avoid a square root; for example, a slop of 8
                // gives 64, and dx 5 with dy 7 gives 74, which starts a drag. isDragging makes the
                // sync run only once per drag.
                int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
                int dx = (int) (rawX - downRawX);
                int dy = (int) (rawY - downRawY);
                int distance = dx * dx + dy * dy;
                Logger.info("folat =====", "touchSlop: " + touchSlop + " " + dx + "====" + dy + " distance:" + distance);
                if (distance > touchSlop * touchSlop) {
                    if (!isDragging) {
                        isDragging = true;
                        postSyncRecordState();

                    }
                }

                // The window follows the finger even before the slop is passed.
                updateWindowPosition();
                break;

            // Handles up, cancel and every other action not matched above. Snap example: on a 1080
            // px wide screen, x 600 is at least 540, so x becomes 1080 and isOnLeft true; x 300
            // becomes 0 and isOnLeft false.
            default:
                boolean overRecord = isOverRecordButton();

                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                if (layoutParams.x >= screenWidth / 2) {
                    layoutParams.x = screenWidth;
                    isOnLeft = true;
                } else {
                    layoutParams.x = 0;
                    isOnLeft = false;
                }
                AppPrefs.setSmallLocationFloatWindow(this.getContext(), isOnLeft);

                // A drop on the record target while not recording removes every floating window
                // and starts FloatWindowService with a video_exit extra.
                if (overRecord && !ForegroundUtil.isRecording()) {
                    WindowHelper.reportEvent(getContext(), "FLOAT_EXIT");
                    AnalyticsTracker.forContext(this.getContext()).logAction("FLOAT_EXIT", FloatWindowSmallView.class.getSimpleName());
                    isDragging = false;
                    // The saved side is overwritten with true on exit, whatever side was just
                    // snapped to.
                    AppPrefs.setSmallLocationFloatWindow(this.getContext(), true);
                    FloatWindowManager.removeAllWindows(this.getContext());
                    Intent intent = new Intent(getContext(), FloatWindowService.class);
                    intent.putExtra("video_exit", true);
                    context.startService(intent);

                } else {
                    FloatWindowManager.removeFloatRecordWindow(this.getContext());
                    isDragging = false;
                }

                // Applies the snapped position, then re-arms the idle slide and repaint loop.
                updateLayout();
                resetHideTimer();
                break;
        }

        return true;
    }


    /**
     * 获取系统状态栏的高度
     */
    public int getStatusBarHeight() {
        // Looks up the platform's internal status_bar_height dimension by reflection; on any
        // failure the error is printed and the value stays 0.
        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(o);
                statusBarHeight = getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    public void updateLayout() {
        try {
            windowManager.updateViewLayout(this, layoutParams);
        } catch (Exception ex) {
            CrashReporter.report(ex);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.error(TAG, "onDetachedFromWindow");
        // Clears every pending message and runnable, then sets the handler to null so the repaint
        // loop and any later timer requests stop.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        rootView.getWidth();
        rootView.getHeight();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
