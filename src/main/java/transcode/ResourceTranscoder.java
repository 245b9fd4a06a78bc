package transcode;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.Options;

/**
 * Converts a held value of type Z into a held value of type R. Implementations here may ignore
 * options.
 */
public interface ResourceTranscoder<Z, R> {

    /**
     * Returns a resource containing transcoded data from the given resource.
     *
     * @param toTranscode The resource to transcode.
     * @param options   The set of configuration options to apply when transcoding.
     */
    Resource<R> transcode(Resource<Z> toTranscode, Options options);
}
