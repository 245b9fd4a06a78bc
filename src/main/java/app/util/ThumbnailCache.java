/*
 * Makes downscaled image and video thumbnails backed by files under the path from
 * FileManager.getImageCachePath. Each cache file name carries the requested width and height, plus
 * the frame time for videos, so every size is cached separately. On a miss, the bitmap is built
 * from the source and returned at once, while a background thread writes it to the cache under
 * decodeLock. On a hit, the cached file is decoded instead, and a cached file that fails to decode
 * is deleted. readRotation supplies the EXIF angle used when saving images and for optional
 * display rotation.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.provider.MediaStore;

import com.obsavel.videoeditor.tool.Logger;

import java.io.File;
import java.io.IOException;

import app.audiomix.FileManager;
import app.storage.ScopedBitmapDecoder;
import app.storage.ScopedMetadataRetriever;
import app.storage.ThumbnailUtil;
import util.FileUtil;

/**
 * Thumbnail cache
 *
 */
public class ThumbnailCache {
    /**
     * Every background cache writer in this class synchronizes on this object, so image and video
     * thumbnail writes run one at a time.
     */
    private  static   Boolean decodeLock = false;
    /**
     * 计算采样大小
     *
     * @param opts      The options.
     * @param reqWidth  The requested width.
     * @param reqHeight The requested height.
     */
    public static int calculateInSampleSize(final BitmapFactory.Options opts, final int reqWidth, final int reqHeight) {
        final int height = opts.outHeight;
        final int width = opts.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // Takes the smaller rounded ratio. For a 4000x3000 source and a 400x400 request, the
            // ratios are 8 (7.5 rounded) and 10, so the result is 8, decoding to about 500x375.
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        // A ratio can round to 0 when only one side exceeds its request. For example, width 100
        // against reqWidth 400 gives 0.25, which rounds to 0, so the clamp raises it to 1.
        if (inSampleSize < 1) {
            inSampleSize = 1;
        }
        return inSampleSize;
    }

