/*
 * Classifies a path as playable audio in two separate ways: isAudioFile looks only at the text
 * after the last dot, while isSupportedMedia probes the file itself through Tools.getVideoInfo.
 * Callers use both checks together.
 */
package app.util;

import com.obsavel.videoeditor.activity.Tools;

public class AudioFormatUtil {
    public static boolean isAudioFile(String path) {
        if (null == path) {
            return false;
        }
        // The extension keeps its dot and is matched case-insensitively, so "song.MP3" passes,
        // while a path with no dot or a bare "mp3" fails.
        int index = path.lastIndexOf(".");
        if (index > -1) {
            String ext = path.substring(index);
            if (".mp3".equalsIgnoreCase(ext)) {
                return true;
            } else if (".aac".equalsIgnoreCase(ext)) {
                return true;
            } else if (".3ga".equalsIgnoreCase(ext)) {
                return true;
            } else if (".m4a".equalsIgnoreCase(ext)) {
                return true;
            } else if (".3gp".equalsIgnoreCase(ext)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSupportedMedia(String path) {
        if (null == path) {
            return false;
        }
        try {
            // A five-entry result is accepted outright; otherwise the entry at index 5 must equal
            // one of the two listed codes. Any exception, including one from a shorter array, is
            // logged and gives false.
            int[] info = Tools.getVideoInfo(path);
            if (info.length == 5) {
                return true;
            } else {
                if (info[5] == 86017 || info[5] == 86018) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /** Same as isSupportedMedia: a file type the players can open. */
    public static boolean isSupportedFormat(String path) {
        return isSupportedMedia(path);
    }
}
