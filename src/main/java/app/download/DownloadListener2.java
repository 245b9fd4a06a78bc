package app.download;

/**
 * Callbacks of a material download (SiteFileFetch). The object handed over is the download's
 * SiteInfoBean.
 */
public interface DownloadListener2 {

    void onDownloadProgress(Object item);

    void onDownloadSuccess(Object item);

    void onDownloadFailed(Exception e, String message, Object item);
}
