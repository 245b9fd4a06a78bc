/*
 * Picks a directory for cached images and creates it if absent. When external storage is mounted
 * it is a LazyList folder at the storage root; otherwise it is the app's internal cache directory.
 * It can also empty that directory.
 */
package app.media.cache;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileCache
{
    private File cacheDir;

    public FileCache(Context context)
    {

        if (android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED))
        {
            cacheDir =
                    new File(
                            android.os.Environment.getExternalStorageDirectory(),
                            "LazyList");
        }else
        {
            cacheDir = context.getCacheDir();
        }

        if (!cacheDir.exists())
        {
            cacheDir.mkdirs();
        }
    }

    public void clear() {
        File[] files = cacheDir.listFiles();
        // listFiles gives null if the directory is gone or unreadable; File.delete removes plain
        // files and only empty subfolders.
        if(files == null) return;

        for(File f:files) {
            f.delete();
        }
    }
}
