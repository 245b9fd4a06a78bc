/*
 * Turns an image watermark item into a bitmap for a target area, given as the item's width and
 * height ratios of the passed size. getBitmap first asks calculateSampleSize for a power-of-two
 * sample size from the file's bounds, then decodes with it, rotates by the EXIF orientation and
 * caches the result in the inherited bitmap field.
 */
package watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import com.obsavel.cstwtmk.CustomWatermarkActivity;
import com.yalantis.ucrop.util.BitmapLoadUtils;

import java.io.File;

import logging.Logger;

/**
 * Supplies the bitmap of an image watermark, decoded with a sample size that fits the target area
 * and rotated according to the image's orientation.
 */
public class ImageWatermarkSource extends WatermarkSource
{
    /**
     * Starts at 2 and is only ever doubled, so the image is always decoded at half size or
     * smaller, and the value found persists across calls.
     */
    private int sampleSize = 2;
    private CustomWatermarkActivity.ImageWatermarkItem item;
    private final float targetWidth;
    private final float targetHeight;

    public ImageWatermarkSource(CustomWatermarkActivity.WatermarkItem item, int width, int height, Context context) {
        super(context);
        this.item = (CustomWatermarkActivity.ImageWatermarkItem) item;
        targetWidth = this.item.widthRatio * width;
        targetHeight = this.item.heightRatio * height;
    } // ImageWatermarkSource(WatermarkItem, int, int, Context)

    /**
     * Doubles the sample size until the decoded image no longer exceeds the target area.
     */
    private int calculateSampleSize() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = sampleSize;
        BitmapFactory.decodeFile(item.filePath, options);
        // Sides are compared short to short and long to long, so a portrait image fits a landscape
        // target of the same proportions.
        int shortSide = Math.min(options.outHeight, options.outWidth);
        int longSide = Math.max(options.outHeight, options.outWidth);
        float targetShortSide = Math.min(targetWidth, targetHeight);
        float targetLongSide = Math.max(targetWidth, targetHeight);
        if (longSide > targetLongSide || shortSide > targetShortSide) {
            while (true) {
                int current = sampleSize;
                // Uses integer division: for a 4000x3000 image and a 1000x800 target, 2 gives 2000
                // > 1000, so it doubles to 4, where 1000 and 750 both fit.
                if (!(longSide / current > targetLongSide) && !(shortSide / current > targetShortSide)) {
                    Logger.log("calc sample size:" + sampleSize);
                    break;
                }
                sampleSize = current * 2;
            }
        }
        Logger.log("calc result sample size:" + sampleSize);
        return sampleSize;
    } // calculateSampleSize()

    @Override
    Bitmap getBitmap() {
        // A cached bitmap skips the decoding and the rotation step.
        Bitmap cached = this.bitmap;
        if (cached != null) {
            return cached;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = calculateSampleSize();
        this.bitmap = BitmapFactory.decodeFile(item.filePath, options);
        int rotation = BitmapLoadUtils.exifToDegrees(BitmapLoadUtils.getExifOrientation(context, Uri.fromFile(new File(item.filePath))));
        // Other angles, including 0, leave the decoded bitmap unrotated.
        if (rotation == 90 || rotation == 180 || rotation == 270) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            Bitmap source = this.bitmap;
            this.bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), this.bitmap.getHeight(), matrix, false);
        }
        return this.bitmap;
    } // getBitmap()

    @Override
    CustomWatermarkActivity.WatermarkItem getItem() {
        return item;
    } // getItem()
} // ImageWatermarkSource
