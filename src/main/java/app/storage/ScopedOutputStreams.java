/*
 * Opens an OutputStream for a File or a path string. On Android 10+, when the lowercased path does
 * not contain the app's private data prefix, it goes through the ContentResolver with a content
 * Uri. That Uri comes from FileUriHelper, or from FileUtil.toUriString for strings beginning with
 * "content". Otherwise it opens a FileOutputStream. The one-argument overloads, open and
 * openOutputStream all pass append as false.
 */
package app.storage;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Build;

import com.obsavel.videoeditor.VideoEditorApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

import util.FileUtil;

/**
 * Utilities for creating OutputStreams
 */
public class ScopedOutputStreams {

    public static OutputStream openOutput(File f) throws FileNotFoundException {
        return openOutput(f, false);
    }

    public static OutputStream openOutput(File f, boolean append) throws FileNotFoundException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !f.getAbsolutePath().toLowerCase().contains(AppDataPaths.appDataDir)) {
            ContentResolver contentResolver = VideoEditorApplication.getInstance().getApplicationContext().getContentResolver();
            // The append flag is not consulted on this branch; it only reaches FileOutputStream.
            return contentResolver.openOutputStream(FileUriHelper.toContentUri(VideoEditorApplication.getInstance(), f));
        } else {
            return new FileOutputStream(f, append);
        }
    }

    public static OutputStream openOutput(String p) throws FileNotFoundException {
        return openOutput(p, false);
    }

    public static OutputStream openOutput(String p, boolean append) throws FileNotFoundException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !p.toLowerCase().contains(AppDataPaths.appDataDir)) {
            ContentResolver contentResolver = VideoEditorApplication.getInstance().getApplicationContext().getContentResolver();
            // This prefix test is case-sensitive, unlike the lowercased private-directory test
            // above.
            if (p.startsWith("content")) {
                return contentResolver.openOutputStream(Uri.parse(FileUtil.toUriString(p)));
            } else {
                return contentResolver.openOutputStream(FileUriHelper.toContentUri(VideoEditorApplication.getInstance(), new File(p)));
            }
        } else {
            // With append false an existing file is truncated; with true, writes go past its
            // current end.
            return new FileOutputStream(p, append);
        }
    }

    public static OutputStream open(String p) throws FileNotFoundException {
        return openOutput(p);
    }

    public static OutputStream openOutputStream(String p) throws FileNotFoundException {
        return openOutput(p);
    }
}
