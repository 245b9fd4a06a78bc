/*
 * Seek bar view that draws a grey track, a progress bar up to progressX and a thumb bitmap there,
 * mapping pixels to values in 0..maxValue. Touches move progressX and send values to
 * OnSeekBarChangeListener on down, move and up. From the first move until release, setProgress
 * leaves the thumb where the finger put it. onMeasure sets viewWidth and the track rectangles, and
 * valueToScreen divides by the maxValue given to setMax.
 */
package com.obsavel.videoeditor.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dravelor.recorder.editor.R;

import org.dradelor.videoeditor.database.MediaDatabase;

import editor.render.MyView;

/**
 * 时间轴滑块
 * 
 */
public class MSeekbarNew extends View {
	
	/**
	 * Set on the first MOVE and cleared on UP/CANCEL; setProgress ignores new values while it is
	 * true.
	 */
	private boolean tracking = false;
	private final float thumbWidth;
	private final float halfThumbWidth;
	private final float halfThumbHeight;
	private float strokeWidth;
	
	private float thumbOffset;
	private final Paint paint = new Paint();
	private int backgroundColor;
	private int viewWidth;
	private boolean singleBackground;
	private boolean touchable;
	private Bitmap thumbBitmap;
	private Bitmap thumbPressedBitmap;
	private float maxValue;
	private RectF backgroundRect;
	private RectF progressRect;
	private MediaDatabase mediaDatabase;
	private OnSeekBarChangeListener listener = null;

	/**
	 * Simple changed listener
	 */
	public interface OnSeekBarChangeListener {

		/**
		 * Changed callback
		 * 
		 * 
		 */
		public void onProgressChanged(float value);

		public void onStartTracking(float value);
		
		public void onStopTracking(float value);
	}

