/*
 * Points a MediaPlayer at media given as a path, converting it first with
 * ScopedStorageURI.getUriFromPath. A content Uri result is set through the Context-and-Uri
 * overload and anything else as a plain string; setDataSource only delegates.
 */
package app.storage;

import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import hl.productor.ffmpeg.ScopedStorageURI;

import java.io.IOException;

/**
 * Utilities for setting the source of MediaPlayer
 */
public class MediaPlayerSources {

    public static void setPlayerDataSource(MediaPlayer mMediaPlayer, String path) throws
            IOException, IllegalArgumentException, SecurityException, IllegalStateException {

        String uriStr = ScopedStorageURI.getUriFromPath(path, false, false);
        // 得到 content:// Uri 时按 Uri 设置，否则按字符串设置
        if (!TextUtils.isEmpty(uriStr) && uriStr.startsWith("content://")) {
            mMediaPlayer.setDataSource(ScopedStorageURI.getContext(), Uri.parse(uriStr));
        } else {
            // This passes the converted string, not the original path, including when that string
            // is empty.
            mMediaPlayer.setDataSource(uriStr);
        }

    }

    public static void setDataSource(MediaPlayer mMediaPlayer, String path) throws
            IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        setPlayerDataSource(mMediaPlayer, path);
    }
}
