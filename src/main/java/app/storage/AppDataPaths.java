package app.storage;

import com.obsavel.videoeditor.VideoEditorApplication;

/**
 * Useful paths for the storage package
 */
public class AppDataPaths {

    /**
     * 应用私有目录的路径前缀："/data/" + 包名，
     * 用于判断路径是否位于应用私有目录下
     */
    public static final String appDataDir = "/data/" + VideoEditorApplication.getInstance().getPackageName();

}
