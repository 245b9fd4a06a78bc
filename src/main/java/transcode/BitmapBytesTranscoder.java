package transcode;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.resource.bytes.BytesResource;

import java.io.ByteArrayOutputStream;

/**
 * An {@link ResourceTranscoder} which transcodes {@link
 * Bitmap}s to byte arrays using {@link Bitmap#compress(Bitmap.CompressFormat, int, java.io.OutputStream)},
 * according to the configured format and quality.
 */
public class BitmapBytesTranscoder implements ResourceTranscoder<Bitmap, byte[]> {

    private final Bitmap.CompressFormat format;
    private final int quality;

    /**
     * Creates a transcoder that uses
     * {@link Bitmap.CompressFormat#JPEG} to compress and a quality of
     * 100.
     */
    public BitmapBytesTranscoder() {
        // Quality 100 is the top of compress's 0–100 range. Lossless formats such as PNG ignore
        // it.
        this(Bitmap.CompressFormat.JPEG, 100);
    }

    /**
     * Constructor for the transcoder that uses the given {@code format} and {@code quality} to
     * configure
     * Bitmap#compress(Bitmap.CompressFormat, int, OutputStream) .
     *
     * @param format  the format as defined in {@link Bitmap#compress(Bitmap.CompressFormat,
     *                int, java.io.OutputStream)}
     * @param quality the quality as defined in {@link Bitmap#compress(Bitmap.CompressFormat,
     *                int, java.io.OutputStream)}.
     */
    public BitmapBytesTranscoder(Bitmap.CompressFormat format, int quality) {
        this.format = format;
        this.quality = quality;
    }

    /**
     * The input is released after compressing, so callers must not use toTranscode afterwards. The
     * result holds a fresh byte array.
     */
    @Override
    public Resource<byte[]> transcode(Resource<Bitmap> toTranscode, Options options) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Compression must finish before the release below, because this is the only read of the
        // bitmap.
        toTranscode.get().compress(format, quality, os);
        toTranscode.recycle();
        return new BytesResource(os.toByteArray());
    }
}
