package app.download;

import android.content.Context;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;

import java.util.ArrayList;
import java.util.Map;

/**
 * Readies the download state of materials a list is about to show as "to download" (the
 * editor's theme row): the state the row shows comes from the application's state map, so each
 * material's entry is brought in line with its download task in this process before the list is
 * drawn.
 */
public class MaterialDownloader {

    /**
     * For each material: a task still running keeps (or regains) state 1, a failed task shows as
     * state 1 with its bean at 6 (retry) and a paused one as 5; with no live task a state left from
     * before (a finished download whose files are gone, a task of an earlier screen) is dropped
     * and the row shows the download icon.
     */
    public static void prepareDownloads(Context context, ArrayList<Material> materials) {
        if (materials == null || materials.isEmpty()) {
            return;
        }
        VideoEditorApplication app = VideoEditorApplication.getInstance();
        Map<String, Integer> states = app.getDownloadProgressMap();
        for (Material material : materials) {
            if (material == null) {
                continue;
            }
            String key = String.valueOf(material.getId());
            SiteInfoBean bean = app.getSiteInfoTable().get(key);
            if (DownloadManager.isRunning(bean)) {
                states.put(key, DownloadManager.STATE_DOWNLOADING);
            } else if (bean != null && bean.state == DownloadManager.STATE_FAILED) {
                // the lists show a failed task as state 1 whose bean has state 6 (retry icon)
                states.put(key, DownloadManager.STATE_DOWNLOADING);
            } else if (bean != null && bean.state == DownloadManager.STATE_PAUSED) {
                states.put(key, DownloadManager.STATE_PAUSED);
            } else {
                if (bean != null) {
                    app.getSiteInfoTable().remove(key);
                }
                states.remove(key);
            }
        }
    }
}
