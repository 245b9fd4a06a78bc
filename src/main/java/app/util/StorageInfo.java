/*
 * Builds a fresh map of storage roots on each call. The primary external directory goes under
 * "sdCard", and the first removable, mounted app files directory, walked up to its volume root,
 * goes under "externalSdCard". Without an application instance, only the primary entry can appear.
 */
package app.util;

import android.content.Context;
import android.os.Environment;

import com.obsavel.videoeditor.VideoEditorApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The device's storage roots: "sdCard" is the primary (built-in) external storage and
 * "externalSdCard" a removable card when one is mounted.
 */
public class StorageInfo {

    public static Map<String, File> getAllStorageLocations() {
        Map<String, File> map = new HashMap<>();
        File primary = Environment.getExternalStorageDirectory();
        if (primary != null) {
            map.put("sdCard", primary);
        }
        Context context = VideoEditorApplication.getInstance();
        if (context == null) {
            return map;
        }
        // Returns one directory per storage volume; unavailable volumes give null entries, which
        // the check below skips.
        File[] dirs = context.getExternalFilesDirs(null);
        for (File dir : dirs) {
            if (dir == null || !Environment.isExternalStorageRemovable(dir)
                    || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                continue;
            }
            // <root>/Android/data/<package>/files -> <root>
            File root = dir;
            // Four parent steps strip files, package, data and Android, so
            // /storage/ABCD-1234/Android/data/pkg/files becomes /storage/ABCD-1234.
            for (int i = 0; i < 4 && root != null; i++) {
                root = root.getParentFile();
            }
            if (root != null) {
                map.put("externalSdCard", root);
                break;
            }
        }
        return map;
    }
}
