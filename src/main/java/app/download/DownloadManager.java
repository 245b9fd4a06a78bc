package app.download;

import android.content.Context;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;

import app.util.NetworkUtil;

/**
 * Starts, resumes and restarts material downloads. Each download runs in its own SiteFileFetch;
 * the application's table map (state per material) and site-info map (the running bean) are kept
 * in step here. The start methods answer {message, code}: code "0" means started, "1" already
 * running, "2" no network, "3" not enough free space.
 */
public class DownloadManager {

    /** States shared with the material lists. */
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_PAUSED = 5;
    public static final int STATE_FAILED = 6;

    private static String keyOf(SiteInfoBean bean) {
        return bean.materialCategory == 0 ? bean.materialID : bean.materialGiphyId;
    }

    static boolean isRunning(SiteInfoBean bean) {
        return bean != null && bean.siteFileFecth != null && !bean.siteFileFecth.cancelled
                && !bean.siteFileFecth.finished && bean.siteFileFecth.isAlive();
    }

    /** Starts a new download of the bean's material; see the class comment for the answer. */
    public static String[] startDownload(SiteInfoBean bean, Context context) {
        if (bean == null) {
            return new String[]{context.getString(R.string.download_fail_try_again), "1"};
        }
        VideoEditorApplication app = VideoEditorApplication.getInstance();
        if (isRunning(app.getSiteInfoTable().get(keyOf(bean)))) {
            return new String[]{"", "1"};
        }
        if (!NetworkUtil.isNetworkAvailable(context)) {
            return new String[]{context.getString(R.string.network_bad), "2"};
        }
        if (MaterialCache.getSdFreeSize() < (long) bean.fileSize - bean.downloadLength) {
            return new String[]{context.getString(R.string.download_sd_full_fail), "3"};
        }
        launch(bean);
        return new String[]{"", "0"};
    }

    /** Continues a paused or interrupted download from the bytes already on disk. */
    public static void resumeDownload(SiteInfoBean bean, Context context) {
        if (bean == null || isRunning(bean)) {
            return;
        }
        // a paused, failed or "stopped" bean would end its fetch at once
        if (bean.state == STATE_DOWNLOADING || bean.state == STATE_PAUSED || bean.state == STATE_FAILED) {
            bean.state = 0;
        }
        launch(bean);
    }

    private static void launch(SiteInfoBean bean) {
        VideoEditorApplication app = VideoEditorApplication.getInstance();
        if (bean.listener == null) {
            bean.listener = app.downloadListener;
        }
        String key = keyOf(bean);
        app.getSiteInfoTable().put(key, bean);
        app.getDownloadProgressMap().put(key, STATE_DOWNLOADING);
        // the constructor registers the fetch on the bean; it finishes a complete file itself
        SiteFileFetch fetch = new SiteFileFetch(bean);
        if (!fetch.finished) {
            fetch.start();
        }
    }
}
