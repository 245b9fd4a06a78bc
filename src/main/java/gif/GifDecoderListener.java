package gif;

/**
 * Told by a {@link GifDecoder} about its progress.
 */
public interface GifDecoderListener {

    /**
     * @param parseStatus whether decoding went well so far
     * @param frameIndex  the 1-based number of the frame just decoded, or -1 when decoding ended
     */
    void onFrameParsed(boolean parseStatus, int frameIndex);
}
