/*
 * Decodes a GIF from a raw resource or a file path into the frame list of a StickerModel, one
 * callback at a time. setGifResource and setGifPath open a stream, and startDecoding hands it to a
 * new GifDecoder, which reports progress through onFrameParsed. Each reported frame may be
 * narrowed to an even width and mirrored, then appended to stickerModel.frames, with its delay
 * added to totalDuration. A frameIndex of -1 marks the end and sets parsed, finished and
 * frameCount. A failed parse sets finished with parsed false and releases the decoder. Frames are
 * cleared at construction, but totalDuration is not reset here.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.obsavel.videoeditor.tool.Logger;

import java.io.InputStream;

import gif.GifDecoder;
import gif.GifDecoderListener;
import gif.GifFrame;
import model.StickerModel;
import app.storage.ScopedInputStreams;

/**
 * GIF贴纸解码转换工具类
 * 1.解码gif图保存成图片集
 * 2.保存gif播放总时长
 *
 */


public class GifStickerUtil implements GifDecoderListener {
    /**
     * Null before decoding starts and after releaseDecoder; successful callbacks return early
     * while it is null.
     */
    private GifDecoder gifDecoder = null;
    private Context context;
    StickerModel stickerModel;

    public GifStickerUtil(Context context, StickerModel stickerModel) {
        this.context = context;
        this.stickerModel = stickerModel;
        // Empties the model's frame list so it holds only frames from this decoder; the parsed,
        // finished and totalDuration fields are left as they were.
        stickerModel.frames.clear();
    }

    private void startDecoding(InputStream inStream) {
        // Releases any previous decoder first, so only one decoder feeds the model at a time.
        releaseDecoder();
        gifDecoder = new GifDecoder(inStream, this);
        gifDecoder.start();
    }

