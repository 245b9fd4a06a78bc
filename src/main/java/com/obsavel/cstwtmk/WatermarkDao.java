/*
 * Stores custom watermarks as rows of one SQLite table, customwatermark, in a database named "db",
 * through a single static SQLiteOpenHelper created on first use. queryAll turns every row into a
 * TextWatermarkItem or ImageWatermarkItem by its type column. The instance methods insert, update,
 * delete and look up rows by _id. Each method opens the database from the shared helper and closes
 * it before returning, so no connection stays open between calls. Text rows are written with type
 * 0 and image rows with type 1, the value queryAll reads back to pick the item class.
 */
package com.obsavel.cstwtmk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obsavel.cstwtmk.CustomWatermarkActivity.ImageWatermarkItem;
import com.obsavel.cstwtmk.CustomWatermarkActivity.TextWatermarkItem;
import com.obsavel.cstwtmk.CustomWatermarkActivity.WatermarkItem;

import java.util.ArrayList;
import java.util.List;

import top.jaylin.mvparch.MyLog;

public class WatermarkDao {
    /**
     * Public and static, so every DAO instance shares one helper, built from whichever Context
     * first reaches getHelper.
     */
    public static SQLiteOpenHelper dbHelper;

    /**
     * Also run by the helper's onCreate; the null check makes a missing database a no-op. Column
     * order matters here because queryAll reads the columns by index.
     */
    public static void createTable(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        // The order is _id, type, horizontal and vertical centers, size ratios, scaleProgress,
        // alpha, filePath, titleName, textColor, textSize; image inserts leave the text columns
        // null and text inserts leave filePath null.
        String carsTab = "CREATE TABLE IF NOT EXISTS " + "customwatermark" + "("
                + "_id" + " INTEGER primary key autoincrement, "
                + "type" + " INTEGER,"
                + "hCenterX" + " float, "
                + "hCenterY" + " float, "
                + "vCenterX" + " float,"
                + "vCenterY" + " float,"
                + "widthRatio" + " float,"
                + "heightRatio" + " float,"
                + "scaleProgress" + " INTEGER,"
                + "alpha" + " float,"
                + "filePath" + " text,"
                + "titleName" + " text,"
                + "textColor" + " INTEGER,"
                + "textSize" + " float"
                + ")";
        db.execSQL(carsTab);
    }

