package hl.productor.ffmpeg;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.obsavel.videoeditor.activity.Tools;

import java.io.File;

import app.storage.AppDataPaths;

/**
 * Scoped Storage的机制接管了系统的媒体目录下所有文件读写，对外提供了可供查询、插入方法的Uri的概念。
 * file:///storage/emulated/0/DCIM/camera/VID_20200720123357.mp4
 * ||转换为>>>
 * content://media/external/video/media/65392
 */
public class ScopedStorageURI {
    /**
     * Shared by every static helper and written under the class lock in setContext.
     */
    static Context s_context;
    private static String TAG = "yzffmpeg";
    static String s_packagename;
    private AssetFileDescriptor afd = null;

    public static Context getContext() {
        return s_context;
    }


    /**
     * A null context clears s_context, but s_packagename keeps the value from the last non-null
     * context.
     */
    public static void setContext(Context context) {
        synchronized (ScopedStorageURI.class) {
            s_context = context;
            if (s_context != null) {
                s_packagename = context.getPackageName();
            }
        }
    }


    /**
     * 应用程序沙盒ScopedStorage下的私有文件夹，外置卡应用私有目录，
     * 无需向用户申请权限，可以任意创建文件。随应用一起删除。只能属于当前包名的应用程序才能读写
     */
    public static String getAppPrivateFileDir(String type) {
        synchronized (ScopedStorageURI.class) {
            return s_context.getExternalFilesDir(type).getAbsolutePath();
        }
    }

    /**
     * Returns null until a context is set, so callers such as getFileAccess and the constructor
     * check for null before using it.
     */
    private static ContentResolver getContentResolver() {
        synchronized (ScopedStorageURI.class) {
            return s_context != null ? s_context.getContentResolver() : null;
        }
    }

    /**
     * 去掉路径里的 Uri扩展格式的信息，只显示文件信息
     * content://media/external/video/media/65349/rawfile.mp4
     * ||转换为:>>>
     * content://media/external/video/media/65349/rawfile
     *
     * @return 只显示文件信息的路径
     */
    public static String trimExtensionFromUri(String path) {
        if (!TextUtils.isEmpty(path) && path.startsWith("content://")) {
            int index = getExtensionDotIndex(path);
            if (index >= 0) {
                path = path.substring(0, index);
            }
        }
        return path;
    }

    /**
     * Returns the index of the last dot only when it lies after the last slash, otherwise -1. For
     * "/x/y.mp4" the slash is at 2 and the dot at 4, giving 4. For "/a.b/c" the dot at 2 precedes
     * the slash at 4, giving -1.
     */
    private static int getExtensionDotIndex(String path) {
        int index = -1;
        if (!TextUtils.isEmpty(path)) {
            int dotIndex = path.lastIndexOf('.');
            int slashIndex = path.lastIndexOf('/');
            index = (slashIndex < dotIndex ? dotIndex : -1);
            //dotIndex大于-1小于长度,说明有扩展名
            if (index > -1 && index < path.length()) {
                //有扩展名
            } else {
                index = -1;
            }
        }
        return index;
    }

    /**
     * 获取该文件的扩展名 格式如：.mp4
     */
    public static String getExtensionWithdot(String path) {
        // Yields an empty string when the path has no extension, so callers can append the result
        // without checking.
        String extension = "";
        int index = getExtensionDotIndex(path);
        if (index >= 0) {
            extension = path.substring(index);
        }
        return extension;
    }

    /**
     * 该路径只有文件名
     * content://media/external/video/media/65349/rawfile.mp4
     * ||转换为:>>>
     * rawfile.mp4
     *
     * @return 只显示文件名 带扩展名 如：*.mp4
     */
    public static String getNameWithExtension(String path) {
        String name = "";
        if (!TextUtils.isEmpty(path)) {
            int index;
            // With no slash, index stays -1 and substring(0) returns the whole path as the name.
            index = path.lastIndexOf('/');
            if (index > -1 && index < path.length()) {

            } else {
                index = -1;
            }
            name = path.substring(index + 1);
        }
        return name;
    }