    /**
     * Creates a thumbnail bitmap of the desired size.
     *
     * @param filePath  原始文件路径
     * @param width     宽度
     * @param height    高度
     * @param tapAdjust 是否按EXIF方向旋转
     */
    public static Bitmap createImageThumbnail(final String filePath, int width, int height, final boolean tapAdjust) {
        // A missing source returns null before any cache lookup.
        if (!FileUtil.pathExists(filePath)) {
            return null;
        }
        Logger.info(null, "Optimize imgcache createImageThumbnail filePath:" + filePath);

        String selectCacheImgPath = FileManager.getImageCachePath(filePath);
        Logger.info(null, "Optimize imgcache createImageThumbnail selectCacheImgPath:" + selectCacheImgPath);

        // Appends _width_height to the cache path's base name and keeps its extension, so 200x200
        // and 400x400 requests use different files.
        final String thumbnailImgPath = FileUtil.removeExtension(selectCacheImgPath)
                + "_" + width + "_" + height + "." + FileUtil.getFileExtension(selectCacheImgPath);

        Logger.info(null, "Optimize imgcache createImageThumbnail thumbnailImgPath:" + thumbnailImgPath);

        boolean hasThumbnail = false;
        String decodeFilePath = filePath;
        // Only a non-empty cache file counts as a hit.
        if (FileUtil.pathExists(thumbnailImgPath) && FileUtil.getFileSize(thumbnailImgPath) > 0) {
            decodeFilePath = thumbnailImgPath;
            hasThumbnail = true;
        }

        Logger.info(null, "Optimize imgcache createImageThumbnail decodeFilePath:" + decodeFilePath);

        final BitmapFactory.Options opts = new BitmapFactory.Options();

        // On a miss, a bounds-only decode reads the source dimensions for the sample size. A hit
        // is decoded with inSampleSize 1 because it was already saved reduced.
        if (!hasThumbnail) {
            opts.inJustDecodeBounds = true;
            ScopedBitmapDecoder.decodeFile(decodeFilePath, opts);

            opts.inSampleSize = calculateInSampleSize(opts, width, height);
            Logger.info(null, "Optimize imgcache inSampleSize:" + opts.inSampleSize
                    + " outputWidth:" + width + " outputHeight:" + height
                    + " options.outWidth:" + opts.outWidth
                    + " options.outHeight:" + opts.outHeight);
        } else {
            opts.inSampleSize = 1;
        }
        // Must be reset, or the decode below would return no bitmap after the bounds pass.
        opts.inJustDecodeBounds = false;
        long startTime = TimeUtil.nowMillis();
        final Bitmap src = ScopedBitmapDecoder.decodeFile(decodeFilePath, opts);
        if (src == null) {
            // Deleting a cache file that will not decode lets the next call rebuild it from the
            // source; a failed source decode just returns null.
            if (hasThumbnail) {
                new File(thumbnailImgPath).delete();
            }
            return null;
        }
        Logger.info(null, "Optimize imgcache createImageThumbnail timeGap:" +
                (TimeUtil.nowMillis() - startTime) +
                " width:" + src.getWidth() +
                " height:" + src.getHeight()
        );
        if (!hasThumbnail) {
            Bitmap.Config bitmapConfig = src.getConfig();
            if (bitmapConfig == null) {
                // getConfig can return null, and ARGB_8888 then gives copy a concrete config.
                bitmapConfig = Bitmap.Config.ARGB_8888;
            }
            // The background thread saves and recycles this copy, never src, so the bitmap
            // returned to the caller stays usable.
            final Bitmap output = src.copy(bitmapConfig, false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        synchronized (decodeLock) {
                            // The EXIF angle of the original file is passed to the save at quality
                            // 85; PNG sources go through saveAsPng, all others through saveAsJpeg.
                            int orention = readRotation(filePath);
                            if ("png".equalsIgnoreCase(FileUtil.getFileExtension(filePath))) {
                                FileUtil.saveAsPng(output, thumbnailImgPath, 85, orention);
                            } else {
                                FileUtil.saveAsJpeg(output, thumbnailImgPath, 85, orention);
                            }

                            if (output != null) {
                                if (!output.isRecycled()) {
                                    output.recycle();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();


        }

        // Rotation is read from the original file on both hit and miss. An angle that is a
        // multiple of 360 returns src unchanged; otherwise src is recycled and a rotated copy is
        // returned.
        if (tapAdjust) {
            int readRotation = readRotation(filePath);
            if (readRotation % 360 == 0) {
                return src;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(readRotation);
            Bitmap bt = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
            if (!src.isRecycled()) {
                src.recycle();
            }

            return bt;

        }
        return src;
    }

    /**
     * Creates a thumbnail bitmap of the desired size.
     *
     * @param filePath 原始文件路径
     * @param width    宽度
     * @param height   高度
     */
    public static Bitmap createVideoThumbnail(String filePath, int width, int height) {
        // A time of 0 selects the default video thumbnail rather than a specific frame.
        return createVideoThumbnail(filePath, 0, width, height);
    }

    /**
     * Creates a thumbnail bitmap of the desired size.
     *
     * @param videoPath  原始文件路径
     * @param timeMillis 时间戳
     * @param width      宽度
     * @param height     高度
     */
    public static Bitmap createVideoThumbnail(final String videoPath, int timeMillis, int width, int height) {
        Logger.info(null, "Optimize imgcache createVideoThumbnail filePath:" + videoPath);

        String selectCacheImgPath = FileManager.getImageCachePath(videoPath);
        Logger.info(null, "Optimize imgcache createVideoThumbnail selectCacheImgPath:" + selectCacheImgPath);

        // If the cache path ends in .mp4, a 320x180 request at time 0 yields a name ending
        // _320_180_0.mp4.jpg.
        final String thumbnailImgPath = FileUtil.removeExtension(selectCacheImgPath)
                + "_" + width + "_" + height + "_" + timeMillis + "." + FileUtil.getFileExtension(selectCacheImgPath) + ".jpg";

        Logger.info(null, "Optimize imgcache createVideoThumbnail thumbnailImgPath:" + thumbnailImgPath);

        Bitmap btImg = null;

        // A zero-length file counts as a miss. If an existing file cannot be decoded, it is
        // removed and null is returned below.
        if (!FileUtil.pathExists(thumbnailImgPath) || FileUtil.getFileSize(thumbnailImgPath) <= 0) {
            Bitmap bitmap = null;
            if (timeMillis > 0) {
                // Casting to long before multiplying by 1000 turns milliseconds into microseconds
                // without int overflow for long videos.
                bitmap = extractVideoFrame(videoPath, (long) timeMillis * 1000);
            } else {
                bitmap = ThumbnailUtil.getVideoThumbnail(videoPath, null,
                        MediaStore.Video.Thumbnails.MINI_KIND);
            }
            if (bitmap == null) {
                return bitmap;
            }
            // Scales to the requested width while keeping the source aspect ratio, so a 1920x1080
            // frame at width 320 becomes 320x180. The requested height only affects the cache name
            // and the hit-path sample size.
            btImg = ThumbnailUtil.scaleAndCrop(bitmap, width,
                    bitmap.getHeight() * width / bitmap.getWidth(), 2);

            // This same bitmap is returned to the caller and saved in the background, so the
            // writer skips it if the caller has already recycled it.
            final Bitmap scaled = btImg;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        synchronized (decodeLock) {
                            if (scaled != null) {
                                if (!scaled.isRecycled()) {
                                    if ("png".equalsIgnoreCase(FileUtil.getFileExtension(thumbnailImgPath))) {
                                        // Video thumbnails are saved at quality 95 with rotation
                                        // 0.
                                        FileUtil.saveAsPng(scaled, thumbnailImgPath,
                                                95, 0);
                                    } else {
                                        FileUtil.saveAsJpeg(scaled, thumbnailImgPath,
                                                95, 0);
                                    }
                                }
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        com.obsavel.videoeditor.tool.Logger.errorWithStackTrace("ThumbnailCache", e);
                    }
                }
            }).start();

        } else {
            Logger.info(null, "Optimize imgcache createVideoThumbnail thumbnailImgPath:" + thumbnailImgPath);
            final BitmapFactory.Options opts = new BitmapFactory.Options();

            opts.inJustDecodeBounds = true;
            ScopedBitmapDecoder.decodeFile(thumbnailImgPath, opts);

            // On a hit, the cached file is sampled down toward the requested size before decoding.
            opts.inSampleSize = calculateInSampleSize(opts, width, height);
            Logger.info(null, "Optimize imgcache createVideoThumbnail inSampleSize:" + opts.inSampleSize
                    + " outputWidth:" + width + " outputHeight:" + height
                    + " options.outWidth:" + opts.outWidth
                    + " options.outHeight:" + opts.outHeight);

            opts.inJustDecodeBounds = false;
            long startTime = TimeUtil.nowMillis();
            final Bitmap src = ScopedBitmapDecoder.decodeFile(thumbnailImgPath, opts);
            if (src == null) {
                // An undecodable cache file is removed, so the next call regenerates it from the
                // video.
                new File(thumbnailImgPath).delete();
                return null;
            }

            Logger.info(null, "Optimize imgcache createVideoThumbnail " +
                    " timeGap:" + (TimeUtil.nowMillis() - startTime) +
                    " width:" + src.getWidth() +
                    " height:" + src.getHeight()
            );
            btImg = src;
        }
        return btImg;

    }

    /**
     * time_us is in microseconds. Any runtime failure yields null, and the retriever is released
     * on every path.
     */
    public static Bitmap extractVideoFrame(final String videoPath, final long time_us) {
        ScopedMetadataRetriever retriever = new ScopedMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            return retriever.getFrameAtTime(time_us);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reads the EXIF orientation of an image.
     *
     * @param imagePath image file path
     * @return rotating degree (0,90,180,270);
     */
    public static int readRotation(String imagePath) {
        ExifInterface exif = null;
        try {
            // An unreadable file leaves exif null and the method returns 0.
            exif = new ExifInterface(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exif != null) {
            //Read orientation tag
            int exifRotation = exif.getAttributeInt("Orientation", -1);
            if (exifRotation != -1) {
                // Only the three plain rotation tags map to an angle; a missing tag, mirrored
                // orientations and other values all give 0.
                switch (exifRotation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                    default:
                        break;
                }
            }

        }
        return 0;
    }
}