	public MSeekbarNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewWidth = 0;
		backgroundColor = Color.parseColor("#515151");
		thumbBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_editor_thumb_new);
		thumbPressedBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_editor_thumb_new);
		thumbWidth = thumbBitmap.getWidth();
		halfThumbWidth = 0.5f * thumbWidth;
		halfThumbHeight = 0.5f * thumbBitmap.getHeight();
		// screenToValue returns 0 while the view is no wider than twice this offset.
		thumbOffset = halfThumbWidth;
		strokeWidth = 1.8f * getResources().getDisplayMetrics().density;
		// getHeight() and viewWidth are 0 during construction, so onMeasure replaces these
		// rectangles with sized ones.
		backgroundRect = new RectF(0, (getHeight() >> 1) - strokeWidth,
				viewWidth, (getHeight() >> 1) + strokeWidth);
		progressRect = new RectF(0, (getHeight() >> 1) - strokeWidth,
				viewWidth, (getHeight() >> 1) + strokeWidth);
	}

	/**
	 * Clamps the thumb centre to viewWidth + halfThumbWidth, stretches the progress rectangle to
	 * it and centres the bitmap there vertically.
	 */
	private void drawThumb(float screenCoord, boolean pressed, Canvas canvas) {
		float border = viewWidth + halfThumbWidth;
		screenCoord = Math.min(screenCoord, border);
		progressRect.right = screenCoord;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getResources().getColor(R.color.theme_color));
		canvas.drawRect(progressRect, paint);
		Bitmap bmap = pressed ? thumbPressedBitmap : thumbBitmap;
		canvas.drawBitmap(bmap, screenCoord - halfThumbWidth,
				(this.getHeight() * 0.5f) - halfThumbHeight, paint);
	}

	/**
	 * x as a fraction of viewWidth, clamped to 0..1, times maxValue; x 150 on a 300 px view with
	 * maxValue 60 gives 30, and any x past the width gives 60.
	 */
	private float screenToValue(float screenCoord) {
		if (viewWidth <= (2 * thumbOffset)) {
			return 0;
		} else {
			return (float) (Math.min(1.0, Math.max(0.0, screenCoord / viewWidth)) * maxValue);
		}
	}

	/**
	 * Unclamped inverse: 30 with maxValue 60 on a 300 px view gives 150.
	 */
	private float valueToScreen(float value) {
		return value * viewWidth / maxValue;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(backgroundColor);
		canvas.drawRect(backgroundRect, paint);

		drawThumb(progressX, false, canvas);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = getMeasuredWidth();

		// The track extends half a thumb past each side so the thumb's ends stay on it; drawThumb
		// widens the progress rectangle from its start at 0.
		backgroundRect = new RectF(-halfThumbWidth,
				(getMeasuredHeight() >> 1) - strokeWidth, viewWidth + halfThumbWidth,
				(getMeasuredHeight() >> 1) + strokeWidth);
		progressRect = new RectF(0, (getMeasuredHeight() >> 1) - strokeWidth,
				halfThumbWidth, (getMeasuredHeight() >> 1) + strokeWidth);
	}

	float progressX;
	private float lastX = 0;
	private Handler handler = new Handler();

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchable) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			progressX = event.getX();
			if (listener != null) { // 开始拖动
				listener.onStartTracking(screenToValue(progressX));
			}
			invalidate();
			lastX = progressX;
			break;
		case MotionEvent.ACTION_MOVE:
			tracking = true;
			// progressX is clamped to 0..viewWidth + halfThumbWidth, and the listener only hears
			// of moves over 0.1 px since the last report.
			if (event.getX() < 0) {
				progressX = 0;
			} else if (event.getX() > viewWidth + halfThumbWidth) {
				progressX = viewWidth + halfThumbWidth;
			} else {
				progressX = event.getX();
			}
			invalidate();
			if (Math.abs(lastX - progressX) > 0.1f) {
				if (listener != null) {
					if (listener != null) {
						MyView.log("mSeekbar","mSeekbar gap1:"+(viewWidth- thumbWidth)+" screen_value:"+progressX);
						// At the right clamp the value is taken at viewWidth - 1, just under
						// maxValue; on 300 px with maxValue 60 that is 59.8.
						if(progressX == viewWidth + halfThumbWidth){
							listener.onProgressChanged(screenToValue(viewWidth - 1));
						}else{
							listener.onProgressChanged(screenToValue(progressX));
						}
					}
					lastX = progressX;
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (listener != null) { // 停止拖动
				MyView.log("mSeekbar","mSeekbar gap2:"+(viewWidth- thumbWidth)+" screen_value:"+progressX);
				if(progressX == viewWidth + halfThumbWidth){
					listener.onStopTracking(screenToValue(viewWidth - 1));
				}else{
					listener.onStopTracking(screenToValue(progressX));
				}
			}
			tracking = false;
			invalidate();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Non-positive values put the thumb at 0; the redraw happens even while tracking.
	 */
	public void setProgress(float gap) {
		if (!tracking) {
			MyView.log("mSeekbar","setProgress value="+gap);
			if(gap <= 0){
				progressX = 0;
			}else{
				progressX = valueToScreen(gap);
			}
		}
		invalidate();
	}

	public void setTouchable(boolean touchable) {
		this.touchable = touchable;
	}

	public void setSingleBackGround(boolean isSingle_Background) {
		this.singleBackground = isSingle_Background;

		// mediaDatabase must already be set through setList for this branch; the redraw is posted
		// through the Handler.
		if (!isSingle_Background) {

			mediaDatabase.isExecution = true;
		}

		handler.post(new Runnable() {

			@Override
			public void run() {

				MSeekbarNew.this.postInvalidate();
			}
		});

	}

	public void setList(MediaDatabase mediaDatabase) {
		this.mediaDatabase = mediaDatabase;
		invalidate();

	}

	public synchronized void setMax(float total) {
		maxValue = total;
	}

	/**
	 * Unlike setProgress, non-positive values are ignored and tracking is not checked.
	 */
	public void setCurrentX(float currentX) {
		if (currentX <= 0)
			return;
		progressX = valueToScreen(currentX);
		invalidate();
	}

	public void setmOnSeekBarChangeListener(
			OnSeekBarChangeListener onSeekBarChangeListener) {
		this.listener = onSeekBarChangeListener;

	}
}
