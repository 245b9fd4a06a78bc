/*
 * Reads and writes rows of the imagedetails table through the dbHelper inherited from BaseDao.
 * Each method opens its own database handle and closes it before returning, and the writes run
 * inside a transaction. The methods are synchronized, so calls on one instance never overlap.
 * Exceptions are logged and swallowed: an empty table gives an empty list, while a failed read
 * gives null, so callers must check for null.
 */
package com.obsavel.videoeditor.windowmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obsavel.videoeditor.tool.Logger;

import java.util.ArrayList;
import java.util.List;

import dao.BaseDao;

/**
 * ImageDetail表数据操作类
 */
public class ImageDetailDao extends BaseDao {
    private static final String TAG = "k0";

    public ImageDetailDao(Context context) {
        super(context);
    }

    /**
     * 根据path删除
     */
    public synchronized void deleteByImagePath(String imagePath) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDb();
            // 开始事务
            db.beginTransaction();
            String whereClause = "imagePath=?";
            String[] whereArgs = {imagePath};
            db.delete("imagedetails", whereClause, whereArgs);
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            Logger.info(TAG, e.toString());
        } finally {
            if (db != null) {
                // Closing in finally means the handle is released even when the delete throws.
                db.close();
            }
        }
    }

    public synchronized void saveImageDetail(ImageDetail imageDetail) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDb();
            // 开始事务
            db.beginTransaction();

            // Column names match the imagedetails schema used by getAllImageDetails; a null field
            // is stored as SQL NULL.
            ContentValues values = new ContentValues();
            values.put("imageName", imageDetail.getImageName());
            values.put("imagePath", imageDetail.getImagePath());
            values.put("imageDate", imageDetail.getImageDate());
            values.put("imageSize", imageDetail.getImageSize());
            values.put("uri", imageDetail.uri);
            db.setTransactionSuccessful();
            db.insert("imagedetails", null, values);
            db.endTransaction();
        } catch (Exception e) {
            Logger.info(TAG, e.toString());
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Returns one ImageDetail per row in query order, or null if anything throws.
     */
    public synchronized List<ImageDetail> getAllImageDetails() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDb();
            // Column indexes follow this array: 0 is recordimage_id, which is never read, and 1 to
            // 5 map to name, path, date, size and uri.
            cursor = db.query(
                    "imagedetails",
                    new String[]{
                            "recordimage_id",
                            "imageName",
                            "imagePath",
                            "imageDate",
                            "imageSize", "uri", },
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);// 查询并获得游标
            List<ImageDetail> imageDetails = new ArrayList<ImageDetail>();
            while (cursor.moveToNext()) {
                ImageDetail imageDetail = new ImageDetail();
                imageDetail.setImageName(cursor.getString(1));
                imageDetail.setImagePath(cursor.getString(2));
                imageDetail.setImageDate(cursor.getString(3));
                imageDetail.setImageSize(cursor.getString(4));
                imageDetail.uri = cursor.getString(5);
                imageDetails.add(imageDetail);
            }
            // Both are closed on the success path before returning; the catch block closes them on
            // failure.
            cursor.close();
            db.close();
            return imageDetails;
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            Logger.info(TAG, e.toString());
            e.printStackTrace();
        }
        return null;
    }
}
