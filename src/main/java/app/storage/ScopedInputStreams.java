/*
 * Opens an InputStream for a File or a path string, choosing between the ContentResolver and
 * FileInputStream. On Android 10+ a path whose lowercased form lacks the app's private data prefix
 * is read through a content Uri. Other paths, and all paths on older versions, open directly from
 * the file system. open simply delegates to the String overload.
 */
package app.storage;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Build;

import com.obsavel.videoeditor.VideoEditorApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import util.FileUtil;

/**
 * Utilities for creating InputStreams
 */
public class ScopedInputStreams {

    public static InputStream openInput(File f) throws FileNotFoundException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !f.getAbsolutePath().toLowerCase().contains(AppDataPaths.appDataDir)) {
            ContentResolver contentResolver = VideoEditorApplication.getInstance().getApplicationContext().getContentResolver();
            // The File overload has no "content" prefix case, so every path is mapped through
            // FileUriHelper.
            return contentResolver.openInputStream(FileUriHelper.toContentUri(VideoEditorApplication.getInstance(), f));
        } else {
            return new FileInputStream(f);
        }
    }

    public static InputStream openInput(String p) throws FileNotFoundException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !p.toLowerCase().contains(AppDataPaths.appDataDir)) {
            ContentResolver contentResolver = VideoEditorApplication.getInstance().getApplicationContext().getContentResolver();
            // A string already starting with "content" is normalized by FileUtil.toUriString
            // rather than treated as a file path; this prefix test is case-sensitive.
            if (p.startsWith("content")) {
                return contentResolver.openInputStream(Uri.parse(FileUtil.toUriString(p)));
            } else {
                return contentResolver.openInputStream(FileUriHelper.toContentUri(VideoEditorApplication.getInstance(), new File(p)));
            }
        } else {
            return new FileInputStream(p);
        }
    }

    public static InputStream open(String p) throws FileNotFoundException {
        return openInput(p);
    }
}
