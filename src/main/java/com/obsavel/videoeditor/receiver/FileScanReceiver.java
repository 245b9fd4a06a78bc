/*
 * Scans the media store for photos and videos under the DCIM and app Photo folders. It groups the
 * photos into daily moments by modified date and stores the groups that qualify. It then shows a
 * notification that opens a prebuilt project made from one stored moment. runDailyScan checks a
 * preference flag and a per-day preference, stores the context, a Handler, todayDate and
 * deviceName, and starts scanInBackground, which runs collectMoments on a new thread or on the
 * calling thread. collectMoments fills the shared fields albums and allImages through queryAlbums,
 * lets processMomentGroups save moments and choose a message type, and passes that type to the
 * listener. The listener, RecentScanCallback, then calls sendNotification, which builds a
 * MediaDatabase and applies theme music through applyThemeMusic.
 */
package com.obsavel.videoeditor.receiver;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.FileScanNotificationOpenActivity;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.tool.Album;
import com.obsavel.videoeditor.tool.ImageDetailInfo;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.MomentsInfo;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.media.cache.ImageLoader;
import listener.OnScanListener;
import app.audiomix.FileManager;
import app.audiomix.FxManager;
import app.audiomix.LoginRewardNotifier;
import app.database.MomentStore;
import app.storage.MediaPlayerSources;
import entity.ThemeEntity;
import app.util.DeviceUtil;
import util.FileUtil;
import app.util.TimeUtil;

import org.json.JSONObject;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.VideoEditData;

public class FileScanReceiver {

    /**
     * Created in runDailyScan on the calling thread; RecentScanCallback posts sendNotification
     * through it, so it must be set before a scan finishes.
     */
    Handler handler;
    /**
     * Lowercased "hardware,model"; scanInBackground and RecentScanCallback check it for one vendor
     * substring to decide whether to stay on the current thread.
     */
    String deviceName;
    /**
     * Today's date as yyyy-MM-dd, set in runDailyScan; it is the per-day preference key and the
     * date for the today fallback in collectMoments, which throws and stops the scan if it is
     * still null.
     */
    private String todayDate;
    /**
     * Set in runDailyScan; applyThemeMusic and processMomentGroups read this field rather than a
     * parameter.
     */
    private Context context;

