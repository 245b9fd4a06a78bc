package storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import util.FileUtil;

/**
 * The device's storage volumes (internal storage, SD cards) where recordings can be saved, and
 * their free space.
 */
public class StorageHelper {

    /** One storage volume: its root path, mount state ("mounted", "removed" ...), uuid and name. */
    public static class VolumeInfo {
        private final String path;
        private final String state;
        private final String uuid;
        private final boolean primary;
        private final String description;

        public VolumeInfo(String path, String state, String uuid, boolean primary, String description) {
            this.path = path;
            this.state = state;
            this.uuid = uuid;
            this.primary = primary;
            this.description = description;
        }

        public String getPath() {
            return path;
        }

        public String getState() {
            return state;
        }

        /** The volume's uuid as it appears in document tree Uris (null for internal storage). */
        public String getUuid() {
            return uuid;
        }

        public boolean isPrimary() {
            return primary;
        }

        /** The name the system shows for the volume. */
        public String getDescription() {
            return description;
        }
    }

    /** The storage volumes, the primary (internal) one first. */
    public static ArrayList<VolumeInfo> getVolumes(Context context) {
        ArrayList<VolumeInfo> volumes = new ArrayList<VolumeInfo>();
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            List<StorageVolume> storageVolumes = manager == null ? null : manager.getStorageVolumes();
            if (storageVolumes != null) {
                for (StorageVolume volume : storageVolumes) {
                    File dir = volumeDirectory(volume);
                    if (dir == null) {
                        continue;
                    }
                    VolumeInfo info = new VolumeInfo(dir.getAbsolutePath(), volume.getState(),
                            volume.getUuid(), volume.isPrimary(), volume.getDescription(context));
                    if (info.isPrimary()) {
                        volumes.add(0, info);
                    } else {
                        volumes.add(info);
                    }
                }
            }
        }
        if (volumes.isEmpty()) {
            File dir = Environment.getExternalStorageDirectory();
            volumes.add(new VolumeInfo(dir.getAbsolutePath(), Environment.getExternalStorageState(),
                    null, true, dir.getName()));
        }
        return volumes;
    }

    private static File volumeDirectory(StorageVolume volume) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return volume.getDirectory();
        }
        try {
            return (File) StorageVolume.class.getMethod("getPathFile").invoke(volume);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** bytes in B / KB / MB / GB with two decimals. */
    public static String formatSize(long bytes) {
        return FileUtil.formatSize(bytes, 1073741824L);
    }

    /** Bytes free for the app on the primary external storage. */
    public static long getAvailableSize() {
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }
}
