package com.obsavel.videoeditor.windowmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obsavel.videoeditor.tool.Logger;

import java.util.ArrayList;
import java.util.List;

import app.database.DatabaseHelper;

/**
 * Access to the "videodetails" table (created by DatabaseHelper): the recordings and tool exports
 * listed in My Recordings. Every call opens its own handle and closes it before returning.
 */
public class VideoDatabase {
    private static final String TAG = "VideoDatabase";
    private static final String TABLE = "videodetails";
    private static final String[] COLUMNS = {"recordvideo_id", "videoName", "videoPath", "videoTime",
            "videoDate", "videoSize", "videoIsMp3", "uri"};

    private final DatabaseHelper helper;

    public VideoDatabase(Context context) {
        helper = DatabaseHelper.getInstance(context);
    }

    /**
     * Returns the new row id, or -1 when the row could not be written.
     */
    public synchronized long insert(VideoItem item) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db == null) {
            return -1;
        }
        try {
            return db.insert(TABLE, null, toValues(item));
        } catch (Exception e) {
            Logger.info(TAG, e.toString());
            return -1;
        } finally {
            db.close();
        }
    }

    /**
     * All rows, oldest first; an empty list when there are none or the table cannot be read.
     */
    public synchronized List<VideoItem> getAllVideos() {
        return query(null, null);
    }

    /**
     * The first row with this display name, or null.
     */
    public synchronized VideoItem queryByName(String name) {
        List<VideoItem> items = query("videoName=?", new String[]{name});
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * The id of the first row for this file path, or -1.
     */
    public synchronized int getIdByPath(String path) {
        List<VideoItem> items = query("videoPath=?", new String[]{path});
        return items.isEmpty() ? -1 : items.get(0).getId();
    }

    /**
     * Rewrites the row with this id; returns the number of rows changed.
     */
    public synchronized int update(int id, VideoItem item) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db == null) {
            return 0;
        }
        try {
            return db.update(TABLE, toValues(item), "recordvideo_id=?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            Logger.info(TAG, e.toString());
            return 0;
        } finally {
            db.close();
        }
    }

    /**
     * Removes the rows for this file path (the file itself is left alone); returns the number of
     * rows removed.
     */
    public synchronized int deleteVideo(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db == null) {
            return 0;
        }
        try {
            return db.delete(TABLE, "videoPath=?", new String[]{path});
        } catch (Exception e) {
            Logger.info(TAG, e.toString());
            return 0;
        } finally {
            db.close();
        }
    }

    private List<VideoItem> query(String selection, String[] args) {
        List<VideoItem> items = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        if (db == null) {
            return items;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE, COLUMNS, selection, args, null, null, "recordvideo_id ASC");
            while (cursor.moveToNext()) {
                VideoItem item = new VideoItem();
                item.setId(cursor.getInt(0));
                item.setName(cursor.getString(1));
                item.setPath(cursor.getString(2));
                item.setDuration(cursor.getString(3));
                item.setDate(cursor.getString(4));
                String size = cursor.getString(5);
                item.setSize(TextUtils.isEmpty(size) || !TextUtils.isDigitsOnly(size) ? 0 : Long.parseLong(size));
                item.setType(cursor.getInt(6));
                item.setUri(cursor.getString(7));
                items.add(item);
            }
        } catch (Exception e) {
            Logger.info(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return items;
    }

    private static ContentValues toValues(VideoItem item) {
        ContentValues values = new ContentValues();
        values.put("videoName", item.getName());
        values.put("videoPath", item.getPath());
        values.put("videoTime", item.getDuration());
        values.put("videoDate", item.getDate());
        values.put("videoSize", String.valueOf(item.getSize()));
        values.put("videoIsMp3", item.getType());
        values.put("uri", item.getUri());
        return values;
    }
}
