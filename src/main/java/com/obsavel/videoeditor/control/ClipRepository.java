package com.obsavel.videoeditor.control;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.obsavel.videoeditor.tool.Album;
import com.obsavel.videoeditor.tool.ImageAlbumHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's media for the pickers, grouped into folder albums.
 */
public class ClipRepository {

    /**
     * Albums of the device's videos (type 1), images (type 2) or both (any other type), each list
     * newest first. With both, a folder holding videos and images is one album with both kinds.
     */
    public static List<Album> query(Context context, int type) {
        List<Album> albums = new ArrayList<>();
        if (type != 2) {
            albums.addAll(queryMedia(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video"));
        }
        if (type != 1) {
            albums.addAll(queryMedia(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image"));
        }
        if (type == 1 || type == 2) {
            return albums;
        }
        Map<String, Album> byFolder = new LinkedHashMap<>();
        for (Album album : albums) {
            Album same = byFolder.get(album.folderPath);
            if (same == null) {
                byFolder.put(album.folderPath, album);
            } else {
                same.images.addAll(album.images);
                same.imageCount = same.images.size();
            }
        }
        return new ArrayList<>(byFolder.values());
    }

    private static List<Album> queryMedia(Context context, Uri uri, String kind) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null,
                    MediaStore.MediaColumns.DATE_MODIFIED + " desc");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null) {
            return new ArrayList<>();
        }
        // loadImageAlbums closes the cursor.
        return ImageAlbumHelper.loadImageAlbums(1, cursor, kind);
    }
}
