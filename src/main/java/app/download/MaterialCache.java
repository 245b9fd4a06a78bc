package app.download;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;

import java.io.DataInputStream;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.audiomix.FileManager;
import app.storage.ScopedInputStreams;

/**
 * Download bookkeeping for the material screens: free space checks, the ".size" companion of a
 * partial download, and the application's per-material download states (getTableMap /
 * getSiteInfoMap) restored from the stored download records.
 */
public class MaterialCache {

    /** The table-map states the material lists show. */
    private static final int STATE_DONE = 3;
    private static final int STATE_UPDATE = 4;

    private static long freeBytes(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        File dir = new File(path);
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        if (dir == null) {
            return 0;
        }
        try {
            StatFs stat = new StatFs(dir.getPath());
            return stat.getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return dir.getUsableSpace();
        }
    }

    /** Free bytes where materials are stored (the app folder on external storage). */
    public static long getSdFreeSize() {
        String root = FileManager.getAppRootDir();
        if (TextUtils.isEmpty(root)) {
            root = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return freeBytes(root);
    }

    /** Free bytes in the app's private files folder. */
    public static long getInternalFreeSize() {
        return freeBytes(VideoEditorApplication.getInstance().getFilesDir().getAbsolutePath());
    }

    /** The expected length stored in the ".size" companion of a partial download, or 0. */
    public static int readFileSize(String downloadPath) {
        File sizeFile = new File(downloadPath + ".size");
        if (!sizeFile.exists()) {
            return 0;
        }
        DataInputStream in = null;
        try {
            in = new DataInputStream(ScopedInputStreams.openInput(sizeFile));
            return in.readInt();
        } catch (Exception e) {
            return 0;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                    // nothing more to release
                }
            }
        }
    }

    /** Whether a process of this app with the given name is running. */
    public static boolean isProcessRunning(Context context, String processName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (processName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Brings the download states of the listed materials up to date from the stored records: a
     * finished one shows as downloaded (or as updatable when the server has a newer version), an
     * unfinished one as interrupted with its record ready to resume. States of downloads running
     * now are left alone.
     */
    public static void saveMaterials(Context context, List<Material> materials) {
        if (materials == null || materials.isEmpty()) {
            return;
        }
        VideoEditorApplication app = VideoEditorApplication.getInstance();
        Map<String, SiteInfoBean> records = new HashMap<>();
        for (SiteInfoBean bean : app.getProjectManager().materialDao.getAllSiteInfos()) {
            records.put(bean.materialID, bean);
        }
        for (Material material : materials) {
            if (material == null) {
                continue;
            }
            String key = material.getId() + "";
            SiteInfoBean running = app.getSiteInfoTable().get(key);
            if (running != null && running.siteFileFecth != null && !running.siteFileFecth.cancelled) {
                continue;
            }
            SiteInfoBean record = records.get(key);
            if (record == null) {
                continue;
            }
            if (record.state == STATE_DONE) {
                boolean newer = material.getVer_code() > record.materialVerCode;
                app.getDownloadProgressMap().put(key, newer ? STATE_UPDATE : STATE_DONE);
                if (running == null) {
                    app.getSiteInfoTable().put(key, record);
                }
            } else {
                record.state = DownloadManager.STATE_FAILED;
                app.getSiteInfoTable().put(key, record);
                app.getDownloadProgressMap().put(key, DownloadManager.STATE_PAUSED);
            }
        }
    }
}
