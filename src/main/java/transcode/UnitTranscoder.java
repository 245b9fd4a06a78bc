/*
 * Returns each resource it is given unchanged, using one shared instance.
 */
package transcode;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.Options;

/** An {@link ResourceTranscoder} that returns the given resource unmodified. */
public class UnitTranscoder<Z> implements ResourceTranscoder<Z, Z> {
    private static final UnitTranscoder<?> INSTANCE = new UnitTranscoder<>();

    @SuppressWarnings("unchecked")
    public static <Z> ResourceTranscoder<Z, Z> getInstance() {
        // A single instance can serve every Z because transcode returns its argument without
        // reading it.
        return (ResourceTranscoder<Z, Z>) INSTANCE;
    }

    @Override
    public Resource<Z> transcode(Resource<Z> toTranscode, Options options) {
        return toTranscode;
    }
}
