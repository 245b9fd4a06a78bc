package app.storage;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.obsavel.videoeditor.VideoEditorApplication;

import java.io.File;

import util.FileUtil;

/**
 * 在 Android 10 及以上（应用私有目录除外），通过 content Uri 设置数据源（setDataSource）；
 * 其他情况直接按文件路径设置数据源。
 *
 * 提供两种入口：
 *   1) setDataSourceWithUri(filePath, uriString)（已有 uri 的情况）
 *   2) setDataSource(filePath)（只有路径的情况，覆盖父类方法）
 */
public class ScopedMetadataRetriever extends MediaMetadataRetriever {

    /**
     * 通过路径与可选的 Uri 字符串设置 MediaMetadataRetriever 的数据源。
     *
     * @param filePath 文件绝对路径（用于判定是否属于应用私有目录等）
     * @param uriString 调用方传入的 content Uri 字符串；若为空则退化为 setDataSource(filePath)
     */
    public void setDataSourceWithUri(String filePath, String uriString) throws IllegalArgumentException {
        // this.setDataSource runs the override below, so an empty uriString still gets the Android
        // 10 path-to-Uri conversion. The last branch calls super directly and skips that
        // conversion.
        if (TextUtils.isEmpty(uriString)) {
            // uri 为空：直接按文件路径设置
            this.setDataSource(filePath);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !filePath.toLowerCase().contains(AppDataPaths.appDataDir)) {
            // Android 10+ 且 filePath 不在应用私有目录：直接使用传入的 uri
            this.setDataSource(VideoEditorApplication.getInstance(), Uri.parse(uriString));
        } else {
            // Android 10 以下/或 filePath 在应用私有目录：按文件路径设置
            super.setDataSource(filePath);
        }
    }

    /**
     * 仅通过文件路径设置数据源。
     *
     * 处理逻辑：
     * - Android 10+ 且路径不在应用目录：
     *   - 若 path 本身以 "content" 开头，视为已是 Uri 字符串，需要规范化并解析为 Uri；
     *   - 否则视为文件路径，转换为 content Uri 再设置数据源。
     * - 其他情况：
     *   - 直接按文件路径设置数据源。
     */
    @Override
    public void setDataSource(String path) throws IllegalArgumentException {
        // setDataSource(Context, Uri) is the inherited overload, not this method, so there is no
        // recursion. The appDataDir test is a substring match on the lower-cased path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !path.toLowerCase().contains(AppDataPaths.appDataDir)) {
            if (path.startsWith("content")) {
                // path 已经是 content Uri 字符串，做一次规范化
                this.setDataSource(VideoEditorApplication.getInstance(), Uri.parse(FileUtil.toUriString(path)));
            } else {
                this.setDataSource(VideoEditorApplication.getInstance(), FileUriHelper.toContentUri(VideoEditorApplication.getInstance(), new File(path)));
            }
        } else {
            super.setDataSource(path);
        }
    }
}
