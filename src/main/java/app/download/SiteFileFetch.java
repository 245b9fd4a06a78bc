/*
 * Downloads one material archive or GIF over HTTP on its own thread, resuming from a partial file
 * and finishing by unpacking and registering the result. The constructor inspects the partial file
 * and its ".size" sibling, and it can complete an already full download at once. run() then asks
 * fetchFileSize for the remote length, records it through writeSizeFile, streams the remaining
 * bytes with a Range request, and hands a finished archive to finishDownload or a GIF to
 * saveGifMaterial. Progress, success and failure flow back through the shared SiteInfoBean, its
 * listener and application-wide maps. Server reports and optional timing statistics are sent from
 * separate background threads.
 */
package app.download;

import android.os.Handler;
import android.text.TextUtils;

import com.dravelor.recorder.editor.R;
import com.obsavel.VsCommunity.Api.VSCommunityUtils;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.control.ApiClient;
import com.obsavel.videoeditor.control.AppStartConfigFetcher;
import com.obsavel.videoeditor.gsonentity.FileAccess;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import app.audiomix.FileManager;
import app.audiomix.FxManager;
import event.EventBus;
import app.media.FileUtils2;
import app.storage.ScopedOutputStreams;
import app.util.DeviceUtil;
import util.FileUtil;
import app.util.NetworkUtil;
import app.util.ZipUtil;

import org.json.JSONObject;
import org.dradelor.videoeditor.database.ConfigServer;

/**
 * Each instance serves one SiteInfoBean and is started once as a thread. cancel() only raises a
 * flag, which the read loop checks between chunks.
 */
public class SiteFileFetch extends Thread
{

    /**
     * Resolved once when the class loads, so the application instance and its resources must exist
     * before this class is first used. Shown when free space on the chosen storage is zero or
     * less.
     */
    private static final String sdFullMessage = VideoEditorApplication.getInstance()
            .getResources().getString(R.string.download_sd_full_fail);

    /**
     * Default failure text, also resolved at class load. It is used whenever the cause is not a
     * full storage volume.
     */
    private static final String tryAgainMessage = VideoEditorApplication.getInstance()
            .getResources().getString(R.string.download_fail_try_again);

    /**
     * Held only while writeSizeFile writes the expected length, so that its catch block can close
     * the stream after a failed write.
     */
    private DataOutputStream dataStream;

    /**
     * The bean this fetch reads its URL, paths and sizes from. Progress, state and lengths are
     * written back into it, and the constructor links the bean back to this fetch.
     */
    private SiteInfoBean siteInfo = null;

    /**
     * Download target sFilePath/sFileName. Its length at construction is where a resumed download
     * starts.
     */
    private File tmpFile;

    /**
     * Sibling of tmpFile with a ".size" suffix. writeSizeFile stores the expected length in it as
     * a four-byte int.
     */
    private File sizeFile;

    /**
     * Running byte count fed by updateProgress and mirrored into siteInfo.downloadLength. On
     * resume it starts at the partial file's length.
     */
    private long downloadedBytes;

    /**
     * Expected total length. It stays -1 until fetched, and fetchFileSize may return -2 after an
     * HTTP error. run aborts on -1, 0 and -2.
     */
    private long remoteLength = -1;

    /**
     * True means the size file still has to be written, so run refetches the length on each
     * attempt. The constructor clears it when a partial file already exists, and run sets it from
     * writeSizeFile's result.
     */
    private boolean sizeFileFailed = true;

    /**
     * Volatile because cancel() may be called from other threads while run polls the flag after
     * each chunk. The early-finish and protocol-error paths also set it.
     */
    public volatile boolean cancelled = false;

    /**
     * Set only by the constructor, when the archive on disk was already complete and has been
     * unpacked and registered.
     */
    public boolean finished = false;

    /**
     * Writer for the current attempt. run opens it with the resume offset, and that attempt's
     * finally block closes it.
     */
    private FileAccess fileAccess = null;

    /**
     * Created on the constructing thread, so the constructor must run on a thread that has a
     * Looper; otherwise Handler construction throws.
     */
    private Handler mHandler = new Handler();

    /**
     * Counts failed attempts in a row. The run loop stops at 3, and several error paths stay
     * silent below that count.
     */
    private int retryCount = 0;

    /**
     * Decided in run: never for material type 12, otherwise only in the lite build. It gates all
     * timing statistics.
     */
    private boolean statsEnabled = false;

    /**
     * Wall-clock start of the download in milliseconds, used to compute downDuration for
     * statistics.
     */
    private long startTime = 0;
    //1：使用cloudfront，0：不使用cloudfront
    private boolean useCdn = false;
    //0:下载接口，1:cloudfront，2:cdn后台动态域名
    private int cdnType = 0;