    /**
     * onCreate runs only when the database file is first created, which is when the table gets
     * made.
     */
    private static SQLiteOpenHelper getHelper(Context context) {
        if (dbHelper == null) {
            dbHelper = new SQLiteOpenHelper(context, "db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    createTable(db);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

                }
            };
        }
        return dbHelper;
    }

    public static List<WatermarkItem> queryAll(Context mContext) {
        SQLiteOpenHelper helper = getHelper(mContext);
        List<WatermarkItem> list = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        if (db != null) {
            // Null columns select every column in table order, so the indexes 0 to 13 below must
            // match createTable; _id ASC with autoincrement returns watermarks in insertion order.
            Cursor c = db.query("customwatermark", null, null, null, null, null, "_id ASC");
            if (c != null) {
                if (c.getCount() > 0) {
                    for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                        int id = c.getInt(0);
                        int type = c.getInt(1);
                        float hCenterX = c.getFloat(2);
                        float hCenterY = c.getFloat(3);
                        float vCenterX = c.getFloat(4);
                        float vCenterY = c.getFloat(5);
                        float widthRatio = c.getFloat(6);
                        float heightRatio = c.getFloat(7);
                        int scaleProgress = c.getInt(8);
                        float alpha = c.getFloat(9);
                        String filePath = c.getString(10);
                        String titleName = c.getString(11);
                        int textColor = c.getInt(12);
                        float textSize = c.getFloat(13);
                        // type 0 is a text watermark, anything else an image watermark
                        if (type == 0) {
                            TextWatermarkItem item = new TextWatermarkItem();
                            item.setTextFields(id, type, hCenterX, hCenterY, vCenterX, vCenterY,
                                    widthRatio, heightRatio, scaleProgress, alpha, titleName,
                                    textColor, textSize);
                            list.add(item);
                        } else {
                            ImageWatermarkItem item = new ImageWatermarkItem();
                            item.setImageFields(id, type, hCenterX, hCenterY, vCenterX, vCenterY,
                                    widthRatio, heightRatio, scaleProgress, alpha, filePath);
                            list.add(item);
                        }
                    }
                }
                // Cursor and database are both closed before returning, so the items hold no
                // database reference.
                c.close();
            }
            db.close();
        }
        return list;
    }

    public int insertImage(Context context, ImageWatermarkItem item) {
        SQLiteOpenHelper helper = getHelper(context);
        // Result is db.insert's row id, which is -1 when the insert fails, or 0 when no database
        // was obtained.
        int id = 0;
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db != null) {
            ContentValues values = new ContentValues();
            values.put("hCenterX", item.hCenterX);
            values.put("hCenterY", item.hCenterY);
            values.put("vCenterX", item.vCenterX);
            values.put("vCenterY", item.vCenterY);
            values.put("widthRatio", item.widthRatio);
            values.put("heightRatio", item.heightRatio);
            values.put("alpha", item.alpha);
            values.put("filePath", item.filePath);
            // Type 1 marks an image row; queryAll treats any nonzero type as an image.
            values.put("type", 1);
            long add = db.insert("customwatermark", null, values);
            MyLog.d("add:" + add);
            db.close();
            // The long row id is narrowed to int, so an id above Integer.MAX_VALUE would wrap.
            id = (int) add;
        }
        return id;
    }

    public int insertText(Context context, TextWatermarkItem item) {
        SQLiteOpenHelper helper = getHelper(context);
        int id = 0;
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db != null) {
            ContentValues values = new ContentValues();
            values.put("hCenterX", item.hCenterX);
            values.put("hCenterY", item.hCenterY);
            values.put("vCenterX", item.vCenterX);
            values.put("vCenterY", item.vCenterY);
            values.put("widthRatio", item.widthRatio);
            values.put("heightRatio", item.heightRatio);
            values.put("alpha", item.alpha);
            values.put("titleName", item.titleName);
            values.put("textColor", item.textColor);
            values.put("textSize", item.textSize);
            // Type 0 is the only value queryAll reads back as a text row.
            values.put("type", 0);
            long add = db.insert("customwatermark", null, values);
            MyLog.d("add:" + add);
            db.close();
            id = (int) add;
        }
        return id;
    }

    public int deleteItem(Context context, WatermarkItem item) {
        SQLiteOpenHelper helper = getHelper(context);
        int delete = 0;
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db != null) {
            // Matches by _id only, so the count is 1 when the row exists and 0 otherwise, since
            // _id is the primary key.
            delete = db.delete("customwatermark", "_id=?", new String[]{String.valueOf(item.id)});
            db.close();
            MyLog.d("delete:" + delete);
        }
        return delete;
    }

    public int updateImage(Context context, ImageWatermarkItem item) {
        SQLiteOpenHelper helper = getHelper(context);
        int count = 0;
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db != null) {
            ContentValues values = new ContentValues();
            values.put("hCenterX", item.hCenterX);
            values.put("hCenterY", item.hCenterY);
            values.put("vCenterX", item.vCenterX);
            values.put("vCenterY", item.vCenterY);
            values.put("widthRatio", item.widthRatio);
            values.put("heightRatio", item.heightRatio);
            values.put("alpha", item.alpha);
            values.put("filePath", item.filePath);
            // Only the image fields are rewritten; type and the text columns keep their stored
            // values, and the count is 0 when no row has item.id.
            count = db.update("customwatermark", values, "_id=?",
                    new String[]{String.valueOf(item.id)});
            MyLog.d("update:" + count);
            db.close();
        }
        return count;
    }

    public int updateText(Context context, TextWatermarkItem item) {
        SQLiteOpenHelper helper = getHelper(context);
        int count = 0;
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db != null) {
            ContentValues values = new ContentValues();
            values.put("hCenterX", item.hCenterX);
            values.put("hCenterY", item.hCenterY);
            values.put("vCenterX", item.vCenterX);
            values.put("vCenterY", item.vCenterY);
            values.put("widthRatio", item.widthRatio);
            values.put("heightRatio", item.heightRatio);
            values.put("alpha", item.alpha);
            values.put("titleName", item.titleName);
            values.put("textColor", item.textColor);
            values.put("textSize", item.textSize);
            // Rewrites the text fields of the row with item.id and leaves type and filePath
            // unchanged; the count is 0 when no such row exists.
            count = db.update("customwatermark", values, "_id=?",
                    new String[]{String.valueOf(item.id)});
            db.close();
        }
        return count;
    }

    public boolean exists(Context context, int id) {
        SQLiteOpenHelper helper = getHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        boolean result = false;
        // Only _id is selected because just the row count is read: a non-empty cursor means the id
        // is stored.
        Cursor c = db.query("customwatermark", new String[]{"_id"}, "_id=?",
                new String[]{String.valueOf(id)}, null, null, null);
        if (c != null) {
            result = c.getCount() > 0;
            c.close();
        }
        // The database is closed even though saveText and saveImage reopen it at once for the
        // insert or update.
        db.close();
        return result;
    }
}