    /**
     * 解析状态状态
     *
     * @param parseStatus 是否解析正常
     * @param frameIndex  第几帧 -1,表示解析结束
     */
    @Override
    public void onFrameParsed(boolean parseStatus, int frameIndex) {
        Logger.info(null, "GifStickerUtil.parseOk parseStatus:" + parseStatus + " frameIndex:" + frameIndex);
        if (parseStatus) {
            if (gifDecoder == null) {
                return;
            }
            // Read on every callback; a successful callback with no model or a frame count of zero
            // or less is dropped.
            int frameCount = gifDecoder.getFrameCount();
            Logger.info(null, "GifStickerUtil.parseOk frameCount:" + frameCount);
            if (stickerModel == null || frameCount <= 0) {
                return;
            }
            if (frameIndex == -1) {
                stickerModel.parsed = parseStatus;
                stickerModel.finished = true;
                stickerModel.frameCount = frameCount;
            } else {
                // The callback index is one ahead of the decoder index: frameIndex 1 reads
                // getFrame(0), frameIndex 5 reads getFrame(4).
                int curIndex = frameIndex - 1;
                int bitmapW, bitmapH;
                GifFrame frame = gifDecoder.getFrame(curIndex);
                if (frame != null && frame.bitmap != null) {
                    Bitmap newBitmap = null;
                    bitmapW = frame.bitmap.getWidth();
                    bitmapH = frame.bitmap.getHeight();
                    // Odd widths are trimmed by one pixel, e.g. 101x80 becomes 100x80; even widths
                    // keep their size and are at most mirrored.
                    if (bitmapW % 2 != 0) {  //特殊图片处理
                        int newW = bitmapW - 1;
                        if (stickerModel.mirrorMode > 0) {  //翻转
                            Matrix matrix = new Matrix();
                            // The x scale shrinks the width by exactly one pixel, e.g. 100/101 for
                            // a 101-pixel frame, while the y scale is 1.
                            matrix.setScale((float) newW / bitmapW, (float) bitmapH / bitmapH);
                            // mirrorMode 1 flips horizontally, 2 flips both axes and 3 flips
                            // vertically; any other positive value keeps only the narrowing scale.
                            switch (stickerModel.mirrorMode) {
                                case 2:
                                    matrix.postScale(-1, -1);
                                    break;
                                case 1:
                                    matrix.postScale(-1, 1);
                                    break;
                                case 3:
                                    matrix.postScale(1, -1);
                                    break;
                                default:
                                    break;
                            }
                            try {
                                // Unfiltered transform of the full source; if it throws, newBitmap
                                // stays null.
                                newBitmap = Bitmap.createBitmap(frame.bitmap,
                                        0,
                                        0,
                                        bitmapW,
                                        bitmapH,
                                        matrix,
                                        false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Without mirroring, a plain unfiltered resize to width minus one and
                            // the same height.
                            newBitmap = Bitmap.createScaledBitmap(frame.bitmap,
                                    bitmapW - 1,
                                    bitmapH,
                                    false);
                        }
                        // The decoder's original bitmap is recycled once converted, and
                        // frame.bitmap is pointed at the new one, which is null if creation threw.
                        if (!frame.bitmap.isRecycled()) {
                            frame.bitmap.recycle();
                        }
                        frame.bitmap = newBitmap;
                        if (newBitmap != null)
                            Logger.info(null, "GifStickerUtil.parseOk w:" + bitmapW + " h:" + bitmapH
                                    + " w2:" + frame.bitmap.getWidth() + " h2:" + frame.bitmap.getHeight());
                    } else {
                        // An even width with mirroring uses the same flip matrix without scaling;
                        // with mirrorMode 0 the decoded bitmap is kept as is.
                        if (stickerModel.mirrorMode > 0) {
                            bitmapH = frame.bitmap.getHeight();
                            Matrix matrix = new Matrix();
                            switch (stickerModel.mirrorMode) {
                                case 2:
                                    matrix.postScale(-1, -1);
                                    break;
                                case 1:
                                    matrix.postScale(-1, 1);
                                    break;
                                case 3:
                                    matrix.postScale(1, -1);
                                    break;
                                default:
                                    break;
                            }
                            try {
                                newBitmap = Bitmap.createBitmap(frame.bitmap,
                                        0,
                                        0,
                                        bitmapW,
                                        bitmapH,
                                        matrix,
                                        false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (!frame.bitmap.isRecycled()) {
                                frame.bitmap.recycle();
                            }
                            frame.bitmap = newBitmap;
                            if (newBitmap != null)
                                Logger.info(null, "GifStickerUtil.parseOk 2 w:" + bitmapW + " h:" + bitmapH
                                        + " w2:" + frame.bitmap.getWidth() + " h2:" + frame.bitmap.getHeight());
                        }
                    }
                }
                // Every non-null frame is appended, even if its bitmap ended up null. Its delay is
                // summed, so after the end callback totalDuration equals the sum of the delays of
                // all appended frames.
                if (frame != null) {
                    stickerModel.frames.add(frame);
                    stickerModel.totalDuration += gifDecoder.getFrameDelay(curIndex);
                }
            }
        } else {
            // Failure path: marks the model finished but not parsed, and drops the decoder so
            // later successful callbacks return early.
            stickerModel.parsed = parseStatus;
            stickerModel.finished = true;
            releaseDecoder();
        }
    }

    /**
     * Safe to call repeatedly: the null check plus nulling the field makes a second call a no-op.
     */
    public void releaseDecoder() {
        if (gifDecoder != null) {
            gifDecoder.release();
            gifDecoder = null;
        }
    }

    /**
     * Does nothing when the context is null.
     */
    public void setGifResource(int resId) {
        if (context != null) {
            Logger.info(null, "GifStickerUtil setGifImage resId:" + resId);
            startDecoding(context.getResources().openRawResource(resId));
        }
    }

    public void setGifPath(String gifPath) {
        if (context != null) {
            try {
                // Errors opening the path are printed and swallowed; no decoder starts, so the
                // model is never marked finished by this call.
                startDecoding(ScopedInputStreams.openInput(gifPath));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