    public SiteFileFetch(SiteInfoBean siteInfo)
    {
        super();
        this.siteInfo = siteInfo;
        // The back reference lets holders of the bean reach this fetch, for example to cancel it.
        // finishDownload clears it again.
        this.siteInfo.siteFileFecth = this;
        try
        {
            if (siteInfo.place == 1)
            {
                VideoEditorApplication.getInstance().openFileOutput(siteInfo.sFileName, 1).close();
                VideoEditorApplication.getInstance().openFileOutput(siteInfo.sFileName + ".size", 1).close();
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        Logger.info("SiteFileFetch", "tmpFile" + siteInfo.sFilePath + File.separator + siteInfo.sFileName);
        Logger.info("SiteFileFetch", "sizeFile" + siteInfo.sFilePath + File.separator + siteInfo.sFileName + ".size");
        tmpFile = new File(siteInfo.sFilePath + File.separator + siteInfo.sFileName);
        sizeFile = new File(siteInfo.sFilePath + File.separator + siteInfo.sFileName + ".size");
        // A partial file from an earlier attempt exists. Its length becomes the resume point, and
        // the size file is treated as already written.
        if (tmpFile.exists())
        {
            sizeFileFailed = false;
            downloadedBytes = tmpFile.length();
            this.siteInfo.downloadLength = (int) downloadedBytes;
            //判断fiszie
            try
            {
                // The expected size recorded for this path. Only a positive value is taken as
                // known.
                int fiSize = MaterialCache.readFileSize(siteInfo.sFilePath + File.separator + siteInfo.sFileName);
                Logger.info("SiteFileFetch", "fiszie为" + fiSize);
                // Example: a recorded size of 5000 and a partial file of 5000 bytes or more mean
                // the archive is complete. It is unpacked and registered here without network
                // access, and the state 3 set by finishDownload makes a later run() return at
                // once.
                if (fiSize > 0 && tmpFile.length() >= fiSize)
                {
                    String newFileName = this.siteInfo.sFilePath + File.separator + this.siteInfo.sFileName;
                    try
                    {
                        String newFileSubName = newFileName + "material";
                        try
                        {
                            // Theme types 5, 6 and 14 empty their extraction folder first, so
                            // files from an earlier unpack do not mix with the new ones. A failure
                            // to clear is printed, and the unzip still runs.
                            if (siteInfo.materialType == 5 || siteInfo.materialType == 6 || this.siteInfo.materialType == 14)
                            {
                                FileUtil.clearDirectory(newFileSubName);
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        // Unpacks into a sibling folder named after the archive plus "material".
                        // Any failure here is reported as a download failure with a message that
                        // checks free space.
                        ZipUtil.unzip(newFileName, newFileSubName, true);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        reportDownloadFailed();
                        notifyError(e, getErrorMessage());
                        return;
                    }
                    finishDownload(this.siteInfo, newFileName);
                    finished = true;
                    return;
                } else if (siteInfo.getProgressText() >= 100)
                {
                    if (tmpFile.exists())
                    {
                        tmpFile.delete();
                    }
                    if (sizeFile.exists())
                    {
                        sizeFile.delete();
                    }
                    try
                    {
                        tmpFile.createNewFile();
                        sizeFile.createNewFile();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    downloadedBytes = 0;
                    this.siteInfo.downloadLength = (int) downloadedBytes;
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        } else
        {
            // No partial file exists, so any leftover size file is stale. Both files start empty,
            // and sizeFileFailed stays true, so run fetches and records the length first.
            if (sizeFile.exists())
            {
                sizeFile.delete();
            }
            try
            {
                tmpFile.createNewFile();
                sizeFile.createNewFile();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
            downloadedBytes = 0;
            this.siteInfo.downloadLength = (int) downloadedBytes;
        }
    }

    /**
     * 文件下载完之后处理信息
     */
    private void finishDownload(SiteInfoBean siteInfoBean, String strNewFileName)
    {
        // State 3 marks the bean finished, and run() returns without downloading when it sees it.
        // isFirstUrl goes back to 1, so a later fetchFileSize on this bean will again assign a
        // logId if none is set.
        siteInfoBean.state = 3;
        siteInfoBean.siteFileFecth = null;
        siteInfoBean.isFirstUrl = 1;
        // For a category 0 material with a zero sort order, the DAO's sort for this material type
        // is used before the row is inserted.
        if (siteInfoBean.materialSort == 0 && siteInfoBean.materialCategory == 0)
        {
            siteInfoBean.materialSort = VideoEditorApplication.getInstance().getProjectManager().materialDao.getMaterialSort(siteInfoBean.materialType);
        }
        VideoEditorApplication.getInstance().getProjectManager().materialDao.addMaterial(siteInfoBean);
        // Progress entries are keyed by materialID for category 0 and by materialGiphyId
        // otherwise. The value 3 matches the state set above, and the same key finds the shared
        // table entry updated next.
        VideoEditorApplication.getInstance().getDownloadProgressMap().put(siteInfoBean.materialCategory == 0 ? siteInfoBean.materialID : siteInfoBean.materialGiphyId, 3);
        if (VideoEditorApplication.getInstance().getSiteInfoTable().get(siteInfoBean.materialCategory == 0 ? siteInfoBean.materialID : siteInfoBean.materialGiphyId) != null)
        {
            VideoEditorApplication.getInstance().getSiteInfoTable().get(siteInfoBean.materialCategory == 0 ? siteInfoBean.materialID : siteInfoBean.materialGiphyId).state = 3;
        }
        // The listener hears of success before the theme music handling and reports below. It is
        // therefore told even if that later work fails or returns early.
        if (siteInfoBean.listener != null)
        {
            siteInfoBean.listener.onDownloadSuccess(siteInfoBean);
            siteInfoBean.siteFileFecth = null;
        }
        //主题类素材处理关联的音乐
        if (siteInfoBean.materialType == 5 || siteInfoBean.materialType == 6 || siteInfoBean.materialType == 14)
        {
            // Theme ids must parse as an int. A non-numeric materialID throws
            // NumberFormatException out of this method and skips every step below, including
            // deletion of the archive.
            int themeId = Integer.parseInt(siteInfoBean.materialID);
            String themeFolderPath;
            // When FxManager holds a nonzero value at index 1 for this theme, its resource string
            // at index 6 gives the folder. Otherwise the folder is the theme directory plus the id
            // and "material/".
            if (FxManager.getFxIntValueOrDefault(themeId, 1) != 0)
            {
                themeFolderPath = FxManager.getFxResourceStringOrDefault(themeId, 6);
            } else
            {
                themeFolderPath = FileManager.getThemeNewDir() + themeId + "material" + "/";
            }
            // With no folder the method returns here. For such themes the events, server report,
            // analytics and deletion of the archive and size file below do not happen.
            if (themeFolderPath == null)
            {
                return;
            }
            //主题有关联的音乐id
            if (siteInfoBean.musicID > 0)
            {
                try
                {
                    // config.json in the theme folder holds musicConfig as a JSON string. Any read
                    // or parse error lands in the catch below and only skips the music step.
                    String jsonStr = FileUtils2.readFileToString(themeFolderPath + "config.json");
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String musicConfigStr = "";
                    if (jsonObject.has("musicConfig"))
                    {
                        musicConfigStr = jsonObject.getString("musicConfig");
                    }
                    // Only a value shaped like a JSON object is parsed. A missing key leaves an
                    // empty string and skips the step.
                    if (musicConfigStr.startsWith("{") && musicConfigStr.endsWith("}"))
                    {
                        JSONObject musicConfigJson = new JSONObject(musicConfigStr);
                        String musicPath = musicConfigJson.getString("path");
                        String exName = FileUtil.getFileExtension(musicPath);
                        String sfilePath = themeFolderPath + musicPath;
                        // The copy goes one of two ways. If the theme carries its music file, the
                        // file is copied into the music download area and registered as a music
                        // material; otherwise a music row already known by musicID supplies its
                        // file to the theme folder.
                        if (new File(sfilePath).exists())
                        {
                            //主题音乐在素材目录存在
                            String downloadDirPath = FileManager.getMusicDownloadDir() + File.separator + siteInfoBean.musicID + "material" + "/";
                            String newfilePath = downloadDirPath + "music" + "." + exName;
                            // Copying and registering happen once. An existing music.<ext> in the
                            // target folder means this was already done.
                            if (!new File(newfilePath).exists())
                            {
                                //从主题素材目录复制到音乐下载目录
                                FileUtil.copyFile(sfilePath, newfilePath);
                                // The display name falls back from the full locale tag to the
                                // language, then to "en", then to FileUtil.getFileTitle of the
                                // path.
                                String localeTag = DeviceUtil.getDefaultLocaleTag();
                                String nodeValue = DeviceUtil.getLanguage();
                                String valueStr = "";
                                if (!musicConfigJson.isNull(localeTag))
                                {
                                    valueStr = musicConfigJson.getString(localeTag);
                                } else if (!musicConfigJson.isNull(nodeValue))
                                {
                                    valueStr = musicConfigJson.getString(nodeValue);
                                } else if (!musicConfigJson.isNull("en"))
                                {
                                    valueStr = musicConfigJson.getString("en");
                                }
                                if (TextUtils.isEmpty(valueStr))
                                {
                                    valueStr = FileUtil.getFileTitle(musicPath);
                                }
                                // The new music row takes the DAO's current sort value for type 7.
                                int sort = VideoEditorApplication.getInstance().getProjectManager().materialDao.getMaterialSort(7);
                                //将主题自带的音乐复制到音乐下载目录下，并在素材数据表插入数据
                                SiteInfoBean addmusicBean = new SiteInfoBean();
                                // The row is stored as finished (state 3) with no download URL,
                                // because its file is already in place.
                                addmusicBean.zipUrl = "";
                                addmusicBean.sFilePath = FileManager.getMusicDownloadDir();
                                addmusicBean.materialIcon = "";
                                addmusicBean.sFileName = "";
                                addmusicBean.materialName = valueStr;
                                addmusicBean.materialID = siteInfoBean.musicID + "";
                                addmusicBean.musicID = siteInfoBean.musicID;
                                addmusicBean.materialType = 7;
                                addmusicBean.materialVerCode = 0;
                                addmusicBean.materialPrice = 0;
                                addmusicBean.materialPaper = "";
                                addmusicBean.materialTag = siteInfoBean.materialTag;
                                addmusicBean.materialDetail = "";
                                addmusicBean.materialPubTime = "";
                                addmusicBean.materialIsNew = 0;
                                // Example: musicID 42 with extension mp3 gives
                                // music_package/42/music_42.mp3 appended to the zone file URL.
                                addmusicBean.materialPic = ConfigServer.getZoneFileUrl() + "music_package/" + siteInfoBean.musicID + "/" + "music" + "_" + siteInfoBean.musicID + "." + exName;
                                addmusicBean.materialSort = sort;
                                addmusicBean.itemList = "";
                                addmusicBean.fileSize = 0;
                                addmusicBean.downloadLength = 0;
                                addmusicBean.state = 3;
                                addmusicBean.downloadstateHeader = 1;
                                addmusicBean.isFirstUrl = 1;
                                addmusicBean.logId = "";
                                VideoEditorApplication.getInstance().getProjectManager().materialDao.addMaterial(addmusicBean);
                                // These two updates use the theme's key, not the music id, so they
                                // mark the theme entry finished again.
                                VideoEditorApplication.getInstance().getDownloadProgressMap().put(siteInfoBean.materialCategory == 0 ? siteInfoBean.materialID : siteInfoBean.materialGiphyId, 3);
                                if (VideoEditorApplication.getInstance().getSiteInfoTable().get(siteInfoBean.materialCategory == 0 ? siteInfoBean.materialID : siteInfoBean.materialGiphyId) != null)
                                {
                                    VideoEditorApplication.getInstance().getSiteInfoTable().get(siteInfoBean.materialCategory == 0 ? siteInfoBean.materialID : siteInfoBean.materialGiphyId).state = 3;
                                }
                            }
                        } else
                        {
                            //主题音乐在素材目录不存在，则从音乐下载目录复制到素材目录
                            SiteInfoBean musicSite = VideoEditorApplication.getInstance()
                                    .getProjectManager().materialDao
                                    .getSiteInfoByMaterialId(siteInfoBean.musicID);
                            // With no music row, or a row without a path, the theme folder gets no
                            // music file.
                            if (musicSite != null)
                            {
                                //数据表存在该音乐
                                String musicNewPath = musicSite.getMusicPath();
                                if (musicNewPath != null && musicNewPath.length() > 0)
                                {
                                    FileUtil.copyFile(musicNewPath, sfilePath);
                                }
                            }
                        }
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        // Types 5 and 14 post event 6, and type 1 posts event 1. Types 1, 4, 5, 6, 7, 8, 10 and 14
        // are reported to the server, while 12 and any other type are not. materialID is parsed as
        // an int for every reported type.
        switch (siteInfoBean.materialType)
        {
            case 5:
            case 14:
                EventBus.getInstance().post(6, null);
                reportThemeDownload(siteInfoBean.materialType, siteInfoBean.logId, Integer.parseInt(siteInfoBean.materialID), siteInfoBean.materialName);
                break;
            case 6:
            case 4:
            case 7:
            case 8:
            case 10:
                reportThemeDownload(siteInfoBean.materialType, siteInfoBean.logId, Integer.parseInt(siteInfoBean.materialID), siteInfoBean.materialName);
                break;
            case 12:
                break;
            case 1:
                EventBus.getInstance().post(1, null);
                reportThemeDownload(siteInfoBean.materialType, siteInfoBean.logId, Integer.parseInt(siteInfoBean.materialID), siteInfoBean.materialName);
                break;
        }

        //统计下载成功
        switch (siteInfoBean.materialType)
        {
            // Music, sticker and theme successes are also counted by whether the URL was a
            // cloudfront one, using useCdn from run(). When finishDownload runs from the
            // constructor, useCdn is still false.
            case 10:
                WindowHelper.reportEvent(VideoEditorApplication.getInstance(), "UBA_FX_EFFECT_DOWNLOAD_SUCCESS");
                break;
            case 4:
                WindowHelper.reportEvent(VideoEditorApplication.getInstance(), "UBA_SOUNDEFFECTS_DOWNLOAD_SUCCESS");
                break;
            case 7:
                WindowHelper.reportEvent(VideoEditorApplication.getInstance(), "UBA_MUSIC_DOWNLOAD_SUCCESS");
                if (useCdn)
                {
                    WindowHelper.reportEvent(VideoEditorApplication.getInstance(), "UBA_MUSIC_DOWNLOAD_SUCCESS_CDN");
                } else
                {
                    WindowHelper.reportEvent(VideoEditorApplication.getInstance(), "UBA_MUSIC_DOWNLOAD_SUCCESS_NORMAL");
                }
                //统计音乐tag下载成功
                if (!TextUtils.isEmpty(siteInfoBean.musicTagName))
                {
                    // A tag name takes precedence over a category name, and only one of the two is
                    // reported.
                    WindowHelper.reportEventWithValue(VideoEditorApplication.getInstance(), "TAG_MUSIC_DOWNLOAD_SUCCESS", siteInfoBean.musicTagName);
                } else if (!TextUtils.isEmpty(siteInfoBean.musicCategoryName))
                {
                    //统计音乐分类下载成功
                    WindowHelper.reportEventWithValue(VideoEditorApplication.getInstance(), "CATEGORY_MUSIC_DOWNLOAD_SUCCESS", siteInfoBean.musicCategoryName);
                }
                break;
            case 1:
                WindowHelper.reportEvent(VideoEditorApplication.getInstance(), "UBA_STICKER_DOWNLOAD_SUCCESS");
                if (useCdn)
                {
                    WindowHelper.reportEvent(VideoEditorApplication.getInstance(), "UBA_STICKER_DOWNLOAD_SUCCESS_CDN");
                } else
                {
                    WindowHelper.reportEvent(VideoEditorApplication.getInstance(), "UBA_STICKER_DOWNLOAD_SUCCESS_NORMAL");
                }
                break;
            case 5:
            case 6:
            case 14:
                WindowHelper.reportEvent(VideoEditorApplication.getInstance(), "UBA_THEME_DOWNLOAD_SUCCESS");
                if (useCdn)
                {
                    WindowHelper.reportEvent(VideoEditorApplication.getInstance(), "UBA_THEME_DOWNLOAD_SUCCESS_CDN");
                } else
                {
                    WindowHelper.reportEvent(VideoEditorApplication.getInstance(), "UBA_THEME_DOWNLOAD_SUCCESS_NORMAL");
                }
                break;
            case 8:
                WindowHelper.reportEvent(VideoEditorApplication.getInstance(), "UBA_TEXTEFFECTS_DOWNLOAD_SUCCESS");
                break;
            default:
                break;
        }

        // Counted for every type that reaches this point, including 12.
        WindowHelper.reportEvent(VideoEditorApplication.getInstance(), "MATERIAL_DOWNLOAD_SUCCESS");

        //下载完成之后删除掉多余的文件
        String strNewInfoFileName = strNewFileName + ".size";
        // Only the downloaded archive and its size file are removed. The unpacked folder stays.
        File newFile = new File(strNewFileName);
        if (newFile.exists())
        {
            newFile.delete();
        }

        File newInfoFile = new File(strNewInfoFileName);
        if (newInfoFile.exists())
        {
            newInfoFile.delete();
        }
    }

    //下载失败上报
    private void reportDownloadFailed()
    {
        // Failures are counted by CDN or normal URL only for themes, music and stickers. Other
        // types send nothing.
        if (siteInfo == null)
        {
            return;
        }
        int materialType = siteInfo.materialType;
        switch (materialType)
        {
            case 5:
            case 6:
            case 14:
                if (useCdn)
                {
                    WindowHelper.reportEvent(VideoEditorApplication.getInstance(), "UBA_THEME_DOWNLOAD_FAILED_CDN");
                } else
                {
                    WindowHelper.reportEvent(VideoEditorApplication.getInstance(), "UBA_THEME_DOWNLOAD_FAILED_NORMAL");
                }
                break;
            case 7:
                if (useCdn)
                {
                    WindowHelper.reportEvent(VideoEditorApplication.getInstance(), "UBA_MUSIC_DOWNLOAD_FAILED_CDN");
                } else
                {
                    WindowHelper.reportEvent(VideoEditorApplication.getInstance(), "UBA_MUSIC_DOWNLOAD_FAILED_NORMAL");
                }
                break;
            case 1:
                if (useCdn)
                {
                    WindowHelper.reportEvent(VideoEditorApplication.getInstance(), "UBA_STICKER_DOWNLOAD_FAILED_CDN");
                } else
                {
                    WindowHelper.reportEvent(VideoEditorApplication.getInstance(), "UBA_STICKER_DOWNLOAD_FAILED_NORMAL");
                }
                break;
            default:
                break;
        }
    }

    private void saveGifMaterial()
    {
        // Registers a GIF material (category other than 0) as finished, without unpacking. The
        // stored row keeps the GIF's id in materialGiphyId, takes the bean's materialID as its
        // name and leaves its materialID empty.
        SiteInfoBean siteInfoBean = new SiteInfoBean();
        siteInfoBean.materialCategory = siteInfo.materialCategory;
        siteInfoBean.zipUrl = siteInfo.zipUrl;
        siteInfoBean.sFilePath = siteInfo.sFilePath;
        siteInfoBean.materialIcon = "";
        siteInfoBean.sFileName = siteInfo.sFileName;
        siteInfoBean.materialName = siteInfo.materialID;
        siteInfoBean.materialID = "";
        siteInfoBean.musicID = siteInfo.musicID;
        siteInfoBean.materialType = siteInfo.materialType;
        siteInfoBean.materialVerCode = 0;
        siteInfoBean.materialPrice = 0;
        siteInfoBean.materialPaper = "";
        siteInfoBean.materialTag = "";
        siteInfoBean.materialDetail = "";
        siteInfoBean.materialPubTime = "";
        siteInfoBean.materialIsNew = 0;
        siteInfoBean.materialPic = siteInfo.materialPic;
        siteInfoBean.materialSort = siteInfo.materialSort;
        siteInfoBean.itemList = "";
        siteInfoBean.fileSize = siteInfo.fileSize;
        siteInfoBean.downloadLength = siteInfo.downloadLength;
        siteInfoBean.state = 3;
        siteInfoBean.downloadstateHeader = 1;
        siteInfoBean.isFirstUrl = 1;
        siteInfoBean.logId = "";
        siteInfoBean.materialGiphyId = siteInfo.materialGiphyId;
        // Replaces the empty icon set above with the bean's own icon.
        siteInfoBean.materialIcon = siteInfo.materialIcon;
        VideoEditorApplication.getInstance().getProjectManager().materialDao.addMaterial(siteInfoBean);
        // The listener receives the original bean, not the stored copy, and must be non-null here.
        siteInfo.listener.onDownloadSuccess(siteInfo);
    }

    /**
     * Logs HTTP status codes of 400 and above seen by fetchFileSize.
     */
    private void logErrorCode(int responseCode)
    {
        Logger.error("SiteFileFetch", "Error Code : " + responseCode);
    }

    private void reportDownloadStats(final Map stats)
    {
        // Does nothing when statistics are off or no map was built. run creates the map only when
        // statsEnabled is true.
        if (!statsEnabled || stats == null)
        {
            return;
        }
        // An earlier measured duration is kept. Otherwise the time since startTime is taken now.
        if (!stats.containsKey("downDuration"))
        {
            stats.put("downDuration", (System.currentTimeMillis() - startTime));
        }
        // Sending runs on its own thread, so the caller does not wait on the network request. The
        // map is handed over and filled further there.
        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    // 判断下载是否超时
                    int delay = Integer.valueOf(stats.get("downDuration").toString()).intValue();
                    // downSize and downStatus must already be in the map. A missing key throws,
                    // the outer catch prints it, and nothing is sent.
                    int fileSize = Integer.valueOf(stats.get("downSize").toString()).intValue();
                    int state = Integer.valueOf(stats.get("downStatus").toString()).intValue();
                    // A download that took more than 20000 ms is marked as a timeout.
                    if (delay > 20000)
                    {
                        stats.put("isTimeout", 1);
                    } else
                    {
                        stats.put("isTimeout", 0);
                    }
                    if (state == 1)
                    { // 下载成功记录下载速率，失败或者取消下载不记录下载速率。
                        // Speed in KB per second, recorded for successful downloads only. Example:
                        // 2048000 bytes in 4000 ms gives 2000 KB / 4 s = 500. A zero duration is
                        // treated as 1 ms to avoid dividing by zero.
                        stats.put("downSpeed", Math.round(
                                (fileSize / 1024f) / ((delay == 0 ? 1 : delay) / 1000f)));
                    } else
                    {
                        stats.put("downSpeed", 0);
                    }
                    // The network type maps to code 1 for WIFI, 2 for 4G, 3 for 3G, 4 for 2G and 0
                    // for anything else. The raw string is sent as well.
                    String networkType = NetworkUtil.getNetworkType();
                    stats.put("networkType", networkType);
                    if (networkType == "WIFI")
                    {
                        stats.put("network", 1);
                    } else if (networkType == "4G")
                    {
                        stats.put("network", 2);
                    } else if (networkType == "3G")
                    {
                        stats.put("network", 3);
                    } else if (networkType == "2G")
                    {
                        stats.put("network", 4);
                    } else
                    {
                        stats.put("network", 0);
                    }
                    stats.put("lang", DeviceUtil.getLocaleTag(VideoEditorApplication.getInstance()));
                    // Debuggable builds also log the map and show it as a toast for 6000 ms.
                    if (Tools.isDebuggable(VideoEditorApplication.getInstance()))
                    {
                        try
                        {
                            Logger.info("SiteFileFetch", "xxw == " + stats.toString());
                            VideoEditorApplication.getInstance().showToast(stats.toString(), 6000);
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    // App version, package and os type 1 are added to a JSON copy of the map. If
                    // building the copy fails, the request is still made with a null string, and
                    // its outcome is only logged.
                    String statsStr = null;
                    try
                    {
                        JSONObject objectTemp = new JSONObject(stats);
                        objectTemp.put("appVersion", VideoEditorApplication.versionName);
                        objectTemp.put("appVerCode", VideoEditorApplication.versionCode);
                        objectTemp.put("pkgName", VideoEditorApplication.appPackageName);
                        objectTemp.put("osType", 1);
                        statsStr = objectTemp.toString();

                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    ApiClient.reqDownMaterialDataReport(statsStr, new AppStartConfigFetcher.RequestCallback()
                    {
                        @Override
                        public void onSuccess(Object result)
                        {
                            Logger.info("SiteFileFetch", "reqDownMaterialDataReport=" + result);
                        }

                        @Override
                        public void onFailed(String message)
                        {
                            Logger.info("SiteFileFetch", "reqDownMaterialDataReport=" + message);
                        }
                    });

                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    //素材下载成功后上报
    private void reportThemeDownload(final int materialType, final String logId, final int materialId, final String materialName)
    {
        // Sends the success report from a background thread. The JSON carries the app version,
        // locale, logId, a fresh request id and the numeric material id, while type and name are
        // passed as separate arguments. The result is counted as a report OK or report error
        // event.
        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    String paramStr = null;
                    try
                    {
                        JSONObject paramObj = new JSONObject();
                        paramObj.put("appVersion", VideoEditorApplication.versionName);
                        paramObj.put("appVerCode", VideoEditorApplication.versionCode);
                        paramObj.put("lang", VideoEditorApplication.locale);
                        paramObj.put("logId", logId);
                        paramObj.put("requestId", VSCommunityUtils.getRequestID());
                        paramObj.put("materialId", materialId);
                        paramObj.put("pkgName", VideoEditorApplication.appPackageName);
                        paramObj.put("osType", 1);
                        paramStr = paramObj.toString();

                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    ApiClient.reqReportThemeDownSuccess(materialType, materialName, paramStr, new AppStartConfigFetcher.RequestCallback()
                    {
                        @Override
                        public void onSuccess(Object result)
                        {
                            Logger.info("SiteFileFetch", "reqReportThemeDownSuccess=" + result);
                            WindowHelper.reportEvent(VideoEditorApplication.getInstance(), "MATERIAL_DOWNLOAD_SUC_REPORT_OK");
                        }

                        @Override
                        public void onFailed(String message)
                        {
                            Logger.info("SiteFileFetch", "reqReportThemeDownSuccess=" + message);
                            WindowHelper.reportEvent(VideoEditorApplication.getInstance(), "MATERIAL_DOWNLOAD_SUC_REPORT_ERROR");
                        }
                    });

                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Records remoteLength in the size file as a big-endian four-byte int, so the cast cuts
     * lengths above Integer.MAX_VALUE. It returns false on failure, which keeps sizeFileFailed
     * true so the next attempt rewrites the file. The user is told only once retryCount has
     * reached 3.
     */
    private boolean writeSizeFile()
    {
        try
        {
            dataStream = new DataOutputStream(ScopedOutputStreams.openOutput(sizeFile));
            dataStream.writeInt((int) remoteLength);
            dataStream.close();
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
            if (retryCount >= 3)
            {
                notifyError(e, tryAgainMessage);
            }
            return false;
        } catch (IOException e)
        {
            e.printStackTrace();
            // The stream may already be open when the write fails, so it is closed here.
            if (dataStream != null)
            {
                try
                {
                    dataStream.close();
                } catch (IOException e1)
                {
                    e1.printStackTrace();
                }
            }
            if (retryCount >= 3)
            {
                // Unlike the not-found case, this path checks free space to choose between the
                // full-storage and try-again messages.
                String errorMessage = getErrorMessage();
                notifyError(e, errorMessage);
            }
            return false;
        }
        return true;
    }

    /**
     * 增加已下载文件的长度
     */
    protected synchronized void updateProgress(int nRead)
    {
        // Synchronized like fetchFileSize, so both serialize on this fetch. Example: a resume
        // counted at 5000 plus a 1024-byte read gives 6024, while the file position is 6014
        // because of the 10-byte overlap.
        downloadedBytes += nRead;
        siteInfo.downloadLength = (int) downloadedBytes;
        // Progress is reported only while a listener is attached. A different listener is first
        // swapped for the application-wide one.
        if (siteInfo.listener != null)
        {
            if (siteInfo.listener != VideoEditorApplication.getInstance().downloadListener)
            {
                siteInfo.listener = VideoEditorApplication.getInstance().downloadListener;
            }
            siteInfo.listener.onDownloadProgress(siteInfo);
            // Marks this material's entry as 1 while bytes arrive. finishDownload later replaces
            // it with 3, or notifyError removes it.
            VideoEditorApplication.getInstance().getDownloadProgressMap().put(siteInfo.materialCategory == 0 ? siteInfo.materialID : siteInfo.materialGiphyId, 1);
        }
    }

    public String getErrorMessage()
    {
        // Picks the full-storage text when free space on the bean's storage is zero or less. place
        // 0 checks the SD card and uses sdFullMessage, place 1 checks internal storage and uses a
        // fixed internal-storage text, and any other place gets tryAgainMessage.
        String errorMessage = tryAgainMessage;
        if (siteInfo.place == 0)
        {
            long mShenyuPixel = MaterialCache.getSdFreeSize();
            if (mShenyuPixel <= 0)
            {
                errorMessage = sdFullMessage;
            }
        } else if (siteInfo.place == 1)
        {
            long mShenyuPixel = MaterialCache.getInternalFreeSize();
            if (mShenyuPixel <= 0)
            {
                errorMessage = "下载失败，手机存储空间已满";
            }
        }
        return errorMessage;
    }

    /**
     * 提示异常
     */
    public void notifyError(Exception e, String message)
    {
        // The notification callback and the listener are each told independently when present.
        // Only the listener branch removes the progress entry and cancels this fetch, so with no
        // listener the cancelled flag is unchanged.
        if (siteInfo.notification != null)
        {
            siteInfo.notification.onDownloadFailed(e, message, siteInfo);

        }
        if (siteInfo.listener != null)
        {
            siteInfo.listener.onDownloadFailed(e, message, siteInfo);
            VideoEditorApplication.getInstance().getDownloadProgressMap().remove(siteInfo.materialCategory == 0 ? siteInfo.materialID : siteInfo.materialGiphyId);
            cancelFetch();
        }
    }

    /**
     * Returns the expected length: -2 for an HTTP status of 400 or more, and -1 when the request
     * throws or the server gives no length. Otherwise it returns the server's length or, for GIF
     * materials, the size already on the bean. The request uses the default GET method with a
     * 20000 ms connect timeout and is disconnected after the headers are read.
     */
    public synchronized long fetchFileSize(Map statsParam)
    {
        int nFileLength = -1;
        HttpURLConnection connection = null;
        try
        {
            URL url = null;
            if (siteInfo.materialCategory == 0)
            {
                // The first request for a category 0 material gets a logId if it has none. All
                // branches then use the same zipUrl.
                if (siteInfo.isFirstUrl == 1)
                {
                    if (siteInfo.logId == null || "".equals(siteInfo.logId))
                    {
                        siteInfo.logId = VSCommunityUtils.getRequestID();//保存下载日志id
                    }
                    url = new URL(siteInfo.zipUrl);
                } else
                {
                    url = new URL(siteInfo.zipUrl);
                }
            } else
            {
                url = new URL(siteInfo.zipUrl);
            }
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(20000);
            // getResponseCode performs the request. Statistics record the code before any check.
            int responseCode = connection.getResponseCode();
            if (statsEnabled)
            {
                statsParam.put("responseCode", responseCode);
            }
            Logger.info("SiteFileFetch", "responseCode为" + responseCode);
            // A status of 400 or above is returned as -2, which run treats as a failed download
            // without retrying. isFirstUrl is left unchanged in that case.
            if (responseCode >= 400)
            {
                logErrorCode(responseCode);
                connection.disconnect();
                return -2;
            }
            // After a usable response, later calls skip the logId step.
            siteInfo.isFirstUrl = 0;
            if (siteInfo.materialCategory == 0)
            {
                // A "ContentLengths" header, when present, overrides the standard Content-Length.
                // getContentLength gives -1 when the server sends no length, and a non-numeric
                // header value throws into the catch below, which returns -1.
                String lengthStr = connection.getHeaderField("ContentLengths");
                if (lengthStr == null)
                {
                    nFileLength = connection.getContentLength();
                } else
                {
                    nFileLength = Integer.parseInt(lengthStr);
                }
            } else
            {
                // GIF materials use the size already on the bean and ignore the response headers.
                nFileLength = siteInfo.fileSize;
            }
            if (statsEnabled)
            {
                statsParam.put("responseLength", nFileLength);
            }
            connection.disconnect();
            Logger.info("SiteFileFetch", "nFileLength为" + nFileLength);

        } catch (Exception e)
        {
            e.printStackTrace();
            if (connection != null)
            {
                connection.disconnect();
            }
            // Errors before the third failed attempt stay silent and just return -1.
            if (retryCount >= 3)
            {
                notifyError(e, tryAgainMessage);
            }
        }
        Logger.info("SiteFileFetch", "getFileSize" + nFileLength);
        return nFileLength;
    }

    public void cancelFetch()
    {
        cancel();
    }

    /**
     * Only raises the flag. The read loop stops after writing the chunk it holds, and a thread
     * that has not started yet sees the flag at the start of run.
     */
    public void cancel()
    {
        cancelled = true;
    }

    @Override
    public void run()
    {
        // A cancelled fetch, or a bean already finished (state 3, as after the constructor
        // completed it), ends the thread here. Anything stop() throws is swallowed, and the return
        // ends the thread.
        if (cancelled || siteInfo.state == 3)
        {
            try
            {
                stop();
            } catch (Throwable t)
            {
            }
            return;
        }
        //类型12不上报统计
        statsEnabled = siteInfo.materialType != 12 ? VideoEditorApplication.isLiteVersion() : false;
        // useCdn is true only for a ".cloudfront" URL, which also gets cdnType 1. The two dynamic
        // domain markers give cdnType 2 with useCdn false. Example: a URL containing
        // cdnzonedynamic is counted as a normal download in success and failure events.
        useCdn = false;
        if (siteInfo.zipUrl.contains(".cloudfront"))
        {
            useCdn = true;
            cdnType = 1;
        } else if (siteInfo.zipUrl.contains("cdnzonedynamic") || siteInfo.zipUrl.contains("cdnconfdynamic"))
        {
            cdnType = 2;
        } else
        {
            cdnType = 0;
        }
        Map statsParam = null;
        // Statistics start with type, id and CDN kind, plus isRange 1 when the bean already holds
        // downloaded bytes.
        if (statsEnabled)
        {
            statsParam = new HashMap();
            statsParam.put("materialType", siteInfo.materialType);
            statsParam.put("materialId", siteInfo.materialID);
            statsParam.put("isCdn", cdnType);
            if (siteInfo.downloadLength > 0)
            {
                statsParam.put("isRange", 1);
            } else
            {
                statsParam.put("isRange", 0);
            }
            startTime = System.currentTimeMillis();
        }
        // Failed attempts count toward 3. Finishing and fatal cases return from inside the loop.
        while (retryCount < 3)
        {
            InputStream inStream = null;
            int nRead;
            HttpURLConnection connection = null;
            try
            {
                // With a partial file, the length is fetched only if it is still unknown. An equal
                // byte count means nothing is left to fetch, so only a zero-byte progress update
                // is sent before returning.
                if (!sizeFileFailed)
                {
                    if (remoteLength == -1 || remoteLength == 0)
                    {
                        remoteLength = fetchFileSize(statsParam);
                    }
                    if (downloadedBytes == remoteLength)
                    {
                        updateProgress(0);
                        return;
                    }
                } else
                {
                    Logger.info("SiteFileFetch", "siteInfoBean.fileSize" + siteInfo.fileSize);
                    // Fresh downloads fetch the length on every attempt until the size file is
                    // written successfully.
                    remoteLength = fetchFileSize(statsParam);
                    Logger.info("SiteFileFetch", "nFileLength" + remoteLength);
                    sizeFileFailed = !writeSizeFile();
                }

                // An unknown, zero or HTTP-error length ends the download at once, without using
                // the retry budget.
                if (remoteLength == -1 || remoteLength == 0 || remoteLength == -2)
                {
                    if (statsEnabled)
                    {
                        statsParam.put("downStatus", 0);
                        statsParam.put("downSize", siteInfo.downloadLength);
                        reportDownloadStats(statsParam);
                    }
                    reportDownloadFailed();
                    notifyError(null, tryAgainMessage);
                    return;
                }
                // The server's length replaces the bean's fileSize, cast to int.
                siteInfo.fileSize = (int) remoteLength;
                // A bean already in state 1 makes this thread end here without downloading.
                // Otherwise state 0 is set for the transfer.
                if (siteInfo.state == 1)
                {
                    return;
                }
                siteInfo.state = 0;
                // A bean without a listener gets the application-wide one, so progress and results
                // have a receiver.
                if (siteInfo.listener == null)
                {
                    siteInfo.listener = VideoEditorApplication.getInstance().downloadListener;
                }
                // Resumes back up 10 bytes and fetch them again, while downloadedBytes is not
                // lowered. Example: 5000 of 10000 bytes on disk gives downloadLength 4990 and the
                // range bytes=4990-10000. After 5010 more bytes the count is 10010, and the check
                // in the read loop stops it. A fresh download starting at 0 skips this.
                if (siteInfo.downloadLength > 10)
                {
                    siteInfo.downloadLength -= 10;
                }
                //判断gif是否存在，存在则先删除
                if (siteInfo.materialCategory != 0)
                {
                    // GIF materials are written to sFileName plus ".gif". Any existing GIF is
                    // deleted before the writer opens.
                    File gifFile = new File(siteInfo.sFilePath, siteInfo.sFileName + ".gif");
                    if (gifFile.exists())
                    {
                        try
                        {
                            FileUtil.deleteFile(gifFile);
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                // The target is the archive for category 0 and the .gif otherwise, with
                // downloadLength passed as its offset.
                fileAccess = new FileAccess(siteInfo.sFilePath + File.separator + (siteInfo.materialCategory == 0 ? siteInfo.sFileName : siteInfo.sFileName + ".gif"), siteInfo.downloadLength);
                URL url = null;
                if (siteInfo.materialCategory == 0)
                {
                    url = new URL(siteInfo.zipUrl);
                } else
                {
                    url = new URL(siteInfo.zipUrl);
                }
                connection = (HttpURLConnection) url.openConnection();
                // Request headers are a fixed User-Agent, the current time in milliseconds, the
                // bean's download state header, and a byte range from downloadLength to fileSize.
                connection.setRequestMethod("GET");
                connection.setRequestProperty("User-Agent", "NetFox");
                connection.setRequestProperty("Timestamp", System.currentTimeMillis() + "");
                connection.setRequestProperty("Downloadstate", siteInfo.downloadstateHeader + "");
                String sProperty = "bytes=" + siteInfo.downloadLength + "-" + siteInfo.fileSize;
                connection.setRequestProperty("RANGE", sProperty);
                connection.setConnectTimeout(20000);
                connection.setReadTimeout(20000);
                Logger.info("SiteFileFetch", "sProperty为" + sProperty);
                // Opening the stream sends the request. Timeouts of 20000 ms apply to connecting
                // and to each read.
                inStream = connection.getInputStream();
                siteInfo.setFlagProcess(1);
                byte[] buffer = new byte[1024];
                // A stream was obtained, so the failure counter starts again at 0.
                retryCount = 0;
                long currtime = System.currentTimeMillis();
                // Reading happens only when the resume point does not exceed the expected size.
                if (siteInfo.downloadLength <= siteInfo.fileSize)
                {
                    while ((nRead = inStream.read(buffer, 0, buffer.length)) != -1)
                    {
                        Logger.info("SiteFileFetch", "nRead" + nRead);
                        Logger.info("SiteFileFetch", "fileSize:" + siteInfo.fileSize + "  downloadLength:" + siteInfo.downloadLength);
                        // Each chunk is written before the cancel check, so a cancel leaves that
                        // chunk on disk in the partial file.
                        fileAccess.write(buffer, 0, nRead);
                        // On cancel the stream is closed and the thread ends. The finally block
                        // still closes fileAccess.
                        if (cancelled)
                        {
                            try
                            {
                                inStream.close();
                                stop();
                            } catch (Throwable t)
                            {
                            }
                            return;
                        }
                        // Both branches count the chunk the same way. The timer only restarts
                        // every 400 ms.
                        if (System.currentTimeMillis() - currtime > 400)
                        {
                            updateProgress(nRead);
                            currtime = System.currentTimeMillis();
                        } else
                        {
                            updateProgress(nRead);
                        }
                        // updateProgress has counted this read already; on a resume the count
                        // runs 10 bytes ahead of the file (the re-read overlap).
                        if (siteInfo.fileSize == siteInfo.downloadLength - 10)
                        {
                            break;
                        }
                    }

                    // 读取中途达到文件长度，直接完成
                    if (nRead != -1)
                    {
                        // The loop broke because the overlap-adjusted count reached fileSize, not
                        // because the stream ended. cancelled is set to mark this fetch done, and
                        // this path finishes without sending statistics.
                        cancelled = true;
                        try
                        {
                            inStream.close();
                        } catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                        connection.disconnect();
                        String strNewFileName = siteInfo.sFilePath + File.separator + siteInfo.sFileName;
                        // Only category 0 archives are unpacked. GIF downloads are registered as
                        // they are.
                        if (siteInfo.materialCategory == 0)
                        {
                            //解压
                            try
                            {
                                String newFileSubName = strNewFileName + "material";
                                try
                                {
                                    if (siteInfo.materialType == 5 || siteInfo.materialType == 6 || this.siteInfo.materialType == 14)
                                    {
                                        FileUtil.clearDirectory(newFileSubName);
                                    }
                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                ZipUtil.unzip(strNewFileName, newFileSubName, true);
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                                reportDownloadFailed();
                                notifyError(e, getErrorMessage());
                                return;
                            }
                        }
                        if (siteInfo.materialCategory == 0)
                        {
                            finishDownload(siteInfo, strNewFileName);
                        } else
                        {
                            //gif素材类型
                            saveGifMaterial();
                        }
                        return;
                    }
                }
                // The stream reached its end. It is closed and the connection released before the
                // byte count is checked.
                if (inStream != null)
                {
                    inStream.close();
                }
                connection.disconnect();
                //false是下载完了 true是没下载完
                if (siteInfo.fileSize > siteInfo.downloadLength)
                {
                    // Fewer bytes than fileSize means the server stopped early. The next pass
                    // requests the rest from the updated downloadLength.
                    this.retryCount++;
                    if (this.retryCount < 3)
                    {
                        continue;
                    }
                    notifyError(null, tryAgainMessage);
                }
                //下载完成
                if (statsEnabled)
                {
                    // Duration is measured here, so the unzip time below is not included.
                    statsParam.put("downDuration", (System.currentTimeMillis() - startTime));
                    statsParam.put("downSize", siteInfo.downloadLength);
                }
                // Same completion as the early-finish branch, but statistics are sent with status
                // 1 afterwards.
                String strNewFileName = siteInfo.sFilePath + File.separator + siteInfo.sFileName;
                if (siteInfo.materialCategory == 0)
                {
                    //解压
                    try
                    {
                        String newFileSubName = strNewFileName + "material";
                        try
                        {
                            if (siteInfo.materialType == 5 || siteInfo.materialType == 6 || this.siteInfo.materialType == 14)
                            {
                                FileUtil.clearDirectory(newFileSubName);
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        ZipUtil.unzip(strNewFileName, newFileSubName, true);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        reportDownloadFailed();
                        notifyError(e, getErrorMessage());
                        return;
                    }
                }
                if (siteInfo.materialCategory == 0)
                {
                    finishDownload(siteInfo, strNewFileName);
                } else
                {
                    //gif素材类型
                    saveGifMaterial();
                }
                if (statsEnabled)
                {
                    statsParam.put("downStatus", 1);
                    reportDownloadStats(statsParam);
                }
                return;
            } catch (ProtocolException e)
            {
                // A ProtocolException stops the fetch. If the file on disk already reaches the
                // recorded size, the download is completed as in the constructor; otherwise it
                // fails without retrying.
                this.cancelled = true;
                e.printStackTrace();
                //判断fiszie
                int fiSize = MaterialCache.readFileSize(siteInfo.sFilePath + File.separator + siteInfo.sFileName);
                Logger.info("SiteFileFetch", "fiszie为" + fiSize);
                if (fiSize > 0 && tmpFile.length() >= fiSize)
                {
                    if (statsEnabled)
                    {
                        statsParam.put("downDuration", (System.currentTimeMillis() - startTime));
                        statsParam.put("downSize", siteInfo.downloadLength);
                    }
                    String newFileName = this.siteInfo.sFilePath + File.separator + this.siteInfo.sFileName;
                    if (this.siteInfo.materialCategory == 0)
                    {
                        try
                        {
                            String newFileSubName = newFileName + "material";
                            try
                            {
                                if (siteInfo.materialType == 5 || siteInfo.materialType == 6 || this.siteInfo.materialType == 14)
                                {
                                    FileUtil.clearDirectory(newFileSubName);
                                }
                            } catch (Exception e1)
                            {
                                e1.printStackTrace();
                            }
                            ZipUtil.unzip(newFileName, newFileSubName, true);
                        } catch (Exception e1)
                        {
                            e1.printStackTrace();
                            reportDownloadFailed();
                            notifyError(e1, getErrorMessage());
                            return;
                        }
                    }
                    // Only category 0 is unpacked and registered on this path.
                    if (this.siteInfo.materialCategory == 0)
                    {
                        finishDownload(this.siteInfo, newFileName);
                    }
                    if (statsEnabled)
                    {
                        statsParam.put("downStatus", 1);
                        reportDownloadStats(statsParam);
                    }
                    return;
                }
                reportDownloadFailed();
                notifyError(e, tryAgainMessage);
                return;
            } catch (IOException e)
            {
                e.printStackTrace();
                // Without a partial file on disk there is nothing to resume, so the error is
                // reported at once.
                if (tmpFile == null || !tmpFile.exists())
                {
                    notifyError(e, tryAgainMessage);
                    return;
                }
                try
                {
                    // A 200 ms pause comes before the next attempt. Once retryCount reaches 3 the
                    // failure is reported below and the loop condition ends the retries.
                    Thread.sleep(200);
                } catch (InterruptedException e1)
                {
                    e1.printStackTrace();
                }
                retryCount++;
                if (inStream != null)
                {
                    try
                    {
                        inStream.close();
                    } catch (IOException e1)
                    {
                        e1.printStackTrace();
                    }
                }
                if (retryCount >= 3)
                {
                    if (statsEnabled)
                    {
                        statsParam.put("downStatus", 0);
                        statsParam.put("downSize", siteInfo.downloadLength);
                        reportDownloadStats(statsParam);
                    }
                    reportDownloadFailed();
                    notifyError(e, getErrorMessage());
                }
            } catch (Exception e)
            {
                // Any other exception is retried the same way, but without the partial-file check
                // and always with the try-again message.
                try
                {
                    Thread.sleep(200);
                } catch (InterruptedException e1)
                {
                    e1.printStackTrace();
                }
                retryCount++;
                if (inStream != null)
                {
                    try
                    {
                        inStream.close();
                    } catch (IOException e1)
                    {
                        e1.printStackTrace();
                    }
                }
                if (retryCount >= 3)
                {
                    if (statsEnabled)
                    {
                        statsParam.put("downStatus", 0);
                        statsParam.put("downSize", siteInfo.downloadLength);
                        reportDownloadStats(statsParam);
                    }
                    reportDownloadFailed();
                    notifyError(e, tryAgainMessage);
                }
            } finally
            {
                // Runs after every attempt, including returns and continue, so the writer for that
                // attempt is closed before the next one opens its own.
                if (fileAccess != null)
                {
                    fileAccess.close();
                }
            }
        }
    }

}