    /**
     * Loads and applies the theme with the given id, then gives the project the theme's music only
     * when it has no music yet or just an earlier theme track; otherwise it adjusts the existing
     * tracks. Any failure while adding the music is printed and leaves the theme applied without
     * music.
     */
    private void applyThemeMusic(MediaDatabase mediaDB,int saveThemeId) {
        mediaDB.titleEntity = null;
        ThemeEntity themeEntity=FxManager.loadFxTheme(saveThemeId,0,"",mediaDB,context);
        mediaDB.initThemeU3D(themeEntity,true,false,false);
        mediaDB.setThemeU3dEntity(themeEntity);
        ArrayList<SoundEntity> musicList = mediaDB.getSoundList();
        // For example, a sound list with a single theme track is replaced, while a single user
        // track falls to the else branch and is stretched to the new total duration.
        if(themeEntity!=null
                &&(musicList==null||
                (musicList.size()==0||(musicList.size()==1&&musicList.get(0).isTheme)))
                &&!TextUtils.isEmpty(themeEntity.musicConfig)){
            try {
                String themeMusicPath = "";
                String themeMusicName = "";
                int duration = 0;
                if(musicList!=null){
                    musicList.clear();
                    mediaDB.upCameraClipAudio();
                }
                // Read after the old tracks are cleared, so the theme track runs from 0 to the
                // project's current total duration.
                int endTime = mediaDB.getTotalDuration();
                // musicConfig is either a JSON object holding a relative "path" plus localized
                // names, or a key into the raw fx file map handled in the else branch.
                if(themeEntity.musicConfig.startsWith("{")&&themeEntity.musicConfig.endsWith("}")){
                    JSONObject configObj = new JSONObject(themeEntity.musicConfig);
                    themeMusicPath = themeEntity.u3dThemePath+configObj.getString("path");
                    File musicFile = new File(themeMusicPath);
                    // A missing music file returns at once; the theme stays applied but gets no
                    // soundtrack.
                    if(!musicFile.exists()){
                        return;
                    }
                    String localeTag = DeviceUtil.getDefaultLocaleTag();
                    String language = DeviceUtil.getLanguage();
                    // Name lookup order is the full locale tag, then the language, then "en"; if
                    // none is present the track name stays empty.
                    if(!configObj.isNull(localeTag)){
                        themeMusicName = configObj.getString(localeTag);
                    }else if(!configObj.isNull(language)){
                        themeMusicName = configObj.getString(language);
                    }else if(!configObj.isNull("en")){
                        themeMusicName = configObj.getString("en");
                    }
                    // MediaPlayer.create returns null when it cannot open the file, so getDuration
                    // throws and the catch retries with an explicitly prepared player, which is
                    // released in every case.
                    try {
                        MediaPlayer player = MediaPlayer.create(context, Uri.parse(themeMusicPath));
                        duration = player.getDuration();
                        player.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                        //recreate the player
                        MediaPlayer player = new MediaPlayer();
                        try {
                            MediaPlayerSources.setPlayerDataSource(player, themeMusicPath);
                            player.prepare();
                            duration = player.getDuration();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        } finally {
                            player.release();
                        }
                    }
                    // A duration of 0 means both probes failed, so no track is added.
                    if (duration > 0) {
                        mediaDB.addClipAudio(themeMusicName, themeMusicPath, 0, duration, duration, true, 0, endTime, false, true);
                    }
                }else{
                    // Map entries give fileName, musicName and duration as strings; a non-numeric
                    // duration throws and the outer catch swallows it.
                    @SuppressWarnings("unchecked")
                    Map<String, String> timelineVn = VideoEditorApplication.getFxRawFiles().get(themeEntity.musicConfig);
                    if(timelineVn != null) {
                        String musicPath = FileManager.getMusicPreloadDir() + (String) timelineVn.get("fileName");
                        if(new File(musicPath).exists()){
                            duration = Integer.valueOf((String) timelineVn.get("duration")) ;
                            mediaDB.addClipAudio(((String) timelineVn.get("musicName")), musicPath, 0, duration, duration, true, 0, endTime, false, true);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            // Reached when there is no theme, no music config, or user music: a lone theme track
            // is removed, a lone non-camera track is stretched to the total duration, and any
            // other case calls addCameraClipAudio.
            if(musicList!=null&&musicList.size() > 0){
                if(musicList.size()==1&&musicList.get(0).isTheme){
                    mediaDB.getSoundList().clear();
                }else if(musicList.size()==1&&!musicList.get(0).isCamera){
                    mediaDB.getSoundList().get(0).gVideoEndTime=mediaDB.getTotalDuration();
                }else {
                    mediaDB.addCameraClipAudio();
                }
            }
        }
    }

    /**
     * Folder path to album; reset on each queryAlbums call and shared by both cursor passes, so a
     * video in a folder that already has an image album is added to that album.
     */
    private LinkedHashMap<String, Album> albums;
    /**
     * Every accepted image and video from both passes in cursor order, images first;
     * collectMoments reads this field instead of the return value of queryAlbums.
     */
    private List<ImageDetailInfo> allImages;

    /**
     * Queries images and then videos, building albums and allImages through buildAlbumsFromCursor,
     * then orders each album's media newest first.
     */
    private List<Album> queryAlbums(Context context) {
        albums = new LinkedHashMap<>();
        allImages = new ArrayList<>();

        ContentResolver contentResolver = context.getContentResolver();
        List<Album> albumList = new ArrayList<>();

        //相册
        final String DCIM_DIR =
                android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator;
        final String PHOTO_DIR =
                FileManager.getStorageRootDir() + File.separator + "Photo" + File.separator;

        // End of today in seconds, because DATE_MODIFIED is stored in seconds; any time today
        // becomes 23:59:59.999 today divided by 1000, so files dated after today are excluded.
        Calendar calen = Calendar.getInstance();
        calen.setTimeInMillis(System.currentTimeMillis());
        calen.set(Calendar.HOUR_OF_DAY, 23);
        calen.set(Calendar.MINUTE, 59);
        calen.set(Calendar.SECOND, 59);
        calen.set(Calendar.MILLISECOND, 999);
        long curTime = calen.getTimeInMillis()/1000;
        // A LIKE prefix plus '%' matches everything below the folder, subfolders included; the
        // extension clauses keep only jpg, jpeg, png and bmp.
        final String WHERE = "(" + MediaStore.MediaColumns.DATA + " LIKE  '" + DCIM_DIR + "%' or " + MediaStore.MediaColumns.DATA + " LIKE  '" + PHOTO_DIR + "%') and " + MediaStore.MediaColumns.DATE_MODIFIED
                + " <= " + curTime + " and (" + MediaStore.MediaColumns.DATA + " LIKE  '%.jpg' or " + MediaStore.MediaColumns.DATA + " LIKE  '%.jpeg' or " + MediaStore.MediaColumns.DATA + " LIKE  '%.png' or " + MediaStore.MediaColumns.DATA + " LIKE  '%.bmp')";

        // Newest first; mediatype 1 marks images.
        Cursor imageCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, WHERE, null, MediaStore.MediaColumns.DATE_MODIFIED + " desc");
        List<Album> imageAlbums = buildAlbumsFromCursor(imageCursor, 1);

        final String WHERE2 = "(" + MediaStore.MediaColumns.DATA + " LIKE  '" + DCIM_DIR + "%' or " + MediaStore.MediaColumns.DATA + " LIKE  '" + PHOTO_DIR + "%') and " + MediaStore.MediaColumns.DATE_MODIFIED
                + " <= " + curTime + "  and (" + MediaStore.MediaColumns.DATA + " LIKE  '%.mp4' or " + MediaStore.MediaColumns.DATA + " LIKE  '%.3gp' or " + MediaStore.MediaColumns.DATA + " LIKE  '%.m4v')";

        // Runs after the image pass on the same albums map; mediatype 0 marks videos and makes
        // buildAlbumsFromCursor read DURATION.
        Cursor videoCursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, WHERE2, null, MediaStore.MediaColumns.DATE_MODIFIED + " desc");
        List<Album> videoAlbums = buildAlbumsFromCursor(videoCursor, 0);
        // Video albums come first. An image album is appended unless videoAlbums already has an album
        // with the same folder, in which case its images and count are added to that album.
        albumList.addAll(videoAlbums);
        for (Album imageAlbum : imageAlbums) {
            boolean merged;
            merged = false;
            for (Album videoAlbum : videoAlbums) {
                if (videoAlbum.folderPath.equals(imageAlbum.folderPath)) {
                    videoAlbum.images.addAll(imageAlbum.images);
                    videoAlbum.sortOrder = 1;
                    videoAlbum.imageCount += imageAlbum.imageCount;
                    merged = true;
                    break;
                }
            }
            if (!merged) {
                albumList.add(imageAlbum);
            }
        }
        for (Album b : albumList) {
            // rhs is compared with lhs, so the order is descending: times 100 and 200 sort as 200,
            // 100.
            Collections.sort(b.images, new Comparator<ImageDetailInfo>() {
                @Override
                public int compare(ImageDetailInfo lhs, ImageDetailInfo rhs) {
                    Long a = rhs.time_modified;
                    Long b = lhs.time_modified;
                    return a.compareTo(b);
                }
            });
        }
        return albumList;
    }

    /**
     * Walks the cursor, turns each accepted row into an ImageDetailInfo, files it under its
     * folder's album in the shared map and in allImages, and returns only the albums first created
     * in this pass. An empty cursor gives an empty list and is still closed.
     */
    private List<Album> buildAlbumsFromCursor(Cursor imageCursor, int mediatype) {
        List<Album> albumList = new ArrayList<>();
        if (imageCursor.moveToFirst()) {
            int photoIndex = imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int photoPathIndex = imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int photoNameIndex = imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            // 仅校验该列存在，缺失时抛出异常
            imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
            int fileDataIndex = imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);
            final String DCIM_DIR =
                    android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator;
            do {
                int _id = imageCursor.getInt(photoIndex);
                String path = imageCursor.getString(photoPathIndex);
                // The folder path is cut at the last slash, so rows without one are skipped.
                if (path.indexOf("/") == -1) {
                    continue;
                }
                // Files whose size reads as 0 are left out.
                if (FileUtil.getFileSize(path) == 0) {
                    continue;
                }
                // Leaves out DCIM entries starting with "V" and the app's own folder;
                // collectMoments applies the same exclusion again.
                if(path.startsWith(DCIM_DIR+"V")||path.startsWith(DCIM_DIR+FileManager.getAppFolderName())){
                    Logger.info("FileScanReceiver", "buildMediaCursor path continue : " + path);
                    continue;
                }
                String name = imageCursor.getString(photoNameIndex);
                String bucket = imageCursor.getString(photoNameIndex);

                long fileData = imageCursor.getLong(fileDataIndex);
                long time = 0;
                // Only videos read DURATION; images keep time 0.
                if(mediatype != 1) {
                    time = imageCursor.getLong(imageCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                }
                ImageDetailInfo imageInfo = new ImageDetailInfo();
                imageInfo.mediatype = mediatype;
                imageInfo.id = _id;
                imageInfo.path = path;
                imageInfo.time_modified = fileData;
                imageInfo.time = time;
                if(name != null) {
                    imageInfo.name = name;
                }else {
                    imageInfo.name = "";
                }

                // collectMoments groups by this string and processMomentGroups parses it as
                // yyyy-MM-dd, so TimeUtil must keep that format or the scan ends at a
                // ParseException.
                imageInfo.imageDate = TimeUtil.formatDate(fileData);

                // Example: /x/DCIM/Camera/a.jpg gives the folder /x/DCIM/Camera.
                String folderPath = path.substring(0, path.lastIndexOf("/"));
                Album album;
                if (albums.containsKey(folderPath)) {
                    album = albums.get(folderPath);
                } else {
                    // The first row seen for a folder supplies its cover; with the descending
                    // query that is its newest file in this pass.
                    album = new Album();
                    album.coverId = _id;
                    album.albumName = bucket;
                    album.folderPath = folderPath;
                    album.coverPath = path;
                    album.images = new ArrayList<ImageDetailInfo>();
                    albums.put(folderPath, album);
                    albumList.add(album);
                }
                // Count and lists grow for every accepted row, whether the album is new or
                // existing.
                album.imageCount++;
                album.images.add(imageInfo);
                allImages.add(imageInfo);
            } while (imageCursor.moveToNext());
        }
        imageCursor.close();
        return albumList;
    }

    /**
     * Sorts each date group against the latest stored moment and saves what qualifies. It returns
     * 0 if nothing was saved, 1 for a new moment saved with no moment to compare against, 2 for
     * images added to the latest moment's day, and 3 for a moment saved for a newer date. Each
     * saving group overwrites the result, and HashMap iteration order is unspecified.
     */
    private int processMomentGroups(HashMap<String, MomentsInfo> dateTimeMomentHashMap, boolean isFileScanOpenActivity, MomentsInfo latestMoment) throws Exception {
        MomentsInfo m;
        int momentNotificationMsgType = 0;
        for (HashMap.Entry<String, MomentsInfo> entry : dateTimeMomentHashMap.entrySet()) {
            m = entry.getValue();

            Logger.info("FileScanReceiver", "m.dateStr:" + m.dateStr
                    + " , m.pictureCount:" + m.pictureCount);
            // Starts at 0 for each group, so the first image passes the 10-second check unless its
            // timestamp is within 10 of zero.
            long lastImageModifyLong = 0;
            //没有可比较的最新片段时，只需要判断是否有10张以上照片
            if (!isFileScanOpenActivity || latestMoment == null) {
                if (m.pictureCount >= 10) {
                    List<ImageDetailInfo> savedImages = new ArrayList<ImageDetailInfo>();
                    List<ImageDetailInfo> tempImages = m.images;
                    for (ImageDetailInfo image : tempImages) {
                        //只取与上一张时间差值不小于10秒的照片
                        if (Math.abs(image.time_modified - lastImageModifyLong) >= 10) {
                            savedImages.add(image);
                            lastImageModifyLong = image.time_modified;
                        }
                    }
                    // A group with at least 10 raw images can still fail here once thinning drops
                    // it below 10.
                    if (savedImages.size() >= 10) {
                        for (ImageDetailInfo image : savedImages) {
                            image.imageType = 1;
                            MomentStore.getInstance(context).saveImage(image);
                        }
                        // The moment is saved with its raw pictureCount, not the number of thinned
                        // images.
                        MomentStore.getInstance(context).saveMoment(m);
                        momentNotificationMsgType = 1;
                    }
                }
                continue;
            }

            //早于最新片段日期的分组跳过
            Date compareDate = new SimpleDateFormat("yyyy-MM-dd").parse(m.dateStr);
            Date latestDate = new SimpleDateFormat("yyyy-MM-dd").parse(latestMoment.dateStr);

            if (compareDate.getTime() < latestDate.getTime()) {
                continue;
            }

            // Same day as the latest moment: only new images that survive thinning are added to
            // it, with no minimum count.
            if (latestMoment.dateStr.equals(m.dateStr)) {

                List<ImageDetailInfo> savedImages = MomentStore.getInstance(context).getCachedImages(latestMoment.dateStr);
                List<ImageDetailInfo> tempImages = m.images;
                int addImages = 0;
                if (savedImages != null && savedImages.size() > 0) {
                    // Seeds thinning with the newest cached image's time, so new images within 10
                    // seconds of it are dropped.
                    lastImageModifyLong = savedImages.get(0).time_modified;
                }
                for (ImageDetailInfo image : tempImages) {
                    //只取与上一张时间差值不小于10秒的照片
                    if (Math.abs(image.time_modified - lastImageModifyLong) >= 10) {
                        // The marker moves even when the image later turns out to be saved
                        // already, and that still affects the spacing check for the images after
                        // it.
                        lastImageModifyLong = image.time_modified;
                    }else {
                        continue;
                    }
                    boolean alreadySaved = false;
                    for (ImageDetailInfo tmpImages : savedImages) {
                        if (image.path.equals(tmpImages.path)) {
                            alreadySaved = true;
                            break;
                        }
                    }
                    if (!alreadySaved) {
                        image.imageType = 1;
                        MomentStore.getInstance(context).saveImage(image);
                        addImages++;
                        momentNotificationMsgType = 2;
                    }
                }
                // The stored moment's count grows by the number of images actually added.
                if (addImages > 0) {
                    latestMoment.pictureCount += addImages;
                    MomentStore.getInstance(context).updateMoment(latestMoment);
                }
            } else {

                // A date newer than the latest moment follows the same rule as a first moment but
                // reports type 3.
                if (m.pictureCount >= 10) {
                    List<ImageDetailInfo> savedImages = new ArrayList<ImageDetailInfo>();
                    List<ImageDetailInfo> tempImages = m.images;
                    for (ImageDetailInfo image : tempImages) {
                        //只取与上一张时间差值不小于10秒的照片
                        if (Math.abs(image.time_modified - lastImageModifyLong) >= 10) {
                            savedImages.add(image);
                            lastImageModifyLong = image.time_modified;
                        }
                    }
                    if (savedImages.size() >= 10) {
                        for (ImageDetailInfo image : savedImages) {
                            image.imageType = 1;
                            MomentStore.getInstance(context).saveImage(image);
                        }
                        MomentStore.getInstance(context).saveMoment(m);
                        momentNotificationMsgType = 3;
                    }
                }
            }
        }
        return momentNotificationMsgType;
    }

    /**
     * Always runs the scan for the notification flow with RecentScanCallback as the listener; the
     * returned 1 is constant.
     */
    private int startScan(Context context) {
        scanInBackground(context, true, new RecentScanCallback(this, context));
        return 1;
    }

    /**
     * Loads the moment for dateStr, or the latest one when dateStr is null, and builds a project
     * from its images. Videos are trimmed, theme music is added, and a notification opening that
     * project is shown unless one was shown within the last 24 hours. It returns early when there
     * is no moment, no images or no usable clip.
     */
    final void sendNotification(Context context, String dateStr) {

        MomentsInfo latestMoment = null;
        if (dateStr == null) {
            latestMoment = MomentStore.getInstance(context).getLatestMoment();
        } else {
            latestMoment = MomentStore.getInstance(context).getMomentByDate(dateStr);
        }
        if (latestMoment != null) {
            Logger.info("FileScanReceiver", "sendNotification latestMoment.dateStr:" + latestMoment.dateStr);
        } else {
            return;
        }

        //获取所有照片
        List<ImageDetailInfo> imageList = MomentStore.getInstance(context).getImagesByDate(latestMoment.dateStr,false);
        if (imageList == null || imageList.size() == 0) {
            return;
        }

        final String mComrpAppRootPath = FileManager.getOutputDir(3);
        final String mSdkDir = VideoEditorApplication.getWorkDir();
        File mComrpAppRootDir = new File(mComrpAppRootPath);
        // The output directory is created before MediaDatabase is built on it.
        if (!mComrpAppRootDir.exists()) {
            mComrpAppRootDir.mkdirs();
        }
        MediaDatabase mediaDB = new MediaDatabase(mComrpAppRootPath, mSdkDir);
        Logger.debug("FileScanReceiver", "mMediaDB : " + mediaDB);
        for (ImageDetailInfo imageInfo : imageList) {
            try {
                int iResult;
                // On Android Q and later, the stored width, height, orientation and time are
                // passed to addClip in an array; older versions pass null.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
                    int[] pathArr=new int[4];
                    pathArr[0]=imageInfo.width;
                    pathArr[1]=imageInfo.height;
                    pathArr[2]=imageInfo.orientation;
                    pathArr[3]= (int) imageInfo.time;
                    iResult = mediaDB.addClip(imageInfo.path, imageInfo.id, "image/video", true, true,pathArr);
                }else {
                    iResult = mediaDB.addClip(imageInfo.path, imageInfo.id, "image/video", true, true,null);
                }
                // A non-zero result means no clip was added, so the last clip in the array would
                // belong to an earlier image and is not touched.
                if (iResult != 0) {
                    continue;
                }
                MediaClip clip = mediaDB.getClipArray().get(mediaDB.getClipArray().size() - 1);
                // Example: a video with duration 9000 gets endTime 4000; one with 3000 is left
                // whole.
                if (clip.mediaType == VideoEditData.VIDEO_TYPE && clip.duration > 4000) {
                    clip.endTime = 4000;
                }
            } catch (Exception e) {
                // A failing image is logged and skipped; the others still go into the project.
                Logger.debug("FileScanReceiver", "imageInfo.path : " + (imageInfo != null ? imageInfo.path : "NULL"));
                e.printStackTrace();
            }
        }

        if (mediaDB.getClipArray().size() == 0) {
            return;
        }
        applyThemeMusic(mediaDB,60008);
        WindowHelper.reportEventWithValue(context,
                "FILE_SCAN_ADD_SEND_NOTIFICATION",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        int openNum = 1;
        // The whole MediaDatabase is serialized into the intent; FLAG_ACTIVITY_NEW_TASK is
        // required because the activity is started from a non-activity context.
        Intent intent = new Intent(context, FileScanNotificationOpenActivity.class);
        intent.putExtra("fileScanOpenType", openNum);
        Bundle bundle = new Bundle();
        bundle.putSerializable("momentImages", mediaDB);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bitmap thumb = null;
        // A failed decode leaves thumb null and the notification is still shown.
        try {
            thumb = ImageLoader.decodeBitmap(mediaDB.getClipArray().get(0).path, 0
                    , context, "hsview");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        WindowHelper.reportEvent(context, "NEWPUSH_LOCAL_MSG_ARRIVE");
        //通知栏调用通知频率为一天一次
        long getLastLong = AppPrefs.getPreferenceLong(context, "new_umeng_push_msg_show_date");
        long curTime = System.currentTimeMillis();
        // Compares milliseconds: a last show 23 hours ago blocks the notification, 25 hours ago
        // allows it.
        if (curTime - getLastLong > 24 * 3600 * 1000) {
            new LoginRewardNotifier(context).show(intent, false, thumb);
        }

    }

/**
 * Entry point of the daily scan. It stops when the notification flag is 2 or when the preference
 * keyed by today's date already holds today's date. Otherwise it sets the shared fields and starts
 * the scan.
 */
public void runDailyScan(final Context context, Intent intent) {

    if (Tools.isDebuggable(context)) {
        String curDateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        ToastUtil.showText("EXEC FileScan Receive Time:" + curDateStr);
    }

    Logger.info("FileScanReceiver", "FileScanReceiver onReceive()");
    //判断文件扫描开关
    int fileScanNotificationOpenFlag = AppPrefs.getFileScanNotificationOpenFlag(context);
    if (fileScanNotificationOpenFlag == 2) {
        return;
    }

    todayDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    String FirstRunAppDate = AppPrefs.getPreferenceString(context, todayDate);
    if (FirstRunAppDate.equals(todayDate)) {
        Logger.info("FileScanReceiver", "FileScanReceiver curDateStr " + todayDate + " == FirstRunAppDate End");
        return;
    }
    this.context = context;
    // The no-argument Handler binds to the calling thread's Looper, so this must run on a thread
    // that has one, and notifications are posted back to that thread.
    handler = new Handler();
    deviceName = (DeviceUtil.getHardware() + "," + DeviceUtil.getModel()).toLowerCase();
    Logger.info("FileScanReceiver", "FileScanReceiver deviceName: " + deviceName + " | getAppRuningFlag: " + AppPrefs.getAppRunningFlag(context));
    // Called last, so that handler, context, todayDate and deviceName are set before the
    // background scan reads them.
    startScan(context);
}


    /**
     * Collects media, groups images by imageDate into MomentsInfo groups, saves moments through
     * processMomentGroups plus a fallback for today, and reports the type and date to the
     * listener. Having no media, or any exception, ends the call without notifying the listener.
     */
    public void collectMoments(Context context, boolean isFileScanOpenActivity, OnScanListener OnScanListener) {
        try {
            queryAlbums(context);
            //获取所有照片
            List<ImageDetailInfo> imagesList = allImages;
            if (imagesList == null || imagesList.size() <= 0) {
                return;
            }

            final String DCIM_DIR =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator;
            final String PHOTO_DIR =
                    FileManager.getStorageRootDir() + File.separator + "Photo" + File.separator;

            //合并相册遍历出当日的片段
            HashMap<String, MomentsInfo> dateTimeMomentHashMap = new HashMap<String, MomentsInfo>();
            MomentsInfo m;
            for (ImageDetailInfo image : imagesList) {

                //只保留DCIM目录和Photo目录下的文件，排除DCIM下以V开头及应用文件夹中的文件
                if ((!image.path.startsWith(DCIM_DIR)&&!image.path.startsWith(PHOTO_DIR))||image.path.startsWith(DCIM_DIR+"V")||image.path.startsWith(DCIM_DIR+FileManager.getAppFolderName())) {
                    continue;
                }

                //按日期分组
                String dateStr = image.imageDate;
                if (dateTimeMomentHashMap.containsKey(dateStr)) {
                    m = dateTimeMomentHashMap.get(dateStr);
                } else {
                    m = new MomentsInfo();
                    m.images = new ArrayList<ImageDetailInfo>();
                    m.dateStr = dateStr;
                    dateTimeMomentHashMap.put(dateStr, m);
                }
                m.images.add(image);
                m.pictureCount++;
            }

            String notifyDateStr = null;
            //获取最新的一个日期组
            MomentsInfo latestMoment = MomentStore.getInstance(context).getLatestMoment();
            int momentNotificationMsgType = 0;

            momentNotificationMsgType = processMomentGroups(dateTimeMomentHashMap, isFileScanOpenActivity, latestMoment);

            // Fallback: when no new moment was saved (type 0 or 2), today is not the latest date
            // and today has no stored moment. A group for today with 10 or more images then failed
            // thinning, so it is saved here with all its images and no spacing check.
            if (latestMoment != null) {


                Logger.info("FileScanReceiver", "latestMoment.dateStr:" + latestMoment.dateStr);
                //如果latestMoment.dateStr与今天日期不一致，并且今天还没有片段，重新遍历今天的数据
                if (momentNotificationMsgType == 3 || momentNotificationMsgType == 1) {

                } else {
                    if (!todayDate.equals(latestMoment.dateStr)) {
                        if (MomentStore.getInstance(context).getMomentByDate(todayDate) == null) {
                            Logger.info("FileScanReceiver", "latestMoment.curDateStr:" + todayDate);
                            // Already cached paths for today are not saved twice.
                            List<ImageDetailInfo> savedCurImages = MomentStore.getInstance(context).getCachedImages(todayDate);
                            for (HashMap.Entry<String, MomentsInfo> entry : dateTimeMomentHashMap.entrySet()) {
                                m = entry.getValue();
                                List<ImageDetailInfo> imageInfos = m.images;
                                if (m.dateStr.equals(todayDate)) {
                                    if (m.pictureCount >= 10) {
                                        for (ImageDetailInfo image : imageInfos) {
                                            image.imageType = 1;
                                            boolean alreadySaved = false;
                                            for (ImageDetailInfo tmpImages : savedCurImages) {
                                                if (image.path.equals(tmpImages.path)) {
                                                    alreadySaved = true;
                                                    break;
                                                }
                                            }
                                            if (!alreadySaved) {
                                                image.imageType = 1;
                                                MomentStore.getInstance(context).saveImage(image);
                                            }
                                        }
                                        MomentStore.getInstance(context).saveMoment(m);
                                        momentNotificationMsgType = 3;
                                        // notifyDateStr makes sendNotification load today's moment
                                        // instead of the latest one; otherwise it stays null.
                                        notifyDateStr = todayDate;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The listener gets the Integer type and the date; RecentScanCallback acts only on
            // types 1 and 3.
            OnScanListener.onScanFinished(momentNotificationMsgType, notifyDateStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs collectMoments on a new thread. It runs synchronously on the calling thread only when
     * the app-running flag is "false" and deviceName holds the vendor substring; deviceName is
     * null before runDailyScan, so that case then always uses a thread.
     */
    public void scanInBackground(final Context context, boolean isFileScanOpenActivity, OnScanListener OnScanListener) {

        if ("false".equals(AppPrefs.getAppRunningFlag(context))) {
            if (deviceName != null && deviceName.indexOf("sony") > -1) {
                //当app没有运行，且手机为sony平台时，在当前线程执行
                collectMoments(context, isFileScanOpenActivity, OnScanListener);
                return;
            }
        }
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        collectMoments(context, isFileScanOpenActivity, OnScanListener);
                    }
                }
        ).start();
    }

    /**
     * No setup here; runDailyScan sets the context, handler, todayDate and deviceName.
     */
    public FileScanReceiver() {
    }
}