    /**
     * 该路径只有文件名
     * content://media/external/video/media/65349/rawfile.mp4
     * ||转换为:>>>
     * rawfile
     *
     * @return 只显示文件名  不带扩展名
     */
    public static String getName(String path) {
        String name = "";
        if (!TextUtils.isEmpty(path)) {
            int index;
            // The dot is taken from the whole path, so a name is produced only when the last dot
            // follows the last slash. "/x/y.mp4" yields "y", while "/a.b/c" yields an empty name.
            index = path.lastIndexOf('.');
            if (index > -1 && index < path.length()) {
            } else {
                // With no dot, the name runs to the end of the path.
                index = path.length();
            }
            int start = path.lastIndexOf('/');
            if (start > -1 && start < path.length()) {
            } else {
                start = -1;
            }
            if ((start + 1) < index) {
                name = path.substring(start + 1, index);
            }
        }
        return name;
    }

    /**
     * 路径转Uri,强制将路径转化为新的统一的Uri
     */
    public static String wrapperPathForJNI_Force(String path, boolean create) {
        // forceScoped is true, so on Q and later a media path outside the app's own storage is
        // replaced by its MediaStore URI.
        return addExtensiontoUri(getUriFromPath(path, create, true), getExtensionWithdot(path), create);
    }

    /**
     * 路径转Uri
     */
    public static String wrapperPathForJNI(String path, boolean create) {
        return addExtensiontoUri(getUriFromPath(path, create, false), getExtensionWithdot(path), create);
    }

    /**
     * Uri加上path对应的扩展名
     */
    public static String wrapperPathForJNI(Uri uri, String path, boolean create) {
        // The extension is taken from path, not from the URI, which usually has none.
        return addExtensiontoUri(uri.toString(), getExtensionWithdot(path), create);
    }

    /**
     * @return content://路径对应的文件显示名（Android Q及以上），查询失败返回null；其余情况返回原路径
     */
    public static String getPathFromUri(String path) {
        return getPathFromUri(getContentResolver(), path);
    }

