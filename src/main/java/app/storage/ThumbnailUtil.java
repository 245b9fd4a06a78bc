/*
 * Extracts one video frame and turns it into a thumbnail. The frame is read through
 * ScopedMetadataRetriever, which uses the given content Uri on Android 10+ outside the private
 * directory and the file path otherwise; the retriever is then released. MINI_KIND shrinks the
 * long side to at most 512. MICRO_KIND goes through scaleAndCrop and cropBitmap to a 96 by 96
 * center crop, recycling the frame.
 */
package app.storage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.provider.MediaStore;

import java.io.IOException;

/**
 * Extract thumbnails from videos
 */
public class ThumbnailUtil {

    /**
     * 获取视频缩略图。
     * kind 为 MediaStore.Images.Thumbnails.MINI_KIND 时，长边超过 512 则等比缩小到 512；
     * kind 为 MediaStore.Images.Thumbnails.MICRO_KIND 时，缩放并裁切为 96 * 96；
     * 其他值返回原始帧。取帧失败时返回 null。
     */
    public static Bitmap getVideoThumbnail(String filePath, String contentUri, int kind) {
        Bitmap bitmap = null;
        ScopedMetadataRetriever retriever = new ScopedMetadataRetriever();
        // Only RuntimeException is caught, so a bad source or failed extraction leaves bitmap null
        // and the method returns null below.
        try {
            // 适应 Android 10 作用域存储
            retriever.setDataSourceWithUri(filePath, contentUri);
            // 时间为 -1 时由系统选取一帧
            bitmap = retriever.getFrameAtTime(-1);
        } catch (RuntimeException ex) {
            // 取帧失败时返回 null
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException | IOException ex) {
                // 释放失败可忽略
            }
        }

        if (bitmap == null) return null;

        if (kind == MediaStore.Images.Thumbnails.MINI_KIND) {
            // Scale down the bitmap if it's too large.
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int max = Math.max(width, height);
            if (max > 512) {
                // Example: a 1920x1080 frame gives scale 512/1920 = 0.2667, so w = 512 and h =
                // 288; frames whose long side is 512 or less stay unscaled.
                float scale = 512f / max;
                int w = Math.round(scale * width);
                int h = Math.round(scale * height);
                bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
            }
        } else if (kind == MediaStore.Images.Thumbnails.MICRO_KIND) {
            // 2：回收原图
            bitmap = scaleAndCrop(bitmap, 96, 96,
                    2);
        }
        return bitmap;
    }


    /**
     * 放大/裁切图片，确保不影响等比和裁切
     */
    public static Bitmap scaleAndCrop(Bitmap bitmap, int width, int height, int mCropType) {
        if (bitmap == null) return null;
        // 按较短边计算缩放比例
        float scale;
        // Scaling by the shorter side makes it match its target so the longer side overshoots and
        // can be cropped: for 1920x1080 into 96x96 the scale is 96/1080, about 0.089.
        if (bitmap.getWidth() < bitmap.getHeight()) {
            scale = width / (float) bitmap.getWidth();
        } else {
            scale = height / (float) bitmap.getHeight();
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // 1：允许缩放
        Bitmap rectBitmap = cropBitmap(matrix, bitmap, width, height, 1 | mCropType);
        return rectBitmap;
    }

    /**
     * 裁切Bitmap
     *
     * @param m               放大/缩少倍率
     * @param bitmap          原始图片
     * @param width           裁切宽度
     * @param height          裁切高度
     * @param transformations 标志位: 1.允许缩放(否则小图居中绘制);2.回收原图
     * @return 裁切后的图片
     */
    private static Bitmap cropBitmap(Matrix m, Bitmap bitmap, int width,
                                     int height, int transformations) {

        boolean bAdjust = (transformations & 1) != 0;
        boolean bRecycle = (transformations & 2) != 0;

        int cropWidth = bitmap.getWidth() - width;
        int cropHeight = bitmap.getHeight() - height;
        if (!bAdjust && (cropWidth < 0 || cropHeight < 0)) {
            // 原图小于目标尺寸：新建一个宽,高的图,居中重绘
            Bitmap rectBitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            Canvas rectCanvas = new Canvas(rectBitmap);
            int startX = Math.max(0, cropWidth / 2);
            int startY = Math.max(0, cropHeight / 2);
            Rect srcRect = new Rect(startX, startY, Math.min(width, bitmap.getWidth()) + startX,
                    Math.min(height, bitmap.getHeight()) + startY);
            // Example: a 60x40 source into 96x96 gives src (0,0,60,40) and dst (18,28,78,68),
            // drawn unscaled in the middle.
            int dstX = (width - srcRect.width()) / 2;
            int dstY = (height - srcRect.height()) / 2;
            rectCanvas.drawBitmap(bitmap, srcRect, new Rect(dstX, dstY, width
                            - dstX, height - dstY), null
            );
            if (bRecycle) {
                bitmap.recycle();
            }
            rectCanvas.setBitmap(null);
            return rectBitmap;
        } else {
            float bitmapWidthF = bitmap.getWidth();
            float bitmapHeightF = bitmap.getHeight();
            float bitmapAspect = bitmapWidthF
                    / bitmapHeightF;
            float viewAspect = (float) width / height;
            boolean bScale = false;
            // The scale is recomputed here from the fitting side, replacing the matrix scale: an
            // image wider than the target is fitted by height, a taller one by width.
            if (bitmapAspect > viewAspect) {
                float scale = (float) height / bitmapHeightF;
                // Scales from 0.9 to 1 are skipped, so a source at most about 11% larger than the
                // target is only cropped; upscaling is always applied.
                if (scale < .9F || scale > 1F) {
                    bScale = true;
                    m.setScale(scale, scale);
                }
            } else {
                float scale = (float) width / bitmapWidthF;
                if (scale < .9F || scale > 1F) {
                    bScale = true;
                    m.setScale(scale, scale);
                }
            }
            Bitmap rectBitmap = bitmap;
            if (bScale) {
                rectBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), m, true);
            }
            if (bRecycle && rectBitmap != bitmap) {
                bitmap.recycle();
            }
            cropWidth = Math.max(0, rectBitmap.getWidth() - width);
            cropHeight = Math.max(0, rectBitmap.getHeight() - height);
            // Continuing 1920x1080 to 96x96: the scaled bitmap is about 171x96, so cropWidth is
            // about 75 and the crop starts near x=37, y=0.
            Bitmap croppedBitmap = Bitmap.createBitmap(rectBitmap, cropWidth / 2,
                    cropHeight / 2, width, height);
            if (croppedBitmap != rectBitmap) {
                // An intermediate scaled bitmap made here is always recycled; the caller's own
                // bitmap only when flag 2 is set.
                if (bRecycle || rectBitmap != bitmap) {
                    rectBitmap.recycle();
                }
            }
            return croppedBitmap;
        }
    }

}
