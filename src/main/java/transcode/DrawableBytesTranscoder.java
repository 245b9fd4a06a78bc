package transcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

/**
 * An {@link ResourceTranscoder} that converts {@link Drawable}s to byte
 * arrays by using either a {@link ResourceTranscoder} for the Bitmap of a {@link BitmapDrawable},
 * or a {@link ResourceTranscoder} if the {@link Drawable} is a
 * {@link GifDrawable}. Other drawables give {@code null}.
 */
public final class DrawableBytesTranscoder implements ResourceTranscoder<Drawable, byte[]> {

    private final BitmapPool bitmapPool;
    private final ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder;
    private final ResourceTranscoder<GifDrawable, byte[]> gifTranscoder;

    public DrawableBytesTranscoder(
            BitmapPool bitmapPool,
            ResourceTranscoder<Bitmap, byte[]> bitmapBytesTranscoder,
            ResourceTranscoder<GifDrawable, byte[]> gifDrawableBytesTranscoder) {
        this.bitmapPool = bitmapPool;
        this.bitmapTranscoder = bitmapBytesTranscoder;
        this.gifTranscoder = gifDrawableBytesTranscoder;
    }

    /**
     * Only BitmapDrawable and GifDrawable are handled. Any other drawable returns null, so callers
     * must check the result.
     */
    @Override
    public Resource<byte[]> transcode(
            Resource<Drawable> toTranscode, Options options) {
        Drawable drawable = toTranscode.get();
        if (drawable instanceof BitmapDrawable) {
            // The drawable's bitmap is wrapped in a new holder tied to the pool. Whatever the
            // bitmap transcoder does with that holder, toTranscode itself is not released on this
            // path.
            return bitmapTranscoder.transcode(
                    BitmapResource.obtain(
                            ((BitmapDrawable) drawable).getBitmap(), bitmapPool  ),
                    options);
        } else if (drawable instanceof GifDrawable) {
            // The same holder is passed through, retyped. The instanceof check above keeps the
            // cast valid.
            return gifTranscoder.transcode(castToGif(toTranscode), options);
        }
        return null;
    }

    // The caller has already checked that the held drawable is a GifDrawable.
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Resource<GifDrawable> castToGif(Resource<Drawable> drawable) {
        return (Resource<GifDrawable>) (Resource) drawable;
    }
}
