/*
 * Abstract Android view that draws an editing timeline in which timelineScale pixels stand for
 * msecPerFrame milliseconds, and scrollPosition holds the timeline pixel under the centre line.
 * loadTimeline sizes the timeline from a MediaDatabase and reads its clips. setMEventHandler then
 * fills a list of thumbnail slots with one placeholder image and starts three threads; each claims
 * slots through the synchronized getBitmapIndex, decodes the matching video frame or image, and
 * sends message 10 to the handler. Geometry from onWindowFocusChanged, above all frameWidth and
 * frameHeight, must be in place before thumbnails load. For flings, drag speed is measured, then a
 * background loop posts scroll steps to the UI thread and reports state through the subclass's
 * onScrollStateChanged.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.dravelor.recorder.editor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.media.FileTimeUtil;
import app.storage.ScopedBitmapDecoder;
import app.storage.ScopedMetadataRetriever;
import app.util.MathUtil;
import app.util.ThumbnailCache;

import org.dradelor.videoeditor.database.FxTransEntityNew;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;

import video.image.BitmapUtils;

/**
 * The scale fields are static, so they are shared by every instance: geometry computed by one
 * timeline view changes the conversions of all the others.
 */
public abstract class BaseTimelineView extends View {

    /**
     * Pixels per msecPerFrame milliseconds; onWindowFocusChanged replaces it with half the
     * thumbnail height rounded to a multiple of 10.
     */
    public static int timelineScale = 25;
    /**
     * Milliseconds represented by timelineScale pixels; overwritten from an integer resource
     * whenever a view is constructed.
     */
    public static int msecPerFrame = 1000;
    public static int clipMinMsec = 150;
    /**
     * Vertical space above the thumbnails kept for the cursor: cursor height plus 2 dp, in pixels.
     */
    protected static float bitmapMargin;
    /**
     * A third and a twelfth of the screen width, set in initResources.
     */
    protected static int sideGapWidth;
    protected static int smallGapWidth;
    /**
     * Translucent fill selected by setPaint(0).
     */
    private static int overlayColor = Color.parseColor("#99fc5730");
    protected int viewWidth;
    protected int centerX;
    protected int timelineHeight;
    protected float timelineWidth;
    /**
     * Timeline pixel under the centre line; the fling loop clamps it to 0..timelineWidth.
     */
    protected float scrollPosition;
    protected float timelineMinX;
    protected float timelineMaxX;
    /**
     * Receives message 10 each time a decoded thumbnail is stored into frameBitmaps.
     */
    protected Handler eventHandler;
    protected Paint paint;
    protected DisplayMetrics displayMetrics;
    protected RectF centerLineRect;
    protected RectF cursorRect;
    protected float handleSize;
    protected float handleHalfWidth;
    protected float handleTouchRange;
    protected float handleInset;
    protected Bitmap leftHandle = null;
    protected Bitmap leftHandlePressed = null;
    protected Bitmap rightHandle = null;
    protected Bitmap rightHandlePressed = null;
    protected final Bitmap musicAxisBitmap;
    protected final Bitmap triangleBitmap;
    protected int primaryColor = Color.BLACK;
    protected int seekBarLineColor = Color.WHITE;
    protected HandleSide pressedSide = null;
    protected int durationMsec = 0;
    /**
     * Shared by all decode threads: loadFrameBitmap creates it, every seek locks it, and the last
     * thread to finish releases it.
     */
    protected ScopedMetadataRetriever videoFrameRetriever = null;
    protected String currentPath = null;
    protected List<MediaClip> clips = null;
    protected int clipCount = 0;
    /**
     * First clip whose frames are shown, with a leading append clip skipped; it supplies the
     * placeholder thumbnail.
     */
    protected MediaClip currentClip = null;
    /**
     * Timeline start, in milliseconds, of the clip being decoded; subtracting it turns a slot time
     * into a time inside that clip.
     */
    protected float clipStartOffset = 0f;
    protected MediaDatabase mediaDatabase;
    /**
     * End time in milliseconds of the clips handed out so far; getBitmapIndex moves to the next
     * clip once a slot starts past it.
     */
    protected float totalDuration = 0f;
    protected int clipIndex = 0;
    /**
     * Milliseconds covered by one thumbnail slot. frameWidth is 2 * timelineScale pixels, which
     * spans 2 * msecPerFrame milliseconds, so with the default msecPerFrame of 1000 a slot matches
     * this 2000.
     */
    protected int frameDurationMsec = 2000;
    /**
     * One entry per slot, each first holding a placeholder; decode threads replace entries in
     * place.
     */
    protected List<Bitmap> frameBitmaps = null;
    protected int frameCount = 0;
    /**
     * Pixel width of a trailing partial slot, or 0 when timelineWidth divides evenly by
     * frameWidth.
     */
    protected int lastFrameWidth = 0;
    protected Bitmap firstFrameBitmap = null;
    protected Bitmap lastFrameBitmap = null;
    protected int frameWidth = 0;
    protected int frameHeight = 0;
    /**
     * Index of the last slot handed out; getBitmapIndex increments before returning, so the first
     * slot claimed is one past this value.
     */
    protected int bitmapIndexCounter = 0;
    protected int appendClipDuration = 0;
    /**
     * Milliseconds of a leading append clip beyond its whole slots; subtracted from later seek
     * times.
     */
    protected int appendClipRemainder = 0;
    /**
     * Set when the last clip is an append clip; decoders then take frames from 100 ms before the
     * previous clip's end.
     */
    protected boolean lastFrameFlag = false;
    protected long lastScrollTime = 0l;
    /**
     * Signed sample with the largest magnitude since resetInertia.
     */
    protected double fastScrollMaxSpeed = 0;
    protected double curScrollSpeed = 0;
    protected boolean fastScrolling = false;
    public boolean dragSelect = false;
    private float centerLineWidth = 3f;
    private float cursorWidth = 8.5f;
    private float cursorHeight = 7f;
    /**
     * Created for each load, so that only one finishing decode thread releases the retriever.
     */
    private AtomicBoolean decodeStopped;
    /**
     * Decode threads still claiming slots; decremented under this view's lock.
     */
    private int activeDecodeThreads = 0;

