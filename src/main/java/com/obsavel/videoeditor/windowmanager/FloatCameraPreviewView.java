/*
 * Shows the floating camera preview window: a layout holding a texture view and control icons,
 * whose window params are the shared FloatWindowManager.cameraParams that this view reads and
 * rewrites. Touches on the view drag the window by setting cameraParams.x and y. Touches on the
 * scale icon grow the window to maxSize, resize the inner control layout, then shrink the window
 * to the result. When a drag or scale ends, position, size and scaleBottom are saved through
 * AppPrefs. The icons appear one second after creation and hide three seconds after being shown,
 * and taps toggle them and send a focus request to FloatCameraController.
 */
package com.obsavel.videoeditor.windowmanager;

import com.obsavel.videoeditor.tool.DensityUtil;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.tool.Logger;

import analytics.AnalyticsTracker;

import java.util.concurrent.atomic.AtomicReference;

public class FloatCameraPreviewView extends FrameLayout {
    private final static String TAG = FloatCameraPreviewView.class.getSimpleName();

    @BindView(R.id.iv_switch_camera)
    ImageView mIvSwitchCamera;
    @BindView(R.id.scaleBtn)
    ImageView mScaleBtn;
    @BindView(R.id.closeBtn)
    ImageView mCloseBtn;
    @BindView(R.id.cameraControlLayout)
    RelativeLayout mCameraControlLayout;
    @BindView(R.id.button2)
    Button plus;
    @BindView(R.id.button3)
    Button minus;
    @BindView(R.id.textureView)
    TextureView mTextureView;

    /**
     * Ratio used to derive scaleBottom from the preview width; no code in this class assigns it,
     * and while it is 0 the stored bottom value from AppPrefs is used instead.
     */
    public static float marginRatio = 0;
    /**
     * Largest side in pixels (274 dp); static, so every instance shares the value last written by
     * init. It is also the size the window is enlarged to while scaling.
     */
    private static int maxSize = 0;
    /**
     * Working size of the control layout during a scale gesture, seeded from the window size on
     * ACTION_DOWN and written back to the window on ACTION_UP.
     */
    private int currentWidth;
    private int currentHeight;
    private int minSize = 0;
    /**
     * Set once a scale gesture has moved, so the analytics action is logged only for gestures that
     * reached ACTION_MOVE.
     */
    private boolean scaling = false;
    /**
     * Texture margin value computed by updateTextureScale, saved as the fifth bound with every
     * position save.
     */
    private int scaleBottom;
    /**
     * Kept as one instance so removeCallbacks can cancel a hide that was posted earlier.
     */
    private Runnable hideRunnable;

    /**
     * Local touch offset inside the view at ACTION_DOWN, subtracted from raw coordinates while
     * dragging.
     */
    AtomicReference<Float> touchStartX = new AtomicReference<>(0f);
    AtomicReference<Float> touchStartY = new AtomicReference<>(0f);
    /**
     * Raw screen position of the previous scale event, reset after every move so that each move
     * adds only its new delta.
     */
    AtomicReference<Float> scaleStartX = new AtomicReference<>(0f);
    AtomicReference<Float> scaleStartY = new AtomicReference<>(0f);

    /**
     * Only constructor; with no XML attributes, init gets null and 0.
     */
    public FloatCameraPreviewView(Context context) {
        super(context);
        init(context, null, 0);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init(final Context context, AttributeSet attrs, int defStyle) {
        // Inflating into this view and binding must come before any use of the bound views below.
        LayoutInflater.from(context).inflate(R.layout.layout_float_window_camera, this);
        ButterKnife.bind(this);
        setBtnVisible(GONE);

        hideRunnable = this::hideControls;
        // The first show is delayed one second, and showControls then schedules the hide.
        postDelayed(this::showControls, 1000);

        // The listener claims only single tap-ups, so onTouchEvent returns true just for a
        // finished tap, which onDragTouch treats as a click rather than a drag.
        final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });

        mCloseBtn.setOnClickListener(view -> onCloseClick(context, view));
        setOnClickListener(this::onToggleControls);

