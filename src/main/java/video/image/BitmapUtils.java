package video.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.widget.ImageView;

/**
 * Picture and video helpers of the editor: turning pictures, blurring and lightening the
 * background picture, and the size, rotation and length of image and video files.
 */
public class BitmapUtils {

    /**
     * The picture turned by degrees (clockwise); the source is recycled when asked and a new
     * picture was made.
     */
    public static Bitmap rotateBitmap(int degrees, Bitmap source, boolean recycle) {
        if (source == null || degrees % 360 == 0) {
            return source;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        if (recycle && rotated != source) {
            source.recycle();
        }
        return rotated;
    }

    /** The picture turned back by degrees (counter-clockwise). */
    public static Bitmap rotateBitmapNegative(int degrees, Bitmap source, boolean recycle) {
        return rotateBitmap(-degrees, source, recycle);
    }

    /** Shows the view turned by degrees. */
    public static void setViewRotation(int degrees, ImageView view) {
        if (view != null) {
            view.setRotation(degrees % 360);
        }
    }

    /**
     * The picture blurred with radius pixels (three box passes each way, close to a Gaussian
     * blur); the source is recycled when asked.
     */
    public static Bitmap doGaussianBlur(Bitmap source, int radius, boolean recycle) {
        if (source == null) {
            return null;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        if (radius > 0) {
            int[] temp = new int[w * h];
            for (int pass = 0; pass < 3; pass++) {
                boxBlur(pixels, temp, w, h, radius, true);
                boxBlur(temp, pixels, w, h, radius, false);
            }
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        if (recycle) {
            source.recycle();
        }
        return out;
    }

    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
                    int c = horizontal ? in[line * w + k] : in[k * w + line];
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                int value = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
                if (horizontal) {
                    out[line * w + i] = value;
                } else {
                    out[i * w + line] = value;
                }
            }
        }
    }

    /**
     * A lighter copy of the picture for backgrounds: contrast is applied around overPos (0..1),
     * then the result keeps whitePercentage of itself and takes the rest from white; channels stay
     * at least bottomTolerance (0..255). With enhance the colours are a little more saturated.
     */
    public static Bitmap adjustBrightness(Bitmap source, float whitePercentage, float contrast,
            float overPos, int bottomTolerance, boolean enhance) {
        if (source == null) {
            return null;
        }
        ColorMatrix matrix = new ColorMatrix();
        if (enhance) {
            matrix.setSaturation(1.2f);
        }
        float offset = overPos * 255 * (1 - contrast);
        ColorMatrix contrastMatrix = new ColorMatrix(new float[]{
                contrast, 0, 0, 0, offset,
                0, contrast, 0, 0, offset,
                0, 0, contrast, 0, offset,
                0, 0, 0, 1, 0});
        matrix.postConcat(contrastMatrix);
        float white = (1 - whitePercentage) * 255;
        float floor = Math.max(0, bottomTolerance);
        ColorMatrix whiteMatrix = new ColorMatrix(new float[]{
                whitePercentage, 0, 0, 0, Math.max(white, floor),
                0, whitePercentage, 0, 0, Math.max(white, floor),
                0, 0, whitePercentage, 0, Math.max(white, floor),
                0, 0, 0, 1, 0});
        matrix.postConcat(whiteMatrix);
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(out).drawBitmap(source, 0, 0, paint);
        return out;
    }

    /**
     * Width, height and EXIF rotation (degrees) of an image file; zeros when it cannot be read.
     */
    public static int[] getImageInfo(String path) {
        int[] info = new int[3];
        if (TextUtils.isEmpty(path)) {
            return info;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        info[0] = Math.max(options.outWidth, 0);
        info[1] = Math.max(options.outHeight, 0);
        try {
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    info[2] = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    info[2] = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    info[2] = 270;
                    break;
                default:
                    info[2] = 0;
                    break;
            }
        } catch (Exception e) {
            info[2] = 0;
        }
        return info;
    }

    /**
     * Width, height, rotation (degrees) and length (milliseconds) of a video file; zeros for what
     * cannot be read.
     */
    public static int[] getVideoInfo(String path) {
        int[] info = new int[4];
        if (TextUtils.isEmpty(path)) {
            return info;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            info[0] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info[1] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            info[2] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            info[3] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException e) {
            return info;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // already released
            }
        }
        return info;
    }

    /** Width and height of a video as shown, after its rotation. */
    public static int[] getVideoRealWidthHeight(String path) {
        int[] info = getVideoInfo(path);
        if (info[2] % 180 != 0) {
            return new int[]{info[1], info[0]};
        }
        return new int[]{info[0], info[1]};
    }

    private static int parse(String value) {
        try {
            return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
