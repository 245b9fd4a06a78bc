/*
 * A horizontal trimming strip for a video editor. It draws ten thumbnail cells taken from a
 * MediaDatabase's clips, with two draggable handles that mark a range, or a playback cursor when
 * trimming is off. setTimeline must run before setData when the first clip is an append clip,
 * because loadClips then divides by momentDuration. Layout is computed once in
 * onWindowFocusChanged, and reloadFrames needs the cell size from it. reloadFrames fills every
 * cell with a first thumbnail, then three threads claim later cells through the synchronized
 * getBitmapIndex, decode them and post message 10 to the handler. Touch handling moves minX, maxX
 * or progress and reports through SeekBarListener.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.tool.ExecutorFactory;
import com.obsavel.videoeditor.tool.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.storage.ScopedBitmapDecoder;
import app.storage.ScopedMetadataRetriever;

import app.util.ThumbnailCache;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;

import video.image.BitmapUtils;

public class TrimGifSeekBar extends View {

	private final Paint paint = new Paint();

	private final Bitmap leftThumb = BitmapFactory.decodeResource(
			getResources(),
			R.drawable.btn_timeline_left);
	private final Bitmap leftThumbPressed = BitmapFactory.decodeResource(
			getResources(),
			R.drawable.btn_timeline_leftpress);
	private final Bitmap rightThumb = BitmapFactory.decodeResource(
			getResources(),
			R.drawable.btn_timeline_right);
	private final Bitmap rightThumbPressed = BitmapFactory.decodeResource(
			getResources(),
			R.drawable.btn_timeline_rightpress);

	/**
	 * As an ARGB int, -1 is opaque white, so seekBarColor draws the range borders white unless it
	 * is changed.
	 */
	private int seekBarBgColor = -1;
	private int seekBarColor = -1;

	private final Bitmap musicAxis = BitmapFactory.decodeResource(getResources(),
			R.drawable.btn_conf_music_axis);
	private final Bitmap triangle = BitmapFactory.decodeResource(getResources(),
			R.drawable.bg_editor_triangle);

	private float trackBottom;
	private float viewWidth;

	private RectF axisRect = new RectF();
	private RectF triangleRect = new RectF();

	private float axisWidth = 3f;
	private float triangleWidth = 8.5f;
	private float triangleHeight = 7f;

	/**
	 * Width of the area each handle bitmap is stretched over, and half of it, which is also the
	 * inset of the strip from the view's left edge.
	 */
	private final float thumbWidth = leftThumb.getWidth() / 2.679f;
	private final float thumbHalfWidth = 0.5f * thumbWidth;
	private final float edgePadding = thumbHalfWidth;
	/**
	 * Static, so every instance shares the value most recently computed in init.
	 */
	private static float trackTop;

	private DisplayMetrics displayMetrics;

	/**
	 * Cursor position as a fraction of the span between minX and maxX, used only when trimming is
	 * off.
	 */
	private float progress = 0;
	/**
	 * Pixel x positions of the two handles, kept within leftLimit and rightLimit by the touch
	 * handling.
	 */
	private float minX;
	private float maxX;
	private float leftLimit = 0;
	private float rightLimit = 0;
	private float lastTouchX;
	/**
	 * Range set through setRange before layout exists; maxIndex below zero means no range was
	 * given.
	 */
	private int minIndex = -1;
	private int maxIndex = -1;
	private int thumbIndex = -1;

	private enum ThumbSide {
		LEFT, RIGHT
	}

	private ThumbSide pressedThumb = null;
	private boolean trimming = true;
	private SeekBarListener seekBarListener;

	private ScopedMetadataRetriever frameExtractor = null;

	private String currentPath = null;

	private MediaClip currentClip = null;
	private int totalDuration = 0;
	/**
	 * Time covered by one of the ten cells: totalDuration / 10.
	 */
	private int momentDuration = 0;
	private Handler handler;
	private List<Bitmap> frames = null;
	private Bitmap firstFrame = null;

	private int momentWidth = 0;
	private int momentHeight = 0;
	/**
	 * Cell counter advanced by getBitmapIndex, shared by the loader threads through that
	 * synchronized method.
	 */
	private int momentIndex = 0;

	protected int maxDuration = 0;

	protected MediaDatabase database;
	protected List<MediaClip> clips = null;
	protected int clipCount = 0;
	protected float clipStart = 0;
	protected float clipEnd = 0;
	protected int clipIndex = 0;
	protected int firstClipDuration = 0;
	/**
	 * Part of a leading append clip that does not fill a whole cell; it shifts the frame times of
	 * later cells.
	 */
	protected int remainderDuration = 0;
	protected boolean endsWithAppendClip = false;
	protected int frameCount = 10;
	public boolean reloadOnFocus = false;
	private AtomicBoolean frameLoadingStopped;
	private final AtomicInteger activeWorkers = new AtomicInteger();

	public TrimGifSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Each call takes the next free slot from getBitmapIndex, decodes and stores a frame for it and
	 * then calls itself for the following slot. The three threads started by
	 * reloadFrames run this together, so slots are shared out through the synchronized
	 * getBitmapIndex.
	 */
	private void loadFrames() {
		// Local copies, so the 90/270 swap below does not change the fields that the other loader
		// threads read.
		int momentW = momentWidth;
		int momentH = momentHeight;
		int[] indices = getBitmapIndex();
		int index = indices[0];
		int clipIndex = indices[1];
		if (index < frameCount) {
			try {
				MediaClip mc = clips.get(clipIndex);
				String clipPath = mc.path;
				Bitmap current;
				if (mc.mediaType == VideoEditData.VIDEO_TYPE) {
					// The three loader threads share one extractor, so setting the source and
					// grabbing the frame must happen as one step.
					synchronized (this) {
					frameExtractor.setDataSource(clipPath);
					// Frame time for cell index, scaled by 1000. Example: momentDuration 1000,
					// index 3, clipStart 0, remainder 0, startTime 0 gives (3000 + 1000) * 1000 =
					// 4,000,000.
					long value = (long) (momentDuration * index + 1000 - clipStart - remainderDuration + mc.startTime) * 1000L;
					// When the list ends with an append clip, getBitmapIndex has stepped back to
					// the clip before it, so the frame is taken 100 units before that clip's end.
					if (endsWithAppendClip) {
						value = (mc.endTime - 100) * 1000L;
					}
					current = frameExtractor.getFrameAtTime(value);
					}
					if (current != null && mc.isFFRotation && mc.video_rotate != 0) {
						current = BitmapUtils.rotateBitmapNegative(mc.video_rotate, current, true);
					}
				} else {
					// A large image is decoded at reduced size. Example: shorter side 3000 and
					// larger cell side 100 give inSampleSize 30.
					if (Math.min(mc.video_w_real, mc.video_h_real) >= Math.max(momentW, momentH)) {
						BitmapFactory.Options mOptions = new BitmapFactory.Options();
						mOptions.inJustDecodeBounds = false;
						mOptions.inSampleSize = Math.min(mc.video_w_real, mc.video_h_real)
								/ Math.max(momentW, momentH);
						current = ScopedBitmapDecoder.decodeFile(clipPath, mOptions);
					} else {
						current = ScopedBitmapDecoder.decodeFile(clipPath);
					}
					if (current != null && mc.video_rotate != 0) {
						current = BitmapUtils.rotateBitmapNegative(mc.video_rotate, current, true);
					}
				}

				// A 90 or 270 rotation is applied by the matrix below, so the target box is
				// swapped to match the rotated frame.
				int rotation = mc.lastRotation;
				if (current != null && (rotation == 90 || rotation == 270)) {
					int swap = momentW;
					momentW = momentH;
					momentH = swap;
				}
				if (current != null) {
					int w = current.getWidth();
					int h = current.getHeight();
					// Frames only get shrunk and cropped. One that fits inside the cell on both
					// sides is stored as it is.
					if (momentW < w || momentH < h) {
						//缩放与剪裁方案
						float scale = Math.max((float) momentH / h, (float) momentW / w);
						Matrix matrix = new Matrix();
						matrix.postScale(scale, scale);//设置缩放比例
						matrix.postRotate(rotation);
						Bitmap resizeBmp = Bitmap.createBitmap(current, 0, 0, w, h, matrix, true);
						if (!current.isRecycled()) {
							current.recycle();
						}
						//起始坐标
						int leftX = 0;
						int leftY = 0;
						//width和height重新赋值为裁剪的宽和高
						int _width = momentWidth;
						int _height = momentHeight;
						int bmpW = resizeBmp.getWidth();
						int bmpH = resizeBmp.getHeight();
						if (bmpW != momentWidth) {
							leftX = (bmpW - momentWidth) / 2;
						} else {
							leftY = (bmpH - momentHeight) / 2;
						}
						Bitmap afterBmp = Bitmap.createBitmap(resizeBmp, leftX, leftY, _width, _height);

						if (!resizeBmp.isRecycled()) {
							resizeBmp.recycle();
						}
						current = afterBmp;
					}
					// Replaces the placeholder (firstFrame) in this slot and tells the handler
					// that a frame is ready.
					frames.set(index, current);
					handler.sendEmptyMessage(10);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Recurses to claim the next slot, so each worker's stack depth grows by one for each
			// frame it handles.
			loadFrames();
		} else {
			// The last worker to find no slot left releases the shared extractor and clears it.
			if (activeWorkers.decrementAndGet() == 0
					&& frameLoadingStopped.compareAndSet(false, true)) {
				if (frameExtractor != null) {
					try {
						frameExtractor.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
					frameExtractor = null;
				}
			}
		}

	}

	/**
	 * The handle bitmap is stretched to thumbWidth, centred on x, and extends one pixel above and
	 * below the strip.
	 */
	private void drawThumb(float x, boolean pressed, Canvas canvas,
						   ThumbSide thumbSide) {
		Bitmap thumb;
		if (thumbSide == ThumbSide.LEFT) {
			if (pressed) {
				thumb = leftThumbPressed;
			} else {
				thumb = leftThumb;
			}
		} else {
			if (pressed) {
				thumb = rightThumbPressed;
			} else {
				thumb = rightThumb;
			}
		}
		canvas.drawBitmap(thumb, new Rect(0, 0, thumb.getWidth(), thumb.getHeight()), new RectF(x
						- thumbHalfWidth, (0.0f + trackTop) - 1f, x + thumbHalfWidth, trackBottom + 1),
				null);
	}

	/**
	 * Hit radius is 1.2 thumbWidth on each side of a handle. Near the left edge or at or past
	 * maxX, the right handle is tested first, so overlapping handles at the left edge give RIGHT.
	 * Elsewhere LEFT wins. Returns null when not trimming or when nothing is hit.
	 */
	private ThumbSide getPressedThumb(float x) {
		float halfThumbWidth = thumbWidth * 1.2f;
		boolean left = false;
		boolean right = false;
		ThumbSide result = null;
		if (trimming) {
			if (x <= viewWidth / 6 || x >= maxX) {
				if (x > minX && (x >= (maxX - halfThumbWidth) && x <= (maxX + halfThumbWidth))) {
					result = ThumbSide.RIGHT;
				} else if (x >= minX - halfThumbWidth && x <= minX + halfThumbWidth) {
					result = ThumbSide.LEFT;
				}
			} else {
				left = x >= minX - halfThumbWidth && x <= minX + halfThumbWidth;
				right = x >= maxX - halfThumbWidth && x <= maxX + halfThumbWidth;
				if (left) {
					result = ThumbSide.LEFT;
				} else if (right) {
					result = ThumbSide.RIGHT;
				}
			}
		}
		return result;
	}

	/**
	 * Builds a new extractor and stores it in the shared field, which loadFrames later reuses and
	 * the last worker releases. Returns null if decoding throws.
	 */
	private Bitmap loadThumbnail(int index) {
		int momentW = momentWidth;
		int momentH = momentHeight;
		Bitmap thumbnail = null;
		Bitmap thumbnail1 = null;
		try {
			frameExtractor = new ScopedMetadataRetriever();
			if (currentClip.mediaType == VideoEditData.VIDEO_TYPE) {
				frameExtractor.setDataSource(currentPath);
				// One second past the clip's start, with both parts scaled by 1000.
				long value = (currentClip.startTime) * 1000L + 1000 * 1000;
				thumbnail1 = frameExtractor.getFrameAtTime(value);

				// If grabbing a frame fails, a cached video thumbnail at cell size is tried, then
				// one at 120x120.
				if (thumbnail1 == null) {
					thumbnail1 = ThumbnailCache.createVideoThumbnail(currentPath, momentW, momentH);
				}
				if (thumbnail1 == null) {
					thumbnail1 = ThumbnailCache.createVideoThumbnail(currentPath, 120, 120);
				}

				if (thumbnail1 != null && currentClip.isFFRotation && currentClip.video_rotate != 0) {
					thumbnail1 = BitmapUtils.rotateBitmapNegative(currentClip.video_rotate, thumbnail1, true);
				}
			} else {
				if (Math.min(currentClip.video_w_real, currentClip.video_h_real) >= Math
						.max(momentW, momentH)) {
					BitmapFactory.Options mOptions = new BitmapFactory.Options();
					mOptions.inJustDecodeBounds = false;
					mOptions.inSampleSize = Math.min(currentClip.video_w_real, currentClip.video_h_real)
							/ Math.max(momentW, momentH);
					thumbnail1 = ScopedBitmapDecoder.decodeFile(currentPath, mOptions);
				} else {
					thumbnail1 = ScopedBitmapDecoder.decodeFile(currentPath);
				}
				if (thumbnail1 != null && currentClip.video_rotate != 0) {
					thumbnail1 = BitmapUtils.rotateBitmapNegative(currentClip.video_rotate, thumbnail1, true);
				}
			}
			int rotation = currentClip.lastRotation;
			if (thumbnail1 != null && (rotation == 90 || rotation == 270)) {
				int swap = momentW;
				momentW = momentH;
				momentH = swap;
			}

			if (thumbnail1 != null) {
				int w = thumbnail1.getWidth();
				int h = thumbnail1.getHeight();
				if (momentW >= w && momentH >= h) {
					// A bitmap that already fits is returned as decoded. Otherwise the scaled and
					// cropped copy is returned and the decoded original is recycled at the end.
					return thumbnail1;
				} else {
					//缩放与剪裁方案
					float scale = Math.max((float) momentH / h, (float) momentW / w);
					Matrix matrix = new Matrix();
					matrix.postScale(scale, scale);//设置缩放比例
					matrix.postRotate(rotation);
					thumbnail = Bitmap.createBitmap(thumbnail1, 0, 0, w, h, matrix, true);
					//起始坐标
					int leftX = 0;
					int leftY = 0;
					//width和height重新赋值为裁剪的宽和高
					int _width = momentWidth;
					int _height = momentHeight;
					int bmpW = thumbnail.getWidth();
					int bmpH = thumbnail.getHeight();
					if (bmpW != momentWidth) {
						leftX = (bmpW - momentWidth) / 2;
					} else {
						leftY = (bmpH - momentHeight) / 2;
					}

					Bitmap afterBmp = Bitmap.createBitmap(thumbnail, leftX, leftY, _width, _height);

					if (!thumbnail.isRecycled()) {
						thumbnail.recycle();
					}
					thumbnail = afterBmp;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		if (thumbnail1 != null && !thumbnail1.isRecycled()) {
			thumbnail1.recycle();
		}
		return thumbnail;
	}

	private void init(Context context) {
		displayMetrics = context.getResources().getDisplayMetrics();
		// Leaves room above the strip for the triangle marker. Example: at density 3 this is 6 +
		// 21 = 27 px.
		trackTop = (2 * displayMetrics.density) + triangleHeight
				* displayMetrics.density;
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(2f * displayMetrics.density);
		int seek_bar_bg_color = Color.parseColor("#363636");
		seekBarBgColor = getResources().getColor(
				R.color.seek_bar_bg_gray_color);
		paint.setColor(seekBarBgColor);
	}

	/**
	 * Resets the per-load cursors and positions them on the first clip. The list needs at least
	 * one clip, or two when the first is an append clip.
	 */
	private void loadClips() {
		momentIndex = 0;
		clips = database.getClipArray();
		clipStart = 0;
		remainderDuration = 0;
		endsWithAppendClip = false;
		clipCount = clips.size();
		clipIndex = 0;
		currentClip = clips.get(clipIndex);
		currentPath = currentClip.path;
		clipEnd = currentClip.getClipDuration();
		// A leading append clip adds whole cells. Example: duration 2500 with momentDuration 1000
		// gives momentIndex 2 and remainder 500. The next clip becomes current, and clipEnd covers
		// both clips.
		if (currentClip.isAppendClip) {
			firstClipDuration = currentClip.getClipDuration();
			remainderDuration = firstClipDuration % momentDuration;
			momentIndex = firstClipDuration / momentDuration;
			clipIndex++;
			currentClip = clips.get(clipIndex);
			currentPath = currentClip.path;
			clipEnd += currentClip.getClipDuration();
		}
		// An image clip with a transition or an effect file also covers the transition's duration,
		// scaled by 1000.
		if (currentClip.mediaType == VideoEditData.IMAGE_TYPE
				&& currentClip.fxTransEntityNew != null
				&& (currentClip.fxTransEntityNew.transId > 0 ||
				(currentClip.fxTransEntityNew.effectMode == 1 && !TextUtils.isEmpty(currentClip.fxTransEntityNew.effectPath)))) {
			clipEnd += currentClip.fxTransEntityNew.duration * 1000;
		}
	}

	/**
	 * Hands out the next cell index together with its clip index. Because momentIndex is
	 * incremented first, the first call after loadClips returns 1, so cell 0 keeps the
	 * placeholder. It moves forward at most one clip per call, and only while the cell time is
	 * within maxDuration.
	 */
	public synchronized int[] getBitmapIndex() {
		momentIndex++;
		// Example: momentDuration 1000 and clipEnd 3000. Cell 3 tests 3001 > 3000, so it goes to
		// the next clip.
		if ((momentIndex * momentDuration + 1) > clipEnd
				&& (momentIndex * momentDuration) <= maxDuration) {
			clipIndex++;
			if (clipIndex < clipCount) {
				MediaClip clip = clips.get(clipIndex);
				clipStart = clipEnd;
				clipEnd = clipStart + clip.getClipDuration();
				if (clip.mediaType == VideoEditData.IMAGE_TYPE
						&& clip.fxTransEntityNew != null
						&& (clip.fxTransEntityNew.transId > 0 ||
						(clip.fxTransEntityNew.effectMode == 1 && !TextUtils.isEmpty(clip.fxTransEntityNew.effectPath)))) {
					clipEnd = clipEnd + clip.fxTransEntityNew.duration * 1000;
				}
				// A trailing append clip is never sampled: the index goes back to the clip before
				// it and the end flag is set for loadFrames.
				if (clipIndex == clipCount - 1 && clip.isAppendClip) {
					endsWithAppendClip = true;
					clipIndex = clipIndex - 1;
				}
			}
		}
		return new int[]{momentIndex, clipIndex};
	}

	public float getMaxValue() {
		// Normalises a handle to 0..1 across the width between the paddings. Example: viewWidth
		// 1000, edgePadding 20, maxX 980 gives 1.
		return (maxX - edgePadding) / (viewWidth - 2.0f * edgePadding);
	}

	public float getMinValue() {
		return (minX - edgePadding) / (viewWidth - 2.0f * edgePadding);
	}

	public float getProgress() {
		return progress;
	}

	public void recycleFrames() {
		if (frames != null) {
			for (int i = 0; i < frames.size(); i++) {
				Bitmap frame = frames.get(i);

				// The same firstFrame fills several slots, so the isRecycled check stops a bitmap
				// from being recycled twice.
				if (frame != null && !frame.isRecycled()) {
					frame.recycle();
				}
			}
		}
	}

	public void reloadFrames() {

		recycleFrames();
		if (database != null) {
			// loadClips moves currentClip to the first clip, so the clip chosen through updateClip
			// is saved and restored for the thumbnail.
			MediaClip clip = currentClip;
			String path = currentPath;
			loadClips();
			currentClip = clip;
			currentPath = path;
		}

		frames = new ArrayList<Bitmap>();
		ExecutorFactory.createExecutor(1).execute(new Runnable() {
			@Override
			public void run() {
				firstFrame = loadThumbnail(0);

				for (int i = 0; i < 10; i++) {
					frames.add(firstFrame);
				}

				// The flag and the worker count are reset before any thread starts, so the last
				// worker to finish is the one that releases the extractor.
				if (frameLoadingStopped == null) {
					frameLoadingStopped = new AtomicBoolean();
				}
				frameLoadingStopped.set(false);
				activeWorkers.set(3);
				//启动3个线程后台加载帧图
				new Thread(() -> loadFrames()).start();
				new Thread(() -> loadFrames()).start();
				new Thread(() -> loadFrames()).start();
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Clears the canvas and fills it dark grey. Nothing else is drawn until layout has set
		// viewWidth.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		canvas.drawARGB(255, 33, 33, 33);
		if (viewWidth == 0) {
			return;
		}
		int theme_bg_color = getResources().getColor(
				R.color.theme_bg_color);
		paint.setColor(theme_bg_color);
		if (frames != null) {
			for (int i = 0; i < frames.size(); i++) {
				Bitmap bitmap = frames.get(i);
				if (bitmap != null) {
					// Cell i starts at leftLimit + i * momentWidth, just below the triangle area.
					canvas.drawBitmap(bitmap, leftLimit + momentWidth * i,
							0.0f + trackTop, null);
				}
			}
		}

		paint.setColor(seekBarBgColor);
		float shrinkageL = 0 * thumbWidth;
		float shrinkageR = 0 * thumbWidth;
		float minRect = minX + shrinkageL;
		float maxRect = maxX - shrinkageR;
		if (minRect > maxRect) {
			maxRect = minRect;
		}
		// Shades the parts of the strip outside the selected range.
		canvas.drawRect(leftLimit, 0.0f + trackTop, minRect, trackBottom, paint);
		canvas.drawRect(maxRect, 0.0f + trackTop, rightLimit, trackBottom, paint);
		if (pressedThumb == null && !trimming) {
			// Cursor x runs from minX to maxX. Example: minX 100, maxX 500 and progress 0.25 give
			// 200.
			float x = minX + (maxX - minX) * progress;
			axisRect.left = x;
			axisRect.right = x + axisWidth * displayMetrics.density;
			canvas.drawBitmap(musicAxis, null, axisRect, null);
			triangleRect.left = x - triangleWidth * displayMetrics.density / 2 + axisWidth
					* displayMetrics.density / 2;
			triangleRect.right = x + triangleWidth * displayMetrics.density / 2 + axisWidth
					* displayMetrics.density / 2;
			canvas.drawBitmap(triangle, null, triangleRect, null);
		}
		if (trimming) {
			paint.setColor(seekBarColor);
			RectF rect = new RectF(minRect, 0 + trackTop - 0.5f, maxRect,
					0 + trackTop + 1.5f);
			canvas.drawRect(rect, paint);
			rect = new RectF(minRect, trackBottom - 0.5f, maxRect, trackBottom + 1.5f);
			canvas.drawRect(rect, paint);

			// Draw order follows getPressedThumb: near the left edge the right handle is drawn
			// last, on top; elsewhere the left one is.
			if (minX <= viewWidth / 6) {
				if (pressedThumb == ThumbSide.LEFT) {
					drawThumb(minX - thumbHalfWidth / 3.0f, true, canvas,
							ThumbSide.LEFT);
					drawThumb(maxX + thumbHalfWidth / 3.0f, false, canvas,
							ThumbSide.RIGHT);
				} else if (pressedThumb == ThumbSide.RIGHT) {
					drawThumb(minX - thumbHalfWidth / 3.0f, false, canvas,
							ThumbSide.LEFT);
					drawThumb(maxX + thumbHalfWidth / 3.0f, true, canvas,
							ThumbSide.RIGHT);
				} else {
					drawThumb(minX - thumbHalfWidth / 3.0f, false, canvas,
							ThumbSide.LEFT);
					drawThumb(maxX + thumbHalfWidth / 3.0f, false, canvas,
							ThumbSide.RIGHT);
				}
			} else {
				if (pressedThumb == ThumbSide.LEFT) {
					drawThumb(maxX + thumbHalfWidth / 3.0f, false, canvas,
							ThumbSide.RIGHT);
					drawThumb(minX - thumbHalfWidth / 3.0f, true, canvas,
							ThumbSide.LEFT);
				} else if (pressedThumb == ThumbSide.RIGHT) {
					drawThumb(maxX + thumbHalfWidth / 3.0f, true, canvas,
							ThumbSide.RIGHT);
					drawThumb(minX - thumbHalfWidth / 3.0f, false, canvas,
							ThumbSide.LEFT);
				} else {
					drawThumb(maxX + thumbHalfWidth / 3.0f, false, canvas,
							ThumbSide.RIGHT);
					drawThumb(minX - thumbHalfWidth / 3.0f, false, canvas,
							ThumbSide.LEFT);
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Only the handle positions are restored; frames and clip state are rebuilt through
		// reloadFrames.
		final Bundle bundle = (Bundle) state;
		super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
		minX = bundle.getFloat("MIN");
		maxX = bundle.getFloat("MAX");
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final Bundle bundle = new Bundle();
		bundle.putParcelable("SUPER", super.onSaveInstanceState());
		bundle.putFloat("MIN", minX);
		bundle.putFloat("MAX", maxX);
		return bundle;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				// Keeps parent views from taking over the gesture. Returning true below ensures
				// that MOVE and UP also arrive here.
				getParent().requestDisallowInterceptTouchEvent(true);
				lastTouchX = event.getX();
				pressedThumb = getPressedThumb(event.getX());
				if (ThumbSide.LEFT == pressedThumb) {
					progress = 0;
					thumbIndex = 0;
					// Clamps the pressed handle into its limits and keeps it 0.1 px from the other
					// handle.
					if (minX < leftLimit) {
						minX = leftLimit;
					}
					if (minX >= maxX) {
						minX = maxX - 0.1f;
					}
				} else if (ThumbSide.RIGHT == pressedThumb) {
					progress = 0;
					thumbIndex = 1;
					if (maxX > rightLimit) {
						maxX = rightLimit;
					}
					if (maxX <= minX) {
						maxX = minX + 0.1f;
					}
				} else {
					thumbIndex = -1;
				}
				invalidate();
				if (seekBarListener != null && trimming) {
					seekBarListener.onRangeChanged(this, getMinValue(), getMaxValue(), thumbIndex, event);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				lastTouchX = 0;
				pressedThumb = null;
				thumbIndex = -1;
				invalidate();
				if (seekBarListener != null && trimming) {
					seekBarListener.onRangeChanged(this, getMinValue(), getMaxValue(), thumbIndex, event);
				}
				if (!trimming && seekBarListener != null) {
					seekBarListener.onStopTracking(this);
				}
				getParent().requestDisallowInterceptTouchEvent(false);
				break;
			case MotionEvent.ACTION_MOVE:
				if (pressedThumb != null) {
					float newX = event.getX();
					float diffX = newX - lastTouchX;
					// Moves under 0.1 px are ignored so that jitter does not trigger redraws or
					// callbacks.
					if (Math.abs(diffX) < 0.1f) {
						lastTouchX = newX;
						return true;
					}
					lastTouchX = newX;
					progress = 0;
					// Minimum gap between the handles, worth 10 time units. Once leftLimit equals
					// edgePadding, the last two terms cancel. Example: totalDuration 10000 and a
					// 960 px span give 0.96 px.
					float tmpOffset = 10.0f
							/ totalDuration
							* (viewWidth - 2 * edgePadding)
							+ edgePadding - leftLimit;
					if (ThumbSide.LEFT == pressedThumb) {
						minX = minX + diffX;
						if (minX < leftLimit) {
							minX = leftLimit;
						}
						if (minX >= maxX - tmpOffset) {
							minX = maxX - 0.1f - tmpOffset;
						}
					} else if (ThumbSide.RIGHT == pressedThumb) {
						maxX = maxX + diffX;
						if (maxX > rightLimit) {
							maxX = rightLimit;
						}
						if (maxX <= minX + tmpOffset) {
							maxX = minX + 0.1f + tmpOffset;
						}
					}
					invalidate();
					if (seekBarListener != null && trimming) {
						seekBarListener.onRangeChanged(this, getMinValue(), getMaxValue(), thumbIndex, event);
					}
				}
				// In playback mode a touch inside the range sets the cursor, and one outside it is
				// ignored.
				if (!trimming) {
					float eventX = event.getX();
					if (eventX < minX || eventX >= maxX) {
						return true;
					}
					progress = (eventX - minX) / (maxX - minX);
					invalidate();
					if (seekBarListener != null) {
						seekBarListener.onProgressChanged(this, progress);
						return true;
					}
				}
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// Runs the layout once, on the first focus gain after the view has a width. With
		// reloadOnFocus set, frames reload on every focus change, whether focus is gained or lost.
		if (viewWidth == 0 && hasWindowFocus) {
			viewWidth = getWidth();
			trackBottom = getHeight() - 5f * displayMetrics.density;
			leftLimit = edgePadding;
			// Based on the screen width, not the view width. Example: 1080 px, density 3,
			// edgePadding 20 give 1080 - 20 - 90 = 970.
			rightLimit = displayMetrics.widthPixels - edgePadding - 2f * displayMetrics.density * 15;
			float x = edgePadding - (axisWidth) * displayMetrics.density;
			axisRect = new RectF(x, trackTop, x
					+ (axisWidth) * displayMetrics.density, trackBottom);
			triangleRect = new RectF(x - triangleWidth * displayMetrics.density / 2
					+ axisWidth
					* displayMetrics.density / 2, 0, x + axisWidth
					* displayMetrics.density / 2
					+ triangleWidth * displayMetrics.density / 2,
					triangleHeight * displayMetrics.density);
			// With no setRange call, only zero positions are defaulted, so handles restored from
			// saved state stay where they are.
			if (maxIndex < 0) {
				if (minX == 0) {
					minX = leftLimit;
				}
				if (maxX == 0) {
					maxX = rightLimit;
				}
			} else {
				if (minIndex == 0) {
					minX = leftLimit;
				} else {
					minX = leftLimit + (1 * minIndex / (float) maxIndex)
							* (viewWidth - 2f * edgePadding);
				}
				if (maxIndex == 0) {
					maxX = rightLimit;
				} else {
					maxX = leftLimit + (1 * maxIndex / (float) maxIndex)
							* (viewWidth - 2f * edgePadding);
				}
			}
			// Ten cells span the limits. Example: (970 - 20) / 10 = 95 px each.
			momentWidth = (int) ((rightLimit - leftLimit) / 10);
			momentHeight = (int) ((trackBottom - trackTop) - 1);
			Logger.debug("test", "=1==momentWidth=" + momentWidth + "===momentHeight=" + momentHeight);
		}
		if (reloadOnFocus) {
			reloadFrames();
		}
	}

	public void setRange(int min, int max) {
		this.minIndex = min;
		this.maxIndex = max;
		// Before layout only the indices are stored, and onWindowFocusChanged applies them.
		if (viewWidth != 0) {
			if (min == 0) {
				minX = leftLimit;
			} else {
				minX = leftLimit + (1 * minIndex / (float) maxIndex)
						* (viewWidth - 2f * edgePadding);
			}
			if (max == 0) {
				maxX = rightLimit;
			} else {
				maxX = leftLimit + (1 * maxIndex / (float) maxIndex)
						* (viewWidth - 2f * edgePadding);
			}
			invalidate();
		}

	}

	public void setData(MediaDatabase editorClipList, int max) {
		this.database = editorClipList;
		// Negative lengths become 0. maxDuration limits how far getBitmapIndex moves through the
		// clips.
		this.maxDuration = max <= 0 ? 0 : max;
		loadClips();
		invalidate();
	}

	public void setTimeline(int time, Handler handler) {
		this.totalDuration = time;
		this.handler = handler;
		int numberOfFrames = 10;
		// Integer division. Example: 10005 gives 1000, and anything under 10 gives 0.
		momentDuration = totalDuration / numberOfFrames;
	}

	/**
	 * Returns false for the same clip index and path, so the caller can skip a reload. It reads
	 * clip.index, so clip must not be null.
	 */
	public boolean updateClip(String path, MediaClip clip) {
		if (currentPath != null && currentClip != null
				&& currentClip.index == clip.index
				&& currentPath.equals(path)) {
			return false;
		}
		currentPath = path;
		currentClip = clip;
		return true;
	}

	public void setProgress(float newX) {
		progress = newX;
		invalidate();
	}

	public void setSeekBarListener(SeekBarListener seekBarListener) {
		this.seekBarListener = seekBarListener;
	}

	public void setTriming(boolean tmpTriming) {
		this.trimming = tmpTriming;
		invalidate();
	}

	public static interface SeekBarListener {
		/**
		 * isMin receives thumbIndex: 0 for the left handle, 1 for the right, -1 when none is held
		 * or on release.
		 */
		void onRangeChanged(TrimGifSeekBar seekBar, float min, float max, int isMin, MotionEvent event);

		void onProgressChanged(TrimGifSeekBar seekBar, float progress);

		void onStopTracking(TrimGifSeekBar seekBar);
	}

}
