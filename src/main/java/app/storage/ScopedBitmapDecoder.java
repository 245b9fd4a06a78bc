package app.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.obsavel.videoeditor.VideoEditorApplication;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;

import util.FileUtil;

/**
 * 在 Android 10 及以上时（应用私有目录除外）将文件路径转换成 content:// URI 使用 ContentResolver 解码；
 * 其他情况直接使用 BitmapFactory 解码。
 */
public class ScopedBitmapDecoder extends BitmapFactory {

    /**
     * 从 Uri 解码 Bitmap
     *
     * 打开或解码失败时打印异常并返回 null；结束时关闭 PFD。
     */
    static public Bitmap decodeUri(Context context, Uri uri, Options options) {
        Bitmap bitmap = null;
        ParcelFileDescriptor pfd = null;

        try {
            // 以只读模式打开并获取 FileDescriptor
            pfd = context.getContentResolver().openFileDescriptor(uri, "r");

            if (pfd != null && pfd.getFileDescriptor() != null) {
                FileDescriptor fileDescriptor = pfd.getFileDescriptor();

                // When options.inJustDecodeBounds is set, the decode returns null and only fills
                // the size fields of options.
                if (options == null) {
                    // 无 options：直接解码为 Bitmap
                    bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                } else {
                    // 有 options：按 options 解码
                    bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
                }
            }
        } catch (Exception e) {
            // Only Exception is caught. An OutOfMemoryError from a large decode still propagates
            // after the finally block closes the descriptor.
            e.printStackTrace(); // 打印异常，返回当前结果
        } finally {
            // 关闭 PFD 释放资源
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (IOException e) {
                    // 关闭失败可忽略
                }
            }
        }

        return bitmap;
    }

    /**
     * 从文件路径解码 Bitmap（无 options）
     */
    static public Bitmap decodeFile(String path) {
        return decodeFile(path, null);
    }


    /**
     * 从文件路径解码 Bitmap（带 options）
     *
     * 处理逻辑：
     * - Android 10+ 且路径不包含应用私有目录（appDataDir）：
     *   - 使用 content:// Uri 解码；
     *   - 若 path 本身是 "content..." 字符串，先规范化为 content Uri 字符串（toUriString）。
     * - 其他情况：
     *   - 直接使用 BitmapFactory.decodeFile(path, options) 从文件系统解码。
     */
    static public Bitmap decodeFile(String path, Options opts) {
        // Android 10+ 且路径不包含应用私有目录时，以 content Uri 方式解码
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !path.toLowerCase().contains(AppDataPaths.appDataDir)) {
            if (path.startsWith("content")) {
                // path 已经是 content Uri 字符串，做一层规范化
                return decodeUri(VideoEditorApplication.getInstance(), Uri.parse(FileUtil.toUriString(path)), opts);
            } else {
                // File Path
                return decodeUri(VideoEditorApplication.getInstance(), FileUriHelper.toContentUri(VideoEditorApplication.getInstance(), new File(path)), opts);
            }
        } else {
            // Android 9 and below, and paths containing appDataDir, read the file system directly.
            // path.toLowerCase() runs only on Android 10+, so only there does a null path throw
            // before decoding.
            return BitmapFactory.decodeFile(path, opts);
        }
    }

}