    /**
     * Android Q及以上，查询content://路径对应的文件显示名（不含目录部分），查询失败返回null；
     * 其余情况返回原路径
     */
    public static String getPathFromUri(ContentResolver resolver, String input_path) {
        String path = input_path;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!TextUtils.isEmpty(input_path) && input_path.startsWith("content://")) {
                // Strips the suffix added by addExtensiontoUri so that the query uses the bare row
                // URI.
                Uri uri = Uri.parse(trimExtensionFromUri(input_path));
                path = null;
                try {
                    Cursor query = resolver.query(uri, new String[]{MediaStore.MediaColumns.DISPLAY_NAME},
                            null, null, null);
                    if (query != null) {
                        if (query.moveToFirst()) {
                            int columnIndex = query.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
                            if (columnIndex > -1) {
                                path = query.getString(columnIndex);/*fileName*/
                                if (!TextUtils.isEmpty(path)) {
                                    // Keeps only the part after the last slash. index must be
                                    // greater than 0, so a name whose only slash is at position 0
                                    // is left intact.
                                    int index = path.lastIndexOf('/');
                                    if (index > 0) {
                                        path = path.substring(index + 1);
                                    }
                                }
                            }
                        }
                        query.close();
                    }
                } catch (Exception e) {
                    // Exceptions are only logged, and path stays null.
                    Log.e(TAG, e.getMessage());
                }
            }
        }
        return path;
    }


    /**
     * 给路径opened_path加扩展名extension
     *
     * @return 给路径opened_path加扩展名extension
     */
    public static String addExtensiontoUri(String path, String extension, boolean create) {
        if (!TextUtils.isEmpty(path) && path.startsWith("content://")) {
            if (getExtensionDotIndex(path) < 0) {
                // When no extension is given and create is set, the extension comes from the row's
                // display name. For example, ".../media/5" whose display name is "clip.mp4"
                // becomes ".../media/5.mp4". If that lookup yields null, getExtensionWithdot
                // returns an empty string and nothing is added.
                String name = TextUtils.isEmpty(extension) ?
                        (create ? getExtensionWithdot(getPathFromUri(getContentResolver(), path)) : extension) : extension;
                path = path + name;
            }
        }
        return path;
    }

    /**
     * 判断文件/路径是否支持读写操作
     *
     * @return 3: readwrite;
     * -1: 打开失败
     */
    public static int getFileAccess(String path) {
        // Returns 3 without opening anything when no resolver is available.
        try {
            ContentResolver resolver = getContentResolver();
            if (resolver != null) {
                Uri uri = Uri.parse(trimExtensionFromUri(path));
                // Opens the URI read-only and closes it at once, so success shows only that the
                // URI can be opened for reading.
                AssetFileDescriptor afd = resolver.openAssetFileDescriptor(uri, "r");
                afd.close();
            }
            return 3;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 路径转换为Uri「如果该路径不包含在属于该应用程序包名的文件，则返回该路径对应的ContentProvider能被该应用程序所报包名对应的应用程序所访问其读写」
     */
    public static String getUriFromPath(String input_path, boolean create, boolean forceScoped) {
        String path = input_path;
        //Android Q version or above
        if (forceScoped && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The app-data check is done on the lowercased path, and any path containing that
            // directory is left unchanged.
            if (!TextUtils.isEmpty(path) && !path.toLowerCase().contains(AppDataPaths.appDataDir)) {
                if (!TextUtils.isEmpty(path)) {
                    // 不是content协议的路径，且不包含本应用包名的路径
                    if (!path.startsWith("content://") && !path.contains(s_packagename)) {
                        //对应的文件媒体类型     //视频------------音频--------------图片（其他类型保持原路径）
                        String scopedPath = null;
                        // Only types 0, 1 and 2 map to a MediaStore collection. For any other
                        // value scopedPath stays null, and the original path is kept.
                        switch (Tools.getMediaType(path)) {
                            case 0:
                                //视频媒体类型
                                scopedPath = getUriFromPath(getContentResolver(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, path, create);
                                break;
                            case 1:
                                //mp3音频媒体类型
                                scopedPath = getUriFromPath(getContentResolver(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, path, create);
                                break;
                            case 2:
                                //图片，gif等媒体类型
                                scopedPath = getUriFromPath(getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, path, create);
                                break;
                        }
                        // Falls back to the original path when both the lookup and the insert
                        // fail.
                        path = (TextUtils.isEmpty(scopedPath) ? path : scopedPath);
                    }
                }
            }
        }
        return path;
    }

    /**
     * 尝试将路径转化为新的统一的Uri
     *
     * @return input_path对应的能被该应用程序所报包名对应的应用程序所访问其读写的Uri
     */
    private static String getUriFromPath(ContentResolver resolver, Uri uri, String media_id, String media_data, String input_path, boolean create) {
        String path = null;
        try {
            Cursor cursor = resolver.query(uri, new String[]{media_id}, media_data + "=?", new String[]{input_path}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int mcol = cursor.getColumnIndex(media_id);
                    int mid = cursor.getInt(mcol);
                    path = Uri.withAppendedPath(uri, "" + mid).toString();
                }
                cursor.close();
            }

            if (TextUtils.isEmpty(path)) {
                //查询失败
                File file = new File(input_path);
                // A new row is inserted only if creation is allowed or a regular file already
                // exists at the path.
                if (create || (file.exists() && file.isFile())) {
                    //允许创建或文件真实存在时，插入新的媒体记录
                    // 构建包裹媒体信息的ContentValues保存到resolver
                    ContentValues values = new ContentValues();
                    // RELATIVE_PATH runs from the first occurrence of a standard directory name up
                    // to the last slash, so "/storage/emulated/0/DCIM/Camera/a.mp4" gives
                    // "DCIM/Camera". The directories are tried in the order Music, DCIM, Movies,
                    // Pictures, and the first match wins. If none matches, the value stays empty.
                    String relative_path = "";
                    if (input_path.contains(Environment.DIRECTORY_MUSIC)) {//Music音频目录
                        int indexofmusic = input_path.indexOf(Environment.DIRECTORY_MUSIC);
                        int indexofsplash = input_path.lastIndexOf("/");
                        if (indexofsplash > indexofmusic) {
                            relative_path = input_path.substring(indexofmusic, indexofsplash);
                        }
                    } else if (input_path.contains(Environment.DIRECTORY_DCIM)) {//DCIM  Camera目录/sdcard/DCIM/Camera/
                        int indexofdcim = input_path.indexOf(Environment.DIRECTORY_DCIM);
                        int indexofsplash = input_path.lastIndexOf("/");
                        if (indexofsplash > indexofdcim) {
                            relative_path = input_path.substring(indexofdcim, indexofsplash);
                        }
                    } else if (input_path.contains(Environment.DIRECTORY_MOVIES)) {//Movies目录
                        int indexOfMovie = input_path.indexOf(Environment.DIRECTORY_MOVIES);
                        int indexofsplash = input_path.lastIndexOf("/");
                        if (indexofsplash > indexOfMovie) {
                            relative_path = input_path.substring(indexOfMovie, indexofsplash);
                        }
                    } else if (input_path.contains(Environment.DIRECTORY_PICTURES)) {//Pictures目录
                        int indexofpics = input_path.indexOf(Environment.DIRECTORY_PICTURES);
                        int indexofsplash = input_path.lastIndexOf("/");
                        if (indexofsplash > indexofpics) {
                            relative_path = input_path.substring(indexofpics, indexofsplash);
                        }
                    }
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, getNameWithExtension(input_path));
                    String extension = getExtensionWithdot(input_path);
                    // Only .gif gets an explicit MIME_TYPE, and other extensions are inserted
                    // without one.
                    if (extension.equals(".gif")) {
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/gif");
                    }
                    values.put(MediaStore.Files.FileColumns.RELATIVE_PATH, relative_path);
                    // On success, insert returns the new row's URI, which becomes the result.
                    Uri item = resolver.insert(uri, values);
                    if (item != null) {
                        path = item.toString();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is logged, and the method returns whatever path had been set, possibly
            // null.
            Log.e(TAG, e.toString());
        }

        return path;
    }

    /**
     * Builds the open mode: write only gives "w", write and read give "wr", and read only or
     * neither flag gives "r". The field afd holds the opened descriptor, or null when opening
     * fails.
     */
    private boolean openURI(ContentResolver resolver, Uri uri, boolean writeAllowed, boolean readAllowed) {
        try {
            String mode = "";
            if (writeAllowed) {
                mode += "w";
            }
            if (readAllowed || mode.isEmpty()) {
                mode += "r";
            }
            afd = resolver.openAssetFileDescriptor(uri, mode);
        } catch (Exception e) {
            Log.e(TAG, "open " + uri.toString() + ":" + e.getMessage());
            afd = null;
        }
        return afd != null;
    }

    /**
     * Any nonzero flag counts as true. Without a resolver, afd stays null and getFd returns -1.
     */
    public ScopedStorageURI(String url, int writeAllowed, int readAllowed) {
        ContentResolver resolver = getContentResolver();
        Uri uri = Uri.parse(trimExtensionFromUri(url));
        if (resolver != null) {
            openURI(resolver, uri, writeAllowed != 0, readAllowed != 0);
        }
    }

    /**
     * The descriptor stays owned by afd and is valid only until release closes it.
     */
    public int getFd() {
        return (afd != null) ? afd.getParcelFileDescriptor().getFd() : -1;
    }

    public long getLength() {
        // An unknown declared length, which is negative, and Long.MAX_VALUE are both reported as
        // -1. This method requires that the URI opened successfully.
        long length = afd.getDeclaredLength();
        return (length >= 0 && length < Long.MAX_VALUE) ? length : -1;
    }

    public long getOffset() {
        // The start offset is reported only when the length is known; otherwise 0 is returned, so
        // the descriptor is read from its beginning.
        long length = afd.getDeclaredLength();
        return (length >= 0 && length < Long.MAX_VALUE) ? afd.getStartOffset() : 0;
    }

    /**
     * Close failures are printed and not rethrown.
     */
    public void release() {
        try {
            if (afd != null) {
                afd.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
