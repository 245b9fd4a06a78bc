package transcode;

import java.nio.ByteBuffer;

import gif.GifDrawable;
import holder.ValueHolder;
import util.ByteBufferUtil;
import load.Options;
import bytes.BytesResource;

/**
 * An {@link ResourceTranscoder} that converts {@link
 * GifDrawable}s to byte arrays by obtaining the original bytes of the GIF from the {@link
 * GifDrawable}.
 */
public class GifDrawableBytesTranscoder implements ResourceTranscoder<GifDrawable, byte[]> {


    /**
     * Copies the drawable's buffer into a new byte array. The input holder is not released here.
     */
    @Override
    public ValueHolder<byte[]> transcode(
            ValueHolder<GifDrawable> toTranscode, Options options) {
        GifDrawable gifData = toTranscode.get();
        ByteBuffer byteBuffer = gifData.getBuffer();
        return new BytesResource(ByteBufferUtil.toBytes(byteBuffer));
    }
}
