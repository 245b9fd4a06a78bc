/*
 * Creates and deletes files and directories. Creation always uses java.io.File directly. Deletion
 * on Android 10+ for paths outside the app's private data prefix goes through the ContentResolver
 * with a content Uri, and otherwise calls File.delete. ensureDirectory, mkdirs and delete are
 * aliases.
 */
package app.storage;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Build;

import com.obsavel.videoeditor.VideoEditorApplication;

import java.io.File;
import java.io.IOException;

/**
 * Create and remove files and directories
 */
public class ScopedFiles {

    public static Boolean ensureDirectory(File f) {
        // Returns false when the directory already exists as well as on failure, as File.mkdirs
        // does.
        return makeDirectory(f);
    }

    public static Boolean makeDirectory(File f) {
        return f.mkdirs();
    }

    public static Boolean deleteFile(File f) {
        // 文件不存在，直接返回 true
        if (!f.exists()) {
            return true;
        }

        // Android 10 及以上且不在应用私有目录下时，通过 ContentResolver 删除
        int deletedCount = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !f.getAbsolutePath().toLowerCase().contains(AppDataPaths.appDataDir)) {
            try {
                // toContentUri runs only after the existence check, so a missing file never
                // reaches it.
                Uri uri = FileUriHelper.toContentUri(VideoEditorApplication.getInstance(), f);
                // 无对应 Uri 时视为删除成功
                if (uri == null) {
                    return true;
                }
                // A file without a MediaStore row comes back as a file Uri: delete it directly.
                if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                    return f.delete();
                }
                ContentResolver contentResolver = VideoEditorApplication.getInstance().getContentResolver();
                deletedCount = contentResolver.delete(uri, null, null);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        } else {
            return f.delete();
        }

        // Any delete count, even 0 rows, counts as success. Only a caught SecurityException leaves
        // -1 and gives false, while other exceptions propagate to the caller.
        return deletedCount != -1;
    }

    public static Boolean createFile(File f) throws IOException {
        return f.createNewFile();
    }

    public static Boolean mkdirs(File f) {
        return makeDirectory(f);
    }

    public static Boolean delete(File f) {
        return deleteFile(f);
    }
}
