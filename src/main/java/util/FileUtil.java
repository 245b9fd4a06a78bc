package util;

import android.content.ContentUris;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.ToastUtil;

import org.dradelor.videoeditor.database.MediaDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

/**
 * File and path helpers of the app: names and extensions, directories, copy / move / delete,
 * sizes, content Uris, small version files, bitmaps saved to files and manifest meta-data.
 */
public class FileUtil {

    private static final int BUFFER_SIZE = 8192;
    /** Characters that may not stand in a file name. */
    private static final String SPECIAL_SYMBOLS = "\\/:*?\"<>|";

    // ---- names and extensions ----

    /** Extension without the dot ("mp4"), or "" when the name has none. */
    public static String getFileExtension(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return "";
        }
        return path.substring(dot + 1);
    }

    /** Extension with its dot (".mp4"), or "" when the name has none. */
    public static String getExtensionWithDot(String path) {
        String ext = getFileExtension(path);
        return ext.isEmpty() ? "" : "." + ext;
    }

    /** The name after the last '/' ("a.mp4" for "/x/a.mp4"). */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The given name or path with its extension cut off; a path keeps its folders, so
     * "/x/a.mp4" gives "/x/a".
     */
    public static String removeExtension(String path) {
        if (path == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return path;
        }
        return path.substring(0, dot);
    }

    /** The file name alone, without folders and extension ("a" for "/x/a.mp4"). */
    public static String getFileTitle(String path) {
        return removeExtension(getFileName(path));
    }

    /** The folder holding path, without a trailing separator. */
    public static String getParentPath(String path) {
        if (path == null) {
            return null;
        }
        return new File(path).getParent();
    }

    /** True when the name holds a character a file name may not have. */
    public static boolean containsSpecialSymbols(String name) {
        if (name == null) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            if (SPECIAL_SYMBOLS.indexOf(name.charAt(i)) >= 0) {
                return true;
            }
        }
        return false;
    }

    /** Hidden (".name") and temporary (".tmp") files are left out of media lists. */
    public static boolean isIgnoredFile(String name) {
        if (TextUtils.isEmpty(name)) {
            return true;
        }
        return name.startsWith(".") || "tmp".equalsIgnoreCase(getFileExtension(name));
    }

    // ---- existence and sizes ----

    public static boolean pathExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** An existing plain file (not a folder). */
    public static boolean isExistingFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /** An existing file with some content. */
    public static boolean isFileValid(String path) {
        return isExistingFile(path) && new File(path).length() > 0;
    }

    public static boolean isFolderExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isDirectory();
    }

    /** Size in bytes, 0 when the file is missing. */
    public static long getFileSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        return new File(path).length();
    }

    /** Size in bytes; with includeFolder a folder counts the sizes of all files below it. */
    public static long getFileSize(String path, boolean includeFolder) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        File file = new File(path);
        return includeFolder ? sizeOf(file) : file.length();
    }

    private static long sizeOf(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += sizeOf(child);
            }
        }
        return total;
    }

    /**
     * size (bytes) written in the largest of B, KB, MB, GB that size reaches and maxUnit allows,
     * with two decimals ("1.50GB").
     */
    public static String formatSize(long size, long maxUnit) {
        String[] labels = {"B", "KB", "MB", "GB"};
        long unit = 1;
        int index = 0;
        while (index < labels.length - 1 && unit * 1024 <= maxUnit && Math.abs(size) >= unit * 1024) {
            unit *= 1024;
            index++;
        }
        return String.format(Locale.US, "%.2f%s", (double) size / unit, labels[index]);
    }

    /** bytes as gigabytes (1024³). */
    public static double bytesToGb(long bytes) {
        return bytes / 1073741824.0;
    }

    // ---- folders ----

    /** Makes the folder and its parents; true when the folder exists afterwards. */
    public static boolean createDirectory(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** The folder path with one trailing separator, made if missing; null when it can't be made. */
    public static String resolveDirPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String dir = path.endsWith(File.separator) ? path : path + File.separator;
        return createDirectory(dir) ? dir : null;
    }

    /** Makes an empty file (and its folder); true when the file exists afterwards. */
    public static boolean createNewFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (file.exists()) {
            return true;
        }
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Deletes everything inside the folder but keeps the folder. */
    public static void clearDirectory(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
    }

    /**
     * Collects the paths below root: plain files into files, folders into dirs; with recursive
     * the sub-folders are walked too.
     */
    public static void listFiles(List<String> files, List<String> dirs, String root, boolean recursive) {
        if (TextUtils.isEmpty(root)) {
            return;
        }
        File[] children = new File(root).listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                dirs.add(child.getAbsolutePath());
                if (recursive) {
                    listFiles(files, dirs, child.getAbsolutePath(), true);
                }
            } else {
                files.add(child.getAbsolutePath());
            }
        }
    }

    // ---- delete, copy, move ----

    /** Deletes a file, or a folder with all it holds; true when nothing is left. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return deleteFile(new File(path));
    }

    public static boolean copyFile(String srcPath, String dstPath) {
        return copyFileWithHandler(srcPath, dstPath, null);
    }

    /**
     * Copies srcPath to dstPath (its folder is made). With a handler, progress goes out as
     * message 0 whose data holds "progress" and "total" (bytes).
     */
    public static boolean copyFileWithHandler(String srcPath, String dstPath, Handler handler) {
        if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(dstPath)) {
            return false;
        }
        File src = new File(srcPath);
        if (!src.isFile()) {
            return false;
        }
        File dst = new File(dstPath);
        File parent = dst.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        long total = src.length();
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[BUFFER_SIZE];
            long done = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                if (handler != null && total > 0) {
                    Message message = handler.obtainMessage(0);
                    Bundle data = new Bundle();
                    data.putLong("progress", done);
                    data.putLong("total", total);
                    message.setData(data);
                    handler.sendMessage(message);
                }
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Renames (or, across volumes, copies and deletes) srcPath to dstPath. */
    public static boolean renameFile(String srcPath, String dstPath) {
        if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(dstPath)) {
            return false;
        }
        File src = new File(srcPath);
        if (!src.exists()) {
            return false;
        }
        File dst = new File(dstPath);
        File parent = dst.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        if (src.renameTo(dst)) {
            return true;
        }
        return copyFile(srcPath, dstPath) && src.delete();
    }

    /** Puts srcPath in the place of dstPath, removing the old dstPath first. */
    public static boolean replaceFile(String srcPath, String dstPath) {
        if (!pathExists(srcPath)) {
            return false;
        }
        deleteFile(dstPath);
        return renameFile(srcPath, dstPath);
    }

    public static boolean writeStreamToFile(InputStream in, File file) {
        if (in == null || file == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean writeText(String path, String text, boolean append) {
        if (TextUtils.isEmpty(path) || text == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (FileWriter writer = new FileWriter(file, append)) {
            writer.write(text);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Copies a raw resource to path. */
    public static boolean copyRawResource(Context context, String path, int rawId) {
        if (context == null || TextUtils.isEmpty(path)) {
            return false;
        }
        try (InputStream in = context.getResources().openRawResource(rawId)) {
            return writeStreamToFile(in, new File(path));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // ---- small version files ----

    /** Writes version as the only line of the file at path. */
    public static boolean writeVersion(String path, int version) {
        return writeText(path, String.valueOf(version), false);
    }

    /** The number in the version file at path; 0 when the file is missing or unreadable. */
    public static int readVersion(String path) {
        if (!isExistingFile(path)) {
            return 0;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path)))) {
            String line = reader.readLine();
            return line == null ? 0 : Integer.parseInt(line.trim());
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    // ---- storage roots ----

    public static String getStorageRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    // ---- Uris and media ----

    /** A content Uri string in its normal form (scheme in lower case). */
    public static String toUriString(String path) {
        if (path == null) {
            return null;
        }
        return Uri.parse(path).normalizeScheme().toString();
    }

    /**
     * The file path behind a Uri: the path of a file Uri, the "_data" column of a content Uri
     * (documents of the media and download providers included), or null.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String[] split = docId.split(":");
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                    return getStorageRootPath() + "/" + split[1];
                }
                return null;
            }
            if ("com.android.providers.downloads.documents".equals(authority)) {
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                try {
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return getDataColumnPath(context, contentUri);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
                Uri contentUri;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    contentUri = MediaStore.Files.getContentUri("external");
                }
                return queryDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?",
                        new String[]{split[1]});
            }
        }
        return getDataColumnPath(context, uri);
    }

    /** The "_data" column of a content Uri, or null. */
    public static String getDataColumnPath(Context context, Uri uri) {
        return queryDataColumn(context, uri, null, null);
    }

    private static String queryDataColumn(Context context, Uri uri, String selection, String[] args) {
        if (context == null || uri == null) {
            return null;
        }
        String column = MediaStore.MediaColumns.DATA;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** The MediaStore content Uri of a local file, or its file Uri when the store has no row. */
    public static Uri getUriFromLocal(Context context, String path) {
        Uri uri = getMediaUri(context, path);
        return uri != null ? uri : Uri.fromFile(new File(path));
    }

    /** The MediaStore content Uri of a local file, or null when the store has no row for it. */
    public static Uri getMediaUri(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return null;
        }
        Uri filesUri = MediaStore.Files.getContentUri("external");
        try (Cursor cursor = context.getContentResolver().query(filesUri,
                new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=?",
                new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(filesUri, cursor.getLong(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** A Uri other apps may open: the app's file provider, else a file Uri. */
    public static Uri getFileUri(Context context, String path) {
        File file = new File(path);
        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            return Uri.fromFile(file);
        }
    }

    /** Has the media store scan path again, so a changed or deleted file is updated there. */
    public static void notifyFileChanged(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        MediaScannerConnection.scanFile(VideoEditorApplication.getInstance(), new String[]{path}, null, null);
    }

    /**
     * True when the video at path (a file path or a content Uri string) is wider or higher than
     * the editor takes ({@link MediaDatabase#MAX_VIDEO_SIDE}); with showToast the "too big" toast
     * is shown.
     */
    public static boolean isTooBig(Context context, String path, boolean showToast) {
        if (context == null || TextUtils.isEmpty(path)) {
            return false;
        }
        boolean tooBig = false;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (path.startsWith("content")) {
                retriever.setDataSource(context, Uri.parse(path));
            } else {
                retriever.setDataSource(path);
            }
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (width != null && height != null) {
                tooBig = Math.max(Integer.parseInt(width), Integer.parseInt(height)) > MediaDatabase.MAX_VIDEO_SIDE;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (tooBig && showToast) {
            ToastUtil.showResText(com.dravelor.recorder.editor.R.string.too_big_video);
        }
        return tooBig;
    }

    // ---- bitmaps ----

    public static Bitmap decodeBitmapFile(String path, BitmapFactory.Options options) {
        if (!isExistingFile(path)) {
            return null;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeResourceBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /** A copy of bitmap drawn over the colour; with recycleSource the original is recycled. */
    public static Bitmap applyBackgroundColor(Bitmap bitmap, int color, boolean recycleSource) {
        if (bitmap == null || bitmap.isRecycled()) {
            return bitmap;
        }
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(color);
        canvas.drawBitmap(bitmap, 0, 0, null);
        if (recycleSource) {
            bitmap.recycle();
        }
        return result;
    }

    public static boolean saveBitmap(Bitmap bitmap, String path, int quality) {
        Bitmap.CompressFormat format = "png".equalsIgnoreCase(getFileExtension(path))
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        return compress(bitmap, path, format, quality);
    }

    /** Saves the bitmap turned by rotation degrees as PNG. */
    public static boolean saveAsPng(Bitmap bitmap, String path, int quality, int rotation) {
        return compress(rotate(bitmap, rotation), path, Bitmap.CompressFormat.PNG, quality);
    }

    /** Saves the bitmap turned by rotation degrees as JPEG. */
    public static boolean saveAsJpeg(Bitmap bitmap, String path, int quality, int rotation) {
        return compress(rotate(bitmap, rotation), path, Bitmap.CompressFormat.JPEG, quality);
    }

    private static Bitmap rotate(Bitmap bitmap, int rotation) {
        if (bitmap == null || rotation % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static boolean compress(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null || bitmap.isRecycled() || TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            boolean ok = bitmap.compress(format, quality, out);
            out.flush();
            return ok;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    // ---- manifest meta-data ----

    /** The application's manifest meta-data value for key, or defaultValue. */
    public static String getMetaDataValue(Context context, String key, String defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }
}
