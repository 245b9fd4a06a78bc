package media;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

/**
 * Length of a media file.
 */
public class VideoDurationUtil {

    /**
     * Duration in milliseconds of the video or audio at path; 0 when it cannot be read.
     */
    public static int getDuration(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return TextUtils.isEmpty(duration) ? 0 : Integer.parseInt(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing more to free
            }
        }
    }
}