        // The sizes are set before updateTextureScale, which passes maxSize to AppPrefs.
        maxSize = DensityUtil.dip2px(context, 274);
        minSize = DensityUtil.dip2px(context, 92);
        // If the view has not been laid out yet, getWidth() gives 0, so a non-zero marginRatio
        // makes scaleBottom 0 here.
        updateTextureScale(getWidth());
        setOnTouchListener((view, motionEvent) -> onDragTouch(gestureDetector, context, view, motionEvent));
        mScaleBtn.setOnTouchListener((view, motionEvent) -> onScaleTouch(context, view, motionEvent));
        minus.setOnClickListener(this::onMinusClick);
        plus.setOnClickListener(this::onPlusClick);
    }

    private void hideControls() {
        setBtnVisible(GONE);
    }

    private void showControls() {
        setBtnVisible(VISIBLE);
        postDelayed(hideRunnable, 3000);
    }

    /**
     * Removes the window and clears the shared floating flag; static because it needs only the
     * context.
     */
    private static void onCloseClick(Context context, View view) {
        FloatWindowManager.removeCameraPreview(context);
        FloatWindowManager.isFloating = false;
    }

    /**
     * The switch-camera icon serves as the visibility flag for all three icons. When showing, any
     * pending hide is cancelled first so that only one three-second timer runs.
     */
    private void onToggleControls(View view) {
        if (mIvSwitchCamera.getVisibility() == VISIBLE) {
            setBtnVisible(GONE);
        } else {
            setBtnVisible(VISIBLE);
            this.removeCallbacks(hideRunnable);
            postDelayed(hideRunnable, 3000);
        }
    }

    private boolean onDragTouch(GestureDetector gestureDetector, Context context, View view, MotionEvent motionEvent) {
        // A finished tap sends the event to the camera controller for focus and fires the click
        // listener, which toggles the controls. That ACTION_UP returns early, so the bounds are
        // not saved for a tap.
        if (gestureDetector.onTouchEvent(motionEvent)) {
            FloatCameraController.getInstance().onTouchFocus(motionEvent);
            performClick();
            return true;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX.set(motionEvent.getX());
                touchStartY.set(motionEvent.getY());

                break;
            case MotionEvent.ACTION_MOVE:
                // getRawX是触摸位置相对于屏幕的坐标，getX是相对于按钮的坐标

                int moveX = (int) (motionEvent.getRawX() - touchStartX.get());
                // The window origin becomes the finger's screen position minus the offset grabbed
                // at ACTION_DOWN, so the grabbed point stays under the finger: local x 30 and raw
                // x 430 give x 400.
                int moveY = (int) (motionEvent.getRawY() - touchStartY.get());

                Logger.error(TAG, "dx:" + moveX + " dy:" + moveY);

                // Drags do nothing while FloatWindowManager has no params.
                WindowManager.LayoutParams cameraParams = FloatWindowManager.cameraParams;

                if (cameraParams != null) {
                    cameraParams.x = moveX;
                    cameraParams.y = moveY;
                    // 更新悬浮球控件位置
                    windowManager.updateViewLayout(this, cameraParams);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Saves the position with the current size and scaleBottom on both release and
                // cancel.
                if (FloatWindowManager.cameraParams != null) {
                    AppPrefs.saveCameraWindowBounds(getContext(), FloatWindowManager.cameraParams.x, FloatWindowManager.cameraParams.y, FloatWindowManager.cameraParams.width, FloatWindowManager.cameraParams.height, scaleBottom);
                }
                break;
            default:
                return false;
        }
        return true;
    }

    private boolean onScaleTouch(Context context, View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps the icons visible for the whole gesture; the hide is posted again on
                // release.
                this.removeCallbacks(hideRunnable);
                scaleStartX.set(motionEvent.getRawX());
                scaleStartY.set(motionEvent.getRawY());
                currentWidth = FloatWindowManager.cameraParams.width;
                currentHeight = FloatWindowManager.cameraParams.height;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaling) {
                    scaling = true;
                }
                float x = motionEvent.getRawX();
                float y = motionEvent.getRawY();
                int addtionDx = (int) (x - scaleStartX.get());
                int addtionDy = (int) (y - scaleStartY.get());

                WindowManager.LayoutParams cameraParams = FloatWindowManager.cameraParams;
                if (cameraParams != null) {
                    // The window is enlarged to a maxSize square once per gesture, so the control
                    // layout has room to grow inside it.
                    if (cameraParams.width != maxSize) {
                        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                        cameraParams.width = cameraParams.height = maxSize;
                        Logger.error(TAG, "x:" + cameraParams.x + " y:" + cameraParams.y);

                        windowManager.updateViewLayout(this, cameraParams);
                    }
                    Logger.error(TAG, "x:" + FloatWindowManager.cameraParams.x + " y:" + FloatWindowManager.cameraParams.y);
                }

                // Takes the signed delta of whichever axis moved more and adds it to both sides,
                // keeping the preview square: dx 12 and dy -5 add 12, turning 200 into 212.
                int addtion = Math.abs(addtionDx) >= Math.abs(addtionDy) ? addtionDx : addtionDy;

                currentWidth += addtion;
                currentHeight += addtion;
                // Clamps to the range minSize to maxSize, setting both sides so they stay equal.
                if (currentWidth > maxSize) {
                    currentWidth = maxSize;
                    currentHeight = maxSize;
                }
                if (currentWidth < minSize) {
                    currentWidth = minSize;
                    currentHeight = minSize;
                }

                // At either limit the texture margins are left as they were.
                if (currentWidth > minSize && currentWidth < maxSize) {
                    updateTextureScale(currentWidth);
                }

                FrameLayout.LayoutParams cLayoutParams = (FrameLayout.LayoutParams) mCameraControlLayout.getLayoutParams();
                cLayoutParams.width = currentWidth;
                cLayoutParams.height = currentHeight;

                mCameraControlLayout.setLayoutParams(cLayoutParams);
                scaleStartX.set(x);
                scaleStartY.set(y);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (scaling) {
                    AnalyticsTracker.forContext(getContext())
                            .logAction("FLAOT_CAMERA_AREA", TAG);
                    scaling = false;
                }

                // Schedules again the hide that ACTION_DOWN cancelled.
                postDelayed(hideRunnable, 3000);

                if (FloatWindowManager.cameraParams != null) {
                    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    // Shrinks the window from maxSize back to the final working size, then saves
                    // it.
                    FloatWindowManager.cameraParams.width = currentWidth;
                    FloatWindowManager.cameraParams.height = currentHeight;

                    windowManager.updateViewLayout(this, FloatWindowManager.cameraParams);
                    AppPrefs.saveCameraWindowBounds(getContext(), FloatWindowManager.cameraParams.x, FloatWindowManager.cameraParams.y, FloatWindowManager.cameraParams.width, FloatWindowManager.cameraParams.height, scaleBottom);
                }
                break;
            default:
                return false;
        }
        return true;
    }

    private void onMinusClick(View view) {
        setTextureLayoutParam(false);
    }

    private void onPlusClick(View view) {
        setTextureLayoutParam(true);
    }

    private void setBtnVisible(int visible) {
        mIvSwitchCamera.setVisibility(visible);
        mCloseBtn.setVisibility(visible);
        mScaleBtn.setVisibility(visible);
    }

    /**
     * Moves the texture's bottom margin by 5 dp per press, up or down; setMargins sets the other
     * margins to 0.
     */
    private void setTextureLayoutParam(boolean plus) {
        RelativeLayout.LayoutParams textureLayoutParams = (RelativeLayout.LayoutParams) mTextureView.getLayoutParams();
        int bottom = plus ? textureLayoutParams.bottomMargin + DensityUtil.dip2px(getContext(), 5) : textureLayoutParams.bottomMargin - DensityUtil.dip2px(getContext(), 5);
        float density = getResources().getDisplayMetrics().density;
        Logger.error(TAG, "bottom margin:" + bottom + " dpi:" + density + " bottom dpi:" + ((float) bottom / density));

        textureLayoutParams.setMargins(0, 0, 0, bottom);
        mTextureView.setLayoutParams(textureLayoutParams);
    }


    /**
     * Makes the control layout a size by size square without changing the window params.
     */
    public void setControlSize(int size) {
        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) mCameraControlLayout.getLayoutParams();
        frameLayoutParams.width = size;
        frameLayoutParams.height = size;
        mCameraControlLayout.setLayoutParams(frameLayoutParams);
    }

    /**
     * Takes scaleBottom from the stored fifth bound, or computes it as curWidth times (marginRatio
     * minus 1). It is applied as a bottom margin in portrait or split across left and right in
     * landscape: width 300 with ratio 1.2 gives 60, so a bottom margin of 20 or side margins of
     * 10.
     */
    public void updateTextureScale(int curWidth) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTextureView.getLayoutParams();
        if (marginRatio == 0) {
            scaleBottom = AppPrefs.getCameraWindowBounds(getContext(), maxSize)[4];
        } else {
            scaleBottom = (int) (curWidth * (marginRatio * 1.0f - 1.0f));
        }
        Logger.error(TAG, "scale bottom:" + scaleBottom + " MARGIN_RATIO:" + marginRatio);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams.setMargins(0, 0, 0, scaleBottom - 40);

        } else {
            layoutParams.setMargins(scaleBottom / 2 - 20, 0, scaleBottom / 2 - 20, 0);
        }
        mTextureView.setLayoutParams(layoutParams);
    }

}
