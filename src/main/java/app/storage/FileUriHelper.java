package app.storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Uris for file paths. Under scoped storage a shared file is reached through its MediaStore row;
 * a new shared file gets a row first. Where MediaStore has no row for it (or no media provider
 * runs), the plain file Uri is used, which ContentResolver opens directly.
 */
public class FileUriHelper {

    /** A Uri for a path or Uri string: content, http(s) and file strings are parsed as they are. */
    public static Uri toUri(String path) {
        if (TextUtils.isEmpty(path)) {
            return Uri.EMPTY;
        }
        if (path.startsWith("content:") || path.startsWith("http:") || path.startsWith("https:")
                || path.startsWith("file:")) {
            return Uri.parse(path);
        }
        return Uri.fromFile(new File(path));
    }

    /** The MediaStore Uri of a shared file (made for a new file), else its file Uri. */
    public static Uri toContentUri(Context context, File file) {
        ContentResolver resolver = context.getContentResolver();
        Uri collection = MediaStore.Files.getContentUri("external");
        Cursor cursor = null;
        try {
            cursor = resolver.query(collection, new String[]{MediaStore.MediaColumns._ID},
                    MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return MediaStore.Files.getContentUri("external", cursor.getLong(0));
            }
        } catch (Exception e) {
            // no media provider: fall through to the file Uri
            return Uri.fromFile(file);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (!file.exists() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri inserted = insert(resolver, file);
            if (inserted != null) {
                return inserted;
            }
        }
        return Uri.fromFile(file);
    }

    private static Uri insert(ContentResolver resolver, File file) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String parent = file.getParent();
        if (parent == null || !parent.startsWith(root)) {
            return null;
        }
        String relative = parent.substring(root.length());
        if (relative.startsWith(File.separator)) {
            relative = relative.substring(1);
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String mime = extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relative + File.separator);
        if (mime != null) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        }
        try {
            return resolver.insert(MediaStore.Files.getContentUri("external"), values);
        } catch (Exception e) {
            return null;
        }
    }
}
