/*
 * Groups media rows from a cursor into folder albums. loadImageAlbums chooses which column names
 * to read, walks every row, turns each usable row into an ImageDetailInfo, and files it under its
 * parent directory. An Album is created the first time a directory appears. A HashMap keyed by
 * directory path finds existing albums, while a list keeps them in first-seen order. The cursor is
 * closed and the map cleared before the list is returned.
 */
package com.obsavel.videoeditor.tool;

import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.FileUtil;
import app.util.TimeUtil;

/**
 * 图片文件夹工具类
 */
public class ImageAlbumHelper {

    /**
     * 加载所有文件夹分类，并且返回
     */
    public static List<Album> loadImageAlbums(final int imageSearchFrom,
                                              Cursor cursor, String type) {
        //按文件夹路径去重的Map
        Map<String, Album> imageFolder = new HashMap<String, Album>();
        //最后返回的结果为List
        List<Album> listImageFolder = new ArrayList<>();
        // When imageSearchFrom is 0, the method reads the columns "path" and "albums"; any other
        // value reads the MediaStore data path and bucket display name. A type of "image" skips
        // the duration column. Any exception stops the scan, and the albums built so far are
        // returned.
        Album vImageFolder;
        ImageDetailInfo imageDetailInfo;
        String vFolderPath;

        // 判断是否为图片类型
        boolean isImage = (type.equals("image") ? true : false);

        String IMAGE_PATH = null;
        String IMAGE_FILE_NAME = null;
        //文件的父文件夹名称
        if (imageSearchFrom == 0) {
            IMAGE_PATH = "path";
            //文件的父文件夹名称
            IMAGE_FILE_NAME = "albums";
        } else {
            IMAGE_PATH = MediaStore.Images.Media.DATA;
            //文件的父文件夹名称
            IMAGE_FILE_NAME = MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
        }
        //cursor为查询语句的返回值游标
        try {
            // An empty cursor skips the loop, and the method returns an empty list.
            if (cursor.moveToFirst()) {

                do {
                    String path = cursor.getString(cursor.getColumnIndex(IMAGE_PATH));

                    // 路径无效或者文件大小为0，则忽略
                    if (path.indexOf("/") == -1 || FileUtil.getFileSize(path, true) <= 0) {
                        // Rows whose path has no slash, or whose file size is zero or less, are
                        // dropped. A continue inside a do-while still runs moveToNext, so the scan
                        // carries on with the next row.
                        continue;
                    }

                    int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    String imageFolderName = cursor.getString(cursor.getColumnIndex(IMAGE_FILE_NAME));
                    String imageFileName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));

                    long date_added = 0;
                    try {
                        date_added = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // If DATE_ADDED is 0 or could not be read, DATE_MODIFIED is used instead;
                    // otherwise the date added is stored as the modified time.
                    long date_modified = date_added;
                    if (date_added == 0) {
                        date_modified = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
                    }

                    long time = 0;
                    // Duration is read only for non-image types, so images keep a time of 0.
                    if (!isImage) {
                        time = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DURATION));
                    }

                    imageDetailInfo = new ImageDetailInfo();
                    imageDetailInfo.id = imageId;
                    imageDetailInfo.path = path;
                    imageDetailInfo.time_modified = date_modified;
                    imageDetailInfo.time = time;

                    if (imageFileName == null) {
                        imageFileName = "";
                    }
                    imageDetailInfo.name = imageFileName;
                    imageDetailInfo.imageDate = TimeUtil.formatDate(date_modified);

                    imageDetailInfo.width = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.WIDTH));
                    imageDetailInfo.height = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.HEIGHT));
                    imageDetailInfo.length = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));

                    // The orientation column is read only on Android 10 (API 29) and newer; on
                    // older devices the field keeps its default value.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        imageDetailInfo.orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.ORIENTATION));
                    }

                    // The folder key is everything before the last slash; for example,
                    // /sdcard/DCIM/a.jpg gives /sdcard/DCIM. The earlier slash check guarantees
                    // that lastIndexOf is not -1 here.
                    vFolderPath = path.substring(0, path.lastIndexOf("/"));
                    // 如果外部Map已经包含该文件夹
                    if (imageFolder.containsKey(vFolderPath)) {
                        vImageFolder = imageFolder.get(vFolderPath);
                        vImageFolder.imageCount++;
                        vImageFolder.images.add(imageDetailInfo);
                    } else {
                        // The first file seen in a folder becomes its cover, by both id and path.
                        // The album is added to the result list only in this branch, so each
                        // folder appears in the list once.
                        vImageFolder = new Album();
                        // 获取该图片的ID，即封面图片的ID
                        vImageFolder.coverId = imageId;
                        // 文件夹名称
                        vImageFolder.albumName = imageFolderName;
                        // 该文件下的总图片个数
                        vImageFolder.imageCount++;
                        vImageFolder.folderPath = vFolderPath;
                        // 文件夹的封面
                        vImageFolder.coverPath = path;
                        //List用于存储内部子文件下的所有图片
                        List<ImageDetailInfo> imageList = new ArrayList<>();
                        imageList.add(imageDetailInfo);
                        vImageFolder.images = imageList;
                        imageFolder.put(vFolderPath, vImageFolder);
                        listImageFolder.add(vImageFolder);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            // The map only serves as an index for grouping; the albums stay reachable through the
            // returned list.
            imageFolder.clear();
        }
        return listImageFolder;
    }
}
