/*
 * Returns the absolute path of the platform data directory from Environment.getDataDirectory().
 */
package app.util;

import android.os.Environment;

import java.io.File;

public class StorageUtil {

    public static String getDataDirectoryPath() {
        File dataDirectory = Environment.getDataDirectory();
        return dataDirectory.getAbsolutePath();
    }
}
