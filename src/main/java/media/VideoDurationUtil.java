package media;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

/**
 * Length of a media file.
 */
public class VideoDurationUtil {

    /**
     * Duration in milliseconds of the video or audio at path; -1 when it cannot be read (its caller then
     * probes the file another way).
     */
    public static int getDuration(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return TextUtils.isEmpty(duration) ? -1 : Integer.parseInt(duration);
        } catch (RuntimeException e) {
            return -1;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing more to free
            }
        }
    }
}
