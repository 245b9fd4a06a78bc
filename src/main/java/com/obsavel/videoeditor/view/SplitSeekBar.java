/*
 * A seek bar that draws a strip of ten thumbnail frames from a video clip under a split-line
 * marker, and reports touch-driven progress to a SeekBarListener. Sizes are fixed once, in
 * onWindowFocusChanged, and loadVideo needs them, so it can only produce frames after the first
 * window focus. loadVideo decodes one placeholder frame on an executor and copies it into all ten
 * slots. Three threads then share one retriever to replace slots, claiming indexes through
 * getBitmapIndex and posting message 11 to the handler after each. onDraw paints whatever the
 * current list holds, and touch events move mProgress, which places the marker.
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
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.tool.ExecutorFactory;
import com.obsavel.videoeditor.tool.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.storage.ScopedMetadataRetriever;

import app.util.ThumbnailCache;

import org.dradelor.videoeditor.database.MediaClip;

import video.image.BitmapUtils;

/**
 * SeekBar控件
 */

public class SplitSeekBar extends View {

    private final Paint mPaint = new Paint();

    /**
     * Half of the initial 27 dp thumb width. It is fixed at construction, so it does not follow
     * the later change to mThumbWidth in onWindowFocusChanged.
     */
    private final float mThumbRadius;
    // 选中块宽度dp
    private float mThumbWidth = 27f;
    // 选中的位置
    private float mThumbPosition;
    // 当前的进度
    private float mProgress = 0;
    // 上一次触碰时的坐标
    private float mLastTouchX;
    // 滑动条起点坐标
    private float mMinX = 0;
    // 滑动条终点坐标
    private float mMaxX = 0;
    // 滑动监听器
    private SeekBarListener mSeekBarListener;
    // 选中的块实例
    private RectF mThumbRect = new RectF();
    // view适配相关
    private DisplayMetrics mDisplayMetrics;
    // 控件宽度
    private float mViewWidth;
    // 控件高度减去顶部偏移
    private float mTrackHeight;
    // 滑动块背景色
    private int mBgColor = Color.WHITE;
    // 中间的选中条bitmap
    private final Bitmap mSplitLineBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_split_line);
    // 顶部偏移5dp
    private static float mTopOffset;
    private String mPath = null;
    private MediaClip mMediaClip = null;
    //视频时长s
    private int duration = 0;
    //每帧间隔
    private int frameTime = 0;
    /**
     * Size in pixels of one strip slot, set in onWindowFocusChanged; every decoded frame is
     * cropped to exactly this size.
     */
    private int mFrameWidth;
    private int mFrameHeight;

    private Bitmap mFirstFrame = null;
    private Handler mHandler;
    /**
     * The ten frame slots of the current load. Each loadVideo call replaces the list, and workers
     * compare their own list against it to tell whether a newer load has started.
     */
    private List<Bitmap> mList = null;

    /**
     * Next slot for the extract workers to claim. Only getBitmapIndex advances it, and
     * createThumbnail resets it before the workers start.
     */
    private int bitmapIndex = 0;

    public SplitSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThumbRadius = (float) (mThumbWidth * 0.5);
        initPaint(context);
    }

    /**
     * Pre-increments under the view's lock, so concurrent workers each get a distinct index. The
     * first claim is 1 after a reset to 0, or 0 after a reset to -1.
     */
    public synchronized int getBitmapIndex() {
        return ++bitmapIndex;
    }


    /**
     * 返回当前值
     */
    public float getProgress() {
        return mProgress;
    }

    /**
     * 返回当前精度
     *
     * @return
     */
    public float getThumbValue() {
        // Thumb position as a fraction of the width left after removing one radius from each side.
        // At the left limit (x = radius) it gives 0, and at x = width - radius it gives 1.
        return (mThumbPosition - mThumbRadius) / (mViewWidth - 2 * mThumbRadius);
    }

    /**
     * Decodes the placeholder frame and sets where the workers start. At msec 0 it sets the next
     * claim to slot 1, because this frame, taken at half a slot, already matches slot 0. At any
     * other offset it sets the next claim to slot 0, because this frame is not shifted by msec and
     * slot 0 must be decoded again.
     */
    private Bitmap createThumbnail(int msec, ScopedMetadataRetriever retriever) {
        if (msec == 0) {
            bitmapIndex = 0;
        } else {
            bitmapIndex = -1;
        }
        Bitmap dstBmp = null;
        Bitmap bitmap;
        Bitmap createBitmap;
        try {
            // The retriever is left open on purpose; the extractFrames workers reuse it and the
            // last of them to run out of slots releases it.
            retriever.setDataSource(mPath);
            bitmap = retriever.getFrameAtTime((long) (frameTime * 0.5));
            if (bitmap == null) {
                // Falls back to a thumbnail from the cache helper, first at slot size and then at
                // a fixed 120x120.
                bitmap = ThumbnailCache.createVideoThumbnail(mPath, mFrameWidth, mFrameHeight);
            }
            if (bitmap == null) {
                bitmap = ThumbnailCache.createVideoThumbnail(mPath, 120, 120);
            }
            // The negative rotation undoes the clip's video_rotate only when isFFRotation is set.
            // The lastRotation turn is then applied on top of it.
            if (bitmap != null &&
                    mMediaClip.isFFRotation &&
                    mMediaClip.video_rotate != 0) {
                bitmap = BitmapUtils.rotateBitmapNegative(mMediaClip.video_rotate, bitmap, true);
            }
            if (bitmap != null && mMediaClip.lastRotation != 0) {
                bitmap = BitmapUtils.rotateBitmap(mMediaClip.lastRotation, bitmap, true);
            }
            if (bitmap != null) {
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                // A frame that already fits inside the slot is returned unscaled and uncropped,
                // skipping the recycle steps below.
                if (mFrameWidth >= bitmapWidth && mFrameHeight >= bitmapHeight) {
                    return bitmap;
                }
                // Uses the larger of the two scale ratios, so the scaled frame covers the slot on
                // both axes. For example, a 1920x1080 frame and a 100x60 slot give max(0.0556,
                // 0.052) = 0.0556, which yields about 107x60.
                float scale = Math.max((float) mFrameHeight / (float) bitmapHeight, (float) mFrameWidth / (float) bitmapWidth);
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                dstBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
                int width = dstBmp.getWidth();
                int height = dstBmp.getHeight();
                //从中心截取
                if (width != mFrameWidth) {
                    width = (width - mFrameWidth) / 2;
                    height = 0;
                } else {
                    width = 0;
                    height = (height - mFrameHeight) / 2;
                }
                createBitmap = Bitmap.createBitmap(dstBmp, width, height, mFrameWidth, mFrameHeight);
            } else {
                createBitmap = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // The source and the scaled intermediate are freed here; only the cropped result is
        // returned.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        if (dstBmp != null && !dstBmp.isRecycled()) {
            dstBmp.recycle();
        }
        return createBitmap;
    }

    /**
     * Recycles every bitmap in the current list. The placeholder fills several slots, so the
     * isRecycled check keeps it from being recycled twice.
     */
    public void recycleFrames() {
        if (mList != null) {
            for (int i = 0; i < mList.size(); i++) {
                Bitmap bitmap = mList.get(i);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }

    /**
     * time is the clip duration and position an offset, each multiplied by 1000 here. frameTime is
     * one tenth of the scaled duration; for example, time 20 gives 20000 / 10 = 2000 per slot. Old
     * frames are recycled before a fresh list is assigned, and the first frame is decoded off the
     * UI thread.
     */
    public void loadVideo(int time, final int position, Handler handler) {
        duration = time;
        mHandler = handler;
        frameTime = (duration * 1000) / 10;
        final int positionMs = position * 1000;
        recycleFrames();

        mList = new ArrayList<>();

        //第一帧
        ExecutorFactory.createExecutor(1).execute(new Runnable() {
            // This load's own retriever, list and worker count, so that a load started before
            // these workers end leaves them alone and they neither use nor fill its own.
            private final ScopedMetadataRetriever retriever = new ScopedMetadataRetriever();
            private final List<Bitmap> list = mList;
            private final AtomicInteger doneWorkers = new AtomicInteger();

            @Override
            public void run() {
                mFirstFrame = createThumbnail(positionMs, retriever);

                // All ten slots start as the same placeholder bitmap. The strip is therefore full
                // at once, and the workers overwrite slots one by one.
                for (int j = 0; j < 10; j++) {
                    list.add(mFirstFrame);
                }

                //创建线程解析后九帧
                new Thread(() -> extractFramesFirst(positionMs)).start();
                new Thread(() -> extractFramesSecond(positionMs)).start();
                new Thread(() -> extractFramesThird(positionMs)).start();
            }

            private void extractFramesFirst(int position) {
                extractFrames(position, retriever, list, doneWorkers);
            }

            private void extractFramesSecond(int position) {
                extractFrames(position, retriever, list, doneWorkers);
            }

            private void extractFramesThird(int position) {
                extractFrames(position, retriever, list, doneWorkers);
            }
        });
    }

    /**
     * Claims one index per call and recurses to claim the next, so each of the ten slots is
     * handled by exactly one thread. Once a later load has replaced the list, no more are claimed.
     */
    private void extractFrames(int msec, ScopedMetadataRetriever retriever, List<Bitmap> list, AtomicInteger doneWorkers) {
        // Once mList is no longer this load's list, the claim is forced to 10. Stale workers stop
        // decoding and go straight to the release count.
        int time = list == mList ? getBitmapIndex() : 10;//在9内
        if (time < 10) {
            try {
                // Samples the middle of slot `time`, shifted by the load offset. With frameTime
                // 2000, slot 3 and offset 5000 this requests 6000 + 1000 + 5000 = 12000.
                Bitmap data = retriever.getFrameAtTime((long) (frameTime * time + frameTime * 0.5) + msec);
                if (data != null &&
                        mMediaClip.isFFRotation &&
                        mMediaClip.video_rotate != 0) {
                    data = BitmapUtils.rotateBitmapNegative(mMediaClip.video_rotate, data, true);
                }
                if (data != null && mMediaClip.lastRotation != 0) {
                    data = BitmapUtils.rotateBitmap(mMediaClip.lastRotation, data, true);
                }
                if (data != null) {
                    int bitmapWidth = data.getWidth();
                    int bitmapHeight = data.getHeight();
                    // A decoded frame no larger than the slot is recycled here and its slot keeps
                    // the placeholder; only larger frames are scaled, cropped and stored.
                    if (mFrameWidth >= bitmapWidth && mFrameHeight >= bitmapHeight) {
                        data.recycle();
                    } else {
                        //统一按照宽高比缩放
                        float scale =
                                Math.max((float) mFrameHeight / (float) bitmapHeight, (float) mFrameWidth / (float) bitmapWidth);
                        Matrix matrix = new Matrix();
                        matrix.postScale(scale, scale);
                        Bitmap dstBmp = Bitmap.createBitmap(data, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
                        if (data != null && !data.isRecycled()) {
                            data.recycle();
                        }

                        int width = dstBmp.getWidth();
                        int height = dstBmp.getHeight();
                        //从中心截取
                        if (width != mFrameWidth) {
                            width = (width - mFrameWidth) / 2;
                            height = 0;
                        } else {
                            width = 0;
                            height = (height - mFrameHeight) / 2;
                        }
                        Bitmap bitmap = Bitmap.createBitmap(dstBmp, width, height, mFrameWidth, mFrameHeight);

                        if (dstBmp != null && !dstBmp.isRecycled()) {
                            dstBmp.recycle();
                        }
                        // The list is this load's own, so a late write can only land in a list
                        // that is no longer drawn. Message 11 tells the handler that a slot
                        // changed.
                        list.set(time, bitmap);
                        mHandler.sendEmptyMessage(11);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Recurses to claim the next index. Each worker keeps going until a claim reaches 10
            // or the list is replaced, and a failed decode still moves on to the next slot.
            extractFrames(msec, retriever, list, doneWorkers);
        } else {
            // 所有帧解析完成后释放解析器
            // Only the third worker to get here releases it; the others may still be decoding
            // the last slots.
            if (doneWorkers.incrementAndGet() == 3) {
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns false only when the same path and clip index arrive with unchanged start and end
     * times; otherwise it stores both and returns true. mediaClip is dereferenced only when a
     * previous path and clip are already set.
     */
    public boolean updateClip(String path, MediaClip mediaClip) {
        if (mPath != null &&
                mMediaClip != null &&
                mMediaClip.index == mediaClip.index &&
                mPath.equals(path)) {
            if (mMediaClip.startTime == mediaClip.startTime &&
                    mMediaClip.endTime == mediaClip.endTime) {
                return false;
            }
        }
        this.mPath = path;
        this.mMediaClip = mediaClip;

        return true;
    }

    /**
     * 控件初始化
     *
     * @param context 上下文
     */
    private void initPaint(Context context) {
        mDisplayMetrics = context.getResources().getDisplayMetrics();
        // Stored in a static field, so every instance shares the value last computed from any
        // instance's display density.
        mTopOffset = 5f * mDisplayMetrics.density;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(2f * mDisplayMetrics.density);
        mBgColor = Color.parseColor("#363636");
        mBgColor = getResources().getColor(R.color.seek_bar_bg_gray_color);
        mPaint.setColor(mBgColor);
    }

    /**
     * 控件绘制函数
     *
     * @param canvas 画布
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clears the canvas and fills it with opaque dark gray. Drawing then stops there until
        // onWindowFocusChanged has set mViewWidth.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawARGB(255, 33, 33, 33);
        if (mViewWidth == 0) {
            return;
        }
        mPaint.setColor(getResources().getColor(R.color.theme_bg_color));
        if (mList != null) {
            for (int i = 0; i < mList.size(); i++) {
                Bitmap bitmap = mList.get(i);
                if (bitmap != null) {
                    // Slot i is drawn at mMinX + i * mFrameWidth, so the ten slots exactly span
                    // the track from mMinX to mMaxX.
                    canvas.drawBitmap(bitmap, mMinX + mFrameWidth * i, mTopOffset + 0, null);
                }
            }

        }

        mPaint.setColor(mBgColor);

        // Maps progress 0..1 linearly onto the track: progress 0.5 on a track from 40 to 640 puts
        // the marker at 340. Only the marker's left and right change here; its top and bottom keep
        // the values set in onWindowFocusChanged.
        float mCurrentPosition = mProgress * (mMaxX - mMinX) + mMinX;
        mThumbRect.left = mCurrentPosition - mThumbWidth * mDisplayMetrics.density / 2;
        mThumbRect.right = mCurrentPosition + mThumbWidth * mDisplayMetrics.density / 2;
        canvas.drawBitmap(mSplitLineBitmap, null, mThumbRect, null); //画滑块

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 恢复状态
     *
     * @param state 状态参数
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Expects the Bundle built by onSaveInstanceState: superclass state under "SUPER" and the
        // thumb position under "MIN". Progress is not restored.
        Bundle bundle = (Bundle) state;
        Parcelable parcelable = bundle.getParcelable("SUPER");
        super.onRestoreInstanceState(parcelable);
        mThumbPosition = bundle.getFloat("MIN");
    }

    /**
     * 保存状态
     *
     * @return
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putFloat("MIN", mThumbPosition);
        return bundle;
    }

    /**
     * 触摸事件
     *
     * @param event 事件
     * @return : boolean : true：消耗掉这个事件;  false:继续传播这个事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //申请禁止父控件拦截事件
                getParent().requestDisallowInterceptTouchEvent(true);
                mLastTouchX = event.getX();
                // Progress is set before the range checks. A touch outside the track still changes
                // mProgress, but it triggers no redraw or callback until a later event.
                mProgress = (mLastTouchX - mMinX) / (mMaxX - mMinX);

                if (mLastTouchX < mMinX) {
                    return true;
                }
                if (mLastTouchX - 0f >= mMaxX) {
                    return true;
                }
                if (mThumbPosition < mMinX) {
                    mThumbPosition = mMinX;
                } else if (mThumbPosition > mMaxX) {
                    mThumbPosition = mMaxX;
                }
                invalidate();
                if (mSeekBarListener != null) {
                    mSeekBarListener.onTouchAction(this, mProgress, event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();/// 手指滑动的x坐标
                float dx = x - mLastTouchX; //  移动距离 = 手指当前坐标 - 上一次触碰位置坐标
                // Movements under 0.1 px only update the reference x, so tiny jitters neither
                // redraw nor notify the listener.
                if (Math.abs(dx) < 0.1f) {
                    // process small movements.
                    mLastTouchX = x;
                    return true;
                }

                // Apply the change in pixels.
                mThumbPosition += dx;  //不得超过最大最小范围
                if (mThumbPosition < mMinX) {
                    mThumbPosition = mMinX;
                } else if (mThumbPosition > mMaxX) {
                    mThumbPosition = mMaxX;
                }
                mLastTouchX = x;
                // Outside the track the reference x is still updated, but progress, redraw and
                // callback are skipped.
                if (x < mMinX) {
                    return true;
                }

                if (x - 0f >= mMaxX) {
                    return true;
                }

                mProgress = (x - mMinX) / (mMaxX - mMinX);
                invalidate();

                if (mSeekBarListener != null) {
                    mSeekBarListener.onProgressChanged(this, mProgress);
                }

                break;

            case MotionEvent.ACTION_UP:  //无论手指是否在控件内部都会有ACTION_UP
            case MotionEvent.ACTION_CANCEL: {
                // On up or cancel, listeners get onTouchAction with the last progress and then
                // onTrackingStopped. Parent interception is allowed again afterwards.
                mLastTouchX = 0;
                invalidate();
                if (mSeekBarListener != null) {
                    mSeekBarListener.onTouchAction(this, mProgress, event);
                }
                if (mSeekBarListener != null) {
                    mSeekBarListener.onTrackingStopped(this);
                }
                //解除禁止父控件拦截事件
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            }
        }
        return true;
    }

    /**
     * 首次获取窗口焦点时计算尺寸
     *
     * @param hasWindowFocus : boolean 是否获取到窗口焦点
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Runs only on the first focus gain, while mViewWidth is still 0. The marker width becomes
        // half the view height in dp; for example, a height of 120 px at density 2 gives 30 dp,
        // drawn 60 px wide.
        if (mViewWidth == 0 && hasWindowFocus) {
            mViewWidth = getWidth();
            mThumbWidth = getHeight() / (2 * mDisplayMetrics.density);
            mTrackHeight = getHeight() - mTopOffset;
            mMinX = 15f * mDisplayMetrics.density + mThumbRadius; //滑动轴起点 x坐标 右移15dp
            // The track end comes from the display width, not the view width. It leaves mMinX plus
            // another 30 dp at the right edge.
            mMaxX = mDisplayMetrics.widthPixels - mMinX - 2 * 15f * mDisplayMetrics.density;  //滑动轴终点 x坐标
            mThumbRect = new RectF(mViewWidth / 2 - mDisplayMetrics.density * mThumbWidth / 2, 0,
                    mViewWidth / 2 + mDisplayMetrics.density * mThumbWidth / 2, mTrackHeight + mTopOffset);
            if (mThumbPosition == 0) {
                mThumbPosition = mViewWidth / 2;
            }

            // One tenth of the track length per slot. The frame height leaves the top offset plus
            // one more offset and a pixel below the track height.
            mFrameWidth = (int) ((mMaxX - mMinX) / 10);
            mFrameHeight = (int) (mTrackHeight - mTopOffset - 1);
            Logger.error("test", "=1==momentWidth=" + mFrameWidth + "===momentHeight=" + mFrameHeight);

        }
    }

    /**
     * 添加滑动监听器
     *
     * @param mSeekBarListener
     */
    public void setSeekBarListener(SeekBarListener mSeekBarListener) {
        this.mSeekBarListener = mSeekBarListener;
    }

    /**
     * 设置进度
     *
     * @param progress
     */
    public void setProgress(float progress) {
        this.mProgress = progress;

        invalidate();
    }

    /**
     * Only requests a redraw.
     */
    public void setTriming(boolean istriming) {
        invalidate();
    }

    /**
     * Re-centres the thumb only when a clip is given and the view has been measured; otherwise it
     * does nothing.
     */
    public void setThumbValueOriginal(MediaClip mMediaClip) {
        if (mMediaClip != null) {
            if (mViewWidth != 0) {
                mThumbPosition = mViewWidth / 2;

                invalidate();
                return;
            } else {
                return;
            }
        } else {
            return;
        }
    }

    /**
     * 滑动监听器接口
     */
    public interface SeekBarListener {

        /**
         * Called during a drag, only while the finger is inside the track and has moved at least
         * 0.1 px.
         */
        public void onProgressChanged(SplitSeekBar seekBar, float progress);

        /**
         * 按下、抬起或取消触摸时回调
         *
         * @param motionEvent 手势事件
         */
        public void onTouchAction(SplitSeekBar seekBar, float progress, MotionEvent motionEvent);

        public void onTrackingStopped(SplitSeekBar seekBar); //滑动结束事件
    }
}