    /**
     * Decodes two fixed bitmaps, then reads resource values and screen metrics; handle bitmaps are
     * loaded separately through initHandleBitmaps.
     */
    public BaseTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        musicAxisBitmap = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.btn_conf_music_axis);
        triangleBitmap = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.bg_editor_triangle);
        initResources(context);
    }

    /**
     * Body of each decode thread. It claims one slot, renders it, then calls itself again until
     * the claimed index reaches frameCount. A failure on one slot is printed and the thread goes
     * on to the next one. A slot whose source frame is no larger than the target keeps its
     * placeholder.
     */
    private void decodeVideoFrames() {
        Logger.error("BaseTimelineView", "decodeVideoFrameThread: " + Thread.currentThread().getId());
        Bitmap frame_bitmap = null;
        // The target size is read once per slot; it may be swapped below for rotated clips.
        int decode_width = frameWidth, decode_height = frameHeight;
        int[] bitmap_index;
        float startOffset;
        boolean lastFrame;
        // The claim, the clip offset and the last-frame flag are read under one lock so that all
        // three describe the same clip.
        synchronized (this) {
            bitmap_index = getBitmapIndex();
            startOffset = clipStartOffset;
            lastFrame = lastFrameFlag;
        }
        int bitmapIndex = bitmap_index[0], clipIndex = bitmap_index[1];
        if (bitmapIndex < frameCount) {
            try {
                MediaClip slice = clips.get(clipIndex);
                String decodePath = slice.path;
                if (slice.mediaType == VideoEditData.VIDEO_TYPE) {
                    // Three threads share one retriever, so setting the source and seeking must
                    // happen together under its lock.
                    synchronized (videoFrameRetriever) {
                        videoFrameRetriever.setDataSource(decodePath);
                        // Seeks 1000 ms into the slot, shifted into the clip's own time. Example:
                        // slot 3 with 2000 ms slots, a clip starting at 5000 ms on the timeline,
                        // no remainder and trim start 0 gives 6000 + 1000 - 5000 = 2000 ms, which
                        // is 2,000,000 microseconds.
                        long time_us = (long) (frameDurationMsec * bitmapIndex + 1000
                                - startOffset - appendClipRemainder + slice.startTime) * 1000;
                        // Slots past a trailing append clip take a frame 100 ms before the
                        // previous clip's trimmed end.
                        if (lastFrame) {
                            time_us = (slice.endTime - 100) * 1000;
                        }
                        frame_bitmap = videoFrameRetriever.getFrameAtTime(time_us); // gets any
                                                                                    // frame by its
                                                                                    // time
                                                                                    // location
                    }
                    // For video, rotation is undone here only for clips flagged isFFRotation;
                    // still images below always have it undone.
                    if ((frame_bitmap != null) && slice.isFFRotation) {
                        int video_rotate = slice.video_rotate;
                        if (video_rotate != 0) {
                            frame_bitmap = BitmapUtils.rotateBitmapNegative(video_rotate,
                                    frame_bitmap, true);
                        }
                    }
                } else {
                    // An image is subsampled when its short side is at least the target's long
                    // side. Example: 4000x3000 into a 100x96 slot gives 3000 / 100 = 30, and
                    // BitmapFactory rounds sample sizes down to a power of two, which makes 16.
                    if (Math.min(slice.video_w_real, slice.video_h_real) >= Math.max(decode_width,
                            decode_height)) {
                        BitmapFactory.Options newOpts = new BitmapFactory.Options();
                        newOpts.inJustDecodeBounds = false;
                        newOpts.inSampleSize = Math.min(slice.video_w_real, slice.video_h_real)
                                / Math.max(decode_width, decode_height);
                        frame_bitmap = ScopedBitmapDecoder.decodeFile(decodePath, newOpts);
                    } else {
                        frame_bitmap = ScopedBitmapDecoder.decodeFile(decodePath);
                    }
                    if (frame_bitmap != null) {
                        int video_rotate = slice.video_rotate;
                        if (video_rotate != 0) {
                            frame_bitmap = BitmapUtils.rotateBitmapNegative(video_rotate,
                                    frame_bitmap, true);
                        }
                    }
                }

                Bitmap frame_bitmap_;

                // 旋转角度
                int rotate = slice.lastRotation;
                // 旋转后，宽高调换。所以目标位图宽高也需要调换
                if (frame_bitmap != null && (rotate == 90 || rotate == 270)) {
                    int tmp = decode_width;
                    decode_width = decode_height;
                    decode_height = tmp;
                }

                if (frame_bitmap != null) {
                    // 缩略图原始宽度
                    int bw = frame_bitmap.getWidth();
                    int bh = frame_bitmap.getHeight();
                    // 只有原始图片宽度或高度大于目标尺寸时才进行压缩并保存该帧
                    if ((decode_width < bw) || (decode_height < bh)) {
                        // 缩放因子
                        float scale = Math.max((float) decode_height / (float) bh, (float) decode_width / (float) bw);
                        // The larger ratio makes the scaled image cover the target in both
                        // directions, and the overflow is cropped centrally below. Example: a
                        // 1920x1080 frame into a 100x96 slot scales by max(96/1080, 100/1920) =
                        // 0.0889 to about 171x96, then x = (171 - 100) / 2 = 35 is trimmed from
                        // the left.
                        Matrix m = new Matrix();
                        m.postScale(scale, scale);
                        // Rotation is applied after scaling, which is why the target sides were
                        // swapped first: the rotated result comes out in slot orientation.
                        m.postRotate(rotate);
                        Bitmap temp_bitmap = Bitmap.createBitmap(frame_bitmap, 0, 0, bw, bh, m, true);

                        int nw = temp_bitmap.getWidth(), x = 0;
                        int nh = temp_bitmap.getHeight(), y = 0;
                        // When the width already matches, the height is the side to trim; the crop
                        // always uses the unswapped frameWidth and frameHeight.
                        if (nw != frameWidth) {
                            x = (nw - frameWidth) / 2;
                        } else {
                            y = (nh - frameHeight) / 2;
                        }
                        frame_bitmap_ = Bitmap.createBitmap(temp_bitmap, x, y, frameWidth, frameHeight);

                        //最后一帧bitmap，拆分比较小框
                        if (lastFrameWidth > 0 && bitmapIndex == frameCount - 1) {
                            // Keeps the leftmost lastFrameWidth pixels, for example 30 of 100 when
                            // the timeline is 430 px wide.
                            Bitmap smallBitmap = Bitmap.createBitmap(frame_bitmap_, 0, 0, lastFrameWidth, frame_bitmap_.getHeight());
                            if (!frame_bitmap_.isRecycled()) {
                                frame_bitmap_.recycle();
                            }
                            frame_bitmap_ = smallBitmap;
                        }
                        // Written from a worker thread; the handler message tells the UI side that
                        // a slot changed.
                        frameBitmaps.set(bitmapIndex, frame_bitmap_);
                        if (eventHandler != null) {
                            eventHandler.sendEmptyMessage(10);
                        }
                        // Once the slot bitmap is stored, the decoded source and the scaled
                        // intermediate are no longer needed.
                        if (!frame_bitmap.isRecycled()) {
                            frame_bitmap.recycle();
                        }
                        if (!temp_bitmap.isRecycled()) {
                            temp_bitmap.recycle();
                        }
                    } else if (!frame_bitmap.isRecycled()) {
                        // A frame no larger than the target is discarded, and the placeholder
                        // stays in this slot.
                        frame_bitmap.recycle();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            decodeVideoFrames();
        } else {
            // The last thread to run out of indexes releases the shared retriever; the flag keeps
            // it from being released again.
            synchronized (this) {
                if (--activeDecodeThreads > 0) {
                    return;
                }
            }
            if (decodeStopped != null && !decodeStopped.get()) {
                decodeStopped.set(true);
                Logger.error("BaseTimelineView", "decodeVideoFrameThread end: " + Thread.currentThread().getId());
                if (videoFrameRetriever != null) {
                    try {
                        videoFrameRetriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    videoFrameRetriever = null;
                }
            }
        }
    }

    /**
     * Builds the placeholder thumbnail from currentClip. As side effects it creates the retriever
     * that the decode threads later share and sets lastFrameBitmap. It returns null on any
     * exception. It returns the raw frame unscaled when that frame already fits inside the target,
     * and then lastFrameBitmap is left as it was.
     */
    private Bitmap loadFrameBitmap(int index) {
        Bitmap frame_bitmap = null;
        Bitmap frame_bitmap_ = null;
        Bitmap temp_bitmap = null;
        int decode_width = frameWidth, decode_height = frameHeight;
        String decodePath;
        long ti;
        try {
            decodePath = currentPath;
            videoFrameRetriever = new ScopedMetadataRetriever();
            MediaClip mediaTrackClip = currentClip;
            if (mediaTrackClip.mediaType == VideoEditData.VIDEO_TYPE) {
                videoFrameRetriever.setDataSource(decodePath);
                // One second past the clip's trim start, in microseconds.
                ti = currentClip.startTime * 1000 + 1000000;
                frame_bitmap = videoFrameRetriever.getFrameAtTime(ti); // gets any frame by its time location
                // When the seek yields nothing, falls back to a thumbnail at the slot size, then
                // to one at 120x120.
                if (frame_bitmap == null) {
                    frame_bitmap = ThumbnailCache.createVideoThumbnail(decodePath, decode_width, decode_height);
                    if (frame_bitmap == null) {
                        frame_bitmap = ThumbnailCache.createVideoThumbnail(decodePath, 120, 120);
                    }
                }
                if ((frame_bitmap != null) && currentClip.isFFRotation) {
                    int video_rotate = currentClip.video_rotate;
                    if (video_rotate != 0) {
                        frame_bitmap = BitmapUtils.rotateBitmapNegative(video_rotate, frame_bitmap, true);
                    }
                }
            } else {
                if (Math.min(mediaTrackClip.video_w_real, mediaTrackClip.video_h_real) >= Math.max(decode_width,
                        decode_height)) {
                    BitmapFactory.Options newOpts = new BitmapFactory.Options();
                    newOpts.inJustDecodeBounds = false;
                    newOpts.inSampleSize = Math.min(currentClip.video_w_real, currentClip.video_h_real)
                            / Math.max(decode_width, decode_height);
                    frame_bitmap = ScopedBitmapDecoder.decodeFile(currentPath, newOpts);
                } else {
                    frame_bitmap = ScopedBitmapDecoder.decodeFile(currentPath);
                }
                if (frame_bitmap != null) {
                    int video_rotate = currentClip.video_rotate;
                    if (video_rotate != 0) {
                        frame_bitmap = BitmapUtils.rotateBitmapNegative(video_rotate, frame_bitmap, true);
                    }
                }
            }

            // 旋转角度
            int rotate = currentClip.lastRotation;
            // 旋转后，宽高调换。所以目标位图宽高也需要调换
            if (frame_bitmap != null && (rotate == 90 || rotate == 270)) {
                int tmp = decode_width;
                decode_width = decode_height;
                decode_height = tmp;
            }

            if (frame_bitmap != null) {
                // 缩略图原始宽度
                int bw = frame_bitmap.getWidth();
                int bh = frame_bitmap.getHeight();
                // 当原始图片宽高都不大于目标宽高时，不进行压缩，否则进行压缩
                if ((decode_width >= bw) && (decode_height >= bh)) {
                    return frame_bitmap;
                } else {
                    // 缩放因子
                    float scale = Math.max((float) decode_height / (float) bh, (float) decode_width / (float) bw);
                    Matrix m = new Matrix();
                    m.postScale(scale, scale);
                    m.postRotate(rotate);
                    temp_bitmap = Bitmap.createBitmap(frame_bitmap, 0, 0, bw, bh, m, true);

                    int nw = temp_bitmap.getWidth(), x = 0;
                    int nh = temp_bitmap.getHeight(), y = 0;
                    if (nw != frameWidth) {
                        x = (nw - frameWidth) / 2;
                    } else {
                        y = (nh - frameHeight) / 2;
                    }
                    frame_bitmap_ = Bitmap.createBitmap(temp_bitmap, x, y, frameWidth, frameHeight);
                    // Cropped from the placeholder for the trailing partial slot, matching what
                    // the decoders do for the last index.
                    if (lastFrameWidth > 0) {
                        lastFrameBitmap = Bitmap.createBitmap(frame_bitmap_, 0, 0, lastFrameWidth, frame_bitmap_.getHeight());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // Reached only on the scaling path, where frame_bitmap and temp_bitmap are intermediates;
        // the early return above hands back frame_bitmap itself.
        if (frame_bitmap != null && !frame_bitmap.isRecycled()) {
            frame_bitmap.recycle();
        }
        if (temp_bitmap != null && !temp_bitmap.isRecycled()) {
            temp_bitmap.recycle();
        }
        return frame_bitmap_;
    }

    /**
     * 加载这个可编辑类型的时间轴
     */
    public void loadTimeline(MediaDatabase videoEditData, int t) {
        // Negative durations are clamped to 0. Width example: 8000 ms with timelineScale 50 and
        // msecPerFrame 1000 gives 400 px. Thumbnails are not loaded here; loading starts from
        // setMEventHandler.
        mediaDatabase = videoEditData;
        if (t <= 0) {
            t = 0;
        }
        durationMsec = t;
        timelineWidth = 1f * t * timelineScale / msecPerFrame;
        loadClipInfo();
        invalidate();
    }

    /**
     * Writes scale constants into the static fields, so each construction overwrites them for all
     * instances.
     */
    private void initResources(Context context) {
        msecPerFrame = getResources().getInteger(R.integer.msec_frame);
        getResources().getInteger(R.integer.frame_margin);
        clipMinMsec = getResources().getInteger(R.integer.clip_min_msec);
        displayMetrics = context.getResources().getDisplayMetrics();
        int screen_width = displayMetrics.widthPixels;
        sideGapWidth = screen_width / 3;
        smallGapWidth = screen_width / 12;
        // The cursor is cursorHeight dp tall, so this margin leaves 2 dp beneath it before the
        // thumbnails start.
        bitmapMargin = cursorHeight * displayMetrics.density + 2.0f * displayMetrics.density;
        paint = new Paint();
        primaryColor = Color.parseColor("#363636");
        paint.setColor(primaryColor);
        seekBarLineColor = getResources().getColor(R.color.seek_bar_line_color);
    }


    /**
     * Resets the slot counter and selects the first clip to show. When other clips follow, a
     * leading append clip is skipped and its whole slots are counted into bitmapIndexCounter, so
     * decoding starts after them. Example: a 5000 ms append clip with 2000 ms slots sets the
     * counter to 2 and the remainder to 1000, so the first slot claimed is 3. An empty clip list
     * returns early and leaves currentClip and totalDuration from any earlier load.
     */
    private void loadClipInfo() {
        bitmapIndexCounter = 0;
        clips = mediaDatabase.getClipArray();

        clipCount = clips.size();
        clipIndex = 0;
        if (clipCount == 0) {
            return;
        }
        currentClip = clips.get(0);
        currentPath = currentClip.path;
        totalDuration = currentClip.getClipDuration();
        if (currentClip.isAppendClip && clips.size() > 1) {
            appendClipDuration = currentClip.getClipDuration();
            appendClipRemainder = appendClipDuration % frameDurationMsec;
            bitmapIndexCounter = appendClipDuration / frameDurationMsec;
            clipIndex = clipIndex + 1;
            currentClip = clips.get(clipIndex);
            currentPath = currentClip.path;
            totalDuration += currentClip.getClipDuration();
        }
    }

    /**
     * Runs on the executor started by setMEventHandler. It needs frameWidth from
     * onWindowFocusChanged and timelineWidth and clips from loadTimeline.
     */
    private void initVideoBitmaps() {
        frameBitmaps = new ArrayList<>();


        // Whole slots plus one partial slot. Example: 430 px with frameWidth 100 gives 4 whole
        // slots and lastFrameWidth 30, so 5 slots in all. Because the remainder is rounded, a
        // remainder of 0.6 px still adds a 1 px slot.
        frameCount = (int) (timelineWidth / frameWidth);
        lastFrameWidth = Math.round(timelineWidth % frameWidth);
        if (lastFrameWidth > 0) {
            frameCount++;
            int lastFrameRatio = lastFrameWidth / frameWidth;
        }
        // The same placeholder object fills every full slot, so the list holds repeated references
        // until the decoders replace them.
        firstFrameBitmap = loadFrameBitmap(0);
        for (int i = 0; i < frameCount - 1; i++) {
            Logger.info("BaseTimelineView", "initVideoBitmap i:" + i);
            frameBitmaps.add(firstFrameBitmap);
        }
        // lastFrameBitmap is set only when the placeholder was scaled, so this slot may hold null.
        if (lastFrameWidth > 0) {
            frameBitmaps.add(lastFrameBitmap);
        } else {
            frameBitmaps.add(firstFrameBitmap);
        }


        // With no placeholder, starting at -1 makes the first claimed index 0, so slot 0 is
        // decoded too; otherwise slot 0 keeps the placeholder.
        if (firstFrameBitmap == null) {
            bitmapIndexCounter = -1;
        }
        decodeStopped = new AtomicBoolean(false);
        // Set before the threads start, so that none of them can see the count reach zero early.
        activeDecodeThreads = 3;
        new Thread(this::decodeVideoFrames).start();
        new Thread(this::decodeVideoFrames).start();
        new Thread(this::decodeVideoFrames).start();
    }

    /**
     * Hands out the next slot and the clip it falls in, as {slot, clip}. The clip advances by at
     * most one per call, once the slot start plus 1 ms passes totalDuration and the slot still
     * starts within durationMsec. Example with clips of 5000 and 3000 ms and 2000 ms slots: slots
     * 1 and 2 map to clip 0; slot 3 (6001 > 5000) moves to clip 1 and sets clipStartOffset 5000
     * and totalDuration 8000.
     */
    public synchronized int[] getBitmapIndex() {
        int[] ret_val = new int[2];
        bitmapIndexCounter = bitmapIndexCounter + 1;
        if ((bitmapIndexCounter * frameDurationMsec + 1) > totalDuration && bitmapIndexCounter
                * frameDurationMsec <= durationMsec) {
            clipIndex = clipIndex + 1;
            if (clipIndex < clipCount) {
                MediaClip clip = clips.get(clipIndex);
                String clipPath = clip.path;
                clipStartOffset = totalDuration;
                totalDuration += clip.getClipDuration();
                // An image clip with a transition (a transition id, or effect mode 1 with a path)
                // adds the transition duration, scaled by 1000, to the running end time.
                if (clip.mediaType == VideoEditData.IMAGE_TYPE) {
                    FxTransEntityNew trans_info = clip.fxTransEntityNew;
                    if (trans_info != null
                            && (trans_info.transId > 0 || (trans_info.effectMode == 1 && !TextUtils
                            .isEmpty(trans_info.effectPath)))) {
                        totalDuration += clip.fxTransEntityNew.duration * 1000f;
                    }
                }
                // When the clip just entered is a final append clip, decoding stays on the
                // previous clip, and lastFrameFlag switches the seeks to that clip's end.
                if (clipIndex == clipCount - 1 && clip.isAppendClip) {
                    lastFrameFlag = true;
                    clipIndex = clipIndex - 1;
                    String previousPath = clips.get(clipIndex).path;
                }
            }
        }
        ret_val[0] = bitmapIndexCounter;
        ret_val[1] = clipIndex;
        return ret_val;
    }

    /**
     * Storing the handler is what starts thumbnail loading, so call this after loadTimeline and
     * after the view has its size.
     */
    public void setMEventHandler(Handler h) {
        this.eventHandler = h;
        ExecutorFactory.createExecutor(1).execute(this::initVideoBitmaps);
    }

    public int getDurationMsec() {
        return durationMsec;
    }


    public MediaDatabase getMediaDatabase() {
        return mediaDatabase;
    }

    /**
     * A null argument is ignored.
     */
    public void setMediaDatabase(MediaDatabase mediaDatabase) {
        if (mediaDatabase != null) {
            this.mediaDatabase = mediaDatabase;
        }
    }

    /**
     * Returns the first and the rounded-up end index of timelineScale-wide units visible around
     * timeline pixel time, clamped to the timeline. Example: time 300, centerX 200, timelineWidth
     * 410, scale 50; x spans 100..410, giving {2, 9}, because the extra 10 px count as a unit.
     */
    protected int[] calculateVisibleRange(float time) {
        float startx = time - centerX;
        float endx = time + centerX;

        Logger.info("BaseTimelineView", "BaseTimelineView.calStartEnd timeline:" + time + " centerX:" + centerX);
        Logger.info("BaseTimelineView", "BaseTimelineView.calStartEnd startx:" + startx + " endx:" + endx);

        if (startx < 0) {
            startx = 0;
        }
        if (endx > timelineWidth) {
            endx = timelineWidth;
        }
        int sindz = (int) startx / timelineScale;
        int eindz = (int) endx / timelineScale;
        if (((int) endx) % timelineScale != 0) {
            eindz = eindz + 1;
        }

        Logger.info("BaseTimelineView", "BaseTimelineView.calStartEnd sindz:" + sindz + " eindz:" + eindz);
        return new int[]{sindz, eindz};
    }

    /**
     * Stretches the handle image into a handleSize-wide band centred on x, from just above
     * bitmapMargin to just below timelineHeight. It then shifts the band outward by handleInset:
     * left handles move left and right handles move right. Needs initHandleBitmaps to have run.
     */
    protected void drawHandle(float x, boolean down, Canvas canvas, HandleSide side) {
        Bitmap handleImage;
        if (side == HandleSide.LEFT) {
            handleImage = down ? leftHandlePressed : leftHandle;
        } else {
            handleImage = down ? rightHandlePressed : rightHandle;
        }

        Rect rect = new Rect(0, 0, handleImage.getWidth(), handleImage.getHeight());
        RectF frame = new RectF(x - handleHalfWidth, bitmapMargin + 0 - 1, x + handleHalfWidth, timelineHeight + 1);

        if (side == HandleSide.LEFT) {
            frame.left -= handleInset;
            frame.right -= handleInset;
        } else {
            frame.left += handleInset;
            frame.right += handleInset;
        }

        canvas.drawBitmap(handleImage, rect, frame, null);
    }

    // ********************* 惯性滚动相关 ***********************

    protected void initInertiaOnMove(float dis_x) {
        // Records a drag sample as pixels per millisecond since the previous sample; for example,
        // 30 px over 15 ms gives 2.0.
        long now_time = FileTimeUtil.currentTime();
        long gap_time = now_time - lastScrollTime;
        lastScrollTime = now_time;

        // px/ms
        double speed = (1.0 * dis_x) / (gap_time);

        if (Math.abs(fastScrollMaxSpeed) < Math.abs(speed))
            fastScrollMaxSpeed = speed;

        curScrollSpeed = speed;


        Logger.info("BaseTimelineView", "BaseTimelineView.initInertiaOnMoveHandler fastScrollMaxSpeed:" +
                fastScrollMaxSpeed + " curSpeed:" + speed +
                " disx:" + dis_x + " gapTime:" + gap_time);
    }

    /**
     * Flings only when the last sample exceeds 0.15 px/ms in magnitude. Slower qualifying speeds
     * are raised to a magnitude of 1: for example, 0.4 becomes 1 and -0.3 becomes -1.
     */
    protected void startFastScroll() {
        Logger.info("BaseTimelineView", "fastScrollUpSpeed----1:" + curScrollSpeed);
        if (isFastScrolling()) {

            if (Math.abs(curScrollSpeed) < 1) {
                if (curScrollSpeed > 0)
                    curScrollSpeed = 1;
                else
                    curScrollSpeed = -1;
            }


            Logger.info("BaseTimelineView", "fastScrollUpSpeed----2:" + curScrollSpeed);
            startInertiaScroll(curScrollSpeed);
        }
    }

    /**
     * Restarts the sample clock and clears the speeds; clearing fastScrolling also ends a running
     * fling loop at its next check.
     */
    protected void resetInertia() {
        lastScrollTime = FileTimeUtil.currentTime();
        fastScrollMaxSpeed = 0;
        curScrollSpeed = 0;

        fastScrolling = false;
    }

    protected boolean isFastScrolling() {
        boolean bRet = (Math.abs(curScrollSpeed) > 0.15);
        return bRet;
    }

    /*
     * 惯性实现移动
     */
    private void startInertiaScroll(final double speed) {
        // Duration is |speed| * 200 ms, held to 600..1200. Speed 1 gives 200, so 600; speed 4
        // gives 800, which is kept; speed 10 gives 2000, so 1200. Because of integer division,
        // values up to 1219 still pass unchanged.
        int animationDuration = (int) (Math.abs(speed) * 1000 / 5);
        if (animationDuration / 20 < 30) {
            animationDuration = 600;
        } else if (animationDuration / 20 > 60) {
            animationDuration = 1200;
        }
        fastScrolling = true;
        final int finalDuration = animationDuration;
        // A background thread paces the fling every 20 ms but posts each step to the UI thread,
        // where scrollPosition changes and the view is redrawn.
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        final long start_x0 = FileTimeUtil.currentTime();
                        while (true) {
                            final long elapsedTime = FileTimeUtil.currentTime() - start_x0;
                            Logger.info("BaseTimelineView", "isDoingInertiaMoving:" + fastScrolling + " gapTime:" + elapsedTime);
                            // The loop ends when the duration has elapsed or when fastScrolling is
                            // cleared, whether by resetInertia, by setFastScrollMoving or by
                            // reaching position 0.
                            if (!fastScrolling || elapsedTime >= finalDuration) {
                                break;
                            }
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    // The step factor comes from MathUtil.getBezierValue at
                                    // progress elapsed / duration, with control values of 50, 30,
                                    // 10 and 1 times |speed| * 2 / 5; it is then multiplied by the
                                    // signed speed.
                                    double speed_i = MathUtil.getBezierValue(1 - (finalDuration - elapsedTime) * 1. / finalDuration, Math.abs(speed) / 5 * 2 * 50, Math.abs(speed) / 5 * 2 * 30, Math.abs(speed) / 5 * 2 * 10, Math.abs(speed) / 5 * 2 * 1);

                                    int dis_x = (int) (speed * speed_i);
                                    // A step never rounds to zero, so each tick moves at least 1
                                    // px in the fling direction.
                                    if (dis_x == 0) {
                                        dis_x = speed > 0 ? 1 : -1;
                                    }

                                    Logger.info("BaseTimelineView", "BaseTimelineView.refreshUI startSpeed:" + speed + " disX:" + dis_x + " y:" + speed_i + " animationDuration:" + finalDuration);
                                    scrollPosition -= dis_x;
                                    // The position is clamped to 0..timelineWidth; only reaching 0
                                    // stops the fling early and reports the scroll as stopped.
                                    if (scrollPosition < 0) {
                                        scrollPosition = 0;
                                    } else if (scrollPosition > timelineWidth) {
                                        scrollPosition = timelineWidth;
                                    }
                                    if (scrollPosition != 0) {
                                        onScrollStateChanged(false);
                                        BaseTimelineView.this.invalidate();
                                    } else {
                                        fastScrolling = false;
                                        onScrollStateChanged(true);
                                        BaseTimelineView.this.invalidate();
                                    }
                                }
                            });
                            try {
                                Thread.sleep(20);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // After the loop ends, the subclass is told that scrolling stopped, even
                        // if a step has already done so.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                onScrollStateChanged(true);
                                BaseTimelineView.this.invalidate();
                            }
                        });
                    }
                }

        ).start();

    }

    /**
     * Configures the shared paint by code. Codes 1 and 3 give white and black with 2 dp strokes.
     * Codes 2, 4, 5 and 0 give white, the background colour resource, primaryColor and the
     * overlay, with 1 dp strokes. Any other code leaves the paint unchanged.
     */
    protected void setPaint(int shader) {
        switch (shader) {
            case 1:
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(2.0f * displayMetrics.density);
                break;
            case 2:
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(1.0f * displayMetrics.density);
                break;

            case 3:
                paint.setColor(Color.BLACK);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(2.0f * displayMetrics.density);
                break;
            case 4:
                paint.setColor(getResources().getColor(R.color.time_line_view_bg_color));
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(1.0f * displayMetrics.density);
                break;
            case 5:
                paint.setColor(primaryColor);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(1.0f * displayMetrics.density);
                break;
            case 0:
                paint.setColor(overlayColor);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(1.0f * displayMetrics.density);
                break;
        }
    }

    /**
     * Converts through msecToTimeline, so the position is truncated to a whole pixel.
     */
    public void setTimelineByMsec(int msec) {
        scrollPosition = msecToTimeline(msec);
    }

    // 转化timeline中一隔msec
    public int timelineToMsec(float timeline) {
        // Pixels to milliseconds, truncated: 125 px with timelineScale 50 and msecPerFrame 1000
        // gives 2500.
        Logger.info("BaseTimelineView", "BaseTimelineView.timelineToMsec timeline:" + timeline);
        return (int) (timeline * 1.0F * msecPerFrame / timelineScale);
    }

    // 转化timeline中一隔msec
    public float timelineToMsecF(float timeline) {
        // The same conversion without truncation.
        Logger.info("BaseTimelineView", "BaseTimelineView.timelineToMsec timeline:" + timeline);
        return 1.0F * timeline * msecPerFrame / timelineScale;
    }


    public int msecToTimeline(int msec) {
        // Milliseconds to pixels, truncated: 2530 ms at 50 px per 1000 ms gives 126.5, so 126.
        Logger.info("BaseTimelineView", "BaseTimelineView.msecToTimeline msec:" + msec);
        return (int) (1.0F * msec / msecPerFrame * timelineScale);
    }

    public float msecToTimelineF(int msec) {
        Logger.info("BaseTimelineView", "BaseTimelineView.msecToTimeline msec:" + msec);
        return 1.0F * msec / msecPerFrame * timelineScale;
    }



    public int getMsecForTimeline() {
        // The current centre-line position in milliseconds, truncated.
        return (int) (scrollPosition * 1.0f * msecPerFrame / timelineScale);
    }

    public int getTimeline() {
        return (int) scrollPosition;
    }

    public float getTimelineF() {
        return scrollPosition;
    }

    /**
     * 初始化 手柄的的图片
     *
     * @param state
     */
    protected void initHandleBitmaps(String state) {
        // "VoiceTimeline", compared ignoring case, selects the alternate handle set; null or any
        // other value selects the default set.
        if (state != null && "VoiceTimeline".equalsIgnoreCase(state)) {
            leftHandle = BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_left1);
            leftHandlePressed = BitmapFactory.decodeResource(getResources(),
                    R.drawable.btn_timeline_leftpress1);
            rightHandle = BitmapFactory
                    .decodeResource(getResources(), R.drawable.btn_timeline_right1);
            rightHandlePressed = BitmapFactory.decodeResource(getResources(),
                    R.drawable.btn_timeline_rightpress1);
        } else {
            leftHandle = BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_left);
            leftHandlePressed = BitmapFactory.decodeResource(getResources(),
                    R.drawable.btn_timeline_leftpress);
            rightHandle = BitmapFactory
                    .decodeResource(getResources(), R.drawable.btn_timeline_right);
            rightHandlePressed = BitmapFactory.decodeResource(getResources(),
                    R.drawable.btn_timeline_rightpress);
        }

        // All handle metrics derive from the left handle's width, so both sides are sized alike.
        handleSize = leftHandle.getWidth() / 2.679f;
        handleHalfWidth = handleSize * 0.5f;
        handleTouchRange = handleSize * 0.8f;
        handleInset = handleSize * 0.155f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Geometry is computed once, on the first focus change that finds viewWidth still 0; if
        // getWidth returns 0, the work is left to a later call.
        if (viewWidth == 0) {
            viewWidth = getWidth();
            timelineHeight = (int) (getHeight() - displayMetrics.density * 5);
            centerX = viewWidth / 2;
            centerLineRect = new RectF(centerX - centerLineWidth * displayMetrics.density, bitmapMargin,
                    centerX + centerLineWidth * displayMetrics.density, timelineHeight);
            cursorRect = new RectF(centerX - cursorWidth * displayMetrics.density / 2,
                    0, centerX + cursorWidth * displayMetrics.density / 2, cursorHeight * displayMetrics.density);
            // Thumbnails fill the height left under the cursor margin.
            frameHeight = (int) (timelineHeight - bitmapMargin);
            if (frameHeight > 0) {
                // Half the thumbnail height, rounded to a multiple of 10, with remainders above 5
                // rounding up. For example, 96 gives 48, then 50, and frameWidth 100; 70 gives 35,
                // then 30, and frameWidth 60.
                timelineScale = frameHeight / 2;
                if (timelineScale % 10 > 5) {
                    timelineScale = timelineScale / 10 * 10 + 10;
                } else {
                    timelineScale = timelineScale / 10 * 10;
                }
                frameWidth = timelineScale * 2;
            }
        }
    }

    /**
     * Which selection edge a handle belongs to; drawHandle offsets LEFT and RIGHT in opposite
     * directions.
     */
    public enum HandleSide {
        LEFT, RIGHT;
    }

    protected enum TouchAction {
        TOUCH, SLIDE, CLICK, RECORD, RECORD_DONE;
    }

    /**
     * 滚动状态发生改变回调 回调到这个
     */
    abstract protected void onScrollStateChanged(boolean scrollflag);

    /**
     * Placeholder objects appear in several slots, so the isRecycled check keeps any one of them
     * from being recycled twice; the list itself is kept, with its recycled entries.
     */
    public void recycleBitmaps() {
        if (frameBitmaps != null) {
            for (int i = 0; i < frameBitmaps.size(); i++) {
                Bitmap frame_bitmap = frameBitmaps.get(i);
                if (frame_bitmap != null) {
                    if (!frame_bitmap.isRecycled()) {
                        frame_bitmap.recycle();
                    }
                }
            }
        }
    }

    public boolean getFastScrollMovingState() {
        return fastScrolling;
    }

    /**
     * Passing false stops a running fling at its next loop check.
     */
    public void setFastScrollMoving(boolean fastScrollMoving) {
        this.fastScrolling = fastScrollMoving;
    }

    public void setIsDragSelect(boolean dragSelect) {
        this.dragSelect = dragSelect;
        invalidate();
    }

}
