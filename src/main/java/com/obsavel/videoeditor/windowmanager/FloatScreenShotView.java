/*
 * Floating screenshot button drawn in a WindowManager overlay. The owner must hand over the
 * window's LayoutParams through setParams before touches arrive, because dragging writes x and y
 * straight into them. Moving more than 20 px shows the record window from FloatWindowManager as a
 * drop target. Dropping on that target closes both windows; any other release snaps the button to
 * the nearest side, and a tap opens the paint-brush screen. One Handler runs the delayed slide
 * animation, the icon-refresh loop and the later icon swap, and it is cleared and nulled on
 * detach.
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
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milelia.theme.ThemeManager;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.activity.PaintBrushActivity;
import com.obsavel.videoeditor.activity.PaintBrushOnRecordActivity;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.tool.Logger;

import analytics.AnalyticsTracker;

import java.lang.reflect.Field;

import util.ForegroundUtil;

public class FloatScreenShotView extends RelativeLayout {
    private static String TAG = "FloatWindowScreenShotView";
    /**
     * Which side the button is docked to. The constructor sets it, and each release updates it.
     * The delayed slide animation reads it to pick its direction.
     */
    public boolean isOnRightSide = false;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Becomes true once a slide animation has started. While it is true, a move first restores the
     * animated properties, and the refresh loop stops forcing the text view visible.
     */
    private boolean isAnimating = false;
    /**
     * Message what 0 triggers the slide animation. The same handler also carries the refresh loop
     * and delayed runnables, so every later poster checks it for null after detach.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                playSlideAnimation(isOnRightSide);
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Set on the first overlap with the record window so the device vibrates only once.
     * updatePosition clears it once the button leaves that window while its text view is hidden.
     */
    private boolean isVibrated;
    /**
     * Touch-down point in screen coordinates, with the status-bar height subtracted from y. The
     * move and up handlers compare it with the current point against the 20 px limit.
     */
    private float downRawX;
    private float downRawY;
    private Context context;

    /**
     * Static, so every instance shares one lookup. 0 means not yet read, so a failed lookup is
     * tried again on the next call.
     */
    private static int cachedStatusBarHeight;
    private WindowManager windowManager;
    /**
     * 按下时的横坐标
     */
    private float xInView;
    /**
     * 按下时的纵坐标
     */
    private float yInView;
    /**
     * 当前的横坐标
     */
    private float xInScreen;
    /**
     * 当前的纵坐标
     */
    private float yInScreen;
    private TextView toggleTextView;
    private ImageView stateImageView;
    private View contentView;
    /**
     * Every 150 ms it reapplies the themed capture background and blanks the text. It shows the
     * text view and hides the state image only while no animation has run and no overlap is
     * active.
     */
    private Runnable iconRefreshTask = new Runnable() {
        void updateIcon() {
            TypedValue value = new TypedValue();
            final Context mThemedContext = ThemeManager.getInstance().getContext(getContext());
            mThemedContext.getTheme().resolveAttribute(
                    R.attr.floating_ic_capture, value, true);
            toggleTextView.setBackgroundResource(value.resourceId);
            if (!isAnimating && !isVibrated) {
                toggleTextView.setVisibility(VISIBLE);
                stateImageView.setVisibility(GONE);
            }
            toggleTextView.setText("");
            toggleTextView.setTextColor(getContext().getResources().getColor(R.color.transparent));
        }

        // The loop continues only while the handler exists; detach removes the pending post and
        // nulls the handler, which ends it.
        public void run() {
            updateIcon();
            if (handler != null) {
                handler.postDelayed(this, 150);
            }
        }
    };

    /**
     * Inflates through the themed context so theme attributes in the layout resolve. It schedules
     * the slide for 3000 ms later and the first icon refresh for 50 ms later.
     */
    public FloatScreenShotView(Context context, boolean isOnRightSide) {
        super(context);
        this.isOnRightSide = isOnRightSide;
        windowManager = (WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(ThemeManager.getInstance().getContext(getContext()));
        contentView = inflater.inflate(R.layout.float_window_small, this);
        stateImageView = (ImageView) contentView.findViewById(R.id.iv_record_small_state);

        toggleTextView = (TextView) contentView.findViewById(R.id.iv_toggle);
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 3000);
        handler.postDelayed(iconRefreshTask, 50);
    }

    private boolean isDragging = false;

    /**
     * Grows the record window's screen rectangle by 30 px on every side, sized by
     * FloatBigWindowView.windowWidth and windowHeight, and tests it against this view's rectangle.
     * For example, a window at (500,1000) sized 200x200 gives (470,970)-(730,1230). With no record
     * window it returns false.
     */
    private boolean isIntersectingRecordIv() {
        LinearLayout floatRecordView = FloatWindowManager.floatRecordView;
        if (floatRecordView == null) {
            return false;
        }
        final int[] location = new int[2];
        floatRecordView.getLocationOnScreen(location);
        final int xRecordViewLeft = location[0];
        final int yRecordViewTop = location[1];
        final int xRecordViewLeftScaled = xRecordViewLeft - 30;
        final int yRecordViewTopScaled = yRecordViewTop - 30;
        final int xRecordViewRightScaled = xRecordViewLeft + 30 + FloatBigWindowView.windowWidth;
        final int yRecordViewBottomScaled = yRecordViewTop + 30 + FloatBigWindowView.windowHeight;
        int[] ownLocation = new int[2];
        getLocationOnScreen(ownLocation);
        int left = ownLocation[0];
        int top = ownLocation[1];
        int right = left + getWidth();
        int bottom = top + getHeight();
        Rect rectRecord = new Rect(xRecordViewLeftScaled, yRecordViewTopScaled, xRecordViewRightScaled, yRecordViewBottomScaled);
        Rect rectLiveRoot = new Rect(left, top, right, bottom);
        boolean intersect = rectRecord.intersect(rectLiveRoot);
        Logger.error(TAG, "intersect:" + intersect);
        Logger.error(TAG, "bigRect:" + rectRecord);
        Logger.error(TAG, "smallRect:" + rectLiveRoot);
        return intersect;
    }

    /**
     * Called once per drag, on the first move past 20 px, to show the record window as a drop
     * target.
     */
    private void onDragStart() {
        FloatWindowManager.showFloatRecordWindow(getContext());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Logger.info(TAG, "ev =" + ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Looks up the status_bar_height id through reflection on com.android.internal.R$dimen and
     * converts it to pixels. On any exception it prints the trace and returns the cached 0. The
     * result is subtracted from raw touch y so y uses the same frame that updatePosition writes to
     * layoutParams.y.
     */
    public int getStatusBarHeight() {
        if (cachedStatusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(o);
                cachedStatusBarHeight = getResources().getDimensionPixelSize(x);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cachedStatusBarHeight;
    }

    /**
     * Pushes the current layoutParams to the window, so setParams must have run and the view must
     * be added to windowManager.
     */
    public void updateWindowLayout() {
        windowManager.updateViewLayout(this, this.layoutParams);
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Drops every pending slide, refresh and icon-swap callback. Nulling the handler then stops
     * the null-checked post sites from scheduling new work.
     */
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Opens the recording variant while recording and the plain variant otherwise. Both set the
     * isFromFloatScreenShot extra and FLAG_ACTIVITY_NEW_TASK.
     */
    private void openPaintBrush() {
        if (ForegroundUtil.isRecording()) {
            Intent intent = new Intent(getContext(), PaintBrushOnRecordActivity.class);
            intent.putExtra("isFromFloatScreenShot", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } else {
            Intent intent = new Intent(getContext(), PaintBrushActivity.class);
            intent.putExtra("isFromFloatScreenShot", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
        AnalyticsTracker.forContext(getContext()).logAction("MORE_TOOL_CLICK_SCREENSHOT", "工具点击截屏");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new touch cancels the pending slide and shows the plain button again.
                if (handler != null) {
                    handler.removeMessages(0);
                }
                toggleTextView.setVisibility(VISIBLE);
                stateImageView.setVisibility(GONE);

                // The offset of the finger inside the view is kept so the grabbed point stays
                // under the finger while dragging.
                xInView = event.getX();
                yInView = event.getY();

                downRawX = event.getRawX();
                downRawY = event.getRawY() - getStatusBarHeight();

                xInScreen = event.getRawX();
                yInScreen = event.getRawY() - getStatusBarHeight();
                break;
            case MotionEvent.ACTION_MOVE:
                // 手指移动的时候更新小悬浮窗的位置
                if (isAnimating) {
                    resetAnimation();
                }

                xInScreen = event.getRawX();
                yInScreen = event.getRawY() - getStatusBarHeight();
                Logger.info("tag", xInScreen + "====" + yInScreen);
                Logger.info("folat =====", downRawX - xInScreen + "====" + (downRawY - yInScreen));

                // Either axis alone can start a drag. For example, down at (100,500) and a move to
                // (115,522) gives dy 22 > 20, so the drag starts even though dx is only 15.
                if (Math.abs(downRawX - xInScreen) > 20 ||
                        Math.abs(downRawY - yInScreen) > 20) {
                    if (!isDragging) {
                        isDragging = true;
                        onDragStart();
                    }
                }
                updatePosition();

                break;
            case MotionEvent.ACTION_UP:
                // Measured at the drop position; the snap below only reaches the window when
                // updateWindowLayout runs.
                boolean isIntersectingRecordIv = isIntersectingRecordIv();

                int screenWidth = getResources().getDisplayMetrics().widthPixels;

                // Snaps to the nearest side and saves that side. On a 1080 px wide screen, x 600
                // becomes 1080 (right) and x 400 becomes 0 (left).
                if (this.layoutParams.x >= screenWidth / 2) {
                    this.layoutParams.x = screenWidth;
                    isOnRightSide = true;
                    AppPrefs.setSmallScreenShotLocationFloatWindow(getContext(), true);
                } else {
                    this.layoutParams.x = 0;
                    isOnRightSide = false;
                    AppPrefs.setSmallScreenShotLocationFloatWindow(getContext(), false);
                }

                // Counts as a tap only when no drag started and both deltas are under 20. A move of
                // exactly 20 px is neither a tap nor a started drag.
                if (!isDragging && Math.abs(downRawX - xInScreen) < 20 &&
                        Math.abs(downRawY - yInScreen) < 20) {
                    openPaintBrush();
                } else {
                    // A drop on the record window reports the exit, stores the right side and
                    // closes both floating windows. Any other drag just closes the record window.
                    if (isIntersectingRecordIv) {
                        WindowHelper.reportEvent(getContext(), "FLOAT_EXIT");
                        AnalyticsTracker.forContext(getContext()).logAction("FLOAT_EXIT", "FloatWindowScreenShotView");
                        isDragging = false;
                        // 关闭截屏的小框
                        AppPrefs.setSmallScreenShotLocationFloatWindow(getContext(), true);
                        FloatWindowManager.removeScreenShotWindow(context, false);
                        FloatWindowManager.removeFloatRecordWindow(getContext());
                    } else {
                        FloatWindowManager.removeFloatRecordWindow(getContext());
                        isDragging = false;
                    }
                }
                // Applies the snapped x, then schedules the next slide in 3 s and another icon
                // refresh in 100 ms if the view is still attached.
                updateWindowLayout();
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(0, 3000);
                    handler.postDelayed(iconRefreshTask, 100);
                }
                break;
        }
        return true;
    }

    private void updatePosition() {
        // Top-left is the finger's screen point minus its offset in the view. A touch at (10,12)
        // in the view with the finger at (300,800) gives x 290 and y 788.
        this.layoutParams.x = (int) (xInScreen - xInView);
        this.layoutParams.y = (int) (yInScreen - yInView);
        Logger.error(TAG, "mParams.x: " + this.layoutParams.x + " mParams.y:" + this.layoutParams.y +
                " xInScreen: " + xInScreen +
                " xInView:" + xInView +
                " yInScreen: " + yInScreen + " yInView:" + yInView);

        windowManager.updateViewLayout(this, this.layoutParams);
        if (isIntersectingRecordIv()) {
            vibrateOnIntersect();
        } else {
            // Leaving the record window while the text view is hidden re-arms the vibration, shows
            // the button and hides the record window's icon.
            if (toggleTextView.getVisibility() == INVISIBLE ||
                    toggleTextView.getVisibility() == GONE) {
                if (isVibrated) {
                    isVibrated = false;
                }
                toggleTextView.setVisibility(VISIBLE);
                FloatBigWindowView floatRecordView = FloatWindowManager.floatRecordView;
                if (floatRecordView != null) {
                    floatRecordView.getRecordIv().setVisibility(INVISIBLE);
                }
            }

        }
    }

    /**
     * Vibrates for 100 ms on the first overlap only. It then shows the record window's icon and
     * makes the button text INVISIBLE, which keeps its layout space.
     */
    private void vibrateOnIntersect() {
        if (isVibrated) {
            return;
        }
        isVibrated = true;
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(100);
        }
        FloatBigWindowView floatRecordView = FloatWindowManager.floatRecordView;
        if (floatRecordView != null) {
            View recordIv = floatRecordView.getRecordIv();
            if (recordIv != null) {
                recordIv.setVisibility(VISIBLE);
                toggleTextView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Moves the text view 25 px toward the docked side, then scales it to 0.8 and fades it to 0.7
     * together. setDuration(500) applies to each child, so this takes about 1 s. 3000 ms after the
     * scale ends, it swaps to the state image with the side-specific themed icon.
     */
    private void playSlideAnimation(boolean isRight) {
        ObjectAnimator scaleXObjAnimator = ObjectAnimator.ofFloat(toggleTextView, "scaleX", 1, 0.8f);
        ObjectAnimator scaleYObjAnimator = ObjectAnimator.ofFloat(toggleTextView, "scaleY", 1, 0.8f);
        ObjectAnimator translationXObjAnimator = ObjectAnimator.ofFloat(toggleTextView, "translationX", 0, isRight ? 25 : -25);
        ObjectAnimator alphaObjAnimator = ObjectAnimator.ofFloat(toggleTextView, "alpha", 1, 0.7f);


        AnimatorSet scaleAnimatorSet = new AnimatorSet();

        scaleAnimatorSet.play(scaleXObjAnimator).with(alphaObjAnimator).with(scaleYObjAnimator).after(translationXObjAnimator);

        scaleXObjAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toggleTextView.setVisibility(GONE);
                            stateImageView.setVisibility(VISIBLE);
                            TypedValue value = new TypedValue();
                            final Context mThemedContext = ThemeManager.getInstance().getContext(getContext());
                            if (isRight) {
                                mThemedContext.getTheme().resolveAttribute(
                                        R.attr.btn_record_small_right, value, true);
                                stateImageView.setImageResource(value.resourceId);
                            } else {
                                mThemedContext.getTheme().resolveAttribute(
                                        R.attr.btn_record_small_left, value, true);
                                stateImageView.setImageResource(value.resourceId);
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

        scaleAnimatorSet.setDuration(500);
        scaleAnimatorSet.start();

        isAnimating = true;
    }

    /**
     * Runs for 10 ms and drives scale, alpha and translation back to their rest values 1, 1 and 0.
     * It does not clear isAnimating.
     */
    private void resetAnimation() {

        ObjectAnimator scaleXObjAnimator = ObjectAnimator.ofFloat(toggleTextView, "scaleX", 1, 1);
        ObjectAnimator scaleYObjAnimator = ObjectAnimator.ofFloat(toggleTextView, "scaleY", 1, 1);
        ObjectAnimator translationXObjAnimator = ObjectAnimator.ofFloat(toggleTextView, "translationX", 0, 0);
        ObjectAnimator alphaObjAnimator = ObjectAnimator.ofFloat(toggleTextView, "alpha", 1,1);

        AnimatorSet scaleAnimatorSet = new AnimatorSet();
        scaleAnimatorSet.play(scaleXObjAnimator).with(alphaObjAnimator).with(scaleYObjAnimator).with(translationXObjAnimator);
        scaleAnimatorSet.setDuration(10);

        scaleAnimatorSet.start();
    }

    /**
     * Keeps the same object that the window uses; dragging and snapping change it in place before
     * passing it to updateViewLayout.
     */
    public void setParams(WindowManager.LayoutParams params) {
        layoutParams = params;
    }
}
