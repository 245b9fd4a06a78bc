package app.download;

import android.content.Context;

import com.obsavel.videoeditor.gsonentity.SiteInfoBean;

import app.database.SiteInfoDao;

/**
 * The application's material download records and running downloads. The screens reach the one
 * record store (filedownlog) under the names below; they all are the same SiteInfoDao.
 */
public class ProjectManager {

    public final SiteInfoDao materialDao;
    public final SiteInfoDao materialDb;
    public final SiteInfoDao materialHelper;
    public final SiteInfoDao materialStore;
    public final SiteInfoDao database;
    public final SiteInfoDao databaseHelper;
    public final SiteInfoDao db;
    public final SiteInfoDao dbHelper;
    public final SiteInfoDao dao;
    public final SiteInfoDao downloadDao;
    public final SiteInfoDao downloadDb;
    public final SiteInfoDao downloadStore;
    public final SiteInfoDao siteInfoDao;
    public final SiteInfoDao siteInfoDatabase;
    public final SiteInfoDao taskStore;

    public ProjectManager(Context context) {
        SiteInfoDao store = new SiteInfoDao(context.getApplicationContext());
        materialDao = store;
        materialDb = store;
        materialHelper = store;
        materialStore = store;
        database = store;
        databaseHelper = store;
        db = store;
        dbHelper = store;
        dao = store;
        downloadDao = store;
        downloadDb = store;
        downloadStore = store;
        siteInfoDao = store;
        siteInfoDatabase = store;
        taskStore = store;
    }

    /**
     * Pauses a running download: its fetch stops after the current buffer and the bytes fetched so
     * far stay on disk and in the record, so resumeDownload continues from there.
     */
    public void pauseDownload(SiteInfoBean bean) {
        if (bean == null) {
            return;
        }
        if (bean.siteFileFecth != null) {
            bean.siteFileFecth.cancel();
            bean.siteFileFecth = null;
        }
        bean.state = DownloadManager.STATE_PAUSED;
        materialDao.addMaterial(bean);
    }
}
