/*
 * Works out how far to shrink a decoded image to fit a target size under a given scale type, while
 * keeping each side within the largest GL texture size. The static initializer reads that size
 * once and floors it at 2048. calculateInSampleSize picks an integer factor by scale type and then
 * passes it to fitSampleSize, which keeps raising it until both sides fit that limit.
 * calculateScale gives a float scale, getMaxScale gives the smallest factor the limit alone
 * demands, and sizeOrDefault fills in unknown view dimensions.
 */
package app.imageutil;

import android.opengl.GLES10;

import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;

public final class ImageSizes {
    private static ImageSize maxTextureSize;

    static {
        int[] maxSize = new int[1];
        // 3379 = GL_MAX_TEXTURE_SIZE
        GLES10.glGetIntegerv(3379, maxSize, 0);
        // If the query leaves 0 in the array, the limit still becomes 2048 square.
        int max = Math.max(maxSize[0], 2048);
        maxTextureSize = new ImageSize(max, max);
    }

    public static int calculateInSampleSize(ImageSize srcSize, ImageSize targetSize, ViewScaleType scaleType, boolean powerOfTwo) {
        int srcWidth = srcSize.getWidth();
        int srcHeight = srcSize.getHeight();
        int targetWidth = targetSize.getWidth();
        int targetHeight = targetSize.getHeight();
        int sampleSize = 1;
        int computed;
        switch (scaleType) {
            case FIT_INSIDE:
                if (powerOfTwo) {
                    int halfWidth = srcWidth / 2;
                    int halfHeight = srcHeight / 2;
                    computed = 1;
                    // FIT_INSIDE doubles while either half side is above its target; e.g.
                    // 4000x3000 into 500x500 gives halves 2000x1500 and stops at 4, since 2000/4
                    // is not above 500.
                    while (halfWidth / computed > targetWidth || halfHeight / computed > targetHeight) {
                        computed *= 2;
                    }
                    break;
                }
                computed = Math.max(srcWidth / targetWidth, srcHeight / targetHeight);
                break;
            case CROP:
                if (powerOfTwo) {
                    int halfWidth = srcWidth / 2;
                    int halfHeight = srcHeight / 2;
                    computed = 1;
                    // CROP stops as soon as one half side reaches its target, so the other side
                    // stays at or above its target.
                    while (halfWidth / computed > targetWidth && halfHeight / computed > targetHeight) {
                        computed *= 2;
                    }
                    break;
                }
                computed = Math.min(srcWidth / targetWidth, srcHeight / targetHeight);
                break;
            default:
                computed = 1;
                break;
        }
        // A source smaller than the target gives an integer ratio of 0, which leaves the factor at
        // 1.
        if (computed >= 1) {
            sampleSize = computed;
        }
        return fitSampleSize(srcWidth, srcHeight, sampleSize, powerOfTwo);
    }

    public static float calculateScale(ImageSize srcSize, ImageSize targetSize, ViewScaleType scaleType, boolean allowUpscale) {
        int srcWidth = srcSize.getWidth();
        int srcHeight = srcSize.getHeight();
        int targetWidth = targetSize.getWidth();
        int targetHeight = targetSize.getHeight();
        float widthScale = (float) srcWidth / targetWidth;
        float heightScale = (float) srcHeight / targetHeight;
        // Keeps the aspect ratio by deriving one side from the deciding ratio; e.g. 1000x500 into
        // 200x200 with FIT_INSIDE gives ratios 5 and 2.5, so height becomes 100 and the result is
        // 200/1000 = 0.2.
        if (scaleType == ViewScaleType.FIT_INSIDE && widthScale >= heightScale || scaleType == ViewScaleType.CROP && widthScale < heightScale) {
            targetHeight = (int) (srcHeight / widthScale);
        } else {
            targetWidth = (int) (srcWidth / heightScale);
        }
        // Without upscaling, a scale is returned only when both sides shrink; with upscaling, only
        // when both sides change; otherwise the result is 1.0.
        if ((!allowUpscale && targetWidth < srcWidth && targetHeight < srcHeight) || (allowUpscale && targetWidth != srcWidth && targetHeight != srcHeight)) {
            return (float) targetWidth / srcWidth;
        }
        return 1.0f;
    }

    public static int getMaxScale(ImageSize srcSize) {
        int srcWidth = srcSize.getWidth();
        int srcHeight = srcSize.getHeight();
        // Rounds up per side; e.g. a 5000 px side against a 4096 limit needs factor 2.
        return Math.max((int) Math.ceil((float) srcWidth / maxTextureSize.getWidth()), (int) Math.ceil((float) srcHeight / maxTextureSize.getHeight()));
    }

    private static int fitSampleSize(int width, int height, int sampleSize, boolean powerOfTwo) {
        int maxWidth = maxTextureSize.getWidth();
        int maxHeight = maxTextureSize.getHeight();
        while (true) {
            // Grows the factor by doubling or by one until both divided sides fit; e.g. width
            // 10000 with a 4096 limit and power of two goes 1, 2, 4.
            if (width / sampleSize <= maxWidth && height / sampleSize <= maxHeight) {
                break;
            } else if (powerOfTwo) {
                sampleSize *= 2;
            } else {
                sampleSize++;
            }
        }
        return sampleSize;
    }

    public static ImageSize sizeOrDefault(ImageAware imageSource, ImageSize defaultSize) {
        int width = imageSource.getWidth();
        // Each non-positive dimension is replaced from the default on its own.
        if (width <= 0) {
            width = defaultSize.getWidth();
        }
        int height = imageSource.getHeight();
        if (height <= 0) {
            height = defaultSize.getHeight();
        }
        return new ImageSize(width, height);
    }
}
