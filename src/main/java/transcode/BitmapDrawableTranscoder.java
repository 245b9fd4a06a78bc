package transcode;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Preconditions;
import com.bumptech.glide.load.Options;

/**
 * An {@link ResourceTranscoder} that converts {@link
 * Bitmap}s into {@link BitmapDrawable}s using the given {@link Resources}.
 */
public class BitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, BitmapDrawable> {

    private final Resources resources;


    /**
     * @param resources The resources to create the {@link
     *                  BitmapDrawable} with.
     */
    public BitmapDrawableTranscoder(Resources resources) {
        // A null resources fails at construction rather than at the first transcode.
        this.resources = Preconditions.checkNotNull(resources);
    }

    @Override
    public Resource<BitmapDrawable> transcode(Resource<Bitmap> toTranscode, Options options) {
        // The drawable is built lazily from the held bitmap. The input holder is handed on and is
        // not released here.
        return LazyBitmapDrawableResource.obtain(resources, toTranscode);
    }
}
